/*
 * Read-only table row showing a PromotionProgram's sequence number, code, name, date range, sale
 * rule and promotion rule. An unbound instance also serves as the table header, so only bind fills
 * the data cells.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.content.Context;
import android.widget.TextView;

import com.jalrolix.dmscore.model.PromotionProgram;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class PromotionDetailRow extends TableRowView implements
        android.view.View.OnClickListener {
    TextView sttView;
    TextView codeView;
    TextView nameView;
    TextView dateView;
    private TextView saleView;
    private TextView promotionView;

    PromotionProgram promotion;

    public PromotionDetailRow(Context context) {
        super(context, R.layout.layout_promotion_detail_row, DialogUtils.getInstance().getScreenWidth() - DialogUtils.dpToPx(30));
        // Row clicks go to the onClick handler inherited from the base row.
        setOnClickListener(this);
        sttView = (TextView) findViewById(R.id.tvPromotionSTT);
        codeView = (TextView) findViewById(R.id.tvPromotionCode);
        nameView = (TextView) findViewById(R.id.tvPromotionName);
        dateView = (TextView) findViewById(R.id.tvPromotionDate);
        saleView = (TextView) findViewById(R.id.tvSale);
        promotionView = (TextView) findViewById(R.id.tvPromotion);
    }

    /**
     * fill data to row
     */
    public void bind(int position, PromotionProgram promotion) {
        // Keeps the bound program. position is printed as-is, so 3 shows "3", and the dates are
        // joined as "from - to".
        this.promotion = promotion;
        this.sttView.setText(position + "");
        this.codeView.setText(this.promotion.getProgramCode());
        this.nameView.setText(this.promotion.getProgramName());
        this.dateView.setText(this.promotion.getFromDate() + " - " + this.promotion.getToDate());
        this.saleView.setText(promotion.getSaleRule());
        this.promotionView.setText(promotion.getPromotionRule());
    }

}
