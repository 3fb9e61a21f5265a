/*
 * Shows one keyshop promotion line within an order. The constructor inflates the layout, installs
 * the RowListener and sets up the product code and keyshop labels through ViewAccessController.
 * bind fills either product reward columns for type 10 lines or amount reward columns for every
 * other type, then optionally applies stock coloring. onClick forwards product code taps (type 10
 * only) as action 0 and keyshop taps as action 499 carrying detail.keyShop. All other taps go to
 * the base class.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.OrderLine;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

import java.io.Serializable;

/**
 * Row hien thi khuyen mai keyshop trong don hang
 */
public class OrderPromotionRow extends TableRowView implements Serializable, View.OnClickListener {

    private static final long serialVersionUID = 1L;

    TextView quantityLabel, productCodeLabel, productNameLabel, remainStockLabel, remainStockActualLabel,
            keyshopRewardLabel, keyshopRewardDoneLabel, keyshopLabel;
    private OrderLine orderLine;
    int selectedIndex = -1;
    boolean selected = false;

    /**
     * @param context
     * @param haveCheckboxInput
     * @param listener
     */
    public OrderPromotionRow(Context context, boolean haveCheckboxInput, RowListener listener) {
        super(context, R.layout.layout_order_promotion_keyshop_row);

        // binding
        setListener(listener);
        productCodeLabel = (TextView) ViewAccessController.getInstance().setupView(this, R.id.tvProductCode,
                AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_CHITIETSP);
        ViewAccessController.getInstance().bindClickListener(productCodeLabel, this);
        remainStockLabel = (TextView) findViewById(R.id.tvRemaindStockFormat);
        remainStockActualLabel = (TextView) findViewById(R.id.tvRemaindStockFormatActual);
        productNameLabel = (TextView) findViewById(R.id.tvProductName);
        keyshopRewardLabel = (TextView) findViewById(R.id.tvTotalRewardKeyShop);
        keyshopRewardDoneLabel = (TextView) findViewById(R.id.tvTotalRewardKeyShopDone);
        quantityLabel = (TextView) findViewById(R.id.tvQuantityOrAmount);

        // keyshop id
        keyshopLabel = (TextView) ViewAccessController.getInstance().setupView(this, R.id.tvKeyShop,
                AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_CHITIET_KEYSHOP);
        ViewAccessController.getInstance().bindClickListener(keyshopLabel, this);
    }

    /**
     * Mo ta: Update mau cho cac quantity
     *
     * @param color
     */
    private void applyColor(int color) {
        // Applies one warning color to every label in the row.
        DialogUtils.setTextColors(color, keyshopLabel, productCodeLabel, productNameLabel, remainStockLabel,
                remainStockActualLabel, keyshopRewardDoneLabel, keyshopRewardLabel, quantityLabel);
    }
    
    /**
     * 
     * @param item
     */
    public void updateStockColor(OrderLine item) {

        // kiem tra ton kho am
        if (item.detail.quantity > 0.0) {
            // Coloring applies only to lines with a positive quantity. Stock of 0 or less turns
            // the row red. Positive stock below a non-null related line's quantity turns it
            // orange, e.g. 3 available against 5. Otherwise the colors are left unchanged.
            long availableQuantity = item.availableQuantity;
            if (availableQuantity > 0) {
                if (item.relatedLine != null && item.relatedLine.detail.quantity > availableQuantity) {
                    applyColor(ColorUtils.getColor(R.color.OGRANGE));
                }
            } else {
                applyColor(ColorUtils.getColor(R.color.RED));
            }
        }
    }

    /**
     * bind data
     * 
     * @param line
     * @param updatePrice allow update color or not
     */
    public void bind(OrderLine line, boolean updatePrice) {
        // binding
        this.orderLine = line;
        keyshopLabel.setText(line.detail.programCode);

        if (StringUtils.isNullOrEmpty(line.productName)) {
            productNameLabel.setText(line.description);
        }

        // Type 10 is a product reward. Quantities are formatted with the line's convfact, and
        // detail.quantity is cast to long first, so 3.7 becomes 3.
        if (line.type == 10) {
            productCodeLabel.setText(line.productCode);
            productNameLabel.setText(line.productName);
            remainStockLabel.setText(line.remainStockFormat);
            remainStockActualLabel.setText(line.remainStockActualFormat);
            quantityLabel.setText(DialogUtils.formatQuantity((long) line.detail.quantity,
                    line.convfact));
            keyshopRewardDoneLabel
                    .setText(DialogUtils.formatQuantity(line.rewardQuantityDone,
                            line.convfact));
            keyshopRewardLabel
                    .setText(DialogUtils.formatQuantity(line.rewardQuantity,
                            line.convfact));

        } else {
            // Every other type is an amount reward. The product and stock cells are blanked, and
            // the quantity cell shows the rounded discount amount.
            productCodeLabel.setText("");
            productNameLabel.setText("");
            remainStockLabel.setText("");
            remainStockActualLabel.setText("");
            setNumberText(quantityLabel, line.detail.getRoundedDiscountAmount());
            setNumberText(keyshopRewardLabel, line.rewardAmount);
            setNumberText(keyshopRewardDoneLabel, line.rewardAmountDone);
        }

        if (updatePrice) {
            updateStockColor(line);
        }
    }

    @Override
    public void onClick(View v) {
        // A line must be bound before any tap, since orderLine is read here. Product code taps are
        // forwarded only for type 10 lines. Keyshop taps send the keyShop object rather than the
        // line.
        if (v == productCodeLabel && listener != null && orderLine.type == 10) {
            listener.onRowAction(0, this, orderLine);
        } else if (v == keyshopLabel && listener != null) {
            listener.onRowAction(499, this,
                    orderLine.detail.keyShop);
        } else {
            super.onClick(v);
        }
    }
}
