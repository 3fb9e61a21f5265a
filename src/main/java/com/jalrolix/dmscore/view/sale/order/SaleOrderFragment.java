package com.jalrolix.dmscore.view.sale.order;

import android.annotation.SuppressLint;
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

/**
 * Fragment tao don hang
 */
@SuppressLint({"UseSparseArrays", "InflateParams"})
public class SaleOrderFragment extends BaseFragment implements AdapterView.OnItemSelectedListener, RowListener,
        DialogInterface.OnDismissListener, View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, RoleActivity.RoleSelectListener {

    private SalesOrder orderData = new SalesOrder();
    SaleOrderPromoView choosePromotionPopup;
    private AlertDialog closeDialog = null;
    public static final String TAG = SaleOrderFragment.class.getName();
    private Button addButton;
    PromotionOnTopDetailView itemPicker;
    private double latitude = -1;
    private double longitude = -1;
    private DMSTableView accumulationPromotionTable, tableDebtLines;
    public static final int MODE_6 = 6;
    public static final int MODE_7 = 7;
    public static final int MODE_16 = 16;
    private boolean isDirty = false;
    private boolean dialogOpen = false;
    private boolean allowDiscount = true;
    private boolean allowEditPrice2;
    private LinearLayout layoutDiscount, layoutDebtLines, layoutPromo, layoutDetails;
    public static final int MODE_1 = 1;
    private boolean isEditing = false;
    public static final int MODE_10 = 10;
    public static final int MODE_9 = 9;
    private boolean isCalculated = false;
    private ArrayList<OrderLine> orderItems = new ArrayList<>();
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
    boolean isVisible = true;
    private int orderType;
    private int selectedIndex9 = -1;
    private boolean allowEditOrder;
    private HeaderOrderInfo headerInfo;
    AlertDialog dialogQuantity, dialogAmount;
    private boolean isAutoCalc = true;
    SalesPersonActivity salesActivity;
    private long cusId = 0, customerGroupId = 0;
    private AlertDialog confirmDialog;
    private boolean isBusy = false;
    public CustomerListItem currentOrder2;
    public static final int ITEM_TYPE_46 = 46;
    public static final int ITEM_TYPE_42 = 42;
    public static final int ITEM_TYPE_41 = 41;
    public static final int ITEM_TYPE_49 = 49;
    public static final int ITEM_TYPE_43 = 43;
    private static final int ITEM_TYPE_38 = 38;
    private static final int MODE_11 = 11;
    public static final int ITEM_TYPE_47 = 47;
    private Button btAddProduct, btAddPromo, btAddBill;
    boolean isPriorityLoaded = false;
    Debit customer;
    private long lastClickTime = 0, lastActionTime = 0;
    private AlertDialog confirmOrderDialog, warningDialog;
    private boolean isManualMode = false;
    public static final int ITEM_TYPE_50 = 50;
    private boolean hasDiscount = false;
    // Clears dialogOpen whenever a dialog using this listener is closed.
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        public void onDismiss(DialogInterface dialog) {
            dialogOpen = false;
        }
    };
    public static final int ITEM_TYPE_34 = 34;
    public static final int MODE_3 = 3;
    private static final int ITEM_TYPE_39 = 39;
    // Marker for "no value" on double fields.
    public static final double NO_VALUE = -1;
    public static final int ITEM_TYPE_35 = 35;
    private static final int MODE_12 = 12;
    public static final int ITEM_TYPE_37 = 37;
    public static final int ITEM_TYPE_45 = 45;
    Window dialogWindow = null;
    private RelativeLayout btRefreshCart;
    public static final int ITEM_TYPE_29 = 29;
    private static boolean disableEdits;
    public static final int ITEM_TYPE_27 = 27;
    public static final int ITEM_TYPE_36 = 36;
    public static final int MODE_0 = 0;
    TextView tvGiftTitle, tvGiftLabel;
    public static final int MODE_4 = 4;
    public static final int ITEM_TYPE_53 = 53;
    TextView changeNumCodeText = null;
    TextView changeNumNameText = null;
    boolean isDatePickerShowing = false;
    private TextView tvMessageQuantity;
    public static final int ITEM_TYPE_25 = 25;
    public static final int MODE_17 = 17;
    public static final int ITEM_TYPE_51 = 51;
    double discountTotal = 0, discountVat = 0;
    private boolean allowEditPrice;
    public static final int ITEM_TYPE_52 = 52;
    public static final int MODE_2 = 2;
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

    private TextView lblOrderDate, lblDeliveryDate, totalPriceView, discountView, orderTotalText;
    private TextView lblTotal;
    private boolean awaitingSave;
    OrderProductRow callback;
    private Spinner filterSpinner;
    private OrderProductRow dialogListener;

    private LinearLayout layoutFooter, layoutBottom;
    private CheckBox cbAutoPay, cbKeyShop;

    VNMEditTextClearable edSearchCode, edSearchName;

    String cashierStaffId;
    String deliveryId;
    HashMap<Integer, Integer> productQuantityMap;
    HashMap<Integer, Integer> discountMap;

    private void confirmOrder() {
        // When the flag check fails, an alert is shown and auto-pay is unticked, and nothing else
        // changes.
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
            // The order is switched to type 1 / "SO" before the price check, so these settings
            // stay even if the check then shows a message and stops.
            orderType = 1;
            this.orderData.orderInfo.orderType = "SO";
            String priceMessage = buildPriceValidationMessage();
            if (!StringUtils.isEmpty(priceMessage)) {
                this.salesActivity.showMessageDialog(priceMessage);
            } else {
                // Auto-calculation is turned off before the recalculation, and the quantity map
                // starts again empty.
                isAutoCalc = false;
                recalcOrder();
                productQuantityMap = new HashMap<>();
            }
        }
    }

    private void resetOrderData() {
        this.orderData.recalcLines();
        this.orderData.buildGroupTotals();
        this.orderData.isAllocationComplete();
        // Limits are only spread for order type 1 with lineKind 0. The tables and totals are
        // rebuilt afterwards in either case.
        if (this.orderType == 1 && this.orderData.lineKind == 0) {
            this.orderData.distributeLimits();
        }
        rebuildProductTable();
        refreshTables();
        updateTotalsView();
    }

    private void loadProductAddOrderList(Bundle bundle) {
        AdjustmentRecord adjustRecord = (AdjustmentRecord) bundle.getSerializable("productAddOrderList");
        if (adjustRecord == null) return;
        ArrayList<OrderData> addedItems = adjustRecord.items;
        if (addedItems != null && addedItems.size() > 0) {

            // Items are walked from last to first and each new line is inserted at index 0, so the
            // lines end up in the same order as the incoming list.
            for (int i9 = addedItems.size() - 1; i9 >= 0; i9--) {
                OrderData no = addedItems.get(i9);
                OrderLine dm = new OrderLine();
                OrderDetail en = no.detail;
                boolean tt = false;

                if (!no.isPromotion) {
                    int tt2 = findProductIndexById(en.productId);
                    if (tt2 < 0) {
                        tt = true;
                    } else {
                        dm = this.orderData.orderLines.get(tt2);
                        SalesOrder salesOrder = this.orderData;
                        // The old quantity and line total are taken off before the line is
                        // refilled, then the new values are added back. This keeps minQuantity and
                        // the order amount in step with the replaced line.
                        salesOrder.minQuantity = (long) (salesOrder.minQuantity - dm.detail.quantity);
                        this.orderData.orderInfo.subtractAmount(dm.detail.getLineTotal());
                        fillOrderFromResponse(dm, en, no);
                        salesOrder = this.orderData;
                        salesOrder.minQuantity = (long) (salesOrder.minQuantity + dm.detail.quantity);
                        dm.detail.setBaseAmount(dm.detail.computeBaseAmount());
                        this.orderData.orderInfo.addAmount(dm.detail.getLineTotal());
                        dm.detail.programCode = no.promoCode;
                        dm.detail.promoName = no.promoName;
                        dm.detail.promoLabel = no.promoLabel;
                        if (!StringUtils.isEmpty(dm.detail.programCode)) {
                            dm.detail.promoType = 0;
                        }
                    }
                } else {
                    int tt2 = findPromotionIndex(en.productId, en.promoType, en.programCode);
                    if (tt2 < 0) {
                        tt = true;
                    } else {
                        dm = this.orderData.productLines.get(tt2);
                        fillOrderFromResponse(dm, en, no);
                        dm.detail.state = 1;
                    }
                }
                if (tt) {
                    fillOrderFromResponse(dm, en, no);
                    if (no.isPromotion) {
                        dm.detail.state = 1;
                        dm.lineStatus = 1;
                        dm.hasPromoDesc = no.description != null && !no.description.isEmpty();
                        // New promotion lines go at the head of productLines. Types 1, 3, 4 and 5
                        // also get a SaleOrderPromotion entry in promoLines.
                        this.orderData.productLines.add(0, dm);
                        if (dm.detail.promoType == 1 ||
                                dm.detail.promoType == 4 ||
                                dm.detail.promoType == 3 ||
                                dm.detail.promoType == 5) {
                            SaleOrderPromotion promoLine = new SaleOrderPromotion();
                            promoLine.fillFromOrderDetail(dm);
                            this.orderData.promoLines.add(promoLine);
                            if (dm.detail.promoType == 5) {
                                // Type-5 lines are stored with a negative quantity, percent and
                                // amount whatever sign they arrive with, so the line total added
                                // to the weight below reduces it.
                                dm.detail.quantity = -Math.abs(dm.detail.quantity);
                                dm.detail.discountPercent = -Math.abs(dm.detail.discountPercent);
                                dm.detail.discountAmount = -Math.abs(dm.detail.discountAmount);
                                dm.detail.setBaseAmount(dm.detail.computeBaseAmount());
                                SaleOrder orderInfo = this.orderData.orderInfo;
                                orderInfo.setWeight(orderInfo.getRoundedWeight() + dm.detail.getLineTotal());
                            }
                        }
                    } else {
                        dm.detail.programCode = no.promoCode;
                        dm.detail.promoName = no.promoName;
                        dm.detail.promoLabel = no.promoLabel;
                        dm.detail.state = 0;
                        // A non-empty program code forces promoType 0, so the line is still
                        // treated as a product and not a promotion line in later checks.
                        if (!StringUtils.isEmpty(no.promoCode)) {
                            dm.detail.promoType = 0;
                        }
                        dm.detail.setBaseAmount(dm.detail.computeBaseAmount());
                        dm.hasPromoDesc = no.description != null && !no.description.isEmpty();
                        this.orderData.orderInfo.addAmount(dm.detail.getLineTotal());
                        this.orderData.orderLines.add(0, dm);
                    }
                }
            }
            // Once lines have been added from the bundle, the buttons are disabled and the order
            // is flagged cancelled. This happens only when the list was non-empty.
            setButtonsEnabled(false);
            orderData.isCancelled = true;
        }
    }

    private void addPromotionRow(DMSTableView tb, OrderLine item, int pos) {
        // Only line types 10 and 11 are drawn here. Every other type returns without adding a row
        // or changing totals.
        if (item.lineType != 11 && item.lineType != 10) {
            return;
        }
        if (StringUtils.isEmpty(item.formattedPrice)) {
            item.formattedPrice = DialogUtils.formatAmount(item.limit,
                    item.conversionFactor);
        }
        if (StringUtils.isEmpty(item.formattedPackagePrice)) {
            item.formattedPackagePrice = DialogUtils.formatAmount(item.packageLimit,
                    item.conversionFactor);
        }
        OrderPromotionRow row = new OrderPromotionRow(this.salesActivity, allowEditOrder, this);
        item.position = pos;
        // Each drawn row adds its quantity to maxAmount and its VAT to vatAmount, so these totals
        // must be reset before the table is rebuilt.
        this.orderData.maxAmount = (long) (this.orderData.maxAmount + item.detail.quantity);
        // The running VAT is first cut to three decimals as text, then added as a BigDecimal and
        // rounded half-up to 3 places, so binary fraction error does not build up across rows. The
        // row loop further down adds with plain double instead.
        BigDecimal b1 = new BigDecimal(StringUtils.formatNumber("#.###", this.orderData.vatAmount));
        BigDecimal b2 = new BigDecimal(item.detail.vat);
        b1 = b1.add(b2).setScale(3, RoundingMode.HALF_UP);
        this.orderData.vatAmount = b1.doubleValue();
        item.orderTypeName = this.orderData.orderInfo.orderType;
        item.attachPromotions(this.orderData.promoLines);
        row.bind(item, allowDiscount);
        tb.addRow(row);
    }

    private void addProductRows(DMSTableView tableView, OrderLine item, int rowIndex) {
        if (item.lineType == 1 ||
                item.lineType == 2 ||
                item.lineType == 4 ||
                item.lineType == 5 ||
                item.lineType == 7 ||
                item.lineType == 8) {
            String quantityDisplay = item.formattedPrice;
            if (StringUtils.isEmpty(quantityDisplay)) {
                item.formattedPrice = DialogUtils.formatAmount(item.limit,
                        item.conversionFactor);
            }
            String packageDisplay = item.formattedPackagePrice;
            if (StringUtils.isEmpty(packageDisplay)) {
                item.formattedPackagePrice = DialogUtils.formatAmount(item.packageLimit,
                        item.conversionFactor);
            }
            OrderPromotionRow2 productRow = new OrderPromotionRow2(this.salesActivity, allowEditOrder);

            productRow.setActionListener(this);
            item.position = rowIndex;
            this.orderData.maxAmount = (long) (this.orderData.maxAmount + item.detail.quantity);
            BigDecimal b1 = new BigDecimal(StringUtils.formatNumber("#.###", this.orderData.vatAmount));
            BigDecimal b2 = new BigDecimal(item.detail.vat);
            b1 = b1.add(b2).setScale(3, RoundingMode.HALF_UP);
            this.orderData.vatAmount = b1.doubleValue();
            item.orderTypeName = this.orderData.orderInfo.orderType;
            item.attachPromotions(this.orderData.promoLines);
            boolean hasPromo = false;
            for (OrderLine promoItem : item.children) {
                // Promotion state is only worked out when lineKind is 0 or 3 or approval is -1,
                // and only for order type 1. In other cases the total field is also locked below.
                if (this.orderData.lineKind != 0 &&
                        this.orderData.lineKind != 3 &&
                        this.orderData.orderInfo.approved != -1) {
                    continue;
                }
                if (orderType != 1) continue;
                // A child whose limit is positive and not exceeded by the parent's quantity does
                // not make the parent promotable.
                if (promoItem.limit > 0 && promoItem.parentLine.detail.quantity <= promoItem.limit) continue;
                if (item.lineType == 2 ||
                        item.lineType == 8) {
                    if (item.canPromo == false) continue;
                    item.promoState = 2;
                    hasPromo = true;
                    break;
                }
            }
            if (hasPromo == false) {
                // If no child qualified, the line shows its own on-state only when the promotion's
                // received quantity has reached its maximum.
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
            for (int p = 0; p < item.children.size(); p++) {
                OrderLine promoItem = item.children.get(p);
                String quantityDisplay = promoItem.formattedPrice;
                if (StringUtils.isEmpty(quantityDisplay)) {
                    promoItem.formattedPrice = DialogUtils.formatAmount(promoItem.limit,
                            promoItem.conversionFactor);
                }
                String packageDisplay = promoItem.formattedPackagePrice;
                if (StringUtils.isEmpty(packageDisplay)) {
                    promoItem.formattedPackagePrice = DialogUtils.formatAmount(promoItem.packageLimit,
                            promoItem.conversionFactor);
                }
                OrderPromotionRow2 productRow = new OrderPromotionRow2(this.salesActivity, allowEditOrder);
                productRow.setActionListener(SaleOrderFragment.this);
                promoItem.position = rowIndex;
                promoItem.childIndex = p;
                this.orderData.maxAmount = (long) (this.orderData.maxAmount + promoItem.detail.quantity);
                this.orderData.vatAmount += promoItem.detail.vat;
                promoItem.orderTypeName = this.orderData.orderInfo.orderType;

                if (this.orderData.lineKind == 0 ||
                        this.orderData.lineKind == 3 ||
                        this.orderData.orderInfo.approved == -1) {
                    if (orderType == 1) {
                        if (promoItem.limit <= 0 || promoItem.parentLine.detail.quantity > promoItem.limit) {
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
                // Type-6 children always end with promoState 0, overriding anything set above.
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

    private void recalculateDiscounts() {
        // For every type-11 free line, the promo details it spread onto order lines on an earlier
        // pass are taken off first, and their amounts are applied back before the spread is redone
        // below.
        for (int i = 0; i < this.orderData.freeLines.size(); i++) {
            OrderLine pro = this.orderData.freeLines.get(i);
            if (pro.lineType == 11) {
                for (OrderLine item : this.orderData.orderLines) {
                    ArrayList<SaleOrderPromoDetail> list = new ArrayList<>();
                    for (SaleOrderPromoDetail promoD : item.promoDetails) {
                        if (promoD.programCode.equals(pro.detail.programCode)) {
                            item.detail.applyDiscount(promoD.discountAmount);
                            list.add(promoD);
                        }
                    }
                    // Matched details are gathered first and removed afterwards, because removing
                    // inside the for-each would throw a ConcurrentModificationException.
                    item.promoDetails.removeAll(list);
                }
            }
        }
        double bookingTotal = 0;
        double bookingSum = 0;
        for (int i = 0, ctBooking = this.orderData.orderLines.size(); i < ctBooking; i++) {
            OrderLine pro = this.orderData.orderLines.get(i);
            bookingTotal += pro.detail.getLineTotal();
            bookingSum += pro.detail.getLineRounded();
        }
        // This is the gap between the order's rounded amount and the sum of the rounded line
        // amounts. Status-2 free lines may together absorb at most this much.
        double ctDiff = this.orderData.orderInfo.getRoundedAmount() - bookingSum;
        if (this.orderData.freeLines.size() == 0) {
            layoutDebtLines.setVisibility(View.GONE);
        } else {
            layoutDebtLines.setVisibility(View.VISIBLE);
        }
        boolean goodfound = false;
        double gt = 0;
        for (int i = 0, ctGoods = this.orderData.freeLines.size(); i < ctGoods; i++) {
            OrderLine good = this.orderData.freeLines.get(i);
            // The discount is reset to the stored original each time, so running this method again
            // starts from the same values and does not stack on earlier results.
            good.detail.setDiscount(good.originalDiscount);
            if (good.lineStatus == 2 && !goodfound) {
                // Only the first qualifying line that pushes the running total past the rounding
                // gap is capped, to the gap minus what is already used, or to 0 if the gap is
                // already passed. Every later status-2 line is zeroed because goodfound stays
                // true.
                if (gt + good.detail.getLineRounded() > ctDiff) {
                    if (ctDiff >= gt) {
                        good.detail.setDiscount(ctDiff - gt);
                    } else {
                        good.detail.setDiscount(0);
                    }
                    goodfound = true;
                } else {
                    good.detail.setDiscount(good.originalDiscount);
                    gt += good.detail.getLineRounded();
                }
            } else {
                good.detail.setDiscount(0);
            }
            DecimalCalculator calc = new DecimalCalculator(good.detail.getLineRounded());
            // The ratio is this line's rounded amount as a percentage of the order lines' total.
            // Example: 50 against a 1000 total gives 5. A zero total gives ratio 0, which avoids
            // dividing by zero.
            if (bookingTotal > 0) {
                good.detail.discountRatio =
                        calc.multiply(new BigDecimal(100)).divide(new BigDecimal(bookingTotal)).toDouble();
            } else {
                good.detail.discountRatio = 0;
            }
            // This repeats the earlier removal for this line's program code after its discount was
            // recomputed. The old shares must be gone before the new ones are added below.
            if (good.lineType == 11) {
                for (OrderLine item : this.orderData.orderLines) {
                    ArrayList<SaleOrderPromoDetail> list = new ArrayList<>();
                    for (SaleOrderPromoDetail promoD : item.promoDetails) {
                        if (promoD.programCode.equals(good.detail.programCode)) {
                            item.detail.applyDiscount(promoD.discountAmount);
                            list.add(promoD);
                        }
                    }
                    item.promoDetails.removeAll(list);
                }
            }
            if (good.lineType == 11) {
                double reducationCalculateAmount = good.detail.getLineRounded();
                BigDecimal reducationCalculateAmountBig = BigDecimal.valueOf(reducationCalculateAmount);
                // A zero discount is not spread, so no zero-amount promo details are created.
                if (reducationCalculateAmountBig.compareTo(BigDecimal.ZERO) != 0) {
                    double ctReductionAmount = 0;
                    int idx = 0;
                    // Lines are walked from last to first; the line reached last (index 0) takes
                    // whatever is left, so the shares always add up exactly to the line's rounded
                    // discount and per-line rounding never leaks.
                    for (int j = this.orderData.orderLines.size() - 1; j >= 0; j--) {
                        OrderLine item = this.orderData.orderLines.get(j);
                        idx++;
                        // The ratio is first cut to two decimals as text, so each share uses the
                        // same rounded percentage that is shown for the line.
                        double calAmount = new DecimalCalculator(
                                StringUtils.formatNumber("#.##", good.detail.discountRatio))
                                .multiply(new BigDecimal(item.detail.getLineTotal())).divide(new BigDecimal(100)).toDouble();
                        // One line's share can never exceed the whole discount being split, e.g.
                        // ratio 50 on a 300 line with a 100 discount gives 150, which is clipped
                        // to 100.
                        if (calAmount > reducationCalculateAmount) calAmount = reducationCalculateAmount;
                        // Once the running total would pass the discount, or on the last line
                        // visited, the share becomes the remainder. Example: discount 100 over
                        // lines 200 and 100 at ratio 33.33 gives 66.66, then 33.34 instead of
                        // 33.33.
                        if ((ctReductionAmount + calAmount > reducationCalculateAmount) || (idx == this.orderData.orderLines.size())) {
                            calAmount = reducationCalculateAmount - ctReductionAmount;
                        }
                        ctReductionAmount += calAmount;
                        item.detail.setPromoAmount(calAmount);
                        SaleOrderPromoDetail promoDetail = new SaleOrderPromoDetail();
                        promoDetail.setFromOrderItem(good, calAmount);
                        promoDetail.isOwner = 2;
                        item.promoDetails.add(promoDetail);
                    }
                }
            }
        }
    }

    private void calculatePromotion() {
        // isDirty lets the promotion request go out only once. A second call just logs the
        // customer's header totals and sends nothing.
        if (!isDirty) {
            if (this.salesActivity != null) this.salesActivity.showLoadingDialog(StringUtils.getString(R.string.loading), true);
            isDirty = true;
            Bundle b = new Bundle();
            b.putSerializable("order", orderData);
            this.sendRequest(b, 79, ActionNavigator.getInstance());
        } else {
            AppLogger2.log("calPromotion", "calPromotion lan 2, KH: " + orderData.headerTotals.describe(), 2);
        }
    }

    public static SaleOrderFragment newInstance(Bundle data) {
        SaleOrderFragment f = new SaleOrderFragment();
        f.setArguments(data);
        return f;
    }


    private void mergePromotions(ArrayList<OrderLine> promos) {
        ArrayList<OrderLine> tmp = new ArrayList<>();
        for (OrderLine item : orderData.productLines) {
            // Only lines with a non-zero promoType are kept. The list is then rebuilt as those
            // kept lines followed by the passed promotions, which drops promoType-0 lines.
            if (item.detail.promoType != 0) {
                tmp.add(item);
                // Types 1, 3, 4 and 5 add a SaleOrderPromotion entry without clearing promoLines
                // first, so calling this again adds duplicates.
                if (item.detail.promoType == 1 ||
                        item.detail.promoType == 4 ||
                        item.detail.promoType == 3 ||
                        item.detail.promoType == 5) {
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

    private void openOrderScreen() {
        ActionLog action = GlobalInfo.getInstance().getProfile().getLastActionLog();
        if (action != null) {
            // A pending request is set only when the last action log has isOr 1 and no end time.
            if (action.isOr == 1 && StringUtils.isEmpty(action.endTime)) {
                this.salesActivity.setPendingRequest(action.objectType, "0", null, this);
            }
        }

        this.salesActivity.appendStepLog("3", "Dat hang", false);
        openCustomerDetail(this.currentOrder2);
    }
}
