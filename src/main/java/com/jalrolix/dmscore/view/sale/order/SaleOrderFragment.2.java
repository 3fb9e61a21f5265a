package com.jalrolix.dmscore.view.sale.order;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import com.jalrolix.dmscore.dto.DecimalCalculator;
import com.jalrolix.dmscore.model.Debit;
import com.jalrolix.dmscore.model.LinePromotion;
import com.jalrolix.dmscore.model.OrderDetail;
import com.jalrolix.dmscore.model.report.OrderLine;
import com.jalrolix.dmscore.model.report.SalesOrder;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.RoleActivity;
import com.jalrolix.dmscore.view.main.SalesPersonActivity;
import com.jalrolix.kirin.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

@SuppressLint({"UseSparseArrays", "InflateParams"})
public class SaleOrderFragment extends BaseFragment implements AdapterView.OnItemSelectedListener, RowListener,
        DialogInterface.OnDismissListener, View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, RoleActivity.RoleSelectListener {
    private SalesOrder orderData = new SalesOrder();
    private int orderType;
    private boolean dialogOpen = false;
    private boolean allowEditOrder;
    private boolean allowEditPrice;
    private boolean allowEditPrice2;
    private boolean allowDiscount = true;
    private boolean isAutoCalc = true;
    private DMSTableView orderItemTable;
    private OrderProductRow dialogListener;
    private HeaderOrderInfo headerInfo;
    private TextView totalPriceView;
    private TextView orderTotalText;
    private TextView discountView;
    private TextView dateTextView;
    private TextView deliveryTimeView;
    private Button btAddPromo;
    Debit customer;
    SalesPersonActivity salesActivity;
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            dialogOpen = false;
        }
    };

    private void recalcOrder() {
        applyFocusedQuantityInputs();
        DialogUtils.hideKeyboard(salesActivity);
        btAddPromo.setText(StringUtils.getString(R.string.TEXT_SAVE_SEND));
        clearOrderLists();

        orderData.dirty = true;

        // With no order lines left, promotion lines of kind 0 are removed. Promotions are worked
        // out again only if some product lines remain.
        if (orderData.orderLines.size() == 0) {
            // neu remove het cac san pham
            ArrayList<OrderLine> itemRemove = new ArrayList<>();
            for (OrderLine line : orderData.productLines) {
                if (line.detail.kind == 0)
                    itemRemove.add(line);
            }

            orderData.productLines.removeAll(itemRemove);

            if (orderData.productLines.size() == 0) {
                // The "choose product" message shows only on a recalculation the user started.
                // isAutoCalc is set back to true at the end of this method.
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
            // validateRealOrder returning -1 means the lines are valid, so totals and promotions
            // are worked out again. Any other value only clears dialogOpen.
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

    private void submitOrder() {
        boolean isValid = true;

        if (orderData.orderLines.size() == 0) {
            // khong co dong san pham hoac co dong loai 0 -> bao loi chon san pham
            boolean missingProduct = orderData.productLines.size() == 0;
            for (OrderLine line : orderData.productLines) {
                if (line.detail.kind == 0) {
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
            for (OrderLine line : orderData.productLines) {
                if (line.detail.kind == 2) {
                    isManual = true;
                    // A manual promotion line (kind 2) with a whole-number quantity of 0 stops the
                    // order from being submitted. Each item name is listed only once.
                    if ((long) line.detail.quantity == 0) {
                        if (!StringUtils.isEmpty(line.detail.itemName) && replace.indexOf(line.detail.itemName) < 0) {
                            replace.append(line.detail.itemName).append(", ");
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
            // Only orderType 0 checks the delivery date and time before confirming.
            if (orderType == 0 && !validateDates()) {
                if (salesActivity != null) {
                    // kiem tra ngay gio giao hang
                    salesActivity.showMessageDialog(StringUtils.getString(R.string.TEXT_VALIDATE_DELIVERY_DATE));
                }
            } else {
                String replace = null;
                String customerName = "";
                if (orderType == 1
                        && orderData.headerTotals.sequence == 1 && customer != null) {
                    int custType = 0;
                    // If customerType does not parse, custType stays 0, so any positive customer
                    // level counts as over the limit.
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
                    // The confirm dialog uses action codes 6 for agree and 7 for deny. The dismiss
                    // listener clears dialogOpen so another dialog can be opened.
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

    private void recalcLineTotal(OrderLine line){
        // Swaps the line's old amount for its new net value within the order discount, then works
        // out the total again.
        orderData.orderInfo.setDiscount(orderData.orderInfo.getRoundedDiscount() - line.oldAmount + line.detail.getNetValue());

        orderData.orderInfo.setTotal(orderData.orderInfo.getRoundedAmount() - orderData.orderInfo.getRoundedDiscount());

        //khuyen mai
        double totalPayment = orderData.orderInfo.getRoundedAmount();
        if (line.promoType == 11) {
            // When the payment total is zero the percentage is set to 0 rather than dividing by
            // zero. Otherwise it is net value × 100 / total, so 50 out of 200 gives 25.
            if (BigDecimal.valueOf(totalPayment).compareTo(BigDecimal.ZERO) != 0) {
                DecimalCalculator discountValue = new DecimalCalculator(line.detail.getNetValue());
                line.detail.discountValue = discountValue
                        .multiply(new BigDecimal(100)).divide(new BigDecimal(totalPayment))
                        .toDouble();
            } else {
                line.detail.discountValue = 0d;
            }
        }

        updateTotalsView();
        rebuildProductTable();
    }

    private void applyFocusedQuantityInputs() {
        try {
            int i = 0;
            int size = orderData.orderLines.size();
            for (; i < size; i++) {
                OrderProductRow row = (OrderProductRow) orderItemTable.getRow(i);
                // Only the focused, enabled quantity input is normalized, so a value still being
                // typed is applied before recalculation. Errors are logged and do not stop the
                // recalculation.
                if (row != null && row.quantityInput.isFocused() && row.quantityInput.isEnabled()) {
                    row.normalizeQuantity();
                }
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("changeQuantityProductByConfig", e);
        }
    }

    // Returns the index it edited, or -1 when the index is out of range or the line is null.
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
                    // An amount of exactly -1 flags the line as free, or as manual when flag is
                    // false, and is then stored as 0. BigDecimal is used so that -1.0 matches
                    // exactly.
                    line.detail.isFree = BigDecimal.valueOf(amountValue).compareTo(BigDecimal.valueOf(-1.0)) == 0;
                } else {
                    line.detail.isManual = BigDecimal.valueOf(amountValue).compareTo(BigDecimal.valueOf(-1.0)) == 0;
                }

                if (BigDecimal.valueOf(amountValue).compareTo(BigDecimal.valueOf(-1.0)) == 0) {
                    amountValue = 0;
                }

                // Bo giam gia dong
                orderData.orderInfo.setDiscount(0d);

                double oldLineTotal = line.detail.getTotalValue();

                if (flag) {
                    line.freeChanged = true;
                    line.detail.freeQty = amountValue;
                } else { // khuyen mai tay
                    line.amountChanged = true;
                    line.detail.manualQty = amountValue;
                }

                double newLineTotal = line.detail.computeTotal();
                line.detail.setTotalValue(newLineTotal);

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
                // The order is marked changed and the buttons are turned off, so it has to be
                // recalculated before it can be saved.
                orderData.isCancelled = true;
            } else {
                idx = -1;
            }
        }
        return idx;
    }

    private void applyProductLineDialog(OrderPromotionRow2 conversionTable, int lineIdx, DialogUtils.ConvertResult convertResult) {
        if (lineIdx < 0 || lineIdx >= orderData.productLines.size()) {
            return;
        }
        OrderLine line = orderData.productLines.get(lineIdx);
        if (line != null) {
            applyQuantityChange(line, conversionTable, convertResult);
        }
    }

    private void applySubLineDialog(OrderPromotionRow2 conversionTable, int parentIdx, int subIdx, DialogUtils.ConvertResult convertResult) {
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

    private void applyOtherLineDialog(OrderPromotionRow2 conversionTable, int rowIdx, int subIndex, DialogUtils.ConvertResult convertResult) {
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

    private void updateEditState() {
        // lineKind 2 and any other kind not covered below leave inputs disabled. An approved order
        // (approved == 1) also turns discounts off.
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

    private void applyPromotionLineDialog(OrderPromotionRow2 currentTable, int parentIdx, int subIdx, DialogUtils.ConvertResult convertResult) {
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

    // Returns the index it edited, or -1 when nothing was changed.
    private int updateLineQuantity(int lineIdx, DialogUtils.ConvertResult convertResult) {
        if (lineIdx < 0 || lineIdx >= orderData.orderLines.size()) {
            lineIdx = -1;
        } else {
            // Bo giam gia dong
            orderData.orderInfo.setDiscount(0d);

            OrderLine line = orderData.orderLines.get(lineIdx);
            if (line != null) {
                double oldLineTotal = line.detail.getTotalValue();
                double oldQuantity = line.detail.quantity;
                double oldTotalWeight = line.detail.lineTotal;// lineweight

                line.detail.quantity = convertResult.qty;
                line.detail.unitPrice = convertResult.price;
                line.detail.unitCost = convertResult.cost;
                // The weight per unit is rounded to three decimals before multiplying, and the
                // product is rounded half-up to three decimals. For example 0.12345 becomes 0.123,
                // and times 4 gives 0.492.
                BigDecimal lineWeight = new BigDecimal(StringUtils.formatDecimal("#.###", Double.valueOf(line.weight))).multiply(new BigDecimal(line.detail.quantity)).setScale(3, RoundingMode.HALF_UP);
                line.detail.lineTotal = lineWeight.doubleValue();
                // Moves the parent line's quantity by only the difference, so the parent keeps the
                // sum of its children without a full recount.
                line.parentLine.detail.quantity += (-oldQuantity + line.detail.quantity);

                line.rowText = line.buildRowText();

                double newLineTotal = line.detail.computeTotal();
                line.detail.setTotalValue(newLineTotal);

                // Takes out the old line total and adds the new one, so the order amount stays
                // right without walking every line.
                orderData.orderInfo.subtractAmount(oldLineTotal);
                orderData.orderInfo.addAmount(newLineTotal);

                // The minimum quantity is kept in whole units. Both the old and new quantities are
                // cut to long, so any fractional part is ignored.
                orderData.minQuantity = (orderData.minQuantity - (long) oldQuantity) + (long) line.detail.quantity;
                orderData.orderInfo.totalWeight = orderData.orderInfo.totalWeight - oldTotalWeight + line.detail.lineTotal;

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

    private int findPromotionIndex(int productId, int proType, String promcode) {
        int size = orderData.productLines.size();
        for (int i = 0; i < size; i++) {
            OrderDetail stock = orderData.productLines.get(i).detail;
            // Matches on product, kind and promotion code. A null itemName on a line whose product
            // and kind match will throw.
            if (stock.productId == productId && stock.kind == proType && stock.itemName.equals(promcode)) {
                return i;
            }
        }

        return -1;
    }

    private void rebuildProductTable() {
        orderItemTable.clearAll();

        // Quantity and weight totals are rebuilt from scratch by the loop below, so they start
        // from zero here.
        orderData.minQuantity = 0;
        orderData.orderInfo.totalWeight = 0;
        // set order data
        headerInfo.bindOrder(orderData);

        if (!orderItemTable.hasHeader()) {
            // init header
            OrderProductRow row = new OrderProductRow(salesActivity, allowEditOrder, allowEditPrice, allowEditPrice2);
            orderItemTable.setHeader(row);
        }

        for (int i = 0; i < orderData.orderLines.size(); i++) {
            OrderLine line = orderData.orderLines.get(i);
            // Price and amount texts are refreshed before the zero-quantity check, so even removed
            // lines get them set first.
            orderData.orderLines.get(i).priceText = DialogUtils.formatAmountText(orderData.orderLines.get(i).price, orderData.orderLines.get(i).quantity);
            orderData.orderLines.get(i).amountText = DialogUtils.formatAmountText(orderData.orderLines.get(i).amountValue, orderData.orderLines.get(i).quantity);

            // Lines with zero quantity are dropped while the table is rebuilt. The index steps
            // back so the element shifted into slot i is not skipped, and rowIndex stays the
            // position in the list after removal.
            if (line.detail.quantity == 0) {
                orderData.orderLines.remove(i);
                i--;
                continue;
            }
            OrderProductRow row = new OrderProductRow(salesActivity, allowEditOrder, allowEditPrice, allowEditPrice2);

            line.rowIndex = i;
            orderData.minQuantity =(long) (orderData.minQuantity + line.detail.quantity);

            // Each step rounds both the running total weight and the line weight to three decimals
            // before adding, so double error does not build up. For example 1.2345 + 0.0004 is
            // added as 1.235 + 0.
            BigDecimal totalWeightValue = new BigDecimal(StringUtils.formatDecimal("#.###", Double.valueOf(orderData.orderInfo.totalWeight)));
            BigDecimal weight = new BigDecimal(StringUtils.formatDecimal("#.###", Double.valueOf(line.detail.lineTotal)));
            orderData.orderInfo.totalWeight = totalWeightValue.add(weight).doubleValue();

            line.rowText = line.buildRowText();
            row.setListener(this);
            row.bindOrderLine(line, allowDiscount);
            // Rows are read-only unless the kind is 0 or 3 or the order is unapproved (approved ==
            // -1).
            if (orderData.lineKind != 0 && orderData.lineKind != 3
                    && orderData.orderInfo.approved != -1) {
                row.setEditable(false);
            }
            orderItemTable.addRow(row);
        }

        // Add dialogListener
        dialogListener = new OrderProductRow(salesActivity, allowEditOrder, allowEditPrice, allowEditPrice2);
        dialogListener.bindTotals(orderData.orderInfo.getRoundedAmount(), orderData.minQuantity);
        orderItemTable.addRow(dialogListener);

        orderTotalText.setVisibility(View.VISIBLE);

        selectSpinnerById(orderData.orderInfo.priority);
        dateTextView.setText(orderData.currencyCode);
        deliveryTimeView.setText(orderData.vatCode);
        // The payable total is amount minus discount minus the order's total amount, the same
        // formula recalculateTotals ends with.
        orderData.orderInfo.setTotal(orderData.orderInfo.getRoundedAmount() - orderData.orderInfo.getRoundedDiscount()
                - orderData.getTotalAmount());
    }

    private String checkDuplicateLines() {
        int size = orderData.orderLines.size();
        OrderLine line = null;
        OrderLine compare = null;
        boolean isSameSalesStock = false;
        for (int i = 0; i < size; i++) {
            line = orderData.orderLines.get(i);
            long pmSelected = -1;
            int selected;
            selected = line.detail.promotions == null ? 0 : line.detail.promotions.size();
            // A line with no promotions is never treated as a duplicate, nor is a later line with
            // none.
            if (selected == 0)
                continue;
            for (LinePromotion pm : line.detail.promotions) {
                if (pm.selected) {
                    pmSelected = pm.promoId;
                }
            }
            // Compares each line only with later lines, so each pair is checked once. Two lines
            // count as duplicates when they share a productId and their selected promoId is equal,
            // including when neither has a selected promotion (both stay -1).
            for (int j = i + 1; j < size; j++) {
                long pmCompare = -1;
                compare = orderData.orderLines.get(j);
                if (compare.detail.productId == line.detail.productId) {
                    selected = compare.detail.promotions == null ? 0 : compare.detail.promotions.size();
                    if (selected == 0)
                        continue;
                    for (LinePromotion pmCompareItem : compare.detail.promotions) {
                        if (pmCompareItem.selected) {
                            pmCompare = pmCompareItem.promoId;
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
            // Builds the duplicate-line message from the first pair found, numbered from 1
            // (rowIndex 0 and 2 give rows 1 and 3). line and compare are non-null here because the
            // flag is set only inside the inner loop.
            return String.format("D\u00c3\u00b2ng [%s], v\u00c3\u00a0 d\u00c3\u00b2ng [%s] tr\u00c3\u00b9ng s\u00e1\u00ba\u00a3n ph\u00e1\u00ba\u00a9m, v\u00c3\u00a0 tr\u00c3\u00b9ng khuy\u00e1\u00ba\u00bfn m\u00c3\u00a3i ch\u00e1\u00bb\ufffdn!",
                    line.rowIndex + 1, compare.rowIndex + 1);
        } else {
            return "";
        }
    }

    private void recalculateTotals() {
        orderData.orderInfo.setAmount(0d);
        orderData.orderInfo.setWeight(0d);
        orderData.orderInfo.setTotal(0d);
        orderData.orderInfo.setDiscount(0d);
        orderData.setTotalAmount(0d);

        int size = orderData.orderLines.size();
        for (int i = 0; i < size; i++) {
            OrderLine line = orderData.orderLines.get(i);
            line.detail.setTotalValue(line.detail.computeTotal());
            orderData.orderInfo.addAmount(line.detail.getTotalValue());

            line.rowText = line.buildRowText();
        }

        size = orderData.productLines.size();
        for (int i = 0; i < size; i++) {
            OrderLine line = orderData.productLines.get(i);
            // Lines of kind 5 are always made negative in quantity, price and cost, so they lower
            // the total no matter what sign they were entered with. Their totals add up into the
            // weight field.
            if (line.detail.kind == 5) { // tra thuong
                line.detail.quantity = -Math.abs(line.detail.quantity);
                line.detail.unitPrice = -Math.abs(line.detail.unitPrice);
                line.detail.unitCost = -Math.abs(line.detail.unitCost);
                line.detail.setTotalValue(line.detail.computeTotal());
                orderData.orderInfo.setWeight(orderData.orderInfo.getRoundedWeight()
                        + line.detail.getTotalValue());
            }
        }

        orderData.orderInfo.setTotal(orderData.orderInfo.getRoundedAmount() - orderData.orderInfo.getRoundedDiscount()
                - orderData.getTotalAmount());
    }

    /**
     * chuyển đổi từ ngày thành 1 chuỗi để kiểm tra
     */
    private void parseDeliveryDateTime() {
        String deliveryDateTime = orderData.orderInfo.deliveryDate;
        if (null != deliveryDateTime) {
            // Expects "yyyy-MM-dd HH:mm:ss". The date is shown as dd/MM/yyyy, and the time is kept
            // only when it has three parts, cut to HH:mm. With no time part the time becomes
            // "00:00", and a null date changes nothing.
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

}
