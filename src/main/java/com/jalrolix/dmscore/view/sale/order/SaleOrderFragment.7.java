package com.jalrolix.dmscore.view.sale.order;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.ActionLog;
import com.jalrolix.dmscore.model.ShopLockTable;
import com.jalrolix.dmscore.model.StockLock;
import com.jalrolix.dmscore.model.report.OrderLine;
import com.jalrolix.dmscore.model.report.SalesOrder;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.RoleActivity;
import com.jalrolix.dmscore.view.main.SalesPersonActivity;
import com.jalrolix.kirin.R;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

@SuppressLint({"UseSparseArrays", "InflateParams"})
public class SaleOrderFragment extends BaseFragment implements
        AdapterView.OnItemSelectedListener, RowListener, DialogInterface.OnDismissListener, View.OnFocusChangeListener,
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, RoleActivity.RoleSelectListener {
    private TextView amountLabel;
    private SalesOrder orderData = new SalesOrder();
    HashMap<Integer, Integer> productQuantityMap;
    SalesPersonActivity salesActivity;

    private int orderType;
    private int selectedIndex9 = -1;

    private boolean allowEditOrder;
    private boolean allowEditPrice, allowEditPrice2;

    boolean isPriorityLoaded = false;

    private boolean isManualMode = false;

    // Caps the entered quantity so that, together with the quantities of the other
    // products, it does not exceed the maximum allowed for this line.
    public int clampQuantity(EditText editText, OrderLine orderLine) {
        int qty2 = 0;
        int qtyByOther = 0;
        for (Map.Entry<Integer, Integer> entry : productQuantityMap.entrySet()) {
            int key = entry.getKey();
            int value = entry.getValue();
            if (key != orderLine.detail.productId) {
                qtyByOther += value;
            }
        }

        // Empty or unparsable text leaves quantity at 0, and the parse failure is only logged.
        int quantity = 0;
        if (editText.getText().toString().length() > 0) {
            try {
                quantity = DialogUtils.parseQuantity(editText.getText().toString(), orderLine.decimalDigits);
            } catch (Exception ex) {
                DebugLog.errorStackTrace("", ex);
            }
        }
        // A negative entry is reset to 0 in the field before any cap is applied.
        if (quantity < 0) {
            editText.setText("" + 0);
            quantity = 0;
        } else if (orderLine != null && orderLine.detail != null) {
            int maxPromoQuantity = orderLine.detail.maxQuantity;
            if (orderLine.promotion != null) {
                // With a promotion, the cap is scaled by quantityReceived / quantityReceivedMax,
                // multiplying before dividing so integer division does not truncate the ratio to
                // zero. Example: max 10, received 3 of 4 gives 30 / 4 = 7. A quantityReceivedMax
                // of 0 throws ArithmeticException.
                maxPromoQuantity = orderLine.promotion.quantityReceived * maxPromoQuantity / orderLine.promotion.quantityReceivedMax;
            }
            if ((quantity + qtyByOther) > maxPromoQuantity) {
                qty2 = 1;
                quantity = maxPromoQuantity - qtyByOther;
            }

            // The field is rewritten only when the cap was applied, so text within the limit keeps
            // the user's own formatting.
            if (qty2 != 0) {
                editText.setText(String.valueOf(quantity));
            }
        }

        // The map always records the final, possibly capped, value, so later calls for other
        // products see this quantity as part of their "other" total. orderLine.detail is
        // dereferenced here even though the branch above checked it for null.
        if (orderLine != null) {
            productQuantityMap.put(orderLine.detail.productId, quantity);
        }
        return quantity;
    }

    boolean isDateEditable() {
        ShopLockTable shopComfig = GlobalInfo.getInstance().getShopInfo();
        String strCurrentDate = DateUtils.formatCurrentDate("yyyy-MM-dd");
        // Date editing is allowed only on the shop's unlock date while shopLock is 1.
        int compareResult = DateUtils.compareDate(strCurrentDate, shopComfig.unlockDate, "yyyy-MM-dd");
        return compareResult == 0 && shopComfig.shopLock == 1;
    }

    boolean isFlagDisabled() {
        StockLock saleStockConfig = GlobalInfo.getInstance().getLocationConfig();
        // A missing location config counts as disabled.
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
                // For a lineKind 0 order that is cancelled, a missing VAT flag does not force 0.
                // Only the open-visit check can lower the state to 1.
                if (visitInfo != null && visitInfo.isOr == 0
                        && ("0".equals(visitInfo.objectType) || "5".equals(visitInfo.objectType)) && StringUtils.isNullOrEmpty(visitInfo.endTime)) {
                    long cusID = visitInfo.customer.customerId;
                    if (cusID == orderData.headerTotals.customerId && orderData.orderInfo.orderMode == 0) {
                        state = 1;
                    }
                }
            } else if (!orderData.hasVat) {
                state = 0;
            } else if (visitInfo != null && visitInfo.isOr == 0
                    && ("0".equals(visitInfo.objectType) || "5".equals(visitInfo.objectType)) && StringUtils.isNullOrEmpty(visitInfo.endTime)) {
                long cusID = visitInfo.customer.customerId;
                if (cusID == orderData.headerTotals.customerId && orderData.orderInfo.orderMode == 0) {
                    state = 1;
                }
            }
        } else if (!orderData.hasVat) {
            state = 0;
        } else if (visitInfo != null && visitInfo.isOr == 0
                && ("0".equals(visitInfo.objectType) || "5".equals(visitInfo.objectType)) && StringUtils.isNullOrEmpty(visitInfo.endTime)) {
            long cusID = visitInfo.customer.customerId;
            if (cusID == orderData.headerTotals.customerId && orderData.orderInfo.orderMode == 0) {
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
                    if (pl.detail.status == 0) {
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

    public void setSelectedOrderId(int orderId) {
        this.selectedIndex9 = orderId;
        SalesOrder orderData = this.orderData;
        // The status is reset to -1 before saving or submitting. Only lineKind 3 (save) and
        // lineKind 0 (submit) act, and other kinds only store the id.
        orderData.orderInfo.status = -1;
        if (orderData.lineKind == 3) {
            saveOrder();
        } else {
            if (orderData.lineKind == 0) {
                submitOrder2();
            }
        }
    }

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
                    allowEditPrice2 = GlobalInfo.getInstance().isModifyPricePackage();
                    // Reloading an existing order applies only to non-zero lineKind. Kind 2
                    // reloads by order number, while kinds 1 and 3 reload by order id.
                    if (orderData.lineKind != 0) {
                        isPriorityLoaded = true;

                        switch (orderData.lineKind) {
                            case 2:
                                loadOrderById("" + orderData.orderInfo.orderNumber);
                                break;
                            case 1:
                            case 3:
                                loadCustomerOrder("" + orderData.orderInfo.orderId);
                                break;
                        }
                    }
                    requestPromotions();
                    // Buttons stay disabled while the promotion and customer-order requests are
                    // outstanding.
                    setButtonsEnabled(false);
                    this.loadCustomerOrders();

                    // The flag is cleared before confirmOrder() so a repeated broadcast does not
                    // confirm twice.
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

    public void showAccumulationRemain() {

        // The remaining accumulation is shown only when total discount exceeds total amount, for
        // example 150 − 120 = 30.
        if ((orderData.getTotalDiscount() - orderData.getTotalAmount()) > 0) {
            String message = StringUtils.getString(R.string.MESSAGE_ACUMULATION_REMAIN, StringUtils.formatNumber(orderData.getTotalDiscount() - orderData.getTotalAmount()));
            salesActivity.showMessage(message);
        }
        if (orderType == 1) {

            // promotion
            Collection<OrderLine> accumulationPrmLines = orderData.reservedLinesById.values();
            // Codes of the reserved promotion lines are listed, comma-joined, only for orderType
            // 1.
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


}
