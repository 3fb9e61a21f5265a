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
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.ActionLog;
import com.jalrolix.dmscore.model.OrderDetail;
import com.jalrolix.dmscore.model.SaleOrder;
import com.jalrolix.dmscore.model.SaleOrderPromotion;
import com.jalrolix.dmscore.model.report.OrderLine;
import com.jalrolix.dmscore.model.report.SalesOrder;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.RoleActivity;
import com.jalrolix.dmscore.view.main.SupervisorActivity;
import com.jalrolix.kirin.R;
import java.util.ArrayList;

@SuppressLint({"UseSparseArrays", "InflateParams"})
public class OrderPromotionFragment extends BaseFragment implements View.OnClickListener, ItemClickListener,
        AdapterView.OnItemSelectedListener, RowListener,
        DialogInterface.OnDismissListener, View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener,
        RoleActivity.RoleChangeListener {
    public static final String TAG = SaleOrderFragment.class.getName();
    OrderLine currentPromotion;
    OrderProductRow currentRowView;
    PromotionOnTopDetailView promotionOnTopView;

    SupervisorActivity supervisorActivity;
    private SalesOrder orderModel = new SalesOrder();
    private Button btnCancel;
    private TextView customerLabel;
    private DMSTableView productTable;
    private DMSTableView promotionOrderTable;
    private DMSTableView promotionAccumulationTable;
    private DMSTableView promotionNewOpenTable;
    private DMSTableView promotionProductsTable;
    private TextView labelView;
    private boolean isNewItem = false;

    private CheckBox cbOrderConfirm;

    private AlertDialog returnDialog;
    private OrderProductRow emptyPromotionRow;
    private boolean hasPromotionError = false;
    private int orderType;

    AlertDialog dialogPromotionOnTop;
    AlertDialog chooseDetailDialog;
    PromoChoosePopup chooseDetailPopup;
    Window popupWindow = null;

    @Override
    public void onItemClick2(int action, View view, Object modelData) {
        switch (action) {
            case 0: {
                OrderLine newValue = (OrderLine) modelData;
                if (newValue != null) {
                    requestProductDetail(String.valueOf(newValue.detail.productCode));
                }
            }
            break;
            case 1: {
                OrderLine newValue = (OrderLine) modelData;
                if (newValue != null) {
                    String promotionCodeInfo = "";
                    String promotionIdInfo = "";
                    OrderDetail orderDetail = newValue.detail;
                    if (orderDetail != null && orderDetail.promoDetails != null) {
                        for (int i = 0; i < newValue.detail.promoDetails.size(); i++) {
                            promotionCodeInfo += newValue.detail.promoDetails.get(i).promoName.trim() + ",";
                            promotionIdInfo += newValue.detail.promoDetails.get(i).promoId + ",";
                        }
                    }

                    // Each name and id was added with a trailing comma, so the last character is
                    // cut off. This runs only when at least one entry was added. For example,
                    // "A,B," becomes "A,B".
                    if (promotionCodeInfo.trim().length() > 0) {
                        promotionCodeInfo = promotionCodeInfo.substring(0, promotionCodeInfo.length() - 1);
                    }
                    if (promotionIdInfo.trim().length() > 0) {
                        promotionIdInfo = promotionIdInfo.substring(0, promotionIdInfo.length() - 1);
                    }


                    // When the detail has promotion names, the ids and names built from
                    // promoDetails are sent. Otherwise the stored promotion count and name text
                    // are used in their place.
                    if (!StringUtils.isNullOrEmpty(newValue.detail.promotionNames)) {
                        requestPromotion(newValue.detail.promotionCode, promotionIdInfo, promotionCodeInfo, newValue.lineKey);
                    } else {
                        requestPromotion(newValue.detail.promotionCode, "" + newValue.detail.promotionCount, newValue.detail.promotionNameText, newValue.lineKey);
                    }
                    // Opening a promotion by hand turns off automatic promotion for the order.
                    orderModel.autoPromo = false;
                }
            }
            break;
            case 2: {
                // Editing is allowed only for line kinds 0 and 3, or for an order whose approved
                // flag is -1. The same rule guards the deletes in cases 5 and 30.
                if (orderModel.orderInfo != null && (orderModel.lineKind == 0 || orderModel.lineKind == 3 || orderModel.orderInfo.approved == -1)) {
                    OrderLine newValue = (OrderLine) modelData;
                    // The line is removed only when applying an empty result returns zero or more.
                    // A negative result leaves the line and its row untouched.
                    if (newValue != null && applyLineResult(newValue.index, new DialogUtils.ConvertResult()) >= 0) {

                        // The model line and the table row are removed at the same index. The two
                        // must stay in step, or the later rows would refer to the wrong line.
                        orderModel.orderLines.remove(newValue.index);

                        productTable.removeRow(newValue.index);

                        // cap nhat indexParent
                        int size = orderModel.orderLines.size();
                        // Removing shifts every following line down by one, so each stored index
                        // from the removed position onward is rewritten. Otherwise later clicks
                        // would address the wrong row. A row that the table does not return is
                        // left with its old index.
                        for (int i = newValue.index; i < size; i++) {
                            OrderProductRow row = (OrderProductRow) productTable.getRow(i);
                            if (row != null) {
                                orderModel.orderLines.get(i).index = i;
                                row.refreshIndex();
                            }
                        }
                        // When the last line is gone, the minimum quantity and the order amount
                        // are reset to zero, and the empty row is refreshed so the totals do not
                        // keep stale values.
                        if (orderModel.orderLines.size() == 0) {
                            orderModel.minQuantity = 0L;
                            orderModel.orderInfo.setAmount(0.0);
                            emptyPromotionRow.updateAmountText(orderModel.orderInfo.getRoundedAmount(), orderModel.minQuantity);
                        }
                    }
                }
            }
            break;
            case 3: {
                Bundle bundle = (Bundle) modelData;
                int index = bundle.getInt("indexParent");
                DialogUtils.ConvertResult convertResult = (DialogUtils.ConvertResult) bundle.getSerializable("value");
                if (emptyPromotionRow != null && productTable != null) {
                    applyLineResult(index, convertResult);
                }
            }
            break;
            case 4: {
                OrderLine currentValue = (OrderLine) modelData;
                // fucus den nhung dong cung chung trong promotion
                for (Long key : orderModel.linesByGroup.keySet()) {
                    ArrayList<OrderLine> tempLines = orderModel.linesByGroup.get(key);
                    // The size check keeps get(0) from being called on an empty group list.
                    if (tempLines.size() > 0 && tempLines.get(0).groupId.longValue() == currentValue.groupId.longValue()) {
                        selectProducts(tempLines, currentValue);
                        break;
                    }
                }
            }
            break;
            case 5: {
                OrderLine newValue = (OrderLine) modelData;
                if (newValue != null && (orderModel.lineKind == 0 || orderModel.lineKind == 3 || orderModel.orderInfo.approved == -1)) {
                    // The line's amount is subtracted from maxAmount before the index is checked,
                    // so it is taken off even when the index is out of range and nothing is
                    // removed.
                    orderModel.maxAmount -= newValue.detail.amount;

                    if (newValue.index >= 0 && newValue.index < orderModel.productLines.size()) {
                        orderModel.productLines.remove(newValue.index);
                        promotionProductsTable.removeRow(newValue.index);

                        // cap nhat indexParent
                        int size = orderModel.productLines.size();
                        for (int i = newValue.index; i < size; i++) {
                            OrderPromotionRow2 row = (OrderPromotionRow2) promotionProductsTable.getRow(i);
                            if (row != null) {
                                orderModel.productLines.get(i).index = i;
                                row.refreshIndex();
                            }
                        }

                        // Only lines with status 1, 3, 4 or 5 carry a matching entry in
                        // promoLines. The first entry with the same program code is removed, and
                        // the loop breaks at once so the for-each does not continue over a list it
                        // has just changed.
                        if (newValue.detail.lineStatus == 1 || newValue.detail.lineStatus == 4
                                || newValue.detail.lineStatus == 3 || newValue.detail.lineStatus == 5) {
                            for (SaleOrderPromotion promotionLine : orderModel.promoLines) {
                                if (newValue.detail.promotionCode.equals(promotionLine.promotionProgramCode)) {
                                    orderModel.promoLines.remove(promotionLine);
                                    break;
                                }
                            }
                        }
                    }

                    updateTotalAmounts();
                    setButtonsEnabled(false);
                    // Marking the order cancelled lets case 9 pop this fragment afterwards.
                    orderModel.isCancelled = true;
                }
            }
            break;
            case 6: {
                setButtonsEnabled(false);
                SaleOrder orderInfo = orderModel.orderInfo;
                // An order whose approved flag is -1 is treated as a new item, so the update date
                // and update user are not stamped on it below.
                if (orderInfo.approved == -1) {
                    isNewItem = true;
                }
                orderInfo.saveState = 1;
                // The extra discount is added to the stored discount. Running this step twice
                // would add it twice.
                orderInfo.discountAmount += orderModel.extraDiscount;
                orderInfo.setTotal(orderModel.getTotalAmount());
                // With no import promotions the order is saved as approved 0. With import
                // promotions it is saved as approved 2 and given the import code.
                if (orderModel.importPromotions.isEmpty()) {
                    orderModel.orderInfo.approved = 0;
                } else {
                    orderModel.orderInfo.approved = 2;
                    orderModel.orderInfo.importCode = StringUtils.getString(R.string.PROMOTION_IMPORT_CODE);
                }
                // Items and promotion histories are cleared before leaving, so the next screen
                // does not carry them over.
                orderModel.items.clear();
                orderModel.promoHistories.clear();
                if (!isNewItem) {
                    //Ngay update cua don hang
                    orderModel.orderInfo.updateDate = DateUtils.getCurrentDateTime();
                    //User update
                    orderModel.orderInfo.updateUser = GlobalInfo.getInstance().getProfile().getStaff().getUserName();
                }
                // Line kind 3 goes to the remaining-order screen and kind 0 goes to the order
                // page. Any other kind stays on this screen.
                if (orderModel.lineKind == 3) {
                    openRemainOrder();
                } else if (orderModel.lineKind == 0) {
                    openOrderPage();
                }
            }
            break;
            case 9: {
                ActionLog log = GlobalInfo.getInstance().getProfile().getActionLog();
                // The visit is ended only when the action log is marked isOr == 1 and has no end
                // time yet, so a visit that has already ended is not closed again.
                if (log != null && log.isOr == 1 && StringUtils.isNullOrEmpty(log.endTime)) {
                    supervisorActivity.requestEndVisit(log.objectType, "0", null, this);
                }
                // With VAT, the remaining-product fragment is told about action 141 before this
                // fragment is popped, if that fragment is still present.
                if (orderModel.hasVat) {
                    RemainProductFragment f = (RemainProductFragment) supervisorActivity
                            .getFragmentManager().findFragmentByTag(
                                    DialogUtils.getFragmentTag(RemainProductFragment.class));
                    if (f != null) {
                        f.handleAction(141, null);
                    }
                    DialogUtils.popFragment(supervisorActivity);
                } else if (orderModel.isCancelled) {
                    DialogUtils.popFragment(supervisorActivity);
                }
            }
            break;
            // These actions are consumed here on purpose, so they never reach the base class
            // handler.
            case 7:
            case 10:
            case 15:
            case 17:
            case 19:
            case 24:
            case 25:
            case 32:
            case 35:
            case 37:
                break;
            case 12:
                calculateTotal();
                break;
            case 13: {
                Bundle bundle = (Bundle) modelData;
                int index = bundle.getInt("indexParent");
                DialogUtils.ConvertResult convertResult = new DialogUtils.ConvertResult();
                OrderLine newValue = (OrderLine) bundle.getSerializable("value");
                OrderPromotionRow2 newRow = (OrderPromotionRow2) bundle.getSerializable("tableRow");
                ArrayList<OrderLine> orderLines = new ArrayList<>();
                // A grouped line is recalculated together with every line in its group. A single
                // line is wrapped in its own list. If the group list is missing or empty, the
                // default empty result is applied.
                if (newValue.groupId != null) {
                    ArrayList<OrderLine> tempLines = orderModel.linesByGroup.get(newValue.groupId);
                    if (tempLines != null && tempLines.size() > 0) {
                        convertResult = buildQuantitySelection(tempLines, newValue, newRow);
                    }
                } else {
                    orderLines.add(newValue);
                    convertResult = buildQuantitySelection(orderLines, newValue, newRow);
                }

                if (emptyPromotionRow != null && promotionProductsTable != null) {
                    applyItemResult(newRow, index, convertResult);
                    // For order type 1 and line kind 0, an already added product refreshes the
                    // tables and then moves focus to its total field. The refresh comes first so
                    // the focus lands on the rebuilt row.
                    if (orderType == 1 && orderModel.lineKind == 0 && isProductAlreadyAdded(newValue)) {
                        refreshOrderData();
                        newValue.rowView.totalEdit.requestFocus();
                    }
                }
            }
            break;
            case 14: {
                // Toggling the box here and then calling onClick gives the same result as a real
                // tap on the checkbox.
                CheckBox box = cbOrderConfirm;
                box.setChecked(!box.isChecked());
                onClick(cbOrderConfirm);
            }
            break;
            case 16:
                showPromotionChooser((OrderLine) modelData);
                break;
            case 18: {
                Bundle bundle = (Bundle) modelData;
                int index = bundle.getInt("indexParent");
                int indexChild = bundle.getInt("indexChild");
                DialogUtils.ConvertResult convertResult = new DialogUtils.ConvertResult();
                OrderLine newValue = (OrderLine) bundle.getSerializable("value");
                OrderPromotionRow2 newRow = (OrderPromotionRow2) bundle.getSerializable("tableRow");
                ArrayList<OrderLine> orderLines = new ArrayList<>();
                // This follows the same group-or-single rule as case 13, but the result goes into
                // a child row of the order promotion table.
                if (newValue.groupId != null) {
                    ArrayList<OrderLine> tempLines = orderModel.linesByGroup.get(newValue.groupId);
                    if (tempLines != null && tempLines.size() > 0) {
                        convertResult = buildQuantitySelection(tempLines, newValue, newRow);
                    }
                } else {
                    orderLines.add(newValue);
                    convertResult = buildQuantitySelection(orderLines, newValue, newRow);
                }

                if (emptyPromotionRow != null && promotionOrderTable != null) {
                    applyOrderChildResult(newRow, index, indexChild, convertResult);
                    if (orderType == 1 && orderModel.lineKind == 0 && isProductAlreadyAdded(newValue)) {
                        refreshOrderData();
                        newValue.rowView.totalEdit.requestFocus();
                    }
                }
            }
            break;
            case 21:
                finishOrderFlow();
                break;
            case 22:
                if (modelData != null && modelData instanceof Integer) {
                    onOptionSelected((Integer) modelData);
                }
                break;
            case 23: {
                // day chuc nang luu va quay ve man hinh tram don hang
                AlertDialog dialog = returnDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                supervisorActivity.showProgressDialog(StringUtils.getString(R.string.TEXT_SAVING_OWE));
                submitOrder();
            }
            break;
            case 26:
                showPromotionPopup((OrderLine) modelData);
                break;
            case 27: {
                OrderLine newValue = (OrderLine) ((Bundle) modelData).getSerializable("data");
                // The promotion line is switched off before its siblings are recalculated, so the
                // match below is made against the promotion that was just deactivated.
                newValue.promotionLine.isActiveFlag = false;

                int lineInProductIndex = indexOfOrParent(newValue, orderModel.productLines);
                int lineInOrderIndex = indexOfOrParent(newValue, orderModel.packLines);
                int lineInPromotionIndex = indexOfOrParent(newValue, orderModel.tierLines);

                ArrayList<OrderLine> orderLines = new ArrayList<>();
                // The three lookups are checked in order, so if a line is found in more than one
                // collection, the last match (tier lines) decides which list is edited.
                if (lineInProductIndex >= 0) {
                    orderLines = orderModel.productLines;
                }
                if (lineInOrderIndex >= 0) {
                    orderLines = orderModel.packLines.get(lineInOrderIndex).items;
                }
                if (lineInPromotionIndex >= 0) {
                    orderLines = orderModel.tierLines.get(lineInPromotionIndex).items;
                }
                ArrayList<OrderLine> promotionGroupLinesNew = new ArrayList<>();
                ArrayList<OrderLine> removedLines = new ArrayList<>();

                int removedPos = -1;
                for (OrderLine orderLine : orderLines) {
                    if (orderLine.detail.promotionCode.equals(newValue.promotionLine.promotionProgramCode)
                            && orderLine.detail.customerLevelId == newValue.promotionLine.productGroupId
                            && orderLine.detail.groupLevel == newValue.promotionLine.groupLevelId) {
                        DialogUtils.ConvertResult itemResult = new DialogUtils.ConvertResult();
                        // Received quantity is scaled by the line quantity and then divided by the
                        // maximum, all in int arithmetic, so the result is truncated. For example,
                        // 3 received of a maximum of 4 on a quantity of 10 gives 30 / 4 = 7, not
                        // 7.5. A zero quantityReceivedMax throws ArithmeticException.
                        int result = orderLine.promotionLine.quantityReceived * orderLine.detail.quantity
                                / orderLine.promotionLine.quantityReceivedMax;
                        itemResult.longValue = 0L;
                        itemResult.maxValue = itemResult.value = result;

                        if (lineInProductIndex >= 0) {
                            applyItemResult(orderLine.rowView, orderLine.index, itemResult);
                        }
                        if (lineInOrderIndex >= 0) {
                            applyOrderChildResult(orderLine.rowView, orderLine.index, orderLine.childIndex, itemResult);
                        }
                        if (lineInPromotionIndex >= 0) {
                            applyPromotionLineResult(orderLine.rowView, orderLine.index, orderLine.childIndex, itemResult);
                        }

                        // cap nhat cac dong cung nhom trong promotion
                        if (orderLine.groupId != null) {
                            ArrayList<OrderLine> tempLines = orderModel.linesByGroup.get(orderLine.groupId);
                            if (tempLines != null && tempLines.size() > 0) {
                                for (OrderLine orderLine1 : tempLines) {

                                    orderLine1.linkTo(orderModel.promoLines);

                                    // The same truncating int formula is written into
                                    // detail.amount for every line of the group, so each sibling
                                    // in the promotion ends up with a proportional amount after
                                    // the edit.
                                    orderLine1.detail.amount = orderLine1.promotionLine.quantityReceived
                                            * orderLine1.detail.quantity
                                            / orderLine1.promotionLine.quantityReceivedMax;
                                    // removedPos is set only on the first matching grouped line.
                                    // The whole group is queued for removal once, and only that
                                    // first line is kept as the replacement.
                                    if (removedPos == -1) {
                                        removedPos = orderLines.indexOf(orderLine);
                                        removedLines.addAll(tempLines);
                                        promotionGroupLinesNew.add(orderLine);
                                    }
                                }
                            }
                        }
                    }
                }
                // Lines are removed and re-inserted after the loop, never inside it, because
                // changing orderLines while iterating over it with for-each would throw
                // ConcurrentModificationException. Re-inserting at removedPos keeps the surviving
                // line where the group used to start.
                if (removedPos >= 0) {
                    orderLines.removeAll(removedLines);
                    orderLines.addAll(removedPos, promotionGroupLinesNew);
                }

                refreshOrderData();
                newValue.rowView.quantityReceivedEdit.requestFocus();
            }
            break;
            case 28:
                // After a promotion error, this action leaves the screen instead of opening
                // customer info.
                if (hasPromotionError) {
                    DialogUtils.popFragment(supervisorActivity);
                    break;
                }
                showCustomerInfo(orderModel.customer.getCustomerId());
                break;
            case 29: {
                Bundle bundle = (Bundle) modelData;
                int qtt = bundle.getInt("indexParent");
                int qttChild = bundle.getInt("indexChild");
                DialogUtils.ConvertResult convertResult = new DialogUtils.ConvertResult();
                OrderLine orderLine = (OrderLine) bundle.getSerializable("value");
                OrderPromotionRow2 newRow = (OrderPromotionRow2) bundle.getSerializable("tableRow");
                ArrayList<OrderLine> orderLines = new ArrayList<>();
                // This follows the same group-or-single rule, applied to the accumulation table.
                if (orderLine.groupId != null) {
                    ArrayList<OrderLine> tempLines = orderModel.linesByGroup.get(orderLine.groupId);
                    if (tempLines != null && tempLines.size() > 0) {
                        convertResult = buildQuantitySelection(tempLines, orderLine, newRow);
                    }
                } else {
                    orderLines.add(orderLine);
                    convertResult = buildQuantitySelection(orderLines, orderLine, newRow);
                }

                if (emptyPromotionRow != null && promotionAccumulationTable != null) {
                    applyAccumulationResult(newRow, qtt, qttChild, convertResult);
                    if (orderType == 1 && orderModel.lineKind == 0 && isProductAlreadyAdded(orderLine)) {
                        refreshOrderData();
                        orderLine.rowView.totalEdit.requestFocus();
                    }
                }
            }
            break;
            case 30: {
                OrderLine newValue = (OrderLine) modelData;
                if (newValue != null
                        && (orderModel.lineKind == 0 || orderModel.lineKind == 3 || orderModel.orderInfo.approved == -1)) {
                    // Deletion happens only after confirmation: Agree sends action 31 with the
                    // same line, and Cancel sends 32, which is ignored.
                    DialogUtils.showConfirmDialog(this, supervisorActivity,
                            StringUtils.getString(R.string.CONFIRM_DELETE_ACCUMULATION_PROMOTION),
                            StringUtils.getString(R.string.TEXT_AGREE), 31,
                            StringUtils.getString(R.string.TEXT_CANCEL), 32, newValue);
                }
            }
            break;
            case 31: {
                OrderLine newValue = (OrderLine) modelData;
                // The index is checked against discountLines before removing, so a stale index
                // does nothing.
                if (newValue.index >= 0 && newValue.index < orderModel.discountLines.size()) {
                    orderModel.discountLines.remove(newValue.index);
                    refreshOrderData();
                    supervisorActivity.showToastMessage(StringUtils.getString(R.string.DELETE_ACCUMULATION_PROMOTION_SUCCESS));
                }
            }
            break;
            case 33: {
                Bundle bundle = (Bundle) modelData;
                int qtt = bundle.getInt("indexParent");
                int qttChild = bundle.getInt("indexChild");
                DialogUtils.ConvertResult convertResult = new DialogUtils.ConvertResult();
                OrderLine orderLine = (OrderLine) bundle.getSerializable("value");
                OrderPromotionRow2 newRow = (OrderPromotionRow2) bundle.getSerializable("tableRow");
                ArrayList<OrderLine> orderLines = new ArrayList<>();
                // This follows the same group-or-single rule, applied to the newly opened
                // promotion table.
                if (orderLine.groupId != null) {
                    ArrayList<OrderLine> tempLines = orderModel.linesByGroup.get(orderLine.groupId);
                    if (tempLines != null && tempLines.size() > 0) {
                        convertResult = buildQuantitySelection(tempLines, orderLine, newRow);
                    }
                } else {
                    orderLines.add(orderLine);
                    convertResult = buildQuantitySelection(orderLines, orderLine, newRow);
                }

                if (emptyPromotionRow != null && promotionNewOpenTable != null) {
                    applyPromotionLineResult(newRow, qtt, qttChild, convertResult);
                    if (orderType == 1 && orderModel.lineKind == 0 && isProductAlreadyAdded(orderLine)) {
                        refreshOrderData();
                        orderLine.rowView.totalEdit.requestFocus();
                    }
                }
            }
            break;
            case 34: {
                // man hinh khuyen mai
                String productCodeNoPrice = getProductCodesText();
                // Products without a price are reported first. Agree continues through action 44
                // to the same save check.
                if (!StringUtils.isNullOrEmpty(productCodeNoPrice)) {
                    DialogUtils.showMessageDialog(this, "", StringUtils.formatString(R.string.TEXT_PROMOTION_PRODUCT_HAS_NO_PRICE, productCodeNoPrice),
                            StringUtils.getString(R.string.TEXT_AGREE), 44, StringUtils.getString(R.string.TEXT_DENY),
                            45, null);
                    break;
                }

                validateAndConfirmSave();
            }
            break;
            case 36: {
                String manualPromotions = orderModel.getManualPromotionText();
                // Manual promotions must be confirmed first. Agree sends action 34, which goes on
                // to the price check.
                if (!StringUtils.isNullOrEmpty(manualPromotions)) {
                    DialogUtils.showMessageDialog(this, "", StringUtils.formatString(R.string.TEXT_CONFIRM_ORDER_HAS_PROMOTION_MANUAL, manualPromotions),
                            StringUtils.getString(R.string.TEXT_AGREE), 34, StringUtils.getString(R.string.TEXT_DENY),
                            35, null);
                    break;
                }
                String productCodeNoPrice = getProductCodesText();
                if (!StringUtils.isNullOrEmpty(productCodeNoPrice)) {
                    DialogUtils.showMessageDialog(this, "", StringUtils.formatString(R.string.TEXT_PROMOTION_PRODUCT_HAS_NO_PRICE, productCodeNoPrice),
                            StringUtils.getString(R.string.TEXT_AGREE), 44, StringUtils.getString(R.string.TEXT_DENY),
                            45, null);
                    break;
                }

                validateAndConfirmSave();
            }
            break;
            case 38:
                supervisorActivity.showLoadingDialog(StringUtils.getString(R.string.PROMOTION_SYN), false);
                // Only the first shop id is synced. An empty shop list would throw here.
                supervisorActivity.requestSyncData((Long) GlobalInfo.getInstance().getShopIds().get(0));
                break;
            case 39: {
                // Hoan thanh dat hang, chuyen sang man hinh khuyen mai
                setButtonsEnabled(true);
                btnCancel.setText(StringUtils.getString(R.string.TEXT_SAVE));
            }
            break;
            case 40: {
                // sua so luong dat
                ChangePromotionNumRow newRow = (ChangePromotionNumRow) view;
                OrderLine newValue = (OrderLine) modelData;

                // Order type 1 with line type 6 uses the integer clamp. Other lines take maxValue
                // from the clamp result.
                int num = orderType == 1 && newValue.lineType == 6
                        ? clampQuantityInput2(newRow.numberEdit, newValue)
                        : (int) clampQuantityInput(newRow.numberEdit, newValue).maxValue;
                // The quantity is updated before the amount is assigned, so the amount set on the
                // next line is kept.
                updateOrderItemQuantity(newValue);
                newValue.detail.amount = num;
                newRow.updateColor(newValue);
            }
            break;
            case 41: {
                Bundle bundle = (Bundle) modelData;
                int qtt = bundle.getInt("indexParent");
                double total = bundle.getDouble("value");
                if (emptyPromotionRow != null && productTable != null) {
                    updateItemValue(qtt, total, false);
                }

            }
            break;
            case 42: {
                Bundle bundle = (Bundle) modelData;
                int qtt = bundle.getInt("indexParent");
                double total = bundle.getDouble("value");
                if (emptyPromotionRow != null && productTable != null) {
                    updateItemValue(qtt, total, true);
                }

            }
            break;
            case 43:
                if (modelData != null && modelData instanceof Integer) {
                    // -1 finishes the order flow. Any other integer returns to the order screen.
                    if (((Integer) modelData).intValue() == -1) {
                        finishOrderFlow();
                    } else {
                        supervisorActivity.returnToOrderScreen();
                    }
                }
                break;
            case 44:
                validateAndConfirmSave();
                break;
            case 48: {
                DebugLog.warn(TAG, "SHOW_POPUP_PROMOTION_ON_TOP_DETAIL");
                currentPromotion = (OrderLine) modelData;
                currentRowView = (OrderProductRow) view;
                showPromotionOnTopDetail();
            }
            break;
            case 49: {
                // The chosen line becomes the current promotion and is bound to the row that
                // opened the popup. That row is set in case 48.
                OrderLine line = currentPromotion = (OrderLine) modelData;
                currentRowView.bindLine(line);
                AlertDialog dialog = dialogPromotionOnTop;
                if (dialog != null) {
                    dialog.dismiss();
                    // Both references are cleared when the popup is dismissed, so a later case 48
                    // builds a fresh dialog.
                    dialogPromotionOnTop = null;
                    promotionOnTopView = null;
                }
                setButtonsEnabled(false);
            }
            break;
            case 50: {
                AlertDialog dialog = dialogPromotionOnTop;
                if (dialog != null) {
                    dialog.dismiss();
                    dialogPromotionOnTop = null;
                    promotionOnTopView = null;
                }
            }
            break;
            case 51: {
                DebugLog.warn(TAG, "SHOW_POPUP_PROMOTION_CHOOSE_DETAIL");
                currentPromotion = (OrderLine) modelData;
                currentRowView = (OrderProductRow) view;
                showPromotionChooseDetail();
            }
            break;
            case 52: {
                // The chosen line is bound to the row that opened the choose-detail popup, which
                // is set in case 51.
                OrderLine line = currentPromotion = (OrderLine) modelData;
                currentRowView.bindLine(line);
                AlertDialog dialog = chooseDetailDialog;
                if (dialog != null) {
                    dialog.dismiss();
                    chooseDetailDialog = null;
                    chooseDetailPopup = null;
                }
                setButtonsEnabled(false);
            }
            break;
            case 53: {
                AlertDialog dialog = chooseDetailDialog;
                if (dialog != null) {
                    dialog.dismiss();
                    chooseDetailDialog = null;
                    chooseDetailPopup = null;
                }
            }
            break;
            case 408:
                supervisorActivity.showKeyboardCustom(view);
                break;
            case 447: {
                Window window = popupWindow;
                // The keyboard is shown in the popup window only while one is held.
                if (window != null) {
                    supervisorActivity.showKeyboardInWindow(window, view);
                }
            }
            break;
            default:
                // Any action not handled here is passed to the base class.
                super.onItemClick2(action, view, modelData);
                break;
        }
    }
}
