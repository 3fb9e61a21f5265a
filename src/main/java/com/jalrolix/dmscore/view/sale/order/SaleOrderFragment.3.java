package com.jalrolix.dmscore.view.sale.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.LinePromotion;
import com.jalrolix.dmscore.model.OrderDetail;
import com.jalrolix.dmscore.model.entity.PriorityInfo;
import com.jalrolix.dmscore.model.SaleOrderLotDetail;
import com.jalrolix.dmscore.model.report.SalesOrder;
import com.jalrolix.dmscore.model.report.OrderLine;
import com.jalrolix.dmscore.model.report.SaleOrderData;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.RoleActivity;
import com.jalrolix.dmscore.view.main.SalesPersonActivity;
import com.jalrolix.kirin.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint({"UseSparseArrays", "InflateParams"})
public class SaleOrderFragment extends BaseFragment implements
        AdapterView.OnItemSelectedListener, RowListener,
        DialogInterface.OnDismissListener, View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
        RoleActivity.RoleSelectListener {
    // Static, so the value is shared by every instance of this fragment and by any caller of
    // setDisableEdits.
    private static boolean disableEdits;
    public static final String TAG = SaleOrderFragment.class.getName();

    OrderLine currentLine;

    private CheckBox cbAutoPay;
    private CheckBox cbKeyShop;

    HashMap<Integer, Integer> productQuantityMap;

    HashMap<Integer, Integer> discountMap;

    private Button btAddProduct;

    private AlertDialog paymentDialog;

    TextView tvTotal;
    TextView tvRemain;
    VNMEditTextClearable etDiscount;
    VNMEditTextClearable etPayment;
    Button btPaidClose;
    Button btPaidDebt;

    AlertDialog promotionOnTopDialog;
    PromotionOnTopDetailView promotionOnTopView;

    AlertDialog choosePromotionDialog;
    PromoChoosePopup choosePromotionPopup;

    private HeaderOrderInfo headerInfo;

    private int orderType;

    AlertDialog giftChooseDialog;

    private LinearLayout layoutPackLines;

    SaleOrderLotDetailView giftChoosePopup;

    private Button btConfirmOrder;

    private DMSTableView packTable;

    private Button btAddBill;

    private LinearLayout layoutDiscountLines;

    private DMSTableView orderProductTable;

    private DMSTableView discountTable;

    private LinearLayout layoutBottom;

    private LinearLayout layoutTierLines;

    private DMSTableView promotionTable;

    private DMSTableView tierTable;

    private DMSTableView productTable;

    private LinearLayout layoutFreeLines;

    private TextView totalPriceView;

    private DMSTableView freeLineTable;

    private TextView orderTotalText;

    private Button btAddPromo;

    private Spinner filterSpinner;

    private TextView dateTextView;

    TextView tvGiftLabel;

    private TextView deliveryTimeView;

    SalesPersonActivity salesActivity;

    private boolean allowEditOrder;

    private OrderProductRow totalRow;

    private boolean allowEditPrice;
    private boolean allowEditPrice2;

    String cashierStaffId;
    String deliveryId;

    private SaleOrderData orderData = new SaleOrderData();

    private boolean isDirty = false;
    private boolean allowDiscount = true;

    private ArrayList<OrderLine> tmpProductList = new ArrayList<>();
    private OrderLine tmpProduct = new OrderLine();

    private long cusId = 0L;
    private long customerGroupId = 0L;

    Window dialogWindow = null;

    boolean isPaymentDialogShowing = false;

    private void submitOrder() {
        // Runs at most once per fragment instance. isDirty is set before the dispatch and is not
        // cleared anywhere in this class, so a second tap cannot send the order twice.
        if (!isDirty) {
            // This must run before orderInfo is filled in, because it sets orderType, which the
            // IN/SO branch below reads.
            applyOrderType();
            cancelReturnedLines();
            isDirty = true;

            SalesOrder orderInfo = orderData.orderInfo;
            orderInfo.customerId = cusId;
            orderInfo.createDate = DateUtils.now();
            orderInfo.updateDate = orderInfo.createDate;
            orderInfo.updateUser = "";
            orderInfo.createUser = "";
            orderInfo.cashierId = cashierStaffId;

            if (orderInfo.orderType.equals("IN")) {
                orderData.orderInfo.deliveryId = deliveryId;
            } else if (orderData.orderInfo.orderType.equals("SO")) {
                orderData.orderInfo.deliveryId = String.valueOf(orderData.orderInfo.staffId);
            }

            // For SO orders, applyOrderType has just set priority to customerGroupId, so this
            // branch always runs for them. IN orders reach it only when the chosen priority
            // happens to equal the customer group.
            if (customerGroupId == orderData.orderInfo.priority) {
                orderData.orderInfo.deliveryDate = orderData.orderInfo.createDate;
                parseDeliveryDateTime();
            }

            // A delivery date that is empty or only ":00" is treated as having no delivery date,
            // and the default status is applied.
            if (StringUtils.isNullOrEmpty(orderData.orderInfo.deliveryDate) || ":00".equals(orderData.orderInfo.deliveryDate)) {
                setDefaultStatus();
            }

            // salesActivity can be null, so the loading dialog is skipped then, but the order is
            // still dispatched.
            if (salesActivity != null) {
                salesActivity.showLoadingDialog(StringUtils.getString(R.string.loading), false);
            }
            ThreadState state = new ThreadState();
            state.data = orderData;
            state.listener = this;
            state.actionCode = 12;
            state.showProgress = true;
            ActionNavigator.getInstance().dispatch(state);
        }
    }

    private void saveOrder() {
        // Same single-dispatch guard as submitOrder. It shares the isDirty flag, so once either
        // submit or save has run, neither will run again.
        if (!isDirty) {
            applyOrderType();
            cancelReturnedLines();
            isDirty = true;
            if (StringUtils.isNullOrEmpty(orderData.orderInfo.deliveryDate) || ":00".equals(orderData.orderInfo.deliveryDate)) {
                setDefaultStatus();
            }

            if (salesActivity != null) {
                salesActivity.showLoadingDialog(StringUtils.getString(R.string.loading), false);
            }
            ThreadState state = new ThreadState();
            state.data = orderData;
            state.listener = this;
            state.actionCode = 30;

            ActionNavigator.getInstance().dispatch(state);
        }
    }

    private void applyOrderType() {
        // orderType 0 builds an IN order with a delivery date made from the picked date and time
        // texts. Any other value builds an SO order with no delivery date.
        if (orderType == 0) {
            orderData.orderInfo.orderType = "IN";
            String deliveryDate = DateUtils.combineDateTime(orderData.deliveryDateText, orderData.deliveryTimeText);
            orderData.orderInfo.deliveryDate = deliveryDate;
        } else {
            SalesOrder orderInfo = orderData.orderInfo;
            orderInfo.orderType = "SO";
            orderInfo.deliveryDate = "";
            // SO orders keep the priority id
            orderInfo.priority = customerGroupId;
        }
        // The header takes the running quantity total that bindOrderItems accumulates.
        orderData.orderInfo.totalQuantity = orderData.totalQuantity;
    }

    private String getInvalidLineMessage() {
        // Returns a message for the first line that has no lot info, using a 1-based row number.
        // Row index 0 is reported as row 1. An empty result means every line has lot info.
        for (int i = 0, size = orderData.orderLines.size(); i < size; i++) {
            OrderLine line = orderData.orderLines.get(i);
            if (!line.detail.hasLotInfo) {
                return String.format("D\u00c3\u00b2ng [%s], s\u00e1\u00ba\u00a3n ph\u00e1\u00ba\u00a9m [%s] kh\u00c3\u00b4ng c\u00c3\u00b3 th\u00c3\u00b4ng tin l\u00c3\u00b4!",
                        i + 1, line.productCode);
            }
        }
        return "";
    }

    private void populateSpinner() {
        ArrayList<PriorityInfo> priorities = orderData.priorityList;
        if (priorities != null) {
            String[] filterStrings = new String[priorities.size()];
            // Spinner positions match priorityList indexes one to one. selectSpinnerById relies on
            // this to map an id to a position.
            for (int i = 0, n = orderData.priorityList.size(); i < n; i++) {
                filterStrings[i] = orderData.priorityList.get(i).getName();
            }

            StringSpinnerAdapter filterAdapter = new StringSpinnerAdapter(salesActivity, R.layout.simple_spinner_item, filterStrings);

            filterSpinner.setAdapter(filterAdapter);

            // When priorityList is null, the spinner keeps its old adapter and selection.
            selectSpinnerById(orderData.orderInfo.priority);
        }
    }

    public static void setDisableEdits(boolean disableEdits) {
        SaleOrderFragment.disableEdits = disableEdits;
    }

    private void refreshTables() {
        // VAT totals are cleared here because the rows added below rebuild them.
        orderData.vatAmount = 0L;
        orderData.vatTotal = 0.0;
        promotionTable.clearAll();

        if (!promotionTable.hasHeader()) {
            OrderPromotionRow2 headerProduct = new OrderPromotionRow2(salesActivity, allowEditOrder);
            headerProduct.showHeaderTitles();
            promotionTable.setHeader(headerProduct);
        }
        productTable.clearRows();
        packTable.clearRows();
        discountTable.clearRows();
        tierTable.clearRows();
        freeLineTable.clearRows();
        int size, i;

        // Promotion selections are cleared before the rows are re-added, so only lines still
        // present can mark a promotion as selected again.
        for (LinePromotion promotion : orderData.promoLines) {
            promotion.selected = false;
        }

        if (orderData.productLines.size() > 0) {
            size = orderData.productLines.size();
            for (i = 0; i < size; i++) {
                addProductLineRow(productTable, i);
            }
        }

        if (orderData.packLines.size() > 0) {
            // only the first pack line takes the visibility flag
            boolean firstLineDone = false;
            size = orderData.packLines.size();
            for (i = 0; i < size; i++) {
                if (!firstLineDone) {
                    if (orderData.discountAll.size() > 0) {
                        orderData.packLines.get(i).visible = !orderData.hasCustomer;
                    }
                    firstLineDone = true;
                }

                addLineRow(packTable, orderData.packLines.get(i), i);
            }
            layoutPackLines.setVisibility(View.VISIBLE);
        } else {
            layoutPackLines.setVisibility(View.GONE);
        }

        if (orderData.tierLines.size() > 0) {
            size = orderData.tierLines.size();
            for (i = 0; i < size; i++) {
                addLineRow(tierTable, orderData.tierLines.get(i), i);
            }
            layoutTierLines.setVisibility(View.VISIBLE);
        } else {
            layoutTierLines.setVisibility(View.GONE);
        }

        if (orderData.discountLines.size() > 0) {
            OrderLine discountLine;

            size = orderData.discountLines.size();
            for (i = 0; i < size; i++) {
                discountLine = orderData.discountLines.get(i);
                // Line type 5 discounts can be edited only on SO orders (orderType 1) or when
                // lineKind is 3. Other discount lines keep their own editable value.
                if (discountLine.lineType == 5) {
                    discountLine.editable = orderType == 1 || orderData.lineKind == 3;
                }
                addLineRow(discountTable, orderData.discountLines.get(i), i);
            }
            layoutDiscountLines.setVisibility(View.VISIBLE);
        } else {
            layoutDiscountLines.setVisibility(View.GONE);
        }

        if (!freeLineTable.hasHeader()) {
            freeLineTable.setHeader(new OrderPromotionRow(salesActivity, allowEditOrder, this));
        }
        if (orderData.freeLines.size() > 0) {
            boolean haveData = false;
            OrderLine data;

            size = orderData.freeLines.size();
            for (i = 0; i < size; i++) {
                data = orderData.freeLines.get(i);
                // A free line is shown only if its value is positive or its line type is 10. The
                // gift label and section appear only if at least one line passes this check.
                if (data.detail.getValue() > 0.0 || data.lineType == 10) {
                    addFreeLineRow(freeLineTable, data, i);
                    haveData = true;
                }
            }

            if (haveData) {
                tvGiftLabel.setVisibility(View.VISIBLE);
                layoutFreeLines.setVisibility(View.VISIBLE);
            } else {
                tvGiftLabel.setVisibility(View.GONE);
                layoutFreeLines.setVisibility(View.GONE);
            }

        } else {
            tvGiftLabel.setVisibility(View.GONE);
            layoutFreeLines.setVisibility(View.GONE);
        }

        if (orderData.productLines.size() == 0 && orderData.packLines.size() == 0 && orderData.discountLines.size() == 0 && orderData.tierLines.size() == 0) {
            promotionTable.clearAll();
            totalPriceView.setVisibility(View.GONE);
        } else {
            layoutBottom.setVisibility(View.VISIBLE);
            totalPriceView.setVisibility(View.VISIBLE);
        }

        // The return amount is rebuilt from zero on every refresh. Kind 5 lines are forced
        // negative with -abs, so repeated refreshes stay stable. For example, a quantity of 3
        // becomes -3, and -3 stays -3.
        orderData.orderInfo.setReturnAmount(0.0);
        size = orderData.productLines.size();
        for (i = 0; i < size; i++) {
            OrderLine data = orderData.productLines.get(i);
            OrderDetail detail = data.detail;
            if (detail.kind == 5) {
                detail.quantity = -Math.abs(detail.quantity);
                detail.amount = -Math.abs(detail.amount);
                detail.lineTotal = -Math.abs(detail.lineTotal);
                detail.setAmount(detail.computeAmount());
                SalesOrder orderInfo = orderData.orderInfo;
                orderInfo.setReturnAmount(orderInfo.getReturnAmount() + data.detail.getAmount());
            }
        }

        SalesOrder orderInfo = orderData.orderInfo;
        // Total is the header amount minus the header discount minus the order's total amount.
        orderInfo.setTotal(orderInfo.getAmount() -
                orderData.orderInfo.getDiscountAmount() -
                orderData.getTotalAmount());
    }

    private void selectSpinnerById(long id) {
        // Ids of zero or below leave the current selection unchanged. The loop does not stop at
        // the first match, so if an id appears more than once, the last match is selected.
        if (id > 0L) {
            for (int i = 0, n = orderData.priorityList.size(); i < n; i++) {
                if (orderData.priorityList.get(i).getId() == id) {
                    filterSpinner.setSelection(i);
                }
            }
        }
    }

    private void setInputEnabled(boolean b) {
        DialogUtils.setButtonEnabled(btAddBill, b);
        DialogUtils.setButtonEnabled(btConfirmOrder, b);

        // Enabling binds the date and time pickers and opens the priority spinner. Disabling
        // removes the click listeners and locks the spinner.
        if (b) {
            ViewAccessController.getInstance().bindClickListener(dateTextView, this);
            ViewAccessController.getInstance().bindClickListener(deliveryTimeView, this);
            ViewAccessController.getInstance().applyAccessOverride(filterSpinner, 2);
        } else {
            ViewAccessController.getInstance().applyAccessOverride(filterSpinner, 3);
            dateTextView.setOnClickListener(null);
            deliveryTimeView.setOnClickListener(null);
        }

        setButtonsEnabled(b);

        // The checkboxes are touched only when lineKind is not 0.
        if (orderData.lineKind != 0) {
            if (b) {
                ViewAccessController.getInstance().applyAccessOverride(cbAutoPay, 2);
                cbKeyShop.setEnabled(true);
            } else {
                ViewAccessController.getInstance().applyAccessOverride(cbAutoPay, 3);
                cbKeyShop.setEnabled(false);
            }

            // IN orders always start with auto-pay unchecked. Auto-pay stays locked unless
            // approved is -1.
            if (orderType == 0) {
                cbAutoPay.setChecked(false);

                if (orderData.orderInfo.approved != -1) {
                    ViewAccessController.getInstance().applyAccessOverride(cbAutoPay, 3);
                }
            }
        }
    }

    private void setButtonsEnabled(boolean b) {
        // The isEditable flag always follows the add-product and add-promotion buttons.
        orderData.isEditable = b;
        DialogUtils.setButtonEnabled(btAddProduct, b);
        DialogUtils.setButtonEnabled(btAddPromo, b);
    }

    private void bindOrderItems() {
        OrderProductRow row4Data;
        OrderLine data;
        BigDecimal bigDecimalWeight;

        // Group totals are built before the header binds, so the header shows current figures.
        orderData.buildGroupTotals();
        headerInfo.bindOrder(orderData);

        orderProductTable.clearRows();
        if (!orderProductTable.hasHeader()) {
            orderProductTable.setHeader(new OrderProductRow(salesActivity,
                    allowEditOrder, allowEditPrice, allowEditPrice2));
        }

        for (int i = 0, rowSize = orderData.orderLines.size(); i < rowSize; i++) {

            // Price texts are formatted only when empty, so any text already entered in a row is
            // kept.
            if (StringUtils.isNullOrEmpty(orderData.orderLines.get(i).priceText)) {
                orderData.orderLines.get(i).priceText = DialogUtils.formatPrice(orderData.orderLines.get(i).price, orderData.orderLines.get(i).digits);
            }
            if (StringUtils.isNullOrEmpty(orderData.orderLines.get(i).packagePriceText)) {
                orderData.orderLines.get(i).packagePriceText = DialogUtils.formatPrice(orderData.orderLines.get(i).packagePrice, orderData.orderLines.get(i).digits);
            }
            row4Data = new OrderProductRow(salesActivity, allowEditOrder, allowEditPrice, allowEditPrice2);
            data = orderData.orderLines.get(i);
            data.index = i;
            row4Data.setListener(this);
            // Quantity, weight and amount are added to the existing totals and are not reset in
            // this method. Calling it again without resetting them elsewhere would double them.
            orderData.totalQuantity += data.detail.quantity;

            // Each weight is rounded to three decimals and summed as a BigDecimal, so 0.1 + 0.2
            // gives 0.3 rather than 0.30000000000000004.
            bigDecimalWeight = new BigDecimal(StringUtils.formatNumber("#.###",
                    Double.valueOf(orderData.orderInfo.totalWeight))).add(new BigDecimal(
                    StringUtils.formatNumber("#.###", Double.valueOf(data.detail.weight))));

            orderData.orderInfo.totalWeight = bigDecimalWeight.doubleValue();
            data.detail.setAmount(data.detail.computeAmount());
            orderData.orderInfo.addAmount(data.detail.getAmount());
            data.labelText = data.buildLabel();
            row4Data.bindOrderLine(data, allowDiscount);
            orderProductTable.addRow(row4Data);
        }

        // The totals row is always added last, after every order line.
        totalRow = new OrderProductRow(salesActivity, allowEditOrder, allowEditPrice, allowEditPrice2);
        totalRow.bindTotals(orderData.orderInfo.getAmount(), orderData.totalQuantity);
        orderProductTable.addRow(totalRow);

        updateTotalsView();
        // The bottom block and total-price view are hidden, and refreshTables makes them visible
        // again when there are lines.
        layoutBottom.setVisibility(View.GONE);
        totalPriceView.setVisibility(View.GONE);
        orderTotalText.setVisibility(View.VISIBLE);

        selectSpinnerById(orderData.orderInfo.priority);

        dateTextView.setText(orderData.deliveryDateText);
        deliveryTimeView.setText(orderData.deliveryTimeText);
    }

    private void showPaymentDialog() {
        // The dialog and its views are built once and reused. Field values carry over between
        // showings except for the two amounts set below.
        if (paymentDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(salesActivity, R.style.DarkAlertDialog);
            builder.setCancelable(true);
            View view = salesActivity.getLayoutInflater().inflate(R.layout.layout_payment_popup, null);
            tvTotal = (TextView) view.findViewById(R.id.tvTotalMoney);
            tvRemain = (TextView) view.findViewById(R.id.tvRemain);

            etDiscount = (VNMEditTextClearable) view.findViewById(R.id.etChietKhau);
            DialogUtils.setMaxLength(etDiscount, 20);
            etDiscount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateRemainingAmount();
                }
            });
            etPayment = (VNMEditTextClearable) view.findViewById(R.id.etThanhToan);
            DialogUtils.setMaxLength(etPayment, 20);
            etPayment.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateRemainingAmount();
                }
            });

            // With the custom keyboard, TYPE_NULL stops the system keyboard from opening. Clicks
            // and focus changes go to this fragment instead.
            if (GlobalInfo.getInstance().isCustomKeyboardEnabled()) {
                etDiscount.setInputType(InputType.TYPE_NULL);
                etDiscount.setOnClickListener(this);
                etDiscount.setOnFocusChangeListener(this);

                etPayment.setInputType(InputType.TYPE_NULL);
                etPayment.setOnClickListener(this);
                etPayment.setOnFocusChangeListener(this);
            }

            btPaidClose = (Button) ViewAccessController.getInstance().setupView(view, R.id.btPaidClose, AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_THANHTOAN_DONG);
            ViewAccessController.getInstance().bindClickListener(btPaidClose, this);

            btPaidDebt = (Button) ViewAccessController.getInstance().setupView(view, R.id.btPaidDebt, AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_THANHTOAN_GACHNO);
            ViewAccessController.getInstance().bindClickListener(btPaidDebt, this);

            builder.setView(view);
            paymentDialog = builder.create();
            // The builder's cancelable flag is overridden here, so only the dialog's buttons can
            // close it. Dismissal is reported through onDismiss.
            paymentDialog.setCancelable(false);
            paymentDialog.setOnDismissListener(this);
            Window window = paymentDialog.getWindow();
            // A fully transparent background lets the layout draw its own frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
        // The flag stops a second show while it is true. It is set here and is not cleared in this
        // class's shown methods.
        if (!isPaymentDialogShowing) {
            if (orderData != null) {
                // Both the total and the remaining amount start at the footer total. The text
                // watchers then recompute the remaining amount as the inputs change.
                tvTotal.setText("" + StringUtils.formatMoney(orderData.footer.totalAmount));
                tvRemain.setText("" + StringUtils.formatMoney(orderData.footer.totalAmount));
            }

            isPaymentDialogShowing = true;
            dialogWindow = paymentDialog.getWindow();
            paymentDialog.show();
        }
    }

    private boolean isDuplicateProduct(OrderLine productLine) {
        boolean result = false;

        // Returns true as soon as the product appears as a child of any discount line.
        for (OrderLine detail : orderData.discountLines) {
            for (OrderLine child : detail.children) {
                if (productLine.detail.productId == child.detail.productId) {
                    result = true;
                    break;
                }
            }

            if (result)
                return result;
        }
        return result;
    }

    private void applyQuantityChanges(ArrayList<OrderLine> listRemove, OrderLine productItem) {
        // These are kept so the promotion dialog can use them later.
        tmpProductList = listRemove;
        tmpProduct = productItem;
        // If the lines belong to different groups, the promotion dialog is shown instead of the
        // quantity dialog.
        if (!allSameGroup(listRemove)) {
            showPromotionDialog();
        } else {
            productQuantityMap = new HashMap<>();
            discountMap = new HashMap<>();

            int index;
            int index2;
            int index3;
            int index4;

            for (OrderLine detail : listRemove) {
                index = indexOfItem(detail, orderData.productLines);
                index2 = indexOfItem(detail, orderData.packLines);
                index3 = indexOfItem(detail, orderData.discountLines);
                index4 = indexOfItem(detail, orderData.tierLines);

                detail.attachPromotions(orderData.promoLines);
                // Lines that are not in any of the four lists have their quantity set to zero.
                if (index < 0 && index2 < 0 && index3 < 0 && index4 < 0) {
                    detail.detail.quantity = 0.0;
                } else if (detail.detail.productId == productItem.detail.productId
                        && productItem.row.quantityEdit.getText().toString().length() > 0) {
                    // the line being edited takes the quantity typed in its row
                    try {
                        // If parsing fails, the error is logged and the line keeps its old
                        // quantity.
                        int quantity = DialogUtils.parseQuantity(productItem.row.quantityEdit.getText().toString(), productItem.digits);
                        detail.detail.quantity = quantity;
                    } catch (Exception e) {
                        DebugLog.errorStackTrace("", e);
                    }
                }

                // Quantities are truncated to int, so 2.7 is stored as 2. Both maps start with the
                // same values.
                productQuantityMap.put(detail.detail.productId,
                        (int) detail.detail.quantity);
                discountMap.put(detail.detail.productId,
                        (int) detail.detail.quantity);
            }
            showChangeQuantityDialog();
        }
    }

    private void openCustomerPicker(String priority, long cusId) {
        Bundle param = new Bundle();
        param.putString("cusID", String.valueOf(cusId));
        param.putString("priorityCode", priority);
        sendRequest(param, 102, ActionNavigator.getInstance());
    }

    private void showPromoChooseDialog() {
        DebugLog.warn(TAG, "showPopupPromotionChooseDetail()");
        // The popup is created only on the first call, with the currentLine at that moment. Later
        // calls reuse it and only reload its promotions.
        if (choosePromotionDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(salesActivity, R.style.DarkAlertDialog);
            choosePromotionPopup = new PromoChoosePopup(salesActivity, this, currentLine);
            builder.setView(choosePromotionPopup.detailView);
            choosePromotionDialog = builder.create();
            Window window = choosePromotionDialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
        choosePromotionPopup.loadPromotions(orderData.lineKind);
        choosePromotionDialog.show();
    }

    public static boolean getDisableEdits() {
        return disableEdits;
    }

    private void showPromoTopDialog() {
        DebugLog.warn(TAG, "showPopupPromotionOnTopDetail()");
        // Built once, like the choose dialog. The view keeps the currentLine it was created with.
        if (promotionOnTopDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(salesActivity, R.style.DarkAlertDialog);
            promotionOnTopView = new PromotionOnTopDetailView(salesActivity, this, currentLine);
            builder.setView(promotionOnTopView.detailView);
            promotionOnTopDialog = builder.create();
            Window window = promotionOnTopDialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
        promotionOnTopView.loadPromotions(orderData.lineKind);
        promotionOnTopDialog.show();
    }

    private String collectDistinctCodes() {
        StringBuilder builder = new StringBuilder();
        if (allowEditOrder) {
            HashMap<String, String> distinctCodes = new HashMap<>();
            ArrayList<OrderLine> allCodes = new ArrayList<>();
            for (OrderLine row : orderData.productLines) {
                int kind = row.detail.kind;
                // From the product lines, only kinds other than 1 to 5 are collected. Pack,
                // discount and tier lines contribute only their children.
                if (kind != 1 && kind != 2 && kind != 4 && kind != 3 && kind != 5) {
                    allCodes.add(row);
                }
            }

            for (OrderLine row : orderData.packLines) {
                if (row.children.size() > 0) {
                    allCodes.addAll(row.children);
                }
            }

            for (OrderLine row : orderData.discountLines) {
                if (row.children.size() > 0) {
                    allCodes.addAll(row.children);
                }
            }

            for (OrderLine row : orderData.tierLines) {
                if (row.children.size() > 0) {
                    allCodes.addAll(row.children);
                }
            }

            for (OrderLine row : allCodes) {
                OrderDetail detail = row.detail;
                // A code is listed only for a real product with no discount value and no promotion
                // id. Each code appears at most once.
                if (detail.productId > 0 && detail.discountValue <= 0.0
                        && detail.promoId <= 0L && !distinctCodes.containsValue(row.productCode)) {
                    String code = row.productCode;
                    distinctCodes.put(code, code);
                }
            }

            for (String code : distinctCodes.values()) {
                builder.append(code + ", ");
            }

            // This removes only the last comma and keeps the trailing space, so "A, B, " becomes
            // "A, B ".
            if (builder.length() >= 2)
                builder.replace(builder.length() - 2, builder.length() - 1, "");
        }
        return builder.toString();
    }

    private void showGiftChooseDialog(List<SaleOrderLotDetail> details, boolean isChooseZ19) {
        // The popup is created with the details and flag from the first call. Later calls only
        // reload it by lineKind.
        if (giftChooseDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(salesActivity, R.style.DarkAlertDialog);
            giftChoosePopup = new SaleOrderLotDetailView(salesActivity, this, details, isChooseZ19);
            builder.setView(giftChoosePopup.detailView);
            giftChooseDialog = builder.create();
            Window window = giftChooseDialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
        giftChoosePopup.loadDetails(orderData.lineKind);
        // Other open dialogs are closed first. This one cannot be cancelled, so a choice must be
        // made in the popup.
        salesActivity.dismissAllDialogs();
        giftChooseDialog.setCancelable(false);
        giftChooseDialog.show();
    }
}
