/*
 * Android fragment that builds, edits and submits one sale order for a customer. It keeps all
 * order state in a SalesOrder model and rebuilds several DMSTableView tables from that model's
 * line lists. User input arrives through onClick, onItemAction and onRowAction as integer codes.
 * Work goes to ActionNavigator with request codes: 79 recalculates promotions, 12 creates, 30
 * saves, and 27 or 341 load an order. Results come back through handleResponse and
 * handleResponseData. Running totals in orderData.orderInfo are adjusted on each edit and then
 * rebuilt by recalculateTotals, resetOrderData and updateTotalsView. The isDirty flag lets only
 * one request of codes 12, 30 or 79 be pending at a time.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.DecimalCalculator;
import com.jalrolix.dmscore.model.report.AdjustmentRecord;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.model.report.OrderData;
import com.jalrolix.dmscore.model.report.OrderLine;
import com.jalrolix.dmscore.model.report.SalesOrder;
import com.jalrolix.dmscore.model.ActionLog;
import com.jalrolix.dmscore.model.Debit;
import com.jalrolix.dmscore.model.OrderDetail;
import com.jalrolix.dmscore.model.SaleOrder;
import com.jalrolix.dmscore.model.SaleOrderPromoDetail;
import com.jalrolix.dmscore.model.SaleOrderPromotion;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.util.AppLogger2;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.RoleActivity;
import com.jalrolix.dmscore.view.main.SalesPersonActivity;
import com.jalrolix.kirin.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import com.jalrolix.dmscore.customerinfo.CustomerListFragment;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ScreenCode;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.DocumentType;
import com.jalrolix.dmscore.model.Feedback;
import com.jalrolix.dmscore.model.LinePromotion;
import com.jalrolix.dmscore.model.SaleOrderLotDetail;
import com.jalrolix.dmscore.model.ShopLockTable;
import com.jalrolix.dmscore.model.StockLock;
import com.jalrolix.dmscore.model.entity.ProductLink;
import com.jalrolix.dmscore.navigation.SaleActionHandler;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils.ConvertResult;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TimeZone;

/**
 * Fragment tao don hang
 * <p>
 * Sales order screen: creating, viewing and editing an order for a customer.
 * <p>
 * Order entry screen. It keeps the order being built in orderData and the lines shown in
 * orderItems, and it reacts to server responses by action code in handleResponse and
 * handleResponseData.
 * <p>
 * Screen for editing one sale order; every row, dialog and popup event arrives as an integer
 * action code through onItemAction, and codes not handled here go to BaseFragment.
 */
@SuppressLint({"UseSparseArrays", "InflateParams"})
public class SaleOrderFragment extends BaseFragment implements AdapterView.OnItemSelectedListener, RowListener,
        DialogInterface.OnDismissListener, View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, RoleActivity.RoleSelectListener {

    // contains order information and products
    private SalesOrder orderData = new SalesOrder();
    // Popup view shown inside choosePromotionDialog. It is created together with that dialog,
    // using currentLine as it is at that moment. Actions 52 and 53 clear it along with the dialog,
    // so the next open builds a new one for the new line.
    PromoChoosePopup choosePromotionPopup;
    // Dismissed by the click on the view with id btClose, just before the screen either goes back
    // or opens the order detail, depending on isCalculated.
    private AlertDialog closeDialog = null;
    // Log tag for the warnings written when the on-top and choose-promotion popups are opened.
    public static final String TAG = SaleOrderFragment.class.getName();
    // Skip/next button. bindViews labels it "next" for a new order (lineKind 0) and "back"
    // otherwise. Its click asks for confirmation with codes 46 and 47 for a new order, and
    // otherwise goes back.
    private Button addButton;
    PromotionOnTopDetailView itemPicker;
    // Read from the profile location in onCreateView. When response 102 arrives, locating is
    // restarted only if either coordinate is zero or negative.
    private double latitude = -1;
    private double longitude = -1;
    // These two names are set in bindViews to the same views as discountTable and freeLineTable,
    // so writes through either name reach the same table.
    private DMSTableView accumulationPromotionTable, tableDebtLines;
    // Each MODE_ and ITEM_TYPE_ constant holds the number in its own name. The switch statements
    // in this class compare against literal numbers, not against these names.
    public static final int MODE_6 = 6;
    public static final int MODE_7 = 7;
    public static final int MODE_16 = 16;
    // Single-dispatch flag. It is set by calculatePromotion, dispatchNewOrder and saveOrder, and
    // cleared when response 12, 30 or 79 reaches either handler. While it is set, a second
    // promotion calculation is only logged, and a second submit or save is ignored.
    private boolean isDirty = false;
    // Set when a submit flow starts in onClick. While it is true and multi-click validation is on,
    // further submit clicks only show the busy message. It is cleared by dismissListener, by the
    // negative dialog answers 7, 35, 37 and 45, and by responses.
    private boolean dialogOpen = false;
    // Passed to every row bind. updateEditState turns it off for orders that are already approved
    // (approved == 1) and cannot be edited.
    private boolean allowDiscount = true;
    private boolean allowEditPackagePrice;
    private LinearLayout layoutDiscount, layoutDebtLines, layoutPromo, layoutDetails;
    public static final int MODE_1 = 1;
    // Set by action 6 when the order being saved has approved == -1. handleResponse then marks
    // synState -1 for codes 12 and 30, and response data 30 resets the visit status text and
    // lineKind.
    private boolean isEditing = false;
    public static final int MODE_10 = 10;
    public static final int MODE_9 = 9;
    // Set when promotion calculation finds invalid promotions and offline connection is allowed.
    // After that, the payment and close paths (action 28, response 342, the btClose click) go back
    // instead of opening the order detail.
    private boolean isCalculated = false;
    // The lines listed in the promotion chooser and change-quantity dialogs. convertGroupQuantity
    // replaces the list. applyQuantities and the change-number close button work on whatever it
    // holds.
    private ArrayList<OrderLine> orderItems = new ArrayList<>();
    // The line for which the on-top or choose-promotion popup was opened (actions 48 and 51).
    // Actions 49 and 52 bind it back to callback.
    OrderLine currentLine;
    private OrderLine selectedLine = new OrderLine();
    public static final int ITEM_TYPE_40 = 40;
    public static final int STATUS_0 = 0;
    public static final int STATUS_1 = 1;
    public static final int ITEM_TYPE_33 = 33;
    public static final int MODE_14 = 14;
    public static final int MODE_5 = 5;
    public static final int ITEM_TYPE_30 = 30;
    public static final int ITEM_TYPE_54 = 54;
    public static final int MODE_8 = 8;
    public static final int MODE_18 = 18;
    public static final int MODE_23 = 23;
    private static final int ITEM_TYPE_31 = 31;
    private static final int ITEM_TYPE_32 = 32;
    // Field read by showPromotionChooser and showPromotionList, which fill their rows only when it
    // is true. It is separate from Fragment.isVisible(), which onBroadcastReceived calls.
    boolean isVisible = true;
    // 0 for "IN" orders, which carry a delivery date and time, and 1 for "SO" orders. It is set by
    // bindViews (an auto-promo order is forced to 0), confirmOrder, the auto-pay checkbox click
    // and the load responses 27 and 341.
    private int orderType;
    // Menu position passed to setSelectedOrderId. After a save response that leaves synState at -1
    // and no save is pending, that menu item is selected.
    private int pendingMenuPosition = -1;
    // Loaded from GlobalInfo in onCreateView and again from isShowPrice on broadcast 169. When
    // false, the total labels are hidden and the price checks in submitOrder, the no-price code
    // check and the payment dialog are skipped.
    private boolean allowEditOrder;
    private HeaderOrderInfo headerInfo;
    AlertDialog dialogQuantity, dialogAmount;
    // When false, recalcOrder does not show the choose-product error for an empty order.
    // recalcOrder sets it back to true at the end, so each false setting affects only one call.
    private boolean isAutoCalc = true;
    SalesPersonActivity salesActivity;
    // cusId is the routingId from the arguments, written to orderInfo.routingId when a new order
    // is dispatched. customerGroupId is the id of the priority entry whose code is "A" in response
    // 102. SO orders take it as their priority, and dispatchNewOrder uses the creation time as the
    // delivery time when the order's priority equals it.
    private long cusId = 0, customerGroupId = 0;
    private AlertDialog confirmDialog;
    private boolean isBusy = false;
    // Customer passed in the arguments. openCustomerDetail rebuilds the customer screen's
    // arguments from it when the order flow leaves for that screen.
    public CustomerListItem customerItem;
    public static final int ITEM_TYPE_46 = 46;
    public static final int ITEM_TYPE_42 = 42;
    public static final int ITEM_TYPE_41 = 41;
    public static final int ITEM_TYPE_49 = 49;
    public static final int ITEM_TYPE_43 = 43;
    private static final int ITEM_TYPE_38 = 38;
    private static final int MODE_11 = 11;
    public static final int ITEM_TYPE_47 = 47;
    private Button btAddProduct, btAddPromo, btAddBill;
    // Set on broadcast 169 for existing orders. When it is set, a loaded draft (lineKind 2) keeps
    // its current orderInfo instead of taking the server's.
    boolean isPriorityLoaded = false;
    // Debit record from response 352. submitOrder adds its totalDebit to the order total to check
    // the debit limit, and compares its level with the parsed customerType.
    Debit customer;
    // elapsedRealtime of the last submit click and the last recalculation click. A click within
    // 1000 ms of the previous one is rejected with the busy message.
    private long lastClickTime = 0, lastActionTime = 0;
    private AlertDialog confirmOrderDialog, warningDialog;
    // Set when the auto-pay checkbox is checked. The sync broadcast 169 then runs confirmOrder
    // once and clears it.
    private boolean isManualMode = false;
    public static final int ITEM_TYPE_50 = 50;
    // Computed by action 40 from the quantities in the change-number dialog. The confirm button
    // applies quantities only when it is true.
    private boolean hasDiscount = false;
    // Shared dismiss listener for confirmation dialogs, so that closing any of them releases the
    // dialogOpen double-click guard.
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        public void onDismiss(DialogInterface dialog) {
            dialogOpen = false;
        }
    };
    public static final int ITEM_TYPE_34 = 34;
    public static final int MODE_3 = 3;
    private static final int ITEM_TYPE_39 = 39;
    public static final double NO_VALUE = -1;
    public static final int ITEM_TYPE_35 = 35;
    private static final int MODE_12 = 12;
    public static final int ITEM_TYPE_37 = 37;
    public static final int ITEM_TYPE_45 = 45;
    Window dialogWindow = null;
    private RelativeLayout btRefreshCart;
    public static final int ITEM_TYPE_29 = 29;
    // Static, so it is shared by every instance of this fragment. When it is true, onCreateView
    // highlights step "3" and refreshes the menu.
    private static boolean disableEdits;
    public static final int ITEM_TYPE_27 = 27;
    public static final int ITEM_TYPE_36 = 36;
    public static final int MODE_0 = 0;
    TextView tvGiftTitle, tvGiftLabel;
    public static final int MODE_4 = 4;
    public static final int ITEM_TYPE_53 = 53;
    TextView changeNumCodeText = null;
    TextView changeNumNameText = null;
    // Cleared in onDismiss.
    boolean isDatePickerShowing = false;
    private TextView tvMessageQuantity;
    public static final int ITEM_TYPE_25 = 25;
    public static final int MODE_17 = 17;
    public static final int ITEM_TYPE_51 = 51;
    // Parsed by updateRemainingAmount from the payment dialog's discount and payment fields. The
    // pay-debt click validates them, and postRefreshEvent copies them onto the order.
    double discountTotal = 0, discountVat = 0;
    private boolean allowEditPrice;
    public static final int ITEM_TYPE_52 = 52;
    public static final int MODE_2 = 2;
    // dateTextView shows the delivery date as dd/MM/yyyy, mirrored in orderData.currencyCode.
    // deliveryTimeView shows HH:mm, mirrored in orderData.vatCode.
    private TextView headerText, promotionCodeText, promotionNameText, dateTextView, customerText, deliveryTimeView;
    public static final int ITEM_TYPE_55 = 55;
    public static final int MODE_15 = 15;
    public static final int ITEM_TYPE_48 = 48;
    private Button btDialogClose, btDialogApply;
    SaleOrderLotDetailView giftChoosePopup;
    private DMSTableView changeNumTable;
    public static final int MODE_24 = 24;
    private DMSTableView accumulationTable;
    private DMSTableView orderItemTable;
    private DMSTableView tableExtraLines;
    private DMSTableView productTable;
    private DMSTableView promotionListView;
    private DMSTableView giftTable;
    TextView tvNote;
    Button btDialogOk, btPayment;
    public static final int ITEM_TYPE_44 = 44;
    private Button btConfirmOrder;
    boolean dataLoaded;
    public static final int ITEM_TYPE_28 = 28;
    private DMSTableView choosePromotionTable;
    AlertDialog dialogDate, chooserDialog, choosePromotionDialog;
    private static final int MODE_21 = 21;
    public static final int ITEM_TYPE_26 = 26;
    public static final int MODE_19 = 19;
    public static final int MODE_22 = 22;
    private Button btDialogConfirm;
    private TextView amountLabel;
    public static final int MODE_13 = 13;

    // Second set of total labels, which bindViews sets up with setupGoneView. updateTotalsView
    // writes the same text to these and to the first set.
    private TextView lblOrderDate, lblDeliveryDate, totalPriceView, discountView, orderTotalText;
    private TextView lblTotal;
    // Result of confirmExit. If a create or save response arrives with synState -1 while it is
    // set, it is cleared and either a save (code 12) or a view reload (code 30) follows.
    private boolean awaitingSave;
    // Row that opened the on-top or choose-promotion popup. Actions 49 and 52 rebind it to the
    // updated currentLine.
    OrderProductRow callback;
    private Spinner filterSpinner;
    // Totals row at the bottom of orderItemTable, created by rebuildProductTable.
    // updateLineQuantity and setLineAmount call it directly, so quantity actions 3, 13, 18, 29,
    // 33, 41 and 42 require it to exist.
    private OrderProductRow dialogListener;

    private LinearLayout layoutFooter, layoutBottom;
    private CheckBox cbAutoPay, cbKeyShop;

    VNMEditTextClearable edSearchCode, edSearchName;

    // Taken from the arguments. dispatchNewOrder copies cashierStaffId onto every new order and
    // uses deliveryId as the delivery id for IN orders.
    String cashierStaffId;
    String deliveryId;
    // Maps product id to the quantity entered in the group dialogs. validateQuantityInput and
    // clampQuantity sum the other products' entries to cap the current one, and applyQuantities
    // writes the entries back onto the lines. discountMap is a snapshot taken when the dialog
    // opens, used to restore quantities on close.
    HashMap<Integer, Integer> productQuantityMap;
    HashMap<Integer, Integer> discountMap;

    // Built once on first use and reused. Its dismissal resets isPaymentDialogShowing through
    // onDismiss.
    private AlertDialog paymentDialog;

    TextView tvTotal;
    TextView tvRemain;
    VNMEditTextClearable etDiscount;
    VNMEditTextClearable etPayment;
    Button btPaidClose;
    Button btPaidDebt;

    AlertDialog promotionOnTopDialog;
    PromotionOnTopDetailView promotionOnTopView;

    AlertDialog giftChooseDialog;

    private LinearLayout layoutPackLines;

    private DMSTableView packTable;

    private LinearLayout layoutDiscountLines;


    private DMSTableView discountTable;

    private LinearLayout layoutTierLines;

    private DMSTableView promotionTable;

    private DMSTableView tierTable;

    private LinearLayout layoutFreeLines;

    private DMSTableView freeLineTable;

    // Totals row added under the order lines by bindOrderItems.
    private OrderProductRow totalRow;

    // Line group and line stored by showLineGroupDetail.
    private ArrayList<OrderLine> tmpProductList = new ArrayList<>();
    private OrderLine tmpProduct = new OrderLine();

    // Guards against showing the payment dialog twice. showPaymentDialog sets it and onDismiss
    // clears it.
    boolean isPaymentDialogShowing = false;
	private AlertDialog changeNumDialog;
	private Button btChangeNumClose;
	private Button btChangeNumConfirm;
	/**
	 * The line whose quantity is being edited
	 */
	private OrderLine currentOrder = new OrderLine();
	Window changeNumWindow = null;
    // showPaymentDialog points this at the same view as etPayment, so the VAT discount read by
    // updateRemainingAmount is the payment field's value.
    VNMEditTextClearable etDiscountVat;
    private DMSTableView newOpenPromotionTable;
    private RelativeLayout layoutDeliveryInfo;
    private TextView tvProductListTitle;
    // Result of response 504, which decides whether the key-shop checkbox is shown.
    private boolean keyShopAvailable = false;

    // When isFlagDisabled returns false (vanLock is 1), the lock alert is shown and auto-pay is
    // unchecked. Otherwise the screen switches to SO mode, hides the IN details and recalculates,
    // provided the prices pass validation.
    private void confirmOrder() {
        if (!isFlagDisabled()) {
            DialogUtils.showAlert(this.salesActivity,
                    StringUtils.getString(R.string.TEXT_LOCK_DATE_VALSALE),
                    "OK", null, true);
            this.cbAutoPay.setChecked(false);
        } else {
            if (allowEditOrder) {
                ViewAccessController.getInstance().applyAccessOverride(this.lblOrderDate, 2);
                ViewAccessController.getInstance().applyAccessOverride(this.lblDeliveryDate, 2);
                ViewAccessController.getInstance().applyAccessOverride(this.lblTotal, 2);
            }
            ViewAccessController.getInstance().applyAccessOverride(this.btAddProduct, 2);
            layoutDetails.setVisibility(View.GONE);
            orderType = 1;
            this.orderData.orderInfo.orderType = "SO";
            String priceMessage = buildPriceValidationMessage();
            if (!StringUtils.isEmpty(priceMessage)) {
                this.salesActivity.showMessageDialog(priceMessage);
            } else {
                // With isAutoCalc false, recalcOrder does not report an empty order, and a new
                // quantity map starts for the next dialog.
                isAutoCalc = false;
                recalcOrder();
                productQuantityMap = new HashMap<>();
            }
        }
    }

    // Runs the model's line, group and allocation recalculations, and distributes limits for a new
    // SO order. It then rebuilds the view in a fixed order: the order-line table (which resets
    // minQuantity and weight), the promotion tables (which reset maxAmount and vatAmount), and
    // last the total labels that read both.
    private void resetOrderData() {
        this.orderData.recalcLines();
        this.orderData.buildGroupTotals();
        this.orderData.isAllocationComplete();
        if (this.orderType == 1 && this.orderData.lineKind == 0) {
            this.orderData.distributeLimits();
        }
        rebuildProductTable();
        refreshTables();
        updateTotalsView();
    }

    // Merges products picked on another screen (broadcast 84) into the order. Walking the list
    // backwards while inserting each new line at index 0 keeps the picked order. For items A, B
    // and C, C is inserted first, then B before it, then A, giving A, B, C at the top.
    private void loadProductAddOrderList(Bundle bundle) {
        AdjustmentRecord adjustRecord = (AdjustmentRecord) bundle.getSerializable("productAddOrderList");
        if (adjustRecord == null) return;
        ArrayList<OrderData> addedItems = adjustRecord.items;
        if (addedItems != null && addedItems.size() > 0) {

            // An existing product has its old quantity and rounded amount removed from the order
            // totals before it is refilled. The new values are then added back, so the totals
            // change only by the difference.
            for (int i = addedItems.size() - 1; i >= 0; i--) {
                OrderData addedItem = addedItems.get(i);
                OrderLine line = new OrderLine();
                OrderDetail detail = addedItem.detail;
                boolean isNew = false;

                // Ordinary products are matched by product id in orderLines. Promotion items are
                // matched in productLines by product, programme type and programme code.
                if (!addedItem.isPromotion) {
                    int index = findProductIndexById(detail.productId);
                    if (index < 0) {
                        isNew = true;
                    } else {
                        line = this.orderData.orderLines.get(index);
                        SalesOrder salesOrder = this.orderData;
                        salesOrder.minQuantity = (long) (salesOrder.minQuantity - line.detail.quantity);
                        this.orderData.orderInfo.subtractAmount(line.detail.getRoundedAmount());
                        fillOrderFromResponse(line, detail, addedItem);
                        salesOrder = this.orderData;
                        salesOrder.minQuantity = (long) (salesOrder.minQuantity + line.detail.quantity);
                        line.detail.setAmount(line.detail.calcTotal());
                        this.orderData.orderInfo.addAmount(line.detail.getRoundedAmount());
                        line.detail.programCode = addedItem.promoCode;
                        line.detail.promoName = addedItem.promoName;
                        line.detail.promoLabel = addedItem.promoLabel;
                        if (!StringUtils.isEmpty(line.detail.programCode)) {
                            line.detail.programType = 0;
                        }
                    }
                } else {
                    int index = findPromotionIndex(detail.productId, detail.programType, detail.programCode);
                    if (index < 0) {
                        isNew = true;
                    } else {
                        line = this.orderData.productLines.get(index);
                        fillOrderFromResponse(line, detail, addedItem);
                        line.detail.isFreeItem = 1;
                    }
                }
                if (isNew) {
                    fillOrderFromResponse(line, detail, addedItem);
                    if (addedItem.isPromotion) {
                        line.detail.isFreeItem = 1;
                        line.lineStatus = 1;
                        line.hasPromoDesc = addedItem.description != null && !addedItem.description.isEmpty();
                        this.orderData.productLines.add(0, line);
                        // Promotion kinds 1, 3, 4 and 5 also get a SaleOrderPromotion record. Kind
                        // 5 lines are stored with negative quantity, percent and discount, and
                        // their amount is added into the order's weight field, which
                        // updateTotalsView adds to the total.
                        if (line.detail.programType == 1 ||
                                line.detail.programType == 4 ||
                                line.detail.programType == 3 ||
                                line.detail.programType == 5) {
                            SaleOrderPromotion promoLine = new SaleOrderPromotion();
                            promoLine.fillFromOrderDetail(line);
                            this.orderData.promoLines.add(promoLine);
                            if (line.detail.programType == 5) {
                                line.detail.quantity = -Math.abs(line.detail.quantity);
                                line.detail.discountPercent = -Math.abs(line.detail.discountPercent);
                                line.detail.discountAmount = -Math.abs(line.detail.discountAmount);
                                line.detail.setAmount(line.detail.calcTotal());
                                SaleOrder orderInfo = this.orderData.orderInfo;
                                orderInfo.setWeight(orderInfo.getRoundedWeight() + line.detail.getRoundedAmount());
                            }
                        }
                    } else {
                        line.detail.programCode = addedItem.promoCode;
                        line.detail.promoName = addedItem.promoName;
                        line.detail.promoLabel = addedItem.promoLabel;
                        line.detail.isFreeItem = 0;
                        if (!StringUtils.isEmpty(addedItem.promoCode)) {
                            line.detail.programType = 0;
                        }
                        line.detail.setAmount(line.detail.calcTotal());
                        line.hasPromoDesc = addedItem.description != null && !addedItem.description.isEmpty();
                        this.orderData.orderInfo.addAmount(line.detail.getRoundedAmount());
                        this.orderData.orderLines.add(0, line);
                    }
                }
            }
            // After a merge the order needs recalculation. Save buttons are disabled and
            // isCancelled marks the order as changed, which computeEditState reads when the user
            // tries to leave.
            setButtonsEnabled(false);
            orderData.isCancelled = true;
        }
    }

    // Adds a row only for lines of type 10 or 11, filling the formatted limit texts on first use.
    // The line's quantity is added to maxAmount. Its VAT is added to vatAmount through BigDecimal
    // and rounded HALF_UP to three places, so 1.5 plus 0.0004 gives 1.500.
    private void addLineRow(DMSTableView tb, OrderLine item, int pos) {
        if (item.lineType != 11 && item.lineType != 10) {
            return;
        }
        if (StringUtils.isEmpty(item.formattedPrice)) {
            item.formattedPrice = DialogUtils.formatAmount(item.limit,
                    item.convfact);
        }
        if (StringUtils.isEmpty(item.formattedPackagePrice)) {
            item.formattedPackagePrice = DialogUtils.formatAmount(item.packageLimit,
                    item.convfact);
        }
        OrderPromotionRow row = new OrderPromotionRow(this.salesActivity, allowEditOrder, this);
        item.position = pos;
        this.orderData.maxAmount = (long) (this.orderData.maxAmount + item.detail.quantity);
        BigDecimal vatSum = new BigDecimal(StringUtils.formatNumber("#.###", this.orderData.vatAmount));
        BigDecimal lineVat = new BigDecimal(item.detail.vat);
        vatSum = vatSum.add(lineVat).setScale(3, RoundingMode.HALF_UP);
        this.orderData.vatAmount = vatSum.doubleValue();
        item.orderTypeName = this.orderData.orderInfo.orderType;
        item.attachPromotions(this.orderData.promoLines);
        row.bind(item, allowDiscount);
        tb.addRow(row);
    }

    // Builds rows for free-gift lines. The parent row is built for types 1, 2, 4, 5, 7 and 8, and
    // child rows for types 2, 5 and 8. Rows of orders that cannot be edited (lineKind not 0 or 3
    // and approved not -1) get their quantity edit disabled.
    private void addFreeLineRow(DMSTableView tableView, OrderLine item, int rowIndex) {
        if (item.lineType == 1 ||
                item.lineType == 2 ||
                item.lineType == 4 ||
                item.lineType == 5 ||
                item.lineType == 7 ||
                item.lineType == 8) {
            String quantityDisplay = item.formattedPrice;
            if (StringUtils.isEmpty(quantityDisplay)) {
                item.formattedPrice = DialogUtils.formatAmount(item.limit,
                        item.convfact);
            }
            String packageDisplay = item.formattedPackagePrice;
            if (StringUtils.isEmpty(packageDisplay)) {
                item.formattedPackagePrice = DialogUtils.formatAmount(item.packageLimit,
                        item.convfact);
            }
            OrderLineRow productRow = new OrderLineRow(this.salesActivity, allowEditOrder);

            productRow.setActionListener(this);
            item.position = rowIndex;
            this.orderData.maxAmount = (long) (this.orderData.maxAmount + item.detail.quantity);
            BigDecimal vatSum = new BigDecimal(StringUtils.formatNumber("#.###", this.orderData.vatAmount));
            BigDecimal lineVat = new BigDecimal(item.detail.vat);
            vatSum = vatSum.add(lineVat).setScale(3, RoundingMode.HALF_UP);
            this.orderData.vatAmount = vatSum.doubleValue();
            item.orderTypeName = this.orderData.orderInfo.orderType;
            item.attachPromotions(this.orderData.promoLines);
            // For an editable SO order, a type 2 or 8 parent that can take promotions gets
            // promoState 2 when any child has no limit or its parent quantity is above that limit.
            // Otherwise a fully received promotion restores promoStateOn.
            boolean hasPromo = false;
            for (OrderLine promoItem : item.subLines) {
                if (this.orderData.lineKind != 0 &&
                        this.orderData.lineKind != 3 &&
                        this.orderData.orderInfo.approved != -1) {
                    continue;
                }
                if (orderType != 1) continue;
                if (promoItem.limit > 0 && promoItem.parent.detail.quantity <= promoItem.limit) continue;
                if (item.lineType == 2 ||
                        item.lineType == 8) {
                    if (item.canPromo == false) continue;
                    item.promoState = 2;
                    hasPromo = true;
                    break;
                }
            }
            if (hasPromo == false) {
                if (item.canPromo == true && item.promotion != null && item.promotion.quantityReceived == item.promotion.quantityReceivedMax) {
                    item.promoState = item.promoStateOn;
                }
            }
            productRow.bindWithOptions(item, allowDiscount);
            if (this.orderData.lineKind != 0 &&
                    this.orderData.lineKind != 3 &&
                    this.orderData.orderInfo.approved != -1) {
                productRow.totalEdit.setEnabled(false);
            }
            tableView.addRow(productRow);
        }
        if (item.lineType == 2 ||
                item.lineType == 5 ||
                item.lineType == 8) {
            for (int p = 0; p < item.subLines.size(); p++) {
                OrderLine promoItem = item.subLines.get(p);
                String quantityDisplay = promoItem.formattedPrice;
                if (StringUtils.isEmpty(quantityDisplay)) {
                    promoItem.formattedPrice = DialogUtils.formatAmount(promoItem.limit,
                            promoItem.convfact);
                }
                String packageDisplay = promoItem.formattedPackagePrice;
                if (StringUtils.isEmpty(packageDisplay)) {
                    promoItem.formattedPackagePrice = DialogUtils.formatAmount(promoItem.packageLimit,
                            promoItem.convfact);
                }
                OrderLineRow productRow = new OrderLineRow(this.salesActivity, allowEditOrder);
                productRow.setActionListener(SaleOrderFragment.this);
                promoItem.position = rowIndex;
                promoItem.childIndex = p;
                this.orderData.maxAmount = (long) (this.orderData.maxAmount + promoItem.detail.quantity);
                // Child VAT is added without the three-place rounding used for parent rows.
                this.orderData.vatAmount += promoItem.detail.vat;
                promoItem.orderTypeName = this.orderData.orderInfo.orderType;

                // Children follow the same rule one by one: no limit or limit exceeded gives state
                // 2 (or 1 when the child cannot take promotions), and a fully received promotion
                // restores promoStateOn. Children of type 6 are always shown in state 0.
                if (this.orderData.lineKind == 0 ||
                        this.orderData.lineKind == 3 ||
                        this.orderData.orderInfo.approved == -1) {
                    if (orderType == 1) {
                        if (promoItem.limit <= 0 || promoItem.parent.detail.quantity > promoItem.limit) {
                            if (promoItem.canPromo == true) {
                                promoItem.promoState = 2;
                            } else {
                                promoItem.promoState = 1;
                            }
                        } else {
                            if (promoItem.canPromo == true) {
                                if (promoItem.promotion != null && promoItem.promotion.quantityReceived == promoItem.promotion.quantityReceivedMax) {
                                    promoItem.promoState = promoItem.promoStateOn;
                                }
                            }
                        }
                    }
                }
                if (promoItem.lineType == 6) {
                    promoItem.promoState = 0;
                }
                promoItem.attachPromotions(this.orderData.promoLines);
                productRow.bindWithOptions(promoItem, allowDiscount);
                if (this.orderData.lineKind != 0 &&
                        this.orderData.lineKind != 3 &&
                        this.orderData.orderInfo.approved != -1) {
                    productRow.totalEdit.setEnabled(false);
                }
                tableView.addRow(productRow);
            }
        }
    }

    // First, discount details that earlier type-11 free lines spread onto the order lines are
    // taken back off the lines, so the split below starts clean.
    private void recalculateDiscounts() {
        for (int i = 0; i < this.orderData.freeLines.size(); i++) {
            OrderLine freeLine = this.orderData.freeLines.get(i);
            if (freeLine.lineType == 11) {
                for (OrderLine item : this.orderData.orderLines) {
                    ArrayList<SaleOrderPromoDetail> list = new ArrayList<>();
                    for (SaleOrderPromoDetail promoD : item.promoDetails) {
                        if (promoD.programCode.equals(freeLine.detail.programCode)) {
                            item.detail.reduceDiscountAmount(promoD.discountAmount);
                            list.add(promoD);
                        }
                    }
                    item.promoDetails.removeAll(list);
                }
            }
        }
        // bookingTotal is the sum of line amounts and bookingSum is the sum of line discounts.
        // ctDiff is the order amount minus those discounts, which is the room left for free-line
        // discounts.
        double bookingTotal = 0;
        double bookingSum = 0;
        for (int i = 0, ctBooking = this.orderData.orderLines.size(); i < ctBooking; i++) {
            OrderLine line = this.orderData.orderLines.get(i);
            bookingTotal += line.detail.getRoundedAmount();
            bookingSum += line.detail.getRoundedDiscountAmount();
        }
        double ctDiff = this.orderData.orderInfo.getRoundedAmount() - bookingSum;
        if (this.orderData.freeLines.size() == 0) {
            layoutDebtLines.setVisibility(View.GONE);
        } else {
            layoutDebtLines.setVisibility(View.VISIBLE);
        }
        boolean goodfound = false;
        double gt = 0;
        // Only free lines with status 2 keep their original discount, until the running sum would
        // pass ctDiff. The line that crosses takes the remainder and every later line gets 0. With
        // ctDiff 100 and originals 60, 70 and 30, the results are 60, 40 and 0.
        for (int i = 0, ctGoods = this.orderData.freeLines.size(); i < ctGoods; i++) {
            OrderLine good = this.orderData.freeLines.get(i);
            good.detail.setDiscountAmount(good.originalDiscount);
            if (good.lineStatus == 2 && !goodfound) {
                if (gt + good.detail.getRoundedDiscountAmount() > ctDiff) {
                    if (ctDiff >= gt) {
                        good.detail.setDiscountAmount(ctDiff - gt);
                    } else {
                        good.detail.setDiscountAmount(0);
                    }
                    goodfound = true;
                } else {
                    good.detail.setDiscountAmount(good.originalDiscount);
                    gt += good.detail.getRoundedDiscountAmount();
                }
            } else {
                good.detail.setDiscountAmount(0);
            }
            // Each free line's percent is its discount times 100 divided by bookingTotal, or 0
            // when there is no amount.
            DecimalCalculator calc = new DecimalCalculator(good.detail.getRoundedDiscountAmount());
            if (bookingTotal > 0) {
                good.detail.discountPercent =
                        calc.multiply(new BigDecimal(100)).divide(new BigDecimal(bookingTotal)).toDouble();
            } else {
                good.detail.discountPercent = 0;
            }
            if (good.lineType == 11) {
                for (OrderLine item : this.orderData.orderLines) {
                    ArrayList<SaleOrderPromoDetail> list = new ArrayList<>();
                    for (SaleOrderPromoDetail promoD : item.promoDetails) {
                        if (promoD.programCode.equals(good.detail.programCode)) {
                            item.detail.addDiscountAmount(promoD.discountAmount);
                            list.add(promoD);
                        }
                    }
                    item.promoDetails.removeAll(list);
                }
            }
            // A type-11 discount is spread over the order lines from last to first, each taking
            // the line amount times the percent, capped by the whole discount. The first line,
            // reached last, takes what is left. With 30 at 10% over amounts 100 and 200, the
            // second line gets 20 and the first gets 10.
            if (good.lineType == 11) {
                double reducationCalculateAmount = good.detail.getRoundedDiscountAmount();
                BigDecimal reducationCalculateAmountBig = BigDecimal.valueOf(reducationCalculateAmount);
                if (reducationCalculateAmountBig.compareTo(BigDecimal.ZERO) != 0) {
                    double ctReductionAmount = 0;
                    int idx = 0;
                    for (int j = this.orderData.orderLines.size() - 1; j >= 0; j--) {
                        OrderLine item = this.orderData.orderLines.get(j);
                        idx++;
                        double calAmount = new DecimalCalculator(
                                StringUtils.formatNumber("#.##", good.detail.discountPercent))
                                .multiply(new BigDecimal(item.detail.getRoundedAmount())).divide(new BigDecimal(100)).toDouble();
                        if (calAmount > reducationCalculateAmount) calAmount = reducationCalculateAmount;
                        if ((ctReductionAmount + calAmount > reducationCalculateAmount) || (idx == this.orderData.orderLines.size())) {
                            calAmount = reducationCalculateAmount - ctReductionAmount;
                        }
                        ctReductionAmount += calAmount;
                        item.detail.addDiscountAmount(calAmount);
                        SaleOrderPromoDetail promoDetail = new SaleOrderPromoDetail();
                        promoDetail.setFromOrderItem(good, calAmount);
                        promoDetail.isOwner = 2;
                        item.promoDetails.add(promoDetail);
                    }
                }
            }
        }
    }

    // Sends the whole order as request 79. The response fills the promotion lists and clears
    // isDirty, so a call made while one is pending is only logged.
    private void calculatePromotion() {
        if (!isDirty) {
            if (this.salesActivity != null) this.salesActivity.showLoadingDialog(StringUtils.getString(R.string.loading), true);
            isDirty = true;
            Bundle b = new Bundle();
            b.putSerializable("order", orderData);
            this.sendRequest(b, 79, ActionNavigator.getInstance());
        } else {
            AppLogger2.log("calPromotion", "calPromotion lan 2, KH: " + orderData.headerTotals.getCustomerLabel(), 2);
        }
    }

    public static SaleOrderFragment newInstance(Bundle data) {
        SaleOrderFragment f = new SaleOrderFragment();
        f.setArguments(data);
        return f;
    }


    // Keeps the product lines that already carry a programme (programType other than 0),
    // registering a SaleOrderPromotion for kinds 1, 3, 4 and 5. It then appends the newly
    // calculated promotion lines after them. Plain lines of kind 0 are dropped.
    private void mergePromotions(ArrayList<OrderLine> promos) {
        ArrayList<OrderLine> tmp = new ArrayList<>();
        for (OrderLine item : orderData.productLines) {
            if (item.detail.programType != 0) {
                tmp.add(item);
                if (item.detail.programType == 1 ||
                        item.detail.programType == 4 ||
                        item.detail.programType == 3 ||
                        item.detail.programType == 5) {
                        SaleOrderPromotion promization = new SaleOrderPromotion();
                        promization.fillFromOrderDetail(item);
                    orderData.promoLines.add(promization);
                }
            }
        }
        this.orderData.productLines.clear();
        this.orderData.productLines.addAll(tmp);
        this.orderData.productLines.addAll(promos);
    }

    // If the last action log is an open visit (isOr 1 with no end time), a pending request is
    // registered first. The order step is then logged and the customer detail screen opens.
    private void openOrderScreen() {
        ActionLog action = GlobalInfo.getInstance().getProfile().getLastActionLog();
        if (action != null) {
            if (action.isOr == 1 && StringUtils.isEmpty(action.endTime)) {
                this.salesActivity.setPendingRequest(action.objectType, "0", null, this);
            }
        }

        this.salesActivity.appendStepLog("3", "Dat hang", false);
        openCustomerDetail(this.customerItem);
    }

    // Commits any focused quantity input, hides the keyboard, relabels the save button and clears
    // every derived promotion list before the order is recalculated.
    private void recalcOrder() {
        applyFocusedQuantityInputs();
        DialogUtils.hideKeyboard(salesActivity);
        btAddPromo.setText(StringUtils.getString(R.string.TEXT_SAVE_SEND));
        clearOrderLists();

        orderData.dirty = true;

        // With no order lines, only the kind-0 product lines are dropped. If nothing remains, the
        // choose-product error is shown (when isAutoCalc is true); otherwise the promotion request
        // is still sent for the remaining promotion lines.
        if (orderData.orderLines.size() == 0) {
            // neu remove het cac san pham
            ArrayList<OrderLine> itemRemove = new ArrayList<>();
            for (OrderLine line : orderData.productLines) {
                if (line.detail.programType == 0)
                    itemRemove.add(line);
            }

            orderData.productLines.removeAll(itemRemove);

            if (orderData.productLines.size() == 0) {
                if (isAutoCalc) {
                    salesActivity.showMessageDialog(StringUtils.getString(R.string.ERROR_CHOOSE_PRODUCT));
                }
                dialogOpen = false;
            } else {
                recalculateTotals();

                // tinh khuyen mai moi

                calculatePromotion();

                setButtonsEnabled(true);
            }
        } else {
            // validateRealOrder returns -1 only when every line has a valid non-zero quantity. Any
            // other index stops the recalculation and releases the double-click guard.
            int updateResult = validateRealOrder();
            if (updateResult == -1) {
                recalculateTotals();
                calculatePromotion();
            } else {
                dialogOpen = false;
            }
        }

        isAutoCalc = true;
    }

    // Validates the order and then asks for confirmation. Agreeing sends dialog code 6, which
    // action 6 turns into a create or save. Denying sends code 7. A failed check releases
    // dialogOpen.
    private void submitOrder() {
        boolean isValid = true;

        if (orderData.orderLines.size() == 0) {
            // khong co dong san pham hoac co dong loai 0 -> bao loi chon san pham
            boolean missingProduct = orderData.productLines.size() == 0;
            for (OrderLine line : orderData.productLines) {
                if (line.detail.programType == 0) {
                    missingProduct = true;
                    break;
                }
            }
            if (missingProduct) {
                isValid = false;
                salesActivity.showMessageDialog(StringUtils.getString(R.string.ERROR_CHOOSE_PRODUCT));
            }
        }

        if (isValid) {
            StringBuilder replace = new StringBuilder();
            boolean isManualZero = false;
            boolean isManual = false;
            // Manual promotion lines (kind 2) with zero quantity block the save. Their codes are
            // listed once each. Trimming "P1, P2, " deletes only the last comma, leaving "P1, P2
            // ".
            for (OrderLine line : orderData.productLines) {
                if (line.detail.programType == 2) {
                    isManual = true;
                    if ((long) line.detail.quantity == 0) {
                        if (!StringUtils.isEmpty(line.detail.programCode) && replace.indexOf(line.detail.programCode) < 0) {
                            replace.append(line.detail.programCode).append(", ");
                        }
                        isManualZero = true;
                    }
                }
            }
            // isManual = true: don hang co item nhap tay
            // isMaunZero = true: don hang co mat hang nhap tay voi sl = 0
            if (isManual && isManualZero) {
                isValid = false;
                if (replace.length() > 0)
                    replace.delete(replace.length() - 2, replace.length() - 1);
                salesActivity.showMessageDialog(StringUtils.getString(R.string.ERROR_CHOOSE_MANUAL_PROMOTION) + " " + replace.toString());
            } else if (orderData.orderInfo.getRoundedTotal() < 0 && orderData.orderInfo.getRoundedWeight() == 0) {
                isValid = false;
                // tong tien don hang khong duoc < 0
                if (allowEditOrder)
                    salesActivity.showMessageDialog(StringUtils.getString(R.string.TEXT_VALIDATE_TOTAL_ORDER_SHOW_PRICE));
                else
                    salesActivity.showMessageDialog(StringUtils.getString(R.string.TEXT_VALIDATE_TOTAL_ORDER_NOT_SHOW_PRICE));
            } else if (allowEditOrder) {
                String error = buildPriceValidationMessage();
                if (!StringUtils.isEmpty(error)) {
                    isValid = false;
                    salesActivity.showMessageDialog(error);
                }
            }
        }
        if (isValid) {
            if (orderType == 0 && !validateDates()) {
                if (salesActivity != null) {
                    // kiem tra ngay gio giao hang
                    salesActivity.showMessageDialog(StringUtils.getString(R.string.TEXT_VALIDATE_DELIVERY_DATE));
                }
            } else {
                // For the first SO order in a sequence, headerTotals.parentCustomerId acts as a
                // debit limit (-1 for none) and customerType as a level limit. With limit
                // 1,000,000, debt 900,000 and order 200,000, the sum 1,100,000 is over the limit,
                // so the limit confirmation replaces the plain one.
                String replace = null;
                String customerName = "";
                if (orderType == 1
                        && orderData.headerTotals.sequence == 1 && customer != null) {
                    int custType = 0;
                    try {
                        custType = Integer.parseInt(orderData.headerTotals.customerType);
                    } catch (Exception e) {
                        DebugLog.errorStackTrace("", e);
                    }
                    if (orderData.headerTotals.parentCustomerId != -1
                            && (customer.totalDebit + orderData.orderInfo.getRoundedTotal()) > orderData.headerTotals.parentCustomerId
                            && !StringUtils.isEmpty(orderData.headerTotals.customerType)
                            && customer.level > custType) {
                        replace = StringUtils.getString(R.string.TEXT_MAX_DEBIT_AMOUNT_DATE_CONFIRM);
                        replace = replace.replace("xxx", StringUtils
                                .formatNumber(orderData.headerTotals.parentCustomerId));
                        replace = replace.replace("yyy", "" + orderData.headerTotals.customerType);
                    } else if (orderData.headerTotals.parentCustomerId != -1
                            && (customer.totalDebit + orderData.orderInfo.getRoundedTotal()) > orderData.headerTotals.parentCustomerId) {
                        replace = StringUtils.formatString(R.string.TEXT_MAX_DEBIT_AMOUNT_CONFIRM, StringUtils
                                .formatNumber(orderData.headerTotals.parentCustomerId));
                    } else if (!StringUtils.isEmpty(orderData.headerTotals.customerType)
                            && customer.level > custType) {
                        replace = StringUtils.formatString(R.string.TEXT_MAX_DEBIT_DATE_CONFIRM, "" + custType);
                    }
                }
                if (!StringUtils.isEmpty(replace)) {
                    Dialog dialog = DialogUtils.showConfirmDialog(this, salesActivity, replace,
                            StringUtils.getString(R.string.TEXT_AGREE), 6, StringUtils
                                    .getString(R.string.TEXT_DENY), 7,
                            null);
                    if (dialog != null) {
                        dialog.setOnDismissListener(dismissListener);
                    }
                } else {
                    if (orderData.headerTotals != null && !StringUtils.isEmpty(orderData.headerTotals.getCustomerName())) {
                        customerName = orderData.headerTotals.getCustomerName().trim();
                    }
                    Dialog dialog = DialogUtils.showConfirmDialog(this, salesActivity, StringUtils.formatString(
                            R.string.TEXT_CONFIRM_SAVE_ORDER, customerName), StringUtils.getString(R.string.TEXT_AGREE),
                            6, StringUtils.getString(R.string.TEXT_DENY),
                            7, null);
                    if (dialog != null) {
                        dialog.setOnDismissListener(dismissListener);
                    }
                }
            }
        } else {
            dialogOpen = false;
        }
    }

    // Replaces the line's previous discount (oldAmount) with its current one in the order
    // discount, then sets the total. For promotion type 11 the line percent is discount times 100
    // over the order amount, so 50 on 1000 gives 5%.
    private void recalcLineTotal(OrderLine line){
        orderData.orderInfo.setDiscount(orderData.orderInfo.getRoundedDiscount() - line.oldAmount + line.detail.getRoundedDiscountAmount());

        orderData.orderInfo.setTotal(orderData.orderInfo.getRoundedAmount() - orderData.orderInfo.getRoundedDiscount());

        //khuyen mai
        double totalPayment = orderData.orderInfo.getRoundedAmount();
        if (line.promoType == 11) {
            if (BigDecimal.valueOf(totalPayment).compareTo(BigDecimal.ZERO) != 0) {
                DecimalCalculator discountValue = new DecimalCalculator(line.detail.getRoundedDiscountAmount());
                line.detail.discountPercent = discountValue
                        .multiply(new BigDecimal(100)).divide(new BigDecimal(totalPayment))
                        .toDouble();
            } else {
                line.detail.discountPercent = 0d;
            }
        }

        updateTotalsView();
        rebuildProductTable();
    }

    // A quantity typed in a focused row may not have been committed yet. Normalizing that row
    // first makes the following recalculation see it. Errors such as a failed row cast are only
    // logged.
    private void applyFocusedQuantityInputs() {
        try {
            int i = 0;
            int size = orderData.orderLines.size();
            for (; i < size; i++) {
                OrderProductRow row = (OrderProductRow) orderItemTable.getRow(i);
                if (row != null && row.quantityInput.isFocused() && row.quantityInput.isEnabled()) {
                    row.normalizeQuantity();
                }
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("changeQuantityProductByConfig", e);
        }
    }

    // A value of -1 marks the line as free (when flag is true) or as a manual promotion (when flag
    // is false), and is then stored as 0. The order discount is cleared, the line amount is
    // recomputed, and the order amount swaps the old line total for the new one. It returns the
    // index, or -1 when out of range.
    private int setLineAmount(int lineIdx, double amountValue, boolean flag) {
        int idx = lineIdx;
        if (idx < 0 || idx >= orderData.orderLines.size()) {
            idx = -1;
        } else {
            OrderLine line = orderData.orderLines.get(idx);
            if (line != null) {
                // Line dang edit

                // check Free
                if (flag) {
                    line.detail.isFree = BigDecimal.valueOf(amountValue).compareTo(BigDecimal.valueOf(-1.0)) == 0;
                } else {
                    line.detail.isManual = BigDecimal.valueOf(amountValue).compareTo(BigDecimal.valueOf(-1.0)) == 0;
                }

                if (BigDecimal.valueOf(amountValue).compareTo(BigDecimal.valueOf(-1.0)) == 0) {
                    amountValue = 0;
                }

                // Bo giam gia dong
                orderData.orderInfo.setDiscount(0d);

                double oldLineTotal = line.detail.getRoundedAmount();

                if (flag) {
                    line.freeChanged = true;
                    line.detail.freeQty = amountValue;
                } else { // khuyen mai tay
                    line.amountChanged = true;
                    line.detail.manualQty = amountValue;
                }

                double newLineTotal = line.detail.calcTotal();
                line.detail.setAmount(newLineTotal);

                orderData.orderInfo.subtractAmount(oldLineTotal);
                orderData.orderInfo.addAmount(newLineTotal);

                dialogListener.updateAmountText(orderData.orderInfo.getRoundedAmount(), orderData.minQuantity);
                OrderProductRow row = (OrderProductRow) orderItemTable.getRow(idx);
                if (row != null) {
                    // Dang thay doi cho 1 dong
                    row.updateAmount(newLineTotal);
                }
                updateTotalsView();
                setButtonsEnabled(false);
                orderData.isCancelled = true;
            } else {
                idx = -1;
            }
        }
        return idx;
    }

    // These four helpers differ only in which list they edit. They use productLines directly,
    // children of discountLines, children of tierLines and children of packLines. Each skips
    // indexes out of range and then delegates to applyQuantityChange.
    private void updatePromotionQuantity(OrderLineRow conversionTable, int lineIdx, DialogUtils.ConvertResult convertResult) {
        if (lineIdx < 0 || lineIdx >= orderData.productLines.size()) {
            return;
        }
        OrderLine line = orderData.productLines.get(lineIdx);
        if (line != null) {
            applyQuantityChange(line, conversionTable, convertResult);
        }
    }

    private void updateAccumulationPromotionQuantity(OrderLineRow conversionTable, int parentIdx, int subIdx, DialogUtils.ConvertResult convertResult) {
        if (parentIdx < 0 || parentIdx >= orderData.discountLines.size()) {
            return;
        }
        OrderLine line = orderData.discountLines.get(parentIdx);

        if (subIdx < 0 || subIdx >= line.subLines.size()) {
            return;
        }

        OrderLine sub = line.subLines.get(subIdx);
        if (sub != null) {
            applyQuantityChange(sub, conversionTable, convertResult);
        }
    }

    private void updateChoosePromotionQuantity(OrderLineRow conversionTable, int rowIdx, int subIndex, DialogUtils.ConvertResult convertResult) {
        if (rowIdx < 0 || rowIdx >= orderData.tierLines.size()) {
            return;
        }
        OrderLine line = orderData.tierLines.get(rowIdx);

        if (subIndex < 0 || subIndex >= line.subLines.size()) {
            return;
        }

        OrderLine sub = line.subLines.get(subIndex);
        if (sub != null) {
            applyQuantityChange(sub, conversionTable, convertResult);
        }
    }

    // isPaid mirrors the add buttons (setButtonsEnabled sets it). A draft order (lineKind 2) has
    // its inputs disabled. Kinds 0 and 3, or unsynced orders created today, keep the buttons
    // disabled until a recalculation has enabled them. Other orders are read-only.
    private void updateEditState() {
        if (orderData.lineKind == 2) {
            // Luu nhap -> toan quyen
            setInputEnabled(false);
            if (orderData.orderInfo.approved == 1) // da duyet
                allowDiscount = false;
        } else if ((orderData.lineKind == 0 || orderData.lineKind == 3)
                || (orderData.orderInfo.approved == -1
                && DateUtils.compareDate(orderData.orderInfo.createDate, "yyyy-MM-dd") == 0)) {
            if (!orderData.isPaid) {
                // Disable edit
                setButtonsEnabled(false);
            } else {
                setInputEnabled(true);
            }
        } else { // Don TT
            setInputEnabled(false);
            if (orderData.orderInfo.approved == 1) // da duyet
                allowDiscount = false;
        }
    }

    private void updateAccumulationQuantity(OrderLineRow currentTable, int parentIdx, int subIdx, DialogUtils.ConvertResult convertResult) {
        if (parentIdx < 0 || parentIdx >= orderData.packLines.size()) {
            return;
        }
        OrderLine line = orderData.packLines.get(parentIdx);

        if (subIdx < 0 || subIdx >= line.subLines.size()) {
            return;
        }

        OrderLine sub = line.subLines.get(subIdx);
        if (sub != null) {
            applyQuantityChange(sub, currentTable, convertResult);
        }
    }

    private int findProductIndexById(int productId) {
        int size = orderData.orderLines.size();
        for (int i = 0; i < size; i++) {
            OrderLine line = orderData.orderLines.get(i);
            if (line.detail.productId == productId) {
                return i;
            }
        }

        return -1;
    }

    // Updates one order line from a converted quantity. The line weight is the unit weight times
    // the quantity, rounded to three places, and the parent line's quantity and the order totals
    // move by the difference. For weight 0.25 and quantity 4 to 6, the weight becomes 1.5 and
    // minQuantity rises by 2. line.parent must be set.
    private int updateLineQuantity(int lineIdx, DialogUtils.ConvertResult convertResult) {
        if (lineIdx < 0 || lineIdx >= orderData.orderLines.size()) {
            lineIdx = -1;
        } else {
            // Bo giam gia dong
            orderData.orderInfo.setDiscount(0d);

            OrderLine line = orderData.orderLines.get(lineIdx);
            if (line != null) {
                double oldLineTotal = line.detail.getRoundedAmount();
                double oldQuantity = line.detail.quantity;
                double oldTotalWeight = line.detail.totalWeight;// lineweight

                line.detail.quantity = convertResult.total;
                line.detail.quantityRetail = convertResult.retailQuantity;
                line.detail.quantityPackage = convertResult.packageQuantity;
                BigDecimal lineWeight = new BigDecimal(StringUtils.formatDecimal("#.###", Double.valueOf(line.weight))).multiply(new BigDecimal(line.detail.quantity)).setScale(3, RoundingMode.HALF_UP);
                line.detail.totalWeight = lineWeight.doubleValue();
                line.parent.detail.quantity += (-oldQuantity + line.detail.quantity);

                line.quantityText = line.buildQuantityText();

                double newLineTotal = line.detail.calcTotal();
                line.detail.setAmount(newLineTotal);

                orderData.orderInfo.subtractAmount(oldLineTotal);
                orderData.orderInfo.addAmount(newLineTotal);

                orderData.minQuantity = (orderData.minQuantity - (long) oldQuantity) + (long) line.detail.quantity;
                orderData.orderInfo.totalWeight = orderData.orderInfo.totalWeight - oldTotalWeight + line.detail.totalWeight;

                dialogListener.updateAmountText(orderData.orderInfo.getRoundedAmount(), orderData.minQuantity);

                OrderProductRow row = (OrderProductRow) orderItemTable.getRow(lineIdx);
                if (row != null) {
                    // Dang thay doi cho 1 dong
                    row.updateAmount(newLineTotal);
                }
                updateTotalsView();
                setButtonsEnabled(false);
                orderData.isCancelled = true;
            } else {
                lineIdx = -1;
            }
        }

        return lineIdx;
    }

    // Returns the first matching index in productLines, or -1.
    private int findPromotionIndex(int productId, int proType, String promcode) {
        int size = orderData.productLines.size();
        for (int i = 0; i < size; i++) {
            OrderDetail stock = orderData.productLines.get(i).detail;
            // Matches on product, kind and promotion code. A null programCode on a line whose product
            // and kind match will throw.
            if (stock.productId == productId && stock.programType == proType && stock.programCode.equals(promcode)) {
                return i;
            }
        }

        return -1;
    }

    // Rebuilds the order-line table from scratch. minQuantity and totalWeight start from zero and
    // are summed again. Lines with zero quantity are removed during the loop, and the i-- keeps
    // the index on the element that moved into their slot.
    private void rebuildProductTable() {
        orderItemTable.clearAll();

        orderData.minQuantity = 0;
        orderData.orderInfo.totalWeight = 0;
        // set order data
        headerInfo.bind(orderData);

        if (!orderItemTable.hasHeader()) {
            // init header
            OrderProductRow row = new OrderProductRow(salesActivity, allowEditOrder, allowEditPrice, allowEditPackagePrice);
            orderItemTable.setHeader(row);
        }

        for (int i = 0; i < orderData.orderLines.size(); i++) {
            OrderLine line = orderData.orderLines.get(i);
            orderData.orderLines.get(i).priceText = DialogUtils.formatAmountText(orderData.orderLines.get(i).price, orderData.orderLines.get(i).quantity);
            orderData.orderLines.get(i).amountText = DialogUtils.formatAmountText(orderData.orderLines.get(i).amountValue, orderData.orderLines.get(i).quantity);

            if (line.detail.quantity == 0) {
                orderData.orderLines.remove(i);
                i--;
                continue;
            }
            OrderProductRow row = new OrderProductRow(salesActivity, allowEditOrder, allowEditPrice, allowEditPackagePrice);

            line.rowIndex = i;
            orderData.minQuantity =(long) (orderData.minQuantity + line.detail.quantity);

            BigDecimal totalWeightValue = new BigDecimal(StringUtils.formatDecimal("#.###", Double.valueOf(orderData.orderInfo.totalWeight)));
            BigDecimal weight = new BigDecimal(StringUtils.formatDecimal("#.###", Double.valueOf(line.detail.totalWeight)));
            orderData.orderInfo.totalWeight = totalWeightValue.add(weight).doubleValue();

            line.quantityText = line.buildQuantityText();
            row.setListener(this);
            row.setItemClickListener(this);
            row.bindOrderLine(line, allowDiscount);
            if (orderData.lineKind != 0 && orderData.lineKind != 3
                    && orderData.orderInfo.approved != -1) {
                row.setEditable(false);
            }
            orderItemTable.addRow(row);
        }

        // Add dialogListener
        dialogListener = new OrderProductRow(salesActivity, allowEditOrder, allowEditPrice, allowEditPackagePrice);
        dialogListener.bindTotals(orderData.orderInfo.getRoundedAmount(), orderData.minQuantity);
        orderItemTable.addRow(dialogListener);

        orderTotalText.setVisibility(View.VISIBLE);

        selectSpinnerById(orderData.orderInfo.priority);
        dateTextView.setText(orderData.currencyCode);
        deliveryTimeView.setText(orderData.vatCode);
        // Total equals amount minus discount minus the order's totalAmount. updateTotalsView later
        // adds the weight field.
        orderData.orderInfo.setTotal(orderData.orderInfo.getRoundedAmount() - orderData.orderInfo.getRoundedDiscount()
                - orderData.getTotalAmount());
    }

    // Two lines clash when they share a product, both have sub-promotions, and the last active
    // promotion id of each is the same (-1 when none is active). For rows 2 and 5 with the same
    // product and active promotion 77, the message names rows 2 and 5, using the 1-based rowIndex
    // set by rebuildProductTable.
    private String checkDuplicateLines() {
        int size = orderData.orderLines.size();
        OrderLine line = null;
        OrderLine compare = null;
        boolean isSameSalesStock = false;
        for (int i = 0; i < size; i++) {
            line = orderData.orderLines.get(i);
            long pmSelected = -1;
            int selected;
            selected = line.detail.subItems == null ? 0 : line.detail.subItems.size();
            if (selected == 0)
                continue;
            for (LinePromotion pm : line.detail.subItems) {
                if (pm.isActive) {
                    pmSelected = pm.promotionProgramId;
                }
            }
            for (int j = i + 1; j < size; j++) {
                long pmCompare = -1;
                compare = orderData.orderLines.get(j);
                if (compare.detail.productId == line.detail.productId) {
                    selected = compare.detail.subItems == null ? 0 : compare.detail.subItems.size();
                    if (selected == 0)
                        continue;
                    for (LinePromotion pmCompareItem : compare.detail.subItems) {
                        if (pmCompareItem.isActive) {
                            pmCompare = pmCompareItem.promotionProgramId;
                        }
                    }
                    if (pmCompare == pmSelected) {
                        isSameSalesStock = true;
                        break;
                    }
                }
            }
            if (isSameSalesStock)
                break;
        }

        if (isSameSalesStock) {
            return String.format("D\u00c3\u00b2ng [%s], v\u00c3\u00a0 d\u00c3\u00b2ng [%s] tr\u00c3\u00b9ng s\u00e1\u00ba\u00a3n ph\u00e1\u00ba\u00a9m, v\u00c3\u00a0 tr\u00c3\u00b9ng khuy\u00e1\u00ba\u00bfn m\u00c3\u00a3i ch\u00e1\u00bb\ufffdn!",
                    line.rowIndex + 1, compare.rowIndex + 1);
        } else {
            return "";
        }
    }

    // Resets and re-sums the header totals from the lines. Kind-5 product lines are forced
    // negative and summed into the weight field. With lines of 500 and 300 and a kind-5 line of
    // -100, amount is 800 and weight is -100, and updateTotalsView then shows 700.
    private void recalculateTotals() {
        orderData.orderInfo.setAmount(0d);
        orderData.orderInfo.setWeight(0d);
        orderData.orderInfo.setTotal(0d);
        orderData.orderInfo.setDiscount(0d);
        orderData.setTotalAmount(0d);

        int size = orderData.orderLines.size();
        for (int i = 0; i < size; i++) {
            OrderLine line = orderData.orderLines.get(i);
            line.detail.setAmount(line.detail.calcTotal());
            orderData.orderInfo.addAmount(line.detail.getRoundedAmount());

            line.quantityText = line.buildQuantityText();
        }

        size = orderData.productLines.size();
        for (int i = 0; i < size; i++) {
            OrderLine line = orderData.productLines.get(i);
            if (line.detail.programType == 5) { // tra thuong
                line.detail.quantity = -Math.abs(line.detail.quantity);
                line.detail.quantityRetail = -Math.abs(line.detail.quantityRetail);
                line.detail.quantityPackage = -Math.abs(line.detail.quantityPackage);
                line.detail.setAmount(line.detail.calcTotal());
                orderData.orderInfo.setWeight(orderData.orderInfo.getRoundedWeight()
                        + line.detail.getRoundedAmount());
            }
        }

        orderData.orderInfo.setTotal(orderData.orderInfo.getRoundedAmount() - orderData.orderInfo.getRoundedDiscount()
                - orderData.getTotalAmount());
    }

    /**
     * chuyển đổi từ ngày thành 1 chuỗi để kiểm tra
     */
    private void parseDeliveryDateTime() {
        // Splits a "Y-M-D h:m:s" value into currencyCode "D/M/Y" and vatCode "h:m". A time part
        // with fewer than three fields leaves vatCode as it was, and a missing time part sets
        // "00:00".
        String deliveryDateTime = orderData.orderInfo.deliveryDate;
        if (null != deliveryDateTime) {
            String[] dt = deliveryDateTime.split(" ");
            if (dt.length >= 1) {
                String[] parts = dt[0].trim().split("-");
                if (parts.length >= 3) {
                    String day = parts[2];
                    String month = parts[1];
                    String year = parts[0];
                    orderData.currencyCode = day + "/" + month + "/" + year;
                }
            }
            if (dt.length >= 2) {
                String[] parts = dt[1].trim().split(":");
                if (parts.length >= 3) {
                    String hour = parts[0];
                    String minute = parts[1];
                    orderData.vatCode = hour + ":" + minute;
                }
            } else {
                orderData.vatCode = "00:00";
            }
        }
    }

    // Stamps creation data and ids, sets the delivery date, and dispatches request 12 with a
    // loading dialog. applyOrderType must run before cancelReturnedLines, because it overwrites
    // orderInfo.quantity, which cancelReturnedLines then adds to.
    private void dispatchNewOrder() {
        if (!isDirty) {
            applyOrderType();
            cancelReturnedLines();
            isDirty = true;

            SaleOrder orderInfo = orderData.orderInfo;
            orderInfo.routingId = cusId;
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

            // An order whose priority is the "A" entry takes its creation time as delivery time,
            // re-parsed into the date and time texts.
            if (customerGroupId == orderData.orderInfo.priority) {
                orderData.orderInfo.deliveryDate = orderData.orderInfo.createDate;
                parseDeliveryDateTime();
            }

            // An empty delivery value, or one equal to ":00", falls back to the "A" priority and
            // the creation time.
            if (StringUtils.isNullOrEmpty(orderData.orderInfo.deliveryDate) || ":00".equals(orderData.orderInfo.deliveryDate)) {
                setDefaultStatus();
            }

            if (salesActivity != null) {
                salesActivity.showLoadingDialog(StringUtils.getString(R.string.loading), false);
            }
            ThreadState state = new ThreadState();
            state.data = orderData;
            state.listener = this;
            state.requestCode = 12;
            state.showLoading = true;
            ActionNavigator.getInstance().dispatch(state);
        }
    }

    // Unlike dispatchNewOrder, it keeps the existing creation data and ids and sends request 30.
    private void saveOrder() {
        // Same single-dispatch guard as dispatchNewOrder. It shares the isDirty flag, so once either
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
            state.requestCode = 30;

            ActionNavigator.getInstance().dispatch(state);
        }
    }

    // IN orders build the delivery date from the date and time texts. SO orders clear it and take
    // customerGroupId as their priority. Either way the order quantity is reset to minQuantity.
    private void applyOrderType() {
        if (orderType == 0) {
            orderData.orderInfo.orderType = "IN";
            String deliveryDate = DateUtils.combineDateTime(orderData.currencyCode, orderData.vatCode);
            orderData.orderInfo.deliveryDate = deliveryDate;
        } else {
            SaleOrder orderInfo = orderData.orderInfo;
            orderInfo.orderType = "SO";
            orderInfo.deliveryDate = "";
            // SO orders keep the priority id
            orderInfo.priority = customerGroupId;
        }
        orderData.orderInfo.quantity = orderData.minQuantity;
    }

    // Returns a message for the first line without lot information, using its 1-based position and
    // product code, or "" when every line has it.
    private String getInvalidLineMessage() {
        for (int i = 0, size = orderData.orderLines.size(); i < size; i++) {
            OrderLine line = orderData.orderLines.get(i);
            if (!line.detail.hasLotInfo) {
                return String.format("D\u00c3\u00b2ng [%s], s\u00e1\u00ba\u00a3n ph\u00e1\u00ba\u00a9m [%s] kh\u00c3\u00b4ng c\u00c3\u00b3 th\u00c3\u00b4ng tin l\u00c3\u00b4!",
                        i + 1, line.productCode);
            }
        }
        return "";
    }

    // Fills the priority spinner with the names of orderData.limits and then reselects the order's
    // priority.
    private void populateSpinner() {
        ArrayList<DocumentType> priorities = orderData.limits;
        if (priorities != null) {
            String[] filterStrings = new String[priorities.size()];
            // Spinner positions match limits indexes one to one. selectSpinnerById relies on
            // this to map an id to a position.
            for (int i = 0, n = orderData.limits.size(); i < n; i++) {
                filterStrings[i] = orderData.limits.get(i).getName();
            }

            StringSpinnerAdapter filterAdapter = new StringSpinnerAdapter(salesActivity, R.layout.simple_spinner_item, filterStrings);

            filterSpinner.setAdapter(filterAdapter);

            // When limits is null, the spinner keeps its old adapter and selection.
            selectSpinnerById(orderData.orderInfo.priority);
        }
    }

    public static void setDisableEdits(boolean disableEdits) {
        SaleOrderFragment.disableEdits = disableEdits;
    }

    // Rebuilds every promotion table. maxAmount and vatAmount are reset here because the row
    // builders add into them. Every promotion record is first marked inactive before
    // attachPromotions runs for each row.
    private void refreshTables() {
        orderData.maxAmount = 0L;
        orderData.vatAmount = 0.0;
        accumulationTable.clearAll();

        if (!accumulationTable.hasHeader()) {
            OrderLineRow headerProduct = new OrderLineRow(salesActivity, allowEditOrder);
            headerProduct.showHeaderTitles();
            accumulationTable.setHeader(headerProduct);
        }
        productTable.clearRows();
        packTable.clearRows();
        discountTable.clearRows();
        tierTable.clearRows();
        freeLineTable.clearRows();
        int size, i;

        for (SaleOrderPromotion promotion : orderData.promoLines) {
            promotion.isActiveFlag = false;
        }

        if (orderData.productLines.size() > 0) {
            size = orderData.productLines.size();
            for (i = 0; i < size; i++) {
                addProductLineRow(productTable, i);
            }
        }

        // When the full pack list (discountAll) is non-empty, only the first pack line gets a
        // visible flag, set to the opposite of hasCustomer.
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
                // Type-5 discount lines can be edited only on SO orders or on lineKind 3.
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
        // Free lines get a row only when they carry a positive discount or are of type 10. The
        // section is shown only if at least one row was added.
        if (orderData.freeLines.size() > 0) {
            boolean haveData = false;
            OrderLine data;

            size = orderData.freeLines.size();
            for (i = 0; i < size; i++) {
                data = orderData.freeLines.get(i);
                if (data.detail.getRoundedDiscountAmount() > 0.0 || data.lineType == 10) {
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
            accumulationTable.clearAll();
            totalPriceView.setVisibility(View.GONE);
        } else {
            layoutBottom.setVisibility(View.VISIBLE);
            totalPriceView.setVisibility(View.VISIBLE);
        }

        // The weight field is rebuilt from the kind-5 product lines, which are forced negative,
        // and the total is recomputed from amount, discount and totalAmount.
        orderData.orderInfo.setWeight(0.0);
        size = orderData.productLines.size();
        for (i = 0; i < size; i++) {
            OrderLine data = orderData.productLines.get(i);
            OrderDetail detail = data.detail;
            if (detail.programType == 5) {
                detail.quantity = -Math.abs(detail.quantity);
                detail.amount = -Math.abs(detail.amount);
                detail.totalWeight = -Math.abs(detail.totalWeight);
                detail.setAmount(detail.calcTotal());
                SaleOrder orderInfo = orderData.orderInfo;
                orderInfo.setWeight(orderInfo.getRoundedWeight() + data.detail.getRoundedAmount());
            }
        }

        SaleOrder orderInfo = orderData.orderInfo;
        orderInfo.setTotal(orderInfo.getRoundedAmount() -
                orderData.orderInfo.getRoundedDiscount() -
                orderData.getTotalAmount());
    }

    // Ids of 0 or below are ignored. There is no break, so if several limits share the id, the
    // last one is selected.
    private void selectSpinnerById(long id) {
        if (id > 0L) {
            for (int i = 0, n = orderData.limits.size(); i < n; i++) {
                if (orderData.limits.get(i).getId() == id) {
                    filterSpinner.setSelection(i);
                }
            }
        }
    }

    // Enables or disables the add and confirm buttons, the date, time and priority controls, and
    // the add buttons through setButtonsEnabled. For orders that are not new, it also sets the
    // auto-pay and key-shop checkboxes. An IN order's auto-pay stays unchecked and is overridden
    // again once the order is synced (approved not -1).
    private void setInputEnabled(boolean enabled) {
        DialogUtils.setButtonEnabled(btAddBill, enabled);
        DialogUtils.setButtonEnabled(btConfirmOrder, enabled);

        if (enabled) {
            ViewAccessController.getInstance().bindClickListener(dateTextView, this);
            ViewAccessController.getInstance().bindClickListener(deliveryTimeView, this);
            ViewAccessController.getInstance().applyAccessOverride(filterSpinner, 2);
        } else {
            ViewAccessController.getInstance().applyAccessOverride(filterSpinner, 3);
            dateTextView.setOnClickListener(null);
            deliveryTimeView.setOnClickListener(null);
        }

        setButtonsEnabled(enabled);

        if (orderData.lineKind != 0) {
            if (enabled) {
                ViewAccessController.getInstance().applyAccessOverride(cbAutoPay, 2);
                cbKeyShop.setEnabled(true);
            } else {
                ViewAccessController.getInstance().applyAccessOverride(cbAutoPay, 3);
                cbKeyShop.setEnabled(false);
            }

            if (orderType == 0) {
                cbAutoPay.setChecked(false);

                if (orderData.orderInfo.approved != -1) {
                    ViewAccessController.getInstance().applyAccessOverride(cbAutoPay, 3);
                }
            }
        }
    }

    // Edits call this with false so that a recalculation is needed before saving. Response 79 and
    // the handleResponse cases 12, 30 and 129 enable the buttons again.
    private void setButtonsEnabled(boolean enabled) {
        // The isPaid flag always follows the add-product and add-promotion buttons.
        orderData.isPaid = enabled;
        DialogUtils.setButtonEnabled(btAddProduct, enabled);
        DialogUtils.setButtonEnabled(btAddPromo, enabled);
    }

    // Binds the lines of a new order. Quantity, weight and amount are summed, the totals row is
    // added, and the promotion section is hidden because nothing has been calculated yet.
    private void bindOrderItems() {
        OrderProductRow row;
        OrderLine data;
        BigDecimal bigDecimalWeight;

        orderData.buildGroupTotals();
        headerInfo.bind(orderData);

        orderItemTable.clearRows();
        if (!orderItemTable.hasHeader()) {
            orderItemTable.setHeader(new OrderProductRow(salesActivity,
                    allowEditOrder, allowEditPrice, allowEditPackagePrice));
        }

        orderData.minQuantity = 0;
        orderData.orderInfo.totalWeight = 0;
        orderData.orderInfo.setAmount(0d);
        for (int i = 0, rowSize = orderData.orderLines.size(); i < rowSize; i++) {

            if (StringUtils.isNullOrEmpty(orderData.orderLines.get(i).priceText)) {
                orderData.orderLines.get(i).priceText = DialogUtils.formatPrice(orderData.orderLines.get(i).price, orderData.orderLines.get(i).digits);
            }
            if (StringUtils.isNullOrEmpty(orderData.orderLines.get(i).packagePriceText)) {
                orderData.orderLines.get(i).packagePriceText = DialogUtils.formatPrice(orderData.orderLines.get(i).packagePrice, orderData.orderLines.get(i).digits);
            }
            row = new OrderProductRow(salesActivity, allowEditOrder, allowEditPrice, allowEditPackagePrice);
            data = orderData.orderLines.get(i);
            data.index = i;
            row.setListener(this);
            row.setItemClickListener(this);
            // Quantity, weight and amount are summed from zero (set before the loop), so binding
            // again when the view is rebuilt does not double them.
            orderData.minQuantity += data.detail.quantity;

            bigDecimalWeight = new BigDecimal(StringUtils.formatNumber("#.###",
                    Double.valueOf(orderData.orderInfo.totalWeight))).add(new BigDecimal(
                    StringUtils.formatNumber("#.###", Double.valueOf(data.detail.totalWeight))));

            orderData.orderInfo.totalWeight = bigDecimalWeight.doubleValue();
            data.detail.setAmount(data.detail.calcTotal());
            orderData.orderInfo.addAmount(data.detail.getRoundedAmount());
            data.quantityText = data.buildQuantityText();
            row.bindOrderLine(data, allowDiscount);
            orderItemTable.addRow(row);
        }

        totalRow = new OrderProductRow(salesActivity, allowEditOrder, allowEditPrice, allowEditPackagePrice);
        totalRow.bindTotals(orderData.orderInfo.getRoundedAmount(), orderData.minQuantity);
        orderItemTable.addRow(totalRow);

        updateTotalsView();
        layoutBottom.setVisibility(View.GONE);
        totalPriceView.setVisibility(View.GONE);
        orderTotalText.setVisibility(View.VISIBLE);

        selectSpinnerById(orderData.orderInfo.priority);

        dateTextView.setText(orderData.currencyCode);
        deliveryTimeView.setText(orderData.vatCode);
    }

    // Builds the payment dialog once. With the custom keyboard enabled, both fields take no system
    // input and route clicks and focus to action 447, which opens the custom keyboard in this
    // dialog's window.
    private void showPaymentDialog() {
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
            etDiscountVat = etPayment = (VNMEditTextClearable) view.findViewById(R.id.etThanhToan);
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
            paymentDialog.setCancelable(false);
            paymentDialog.setOnDismissListener(this);
            Window window = paymentDialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
        // The flag stops a second show while it is true. It is set here and cleared in onDismiss.
        if (!isPaymentDialogShowing) {
            if (orderData != null) {
                // Both total and remaining start at the footer total. updateRemainingAmount then
                // subtracts the typed amounts from footer.remain.
                tvTotal.setText("" + StringUtils.formatMoney(orderData.footer.total));
                tvRemain.setText("" + StringUtils.formatMoney(orderData.footer.total));
            }

            isPaymentDialogShowing = true;
            dialogWindow = paymentDialog.getWindow();
            paymentDialog.show();
        }
    }

    // True when the product appears as a child of any discount line. The quantity actions then
    // rebuild the view so that the dependent discounts are shown again.
    private boolean needsPromotionRefresh(OrderLine productLine) {
        boolean result = false;

        for (OrderLine detail : orderData.discountLines) {
            for (OrderLine child : detail.subLines) {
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

    // Lines of mixed programme types open the promotion chooser instead. Otherwise each line's
    // quantity is recorded in both maps. Lines found in none of the four lists count as 0, and the
    // edited line takes the value typed in its row. discountMap keeps these starting values for a
    // cancel.
    private void showLineGroupDetail(ArrayList<OrderLine> listRemove, OrderLine productItem) {
        tmpProductList = listRemove;
        tmpProduct = productItem;
        if (!allSameGroup(listRemove)) {
            showPromotionDialog();
        } else {
            productQuantityMap = new HashMap<>();
            discountMap = new HashMap<>();

            int index;
            int packIndex;
            int discountIndex;
            int tierIndex;

            for (OrderLine detail : listRemove) {
                index = indexOfItem(detail, orderData.productLines);
                packIndex = indexOfItem(detail, orderData.packLines);
                discountIndex = indexOfItem(detail, orderData.discountLines);
                tierIndex = indexOfItem(detail, orderData.tierLines);

                detail.attachPromotions(orderData.promoLines);
                if (index < 0 && packIndex < 0 && discountIndex < 0 && tierIndex < 0) {
                    detail.detail.quantity = 0.0;
                } else if (detail.detail.productId == productItem.detail.productId
                        && ((OrderLineRow) productItem.rowView).totalEdit.getText().toString().length() > 0) {
                    // the line being edited takes the quantity typed in its row
                    try {
                        int quantity = DialogUtils.parseQuantity(((OrderLineRow) productItem.rowView).totalEdit.getText().toString(), productItem.digits);
                        detail.detail.quantity = quantity;
                    } catch (Exception e) {
                        DebugLog.errorStackTrace("", e);
                    }
                }

                productQuantityMap.put(detail.detail.productId,
                        (int) detail.detail.quantity);
                discountMap.put(detail.detail.productId,
                        (int) detail.detail.quantity);
            }
            // The dialog lists orderItems, which convertGroupQuantity set, not the group passed in
            // here.
            showChangeQuantityDialog();
        }
    }

    // Sends request 102 with the customer id and a priority code. Response 102 returns the
    // priority list stored in orderData.limits.
    private void openCustomerPicker(String priority, long cusId) {
        Bundle param = new Bundle();
        param.putString("cusID", String.valueOf(cusId));
        param.putString("priorityCode", priority);
        sendRequest(param, 102, ActionNavigator.getInstance());
    }

    // The dialog and its popup are created once with the currentLine of that moment. Later opens
    // only reload the popup's promotions, until actions 52 or 53 clear both.
    private void showPromoChooseDialog() {
        DebugLog.warn(TAG, "showPopupPromotionChooseDetail()");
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

    // Lists product codes of gift lines that have a product but no discount percent and no
    // programme id. These are the ordinary product lines plus the children of pack, discount and
    // tier lines. Duplicates are skipped. Only ", " between codes remains, but a trailing space is
    // kept, so "A, B, " becomes "A, B ". The order follows HashMap iteration.
    private String collectDistinctCodes() {
        StringBuilder builder = new StringBuilder();
        if (allowEditOrder) {
            HashMap<String, String> distinctCodes = new HashMap<>();
            ArrayList<OrderLine> allCodes = new ArrayList<>();
            for (OrderLine row : orderData.productLines) {
                int kind = row.detail.programType;
                if (kind != 1 && kind != 2 && kind != 4 && kind != 3 && kind != 5) {
                    allCodes.add(row);
                }
            }

            for (OrderLine row : orderData.packLines) {
                if (row.subLines.size() > 0) {
                    allCodes.addAll(row.subLines);
                }
            }

            for (OrderLine row : orderData.discountLines) {
                if (row.subLines.size() > 0) {
                    allCodes.addAll(row.subLines);
                }
            }

            for (OrderLine row : orderData.tierLines) {
                if (row.subLines.size() > 0) {
                    allCodes.addAll(row.subLines);
                }
            }

            for (OrderLine row : allCodes) {
                OrderDetail detail = row.detail;
                if (detail.productId > 0 && detail.discountPercent <= 0.0
                        && detail.programId <= 0L && !distinctCodes.containsValue(row.productCode)) {
                    String code = row.productCode;
                    distinctCodes.put(code, code);
                }
            }

            for (String code : distinctCodes.values()) {
                builder.append(code + ", ");
            }

            if (builder.length() >= 2)
                builder.replace(builder.length() - 2, builder.length() - 1, "");
        }
        return builder.toString();
    }

    // The popup is built with the details and allowEdit of the first call. Later calls reuse it
    // and only reload it with the current lineKind. Other dialogs are closed first, and this one
    // cannot be cancelled.
    private void showGiftChooseDialog(List<SaleOrderLotDetail> details, boolean allowEdit) {
        if (giftChooseDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(salesActivity, R.style.DarkAlertDialog);
            giftChoosePopup = new SaleOrderLotDetailView(salesActivity, this, details, allowEdit);
            builder.setView(giftChoosePopup.detailView);
            giftChooseDialog = builder.create();
            Window window = giftChooseDialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
        giftChoosePopup.loadDetails(orderData.lineKind);
        salesActivity.dismissAllDialogs();
        giftChooseDialog.setCancelable(false);
        giftChooseDialog.show();
    }

	// Requests code 27 for an existing order. Price generation is asked for only when lineKind is
	// 3. Response 27 is handled with 341.
	private void loadCustomerOrder(String order) {
		if (salesActivity != null) {
			salesActivity.showLoadingDialog(StringUtils.getString(R.string.loading), true);
		}
		
		boolean isPrice = orderData.lineKind == 3;
		Bundle bundle = new Bundle();
		bundle.putString("order", order);
		bundle.putLong("cusID", orderData.headerTotals.customerId);
		bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId());
		bundle.putString("staffId", GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId() + "");
		bundle.putBoolean("isNeedGenPrice", isPrice);
		bundle.putInt("cusTypeID", orderData.headerTotals.getChannelTypeId());
		sendRequest(bundle, 27, ActionNavigator.getInstance());
	}
	
	// Built once and reused. Each opening relists orderItems, links each line to its shared
	// per-product copy, and highlights the row of currentOrder's product. A row choice returns
	// through onRowAction 82.
	private void showPromotionDialog() {
        if(chooserDialog == null) {
        	AlertDialog.Builder chooserDialogBuilder = new AlertDialog.Builder(salesActivity, R.style.DarkAlertDialog);
        	View view = salesActivity.getLayoutInflater().inflate(R.layout.layout_select_product_promotion_view,null);
			promotionTable = (DMSTableView) view
					.findViewById(R.id.tbProductPromotionList);
			promotionTable.setListener(this);
			
			promotionCodeText = (TextView) view.findViewById(R.id.tvCTKMCode);
			promotionNameText = (TextView) view.findViewById(R.id.tvCTKMName);			
			
			btDialogClose = (Button) view.findViewById(R.id.btClosePopupPrograme);
			btDialogClose.setOnClickListener(this);
			
			SelectPromotionProductRow row = new SelectPromotionProductRow(salesActivity, promotionTable);
			bindTable(promotionTable, row);
			promotionTable.getPagingControl().setVisibility(View.GONE);
			chooserDialogBuilder.setView(view);
			chooserDialog = chooserDialogBuilder.create();
			chooserDialog.setCancelable(false);
			chooserDialog.setCanceledOnTouchOutside(false);
			Window chooserWindow = chooserDialog.getWindow();
			chooserWindow.setBackgroundDrawable(new ColorDrawable(
					Color.argb(0, 255, 255, 255)));
			
			 chooserWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
			 DialogUtils.dialogHeight(600));
		     chooserWindow.setGravity(Gravity.CENTER);
			
		}
		promotionCodeText.setText(currentOrder.detail.programCode);
		promotionNameText.setText(currentOrder.detail.promoName);
		promotionTable.clearRows();
		if(orderItems.size() > 0) {
			int i = 1;
			for (OrderLine item : orderItems) {
				attachPromoCopy(item);
				item.attachPromotions(orderData.promoLines);
				SelectPromotionProductRow row = new SelectPromotionProductRow(salesActivity, promotionTable);
				row.setClickable(true);
				row.setTag(i);
				row.bindRow(i, item);
				if(currentOrder.productCode.equals(item.productCode)) {
					row.setSelectedBackground();
				}
				row.setListener(this);
				promotionTable.addRow(row);
				i++;
			}
		} else {
			promotionTable.showEmptyView();
		}
		if(!chooserDialog.isShowing()) {
			chooserDialog.show();
		}
		
	}
	
	// Requests code 341 for a draft order. Its response shares the load handling with code 27.
	private void loadOrderById(String order) {
		if (salesActivity != null) {
			salesActivity.showLoadingDialog(StringUtils.getString(R.string.loading), true);
		}
		Bundle bundle = new Bundle();
		bundle.putString("order", order);
		bundle.putLong("cusID", orderData.headerTotals.customerId);
		bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId());
		bundle.putString("staffId", GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId() + "");
		sendRequest(bundle, 341, ActionNavigator.getInstance());
	}

	// Unlike the other popups, this dialog is inflated again on every call. Any copy still showing
	// is dismissed first, so only one exists at a time.
	private void showChangeQuantityDialog() {
		AlertDialog dialog = changeNumDialog;
		if (dialog != null && dialog.isShowing()) {
			changeNumDialog.dismiss();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(salesActivity, R.style.DarkAlertDialog);
		View view = salesActivity.getLayoutInflater().inflate(R.layout.layout_change_num_product_promotion_view, null);
		changeNumTable = (DMSTableView) view.findViewById(R.id.tbProductPromotionList);
		changeNumTable.setListener(this);
		changeNumCodeText = (TextView) view.findViewById(R.id.tvCTKMCode);
		changeNumNameText = (TextView) view.findViewById(R.id.tvCTKMName);
		btChangeNumClose = (Button) view.findViewById(R.id.btClosePopupPrograme);
		btChangeNumClose.setOnClickListener(this);
		btChangeNumConfirm = (Button) view.findViewById(R.id.btOKPopupProgrameChangeNum);
		btChangeNumConfirm.setOnClickListener(this);
		changeNumTable.setHeader(new ChangePromotionNumRow(salesActivity, changeNumTable));
		changeNumTable.getPagingControl().setVisibility(View.GONE);
		builder.setView(view);
		changeNumDialog = builder.create();
		changeNumDialog.setCanceledOnTouchOutside(false);
		changeNumDialog.setCancelable(false);
		Window window = changeNumDialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
		window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, DialogUtils.dialogHeight(600));
		window.setGravity(Gravity.CENTER);
		if (changeNumCodeText != null) {
			changeNumCodeText.setText(currentOrder.detail.programCode);
		}
		if (changeNumNameText != null) {
			changeNumNameText.setText(currentOrder.detail.promoName);
		}
		changeNumTable.clearRows();
		if (orderItems.size() > 0) {
			int i = 1;
			for (OrderLine item : orderItems) {
				ChangePromotionNumRow row = new ChangePromotionNumRow(salesActivity, changeNumTable);
				row.setClickable(true);
				row.setTag(i);
				row.setListener((com.jalrolix.dmscore.listener.ItemClickListener) this);
				row.bindRow(i, item);
				changeNumTable.addRow(row);
				i++;
			}
		} else {
			changeNumTable.showEmptyView();
		}
		if (!changeNumDialog.isShowing()) {
			changeNumWindow = window;
			changeNumDialog.show();
		}
	}
	
	// Maps a spinner position to a priority entry, or null when out of range.
	private DocumentType getOrderTypeAt(int which) {
		if (which >= 0 && which < orderData.limits.size()) {
			return orderData.limits.get(which); 
		}
		
		return null;
	}

	/**
	 * Puts the given lines back into the list that holds the current line, at the
	 * position of the first of them, keeping only those with a positive quantity.
	 */
	private void refreshItemTable(ArrayList<OrderLine> lines) {
		int productIndex = indexOfItem(currentOrder, orderData.productLines);
		int productPromotionIndex = indexOfItem(currentOrder, orderData.packLines);
		int groupPromotionIndex = indexOfItem(currentOrder, orderData.discountLines);
		int orderPromotionIndex = indexOfItem(currentOrder, orderData.tierLines);
		ArrayList<OrderLine> keptLines = new ArrayList<>();
		for (OrderLine line : lines) {
			if (line.detail.quantity > 0.0) {
				keptLines.add(line);
			}
		}
		ArrayList<OrderLine> target = new ArrayList<>();
		if (productIndex >= 0) {
			target = orderData.productLines;
		}
		if (productPromotionIndex >= 0) {
			target = orderData.packLines.get(productPromotionIndex).subLines;
		}
		if (groupPromotionIndex >= 0) {
			target = orderData.discountLines.get(groupPromotionIndex).subLines;
		}
		if (orderPromotionIndex >= 0) {
			target = orderData.tierLines.get(orderPromotionIndex).subLines;
		}
		if (target.size() > 0) {
			int insertIndex = -1;
			for (OrderLine line : lines) {
				int index = target.indexOf(line);
				if (index >= 0 && index < insertIndex || insertIndex == -1) {
					insertIndex = index;
				}
			}
			target.removeAll(lines);
			target.addAll(insertIndex, keptLines);
		}
		recalculateTotals();
		updateTotalsView();
	}

	// Opens screen 485 with the customer's ids, names, address, staff ids and visit flag. It
	// clears skipNextSelection on the customer list so that list reacts to its next selection.
	private void openCustomerDetail(CustomerListItem item) {
		CustomerListFragment listFragment = (CustomerListFragment) salesActivity.getFragmentManager()
				.findFragmentByTag(DialogUtils.getFragmentTag(CustomerListFragment.class));
		if (listFragment != null) {
			listFragment.skipNextSelection = false;
		}
		DialogUtils.hideLoadingDialog(salesActivity);
		String customerId = item.customer.getCustomerIdAsString();
		String customerCode = item.customer.getCustomerCode();
		String customerName = item.customer.getCustomerName();
		String address = item.customer.getAddress();
		int channelTypeId = item.customer.getChannelTypeId();
		int isOr = item.isOr;
		Customer customer = item.customer;
		String cashierStaffId = customer.cashierStaffId;
		String deliveryId = customer.deliveryId;
		Bundle bundle = new Bundle();
		bundle.putString("cusID", customerId);
		bundle.putString("cusCode", customerCode);
		bundle.putString("cusName", customerName);
		bundle.putString("customer add", address);
		bundle.putString("cashierStaffId", cashierStaffId);
		bundle.putString("deliveryId", deliveryId);
		bundle.putString("isOr", String.valueOf(isOr));
		bundle.putInt("cusTypeID", channelTypeId);
		bundle.putSerializable("CustomerListItem", item);
		switchFragment(bundle, 485, ActionNavigator.getInstance());
	}

	// Navigates with request 38 for the order's customer, after closing loading dialogs and
	// resetting the customer list's skip flag.
	private void requestCustomerInfo() {
		if (orderData.hasVat) {
			DialogUtils.hideLoadingDialog(salesActivity);
		}
		CustomerListFragment listFragment = (CustomerListFragment) salesActivity.getFragmentManager()
				.findFragmentByTag(DialogUtils.getFragmentTag(CustomerListFragment.class));
		if (listFragment != null) {
			listFragment.skipNextSelection = false;
		}
		DialogUtils.hideLoadingDialog(salesActivity);
		ThreadState req = new ThreadState();
		req.listener = this;
		Bundle bundle = new Bundle();
		bundle.putString("cusID", orderData.headerTotals.getCustomerIdAsString());
		req.data = bundle;
		req.requestCode = 38;
		ActionNavigator.getInstance().navigate(req);
	}

	// Requests the product picker (code 35) through SaleActionHandler. Products already excluded,
	// the customer and the order type are passed along. The picked items later return through
	// broadcast 84.
	private void requestProductList() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("listProductNotIn", orderData.excludedProducts);
		bundle.putString("cusID", orderData.headerTotals.getCustomerIdAsString());
		bundle.putInt("cusTypeID", orderData.headerTotals.getChannelTypeId());
		bundle.putString("ORDER_TYPE", orderData.orderInfo.orderType);
		ThreadState req = new ThreadState();
		req.listener = this;
		req.data = bundle;
		req.requestCode = 35;
		SaleActionHandler.getInstance().navigate(req);
		orderData.needLoadProducts = false;
	}

	// Kind-5 lines keep their original quantity in stockQuantity. That quantity is added to the
	// order quantity before the line's quantity, amount and discount are made negative, together
	// with the quantity of a linked line. The line's rounded amount is then added to the order
	// amount.
	private void cancelReturnedLines() {
		int size = orderData.productLines.size();
		for (int i = 0; i < size; i++) {
			OrderLine line = orderData.productLines.get(i);
			OrderDetail detail = line.detail;
			// lines of this type are kept with negative values
			if (detail.programType == 5) {
				detail.stockQuantity = detail.quantity;
				SaleOrder orderInfo = orderData.orderInfo;
				orderInfo.quantity = (long) (orderInfo.quantity + detail.quantity);
				detail.quantity = -Math.abs(detail.quantity);
				detail.amount = -Math.abs(detail.amount);
				detail.discountAmount = -Math.abs(detail.discountAmount);
				OrderLine linkedLine = line.linkedLine;
				if (linkedLine != null) {
					OrderDetail linkedDetail = linkedLine.detail;
					linkedDetail.quantity = -Math.abs(linkedDetail.quantity);
				}
				orderData.orderInfo.addAmount(line.detail.getRoundedAmount());
			}
		}
	}

	// A syncState of 0 marks the visit with flag 1 and returns to the customer order. Any other
	// state logs the order step and opens the customer detail for customerItem.
	private void openOrderDetail(String message) {
		int visitFlag;
		if (orderData.orderInfo.synState == 0) {
			visitFlag = 1;
		} else {
			visitFlag = 0;
		}
		// Records an action log of type "4" with the visit start, order id, customer, flag and the
		// current action's coordinates. The current action must exist.
		ActionLog action = GlobalInfo.getInstance().getProfile().getCurrentAction();
		GlobalBaseActivity activity = salesActivity;
		String startTime = orderData.visitStartTime;
		String orderId = String.valueOf(orderData.orderInfo.saleOrderId);
		long customerId = orderData.headerTotals.customerId;
		String flag = String.valueOf(visitFlag);
		Customer customer = action.customer;
		activity.saveActionLog(startTime, "4", orderId, customerId, flag, customer.lat, customer.lng, action.routingId);
		salesActivity.refreshMenu();
		// The visit has an order now: the close-door button goes, whichever branch follows.
		salesActivity.hideCloseButton();
		if (visitFlag == 1) {
			openOrderPage();
		} else {
			salesActivity.appendStepLog("3", "Dat hang", false);
			openCustomerDetail(customerItem);
		}
	}

	// Replaces the chosen line in the chooser (row action 82) only when the product differs. The
	// new quantity is its requested quantity scaled by received over maximum, so requested 12 with
	// 1 of 2 received gives 6.
	private void replaceOrderLine(OrderLine newLine, OrderLine oldLine) {
		if (newLine.detail.productId != oldLine.detail.productId) {
			int lineType = newLine.lineType;
			if (lineType == 0) {
				int index = orderData.productLines.indexOf(oldLine);
				if (index >= 0) {
					SaleOrderPromotion promotion = oldLine.promotion;
					OrderDetail detail = newLine.detail;
					if (promotion != null) {
						detail.quantity = promotion.quantityReceived * detail.requestedQuantity / promotion.quantityReceivedMax;
					} else {
						detail.quantity = detail.requestedQuantity * 1;
					}
					orderData.productLines.set(index, newLine);
				}
			} else if (lineType == 3 || lineType == 6 || lineType == 9) {
				ArrayList<OrderLine> groups = new ArrayList<>();
				if (lineType == 3) {
					groups = orderData.packLines;
				} else if (lineType == 6) {
					groups = orderData.discountLines;
				} else if (lineType == 9) {
					groups = orderData.tierLines;
				}
				for (OrderLine group : groups) {
					int index = group.subLines.indexOf(oldLine);
					if (index >= 0) {
						SaleOrderPromotion promotion = oldLine.promotion;
						OrderDetail detail = newLine.detail;
						if (promotion != null) {
							detail.quantity = promotion.quantityReceived * detail.requestedQuantity / promotion.quantityReceivedMax;
						} else {
							detail.quantity = detail.requestedQuantity * 1;
						}
						group.subLines.set(index, newLine);
						break;
					}
				}
			}
			// The promotion's used quantity swaps the old requested quantity for the new one, so
			// 10 used, 4 old and 6 new gives 12. Sibling lines of the same programme group then
			// have their quantities reset.
			orderData.resetPromoQuantities();
			for (SaleOrderPromotion promotion : orderData.promoLines) {
				String code = newLine.detail.programCode;
				if (code == null || !code.equals(promotion.promotionProgramCode)) {
					continue;
				}
				OrderDetail detail = newLine.detail;
				if (detail.productGroupId == promotion.productGroupId && detail.groupLevelId == promotion.groupLevelId) {
					promotion.usedQuantity = (promotion.usedQuantity -= oldLine.detail.requestedQuantity) + detail.requestedQuantity;
					break;
				}
			}
			if (lineType == 0) {
				for (OrderLine line : orderData.productLines) {
					String code = newLine.detail.programCode;
					if (code != null && code.equals(line.detail.programCode)) {
						OrderDetail detail = newLine.detail;
						OrderDetail lineDetail = line.detail;
						if (detail.productGroupId == lineDetail.productGroupId
								&& detail.groupLevelId == lineDetail.groupLevelId) {
							SaleOrderPromotion promotion = line.promotion;
							if (promotion != null) {
								int maxQuantity = oldLine.promotion.quantityReceivedMax;
								promotion.quantityReceived = maxQuantity;
								lineDetail.quantity = detail.requestedQuantity * maxQuantity / maxQuantity;
								continue;
							}
							lineDetail.quantity = lineDetail.requestedQuantity * 1;
						}
					}
				}
			} else if (lineType == 3 || lineType == 6 || lineType == 9) {
				ArrayList<OrderLine> groups = new ArrayList<>();
				if (lineType == 3) {
					groups = orderData.packLines;
				} else if (lineType == 6) {
					groups = orderData.discountLines;
				} else if (lineType == 9) {
					groups = orderData.tierLines;
				}
				for (OrderLine group : groups) {
					if (group.subLines.indexOf(newLine) >= 0) {
						for (OrderLine child : group.subLines) {
							SaleOrderPromotion promotion = child.promotion;
							if (promotion != null) {
								int maxQuantity = oldLine.promotion.quantityReceivedMax;
								promotion.quantityReceived = maxQuantity;
								child.detail.quantity = newLine.detail.requestedQuantity * maxQuantity / maxQuantity;
								continue;
							}
							OrderDetail childDetail = child.detail;
							childDetail.quantity = childDetail.requestedQuantity * 1;
						}
						break;
					}
				}
			}
			// Rebuilds the tables, the totals and the edit state after the swap.
			rebuildProductTable();
			recalculateTotals();
			updateTotalsView();
			updateEditState();
		}
	}
	
	// Registers a pending request for an isOr visit whose end time is set. When products remain,
	// it notifies the remaining-product screen (141). Loading is hidden when products remain or
	// the order changed.
	private void reloadOrderView() {
		ActionLog action = GlobalInfo.getInstance().getProfile().getCurrentAction();
		if (action != null && action.isOr == 1
				&& StringUtils.isNotEmpty(action.endTime)) {
			salesActivity.setPendingRequest(action.objectType, "0", null, this);
		}
		
		if (orderData.hasVat) {
			RemainProductFragment frag = (RemainProductFragment) findFragment(DialogUtils.getFragmentTag(RemainProductFragment.class));
			if (frag != null) {
				frag.onBroadcastReceived(141, null);
			}
			DialogUtils.hideLoadingDialog(salesActivity);
		} else if (orderData.isCancelled) {
			DialogUtils.hideLoadingDialog(salesActivity);
		}
	}
	
	// Returns true when leaving needs a dialog. State 1 asks to confirm, passing whatOrder with
	// codes 22 and 43. State 2 asks only when called with -1 while this fragment is the current
	// screen (codes 21 and 19). isItemEnabled negates the result, so the menu item stays blocked
	// while the dialog decides.
	private boolean confirmExit(int whatOrder) {
		boolean exit = false;
		int state = computeEditState();
		if (state == 1) {
			applyFocusedQuantityInputs();
			SpannableTextBuilder builder = new SpannableTextBuilder();
			builder.appendText(StringUtils.getString(R.string.TEXT_CONFIRM_EXIT_ORDER), R.color.BLACK, 0);
			builder.appendRaw("\n");
			builder.appendStyled(StringUtils.getString(R.string.TEXT_CONFIRM_EXIT_ORDER_NOTIFY),
					ColorUtils.getColor(R.color.RED), 1, 20);
			
			DialogUtils.showConfirmDialog(this, salesActivity, builder.build(),
					StringUtils.getString(R.string.TEXT_AGREE), 22,
					StringUtils.getString(R.string.TEXT_DENY), 43, whatOrder, false, false);
			exit = true;
		} else if (state == 2 && whatOrder == -1
				&& DialogUtils.getFragmentTag(SaleOrderFragment.class).equals(GlobalInfo.getInstance().getCurrentTag())) {
			exit = true;
			DialogUtils.showTwoButtonDialog(this, salesActivity,
					StringUtils.getString(R.string.TEXT_CONFIRM_EXIT_ORDER_VISITED),
					StringUtils.getString(R.string.TEXT_AGREE), 21,
						StringUtils.getString(R.string.TEXT_CANCEL), 19, null);
		} else if (state == 0) {
			ActionLog action = GlobalInfo.getInstance().getProfile().getCurrentAction();
			if (action != null && action.isOr == 1) {
				StringUtils.isNotEmpty(action.endTime);
			}
		}
		
		return exit;
	}
	
	// Sets the priority to the first limit whose document code is "A" and the delivery date to the
	// creation date.
	private void setDefaultStatus() {
		for (int i = 0, size = orderData.limits.size(); i < size; i++) {
			DocumentType limit = orderData.limits.get(i);
			if ("A".equals(limit.getDocumentCode())) {
				orderData.orderInfo.priority = limit.getDocumentId();
				break;
			}
		}
		
		orderData.orderInfo.deliveryDate = orderData.orderInfo.createDate;
	}
	
	// Priority "A" delivers at creation time. Other priorities take the delivery date built from
	// the date and time texts. Priority "C" also fails when delivery is before creation. A date
	// that cannot be parsed is only logged and counts as valid.
	private boolean validateDates() {
		boolean renew = true;
		
		String status = "";
		for (int i = 0, size = orderData.limits.size(); i < size; i++) {
			DocumentType limit = orderData.limits.get(i);
			if (limit.getDocumentId() == orderData.orderInfo.priority) {
				status = limit.getDocumentCode();
				break;
			}
		}
		
		if ("A".equals(status)) {
			orderData.orderInfo.deliveryDate = orderData.orderInfo.createDate;
			parseDeliveryDateTime();
		} else {
			orderData.orderInfo.deliveryDate = DateUtils.addDuration(orderData.currencyCode, orderData.vatCode);
		}
		
		// the delivery date may not be earlier than the creation date
		if ("C".equals(status)) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date from = formatter.parse(orderData.orderInfo.createDate);
				Date to = formatter.parse(orderData.orderInfo.deliveryDate);
				if (to.compareTo(from) < 0) {
					renew = false;
				}
			} catch (ParseException e) {
				DebugLog.warn("", CrashHandler.getStackTraceText(e));
			}
		}
		
		return renew;
	}
	
	// Starts a new order as unapproved, of type IN or SO, from source 2, with the current shop and
	// staff. Order, creation and delivery times are all set to now. Save buttons stay off until
	// the first recalculation.
	private void initNewOrder() {
		orderData.orderInfo.createUser = GlobalInfo.getInstance().getProfile().getStaffInfo().getUserName();
		orderData.orderInfo.approved = 0;
		if (orderType == 0) {
			orderData.orderInfo.orderType = "IN";
		} else {
			orderData.orderInfo.orderType = "SO";
		}
		orderData.orderInfo.orderSource = 2;
		orderData.orderInfo.shopId = Integer.parseInt(GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId());
		orderData.orderInfo.shopCode = GlobalInfo.getInstance().getProfile().getStaffInfo().getShopCode();
		orderData.orderInfo.staffId = GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId();
		orderData.pageCount = orderData.orderInfo.staffId;
		orderData.orderInfo.orderDate = DateUtils.getCurrentDateTime();
		orderData.orderInfo.createDate = orderData.orderInfo.orderDate;		
		orderData.orderInfo.accountDate = DateUtils.convertFormat(orderData.orderInfo.createDate,
					"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
		orderData.orderInfo.deliveryDate = orderData.orderInfo.orderDate;
		orderData.orderMode = 0;
		setButtonsEnabled(false);
	}

    // Returns View.GONE when leaving opened a confirmation dialog, and -1 otherwise.
    public int getPresaleVisibility() {
        awaitingSave = confirmExit(-1);
        return awaitingSave ? View.GONE : -1;

    }

    /**
     * Kiểm tra nếu số lượng nhập vào 0, hoặc giá trị lượng thưc thu không được để trống
     *
     * @return index of the first invalid row, or -1 if all rows are valid
     */
    private int validateRealOrder() {
        int i, size = orderData.orderLines.size();
        OrderLine line;
        for (i = 0; i < size; i++) {
            line = orderData.orderLines.get(i);
            // The format check is skipped when the input is blank after trimming. The line's
            // quantity text (the row's input) must be non-null, because trim() is called on it.
            if (!DialogUtils.isValidNumber(line.quantity) && !StringUtils.isEmpty(line.quantity.trim())) {
                salesActivity.showMessage(StringUtils.getString(R.string.ERROR_INVALID_REAL_ORDER));
                return i;
            }
            if (line.detail.quantity == 0) {
                if (StringUtils.isEmpty(line.quantity.trim())) {
                    salesActivity.showMessage(StringUtils.getString(R.string.ERROR_INVALID_REAL_ORDER_EMPTY));
                } else {
                    salesActivity.showMessage(StringUtils.getString(R.string.ERROR_INVALID_REAL_ORDER_0));
                }
                return i;
            }
        }
        return -1;
    }

    /**
     * Cap nhat thong tin don hang
     */
    private void updateTotalsView() {
        orderData.orderInfo.setTotal(orderData.orderInfo.getRoundedAmount() - orderData.orderInfo.getRoundedDiscount()
                - orderData.getTotalAmount() + orderData.orderInfo.getRoundedWeight());
        SpannableTextBuilder builder = new SpannableTextBuilder();
        builder.append(StringUtils.getString(R.string.TEXT_TOTAL_MONEY_PLUS_VAT) + " ", ColorUtils.getColor(R.color.BLACK),
                Typeface.BOLD);
        builder.append(StringUtils.formatMoney(orderData.orderInfo.getRoundedTotal()), ColorUtils.getColor(R.color.RED),
                Typeface.BOLD);
        StringUtils.setText(discountView, builder.build());
        StringUtils.setText(lblOrderDate, builder.build());

        builder = new SpannableTextBuilder();
        builder.append(StringUtils.getString(R.string.TEXT_TOTAL_MONEY_AMOUNT) + " ", ColorUtils.getColor(R.color.BLACK),
                Typeface.BOLD);
        builder.append(StringUtils.formatMoney(orderData.orderInfo.getRoundedAmount() + orderData.orderInfo.getRoundedWeight()),
                ColorUtils.getColor(R.color.RED), Typeface.BOLD);
        StringUtils.setText(amountLabel, builder.build());
        StringUtils.setText(lblDeliveryDate, builder.build());

        builder = new SpannableTextBuilder();
        builder.append(StringUtils.getString(R.string.TEXT_TOTAL_MONEY_DISCOUNT) + " ", ColorUtils.getColor(R.color.BLACK),
                Typeface.BOLD);
        builder.append(StringUtils.formatMoney(orderData.orderInfo.getRoundedDiscount()),
                ColorUtils.getColor(R.color.RED), Typeface.BOLD);
        StringUtils.setText(customerText, builder.build());
        StringUtils.setText(lblTotal, builder.build());
    }

    /**
     * Shows the promotion quantity message, or hides it when there is none.
     */
    private void showQuantityMessage() {
        try {
            orderData.recalcLines();
            String promoDis = orderData.resultsByPromo.size() > 0 ? orderData.buildPromotionText() : "";
            if (!StringUtils.isEmpty(promoDis)) {
                tvMessageQuantity.setText(promoDis);
                tvMessageQuantity.setVisibility(View.VISIBLE);
            } else {
                tvMessageQuantity.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            DebugLog.warn("", CrashHandler.getStackTraceText(ex));
        }
    }

    void postRefreshEvent() {
        // The two discount fields read in updateRemainingAmount are copied onto the order just
        // before dispatch. The receiver therefore sees the values from the last calculation, not
        // whatever is typed now. Note that subtotal takes the VAT discount and lineDiscount takes
        // the plain discount.
        orderData.subtotal = discountVat;
        orderData.lineDiscount = discountTotal;
        ThreadState ts = new ThreadState();
        ts.payload = orderData;
        ts.listener = this;
        // action code of the recalculation request
        ts.requestCode = 342;
        ActionNavigator.getInstance().dispatch(ts);
    }

    // Flags whether the line's quantity reaches its amount limit and its maximum. The amount is
    // rounded to a whole number. The line's totalWeight is added into orderData.vatAmount through
    // a DecimalCalculator.
    public void addProductLineRow(DMSTableView table, int position) {
        OrderLineRow row = null;
        orderData.productLines.get(position).amountReached = DialogUtils.reachesLimit(
                orderData.productLines.get(position).amountLimit, orderData.productLines
                        .get(position).detail.quantity);
        orderData.productLines
                .get(position).maxAmountReached = DialogUtils.reachesLimit(
                orderData.productLines.get(position).maxAmount,
                orderData.productLines.get(position).detail.quantity);

        row = new OrderLineRow(salesActivity, allowEditOrder);
        row.setActionListener(this);
        OrderLine line = orderData.productLines.get(position);
        line.index = position;
        orderData.maxAmount += line.detail.quantity;
        double total = line.detail.calcTotal();
        line.detail.setAmount(Math.round(total));

        DecimalCalculator dc = new DecimalCalculator(
                StringUtils.formatDecimal("#.###", orderData.vatAmount))
                .add(new BigDecimal(line.detail.totalWeight)).round();

        orderData.vatAmount = dc.result();
        line.orderType = orderData.orderInfo.orderType;
        line.attachPromotions(orderData.promoLines);
        // For editable SO orders, a free line within its limit gets its alternate status back once
        // its promotion is fully received. Lines without that limit get status 2 if free and 1
        // otherwise.
        if ((orderData.lineKind == 3 || orderData.lineKind == 0 || orderData.orderInfo.approved == -1)
                && orderType == 1) {
            if (line.amountLimit > 0 && line.linkedLine != null
                    && !(line.linkedLine.detail.quantity > line.amountLimit)) {
                if (line.freeItem) {
                    if (line.promotion != null && line.promotion.quantityReceived == line.promotion.quantityReceivedMax) {
                        line.lineStatus = line.lineStatusAlt;
                    }
                }
            } else {
                if (line.freeItem) {
                    line.lineStatus = 2;
                } else {
                    line.lineStatus = 1;
                }
            }
        }
        row.bindWithOptions(line, allowDiscount);

        if (orderData.lineKind != 0 && orderData.lineKind != 3 && orderData.orderInfo.approved != -1) {
            row.totalEdit.setEnabled(false);
        }

        // add row after finish recalc
        table.addRow(row);

    }

    // remaining amount after both discounts
    void updateRemainingAmount() {
        discountTotal = StringUtils.parseNumber(
                StringUtils.stripSeparators(etDiscount.getText().toString()));

        discountVat = StringUtils.parseNumber(
                StringUtils.stripSeparators(etDiscountVat.getText().toString()));
        double remainingNumber = orderData.footer.remain - discountTotal - discountVat;
        StringUtils.setNumberText(tvRemain, remainingNumber);

    }

    // Stores the group and selected line for the dialogs and rebuilds productQuantityMap from the
    // group's quantities. It then caps the edited row with validateQuantityInput and returns that
    // capped result.
    public ConvertResult convertGroupQuantity(ArrayList<OrderLine> toCalcList,
                                             OrderLine selectedLine, OrderLineRow row) {
        orderItems = toCalcList;
        currentOrder = selectedLine;
        productQuantityMap = new HashMap<Integer, Integer>();

        for (OrderLine line : toCalcList) {
            int si = indexOfItem(line, orderData.productLines);
            int pi = indexOfItem(line, orderData.packLines);
            int di = indexOfItem(line, orderData.discountLines);
            int ti = indexOfItem(line, orderData.tierLines);
            // Items not found in any of the four line lists have their quantity and package and retail counts reset
            // to 0. Only the selected product is re-parsed from its edit box. Other matching items
            // keep their previous values.
            if (si < 0 && pi < 0 && di < 0 && ti < 0) {
                line.detail.quantity = 0;
                line.detail.quantityPackage = 0;
                line.detail.quantityRetail = 0;
            } else {
                if (line.detail.productId == selectedLine.detail.productId && ((OrderLineRow) selectedLine.rowView).totalEdit.getText().toString().length() > 0) {
                    // if it's from the selected one
                    try {
                        ConvertResult result = DialogUtils.convertQuantity(((OrderLineRow) selectedLine.rowView).totalEdit.getText().toString(),
                                selectedLine.convfact);

                        line.detail.quantity = result.total;
                        line.detail.quantityPackage = result.packageQuantity;
                        line.detail.quantityRetail = result.retailQuantity;
                    } catch (Exception e) {
                        DebugLog.errorStackTrace("", e);

                    }
                }
            }

            productQuantityMap.put(line.detail.productId, (int) line.detail.quantity);
        }
        return validateQuantityInput(row.totalEdit, selectedLine);

    }

    // The first pass collects every line whose amount or quantity limit is reached, or whose free
    // allowance is used up, into one message. Otherwise the second pass stops at the first line
    // whose unit or package price is outside tolerance. For base 100 with tolerances 5 and 10, the
    // bounds shown are 95 and 110.
    private String buildPriceValidationMessage() {

        int i;
        String result = "";
        OrderDetail detail;
        OrderLine line;
        boolean unique = true;

        String newLine = "";
        // check for units

        boolean isUnits = false;
        for (i = 0; i < orderData.orderLines.size(); i++) {
            line = orderData.orderLines.get(i);
            detail = line.detail;
            //unit validation section
            if ((detail.amountLimit > 0 && (detail.amountReached || detail.maxAmountFree <= 0)
                    || (detail.quantityLimit > 0 && (detail.quantityReached || detail.maxQuantityFree <= 0)))) {
                isUnits = true;
                result += (unique ? newLine : ", ") + line.productId + " - " + line.productName;
                unique = false;
            }
        }

        if (isUnits) {
            return StringUtils.formatString(R.string.TEXT_VALIDATE_PRICE_ORDER, result);
        }
        for (i = 0; i < orderData.orderLines.size(); i++) {
            line = orderData.orderLines.get(i);

            detail = line.detail;
            if (!detail.isPriceWithinTolerance()) {
                result += line.productId + " - " + line.productName;
                // A negative lower tolerance turns off the lower check, so the message
                // gives only the upper bound, base + add. A negative upper tolerance (no upper check) means only the
                // lower bound, base - diff, is shown. Otherwise both bounds are shown. The package
                // branch below follows the same rules.
                if (detail.priceLowerTolerance < 0) {
                    return StringUtils.formatString(R.string.TEXT_VALIDATE_CHANGE_PRICE_RETAIL_NON_SUB_ORDER,
                            result, detail.priceLowerLimit + detail.priceUpperTolerance);
                }
                if (detail.priceUpperTolerance < 0) {
                    return StringUtils.formatString(R.string.TEXT_VALIDATE_CHANGE_PRICE_RETAIL_NON_ADD_ORDER,
                            result, detail.priceLowerLimit - detail.priceLowerTolerance);
                }
                return StringUtils.formatString(R.string.TEXT_VALIDATE_CHANGE_PRICE_RETAIL_ORDER, result,
                        detail.priceLowerLimit - detail.priceLowerTolerance, detail.priceLowerLimit + detail.priceUpperTolerance);

            }
            if (!detail.isPackagePriceWithinTolerance()) {
                result += line.productId + " - " + line.productName;
                if (detail.packagePriceLowerTolerance < 0) {
                    return StringUtils.formatString(R.string.TEXT_VALIDATE_CHANGE_PRICE_PACKAGE_NON_SUB_ORDER,
                            result, detail.packagePriceLimit + detail.packagePriceUpperTolerance);
                }
                if (detail.packagePriceUpperTolerance < 0) {
                    return StringUtils.formatString(R.string.TEXT_VALIDATE_CHANGE_PRICE_PACKAGE_NON_ADD_ORDER,
                            result, detail.packagePriceLimit - detail.packagePriceLowerTolerance);
                }
                return StringUtils.formatString(R.string.TEXT_VALIDATE_CHANGE_PRICE_PACKAGE_ORDER,
                        result, detail.packagePriceLimit - detail.packagePriceLowerTolerance, detail.packagePriceLimit + detail.packagePriceUpperTolerance);

            }
        }

        return "";
    }

    /**
     * Bind cac view trong fragment
     *
     * @param fragment the fragment's root view
     */
    private void bindViews(View fragment) {
        headerInfo = fragment.findViewById(R.id.headerOrderInfo);
        // BAN HANG
        btAddBill = (Button) ViewAccessController.getInstance().setupView(fragment,
                R.id.btAddBill, AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_THEMHANG);
        ViewAccessController.getInstance().bindClickListener(btAddBill, this);

        btConfirmOrder = (Button) ViewAccessController.getInstance().setupView(fragment,
                R.id.btnCalPromotion, AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_TINHKHUYENMAI);
        ViewAccessController.getInstance().bindClickListener(btConfirmOrder, this);
        addButton = (Button) ViewAccessController.getInstance().setupView(fragment,
                R.id.btnSkip, AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_BOQUA);
        if (orderData.lineKind == 0) {
            addButton.setText(R.string.TEXT_BUTTON_NEXT);
        } else {
            addButton.setText(R.string.TEXT_BACK);
        }
        ViewAccessController.getInstance().bindClickListener(addButton, this);
        // Several fields are assigned in pairs to one view here. Code that writes through either
        // name updates the same widget.
        orderTotalText = tvProductListTitle = (TextView) fragment.findViewById(R.id.tvTextTitleListProduct);
        orderItemTable = (DMSTableView) fragment.findViewById(R.id.tbProducts);// bảng danh sach sp chọn mua
        totalPriceView = (TextView) fragment.findViewById(R.id.tvTextPromotionProduct);// tiêu đề khuyen mai sp
        layoutBottom = (LinearLayout) fragment.findViewById(R.id.llPromotionProducts);
        // BAGIAMGIA HEADER
        accumulationTable = (DMSTableView) fragment.findViewById(R.id.headerPromotionProducts);// bảng tieu
        accumulationTable.setShowEmptyMessage(false);
        // đề CTKM SP
        productTable = (DMSTableView) fragment.findViewById(R.id.tbPromotionProducts);// bảng kqua CTKM
        productTable.setShowEmptyMessage(false);

        discountView = (TextView) ViewAccessController.getInstance().setupView(fragment,
                R.id.tvTotalAmount, AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_TONGTIEN);//tổng tiền thanh toan
        amountLabel = (TextView) ViewAccessController.getInstance().setupView(fragment,
                R.id.tvTotalAmountNoVAT, AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_TONGTIEN);//tổng tiền
        // chưa thuê vat
        customerText = (TextView) ViewAccessController.getInstance().setupView(fragment,
                R.id.tvTotalCKMH, AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_TONGTIEN);//tổng tiền chiet khau mat hang

        btAddPromo = (Button) ViewAccessController.getInstance().setupView(fragment,
                R.id.btSaveAndSend, AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_LUUVACHUYEN);
        ViewAccessController.getInstance().bindClickListener(btAddPromo, this);
        ViewAccessController.getInstance().setupView(fragment, R.id.tvTpriority, AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_MUCDOKHAN);
        filterSpinner = (Spinner) ViewAccessController.getInstance().setupView(fragment,
                R.id.spinnerPriority, AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_MUCDOKHAN);
        ViewAccessController.getInstance().bindSpinnerSelection(filterSpinner, this);
        tvNote = (TextView) ViewAccessController.getInstance().setupView(fragment,
                R.id.tvTextTime, AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_THOIGIANGIAOHANG);
        dateTextView = (TextView) ViewAccessController.getInstance().setupView(fragment,
                R.id.tvDeliveryDate, AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_THOIGIANGIAOHANG);
        ViewAccessController.getInstance().bindClickListener(dateTextView, this);
        deliveryTimeView = (TextView) ViewAccessController.getInstance().setupView(fragment,
                R.id.tvDeliveryTime, AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_THOIGIANGIAOHANG);
        ViewAccessController.getInstance().bindClickListener(deliveryTimeView, this);
        tvMessageQuantity = (TextView) fragment.findViewById(R.id.tvMessageCheckQuantityReceive);
        // VANSALES
        lblOrderDate = (TextView) ViewAccessController.getInstance().setupGoneView(fragment,
                R.id.tvTotalAmountVansales, AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_TONGTIEN_VALSALE);
        lblDeliveryDate = (TextView) ViewAccessController.getInstance().setupGoneView(fragment,
                R.id.tvTotalAmountNoVatVansales,
                AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_TONGTIEN_VALSALE);
        lblTotal = (TextView) ViewAccessController.getInstance().setupGoneView(fragment,
                R.id.tvCKMHVansales, AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_TONGTIEN_VALSALE);
        btAddProduct = (Button) ViewAccessController.getInstance().setupGoneView(fragment,
                R.id.btSave, AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_LUU);
        ViewAccessController.getInstance().bindClickListener(btAddProduct, this);

        cbAutoPay = (CheckBox) ViewAccessController.getInstance().setupView(fragment, R.id.cbOrder,
                AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_DATHANG);
        ViewAccessController.getInstance().bindClickListener(cbAutoPay, this);
        cbKeyShop = (CheckBox) ViewAccessController.getInstance().setupView(fragment,
                R.id.cbKeyShop, AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_KEYSHOP);
        ViewAccessController.getInstance().bindClickListener(cbKeyShop, this);
        // The key-shop box starts from the order's recalculated flag. Its visibility here follows
        // isBusy, and response 504 sets it again.
        cbKeyShop.setChecked(orderData.recalculated);
        cbKeyShop.setVisibility(isBusy ? View.VISIBLE : View.GONE);

        layoutDetails = (LinearLayout)  fragment.findViewById(R.id.llOrderPresale);
        if (!allowEditOrder) {
            discountView.setVisibility(View.GONE);
            amountLabel.setVisibility(View.GONE);
            customerText.setVisibility(View.GONE);
            lblOrderDate.setVisibility(View.GONE);
            lblDeliveryDate.setVisibility(View.GONE);
            lblTotal.setVisibility(View.GONE);
        }

        // An auto-promo order is forced to orderType 0 before the views below are configured. This
        // also changes the status rules in addProductLineRow.
        if (orderData.autoPromo) {
            orderType = 0;
        }

        // IN orders show the delivery details and start with auto-pay unchecked. Auto-pay is
        // overridden for synced orders that are not new. SO orders hide the details and check
        // auto-pay.
        if (orderType == 0) {
            ViewAccessController.getInstance().applyAccessOverride(lblOrderDate, 1);
            ViewAccessController.getInstance().applyAccessOverride(lblDeliveryDate, 1);
            ViewAccessController.getInstance().applyAccessOverride(lblTotal, 1);
            ViewAccessController.getInstance().applyAccessOverride(btAddProduct, 1);
            layoutDetails.setVisibility(View.VISIBLE);
            cbAutoPay.setChecked(false);
            if (orderData.lineKind != 0 && orderData.orderInfo.approved != -1) {
                ViewAccessController.getInstance().applyAccessOverride(cbAutoPay, 3);
            }
        } else {// man hang
            cbAutoPay.setChecked(true);
            if (allowEditOrder) {
                ViewAccessController.getInstance().applyAccessOverride(lblOrderDate, 2);
                ViewAccessController.getInstance().applyAccessOverride(lblDeliveryDate, 2);
                ViewAccessController.getInstance().applyAccessOverride(lblTotal, 2);
            }
            ViewAccessController.getInstance().applyAccessOverride(btAddProduct, 2);
            layoutDetails.setVisibility(View.GONE);
        }

        // Each section keeps two names for its layout and table, so that code written against
        // either name reaches the same view.
        layoutPromo = layoutPackLines = (LinearLayout) fragment.findViewById(R.id.llPromotionOrder);
        tableExtraLines = packTable = (DMSTableView) fragment.findViewById(R.id.tbListPromotionOrder);
        tableExtraLines.setShowEmptyMessage(false);

        layoutFooter = layoutDiscountLines = (LinearLayout) fragment.findViewById(R.id.llPromotionAccumulation);
        accumulationPromotionTable = discountTable = (DMSTableView) fragment.findViewById(R.id.tbListPromotionAccumulation);
        accumulationPromotionTable.setShowEmptyMessage(false);

        layoutDiscount = layoutTierLines = (LinearLayout) fragment.findViewById(R.id.llPromotionNewOpen);
        newOpenPromotionTable = tierTable = (DMSTableView) fragment.findViewById(R.id.tbListPromotionNewOpen);
        newOpenPromotionTable.setShowEmptyMessage(false);

        layoutDebtLines = layoutFreeLines = (LinearLayout) fragment.findViewById(R.id.llPromotionKeyShop);
        tableDebtLines = freeLineTable = (DMSTableView) fragment.findViewById(R.id.tbListPromotionKeyShop);
        tableDebtLines.setShowEmptyMessage(false);
        tvGiftLabel = (TextView) fragment.findViewById(R.id.tvKeyShopPromotion);
        layoutDeliveryInfo = (RelativeLayout) fragment.findViewById(R.id.rlDiliveryInfo);
        layoutDeliveryInfo.setOnClickListener(this);
        btRefreshCart = (RelativeLayout) fragment.findViewById(R.id.btRefreshCart);
        btRefreshCart.setOnClickListener(this);
    }


    // One shared copy per product is kept in linesByProduct. It is created with the quantity and
    // amount limit of the first line seen, and later lines of that product link to the same copy.
    public void attachPromoCopy(OrderLine line) {
        OrderLine copyLine = orderData.linesByProduct.get((long) line.detail.productId);
        if (copyLine == null) {
            copyLine = new OrderLine();
            orderData.linesByProduct.put((long) line.detail.productId, copyLine);
            copyLine.detail = new OrderDetail();
            copyLine.detail.quantity = line.detail.quantity;
            copyLine.detail.productId = line.detail.productId;
            copyLine.amountLimit = line.amountLimit;
        }
        line.linkedLine = copyLine;
    }

    // True for empty or one-element lists, or when every neighbour pair has the same programme
    // type.
    boolean allSameGroup(ArrayList<OrderLine> otherList) {
        boolean result = true;
        for (int i = 1; i < otherList.size(); i++) {
            if (otherList.get(i).detail.programType != otherList.get(i - 1).detail.programType) {
                result = false;
                break;
            }
        }

        return result;
    }

    // Writes the dialog quantities back onto orderItems, but only if at least one entered quantity
    // is positive. Each amount is the price times the quantity, rounded to three places.
    void applyQuantities() {
        boolean hasPositive = false;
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
            // With maxQuantityFree 10 and 1 of 2 received, the starting total is 5. Entries of 2
            // and 1 leave 2, which goes to the last line given a positive quantity, when that
            // line's stock state is 0 or 2.
            OrderLine focusedItem = orderItems.get(0);
            // Starting total is the first line's maxQuantityFree. It is reduced by every mapped
            // quantity below, so what remains is the unassigned balance.
            int total = focusedItem.detail.maxQuantityFree;
            SaleOrderPromotion promotionItem = focusedItem.promotion;
            if (promotionItem != null) {
                total = promotionItem.quantityReceived * focusedItem.detail.maxQuantityFree / promotionItem.quantityReceivedMax;
            }
            for (OrderLine item : orderItems) {
                if (item.type == 6) {
                    item.stockState = 0;
                }
                if (productQuantityMap.get(item.detail.productId) != null) {
                    int num = productQuantityMap.get(item.detail.productId);
                    item.detail.quantity = num;
                    BigDecimal bd = new BigDecimal(StringUtils.formatNumber("#.###", item.price));
                    bd = bd.multiply(new BigDecimal(item.detail.quantity));
                    bd = bd.setScale(3, RoundingMode.HALF_UP);
                    item.detail.amount = bd.doubleValue();
                    total = total - num;
                    if (num > 0) {
                        focusedItem = item;
                    }
                } else {
                    item.detail.quantity = 0;
                }
                // For SO orders, a line with no stock, or whose shared line asks for more than the
                // stock, gets state 2 if it may be changed and 1 if not. Type-6 lines keep their
                // state. A fully received promotion restores the original state of a line that may
                // be changed.
                if (orderType == 1) {
                    updateSharedLine(item);
                    long availableQuantity = item.stock;
                    if ((availableQuantity <= 0) || (item.sharedLine.detail.quantity > availableQuantity)) {
                        if (item.type != 6) {
                            if (item.allowChange) {
                                item.stockState = 2;
                            } else {
                                item.stockState = 1;
                            }
                        }
                        maxCount = item.stockState;
                    } else if (item.allowChange) {
                        SaleOrderPromotion promotion = item.promotion;
                        if (promotion != null && promotion.quantityReceived == promotion.quantityReceivedMax) {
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
            if (mode == 0) {
                if (orderType != 1 || focusedItem.type != 6) {
                    focusedItem.detail.quantity += total;
                }
            } else if (mode == 2) {
                focusedItem.detail.quantity = focusedItem.detail.quantity + total;
            }
            refreshItemTable(orderItems);
        }
    }


    // Keeps one shared line per product in orderData.linesByProduct, holding the total quantity and
    // the remaining stock across all lines of that product. It calls getting the product's
    // quantity from productQuantityMap into an int, so the product must have an entry in the map.
    public void linkSharedLine(OrderLine line) {
        // Example of the update branch: a shared quantity of 10 with this line going from 3 to 5
        // becomes 10 + (-3 + 5) = 12. Stock for lines not of type 6 then drops by 2.
        OrderLine sharedLine = orderData.linesByProduct.get((long) line.detail.productId);
        int quantity = productQuantityMap.get(line.detail.productId);
        if (sharedLine == null) {
            sharedLine = new OrderLine();
            orderData.linesByProduct.put((long) line.detail.productId, sharedLine);
            sharedLine.detail = new OrderDetail();
            sharedLine.detail.quantity = quantity;
            sharedLine.detail.productId = line.detail.productId;
            sharedLine.stock = line.stock;
            if (line.type == 6) {
            } else {
                sharedLine.stock = sharedLine.stock - quantity;
            }
        } else {
            sharedLine.detail.quantity = sharedLine.detail.quantity + ((-line.detail.quantity) + quantity);
            if (line.type == 6) {
            } else {
                sharedLine.stock = (long) (sharedLine.stock + (line.detail.quantity - quantity));
            }
        }
        line.sharedLine = sharedLine;
    }

    // Handles responses by request code. For 12 and 30 the guards are released, buttons enabled,
    // and the description shown, after synState is marked -1 for an edited order. Code 79 only
    // releases the guards. Code 342 shows a notice whose agree sends action 28. Unlisted codes go
    // to the base class.
    @Override
    public void handleResponse(ResponseEvent response) {
        switch (response.getActionEvent().requestCode) {
            case 12:
                if (salesActivity != null) {
                    salesActivity.dismissAllDialogs();
                }
                if (isEditing) {
                    orderData.orderInfo.synState = -1;
                }
                dialogOpen = false;
                isDirty = false;
                setButtonsEnabled(true);
                salesActivity.showMessageDialog(response.getDescription());
                break;
            case 30:
                if (salesActivity != null) {
                    salesActivity.dismissAllDialogs();
                }
                if (isEditing) {
                    orderData.orderInfo.synState = -1;
                }
                dialogOpen = false;
                isDirty = false;
                setButtonsEnabled(true);
                salesActivity.showMessageDialog(response.getDescription());
                break;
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
    // Handles successful results by request code. 12 and 30 finish a create or save, 79 installs
    // the calculated promotions, 102 the priorities, 352 the debit, 504 key-shop availability, and
    // 27 and 341 a loaded order.
    @Override
    public void handleResponseData(ResponseEvent response) {
        int code = response.getActionEvent().requestCode;
        switch (code) {
            case 12:
                logWaitTimeEvent(ScreenCode.NVBH_LUUDONHANG, response.getActionEvent());
                // A synState other than -1 means the order went through. IN orders open the order
                // detail. SO orders show the gift picker when extra gift data exists, then payment
                // when a total is due, the order is not synState 2 and prices are shown, and
                // otherwise the order detail.
                if (orderData.orderInfo.synState != -1) {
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
                        openOrderDetail(orderData.headerTotals.getCustomerIdAsString());
                    } else {
                        if (salesActivity != null) {
                            salesActivity.dismissAllDialogs();
                        }
                        if (orderData.extraInfo != null
                                && !orderData.extraInfo.isEmpty()) {
                            showGiftChooseDialog(orderData.extraInfo, false);
                        } else {
                            if ((orderData.orderInfo.getRoundedTotal() > 0) && orderData.orderInfo.synState != 2 && allowEditOrder) {
                                showPaymentDialog();
                            } else {
                                openOrderDetail(orderData.headerTotals.getCustomerIdAsString());
                            }
                        }
                    }
                } else {
                    // With synState -1 the customer data is refreshed. A save waiting after the
                    // exit dialog then runs, or else the pending menu item is selected.
                    if (salesActivity != null) {
                        salesActivity.requestCustomerData(orderData.headerTotals.getCustomerIdAsString());
                        salesActivity.dismissAllDialogs();
                    }
                    if (awaitingSave) {
                        awaitingSave = false;
                        saveOrder();
                    } else {
                        if (pendingMenuPosition >= 0) {
                            salesActivity.selectMenuItem(pendingMenuPosition);
                        }
                    }
                }
                break;
            case 30:
                logWaitTimeEvent(ScreenCode.NVBH_SUADONHANG, response.getActionEvent());
                if (orderData.orderInfo.synState != -1) {
                    // The saved order id is recorded once in the profile's edited list, and the
                    // order list screen is told (broadcast 114) with the edited order.
                    String orderId = String.valueOf(orderData.orderInfo.saleOrderId);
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
                        frag.onBroadcastReceived(114, bundle);
                    }
                    if (salesActivity != null) {
                        salesActivity.dismissAllDialogs();
                        if (!DialogUtils.isNetworkAvailable()) {
                            salesActivity
                                    .showErrorMessage(StringUtils.getString(R.string.TEXT_NETWORK_DISABLE));
                        }
                        salesActivity.refreshMenu();
                    }
                    // An edit that started from an unsynced order resets the visit status text and
                    // turns the screen back into a new-order screen (lineKind 0) before the same
                    // IN/SO flow as creation. A normal save of an SO order picks gifts or payment,
                    // or else goes back.
                    if (isEditing) {
                        salesActivity.currentOrderId = "";
                        salesActivity
                                .setStatus(StringUtils.getString(R.string.TEXT_VISITING) + " : "
                                        + orderData.headerTotals.customerCode + " - "
                                        + orderData.headerTotals.customerName + " ",
                                        0);
                        orderData.lineKind = 0;
                        if (orderType == 0) {
                            openOrderDetail(orderData.headerTotals.getCustomerIdAsString());
                        } else {
                            if (orderData.extraInfo != null && !orderData.extraInfo.isEmpty()) {
                                showGiftChooseDialog(orderData.extraInfo, false);
                            } else {
                                if ((orderData.orderInfo.getRoundedTotal() > 0) && orderData.orderInfo.synState != 2 && allowEditOrder) {
                                    showPaymentDialog();
                                } else {
                                    openOrderDetail(orderData.headerTotals.getCustomerIdAsString());
                                }
                            }
                        }
                    } else {
                        if (orderType == 1) {
                            if (orderData.extraInfo != null
                                    && !orderData.extraInfo.isEmpty()) {
                                showGiftChooseDialog(orderData.extraInfo, true);
                            } else {
                                if ((orderData.orderInfo.getRoundedTotal() > 0) && orderData.orderInfo.synState != 2 && allowEditOrder) {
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
                        reloadOrderView();
                    } else if (pendingMenuPosition >= 0) {
                        salesActivity.selectMenuItem(pendingMenuPosition);
                    }
                }
                break;
            case 79:
                if (salesActivity != null) {
                    salesActivity.dismissAllDialogs();
                }
                dialogOpen = false;
                isDirty = false;
                @SuppressWarnings("unchecked")
                SortedMap<Long, ArrayList> promotionResult = (SortedMap<Long, ArrayList>) response
                        .getModelData();
                // Keys of the calculated promotion map: 1 merges into the product lines, 2 gives
                // tier lines, 3 pack lines, 4 discount lines (and the lot promotions), 5 level
                // promotions and 11 key-shop promotions. Keys after the first seven in ascending
                // order go to otherPromotions.
                orderData.discountAmount = 0;
                if (promotionResult != null) {
                    mergePromotions(promotionResult
                            .get((long) 1));
                    orderData.tierLines = promotionResult
                            .get((long) 2);
                    orderData.packLines = promotionResult
                            .get((long) 3);
                    orderData.discountLines = promotionResult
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

                    // The order of these calls matters. Totals come first, then the quantity
                    // message, then the free-line discount split that reads those totals, and last
                    // the full view rebuild.
                    recalculateTotals();
                    showQuantityMessage();
                    recalculateDiscounts();
                    resetOrderData();
                }
                // Gift products without a price stop the flow with a dialog whose two answers both
                // send 45, which clears dialogOpen. Buttons stay enabled so the user can retry.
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
                    showAccumulationRemain();
                    // With no product lines, saving is enabled only when the promotion lines exist
                    // and none of them is of kind 0. Otherwise it is always enabled.
                    if (orderData.productLines.size() <= 0) {
                        boolean isValidOrder = true;
                        boolean hasItems = false;
                        for (OrderLine item : orderData.promotionLines) {
                            if (item.detail.programType == 0) {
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

                    // Invalid promotions with offline use allowed disable saving and offer a
                    // promotion sync (38) or a cancel (39). Without offline use, only a message is
                    // shown and the save button is relabelled.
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
                salesActivity.updateMenuVisibility();
                break;
            case 102:
                @SuppressWarnings("unchecked")
                ArrayList<ArrayList<?>> result = (ArrayList<ArrayList<?>>) response
                        .getModelData();
                if (result != null) {
                    // The first list of the result holds the priority entries. The "A" entry's id
                    // becomes customerGroupId, and a new order defaults to the second entry when
                    // there is more than one.
                    orderData.limits = (ArrayList<DocumentType>) result
                            .get(0);
                    for (DocumentType docType : orderData.limits) {
                        if ("A".equals(docType.getCode())) {
                            customerGroupId = docType.getId();
                            break;
                        }
                    }
                    if (orderData.limits.size() > 1 && orderData.lineKind == 0) {
                        orderData.orderInfo.priority = orderData.limits.get(1).getId();
                    }
                    populateSpinner();
                    // Locating restarts only when a coordinate is missing and the order is an SO
                    // order started from a visit. The timer variant is used when offline
                    // connection is allowed.
                    if (!(latitude <= 0) && !(longitude <= 0)) {
                        return;
                    }
                    if (!orderData.fromVisit
                            || orderType != 1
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
                    openOrderDetail(orderData.headerTotals.getCustomerIdAsString());
                }
                break;
            case 504:
                keyShopAvailable = (Boolean) response.getModelData();
                cbKeyShop.setVisibility(!keyShopAvailable ? View.GONE : View.VISIBLE);
                break;
            case 27:
            case 341:
                // A loaded draft keeps its own orderInfo once priorities have been loaded. Gift
                // extra info shows the refresh-cart button. Line lists are replaced only when the
                // response carries them.
                SalesOrder soDetail = (SalesOrder) response.getModelData();

                if (soDetail.orderInfo != null) {
                    if (orderData.lineKind != 2 || !isPriorityLoaded) {
                        orderData.orderInfo = soDetail.orderInfo;
                    }
                }
                if (soDetail.extraInfo != null && !soDetail.extraInfo.isEmpty()) {
                    this.orderData.extraInfo = soDetail.extraInfo;
                    btRefreshCart.setVisibility(View.VISIBLE);
                } else {
                    btRefreshCart.setVisibility(View.GONE);
                }
                orderData.debits = soDetail.debits;
                if (soDetail.orderLines != null) {
                    orderData.orderLines = soDetail.orderLines;
                }
                if (soDetail.productLines != null) {
                    orderData.productLines = soDetail.productLines;
                }
                dataLoaded = true;
                this.orderData.dataChanged = false;
                this.orderData.promotionChanged = false;

                parseDeliveryDateTime();

                // The loaded order type decides the mode. IN shows the delivery details and, for
                // orders that are not new, locks auto-pay when synced and locks recalculation and
                // adding on days after the order date. SO and CO hide the details and check
                // auto-pay.
                if ("IN".equals(this.orderData.orderInfo.orderType)) {

                    orderType = 0;
                    ViewAccessController.getInstance().applyAccessOverride(lblOrderDate, 1);
                    ViewAccessController.getInstance().applyAccessOverride(lblDeliveryDate, 1);
                    ViewAccessController.getInstance().applyAccessOverride(lblTotal, 1);
                    ViewAccessController.getInstance().applyAccessOverride(btAddProduct, 1);
                    layoutDetails.setVisibility(View.VISIBLE);

                    if (orderData.lineKind != 0) {
                        cbAutoPay.setChecked(false);
                        if (orderData.orderInfo.synState != -1) {
                            ViewAccessController.getInstance().applyAccessOverride(cbAutoPay, 3);
                        } else if (orderData.orderInfo.synState == -1) {
                            ViewAccessController.getInstance().applyAccessOverride(cbAutoPay, 2);
                        }
                        if (orderData.orderInfo.orderDate != null
                                && DateUtils.compareDate(orderData.orderInfo.orderDate, DateUtils.getCurrentDate(), "yyyy-MM-dd") != 0) {
                            ViewAccessController.getInstance().applyAccessOverride(btConfirmOrder, 3);
                            ViewAccessController.getInstance().applyAccessOverride(btAddBill, 3);
                        }
                    }
                } else if ("SO".equals(this.orderData.orderInfo.orderType) || "CO".equals(this.orderData.orderInfo.orderType)) {
                    orderType = 1;
                    layoutDetails.setVisibility(View.GONE);
                    if (allowEditOrder) {
                        ViewAccessController.getInstance().applyAccessOverride(lblOrderDate, 2);
                        ViewAccessController.getInstance().applyAccessOverride(lblDeliveryDate, 2);
                        ViewAccessController.getInstance().applyAccessOverride(lblTotal, 2);
                    }
                    ViewAccessController.getInstance().applyAccessOverride(btAddProduct, 2);
                    cbAutoPay.setChecked(true);
                    if (orderData.orderInfo.synState == -1) {
                        ViewAccessController.getInstance().applyAccessOverride(cbAutoPay, 2);
                    }

                }
                updateEditState();
                if (cbKeyShop.getVisibility() == View.VISIBLE) {
                    cbKeyShop.setChecked(orderData.orderInfo.isRewardKs);
                    orderData.isKeyShop = orderData.orderInfo.isRewardKs;
                } else {
                    orderData.isKeyShop = false;
                }
                orderData.promotionLines.clear();
                mergePromotions(soDetail.promotionLines);
                orderData.tierLines = soDetail.tierLines;
                orderData.accumulatedPromotions = soDetail.accumulatedPromotions;
                orderData.discountLines = soDetail.discountLines;
                orderData.levelPromotions = soDetail.levelPromotions;

                // Each product line gets non-null promotion lists, and only free items with status
                // 1 are marked active.
                for (OrderLine se : orderData.productLines) {
                    if (se.detail.freeItems == null) {
                        se.detail.freeItems = new ArrayList<>();
                    }
                    if (se.detail.subItems == null) {
                        se.detail.subItems = new ArrayList<>();
                    }
                    for (LinePromotion sp : se.detail.freeItems) {
                        if (sp.status == 1) {
                            sp.isActive = true;
                        } else {
                            sp.isActive = false;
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
        for (Map.Entry<Integer, Integer> entry : productQuantityMap.entrySet()) {
            int prodId = entry.getKey();
            int orderDetailQty = entry.getValue();
            if (prodId != item.detail.productId) {
                totalQuantity = totalQuantity + orderDetailQty;
            }
        }
        if (edittext.getText().toString().length() > 0) {
            try {
                convertResult = DialogUtils.convertQuantity(edittext.getText()
                        .toString(), item.convfact);
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }
        if (convertResult.total < 0) {
            convertResult.total = 0L;
            convertResult.packageQuantity = 0L;
            convertResult.retailQuantity = 0L;
            edittext.setText(convertResult.total + "");
        } else {
            if (item != null && item.detail != null) {
                long maxCanOrder = item.detail.maxQuantityFree;
                SaleOrderPromotion promotion = item.promotion;
                if (promotion != null) {
                    maxCanOrder = promotion.quantityReceived
                            * (item.detail.maxQuantityFree / promotion.quantityReceivedMax);
                }
                if (convertResult.total + totalQuantity > maxCanOrder) {
                    convertResult.total = maxCanOrder - totalQuantity;
                    edittext.setText(convertResult.total + "");
                    convertResult.packageQuantity = 0L;
                    convertResult.retailQuantity = convertResult.total;
                }
            }
        }
        if (item != null) {
            productQuantityMap.put(item.detail.productId, (int) convertResult.total);
        }
        return convertResult;
    }

    // Caps the entered quantity so that, together with the quantities of the other
    // products, it does not exceed the maximum allowed for this line.
    public int clampQuantity(EditText editText, OrderLine orderLine) {
        int capped = 0;
        int qtyByOther = 0;
        for (Map.Entry<Integer, Integer> entry : productQuantityMap.entrySet()) {
            int key = entry.getKey();
            int value = entry.getValue();
            if (key != orderLine.detail.productId) {
                qtyByOther += value;
            }
        }

        int quantity = 0;
        if (editText.getText().toString().length() > 0) {
            try {
                quantity = DialogUtils.parseQuantity(editText.getText().toString(), orderLine.decimalDigits);
            } catch (Exception ex) {
                DebugLog.errorStackTrace("", ex);
            }
        }
        if (quantity < 0) {
            editText.setText("" + 0);
            quantity = 0;
        } else if (orderLine != null && orderLine.detail != null) {
            int maxPromoQuantity = orderLine.detail.maxQuantityFree;
            if (orderLine.promotion != null) {
                maxPromoQuantity = orderLine.promotion.quantityReceived * maxPromoQuantity / orderLine.promotion.quantityReceivedMax;
            }
            if ((quantity + qtyByOther) > maxPromoQuantity) {
                capped = 1;
                quantity = maxPromoQuantity - qtyByOther;
            }

            if (capped != 0) {
                editText.setText(String.valueOf(quantity));
            }
        }

        if (orderLine != null) {
            productQuantityMap.put(orderLine.detail.productId, quantity);
        }
        return quantity;
    }

    // True only when today equals the shop's unlock date and the shop lock flag is 1.
    boolean isDateEditable() {
        ShopLockTable shopComfig = GlobalInfo.getInstance().getShopInfo();
        String strCurrentDate = DateUtils.formatCurrentDate("yyyy-MM-dd");
        int compareResult = DateUtils.compareDate(strCurrentDate, shopComfig.unlockDate, "yyyy-MM-dd");
        return compareResult == 0 && shopComfig.shopLock == 1;
    }

    // True unless a location configuration exists with vanLock equal to 1. confirmOrder blocks the
    // SO switch when this returns false.
    boolean isFlagDisabled() {
        StockLock saleStockConfig = GlobalInfo.getInstance().getLocationConfig();
        if (saleStockConfig != null) {
            return saleStockConfig.vanLock != 1;
        }
        return true;
    }

    // Returns 0 when the order has no order lines and either no product lines
    // or a product line whose status is 0.
    public int computeEditState() {
        ActionLog visitInfo = GlobalInfo.getInstance().getProfile().getActionLog();

        boolean flag;
        int state = 2;

        SalesOrder orderData = this.orderData;

        // determine from order data
        if (orderData.lineKind == 0) {
            if (orderData.isCancelled) {
                if (visitInfo != null && visitInfo.isOr == 0
                        && ("0".equals(visitInfo.objectType) || "5".equals(visitInfo.objectType)) && StringUtils.isNullOrEmpty(visitInfo.endTime)) {
                    long cusID = visitInfo.customer.customerId;
                    if (cusID == orderData.headerTotals.customerId && orderData.orderMode == 0) {
                        state = 1;
                    }
                }
            } else if (!orderData.hasVat) {
                state = 0;
            } else if (visitInfo != null && visitInfo.isOr == 0
                    && ("0".equals(visitInfo.objectType) || "5".equals(visitInfo.objectType)) && StringUtils.isNullOrEmpty(visitInfo.endTime)) {
                long cusID = visitInfo.customer.customerId;
                if (cusID == orderData.headerTotals.customerId && orderData.orderMode == 0) {
                    state = 1;
                }
            }
        } else if (!orderData.hasVat) {
            state = 0;
        } else if (visitInfo != null && visitInfo.isOr == 0
                && ("0".equals(visitInfo.objectType) || "5".equals(visitInfo.objectType)) && StringUtils.isNullOrEmpty(visitInfo.endTime)) {
            long cusID = visitInfo.customer.customerId;
            if (cusID == orderData.headerTotals.customerId && orderData.orderMode == 0) {
                state = 1;
            }
        }

        if (orderData.orderLines.size() == 0) {
            boolean hasZeroStatus;
            if (orderData.productLines.size() == 0) {
                hasZeroStatus = true;
            } else {
                hasZeroStatus = false;
                for (OrderLine pl : orderData.productLines) {
                    if (pl.detail.programType == 0) {
                        hasZeroStatus = true;
                        break;
                    }
                }
            }
            flag = !hasZeroStatus;
        } else {
            flag = true;
        }

        return flag ? state : 0;
    }

    // Requests code 504 for this shop and customer. The boolean answer decides whether the
    // key-shop checkbox is visible.
    public void loadCustomerOrders() {
        String shopId = GlobalInfo.getInstance().getProfile().getUserInfo().getShopId();
        Bundle data = new Bundle();
        data.putString("shopId", shopId);
        data.putString("cusID", "" + orderData.orderInfo.customerId);
        this.sendRequest(data, 504,
                ActionNavigator.getInstance());
    }

    /**
     * Clear list
     */
    public void clearOrderLists() {
        orderData.linesByGroup.clear();
        orderData.promoLines.clear();
        orderData.promoLinesExtra.clear();
        orderData.packLines.clear();
        orderData.discountLines.clear();
        orderData.bonusLines.clear();
        orderData.tierLines.clear();
        orderData.reservedLinesById.clear();
        orderData.freeLines.clear();
        orderData.exchangeLines.clear();
        orderData.giftLines.clear();
    }

    // Marks the order status -1 and saves (lineKind 3) or creates (lineKind 0). The response then
    // selects menuPosition. Other kinds send nothing.
    public void setSelectedOrderId(int menuPosition) {
        this.pendingMenuPosition = menuPosition;
        SalesOrder orderData = this.orderData;
        orderData.orderInfo.status = -1;
        if (orderData.lineKind == 3) {
            saveOrder();
        } else {
            if (orderData.lineKind == 0) {
                dispatchNewOrder();
            }
        }
    }

    // Broadcast 84 merges picked products. Broadcast 169 follows a data sync: it reloads
    // permissions and the existing order, asks again for the debit and key-shop data, disables
    // saving, and finishes a pending switch to SO mode.
    @Override
    public void onBroadcastReceived(int id, Bundle data) {
        switch (id) {
            case 84:
                loadProductAddOrderList(data);
                break;
            case 169:
                if (this.isVisible()) {
                    allowEditOrder = GlobalInfo.getInstance().isShowPrice();
                    allowEditPrice = GlobalInfo.getInstance().isModifyPrice();
                    allowEditPackagePrice = GlobalInfo.getInstance().isModifyPricePackage();
                    if (orderData.lineKind != 0) {
                        isPriorityLoaded = true;

                        switch (orderData.lineKind) {
                            case 2:
                                loadOrderById("" + orderData.orderInfo.orderNumber);
                                break;
                            case 1:
                            case 3:
                                loadCustomerOrder("" + orderData.orderInfo.saleOrderId);
                                break;
                        }
                    }
                    requestPromotions();
                    setButtonsEnabled(false);
                    this.loadCustomerOrders();

                    if (isManualMode) {
                        isManualMode = false;
                        confirmOrder();
                    }
                }
                break;
            default:
                super.onBroadcastReceived(id, data);
                break;
        }
    }

    // Reports accumulated promotion value that is still unused. For SO orders it also lists the
    // product codes of reserved accumulation lines.
    public void showAccumulationRemain() {

        if ((orderData.getTotalDiscount() - orderData.getTotalAmount()) > 0) {
            String message = StringUtils.getString(R.string.MESSAGE_ACUMULATION_REMAIN, StringUtils.formatNumber(orderData.getTotalDiscount() - orderData.getTotalAmount()));
            salesActivity.showMessage(message);
        }
        if (orderType == 1) {

            // promotion
            Collection<OrderLine> accumulationPrmLines = orderData.reservedLinesById.values();
            if (!accumulationPrmLines.isEmpty()) {
                ArrayList<String> productCodes = new ArrayList<>();
                for (OrderLine orderLine : accumulationPrmLines) {
                    productCodes.add(orderLine.productCode);
                }
                String message = StringUtils.getString(R.string.CONFIRM_GET_ACCUMULATION_PROMOTION_REMAIN, TextUtils.join(",", productCodes));
                salesActivity.showMessage(message);
            }
        }
    }

	@Override
	public void onItemAction(int action, View control, Object data) {
		switch (action) {
			// Actions 408 and 447 open the custom keyboard, on screen or inside the payment
			// dialog's window. 447 does nothing before the payment dialog has been shown.
			case 408:
				salesActivity.showKeyboardCustom(control);
				break;
			case 447: {
				Window window = dialogWindow;
				if (window != null)
					this.salesActivity.showKeyboardInWindow(window, control);
			}
			break;
			case 0: {
				OrderLine orderLine = (OrderLine) data;
				if (orderLine != null) {
					requestProductDetail(String.valueOf(orderLine.detail.productId));
				}
			}
			break;
			// Builds comma-joined codes and ids of the line's free items, dropping the trailing
			// comma. Lines with promotion codes ask for those. Others ask for their own programme,
			// with the extra info of the order line for the first linked product.
			case 1: {
				OrderLine orderLine = (OrderLine) data;
				if (orderLine != null) {
					OrderDetail detail = orderLine.detail;
					String codes = "";
					String ids = "";
					if (detail != null && detail.freeItems != null) {
						for (int i = 0; i < orderLine.detail.freeItems.size(); i++) {
							codes = codes + orderLine.detail.freeItems.get(i).promotionProgramCode.trim() + ",";
							ids = ids + orderLine.detail.freeItems.get(i).promotionProgramId + ",";
						}
					}
					// drop the trailing separator
					if (codes.trim().length() > 0) {
						codes = codes.substring(0, codes.length() - 1);
					}
					if (ids.trim().length() > 0) {
						ids = ids.substring(0, ids.length() - 1);
					}
					if (!StringUtils.isNullOrEmpty(orderLine.detail.promotionCodes)) {
						requestPromotion(orderLine.detail.programCode, ids, codes, orderLine.extraInfo);
						break;
					}
					String relatedInfo = null;
					if (orderData.orderLines != null) {
						ArrayList<ProductLink> links = orderLine.productLinks;
						if (links != null && links.size() > 0) {
							for (int i = 0; i < orderData.orderLines.size(); i++) {
								if (String.valueOf(orderData.orderLines.get(i).detail.productId).equals(orderLine.productLinks.get(0).productId)) {
									relatedInfo = orderData.orderLines.get(i).extraInfo;
									break;
								}
							}
						}
					}
					requestPromotion(orderLine.detail.programCode, "" + orderLine.detail.programId,
							orderLine.detail.programCode, relatedInfo);
					orderData.needReload = false;
				}
			}
			break;
			// Deleting an order line first runs updateLineQuantity with an empty result, so its
			// amount and quantity leave the totals. The row is then removed and the following rows
			// are renumbered. An emptied order has its quantity and amount zeroed.
			case 2: {
				SaleOrder orderInfo = orderData.orderInfo;
				if (orderInfo != null) {
					// only editable orders can lose lines
					if (orderData.lineKind != 0 && orderData.lineKind != 3 && orderInfo.approved != -1) {
						break;
					}
					OrderLine orderLine = (OrderLine) data;
					if (orderLine != null && updateLineQuantity(orderLine.index, new DialogUtils.ConvertResult()) >= 0) {
						orderData.orderLines.remove(orderLine.index);
						orderItemTable.removeRow(orderLine.index);
						for (int i = orderLine.index, size = orderData.orderLines
								.size(); i < size; i++) {
							OrderProductRow row = (OrderProductRow) orderItemTable
									.getRow(i);
							if (row != null) {
								orderData.orderLines.get(i).index = i;
								row.refreshIndex();
							}
						}
						if (orderData.orderLines.size() == 0) {
							orderData.minQuantity = 0L;
							orderData.orderInfo.setAmount(0.0);
							dialogListener.updateAmountText(
									orderData.orderInfo.getRoundedAmount(),
									orderData.minQuantity);
						}
					}
				}
			}
			break;
			case 3: {
				Bundle bundle = (Bundle) data;
				int index = bundle.getInt("indexParent");
				DialogUtils.ConvertResult value = (DialogUtils.ConvertResult) bundle
						.getSerializable("value");
				if (dialogListener != null && orderItemTable != null) {
					updateLineQuantity(index, value);
				}
			}
			break;
			// Opens the group dialog for the group whose first line shares the tapped line's group
			// id.
			case 4: {
				OrderLine orderLine = (OrderLine) data;
				for (Long key : orderData.linesByGroup.keySet()) {
					ArrayList<OrderLine> group = orderData.linesByGroup.get(key);
					if (group.size() > 0 && group.get(0).groupId.longValue() == orderLine.groupId.longValue()) {
						showLineGroupDetail(group, orderLine);
						break;
					}
				}
			}
			break;
			// Removes a promotion line from an editable order and renumbers the later rows. Kinds
			// 1, 3, 4 and 5 also drop their promotion record. Kind 5 takes its negative amount
			// back out of the weight field. The order is then marked changed.
			case 5: {
				OrderLine orderLine = (OrderLine) data;
				if (orderLine != null) {
					if (orderData.lineKind != 0 && orderData.lineKind != 3 && orderData.orderInfo.approved != -1) {
						break;
					}
					orderData.maxAmount = (long) (orderData.maxAmount - orderLine.detail.amount);
					if (orderLine.index >= 0 && orderLine.index < orderData.productLines.size()) {
						orderData.productLines.remove(orderLine.index);
						productTable.removeRow(orderLine.index);
						for (int i = orderLine.index, size = orderData.productLines.size(); i < size; i++) {
							OrderLineRow row = (OrderLineRow) productTable.getRow(i);
							if (row != null) {
								orderData.productLines.get(i).index = i;
								row.refreshIndex();
							}
						}
						int detailType = orderLine.detail.programType;
						if (detailType == 1 || detailType == 4
								|| detailType == 3
								|| detailType == 5) {
							for (SaleOrderPromotion sp : orderData.promoLines) {
								if (orderLine.detail.programCode
										.equals(sp.promotionProgramCode)) {
									orderData.promoLines
											.remove(sp);
									break;
								}
							}
							OrderDetail detail = orderLine.detail;
							if (detail.programType == 5) {
								detail.setAmount(detail.calcTotal());
								SaleOrder orderInfo = orderData.orderInfo;
								orderInfo.setWeight(orderInfo.getRoundedWeight()
										- orderLine.detail.getRoundedAmount());
							}
						}
					}
					updateTotalsView();

					setButtonsEnabled(false);
					orderData.isCancelled = true;
				}
			}
			break;
			// Agreeing to save sets type 1 and moves vatAmount into the weight and totalAmount
			// into the discount. Orders with imported promotion ids are stored as approved 2 with
			// a description, others as 0. It then creates (lineKind 0) or saves (lineKind 3).
			case 6: {
				setButtonsEnabled(false);
				SaleOrder orderInfo = orderData.orderInfo;
				if (orderInfo.approved == -1)
					isEditing = true;

				orderInfo.type = 1;
				orderInfo.totalWeight += orderData.vatAmount;
				orderInfo.addDiscount(orderData.getTotalAmount());

				if (orderData.promoIds.isEmpty()) {
					orderData.orderInfo.approved = 0;
				} else {
					orderData.orderInfo.approved = 2;
					orderData.orderInfo.description = StringUtils
							.getString(R.string.PROMOTION_IMPORT_CODE);
				}
				orderData.items.clear();
				orderData.promoHistories.clear();

				if (!isEditing) {
					orderData.orderInfo.updateDate = DateUtils.getCurrentDateTime();
					orderData.orderInfo.updateUser = GlobalInfo.getInstance().getProfile()
							.getUserData().getUserCode();
				}
				if (orderData.lineKind == 3)
					saveOrder();
				else if (orderData.lineKind == 0)
					dispatchNewOrder();
			}
			break;
			case 7:
				dialogOpen = false;
				break;
			// Ends an open isOr visit and closes the screen when products remain (notifying that
			// screen) or the order changed.
			case 9: {
				ActionLog visit = GlobalInfo.getInstance().getProfile().getActionLog();
				if (visit != null && visit.isOr == 1
						&& StringUtils.isNullOrEmpty(visit.endTime)) {
					salesActivity.setPendingRequest(visit.objectType, "0", null, this);
				}
				if (orderData.hasVat) {
					RemainProductFragment f = (RemainProductFragment) this.salesActivity
							.getFragmentManager().findFragmentByTag(
									DialogUtils.getTag(RemainProductFragment.class));
					if (f != null) {
						f.onBroadcastReceived(141, null);
					}
					DialogUtils.closeScreen(salesActivity);
				} else if (orderData.isCancelled) {
					DialogUtils.closeScreen(salesActivity);
				}
			}
			break;
			case 10:
			case 15:
			case 17:
			case 19:
				break;
			case 11:
				salesActivity.showSaveOrderConfirm(new SalesPersonActivity.SaveOrderCallback() {

					@Override
					public void onCancel() {
						SaleOrderFragment.this.clearOrderLists();
					}

					@Override
					public void onAccept() {
						SaleOrderFragment.this.salesActivity.appendStepLog("3", "Dat hang", false);
						SaleOrderFragment.this.clearOrderLists();
						SaleOrderFragment.this.requestCustomerInfo();
					}
				});
				break;
			case 12:
				salesActivity.appendStepLog("3", "Dat hang", false);
				openCustomerDetail(customerItem);
				break;
			// Quantity actions 13, 18, 29 and 33 share one path. The typed value is converted and
			// capped over the line's group (or the line alone), applied to the product, pack,
			// discount or tier list, and the view is rebuilt for a new SO order whose product
			// feeds a discount line.
			case 13: {
				Bundle bundle = (Bundle) data;
				int index = bundle.getInt("indexParent");
				DialogUtils.ConvertResult result = new DialogUtils.ConvertResult();
				OrderLine line = (OrderLine) bundle.getSerializable("value");
				OrderLineRow row = (OrderLineRow) bundle.getSerializable("tableRow");
				ArrayList<OrderLine> single = new ArrayList<>();
				Long groupId = line.groupId;
				if (groupId != null) {
					ArrayList<OrderLine> group = orderData.linesByGroup.get(groupId);
					if (group != null && group.size() > 0) {
						result = convertGroupQuantity(group, line, row);
					}
				} else {
					single.add(line);
					result = convertGroupQuantity(single, line, row);
				}
				if (dialogListener != null && productTable != null) {
					updatePromotionQuantity(row, index, result);
					if (orderType == 1 && orderData.lineKind == 0 && needsPromotionRefresh(line)) {
						resetOrderData();
						((OrderLineRow) line.rowView).totalEdit.requestFocus();
					}
				}
			}
			break;
			case 14:
				// Toggles auto-pay and then runs the same handling as a tap on the checkbox.
				cbAutoPay.setChecked(!cbAutoPay.isChecked());
				onClick(cbAutoPay);
				break;
			case 16:
				showPromotionChooser((OrderLine) data);
				break;
			case 18: {
				Bundle bundle = (Bundle) data;
				int index = bundle.getInt("indexParent");
				int childIndex = bundle.getInt("indexChild");
				DialogUtils.ConvertResult result = new DialogUtils.ConvertResult();
				OrderLine line = (OrderLine) bundle.getSerializable("value");
				OrderLineRow row = (OrderLineRow) bundle.getSerializable("tableRow");
				ArrayList<OrderLine> single = new ArrayList<>();
				Long groupId = line.groupId;
				if (groupId != null) {
					ArrayList<OrderLine> group = orderData.linesByGroup.get(groupId);
					if (group != null && group.size() > 0) {
						result = convertGroupQuantity(group, line, row);
					}
				} else {
					single.add(line);
					result = convertGroupQuantity(single, line, row);
				}
				if (dialogListener != null && accumulationTable != null) {
					updateAccumulationQuantity(row, index, childIndex, result);
					if (orderType == 1 && orderData.lineKind == 0 && needsPromotionRefresh(line)) {
						resetOrderData();
						((OrderLineRow) line.rowView).totalEdit.requestFocus();
					}
				}
			}
			break;
			case 21:
				reloadOrderView();
				break;
			case 22:
				// Agreeing on the exit dialog passes the chosen menu position, which saves or
				// creates the order before moving there.
				if (data != null && data instanceof Integer) {
					setSelectedOrderId((Integer) data);
				}
				break;
			case 23: {
				if (confirmDialog != null) {
					confirmDialog.dismiss();
				}
				this.salesActivity.showProgressDialog(StringUtils
						.getString(R.string.TEXT_SAVING_OWE));
				postRefreshEvent();
			}
			break;
			case 24:
			case 25:
			case 32:
				break;
			case 26:
				showPromotionList((OrderLine) data);
				break;
			// Resets the promotion group of the tapped line. Each matching line takes received
			// times convFact over maximum, so 1 of 2 with convFact 24 gives 12. Every group is
			// then collapsed to its first matching line at that line's position.
			case 27: {
				OrderLine line = (OrderLine) ((Bundle) data).getSerializable("data");
				line.promotion.isChanged = false;
				int productIndex = indexOfItem(line, orderData.productLines);
				int accumulationIndex = indexOfItem(line, orderData.accumulationLines);
				int chooseIndex = indexOfItem(line, orderData.choosePromotionLines);
				ArrayList<OrderLine> lines = new ArrayList<>();
				if (productIndex >= 0) {
					lines = orderData.productLines;
				}
				if (accumulationIndex >= 0) {
					lines = orderData.accumulationLines.get(accumulationIndex).subLines;
				}
				if (chooseIndex >= 0) {
					lines = orderData.choosePromotionLines.get(chooseIndex).subLines;
				}
				ArrayList<OrderLine> replacements = new ArrayList<>();
				ArrayList<OrderLine> groupLines = new ArrayList<>();
				int insertIndex = -1;
				for (OrderLine item : lines) {
					if (item.detail.programCode.equals(line.promotion.promotionProgramCode)) {
						OrderDetail detail = item.detail;
						SaleOrderPromotion promotion = line.promotion;
						if (detail.productGroupId == promotion.productGroupId
								&& detail.groupLevelId == promotion.groupLevelId) {
							DialogUtils.ConvertResult result = new DialogUtils.ConvertResult();
							SaleOrderPromotion itemPromotion = item.promotion;
							int quantity = itemPromotion.quantityReceived * item.detail.convFact / itemPromotion.quantityReceivedMax;
							result.packageQuantity = 0L;
							result.total = result.retailQuantity = quantity;
							if (productIndex >= 0) {
								updatePromotionQuantity((OrderLineRow) item.rowView, item.index, result);
							}
							if (accumulationIndex >= 0) {
								updateAccumulationQuantity((OrderLineRow) item.rowView, item.index, item.childIndex, result);
							}
							if (chooseIndex >= 0) {
								updateChoosePromotionQuantity((OrderLineRow) item.rowView, item.index, item.childIndex, result);
							}
							Long groupId = item.groupId;
							if (groupId != null) {
								ArrayList<OrderLine> group = orderData.linesByGroup.get(groupId);
								if (group != null && group.size() > 0) {
									for (OrderLine member : group) {
										member.attachPromotions(orderData.promoLines);
										SaleOrderPromotion memberPromotion = member.promotion;
										OrderDetail memberDetail = member.detail;
										memberDetail.amount = memberPromotion.quantityReceived * memberDetail.convFact / memberPromotion.quantityReceivedMax;
										// the whole group is replaced by its first line, at that line's position
										if (insertIndex == -1) {
											insertIndex = lines.indexOf(item);
											groupLines.addAll(group);
											replacements.add(item);
										}
									}
								}
							}
						}
					}
				}
				if (insertIndex >= 0) {
					lines.removeAll(groupLines);
					lines.addAll(insertIndex, replacements);
				}
				resetOrderData();
				((OrderLineRow) line.rowView).quantityReceivedEdit.requestFocus();
			}
			break;
			// Agree on the payment notice goes back after a failed promotion check, and otherwise
			// opens the order detail.
			case 28:
				if (isCalculated) {
					DialogUtils.closeScreen(salesActivity);
				} else {
					openOrderDetail(orderData.headerTotals.getCustomerIdAsString());
				}
				break;
			case 29: {
				Bundle bundle = (Bundle) data;
				int index = bundle.getInt("indexParent");
				int childIndex = bundle.getInt("indexChild");
				DialogUtils.ConvertResult result = new DialogUtils.ConvertResult();
				OrderLine line = (OrderLine) bundle.getSerializable("value");
				OrderLineRow row = (OrderLineRow) bundle.getSerializable("tableRow");
				ArrayList<OrderLine> single = new ArrayList<>();
				Long groupId = line.groupId;
				if (groupId != null) {
					ArrayList<OrderLine> group = orderData.linesByGroup.get(groupId);
					if (group != null && group.size() > 0) {
						result = convertGroupQuantity(group, line, row);
					}
				} else {
					single.add(line);
					result = convertGroupQuantity(single, line, row);
				}
				if (dialogListener != null && accumulationPromotionTable != null) {
					updateAccumulationPromotionQuantity(row, index, childIndex, result);
					if (orderType == 1 && orderData.lineKind == 0 && needsPromotionRefresh(line)) {
						resetOrderData();
						((OrderLineRow) line.rowView).totalEdit.requestFocus();
					}
				}
			}
			break;
			// Deleting a discount line asks first (31 to agree, 32 to cancel), and only on
			// editable orders. Agreeing removes it, respreads the free-line discounts and rebuilds
			// the view.
			case 30: {
				OrderLine line = (OrderLine) data;
				if (line != null
						&& (orderData.lineKind == 0 || orderData.lineKind == 3 || orderData.orderInfo.approved == -1)) {
					DialogUtils.showConfirmDialog(this, salesActivity,
							StringUtils.getString(R.string.CONFIRM_DELETE_ACCUMULATION_PROMOTION),
							StringUtils.getString(R.string.TEXT_AGREE), 31,
							StringUtils.getString(R.string.TEXT_CANCEL), 32, line);
				}
			}
			break;
			case 31: {
				OrderLine line = (OrderLine) data;
				if (line.index >= 0 && line.index < orderData.discountLines.size()) {
					orderData.discountLines.remove(line.index);
					recalculateDiscounts();
					resetOrderData();
					this.salesActivity.showMessage(StringUtils
							.getString(R.string.DELETE_ACCUMULATION_PROMOTION_SUCCESS));
				}
			}
			break;
			case 33: {
				Bundle bundle = (Bundle) data;
				int index = bundle.getInt("indexParent");
				int childIndex = bundle.getInt("indexChild");
				DialogUtils.ConvertResult result = new DialogUtils.ConvertResult();
				OrderLine line = (OrderLine) bundle.getSerializable("value");
				OrderLineRow row = (OrderLineRow) bundle.getSerializable("tableRow");
				ArrayList<OrderLine> single = new ArrayList<>();
				Long groupId = line.groupId;
				if (groupId != null) {
					ArrayList<OrderLine> group = orderData.linesByGroup.get(groupId);
					if (group != null && group.size() > 0) {
						result = convertGroupQuantity(group, line, row);
					}
				} else {
					single.add(line);
					result = convertGroupQuantity(single, line, row);
				}
				if (dialogListener != null && tierTable != null) {
					updateChoosePromotionQuantity(row, index, childIndex, result);
					if (orderType == 1 && orderData.lineKind == 0 && needsPromotionRefresh(line)) {
						resetOrderData();
						((OrderLineRow) line.rowView).totalEdit.requestFocus();
					}
				}
			}
			break;
			// Action 36 first confirms manual promotions (34 and 35). Then, like 34, it checks for
			// gift products without a price (44 and 45) before submitOrder runs.
			case 34: {
				String products = collectDistinctCodes();
				if (!StringUtils.isNullOrEmpty(products)) {
					Dialog dialog = DialogUtils.showTitledDialog(this, "",
							StringUtils.formatString(R.string.TEXT_PROMOTION_PRODUCT_HAS_NO_PRICE, products),
							StringUtils.getString(R.string.TEXT_AGREE), 44,
							StringUtils.getString(R.string.TEXT_DENY), 45, null);
					if (dialog != null) {
						dialog.setOnDismissListener(dismissListener);
					}
					break;
				}
				submitOrder();
			}
			break;
			case 35:
				dialogOpen = false;
				break;
			case 36: {
				String manualNames = this.orderData.getDiscountNames();
				if (!StringUtils.isNullOrEmpty(manualNames)) {
					Dialog dialog = DialogUtils.showTitledDialog(this, "",
							StringUtils.formatString(R.string.TEXT_CONFIRM_ORDER_HAS_PROMOTION_MANUAL, manualNames),
							StringUtils.getString(R.string.TEXT_AGREE), 34,
							StringUtils.getString(R.string.TEXT_DENY), 35, null);
					if (dialog != null) {
						dialog.setOnDismissListener(dismissListener);
					}
					break;
				}
				String products = collectDistinctCodes();
				if (!StringUtils.isNullOrEmpty(products)) {
					Dialog dialog = DialogUtils.showTitledDialog(this, "",
							StringUtils.formatString(R.string.TEXT_PROMOTION_PRODUCT_HAS_NO_PRICE, products),
							StringUtils.getString(R.string.TEXT_AGREE), 44,
							StringUtils.getString(R.string.TEXT_DENY), 45, null);
					if (dialog != null) {
						dialog.setOnDismissListener(dismissListener);
					}
					break;
				}
				submitOrder();
			}
			break;
			case 37:
				dialogOpen = false;
				break;
			// Agreeing to the invalid-promotion dialog syncs promotions for the first shop id.
			// Cancelling enables saving and relabels the confirm button.
			case 38:
				salesActivity.showLoadingDialog(StringUtils.getString(R.string.PROMOTION_SYN), false);
				salesActivity.syncPromotion((Long) GlobalInfo.getInstance().getShopIds().get(0));
				break;
			case 39:
				setButtonsEnabled(true);
				btConfirmOrder.setText(StringUtils.getString(R.string.TEXT_SAVE));
				break;
			// Caps the row's entry with clampQuantity for SO type-6 lines and with
			// validateQuantityInput otherwise, then updates the product's shared line. By Java
			// precedence, hasDiscount is (sum > 0 and settingFlag 0) or settingFlag 1, so flag 1
			// allows confirming even with all zeros.
			case 40: {
				ChangePromotionNumRow view = (ChangePromotionNumRow) control;
				OrderLine line = (OrderLine) data;

				int amount = orderType == 1 && line.lineType == 6
						? clampQuantity(view.numberEdit, line)
						: (int) validateQuantityInput(view.numberEdit, line).total;

				linkSharedLine(line);

				line.detail.amount = amount;

				int temp = 0;

				for (int productId : productQuantityMap.keySet()) {
					temp += productQuantityMap.get(productId);
				}

				hasDiscount = temp > 0 && line.settingFlag == 0 || line.settingFlag == 1;

				view.updateColor(line);
			}
			break;
			// Actions 41 and 42 set a line's manual and free amounts through setLineAmount.
			case 41: {
				Bundle bundle = (Bundle) data;
				int index = bundle.getInt("indexParent");
				double value = bundle.getDouble("value");
				if (dialogListener != null && orderItemTable != null) {
					setLineAmount(index, value, false);
				}
			}
			break;
			case 42: {
				Bundle bundle = (Bundle) data;
				int index = bundle.getInt("indexParent");
				double value = bundle.getDouble("value");
				if (dialogListener != null && orderItemTable != null) {
					setLineAmount(index, value, true);
				}
			}
			break;
			// Denying the exit dialog reloads the view for -1, and otherwise performs the back
			// action.
			case 43:
				if (data != null && data instanceof Integer) {
					if (((Integer) data).intValue() == -1) {
						reloadOrderView();
					} else {
						this.salesActivity.onBackPressed();
					}
				}
				break;
			case 44:
				submitOrder();
				break;
			case 45:
				dialogOpen = false;
				break;
			// Waits 100 ms before checking for unsaved changes. If no dialog is needed, it moves
			// on to the customer screen.
			case 46: {
				Handler handle = new Handler();
				handle.postDelayed(new Runnable() {
					@Override
					public void run() {
						awaitingSave = confirmExit(-1);
						if (!awaitingSave) {
							salesActivity.appendStepLog("3", "Dat hang", false);
							openCustomerDetail(customerItem);
						}
					}
				}, 100L);
			}
			break;
			// Actions 48 to 53 open the on-top and choose popups for a row. They rebind the row
			// with the updated line and disable saving, or just close the popup. Closing clears
			// both references so the next open builds new ones.
			case 48: {
				DebugLog.warn(TAG, "SHOW_POPUP_PROMOTION_ON_TOP_DETAIL");
				currentLine = (OrderLine) data;
				callback = (OrderProductRow) control;
				showPromoTopDialog();
			}
			break;
			case 49: {
				currentLine = (OrderLine) data;
				callback.bind(currentLine);
				// Dialog and view references are cleared after dismissal so the next popup
				// builds new ones.
				if (promotionOnTopDialog != null) {
					promotionOnTopDialog.dismiss();
					promotionOnTopDialog = null;
					promotionOnTopView = null;
				}
				setButtonsEnabled(false);
			}
			break;
			case 50: {
				if (promotionOnTopDialog != null) {
					promotionOnTopDialog.dismiss();
					promotionOnTopDialog = null;
					promotionOnTopView = null;
				}
			}
			break;
			case 51: {
				DebugLog.warn(TAG, "SHOW_POPUP_PROMOTION_CHOOSE_DETAIL");
				currentLine = (OrderLine) data;
				callback = (OrderProductRow) control;
				showPromoChooseDialog();
			}
			break;
			case 52: {
				currentLine = (OrderLine) data;
				callback.bind(currentLine);
				if (choosePromotionDialog != null) {
					choosePromotionDialog.dismiss();
					choosePromotionDialog = null;
					choosePromotionPopup = null;
				}
				setButtonsEnabled(false);
			}
			break;
			case 53: {
				if (choosePromotionDialog != null) {
					choosePromotionDialog.dismiss();
					choosePromotionDialog = null;
					choosePromotionPopup = null;
				}
			}
			break;
			// After the order-confirmation dialog, payment is offered when a total is due, the
			// order was not imported and prices are shown. Otherwise the screen closes or the
			// order detail opens, depending on the data flag.
			case 54: {
				if (confirmOrderDialog != null) {
					confirmOrderDialog.dismiss();
					boolean isShowGoToHome = (Boolean) data;
					// payment is offered only for an editable, non-imported order with an amount due
					if (orderData.orderInfo.getRoundedTotal() > 0.0
							&& orderData.orderInfo.approved != 2
							&& allowEditOrder) {
						showPaymentDialog();
					} else if (isShowGoToHome) {
						DialogUtils.closeScreen(salesActivity);
					} else {
						openOrderDetail(orderData.headerTotals.getCustomerIdAsString());
					}
				}
			}
			break;
			case 55: {
				if (confirmOrderDialog != null) {
					confirmOrderDialog.dismiss();
				}
			}
			break;
			default:
				super.onItemAction(action, control, data);
				break;
		}
	}

	// Registers a pending request for the current action log, then calls DialogUtils.logout.
	// Nothing happens when there is no current action.
	public void openOrderPage() {
		ActionLog actionLog = GlobalInfo.getInstance().getProfile()
				.getCurrentActionLog();
		if (actionLog == null) {
			return;
		}
		salesActivity.setPendingRequest(actionLog.objectType, null, null,
				salesActivity);
		DialogUtils.logout(salesActivity);
	}

	// Builds a new dialog on every call. It lists one row per programme code among the pack lines
	// of promotion types 1 and 2, and highlights the programme of promoOrder.
	public void showPromotionChooser(final OrderLine promoOrder) {
		LayoutInflater inflater = salesActivity.getLayoutInflater();
		View promoDialogView = inflater.inflate(
				R.layout.layout_select_promotion_for_promotion_type_order,
				null);
		TextView tvPackageTitle = (TextView) promoDialogView
				.findViewById(R.id.tvHeaderTitle);
		tvPackageTitle
				.setText(StringUtils
						.getString(R.string.TEXT_HEADER_CHOOSE_PROMOTION_FOR_PROMOTION_TYPE_ORDER));
		promotionListView = (DMSTableView) promoDialogView
				.findViewById(R.id.tbPromotionListView);
		promotionListView.setVisibility(View.VISIBLE);

		Button btExit = (Button) promoDialogView
				.findViewById(R.id.btClosePopupPromotion);
		btExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogQuantity.isShowing()) {
					dialogQuantity.dismiss();
				}
			}
		});
		PromotionRowView promotionRV = new PromotionRowView(salesActivity, this);
		bindTable(promotionListView, promotionRV);
		promotionListView.setPageSize(10);
		AlertDialog.Builder chooserDialogBuilder = new AlertDialog.Builder(
				salesActivity, R.style.DarkAlertDialog);
		chooserDialogBuilder.setView(promoDialogView);
		dialogQuantity = chooserDialogBuilder.create();
		Window window = dialogQuantity.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255,
				255)));
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		if (isVisible) {
			HashMap<String, String> checkPromotion = new HashMap<>();
			int i = 1;
			for (OrderLine orderLine : orderData.discountAll) {
				// one row per programme, only promotion types 1 and 2
				if (StringUtils.isEmpty(checkPromotion
						.get(orderLine.detail.programCode))
						&& (orderLine.promoType == 1 || orderLine.promoType == 2)) {
					checkPromotion.put(orderLine.detail.programCode,
							orderLine.detail.programCode);
					promotionRV = new PromotionRowView(salesActivity, this);
					promotionRV.setClickable(true);
					promotionRV.setTag(orderLine);
					promotionRV.bindSelection(i, orderLine);
					if (promoOrder.detail.programCode
							.equals(orderLine.detail.programCode)) {
						promotionRV.highlight();
					}
					i++;
					promotionListView.addRow(promotionRV);
				}
			}
			// With an empty discountAll the table gets a programme row as its only row.
			if(orderData.discountAll.size() == 0){
				ProgrammeRowView programmeView = new ProgrammeRowView(salesActivity, promotionListView);
				programmeView.setClickable(true);
				promotionListView.addRow(programmeView);
			}
		}
		if (!dialogQuantity.isShowing())
			dialogQuantity.show();
	}

	// Strips the formatting from the field, parses it as a whole number and writes it back
	// formatted.
	void clearSearchField(EditText editText) {
		long value = StringUtils.parseNumber(StringUtils
				.stripFormat(editText.getText().toString()));
		editText.setText(StringUtils.formatNumber(value));
	}

	// Code 82 swaps the chosen product in the chooser. Code 296 switches the pack programme. Code
	// 499 requests a promotion by id.
	@Override
	public void onRowAction(int actionCode, View parent, Object dataItem) {
		if (actionCode == 82) {
			OrderLine orderLine = (OrderLine) dataItem;
			replaceOrderLine(orderLine, currentOrder);
			if (chooserDialog.isShowing()) {
				chooserDialog.dismiss();
			}
		} else if (actionCode == 296) {
			// Switching from the first pack line's programme to another one removes the old
			// full-configuration discount from every line. The new discount is then spread from
			// the last line to the first at the line amount times discountRate, capped by the
			// total, and the first line takes the remainder. The promotion records and pack lines
			// follow.
			if (orderData.packLines.size() > 0) {
				OrderLine orderChoose = (OrderLine) dataItem;
				OrderLine orderCurrent = orderData.packLines.get(0);
				if (!orderCurrent.detail.programCode
						.equals(orderChoose.detail.programCode)) {
					// Huy chiet khau full cau hinh
					if (orderCurrent.promoType == 1) {
						for (OrderLine orderLine : orderData.orderLines) {
							List<SaleOrderPromoDetail> lstRemoveDetail = new ArrayList<>();
							for (SaleOrderPromoDetail promoDetail : orderLine.promoDetails) {
								if (promoDetail.programCode
										.equals(orderCurrent.detail.programCode)) {
									orderLine.detail.reduceDiscountAmount(promoDetail.discountAmount);
									lstRemoveDetail.add(promoDetail);
								}
							}
							orderLine.promoDetails.removeAll(lstRemoveDetail);
						}
					}
					// Tinh chiet khau full cau hinh
					if (orderChoose.promoType == 1) {
						for (OrderLine orderLine : orderData.discountAll) {
							if (orderLine.detail.programCode
									.equals(orderChoose.detail.programCode)) {
								double totalDistribute = 0;
								double discountAmountTotal = orderLine.detail
										.getRoundedDiscountAmount();
								int len = orderData.orderLines.size();
								int i = 0;
								DecimalCalculator decimalCalculator;
								for (int j = len - 1; j >= 0; j--) {
									i++;
									OrderLine itemDiscount = orderData.orderLines
											.get(j);
									// Tinh chiet khau dua tren tru
									decimalCalculator = new DecimalCalculator(
											StringUtils.format("#", itemDiscount.detail
													.getRoundedAmount()
													* orderLine.detail
															.discountRate));
									double discountAmount = decimalCalculator.toDouble();
									if (discountAmount > discountAmountTotal) {
										discountAmount = discountAmountTotal;
									}
									// the last line takes whatever is left
									if (totalDistribute
											+ discountAmount > discountAmountTotal
											|| i == orderData.orderLines.size()) {
										discountAmount = discountAmountTotal - totalDistribute;
									}
									totalDistribute += discountAmount;
									itemDiscount.detail.addDiscountAmount(discountAmount);
									// Them thong tin chiet khau
									SaleOrderPromoDetail promoDetail = new SaleOrderPromoDetail();
									promoDetail.setFromOrderItem(orderLine,	discountAmount);
									promoDetail.isOwner = 2;
									itemDiscount.promoDetails.add(promoDetail);
								}
							}
						}
					}
					// clear promoTab orderCurrent
					List<SaleOrderPromotion> lstRemovePromo = new ArrayList<>();
					for (SaleOrderPromotion promotion : orderData.promoLines) {
						if (orderCurrent.detail.programCode
								.equals(promotion.promotionProgramCode)) {
							lstRemovePromo.add(promotion);
						}
					}
					orderData.promoLines.removeAll(lstRemovePromo);
					// add promoTap orderChoose
					for (SaleOrderPromotion promotion : orderData.promoLinesExtra) {
						if (orderChoose.detail.programCode
								.equals(promotion.promotionProgramCode)) {
							orderData.promoLines.add(promotion);
						}
					}

					ArrayList<OrderLine> lst = new ArrayList<>();
					for (OrderLine orderPackLine : orderData.discountAll) {
						if (orderPackLine.detail.programCode
								.equals(orderChoose.detail.programCode)) {
							lst.add(orderPackLine);
						}
					}
					orderData.packLines.clear();
					orderData.packLines.addAll(lst);
					orderData.dirty = true;
					showQuantityMessage();
					recalculateDiscounts();
					resetOrderData();
				}
			}
			if (dialogQuantity.isShowing()) {
				dialogQuantity.dismiss();
			}
			showAccumulationRemain();
		} else if (actionCode == 499) {
			requestPromotionById("" + ((Long) dataItem).longValue());
		}
		// This is a separate if, not part of the else chain above, so code 0 is checked after any
		// other code. It uses orderDetail.productId and does nothing for a null item.
		if (actionCode == 0) {
			OrderLine orderLine = (OrderLine) dataItem;
			if (orderLine != null) {
				requestProductDetail(String
						.valueOf(orderLine.detail.productId));
			}
		}
	}

	// Sends request 352 with the shop id and header totals. The response's Debit is stored in
	// customer for submitOrder's limit checks.
	void requestPromotions() {
		String shopId = GlobalInfo.getInstance().getProfile().getShopInfo()
				.getShopId();
		Bundle b = new Bundle();
		b.putString("shopId", shopId);
		ThreadState state = new ThreadState();
		state.data = b;
		state.payload = orderData.headerTotals;
		state.listener = this;
		state.requestCode = 352;
		ActionNavigator.getInstance().dispatch(state);
	}

	// Builds a new dialog listing the line's promotion discounts summed per programme code.
	// Details of 30 and 20 under one code show as a single row of 50.
	public void showPromotionList(OrderLine promoOrder) {
		LayoutInflater inflater = salesActivity.getLayoutInflater();
		View promoDialogView = inflater.inflate(
				R.layout.layout_select_promotion_for_promotion_type_order,
				null);
		TextView tvPackageTitle = (TextView) promoDialogView
				.findViewById(R.id.tvHeaderTitle);
		tvPackageTitle.setText(StringUtils
				.getString(R.string.TEXT_HEADER_PROMOTION_LIST_GET));
		promotionListView = (DMSTableView) promoDialogView
				.findViewById(R.id.tbPromotionListView);
		promotionListView.setVisibility(View.VISIBLE);

		Button btExit = (Button) promoDialogView
				.findViewById(R.id.btClosePopupPromotion);
		btExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogAmount.isShowing()) {
					dialogAmount.dismiss();
				}
			}
		});
		PromotionRowView promotionRV = new PromotionRowView(salesActivity, this);
		bindTable(promotionListView, promotionRV);
		promotionListView.setPageSize(10);
		AlertDialog.Builder chooserDialogBuilder = new AlertDialog.Builder(
				salesActivity, R.style.DarkAlertDialog);
		chooserDialogBuilder.setView(promoDialogView);
		dialogAmount = chooserDialogBuilder.create();
		Window window = dialogAmount.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255,
				255)));
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		if (isVisible) {
			// sum the discount amounts per programme
			HashMap<String, SaleOrderPromoDetail> lstGroup = new HashMap<>();
			for (SaleOrderPromoDetail promoDetail : promoOrder.promoDetails) {
				SaleOrderPromoDetail tmpTab = lstGroup
						.get(promoDetail.programCode);
				if (tmpTab != null) {
					tmpTab.discountAmount = tmpTab.discountAmount
							+ promoDetail.discountAmount;
				} else {
					tmpTab = new SaleOrderPromoDetail();
					tmpTab.programCode = promoDetail.programCode;
					tmpTab.programCodeAlt = promoDetail.programCodeAlt;
					tmpTab.discountAmount = promoDetail.discountAmount;
					lstGroup.put(promoDetail.programCode, tmpTab);
				}
			}
			int i = 1;
			for (SaleOrderPromoDetail orderLine : lstGroup.values()) {
				promotionRV = new PromotionRowView(salesActivity, this);
				promotionRV.bindInfo(i, orderLine);
				i++;
				promotionListView.addRow(promotionRV);
			}
		}
		if (!dialogAmount.isShowing())
			dialogAmount.show();
	}

	// A menu item stays blocked while the exit confirmation is open.
	@Override
	public boolean isItemEnabled(int position) {
		return !confirmExit(position);
	}

	// Fills a line from a picker result. The detail counts as new when its remaining quantity is 0
	// or less. The quantity text is converted with the conversion factor. Promotions of type 1
	// become active free items, and others become inactive sub-items of which the first is
	// activated.
	public void fillOrderFromResponse(OrderLine orderLine,
			OrderDetail orderDetail, OrderData checkResponse) {
		orderLine.detail = orderDetail;
		orderDetail.isNew = orderDetail.remainQuantity <= 0;
		orderDetail.hasChanged = orderDetail.isNew;
		orderDetail.priority = 0;
		orderDetail.updateUser = orderData.orderInfo.updateUser;
		orderDetail.createUser = orderData.orderInfo.createUser;
		orderLine.quantity = checkResponse.quantity;
		orderLine.convfact = checkResponse.convfact;
		orderDetail.convFact = orderLine.convfact;
		DialogUtils.ConvertResult result = DialogUtils
				.convertQuantity(orderLine.quantity, orderLine.convfact);
		orderLine.detail.quantity = result.total;
		orderLine.detail.quantityPackage = result.packageQuantity;
		orderLine.detail.quantityRetail = result.retailQuantity;
		orderLine.productId = checkResponse.productId;
		orderLine.productName = checkResponse.productName;
		orderLine.productType = checkResponse.productType;
		orderLine.amountTotal = checkResponse.amountTotal;
		orderLine.amountValue = checkResponse.amountValue;
		orderLine.stock = checkResponse.stock;
		orderLine.amountText = DialogUtils.formatAmount(orderLine.amountTotal, orderLine.unitId);
		orderLine.discountText = DialogUtils.formatAmount(orderLine.amountValue, orderLine.unitId);

		int promoItemCount = checkResponse.linePromotions == null ? 0
				: checkResponse.linePromotions.size();
		if (promoItemCount != 0) {
			if (orderLine.detail.freeItems == null) {
				orderLine.detail.freeItems = new ArrayList<>();
			}
			if (orderLine.detail.subItems == null) {
				orderLine.detail.subItems = new ArrayList<>();
			}
			for (LinePromotion linePromotion : checkResponse.linePromotions) {
				if (linePromotion.promotionType == 1) {
					linePromotion.isActive = true;
					orderLine.detail.freeItems.add(linePromotion);
				} else {
					// chiet khau mac dinh chon dau tien
					linePromotion.isActive = false;
					orderLine.detail.subItems.add(linePromotion);
				}
			}
			if (orderLine.detail.subItems.size() > 0) {
				orderLine.detail.subItems.get(0).isActive = true;
			}
		}
	}

	// The month is 0-based and is padded to two digits. Day 5 and month 2 of year Y give
	// "05/03/Y". The trailing space is trimmed when the text is copied into currencyCode.
	public void onDateChanged(int day, int month, int year) {
		String strMonth = String.valueOf(month + 1);
		String strDay = String.valueOf(day);
		if (day < 10) {
			strDay = "0" + strDay;
		}
		if (month < 9) {
			strMonth = "0" + strMonth;
		}
		dateTextView.setTextColor(ColorUtils.getColor(R.color.BLACK));
		dateTextView.setText(strDay + "/" + strMonth + "/" + year + " ");
		orderData.currencyCode = dateTextView.getText().toString().trim();
	}

	// Without a connection, the activity is finished and the base class receives result code 0.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!DialogUtils.isConnected()) {
			resultCode = 0;
			salesActivity.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public void onClick(View v) {
        if (v == btAddBill) {
            DialogUtils.hideKeyboard(salesActivity);
            if (orderData != null && orderData.orderInfo != null) {
                if (orderData.lineKind == 0 || orderData.lineKind == 3
                        || orderData.orderInfo.approved == -1) {
                    requestProductList();
                }
            }
        } else if (v == btAddPromo || v == btAddProduct) {
            // Save clicks within one second are rejected. The save is also refused when prices
            // fail, and when the promotion text differs from the one shown, which means a
            // recalculation is needed first.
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
            try {
                orderData.buildPromotionResults();
                if (orderData.resultsByPromo.size() > 0) {
                    String curPromoName = orderData.buildPromotionText();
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
            if (dialogOpen && GlobalInfo.getInstance().isValidateMultiClickOrder()) {
                salesActivity.showErrorMessage(StringUtils.getString(R.string.TEXT_MULTI_TASK));
            } else {
                dialogOpen = true;
                // New or unsynced orders must be placed within range of the visited customer. Out
                // of range, the customer is named in a notice and the click is released.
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
                        dialogOpen = false;
                        return;
                    }
                }
                String promoNames = orderData.getDiscountNames();
                String promoNamesList = orderData.getChangedItemNames();
                // The checks run in order: unallocated SO lines (asking to change mode with 14 and
                // 15), SO items with zero price or no stock, promotions with changed quantity (36
                // and 37), manual promotions (34 and 35), and gift products without a price (44
                // and 45). Only then does submitOrder run.
                if (orderType == 1 && !orderData.isAllocationComplete()) {
                    Collection<OrderLine> orderLines = orderData.linesById.values();
                    ArrayList<String> lineName = new ArrayList<String>();
                    for (OrderLine line : orderLines) {
                        lineName.add(line.productCode);
                    }
                    DialogUtils.showConfirmDialog(this, salesActivity,
                            StringUtils.getStringFormat(R.string.TEXT_CONFIRM_CHANGE_ORDER_MODE, TextUtils.join(", ", lineName)),
                            StringUtils.getString(R.string.TEXT_AGREE), 14,
                            StringUtils.getString(R.string.TEXT_DENY), 15, null);
                    dialogOpen = false;
                } else if (orderType == 1 && orderData.collectZeroPriceItems()) {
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
            // The recalculation click has its own one-second guard, and also stops on price errors
            // or duplicate lines. It drops promotion lines with zero quantity before recalcOrder.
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
                for (OrderLine line : orderData.productLines) {
                    if ((line.detail.programType == 1
                            || line.detail.programType == 2 || line.detail.programType == 4
                            || line.detail.programType == 3 || line.detail.programType == 5)
                            && line.detail.quantity == 0) {
                        temp.add(line);
                    }
                }
                orderData.productLines.removeAll(temp);
                recalcOrder();
                productQuantityMap = null;
            }
        } else if (v == dateTextView) {
            salesActivity.showDatePicker(dateTextView.getText().toString(), true, this);
        } else if (v == deliveryTimeView) {
            salesActivity.showTimePicker(this);
        } else if (v.getId() == R.id.btClose) {
            closeDialog.dismiss();
            if (isCalculated)
                DialogUtils.goBack(salesActivity);
            else
                openOrderDetail(orderData.headerTotals.getCustomerIdAsString());
        } else if (v == btDialogClose) {
            if (chooserDialog.isShowing())
                chooserDialog.dismiss();
        } else if (v == btChangeNumClose) {
            if (changeNumDialog.isShowing()) {
                salesActivity.dismissPopupWindow();
                changeNumDialog.dismiss();
            }
            for (OrderLine line : orderItems) {
                if (discountMap.containsKey(line.detail.productId)) {
                    int d = discountMap.get(line.detail.productId);
                    line.detail.quantity = d;
                }
            }
            orderData.recalcLines();
        } else if (v == btChangeNumConfirm) {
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
                isManualMode = true;
                salesActivity.startSyncData();
            }
        } else if (v == btDialogOk) {
            if (confirmDialog != null)
                confirmDialog.dismiss();
            openOrderDetail(orderData.headerTotals.getCustomerIdAsString());
        } else if (v == btPaidDebt) {
            clearSearchField(etDiscountVat);
            clearSearchField(etDiscount);
            updateRemainingAmount();
            if (discountTotal <= 0 && discountVat <= 0) {
                DialogUtils.showAlertDialog(this, salesActivity,
                        StringUtils.getString(R.string.TEXT_PAYMENT_NOT_VALIDATE_),
                        StringUtils.getString(R.string.TEXT_AGREE),
                        25, null, true);
            } else if (orderData.footer.total < (discountTotal + discountVat)) {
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
            onItemAction(447, etDiscount, null);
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

    // Runs only when the instance already has an activity, so the first attach leaves registration
    // to onCreate.
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A retained instance moves to the new activity after a configuration change.
        if (salesActivity != null && salesActivity != activity) {
            salesActivity.unregisterListener(this);
            salesActivity = (SalesPersonActivity) activity;
            salesActivity.registerListener(this);
        }
    }

    // Retained across configuration changes. lineKind comes from "state" (default 1). New orders
    // record a visit plan when isOr is "0", drafts read their id into fromPoCustomerId, and other
    // orders into saleOrderId. cusID must be present and numeric, because Long.parseLong reads it.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        salesActivity = ((SalesPersonActivity) getActivity());
        salesActivity.registerListener(this);

        Bundle b = getArguments();
        if (b != null) {
            orderData.lineKind = b.getInt("state", 1);
            if (orderData.lineKind == 0) {
                int isOr = Integer.parseInt(b.getString("isOr", "0"));
                orderData.orderInfo.isVisitPlan = isOr == 0 ? 1 : 0;
            } else if (orderData.lineKind == 2) {
                orderData.orderInfo.fromPoCustomerId = Long.parseLong(b.getString("orderId", "0"));
            } else
                orderData.orderInfo.saleOrderId = Long.parseLong(b.getString("orderId", "0"));

            orderData.taxCode = DateUtils.getCurrentDateTime();
            orderData.headerTotals.setCustomerId(Long.parseLong(b.getString("cusID")));
            orderData.headerTotals.setCustomerName(b.getString("cusName"));
            orderData.headerTotals.address = b.getString("customer add");
            orderData.headerTotals.setChannelTypeId(b.getInt("cusTypeID"));
            cashierStaffId = b.getString("cashierStaffId");
            if (!StringUtils.isNullOrEmpty(cashierStaffId)) {
                orderData.headerTotals.cashierStaffId = cashierStaffId;
            }
            deliveryId = b.getString("deliveryId");
            cusId = b.getLong("routingId");
            if (!StringUtils.isNullOrEmpty(deliveryId)) {
                orderData.headerTotals.deliveryId = deliveryId;
            }
            String cusCode = b.getString("cusCode");
            if (cusCode != null) {
                orderData.headerTotals.setCustomerCode(cusCode);
            }
            orderData.hasVat = b.getBoolean("hasRemainProduct", false);
            orderData.orderInfo.customerId = orderData.headerTotals.customerId;
            customerItem = (CustomerListItem) b.getSerializable("CustomerListItem");

        }
    }

    // Loads the edit permissions, the location and the access configuration for the user's role (a
    // different screen code for role 2). It then binds the views and, for an auto-promo order,
    // starts the loads for priorities, debit and key shop and sets the visit status text.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup orderLayout = (ViewGroup) inflater.inflate(R.layout.layout_order_view, null);
        allowEditOrder = GlobalInfo.getInstance().isAllowEditOrder();
        allowEditPrice = GlobalInfo.getInstance().isModifyPrice();
        allowEditPackagePrice = GlobalInfo.getInstance().isModifyPricePackage();
        View v = super.onCreateView(inflater, orderLayout, savedInstanceState);

        latitude = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
        longitude = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();
        if (GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 2) {
            ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_DSDONHANG_TAODONHANG);
        } else {
            ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_BANHANG_TAODONHANG);
        }

        bindViews(v);

        hideHeader();
        salesActivity.saveTitle(StringUtils.getString(R.string.TITLE_VIEW_ORDER));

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

    // Adapter from the picker callback to onDateChanged, which takes day, month and year in that
    // order.
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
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
        // This listener serves the date picker and the payment dialog, separate from the field
        // dismissListener that clears dialogOpen.
        isDatePickerShowing = false;
        if (dialog == paymentDialog) {
            isPaymentDialogShowing = false;
        }
    }

    // Gaining focus opens the custom keyboard. Losing it reformats that field.
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == etDiscountVat || v == etDiscount) {
            if (hasFocus) {
                onItemAction(447, etDiscount, null);
            } else {
                if (v == etDiscountVat) {
                    clearSearchField(etDiscountVat);
                } else {
                    clearSearchField(etDiscount);
                }
            }
        }
    }

    // Choosing a priority sets the delivery fields. "A" uses the current time with the fields
    // overridden, "B" greys the date, and "C" moves to the next day at 08:00. The formatters use
    // the device's default time zone, and the GMT+7 calendar only supplies the current moment and
    // the added day.
    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        if (parent == filterSpinner) {
            DocumentType docType = getOrderTypeAt(filterSpinner.getSelectedItemPosition());
            if (docType != null) {
                orderData.orderInfo.priority = docType.getId();
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+7"));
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

                // Right after a load, the first selection puts back the stored date and time
                // instead of overwriting them.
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

	// Runs once while autoPromo is false. It rebuilds the view from the model, shows the stored
	// date and time, sets autoPromo, and updates edit state and priorities.
	@Override
	public void onResume() {
		super.onResume();
		setMenuBar(this);
		if (!orderData.autoPromo) {
			resetOrderData();
			dateTextView.setText(orderData.currencyCode);
			deliveryTimeView.setText(orderData.vatCode);
			orderData.autoPromo = true;
			updateEditState();
			populateSpinner();
		}
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		setTimeText(hourOfDay, minute);
	}

	// Sends the feedback object as request 91 to ActionNavigator.
	public void requestAction(Feedback order) {
		// send the event to the controller
		ThreadState info = new ThreadState();
		info.listener = this;
		info.requestCode = 91;
		info.data = order;

		ActionNavigator.getInstance().dispatch(info);
	}

	// Switches to screen 56 with an empty bundle.
	public void openPicker() {
		Bundle data = new Bundle();
		switchFragment(data, 56, ActionNavigator.getInstance());
	}

	public void updateSharedLine(OrderLine item) {

	}

	// Applies a new quantity to one promotion line. Its amount becomes price times quantity,
	// rounded to three places, and the order amount swaps the old amount for the new one.
	// maxAmount and the parent quantity move by the difference. For price 12.5 and quantity 2 to
	// 4, the amount goes from 25 to 50 and the order gains 25.
	public void applyQuantityChange(OrderLine item, OrderLineRow promoRow, ConvertResult result) {
		int oldQuantity = (int) item.detail.quantity;
		double oldLineTotal = item.detail.amount;
		item.detail.quantity = result.total;
		item.detail.quantityPackage = result.packageQuantity;
		item.detail.quantityRetail = result.retailQuantity;
		orderData.buildGroupTotals();
		BigDecimal lineTotal = new BigDecimal(StringUtils.formatNumber("#.###", item.price));
		lineTotal = lineTotal.multiply(new BigDecimal(item.detail.quantity)).setScale(3, RoundingMode.HALF_UP);
		item.detail.amount = lineTotal.doubleValue();
		if (allowDiscount && promoRow != null) {
			promoRow.highlightShortage(item);
		}
		if (item.rowType != 1 && promoRow != null) {
			promoRow.refreshQuantityFree();
		}
		BigDecimal total = new BigDecimal(StringUtils.formatNumber("#.###", orderData.orderInfo.getRoundedAmount()));
		BigDecimal oldAmount = new BigDecimal(StringUtils.formatNumber("#.###", oldLineTotal));
		BigDecimal newAmount = new BigDecimal(StringUtils.formatNumber("#.###", item.detail.amount));
		total = total.subtract(oldAmount);
		total = total.add(newAmount);
		orderData.orderInfo.setAmount(total.doubleValue());
		orderData.maxAmount += (result.total - oldQuantity);
		item.parent.detail.quantity += (result.total - oldQuantity);
	}

	/**
	 * set time display in view
	 *
	 * @param hourOfDay
	 * @param minute
	 */
	public void setTimeText(int hourOfDay, int minute) {
		String hourText = String.valueOf(hourOfDay);
		String minuteText = String.valueOf(minute);
		if (hourOfDay < 10)
			hourText = "0" + hourText;
		if (minute < 10)
			minuteText = "0" + minuteText;
		deliveryTimeView.setTextColor(ColorUtils.getColor(R.color.BLACK));
		deliveryTimeView.setText(hourText + ":" + minuteText);
		orderData.vatCode = deliveryTimeView.getText().toString().trim();
	}

	// Returns the line's own index, or the index of the first row whose children hold it, or -1.
	// For rows [p, q] where q's children include x, looking up x gives 1.
	int indexOfItem(OrderLine item, ArrayList<OrderLine> items) {
		int index = items.indexOf(item);
		if (index < 0)
			// look for the row that holds the item among its children
			for (OrderLine row : items) {
				if (row.subLines.indexOf(item) >= 0) {
					index = items.indexOf(row);
					break;
				}
			}
		return index;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onRowClick(View view, Object item) {

	}
}
