/*
 * Table row for one promotion level in the key shop detail. It shows the level's position, code,
 * name, numeric amount and quantity, and a summary text. The amount column is left out at
 * construction when the global setting does not show prices.
 */
package com.jalrolix.dmscore.keyshop.report;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.PromotionLevel;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class KeyShopLevelRow extends TableRowView {
    public TextView sttText;
    public TextView levelCodeText;
    public TextView levelNameText;
    public TextView amountText;
    public TextView quantityText;
    public TextView productText;

    public KeyShopLevelRow(Context context) {
        // the amount column is hidden when prices are not shown
        super(context, R.layout.layout_key_shop_level, 780,
                GlobalInfo.getInstance().isShowPrice() ? null : new int[]{R.id.tvAmount});

        setOnClickListener(this);

        sttText = (TextView) findViewById(R.id.tvStt);
        levelCodeText = (TextView) findViewById(R.id.tvKeyshopLevelCode);
        levelNameText = (TextView) findViewById(R.id.tvKeyshopLevelName);
        amountText = (TextView) findViewById(R.id.tvAmount);
        quantityText = (TextView) findViewById(R.id.tvQuantity);
        productText = (TextView) findViewById(R.id.tvKsLevelProduct);
    }

    public void bindLevel(PromotionLevel keyShopLevel, int stt) {
        sttText.setText("" + stt);
        levelCodeText.setText(keyShopLevel.productCode);
        levelNameText.setText(keyShopLevel.name);
        // Amount and quantity are read as long values and written through TableRowView's
        // setLongText, not taken from the level's preformatted text fields.
        long amountDatum = keyShopLevel.amount;
        long quantityDatum = keyShopLevel.quantity;

        setLongText(amountText, amountDatum);
        setLongText(quantityText, quantityDatum);

        // Gravity is reset on every bind, so the summary stays left-aligned and vertically centred
        // whichever level the row shows.
        productText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        productText.setText(keyShopLevel.summary);
    }


}
