package com.jalrolix.dmscore.view.sale.order;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ScreenCode;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.Debit;
import com.jalrolix.dmscore.model.DocumentType;
import com.jalrolix.dmscore.model.LinePromotion;
import com.jalrolix.dmscore.model.OrderDetail;
import com.jalrolix.dmscore.model.SaleOrderPromotion;
import com.jalrolix.dmscore.model.report.OrderLine;
import com.jalrolix.dmscore.model.report.SalesOrder;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.RoleActivity;
import com.jalrolix.dmscore.view.main.SalesPersonActivity;
import com.jalrolix.kirin.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;

/**
 * Order entry screen. It keeps the order being built in orderData and the lines shown in
 * orderItems, and it reacts to server responses by action code in handleResponse and
 * handleResponseData.
 */
@SuppressLint({"UseSparseArrays", "InflateParams"})
public class SaleOrderFragment extends BaseFragment implements
        AdapterView.OnItemSelectedListener, RowListener, DialogInterface.OnDismissListener,
        View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
        RoleActivity.RoleSelectListener {
    private CheckBox cbAutoPay;
    private CheckBox cbKeyShop;
    private TextView lblDeliveryDate;
    private TextView lblOrderDate;
    private TextView lblTotal;
    private SalesOrder orderData = new SalesOrder();
    private DMSTableView orderItemTable;
    private LinearLayout layoutDetails;
    private RelativeLayout btRefreshCart;
    private boolean isDirty = false;
    private ArrayList<OrderLine> orderItems = new ArrayList<>();
    private Button btAddProduct, btAddPromo, btAddBill, btConfirmOrder;
    private TextView deliveryTimeView, amountLabel;
    private int selectedIndex9 = -1;
    private boolean awaitingSave;
    private boolean allowEditOrder;
    private double latitude = -1.0;
    private double longitude = -1.0;
    private boolean isEditing = false;
    private boolean isCalculated = false;
    private boolean keyShopAvailable = false;
    Debit customer;
    HashMap<Integer, Integer> productQuantityMap;
    private int orderType;
    SalesPersonActivity salesActivity;
    boolean dataLoaded;

    boolean isPriorityLoaded = false;

    // Spreads the quantities in productQuantityMap over orderItems, updates each line's amount and
    // stock state, then adds the leftover of the allowed total to one line. It returns with
    // nothing changed when no product has a positive quantity. It needs orderItems to hold at
    // least one line, because it reads orderItems.get(0).
    void applyQuantities() {
        boolean hasPositive = false;
        // The map is iterated before the null check further down, so a null productQuantityMap
        // fails here and never reaches that check.
        for (Map.Entry<Integer, Integer> e : productQuantityMap.entrySet()) {
            if (e.getValue() > 0) {
                hasPositive = true;
                break;
            }
        }
        if (!hasPositive) {
            return;
        }
        if (productQuantityMap != null) {
            int maxCount = 0;
            // The first line is the default target for the leftover. It is replaced by the last
            // line whose quantity is positive.
            OrderLine focusedItem = orderItems.get(0);
            // Starting total is the first line's maxQuantity. It is reduced by every mapped
            // quantity below, so what remains is the unassigned balance.
            int total = focusedItem.orderDetail.maxQuantity;
            SaleOrderPromotion promotionItem = focusedItem.promotion;
            if (promotionItem != null) {
                // With a promotion the allowed total scales by freeQuantity / requiredQuantity.
                // Integer math multiplies first, so freeQuantity 1, maxQuantity 10 and
                // requiredQuantity 4 gives 10 / 4 = 2. A requiredQuantity of 0 throws
                // ArithmeticException.
                total = promotionItem.freeQuantity * focusedItem.orderDetail.maxQuantity / promotionItem.requiredQuantity;
            }
            for (OrderLine item : orderItems) {
                // Lines of type 6 start each pass with stock state 0. The stock check below never
                // assigns them another state of their own.
                if (item.type == 6) {
                    item.stockState = 0;
                }
                if (productQuantityMap.get(item.orderDetail.productId) != null) {
                    int num = productQuantityMap.get(item.orderDetail.productId);
                    item.orderDetail.quantity = num;
                    // The price is formatted to three decimals before multiplying, so the amount
                    // is built from the rounded price. A price of 1.23456 and a quantity of 3 give
                    // 1.235 × 3 = 3.705.
                    BigDecimal bd = new BigDecimal(StringUtils.formatNumber("#.###", item.price));
                    bd = bd.multiply(new BigDecimal(item.orderDetail.quantity));
                    // HALF_UP at three decimals keeps the amount at the same precision as the
                    // formatted price.
                    bd = bd.setScale(3, RoundingMode.HALF_UP);
                    item.orderDetail.amount = bd.doubleValue();
                    // The subtraction keeps running even if it goes below zero. A negative balance
                    // then lowers the target line's quantity below.
                    total = total - num;
                    if (num > 0) {
                        focusedItem = item;
                    }
                } else {
                    // Products missing from the map are reset to zero, so any earlier quantity
                    // does not carry over.
                    item.orderDetail.quantity = 0;
                }
                if (orderType == 1) {
                    // Only this order type tracks stock through the shared per-product line. The
                    // check below needs sharedLine to be set, and updateSharedLine is expected to
                    // set it.
                    updateSharedLine(item);
                    long availableQuantity = item.stock;
                    // A line is short when there is no stock, or when the total quantity on the
                    // shared line exceeds the stock.
                    if ((availableQuantity <= 0) || (item.sharedLine.orderDetail.quantity > availableQuantity)) {
                        if (item.type != 6) {
                            // State 2 marks a short line that may still be changed, and state 1
                            // marks one that may not.
                            if (item.allowChange) {
                                item.stockState = 2;
                            } else {
                                item.stockState = 1;
                            }
                        }
                        // The last short line's state wins, and it is later copied to every line.
                        // For a type 6 line this is its own state, which was reset to 0 above.
                        maxCount = item.stockState;
                    } else if (item.allowChange) {
                        SaleOrderPromotion promotion = item.promotion;
                        // When stock is sufficient, a line with a one-for-one promotion goes back
                        // to its original state.
                        if (promotion != null && promotion.freeQuantity == promotion.requiredQuantity) {
                            item.stockState = item.originalStockState;
                        }
                    }
                }
            }
            // a line short of stock passes its state on to every line
            if (orderType == 1) {
                if (maxCount != 0) {
                    for (OrderLine item : orderItems) {
                        item.stockState = maxCount;
                    }
                }
            }
            // the quantity left over goes to the last line that received a positive quantity
            int mode = focusedItem.stockState;
            // The leftover is added only when the target line's state is 0 or 2. In state 0 a type
            // 6 line is skipped for this order type.
            if (mode == 0) {
                if (orderType != 1 || focusedItem.type != 6) {
                    focusedItem.orderDetail.quantity += total;
                }
            } else if (mode == 2) {
                focusedItem.orderDetail.quantity = focusedItem.orderDetail.quantity + total;
            }
            refreshItemTable(orderItems);
        }
    }

    // True while a dialog from this screen is open. The dismiss listener below and the response
    // handlers clear it.
    private boolean dialogOpen = false;

    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            dialogOpen = false;
        }
    };


    // Keeps one shared line per product in orderData.sharedLines, holding the total quantity and
    // the remaining stock across all lines of that product. It calls getting the product's
    // quantity from productQuantityMap into an int, so the product must have an entry in the map.
    public void linkSharedLine(OrderLine se) {
        OrderLine st = orderData.sharedLines.get((long) se.orderDetail.productId);
        int quantity = productQuantityMap.get(se.orderDetail.productId);
        if (st == null) {
            st = new OrderLine();
            orderData.sharedLines.put((long) se.orderDetail.productId, st);
            st.orderDetail = new OrderDetail();
            // A new shared line takes the requested quantity. Its stock is the line's stock less
            // that quantity, except for type 6 lines, whose stock is not reduced.
            st.orderDetail.quantity = (double) quantity;
            st.orderDetail.productId = se.orderDetail.productId;
            st.stock = (long) se.stock;
            if (se.type == 6) {
            } else {
                st.stock = st.stock - quantity;
            }
        } else {
            // An existing shared line swaps this line's old quantity for the new one. The old
            // quantity 2 and the new quantity 5 add 3 to the total, and for lines that are not
            // type 6 they remove 3 from stock.
            st.orderDetail.quantity = st.orderDetail.quantity + ((-se.orderDetail.quantity) + (double) quantity);
            if (se.type == 6) {
            } else {
                st.stock = (long) (st.stock + (se.orderDetail.quantity - (double) quantity));
            }
        }
        se.sharedLine = st;
    }

    @Override
    public void handleResponse(ResponseEvent response) {
        switch (response.getActionEvent().action) {
            case 12:
                if (salesActivity != null) {
                    salesActivity.dismissAllDialogs();
                }
                if (isEditing) {
                    // A synState of -1 is what handleResponseData checks to tell a failed save
                    // apart from a successful one.
                    orderData.saleOrder.synState = -1;
                }
                dialogOpen = false;
                isDirty = false;
                setButtonsEnabled(true);
                // This code calls salesActivity without a null check, even though the lines just
                // above guard against null.
                salesActivity.showMessageDialog(response.getDescription());
                break;
            case 30:
                if (salesActivity != null) {
                    salesActivity.dismissAllDialogs();
                }
                if (isEditing) {
                    orderData.saleOrder.synState = -1;
                }
                dialogOpen = false;
                isDirty = false;
                setButtonsEnabled(true);
                salesActivity.showMessageDialog(response.getDescription());
                break;
            // Code 79 is the promotion calculation reply. Its failure only clears the busy flags.
            case 79:
                if (salesActivity != null) {
                    salesActivity.dismissAllDialogs();
                }
                dialogOpen = false;
                isDirty = false;
                break;
            case 129:
                if (salesActivity != null) {
                    salesActivity.dismissAllDialogs();
                }
                setButtonsEnabled(true);
                super.handleResponse(response);
                break;
            case 342:
                if (salesActivity != null) {
                    salesActivity.dismissAllDialogs();
                }
                DialogUtils.showNotifyDialog(this, salesActivity,
                        response.getDescription(),
                        StringUtils.getString(R.string.TEXT_AGREE), 28, null, true);
                break;
            case 352:
                break;
            case 504:
                salesActivity.dismissAllDialogs();
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    private long customerGroupId = 0;
    @Override
    public void handleResponseData(ResponseEvent response) {
        int code = response.getActionEvent().action;
        switch (code) {
            case 12:
                logWaitTimeEvent(ScreenCode.NVBH_LUUDONHANG, response.getActionEvent());
                // When synState is not -1 the save went through: the screen moves on to the order
                // detail, the gift choice or the payment dialog. When it is -1, an earlier failure
                // left a pending step to retry.
                if (orderData.saleOrder.synState != -1) {
                    dialogOpen = false;
                    isDirty = false;
                    if (salesActivity != null) {
                        salesActivity.dismissAllDialogs();
                        if (!DialogUtils.isNetworkAvailable()) {
                            salesActivity
                                    .showErrorMessage(StringUtils.getString(R.string.TEXT_NETWORK_DISABLE));
                        }
                    }
                    if (orderType == 0) {
                        openOrderDetail(orderData.customerInfo.getCustomerId());
                    } else {
                        if (salesActivity != null) {
                            salesActivity.dismissAllDialogs();
                        }
                        if (orderData.gifts != null
                                && !orderData.gifts.isEmpty()) {
                            showGiftChooseDialog(orderData.gifts, false);
                        } else {
                            // The payment dialog is shown only when an amount is due, synState is
                            // not 2 and editing is allowed.
                            if ((orderData.saleOrder.getPaymentAmount() > 0) && orderData.saleOrder.synState != 2 && allowEditOrder) {
                                showPaymentDialog();
                            } else {
                                openOrderDetail(orderData.customerInfo.getCustomerId());
                            }
                        }
                    }
                } else {
                    if (salesActivity != null) {
                        salesActivity.requestCustomerData(orderData.customerInfo.getCustomerId());
                        salesActivity.dismissAllDialogs();
                    }
                    // A save queued while the earlier request was pending runs now.
                    if (awaitingSave) {
                        awaitingSave = false;
                        saveOrder();
                    } else {
                        if (selectedIndex9 >= 0) {
                            salesActivity.showSelectedMenu();
                        }
                    }
                }
                break;
            case 30:
                logWaitTimeEvent(ScreenCode.NVBH_SUADONHANG, response.getActionEvent());
                if (orderData.saleOrder.synState != -1) {
                    String orderId = String.valueOf(orderData.saleOrder.saleOrderId);
                    // Each order id is recorded in editedOrderIds only once.
                    if (!GlobalInfo.getInstance().getUserProfile().editedOrderIds.contains(orderId)) {
                        GlobalInfo.getInstance().getUserProfile().editedOrderIds.add(orderId);
                    }
                    isDirty = false;
                    dialogOpen = false;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("editOrder", orderData);
                    OrderListFragment frag = (OrderListFragment) salesActivity.getFragmentManager()
                            .findFragmentByTag(
                                    DialogUtils.getFragmentTag(OrderListFragment.class));
                    if (frag != null) {
                        // Sends the edited order to the open order list fragment so that it can
                        // refresh. It is skipped when that fragment is not present.
                        frag.onBroadcastReceived(114, bundle);
                    }
                    if (salesActivity != null) {
                        salesActivity.dismissAllDialogs();
                        if (!DialogUtils.isNetworkAvailable()) {
                            salesActivity
                                    .showErrorMessage(StringUtils.getString(R.string.TEXT_NETWORK_DISABLE));
                        }
                        salesActivity.requestRefresh();
                    }
                    if (isEditing) {
                        salesActivity.currentOrderId = "";
                        salesActivity
                                .setStatus(StringUtils.getString(R.string.TEXT_VISITING) + " : "
                                        + orderData.customerInfo.customerCode + " - "
                                        + orderData.customerInfo.customerName + " ",
                                        0);
                        orderData.lineKind = 0;
                        if (orderType == 0) {
                            openOrderDetail(orderData.customerInfo.getCustomerId());
                        } else {
                            if (orderData.gifts != null && !orderData.gifts.isEmpty()) {
                                showGiftChooseDialog(orderData.gifts, false);
                            } else {
                                if ((orderData.saleOrder.getPaymentAmount() > 0) && orderData.saleOrder.synState != 2 && allowEditOrder) {
                                    showPaymentDialog();
                                } else {
                                    openOrderDetail(orderData.customerInfo.getCustomerId());
                                }
                            }
                        }
                    } else {
                        if (orderType == 1) {
                            if (orderData.gifts != null
                                    && !orderData.gifts.isEmpty()) {
                                showGiftChooseDialog(orderData.gifts, true);
                            } else {
                                if ((orderData.saleOrder.getPaymentAmount() > 0) && orderData.saleOrder.synState != 2 && allowEditOrder) {
                                    showPaymentDialog();
                                } else {
                                    DialogUtils.goBack(salesActivity);
                                }
                            }
                        } else {
                            DialogUtils.goBack(salesActivity);
                        }
                    }
                } else {
                    if (salesActivity != null) {
                        salesActivity.dismissAllDialogs();
                    }
                    if (awaitingSave) {
                        awaitingSave = false;
                        updateOrder();
                    } else if (selectedIndex9 >= 0) {
                        salesActivity.showSelectedMenu();
                    }
                }
                break;
            case 79:
                if (salesActivity != null) {
                    salesActivity.dismissAllDialogs();
                }
                dialogOpen = false;
                isDirty = false;
                // The reply is keyed by promotion group. Keys 1 to 5 and 11 are read by name, and
                // key 4 feeds both groupPromotions and lotPromotions.
                @SuppressWarnings("unchecked")
                SortedMap<Long, ArrayList> promotionResult = (SortedMap<Long, ArrayList>) response
                        .getModelData();
                orderData.discountAmount = 0;
                if (promotionResult != null) {
                    mergePromotions(promotionResult
                            .get((long) 1));
                    orderData.orderPromotions = promotionResult
                            .get((long) 2);
                    orderData.productPromotions = promotionResult
                            .get((long) 3);
                    orderData.groupPromotions = promotionResult
                            .get((long) 4);
                    orderData.levelPromotions = promotionResult
                            .get((long) 5);
                    orderData.keyShopPromotions = promotionResult
                            .get((long) 11);
                    orderData.lotPromotions = promotionResult
                            .get((long) 4);

                    // keys past the first seven hold further promotion groups
                    if (promotionResult.size() > 7) {
                        Iterator<Long> iter = promotionResult.keySet().iterator();
                        for (int i = 0; i < 7; i++) {
                            iter.next();
                        }
                        while (iter.hasNext()) {
                            Long key = iter.next();
                            ArrayList list = promotionResult
                                    .get(key);
                            orderData.otherPromotions.put(key, list);
                        }
                    }

                    // Totals are computed first. The quantity message and the discount steps that
                    // follow read those totals.
                    recalculateTotals();
                    showQuantityMessage();
                    recalculateDiscounts();
                    resetOrderData();
                }
                // A non-empty result lists the promotion products that have no price. The user
                // must confirm before the buttons are enabled again.
                String errorCode = collectDistinctCodes();
                if (!StringUtils
                        .isNullOrEmpty(errorCode)) {
                    Dialog dialog = DialogUtils
                            .createConfirmDialog(this, "",
                                    StringUtils.getStringFormat(
                                            R.string.TEXT_PROMOTION_PRODUCT_HAS_NO_PRICE,
                                            errorCode),
                                    StringUtils.getString(R.string.TEXT_AGREE),
                                    45,
                                    StringUtils.getString(R.string.TEXT_DENY),
                                    45, null);
                    if (dialog != null) {
                        dialog.setOnDismissListener(dismissListener);
                    }
                    setButtonsEnabled(true);
                } else {
                    refreshOrderView();
                    // An order with no product lines stays disabled unless it has promotion lines
                    // and none of them has programType 0.
                    if (orderData.productLines.size() <= 0) {
                        boolean isValidOrder = true;
                        boolean hasItems = false;
                        for (OrderLine item : orderData.promotionLines) {
                            if (item.orderDetail.programType == 0) {
                                isValidOrder = false;
                                break;
                            }
                            hasItems = true;
                        }
                        if (isValidOrder && hasItems) {
                            setButtonsEnabled(true);
                        }
                    } else {
                        setButtonsEnabled(true);
                    }

                    if (orderData.invalidPromotions.size() > 0) {
                        if (GlobalInfo.getInstance()
                                .getAllowConnectionOffline() == 1) {
                            isCalculated = true;
                            setButtonsEnabled(false);
                            DialogUtils.showConfirmDialog(
                                    SaleOrderFragment.this,
                                    StringUtils.getString(R.string.TEXT_ERROR_KM),
                                    StringUtils.getString(R.string.PROMOTION_WRONG),
                                    StringUtils.getString(R.string.TEXT_AGREE),
                                    38, StringUtils
                                            .getString(R.string.TEXT_CANCEL),
                                    39, null);
                        } else {
                            salesActivity
                                    .showMessageDialog(StringUtils
                                            .getString(R.string.PROMOTION_SYN_OFFLINE));
                            btAddPromo.setText(StringUtils.getString(R.string.TEXT_SAVE));
                        }
                    }
                }
                salesActivity.updateMenuState();
                break;
            case 102:
                @SuppressWarnings("unchecked")
                ArrayList<ArrayList<?>> result = (ArrayList<ArrayList<?>>) response
                        .getModelData();
                if (result != null) {
                    orderData.limits = (ArrayList<DocumentType>) result
                            .get(0);
                    for (DocumentType docType : orderData.limits) {
                        // The id of the document type with code "A" is stored as customerGroupId.
                        if ("A".equals(docType.getCode())) {
                            customerGroupId = docType.getId();
                            break;
                        }
                    }
                    // The second limit becomes the default order type, but only for lineKind 0.
                    if (orderData.limits.size() > 1 && orderData.lineKind == 0) {
                        orderData.saleOrder.typeId = orderData.limits.get(1).getId();
                    }
                    populateSpinner();
                    // Location tracking starts only when no positive position is known yet and the
                    // order is an orderType 1 order coming from a visit.
                    if (!(latitude <= 0) && !(longitude <= 0)) {
                        return;
                    }
                    if (!orderData.fromVisit
                            || orderData.saleOrder.orderType != 1
                            ) {
                        return;
                    }
                    if (GlobalInfo.getInstance()
                            .getAllowConnectionOffline() == 1) {
                        salesActivity.startLocatingTimer();
                    } else {
                        salesActivity.restartLocating();
                    }
                }
                break;
            case 352:
                customer = (Debit) response.getModelData();
                break;
            case 342:
                if (salesActivity != null) {
                    salesActivity.dismissAllDialogs();
                }
                if (isCalculated) {
                    DialogUtils.goBack(salesActivity);
                } else {
                    openOrderDetail(orderData.customerInfo.getCustomerId());
                }
                break;
            case 504:
                // The key shop checkbox is shown only when the reply is true. A null reply would
                // throw when it is unboxed.
                keyShopAvailable = (Boolean) response.getModelData();
                cbKeyShop.setVisibility(!keyShopAvailable ? View.GONE : View.VISIBLE);
                break;
            case 27:
            case 341:
                SalesOrder soDetail = (SalesOrder) response.getModelData();

                if (soDetail.saleOrder != null) {
                    // When lineKind is 2 and the priority data has already loaded, the header that
                    // is already held is kept.
                    if (orderData.lineKind != 2 || !isPriorityLoaded) {
                        orderData.saleOrder = soDetail.saleOrder;
                    }
                }
                if (soDetail.gifts != null && !soDetail.gifts.isEmpty()) {
                    this.orderData.gifts = soDetail.gifts;
                    btRefreshCart.setVisibility(View.VISIBLE);
                } else {
                    btRefreshCart.setVisibility(View.GONE);
                }
                orderData.debits = soDetail.debits;
                if (soDetail.productLines != null) {
                    orderData.productLines = soDetail.productLines;
                }
                dataLoaded = true;
                this.orderData.dataChanged = false;
                this.orderData.promotionChanged = false;

                parseDeliveryDateTime();

                // Order type code "IN" maps orderType to 0, and "SO" and "CO" map it to 1.
                // applyQuantities and the save flow branch on that value.
                if ("IN".equals(this.orderData.saleOrder.orderTypeCode)) {

                    orderType = 0;
                    ViewAccessController.getInstance().applyAccessOverride(lblOrderDate, 1);
                    ViewAccessController.getInstance().applyAccessOverride(lblDeliveryDate, 1);
                    ViewAccessController.getInstance().applyAccessOverride(lblTotal, 1);
                    ViewAccessController.getInstance().applyAccessOverride(btAddProduct, 1);
                    layoutDetails.setVisibility(View.VISIBLE);

                    if (orderData.lineKind != 0) {
                        cbAutoPay.setChecked(false);
                        if (orderData.saleOrder.synState != -1) {
                            ViewAccessController.getInstance().applyAccessOverride(cbAutoPay, 3);
                        } else if (orderData.saleOrder.synState == -1) {
                            ViewAccessController.getInstance().applyAccessOverride(cbAutoPay, 2);
                        }
                        // Orders dated other than today have their confirm and bill buttons
                        // restricted.
                        if (orderData.saleOrder.orderDate != null
                                && DateUtils.compareDate(orderData.saleOrder.orderDate, DateUtils.getCurrentDate(), "yyyy-MM-dd") != 0) {
                            ViewAccessController.getInstance().applyAccessOverride(btConfirmOrder, 3);
                            ViewAccessController.getInstance().applyAccessOverride(btAddBill, 3);
                        }
                    }
                } else if ("SO".equals(this.orderData.saleOrder.orderTypeCode) || "CO".equals(this.orderData.saleOrder.orderTypeCode)) {
                    orderType = 1;
                    layoutDetails.setVisibility(View.GONE);
                    if (allowEditOrder) {
                        ViewAccessController.getInstance().applyAccessOverride(lblOrderDate, 2);
                        ViewAccessController.getInstance().applyAccessOverride(lblDeliveryDate, 2);
                        ViewAccessController.getInstance().applyAccessOverride(lblTotal, 2);
                    }
                    ViewAccessController.getInstance().applyAccessOverride(btAddProduct, 2);
                    cbAutoPay.setChecked(true);
                    if (orderData.saleOrder.synState == -1) {
                        ViewAccessController.getInstance().applyAccessOverride(cbAutoPay, 2);
                    }

                }
                updateEditState();
                if (cbKeyShop.getVisibility() == View.VISIBLE) {
                    cbKeyShop.setChecked(orderData.saleOrder.isKeyShop);
                    orderData.isKeyShop = orderData.saleOrder.isKeyShop;
                } else {
                    orderData.isKeyShop = false;
                }
                // Promotion lines are rebuilt from the reply, so old lines do not remain.
                orderData.promotionLines.clear();
                mergePromotions(soDetail.promotionLines);
                orderData.orderPromotions = soDetail.orderPromotions;
                orderData.accumulatedPromotions = soDetail.accumulatedPromotions;
                orderData.groupPromotions = soDetail.groupPromotions;
                orderData.levelPromotions = soDetail.levelPromotions;

                for (OrderLine se : orderData.productLines) {
                    if (se.orderDetail.linePromotions == null) {
                        se.orderDetail.linePromotions = new ArrayList<>();
                    }
                    if (se.orderDetail.extraPromotions == null) {
                        se.orderDetail.extraPromotions = new ArrayList<>();
                    }
                    for (LinePromotion sp : se.orderDetail.linePromotions) {
                        // Only line promotions with status 1 start out selected.
                        if (sp.status == 1) {
                            sp.selected = true;
                        } else {
                            sp.selected = false;
                        }
                    }
                }

                recalculateTotals();
                resetOrderData();
                if (salesActivity != null) {
                    salesActivity.dismissAllDialogs();
                }
                break;
            default:
                super.handleResponseData(response);
                break;

        }
    }

    /**
     * Validates the quantity typed for a line, caps it at what is still available
     * and stores it in productQuantityMap.
     *
     * @return the converted quantity
     */
    public DialogUtils.ConvertResult validateQuantityInput(EditText edittext,
                                                          OrderLine item) {
        DialogUtils.ConvertResult convertResult = new DialogUtils.ConvertResult();
        int totalQuantity = 0;
        // Sums the quantities of all other products, so the cap counts the whole order.
        for (Map.Entry<Integer, Integer> entry : productQuantityMap.entrySet()) {
            int prodId = entry.getKey();
            int orderDetailQty = entry.getValue();
            if (prodId != item.orderDetail.productId) {
                totalQuantity = totalQuantity + orderDetailQty;
            }
        }
        // Empty text or text that fails to parse leaves total at the value of a freshly built
        // ConvertResult.
        if (edittext.getText().toString().length() > 0) {
            try {
                convertResult = DialogUtils.convertQuantity(edittext.getText()
                        .toString(), item.convfact);
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }
        // A negative result is reset to 0 and written back to the field.
        if (convertResult.total < 0) {
            convertResult.total = 0L;
            convertResult.packageQuantity = 0L;
            convertResult.retailQuantity = 0L;
            edittext.setText(convertResult.total + "");
        } else {
            if (item != null && item.orderDetail != null) {
                long maxCanOrder = item.orderDetail.maxQuantity;
                SaleOrderPromotion promotion = item.promotion;
                if (promotion != null) {
                    // Here the division happens first, unlike in applyQuantities. maxQuantity 10,
                    // requiredQuantity 4 and freeQuantity 1 give 1 × 2 = 2.
                    maxCanOrder = promotion.freeQuantity
                            * (item.orderDetail.maxQuantity / promotion.requiredQuantity);
                }
                // An entry over the cap is cut to what remains, and the whole remainder is stored
                // as retail quantity. When the other products already exceed the cap, the result
                // can be negative.
                if (convertResult.total + totalQuantity > maxCanOrder) {
                    convertResult.total = maxCanOrder - totalQuantity;
                    edittext.setText(convertResult.total + "");
                    convertResult.packageQuantity = 0L;
                    convertResult.retailQuantity = convertResult.total;
                }
            }
        }
        if (item != null) {
            // The map stores the total as an int, so values beyond the int range wrap around.
            productQuantityMap.put(item.orderDetail.productId, (int) convertResult.total);
        }
        return convertResult;
    }
}
