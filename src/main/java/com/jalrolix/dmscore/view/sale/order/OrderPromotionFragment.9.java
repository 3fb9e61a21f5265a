package com.jalrolix.dmscore.view.sale.order;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.DecimalCalculator;
import com.jalrolix.dmscore.model.DocumentType;
import com.jalrolix.dmscore.model.SaleOrderPromotion;
import com.jalrolix.dmscore.model.report.OrderLine;
import com.jalrolix.dmscore.model.report.SalesOrder;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.RoleActivity;
import com.jalrolix.dmscore.view.main.SupervisorActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

@SuppressLint({"UseSparseArrays", "InflateParams"})
public class OrderPromotionFragment extends com.jalrolix.dmscore.view.main.BaseFragment
        implements View.OnClickListener, ItemClickListener, AdapterView.OnItemSelectedListener, RowListener,
        DialogInterface.OnDismissListener, View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, RoleActivity.RoleSelectListener {
    VNMEditTextClearable cashInput;

    TextView remainingView;

    VNMEditTextClearable promotionInput;

    HashMap<Integer, Integer> quantityMap;
    private Spinner prioritySpinner;
    private TextView deliveryTimeLabel, customerLabel;

    private TextView addressLabel;
    private SalesOrder orderModel = new SalesOrder();
    private LinearLayout layoutContainer;
    @Override
    public void onRowClick(View v, Object item) {
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent == prioritySpinner) {
            DocumentType type = getProductTypeAt(prioritySpinner.getSelectedItemPosition());
            if (type != null) {
                orderModel.orderInfo.orderTypeCode = type.getTypeCode();
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+7"));
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                SimpleDateFormat format1 = new SimpleDateFormat("dd/MM/yyyy");

                if ("A".equals(type.getKind())) {
                    addressLabel.setText(format.format(cal.getTime()));
                    com.jalrolix.dmscore.util.ViewAccessController.getInstance().applyAccessOverride(deliveryTimeLabel, 1);
                    com.jalrolix.dmscore.util.ViewAccessController.getInstance().applyAccessOverride(customerLabel, 1);
                    com.jalrolix.dmscore.util.ViewAccessController.getInstance().applyAccessOverride(addressLabel, 1);
                } else if ("B".equals(type.getKind())) {
                    com.jalrolix.dmscore.util.ViewAccessController.getInstance().applyAccessOverride(deliveryTimeLabel, 2);
                    com.jalrolix.dmscore.util.ViewAccessController.getInstance().applyAccessOverride(customerLabel, 3);
                    com.jalrolix.dmscore.util.ViewAccessController.getInstance().applyAccessOverride(addressLabel, 2);
                    addressLabel.setText(format.format(cal.getTime()));
                    customerLabel.setTextColor(Color.GRAY);
                } else if ("C".equals(type.getKind())) {
                    com.jalrolix.dmscore.util.ViewAccessController.getInstance().applyAccessOverride(deliveryTimeLabel, 2);
                    com.jalrolix.dmscore.util.ViewAccessController.getInstance().applyAccessOverride(customerLabel, 2);
                    com.jalrolix.dmscore.util.ViewAccessController.getInstance().applyAccessOverride(addressLabel, 2);
                    // For kind C the date moves to the next day and the time is fixed at 08:00;
                    // kinds A and B use the current time in GMT+7.
                    cal.add(Calendar.DAY_OF_YEAR, 1);
                    addressLabel.setText("08:00");
                    customerLabel.setTextColor(Color.BLACK);
                }
                // This runs for every kind, so an unknown kind still gets today's date and a black
                // address label.
                customerLabel.setText(format1.format(cal.getTime()));
                addressLabel.setTextColor(Color.BLACK);
                // After a data load, the first selection restores the saved currency and VAT codes
                // over the defaults just written, and the flag is cleared so later selections
                // store the label text back into the model instead.
                if(isDataLoaded){
                    isDataLoaded = false;
                    customerLabel.setText(orderModel.currencyCode );
                    addressLabel.setText(orderModel.vatCode);
                }else{
                    orderModel.currencyCode = customerLabel.getText().toString().trim();
                    orderModel.vatCode = addressLabel.getText().toString().trim();
                }


            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> view) {

    }


    @Override
    public void onResume() {
        super.onResume();
        setMenuBar(this);
        // The autoPromo flag makes this setup run only on the first resume, after which it is set
        // to true.
        if (!orderModel.autoPromo) {
            refreshOrderData();
            customerLabel.setText(orderModel.currencyCode);
            addressLabel.setText(orderModel.vatCode);
            orderModel.autoPromo = true;
            initOrderViews();
            bindOrderTypeSpinner();
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        setOrderTime(hourOfDay,minute);
    }

    private boolean canEdit = true;
    private ArrayList<com.jalrolix.dmscore.model.report.OrderLine> selectedItems = new ArrayList<>();
    private boolean allowLockDate;

    public void recalculateItem(DMSTableView table, int pos) {
        orderModel.productLines.get(pos).displayMax = DialogUtils.formatAmount(orderModel.productLines.get(pos).maxReceivedQty, orderModel.productLines.get(pos).unitFactor);
        orderModel.productLines.get(pos).displayTotal = DialogUtils.formatAmount(orderModel.productLines.get(pos).maxAmount, orderModel.productLines.get(pos).unitFactor);
        OrderPromotionRow2 row = new OrderPromotionRow2(supervisorActivity, allowLockDate);
        row.setActionListener(this);
        com.jalrolix.dmscore.model.report.OrderLine line = orderModel.productLines.get(pos);
        line.rowIndex = pos;
        // The quantity of every recalculated line is added to maxAmount and its amount to
        // vatAmount, so calling this twice for the same position counts that line twice.
        orderModel.maxAmount += line.detail.quantity;
        line.detail.setAmount(Math.round(line.detail.computeTotal()));
        // The running VAT amount is rounded to three decimals through its text form before the
        // line amount is added, which keeps the accumulated sum on a fixed scale.
        orderModel.vatAmount = new DecimalCalculator(StringUtils.formatNumber("#.###", orderModel.vatAmount)).add(new BigDecimal(line.detail.amount)).compute().getValue();

        line.orderStatus = orderModel.orderInfo.statusCode;
        line.applyLimit(orderModel.promoLines);
        if (orderModel.lineKind == 3
                || orderModel.lineKind == 0
                || orderModel.orderInfo.priorityId == -1) {

            if (orderType == 1) {
                // A line whose limit is zero or below, or whose parent quantity exceeds the limit,
                // is flagged: promotional lines get level 2, others level 1.
                if (line.maxReceivedQty <= 0
                        || (line.parent.detail.quantity > line.maxReceivedQty)) {
                    if (line.isPromotional) {
                        line.promoLevel = 2;
                    } else {
                        line.promoLevel = 1;
                    }
                } else {
                    if (line.isPromotional) {
                        if (line.promotion != null) {
                            // A promotional line whose promotion is fully received returns to its
                            // default level.
                            if (line.promotion.quantityReceived == line.promotion.quantityReceivedMax) {
                                line.promoLevel = line.defaultLevel;
                            }
                        }
                    }
                }
            }
        }
        row.bindWithOptions(line, canEdit);

        // This condition is the exact negation of the one above, so rows that skip the level
        // update are also locked against quantity edits.
        if (orderModel.lineKind != 0
                && orderModel.lineKind != 3
                && orderModel.orderInfo.priorityId != -1){
            row.quantityInput.setEnabled(false);
        }
        table.addRow(row);
    }

    public int getVisibilityMode() {
        // Any existing product selection hides the view with GONE; otherwise -1 is returned, which
        // is not a View visibility constant.
        boolean checkExistListProduct = confirmExitOrder(-1);
        hasSelection = checkExistListProduct;
        if (checkExistListProduct) {
            return View.GONE;
        }
        return -1;
    }


    boolean isDataLoaded;
    double cashAmount = 0, debtAmount = 0;
    private boolean hasSelection;
    private TextView labelView;
    private int orderType;
    void distributeQuantities() {
        boolean hasQuantity = false;
        // This loop dereferences quantityMap before the null check further down, so the map must
        // already be set when this method is called.
        for (Map.Entry<Integer, Integer> entry : quantityMap.entrySet()) {
            if (entry.getValue() > 0) {
                hasQuantity = true;
                break;
            }
        }

        if (hasQuantity) {
            if (quantityMap != null) {
                // lay san pham che do nhieu san pham
                com.jalrolix.dmscore.model.report.OrderLine row = selectedItems.get(0);
                int maxFree = row.detail.maxFree;
                SaleOrderPromotion promotion = row.promotion;
                if (promotion != null)
                    maxFree = promotion.quantityReceived * maxFree / promotion.quantityReceivedMax;

                int promoLevel = 0;
                for (OrderLine line : selectedItems) {
                    if (line.lineKind == 6) {
                        line.promoLevel = 0;
                    }

                    if (quantityMap.get(line.detail.productId) != null) {
                        int filledValue = quantityMap.get(line.detail.productId);
                        line.detail.quantity = filledValue;
                        // The unit price is rounded to three decimals through its text form before
                        // multiplying, and the amount is rounded half up to three decimals; e.g.
                        // 1.23456 times 4 becomes 1.235 times 4 = 4.940.
                        BigDecimal tmpDecimal = (new BigDecimal(StringUtils.formatNumber("#.###", line.unitPrice)))
                                .multiply(new BigDecimal(line.detail.quantity)).setScale(3, RoundingMode.HALF_UP);
                        line.detail.amount = tmpDecimal.doubleValue();
                        // maxFree keeps shrinking by each filled quantity, so after the loop it
                        // holds the unassigned remainder, which may be negative when filled values
                        // exceed the allowance.
                        maxFree = maxFree - filledValue;
                        if (filledValue > 0) {
                            // The last line with a positive filled value becomes the one that
                            // absorbs the leftover maxFree below; if none is filled, the first
                            // selected item keeps that role.
                            row = line;
                        }
                    } else {
                        line.detail.quantity = 0;
                    }

                    if (orderType == 1) {
                        refreshItem(line);

                        if (line.maxReceivedQty <= 0
                                || (line.parent.detail.quantity > line.maxReceivedQty)) {
                            if (line.lineKind != 6) {
                                if (line.isPromotional) {
                                    line.promoLevel = 2;
                                } else {
                                    line.promoLevel = 1;
                                }
                            }
                            // Only the level of the last line that breaks its limit survives here,
                            // and it is later copied onto every selected line.
                            promoLevel = line.promoLevel;
                        } else {
                            if (line.isPromotional) {
                                if (line.promotion != null) {
                                    if (line.promotion.quantityReceived == line.promotion.quantityReceivedMax) {
                                        line.promoLevel = line.defaultLevel;
                                    }
                                }
                            }
                        }
                    }
                }
                if (orderType == 1) {
                    if (promoLevel != 0) {
                        for (com.jalrolix.dmscore.model.report.OrderLine line : selectedItems) {
                            line.promoLevel = promoLevel;
                        }
                    }
                }
                // The remainder is added only for level 0 or level 2; lines at level 1 never
                // receive it, and at level 0 a kind 6 row receives it only when orderType is not
                // 1.
                if (row.promoLevel == 0) {
                    if (orderType != 1 || row.lineKind != 6) {
                        row.detail.quantity += maxFree;
                    }
                } else if (row.promoLevel == 2) {
                    row.detail.quantity += maxFree;
                }

            }
            moveSelectedProducts(selectedItems);
        }
    }
    SupervisorActivity supervisorActivity;

    void submitOrder() {
        // The promotion input value (debtAmount) goes into subtotal and the cash input value into
        // lineDiscount; both must be updated through updateRemaining before submitting.
        orderModel.subtotal = debtAmount;
        orderModel.lineDiscount = cashAmount;
        ThreadState inEvent = new ThreadState();
        inEvent.payload = orderModel;
        inEvent.sender = this;
        inEvent.actionCode = 342;
        ActionNavigator.getInstance().dispatch(inEvent);
    }

    void updateRemaining() {
        String str = StringUtils.normalizeNumber(cashInput.getText().toString());
        cashAmount = StringUtils.toDouble(str);
        str = StringUtils.normalizeNumber(promotionInput.getText().toString());
        debtAmount = StringUtils.toDouble(str);

        // Remaining equals the footer total minus cash and promotion inputs, and can go negative;
        // e.g. 100000 - 60000 - 50000 = -10000.
        double remaining = orderModel.footer.totalAmount - cashAmount - debtAmount;
        StringUtils.setAmountText(remainingView, remaining);
    }

    public void refreshItem(OrderLine line) {
    }


}
