/*
 * Table row for one reward level: a running number, the level code, its name, and its quantity and
 * amount taken from the text fields already stored on the PromotionLevel, with no number
 * conversion.
 */
package com.jalrolix.dmscore.keyshop.report;

import android.content.Context;
import android.widget.TextView;

import com.jalrolix.dmscore.model.PromotionLevel;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class KeyShopLevelRewardRow extends TableRowView {
    public TextView sttText;
    public TextView levelCodeText;
    public TextView levelNameText;
    public TextView amountText;
    public TextView quantityText;

    public KeyShopLevelRewardRow(Context context) {
        super(context, R.layout.layout_key_shop_level_reward_row);
        setOnClickListener(this);

        sttText = (TextView) findViewById(R.id.tvStt);
        levelCodeText = (TextView) findViewById(R.id.tvKeyshopLevelCode);
        levelNameText = (TextView) findViewById(R.id.tvKeyshopLevelName);
        amountText = (TextView) findViewById(R.id.tvAmount);
        quantityText = (TextView) findViewById(R.id.tvQuantity);

    }

    /**
     * stt is the 1-based position supplied by the caller; the code column reads the level's
     * productCode field.
     */
    public void bindLevel(PromotionLevel keyShopLevel, int stt) {
        sttText.setText("" + stt);
        levelCodeText.setText(keyShopLevel.productCode);
        levelNameText.setText(keyShopLevel.name);
        // Unlike KeyShopLevelRow, quantity and amount come from quantityText and amountText rather
        // than from the numeric values.
        quantityText.setText(keyShopLevel.quantityText);
        amountText.setText(keyShopLevel.amountText);
    }

}
