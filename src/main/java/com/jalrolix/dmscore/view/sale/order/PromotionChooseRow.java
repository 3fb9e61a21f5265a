/*
 * Renders one selectable promotion row. bind copies a LinePromotion's code, name, date range, HTML
 * description and active flag into the cells, and decides whether the radio button can be changed.
 * A tap on the radio is reported to the listener as action 0, with this row as the view, so the
 * listener can read the bound promotion from the row. Other clicks fall through to the base row.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalrolix.dmscore.model.LinePromotion;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class PromotionChooseRow extends TableRowView {
    TextView sttView;
    TextView codeView;
    TextView nameView;
    TextView dateView;
    private TextView descriptionView;
    private RadioButton selectRadio;
    ItemClickListener itemClickListener;


    /**
     * Last promotion passed to bind; whoever handles the radio action reads it back from this row.
     */
    LinePromotion promotion;

    public PromotionChooseRow(Context context, ItemClickListener listener) {
        // Row width is the screen width less 30dp. The row is its own click listener, so taps
        // outside the radio reach super.onClick.
        super(context, R.layout.layout_promotion_choose_detail_row, DialogUtils.getInstance().getScreenWidth() - DialogUtils.dpToPx(30));
        setOnClickListener(this);
        sttView = (TextView) findViewById(R.id.tvPromotionSTT);
        codeView = (TextView) findViewById(R.id.tvPromotionCode);
        nameView = (TextView) findViewById(R.id.tvPromotionName);
        dateView = (TextView) findViewById(R.id.tvPromotionDate);
        descriptionView = (TextView) findViewById(R.id.tvPromotionDescription);
        selectRadio = (RadioButton) findViewById(R.id.raSelected);
        this.itemClickListener = listener;
    }

    /**
     * fill data to row
     */

    public void bind(int position, LinePromotion promotion, int typeOrder) {
        this.promotion = promotion;
        // position is printed as given, so the caller decides whether numbering starts at 0 or 1.
        this.sttView.setText(position + "");
        this.codeView.setText(this.promotion.promotionProgramCode);
        this.nameView.setText(this.promotion.promotionProgramName);
        this.dateView.setText(this.promotion.fromDate + " - " + this.promotion.toDate);
        // A null or empty description becomes "", so Html.fromHtml always receives a string.
        String des = "";
        if (!StringUtils.isNullOrEmpty(this.promotion.description)) {
            des = this.promotion.description;
        }
        this.descriptionView.setText(Html.fromHtml(des));
        this.selectRadio.setChecked(this.promotion.isActive);

        // order types 1 and 2 do not allow changing the selection
        if (typeOrder == 1 || typeOrder == 2) {
            selectRadio.setEnabled(false);
            // Removing the listener as well means a tap on the radio never reaches onClick for
            // these order types.
            selectRadio.setOnClickListener(null);
        } else {
            selectRadio.setEnabled(true);
            selectRadio.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == this.selectRadio && itemClickListener != null) {
            // Sends this row rather than the radio, with a null item, so the handler must take the
            // promotion from the row.
            itemClickListener.onItemAction(0, this, null);
        } else {
            super.onClick(v);
        }
    }
}
