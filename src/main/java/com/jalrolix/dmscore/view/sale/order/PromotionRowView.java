/*
 * Table row used in two modes: bindInfo shows a saved promotion detail with its formatted discount
 * and makes the row ignore taps, while bindSelection shows an order line for picking and lets a
 * tap report action 296 with that line. highlight marks all four cells with the selected
 * background.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.model.SaleOrderPromoDetail;
import com.jalrolix.dmscore.model.report.OrderLine;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

/**
 * row view for program type order
 */
public class PromotionRowView extends TableRowView {
    TextView sttText;
    TextView promotionCodeText;
    TextView promotionDesText;
    TextView promotionContentText;

    private boolean selected = false;

    OrderLine promotion;

    public PromotionRowView(Context context, RowListener listener) {
        super(context, R.layout.layout_select_promotion_for_promotion_type_order_row);
        sttText = (TextView) findViewById(R.id.tvSTT);
        promotionCodeText = (TextView) findViewById(R.id.tvPromotionCode);
        promotionDesText = (TextView) findViewById(R.id.tvPromotionDes);
        promotionContentText = (TextView) findViewById(R.id.tvPromotionContent);
        // The listener passed in is stored in the inherited field that onClick calls.
        this.listener = listener;
        // An empty OrderLine keeps a tap before bindSelection from sending null.
        promotion = new OrderLine();
        // The row is its own click listener; onClick below overrides TableRowView's handler.
        setOnClickListener(this);
    }

    /**
     * view detail row
     *
     * @param position
     * @param itemDetail
     */
    public void bindInfo(int position, SaleOrderPromoDetail itemDetail) {
        // Detail mode: clicks are ignored while this is true.
        selected = true;
        sttText.setText(String.valueOf(position));
        promotionCodeText.setText(itemDetail.programCode);
        promotionDesText.setText(itemDetail.programCodeAlt);
        // The discount amount is written through StringUtils' amount formatting rather than
        // setText.
        StringUtils.setFormattedAmount(promotionContentText, itemDetail.discountAmount);
    }

    /**
     * row view multi selection
     *
     * @param postion
     * @param item
     */
    public void bindSelection(int postion, OrderLine item) {
        // Selection mode: the row becomes clickable for the line bound here.
        selected = false;
        promotion = item;
        sttText.setText(String.valueOf(postion));
        promotionCodeText.setText(item.productCode);
        promotionDesText.setText(item.productName);
        promotionContentText.setText(item.displayText);
    }

    public void highlight() {
        sttText.setBackgroundColor(getResources().getColor(R.color.BG_ITEM_SELECT));
        promotionCodeText.setBackgroundColor(getResources().getColor(R.color.BG_ITEM_SELECT));
        promotionDesText.setBackgroundColor(getResources().getColor(R.color.BG_ITEM_SELECT));
        promotionContentText.setBackgroundColor(getResources().getColor(R.color.BG_ITEM_SELECT));
    }

    @Override
    public void onClick(View v) {
        if (v == this) {
            // Reported only in selection mode and when a listener exists.
            if (listener != null && !selected) {
                listener.onRowAction(296, this, promotion);
            }
        }
    }
}
