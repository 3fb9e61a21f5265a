package com.jalrolix.dmscore.view.sale.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.ActionLog;
import com.jalrolix.dmscore.model.DocumentType;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.model.report.OrderLine;
import com.jalrolix.dmscore.model.report.SalesOrder;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.RoleActivity;
import com.jalrolix.dmscore.view.main.SalesPersonActivity;
import com.jalrolix.kirin.R;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.TimeZone;

// Sales order screen: creating, viewing and editing an order for a customer.
@SuppressLint({ "UseSparseArrays", "InflateParams" })
public class SaleOrderFragment extends BaseFragment implements AdapterView.OnItemSelectedListener,
        RowListener,
        DialogInterface.OnDismissListener, View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, RoleActivity.RoleSelectListener {
    private CheckBox cbAutoPay;
    private CheckBox cbKeyShop;
    private TextView lblOrderDate, lblDeliveryDate;
    HashMap<Integer, Integer> productQuantityMap;
    private TextView lblTotal;
    private Button addButton;
    private LinearLayout layoutDetails;
    private int orderType;
    private Button btAddProduct;
    private Button btAddPromo;
    private Button btConfirmOrder;
    private Button btAddBill;
    private RelativeLayout btRefreshCart;
    private Spinner filterSpinner;
    private SalesOrder orderData = new SalesOrder();
    private TextView dateTextView;
    private TextView deliveryTimeView;
    public CustomerListItem currentOrder2;
    SalesPersonActivity salesActivity;
    private AlertDialog closeDialog = null;
    private double latitude = -1;
    private double longitude = -1;
    private boolean dialogOpen = false;
    private boolean isCalculated = false;
    private ArrayList<OrderLine> orderItems = new ArrayList<OrderLine>();
    private boolean isAutoCalc = true;
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            dialogOpen = false;
        }
    };
    private AlertDialog confirmDialog;
    private Button btDialogClose;
    private Button btDialogApply;
    private Button btDialogConfirm;

    private AlertDialog chooserDialog;
    VNMEditTextClearable etDiscount;
    VNMEditTextClearable etDiscountVat;
    Button btPayment;
    Button btDialogOk;
    private AlertDialog changeNumDialog;
    double discountTotal = 0;
    double discountVat = 0;
    boolean dataLoaded;
    HashMap<Integer, Integer> discountMap;

    boolean isDatePickerShowing = false;

    private TextView tvNote;
    String cashierStaffId;
    String deliveryId;
    private boolean allowEditOrder;
    private boolean allowEditPrice;
    private boolean allowEditPrice2;
    private long cusId = 0;
    private TextView tvMessageQuantity;
    boolean isPriorityLoaded = false;
    private long lastClickTime = 0;
    private long lastActionTime = 0;
    private boolean isManualMode = false;
    private boolean hasDiscount = false;

    @Override
    public void onClick(View v) {
        if (v == btAddBill) {
            DialogUtils.hideKeyboard(salesActivity);
            if (orderData != null && orderData.orderInfo != null) {
                if (orderData.lineKind == 0 || orderData.lineKind == 3
                        || orderData.orderInfo.approved == -1) {
                    confirmVisit();
                }
            }
        } else if (v == btAddPromo || v == btAddProduct) {
            // Debounce: a second tap on either add button within 1000 ms of the last one is
            // rejected before any validation runs. Both buttons share lastClickTime, so tapping
            // one blocks the other too.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                salesActivity.showErrorMessage(StringUtils.getString(R.string.TEXT_MULTI_TASK));
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            String errorMessage = buildPriceValidationMessage();
            if (!StringUtils.isNullOrEmpty(errorMessage)) {
                salesActivity.showMessageDialog(errorMessage);
                return;
            }
            // Promotions are recalculated before the order goes on. If the result text differs
            // from what tvMessageQuantity shows, the user is told to recalculate and the action
            // stops. An exception here is only logged, and the flow then continues as if nothing
            // changed.
            try {
                orderData.calculatePromotions();
                if (orderData.resultsByPromo.size() > 0) {
                    String curPromoName = orderData.getPromotionResultText();
                    if (!curPromoName.equals(tvMessageQuantity.getText())) {
                        curPromoName += StringUtils.getString(R.string.TEXT_RECALCULATE_PROMOTION);
                        DialogUtils.showNotifyDialog(salesActivity,
                                curPromoName, StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), null, false);
                        return;
                    }
                }
            } catch (Exception ex) {
                DebugLog.warn("", CrashHandler.getStackTraceText(ex));
            }
            // dialogOpen acts as a reentry guard, but only when multi-click validation is enabled
            // globally. Every branch below must reset it to false or attach dismissListener, or
            // later taps stay blocked.
            if (dialogOpen && GlobalInfo.getInstance().isValidateMultiClickOrder()) {
                salesActivity.showErrorMessage(StringUtils.getString(R.string.TEXT_MULTI_TASK));
            } else {
                dialogOpen = true;
                // The distance check applies only to new orders (lineKind 0) or orders with
                // approved == -1. Edits of other states skip it.
                if (orderData.lineKind == 0
                        || orderData.orderInfo.approved == -1) {
                    if (!isWithinRange()) {
                        // is not within range
                        ActionLog al = GlobalInfo.getInstance().getProfile().getActionLog();
                        String msgTxt = StringUtils.getString(R.string.TEXT_TAKE_PHOTO_CLOSE_DOOR_TOO_FAR_FROM_SHOP_1) + " ";
                        String cusInfo = al.customer.customerCode + " - " + al.customer.customerName;
                        msgTxt += cusInfo + " "
                                + StringUtils.getString(R.string.TEXT_TAKE_PHOTO_CLOSE_DOOR_TOO_FAR_FROM_SHOP_2);
                        DialogUtils.showNotifyDialog(salesActivity,
                                msgTxt, StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), null, false);
                        // Reset here because the notify dialog carries no dismiss listener that
                        // would clear the flag.
                        dialogOpen = false;
                        return;
                    }
                }
                // The checks run in a fixed priority: invalid order mode, then products with no
                // stock, then promotions whose quantity changed, then manual promotions, then
                // promotion products without price. Only the first match shows a dialog, and
                // submitOrder runs only when none applies.
                String promoNames = orderData.getManualPromotionNames();
                String promoNamesList = orderData.getChangedPromotionNames();
                if (orderType == 1 && !orderData.isOrderModeValid()) {
                    Collection<OrderLine> orderLines = orderData.linesById.values();
                    ArrayList<String> lineName = new ArrayList<String>();
                    for (OrderLine line : orderLines) {
                        lineName.add(line.productCode);
                    }
                    // The codes passed to the dialog (14/15, 36/37, 34/35, 44/45, and later 23/24,
                    // 25, 46/47) are action ids returned through the dialog callbacks, so they
                    // must stay unique and match the handler.
                    DialogUtils.showConfirmDialog(this, salesActivity,
                            StringUtils.getStringFormat(R.string.TEXT_CONFIRM_CHANGE_ORDER_MODE, TextUtils.join(", ", lineName)),
                            StringUtils.getString(R.string.TEXT_AGREE), 14,
                            StringUtils.getString(R.string.TEXT_DENY), 15, null);
                    dialogOpen = false;
                } else if (orderType == 1 && orderData.hasProductNoStock()) {
                    DialogUtils.showNotifyDialog(salesActivity, StringUtils
                                    .getStringWithArg(R.string.TEXT_CONFIRM_ORDER_HAS_PRODUCT_NO_STOCK, orderData.zeroPriceNames),
                            StringUtils.getString(R.string.TEXT_AGREE), null,
                            true);
                    dialogOpen = false;
                } else if (!StringUtils.isNullOrEmpty(promoNamesList)) {
                    Dialog dlg = DialogUtils.createConfirmDialog(this, "", StringUtils
                            .getStringFormat(R.string.TEXT_CONFIRM_ORDER_HAS_PROMOTION_CHANGE_QUANTITY, promoNamesList),
                            StringUtils.getString(R.string.TEXT_AGREE), 36,
                            StringUtils.getString(R.string.TEXT_DENY), 37, null);
                    // The dismiss listener clears dialogOpen when the confirm dialog closes,
                    // whichever button is pressed.
                    if (dlg != null) {
                        dlg.setOnDismissListener(dismissListener);
                    }
                } else if (!StringUtils.isNullOrEmpty(promoNames)) {
                    Dialog dlg = DialogUtils.createConfirmDialog(this, "", StringUtils
                            .getStringFormat(R.string.TEXT_CONFIRM_ORDER_HAS_PROMOTION_MANUAL, promoNames),
                            StringUtils.getString(R.string.TEXT_AGREE), 34,
                            StringUtils.getString(R.string.TEXT_DENY), 35, null);
                    if (dlg != null) {
                        dlg.setOnDismissListener(dismissListener);
                    }
                } else {
                    String errMsg = collectDistinctCodes();
                    if (!StringUtils.isNullOrEmpty(errMsg)) {
                        Dialog dlg = DialogUtils.createConfirmDialog(this, "", StringUtils
                                .getStringFormat(R.string.TEXT_PROMOTION_PRODUCT_HAS_NO_PRICE, errMsg),
                                StringUtils.getString(R.string.TEXT_AGREE), 44,
                                StringUtils.getString(R.string.TEXT_DENY), 45, null);
                        if (dlg != null) {
                            dlg.setOnDismissListener(dismissListener);
                        }
                    } else {
                        submitOrder();
                    }
                }
            }
        } else if (v == btConfirmOrder) {
            // Confirm has its own timestamp, lastActionTime, separate from the add buttons, so a
            // quick add followed by confirm is not treated as a double tap.
            if (SystemClock.elapsedRealtime() - lastActionTime < 1000) {
                salesActivity.showErrorMessage(StringUtils.getString(R.string.TEXT_MULTI_TASK));
                return;
            }
            lastActionTime = SystemClock.elapsedRealtime();
            String errorMessage = buildPriceValidationMessage();
            if (!StringUtils.isNullOrEmpty(errorMessage)) {
                salesActivity.showMessageDialog(errorMessage);
                return;
            }
            errorMessage = checkDuplicateLines();
            if (!StringUtils.isNullOrEmpty(errorMessage)) {
                salesActivity.showMessageDialog(errorMessage);
                return;
            }
            if (dialogOpen && GlobalInfo.getInstance().isValidateMultiClickOrder()) {
                salesActivity.showErrorMessage(StringUtils.getString(R.string.TEXT_MULTI_TASK));
            } else {
                dialogOpen = true;
                // drop promotion/display lines that have no quantity
                ArrayList<OrderLine> temp = new ArrayList<OrderLine>();
                // Collected into a separate list first, then removed with removeAll, because
                // removing inside the for-each would throw ConcurrentModificationException.
                // Product types 1–5 with quantity 0 are dropped; other types stay even at zero.
                for (OrderLine line : orderData.productLines) {
                    if ((line.detail.productType == 1
                            || line.detail.productType == 2 || line.detail.productType == 4
                            || line.detail.productType == 3 || line.detail.productType == 5)
                            && line.detail.quantity == 0) {
                        temp.add(line);
                    }
                }
                orderData.productLines.removeAll(temp);
                recalcOrder();
                // Clearing the cached quantities makes the next calculation start fresh after
                // lines were removed.
                productQuantityMap = null;
            }
        } else if (v == dateTextView) {
            salesActivity.showDatePicker(dateTextView.getText().toString(), true, this);
        } else if (v == deliveryTimeView) {
            salesActivity.showTimePicker(this);
        } else if (v.getId() == R.id.btClose) {
            closeDialog.dismiss();
            // isCalculated decides the exit path: go back to the previous screen, or reopen the
            // order detail for the same customer.
            if (isCalculated)
                DialogUtils.goBack(salesActivity);
            else
                openOrderDetail(orderData.headerTotals.getCustomerIdAsString());
        } else if (v == btDialogClose) {
            if (chooserDialog.isShowing())
                chooserDialog.dismiss();
        } else if (v == btDialogApply) {
            if (changeNumDialog.isShowing()) {
                salesActivity.dismissPopupWindow();
                changeNumDialog.dismiss();
            }
            // Only lines whose productId is a key in discountMap receive a new quantity; every
            // other line keeps its value. Totals are recomputed after all lines are set.
            for (OrderLine line : orderItems) {
                if (discountMap.containsKey(line.detail.productId)) {
                    int d = discountMap.get(line.detail.productId);
                    line.detail.quantity = d;
                }
            }
            orderData.updateTotals();
        } else if (v == btDialogConfirm) {
            // Applying quantities requires hasDiscount to be true; otherwise the zero-number error
            // is shown and the dialog stays open.
            if (!hasDiscount) {
                salesActivity.showMessageDialog(StringUtils.getString(R.string.error_num_zero));
                return;
            } else {
                if (changeNumDialog.isShowing()) {
                    salesActivity.dismissPopupWindow();
                    changeNumDialog.dismiss();
                }
                applyQuantities();
            }
        } else if (v == cbAutoPay) {
            // The unchecked branch switches the order to manual entry with type "IN" and order
            // type 0, and turns off auto-calculation. If price validation fails, it returns early
            // with the fields already unlocked but recalcOrder not yet run.
            setButtonsEnabled(false);
            isManualMode = false;
            if (!cbAutoPay.isChecked()) {
                ViewAccessController.getInstance().applyAccessOverride(lblOrderDate, 1);
                ViewAccessController.getInstance().applyAccessOverride(lblDeliveryDate, 1);
                ViewAccessController.getInstance().applyAccessOverride(lblTotal, 1);
                ViewAccessController.getInstance().applyAccessOverride(btAddProduct, 1);
                layoutDetails.setVisibility(View.VISIBLE);
                orderType = 0;
                orderData.orderInfo.orderType = "IN";
                String errorMessage = buildPriceValidationMessage();
                if (!StringUtils.isNullOrEmpty(errorMessage)) {
                    salesActivity.showMessageDialog(errorMessage);
                    return;
                }
                isAutoCalc = false;
                recalcOrder();
                productQuantityMap = new HashMap<>();
            } else {
                // The checked branch relies on a data sync instead of recalculating locally.
                isManualMode = true;
                salesActivity.startSyncData();
            }
        } else if (v == btDialogOk) {
            if (confirmDialog != null)
                confirmDialog.dismiss();
            openOrderDetail(orderData.headerTotals.getCustomerIdAsString());
        } else if (v == btPayment) {
            clearSearchField(etDiscountVat);
            clearSearchField(etDiscount);
            updateRemainingAmount();
            // The payment amounts are validated first. Both discountTotal and discountVat at or
            // below zero is rejected. For example, a total of 100 with 60 + 50 entered fails,
            // because 110 exceeds 100.
            if (discountTotal <= 0 && discountVat <= 0) {
                DialogUtils.showAlertDialog(this, salesActivity,
                        StringUtils.getString(R.string.TEXT_PAYMENT_NOT_VALIDATE_),
                        StringUtils.getString(R.string.TEXT_AGREE),
                        25, null, true);
            } else if (orderData.footer.totalAmount < (discountTotal + discountVat)) {
                DialogUtils.showAlertDialog(this, salesActivity,
                        StringUtils.getString(R.string.TEXT_PAYMENT_NOT_VALIDATE),
                        StringUtils.getString(R.string.TEXT_AGREE),
                        25, null, true);
            } else {
                DialogUtils.showConfirmDialog(this, salesActivity,
                        StringUtils.getString(R.string.TEXT_PAYMENT_CONFIRM),
                        StringUtils.getString(R.string.TEXT_AGREE), 23,
                        StringUtils.getString(R.string.TEXT_DENY), 24, null);
            }
        } else if (v == etDiscount || v == etDiscountVat) {
            onItemClick2(447, etDiscount, null);
        } else if (v == cbKeyShop) {
            orderData.recalculated = cbKeyShop.isChecked();
            recalcOrder();
            productQuantityMap = null;
        } else if (v == addButton) {
            if (orderData.lineKind == 0) {
                DialogUtils.showConfirmDialog(this, salesActivity,
                        StringUtils.getString(R.string.TEXT_CONFIRM_GO_NEXT_FROM_ORDER),
                        StringUtils.getString(R.string.TEXT_AGREE),
                        46, StringUtils.getString(R.string.TEXT_DENY),
                        47, null);
            } else {
                DialogUtils.goBack(salesActivity);
            }
        } else if (v == btRefreshCart) {
            if (orderData != null && orderData.extraInfo != null) {
                showGiftChooseDialog(orderData.extraInfo, false);
            }
        } else
            super.onClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance is kept across configuration changes, so fields such as orderData
        // survive a rotation. salesActivity is taken from getActivity here and unregistered in
        // onDestroy.
        setRetainInstance(true);
        salesActivity = ((SalesPersonActivity) getActivity());
        salesActivity.registerListener(this);

        Bundle b = getArguments();
        if (b != null) {
            // lineKind defaults to 1 when the "state" argument is missing. 0 is a new order, where
            // "isOr" is inverted into isVisitPlan ("0" → 1). 2 reads "orderId" as
            // fromPoCustomerId. Any other value reads it as saleOrderId.
            orderData.lineKind = b.getInt("state", 1);
            if (orderData.lineKind == 0) {
                int isOr = Integer.parseInt(b.getString("isOr", "0"));
                orderData.orderInfo.isVisitPlan = isOr == 0 ? 1 : 0;
            } else if (orderData.lineKind == 2) {
                orderData.orderInfo.fromPoCustomerId = Long.parseLong(b.getString("orderId", "0"));
            } else
                orderData.orderInfo.saleOrderId = Long.parseLong(b.getString("orderId", "0"));

            orderData.taxCode = DateUtils.getCurrentDateTime();
            // "cusID" has no default, so a missing or non-numeric value makes Long.parseLong throw
            // and creation fails.
            orderData.headerTotals.setCustomerId(Long.parseLong(b.getString("cusID")));
            orderData.headerTotals.setCustomerName(b.getString("cusName"));
            orderData.headerTotals.setCustomerAddress(b.getString("customer add"));
            orderData.headerTotals.setCustomerTypeId(b.getInt("cusTypeID"));
            cashierStaffId = b.getString("cashierStaffId");
            // Cashier and delivery ids are set only when present, so existing header values are
            // not overwritten with empty ones.
            if (!StringUtils.isNullOrEmpty(cashierStaffId)) {
                orderData.headerTotals.setCashierStaffId(cashierStaffId);
            }
            deliveryId = b.getString("deliveryId");
            cusId = b.getLong("routingId");
            if (!StringUtils.isNullOrEmpty(deliveryId)) {
                orderData.headerTotals.setDeliveryId(deliveryId);
            }
            String cusCode = b.getString("cusCode");
            if (cusCode != null) {
                orderData.headerTotals.setCustomerCode(cusCode);
            }
            orderData.hasVat = b.getBoolean("hasRemainProduct", false);
            orderData.orderInfo.customerId = orderData.headerTotals.customerId;
            currentOrder2 = (CustomerListItem) b.getSerializable("CustomerListItem");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup carts2 = (ViewGroup) inflater.inflate(R.layout.layout_order_view, null);
        // Edit permissions are read from global settings every time the view is built, not cached
        // at creation.
        allowEditOrder = GlobalInfo.getInstance().isAllowEditOrder();
        allowEditPrice = GlobalInfo.getInstance().isModifyPrice();
        allowEditPrice2 = GlobalInfo.getInstance().isModifyPricePackage();
        View v = super.onCreateView(inflater, carts2, savedInstanceState);

        latitude = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
        longitude = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();
        // Role type 2 loads the access configuration for the supervisor order screen; every other
        // role gets the salesperson one.
        if (GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 2) {
            ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_DSDONHANG_TAODONHANG);
        } else {
            ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_BANHANG_TAODONHANG);
        }

        bindViews(v);

        hideHeader();
        salesActivity.saveTitle(StringUtils.getString(R.string.TITLE_VIEW_ORDER));

        // Loading happens only when autoPromo is set. A new order is initialised locally; lineKind
        // 1 or 3 loads by saleOrderId, and 2 loads by fromPoCustomerId.
        if (orderData.autoPromo) {
            if (orderData.lineKind == 0) {
                initNewOrder();
                bindOrderItems();
            } else {
                isPriorityLoaded = false;
                if (orderData.lineKind == 1 || orderData.lineKind == 3) {
                    loadCustomerOrder("" + orderData.orderInfo.saleOrderId);
                } else if (orderData.lineKind == 2) {
                    loadOrderById("" + orderData.orderInfo.fromPoCustomerId);
                }
            }
            loadCustomerOrders();
            requestPromotions();
            openCustomerPicker("ORDER_PIRITY", orderData.orderInfo.customerId);

            ActionLog selLog = GlobalInfo.getInstance().getProfile().getActionLog();
            if (orderData.lineKind == 0) {
                // For new orders the header is updated only when the visit log is of object type
                // "0" or "5" and has an end time. For other states the visiting status is shown
                // only while that visit has no end time.
                if (selLog != null && ("0".equals(selLog.objectType)
                        || "5".equals(selLog.objectType))
                        && !StringUtils.isNullOrEmpty(selLog.endTime)) {
                    salesActivity.updateHeaderTitle(selLog.customer.customerCode, selLog.customer.customerName);
                }
            } else if (selLog != null
                    && ("0".equals(selLog.objectType) || "5".equals(selLog.objectType))
                    && StringUtils.isNullOrEmpty(selLog.endTime)) {
                salesActivity.setStatus(StringUtils.getString(R.string.TEXT_VISITING)
                        + " : " + selLog.customer.customerName + " - "
                        + selLog.customer.customerCode + " ", View.VISIBLE);
            } else {
                salesActivity.setStatus("", View.GONE);
            }
        }

        if (getDisableEdits()) {
            salesActivity.highlightStep("3");
            salesActivity.updateMenuVisibility();
        }
        return v;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The picker gives a zero-based month, which is passed on unchanged with the argument
        // order reversed to day, month, year.
        onDateChanged(dayOfMonth, monthOfYear, year);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (salesActivity != null) {
            salesActivity.onOrderSelected();
            salesActivity.unregisterListener(this);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // This listener belongs to the date picker, separate from the field dismissListener that
        // clears dialogOpen.
        isDatePickerShowing = false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == etDiscountVat || v == etDiscount) {
            if (hasFocus) {
                onItemClick2(447, etDiscount, null);
            } else {
                if (v == etDiscountVat) {
                    clearSearchField(etDiscountVat);
                } else {
                    clearSearchField(etDiscount);
                }
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long d) {
        if (parent == filterSpinner) {
            DocumentType docType = getOrderTypeAt(filterSpinner.getSelectedItemPosition());
            if (docType != null) {
                orderData.orderInfo.priority = docType.getValue();
                // Dates are computed in the fixed GMT+7 zone, not the device zone. Type "C" moves
                // delivery to the next day at 08:00. For example, 22:30 on 31/12 becomes 01/01 of
                // the next year at 08:00.
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+7"));
                // The formatters use the default time zone, not the calendar's GMT+7 zone, so the
                // displayed time follows the device zone.
                SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
                SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy");
                if ("A".equals(docType.getType())) {
                    deliveryTimeView.setText(sdfTime.format(calendar.getTime()));
                    ViewAccessController.getInstance().applyAccessOverride(tvNote, 1);
                    ViewAccessController.getInstance().applyAccessOverride(dateTextView, 1);
                    ViewAccessController.getInstance().applyAccessOverride(deliveryTimeView, 1);

                } else if ("B".equals(docType.getType())) {
                    ViewAccessController.getInstance().applyAccessOverride(tvNote, 2);
                    ViewAccessController.getInstance().applyAccessOverride(dateTextView, 3);
                    ViewAccessController.getInstance().applyAccessOverride(deliveryTimeView, 2);
                    deliveryTimeView.setText(sdfTime.format(calendar.getTime()));
                    dateTextView.setTextColor(Color.GRAY);

                } else if ("C".equals(docType.getType())) {
                    ViewAccessController.getInstance().applyAccessOverride(tvNote, 2);
                    ViewAccessController.getInstance().applyAccessOverride(dateTextView, 2);
                    ViewAccessController.getInstance().applyAccessOverride(deliveryTimeView, 2);
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                    deliveryTimeView.setText("08:00");
                    dateTextView.setTextColor(Color.BLACK);
                }



                dateTextView.setText(sdfDate.format(calendar.getTime()));
                deliveryTimeView.setTextColor(Color.BLACK);

                // dataLoaded marks the first selection after an order is loaded. That one time,
                // the stored date (currencyCode) and time (vatCode) overwrite the computed
                // defaults and the flag is cleared. On every later selection the shown values are
                // written back into those fields.
                if (dataLoaded) {
                    dataLoaded = false;
                    dateTextView.setText(orderData.currencyCode);
                    deliveryTimeView.setText(orderData.vatCode);
                } else {
                    orderData.currencyCode = dateTextView.getText().toString().trim();
                    orderData.vatCode = deliveryTimeView.getText().toString().trim();
                }
            }
        }
    }

}
