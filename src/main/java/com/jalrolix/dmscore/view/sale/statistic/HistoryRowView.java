/*
 * A table row that shows one ProblemHistory entry as a row number, SKU, amount and quantity. When
 * prices are not shown, the amount view id is passed to the base row in its id array. bindItem
 * picks which amount and quantity pair to display from the system's getSysCalUnapproved setting.
 */
package com.jalrolix.dmscore.view.sale.statistic;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.report.ProblemHistory;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class HistoryRowView extends TableRowView implements View.OnClickListener {
    public TextView sttText;
    public TextView skuText;
    public TextView amountText;
    public TextView quantityText;

    /**
     * Instantiates a new history row.
     *
     * @param context the context
     */
    public HistoryRowView(Context context) {
        super(context, R.layout.layout_history_row,
                760,
                (GlobalInfo.getInstance().isShowPrice()) ? null : new int[]{R.id.tvAmount});
        setOnClickListener(this);

        sttText = findViewById(R.id.tvStt);
        skuText = findViewById(R.id.tvSKU);
        amountText = findViewById(R.id.tvAmount);
        quantityText = findViewById(R.id.tvQuantity);
    }

    /**
     * bind data
     */
    public void bindItem(ProblemHistory item) {
        this.sttText.setText("" + item.stt);
        this.skuText.setText(item.sku);
        Double amountResult;
        long quantityResult;
        if (GlobalInfo.getInstance().getSysCalUnapproved() == 1) {
            amountResult = item.amountOne;
            quantityResult = item.quantityOne;
        } else if (GlobalInfo.getInstance().getSysCalUnapproved() == 3) {
            amountResult = item.amountThree;
            quantityResult = item.quantityThree;
        } else {
            amountResult = item.amount;
            quantityResult = item.quantity;
        }
        setNumberText(amountText, amountResult);
        setLongText(quantityText, quantityResult);
    }

    @Override
    public void onClick(View v) {

    }
}
