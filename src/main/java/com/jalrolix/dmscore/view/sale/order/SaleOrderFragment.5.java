package com.jalrolix.dmscore.view.sale.order;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.DecimalCalculator;
import com.jalrolix.dmscore.model.report.OrderLine;
import com.jalrolix.dmscore.model.report.SalesOrder;
import com.jalrolix.dmscore.model.OrderDetail;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.DialogUtils.ConvertResult;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.RoleActivity;
import com.jalrolix.dmscore.view.main.SalesPersonActivity;
import com.jalrolix.kirin.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({"UseSparseArrays", "InflateParams"})
public class SaleOrderFragment extends BaseFragment implements
        AdapterView.OnItemSelectedListener, RowListener, DialogInterface.OnDismissListener,
        View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, RoleActivity.RoleSelectListener {

    SalesPersonActivity salesActivity;// parent activity
    private int orderType;
    // contains order information and products
    private SalesOrder orderData = new SalesOrder();
    private boolean isDirty = false;
    private boolean allowDiscount = true;
    // _____ View ____________
    VNMEditTextClearable etDiscount;
    VNMEditTextClearable etDiscountVat;
    TextView tvGiftTitle;

    private Button addButton;

    private HeaderOrderInfo headerInfo;

    // ______ Data ______________________________________
    private boolean isBusy = false;

    private LinearLayout layoutBottom, layoutPromo, layoutFooter, layoutDiscount, layoutDebtLines;
    private DMSTableView productTable, tableExtraLines, tableDebtLines;
    private DMSTableView orderItemTable, newOpenPromotionTable, accumulationTable, accumulationPromotionTable;
    // ____________ Order Detail
    private LinearLayout layoutDetails;
    private Button btConfirmOrder, btAddPromo, btAddProduct, btAddBill;
    private RelativeLayout layoutDeliveryInfo;
    private TextView lblDeliveryDate;
    TextView tvGiftLabel;
    private TextView lblTotal;
    private TextView tvProductListTitle;
    private TextView lblOrderDate, totalPriceView, discountView,
            amountLabel, customerText;
    private TextView tvNote;
    private Spinner filterSpinner;
    private TextView dateTextView, deliveryTimeView;
    private CheckBox cbAutoPay;
    private CheckBox cbKeyShop;
    private ArrayList<OrderLine> orderItems = new ArrayList<OrderLine>();
    private boolean allowEditOrder;
    /**
     * The line whose quantity is being edited
     */
    private OrderLine currentOrder = new OrderLine();

    HashMap<Integer, Integer> productQuantityMap;

    private TextView tvMessageQuantity;

    double discountTotal = 0, discountVat = 0;

    private boolean awaitingSave;

    // Asks confirmExit with -1 and keeps the answer in awaitingSave. Returns View.GONE when a save
    // is pending, otherwise -1, which is not a visibility constant. Callers must check for -1
    // before passing the result on.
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
        // Scans the lines in order and stops at the first bad row, so only one message is ever
        // shown. A bad number format is checked before zero quantity. Blank input is not a format
        // error here. It only fails later, through the zero-quantity branch with the "empty"
        // message.
        int i, size = orderData.orderLines.size();
        OrderLine p;
        for (i = 0; i < size; i++) {
            p = orderData.orderLines.get(i);
            // The format check is skipped when the input is blank after trimming. realOrderInput
            // must be non-null, because trim() is called on it.
            if (!DialogUtils.isValidNumber(p.realOrderInput) && !StringUtils.isEmpty(p.realOrderInput.trim())) {
                salesActivity.showMessage(StringUtils.getString(R.string.ERROR_INVALID_REAL_ORDER));
                return i;
            }
            if (p.detail.quantity == 0) {
                if (StringUtils.isEmpty(p.realOrderInput.trim())) {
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
        // Grand total is the rounded amount minus the rounded discount minus the order's total
        // amount plus the rounded weight. For example, 1000 - 100 - 50 + 20 gives 830. Only the
        // rounded figures take part, so the shown total matches the formatted labels below.
        orderData.orderInfo.setTotal(orderData.orderInfo.getRoundedAmount() - orderData.orderInfo.getRoundedDiscount()
                - orderData.getTotalAmount() + orderData.orderInfo.getRoundedWeight());
        // The same text goes to two labels, one for each layout. Only one of them is visible, as
        // set up in bindViews.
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
        // The pre-discount label shows the rounded amount plus the rounded weight, so it can
        // differ from the raw amount.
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
        // The two discount fields read in calculateRemainingAmount are copied onto the order just
        // before dispatch. The receiver therefore sees the values from the last calculation, not
        // whatever is typed now. Note that subtotal takes the VAT discount and lineDiscount takes
        // the plain discount.
        orderData.subtotal = discountVat;
        orderData.lineDiscount = discountTotal;
        ThreadState ts = new ThreadState();
        ts.payload = orderData;
        ts.sender = this;
        // action code of the recalculation request
        ts.code = 342;
        ActionNavigator.getInstance().dispatch(ts);
    }

    public void onQuantitySelected(DMSTableView table, int position) {
        OrderPromotionRow2 row = null;
        // Both limit flags are refreshed from the line's current quantity before the row is built.
        // The row and the validation message read these flags.
        orderData.productLines.get(position).amountReached = DialogUtils.reachesLimit(
                orderData.productLines.get(position).amountLimit, orderData.productLines
                        .get(position).quantity);
        orderData.productLines
                .get(position).maxAmountReached = DialogUtils.reachesLimit(
                orderData.productLines.get(position).maxAmount,
                orderData.productLines.get(position).quantity);

        row = new OrderPromotionRow2(salesActivity, allowEditOrder);
        row.setActionListener(this);
        OrderLine o = orderData.productLines.get(position);
        o.index = position;
        // Adds to the order's running maxAmount every time a row is built. Calling this twice for
        // the same position counts that line twice.
        orderData.maxAmount += o.detail.quantity;
        double total = o.detail.computeTotal();
        // The line amount is the computed total rounded to a whole unit. For example, 1234.5
        // becomes 1235.
        o.detail.setAmount(Math.round(total));

        // The running VAT amount is formatted to at most three decimals. It is then combined with
        // this line's total and rounded, and the result replaces vatAmount.
        DecimalCalculator dc = new DecimalCalculator(
                StringUtils.formatDecimal("#.###", orderData.vatAmount))
                .withValue(new BigDecimal(o.detail.lineTotal)).round();

        orderData.vatAmount = dc.result();
        o.promoCode = orderData.orderInfo.orderType;
        o.applyPromoLines(orderData.promoLines);
        // Line status is only adjusted for editable orders (lineKind 3 or 0, or approved == -1)
        // when orderType is 1.
        if ((orderData.lineKind == 3 || orderData.lineKind == 0 || orderData.orderInfo.approved == -1)
                && orderType == 1) {
            // A line is still within its limit when its linked copy does not exceed amountLimit.
            // In that case a free item only takes the alternate status once the received quantity
            // equals the maximum. Otherwise free items get status 2 and other lines get status 1.
            if (o.amountLimit > 0 && o.linkedLine != null
                    && !(o.linkedLine.detail.quantity > o.amountLimit)) {
                if (o.freeItem) {
                    if (o.promo != null && o.promo.quantityReceived == o.promo.quantityReceivedMax) {
                        o.lineStatus = o.lineStatusAlt;
                    }
                }
            } else {
                if (o.freeItem) {
                    o.lineStatus = 2;
                } else {
                    o.lineStatus = 1;
                }
            }
        }
        row.bindWithOptions(o, allowDiscount);

        // This condition is the exact opposite of the edit condition above, apart from orderType.
        // Rows on non-editable orders lock their quantity field.
        if (orderData.lineKind != 0 && orderData.lineKind != 3 && orderData.orderInfo.approved != -1) {
            row.totalEdit.setEnabled(false);
        }

        // add row after finish recalc
        table.addRow(row);

    }

    // remaining amount after both discounts
    void calculateRemainingAmount() {
        // Thousands separators are stripped before parsing. The remaining amount is the amount due
        // minus both discounts and can go negative. For example, 500000 - 20000 - 30000 gives
        // 450000.
        discountTotal = StringUtils.parseNumber(
                StringUtils.stripSeparators(etDiscount.getText().toString()));

        discountVat = StringUtils.parseNumber(
                StringUtils.stripSeparators(etDiscountVat.getText().toString()));
        double remainingNumber = orderData.footer.amountDue - discountTotal - discountVat;
        StringUtils.setNumberText(tvGiftTitle, remainingNumber);

    }

    // Replaces the cached order items, the current line and the quantity map on every call. The
    // map is rebuilt from scratch.
    public ConvertResult calculateQuantities(ArrayList<OrderLine> toCalcList,
                                             OrderLine selectedLine, OrderPromotionRow2 row) {
        orderItems = toCalcList;
        currentOrder = selectedLine;
        productQuantityMap = new HashMap<Integer, Integer>();

        for (OrderLine o : toCalcList) {
            int si = indexOfItem(o, orderData.productLines);
            int pi = indexOfItem(o, orderData.packLines);
            int di = indexOfItem(o, orderData.discountLines);
            int ti = indexOfItem(o, orderData.tierLines);
            // Items not found in any of the four line lists have their quantity and limits reset
            // to 0. Only the selected product is re-parsed from its edit box. Other matching items
            // keep their previous values.
            if (si < 0 && pi < 0 && di < 0 && ti < 0) {
                o.detail.quantity = 0;
                o.detail.quantityLimit = 0;
                o.detail.amountLimit = 0;
            } else {
                // If parsing fails, the error is logged and the item keeps its old quantity. The
                // map then records that old value.
                if (o.detail.productId == selectedLine.detail.productId && selectedLine.rowView.totalEdit.getText().toString().length() > 0) {
                    // if it's from the selected one
                    try {
                        ConvertResult r = DialogUtils.convertInput(selectedLine.rowView.totalEdit.getText().toString(),
                                selectedLine.quantity);

                        o.detail.quantity = r.value;
                        o.detail.quantityLimit = r.limitQuantity;
                        o.detail.amountLimit = r.limitAmount;
                    } catch (Exception e) {
                        DebugLog.errorStackTrace("", e);

                    }
                }
            }

            // The quantity is truncated to int for the map. When the same product appears more
            // than once, the last entry wins.
            productQuantityMap.put(o.detail.productId, (int) o.detail.quantity);
        }
        return validateQuantityInput(row.totalEdit, selectedLine);

    }

    // Returns an empty string when every line passes. Unit-limit violations are checked first.
    // Each offender is listed, separated by commas, and the price checks are then skipped.
    private String buildPriceValidationMessage() {

        int i;
        String result = "";
        OrderDetail d;
        OrderLine o;
        boolean unique = true;

        String newLine = "";
        // check for units

        boolean isUnits = false;
        for (i = 0; i < orderData.orderLines.size(); i++) {
            o = orderData.orderLines.get(i);
            d = o.detail;
            //unit validation section
            if ((d.amountLimit > 0 && (d.amountReached || d.maxAmount <= 0)
                    || (d.quantityLimit > 0 && (d.quantityReached || d.maxQuantity <= 0)))) {
                isUnits = true;
                result += (unique ? newLine : ", ") + o.productId + " - " + o.productName;
                unique = false;
            }
        }

        if (isUnits) {
            return StringUtils.formatString(R.string.TEXT_VALIDATE_PRICE_ORDER, result);
        }
        // Price checks stop at the first failing line and return a message for that line only.
        // Retail price is checked before package price.
        for (i = 0; i < orderData.orderLines.size(); i++) {
            o = orderData.orderLines.get(i);

            d = o.detail;
            if (!d.isRetailPriceOk()) {
                result += o.productId + " - " + o.productName;
                // A negative retailDiff means price decreases are not allowed, so the message
                // gives only the upper bound, base + add. A negative retailAdd means only the
                // lower bound, base - diff, is shown. Otherwise both bounds are shown. The package
                // branch below follows the same rules.
                if (d.retailDiff < 0) {
                    return StringUtils.formatString(R.string.TEXT_VALIDATE_CHANGE_PRICE_RETAIL_NON_SUB_ORDER,
                            result, d.retailBase + d.retailAdd);
                }
                if (d.retailAdd < 0) {
                    return StringUtils.formatString(R.string.TEXT_VALIDATE_CHANGE_PRICE_RETAIL_NON_ADD_ORDER,
                            result, d.retailBase - d.retailDiff);
                }
                return StringUtils.formatString(R.string.TEXT_VALIDATE_CHANGE_PRICE_RETAIL_ORDER, result,
                        d.retailBase - d.retailDiff, d.retailBase + d.retailAdd);

            }
            if (!d.isPackagePriceOk()) {
                result += o.productId + " - " + o.productName;
                if (d.packageDiff < 0) {
                    return StringUtils.formatString(R.string.TEXT_VALIDATE_CHANGE_PRICE_PACKAGE_NON_SUB_ORDER,
                            result, d.packageBase + d.packageAdd);
                }
                if (d.packageAdd < 0) {
                    return StringUtils.formatString(R.string.TEXT_VALIDATE_CHANGE_PRICE_PACKAGE_NON_ADD_ORDER,
                            result, d.packageBase - d.packageDiff);
                }
                return StringUtils.formatString(R.string.TEXT_VALIDATE_CHANGE_PRICE_PACKAGE_ORDER,
                        result, d.packageBase - d.packageDiff, d.packageBase + d.packageAdd);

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
        // On lineKind 0 the skip button reads "next". On any other lineKind it reads "back".
        if (orderData.lineKind == 0) {
            addButton.setText(R.string.TEXT_BUTTON_NEXT);
        } else {
            addButton.setText(R.string.TEXT_BACK);
        }
        ViewAccessController.getInstance().bindClickListener(addButton, this);
        tvProductListTitle = (TextView) fragment.findViewById(R.id.tvTextTitleListProduct);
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
        cbKeyShop.setChecked(orderData.recalculated);
        // The key-shop checkbox is visible only while isBusy is true. isBusy starts out false.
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
        // also changes the status rules in onQuantitySelected.
        if (orderData.autoPromo) {
            orderType = 0;
        }

        // With orderType 0, the vansale totals and the save button get override 1 and the presale
        // detail layout is shown. The pay checkbox is cleared, and it gets override 3 when the
        // order is not editable. With any other orderType, the checkbox is checked and the detail
        // layout is hidden.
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

        layoutPromo = (LinearLayout) fragment.findViewById(R.id.llPromotionOrder);
        tableExtraLines = (DMSTableView) fragment.findViewById(R.id.tbListPromotionOrder);
        tableExtraLines.setShowEmptyMessage(false);

        layoutFooter = (LinearLayout) fragment.findViewById(R.id.llPromotionAccumulation);
        accumulationPromotionTable = (DMSTableView) fragment.findViewById(R.id.tbListPromotionAccumulation);
        accumulationPromotionTable.setShowEmptyMessage(false);

        layoutDiscount = (LinearLayout) fragment.findViewById(R.id.llPromotionNewOpen);
        newOpenPromotionTable = (DMSTableView) fragment.findViewById(R.id.tbListPromotionNewOpen);
        newOpenPromotionTable.setShowEmptyMessage(false);

        layoutDebtLines = (LinearLayout) fragment.findViewById(R.id.llPromotionKeyShop);
        tableDebtLines = (DMSTableView) fragment.findViewById(R.id.tbListPromotionKeyShop);
        tableDebtLines.setShowEmptyMessage(false);
        tvGiftLabel = (TextView) fragment.findViewById(R.id.tvKeyShopPromotion);
        layoutDeliveryInfo = (RelativeLayout) fragment.findViewById(R.id.rlDiliveryInfo);
        layoutDeliveryInfo.setOnClickListener(this);
    }


    // Each product has at most one shared copy line, keyed by product id widened to long. The
    // quantity and limit are taken only when the copy is first created. Later lines of the same
    // product reuse it unchanged.
    public void attachPromoCopy(OrderLine o) {
        OrderLine copyLine = orderData.linesByProduct.get((long) o.detail.productId);
        if (copyLine == null) {
            copyLine = new OrderLine();
            orderData.linesByProduct.put((long) o.detail.productId, copyLine);
            copyLine.detail = new OrderDetail();
            copyLine.detail.quantity = o.detail.quantity;
            copyLine.detail.productId = o.detail.productId;
            copyLine.amountLimit = o.amountLimit;
        }
        o.linkedLine = copyLine;
    }

    // Compares each line with the one before it, so the result is true only if every line has the
    // same productType. An empty list or a one-line list returns true.
    boolean allSameGroup(ArrayList<OrderLine> otherList) {
        boolean result = true;
        for (int i = 1; i < otherList.size(); i++) {
            if (otherList.get(i).detail.productType != otherList.get(i - 1).detail.productType) {
                result = false;
                break;
            }
        }

        return result;
    }


}
