/*
 * Renders one row of an item list, either a code and detail pair, a "done/total" summary or an
 * empty "0/0" summary.
 */
package com.jalrolix.dmscore.report.progress;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.AsoProduct;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class SupReportAsoItemRow extends TableRowView {

    TextView codeText;
    TextView detailText;

    public SupReportAsoItemRow(Context context) {
        super(context, R.layout.layout_sup_report_aso_item_row);

        codeText = (TextView) findViewById(R.id.tvCode);
        detailText = (TextView) findViewById(R.id.tvDetail);
    }

    public void bindItem(AsoProduct item) {
        setTextValue(codeText, item.code);
        setTextValue(detailText, item.detail);
    }

    /**
     * Hides the code cell and shows done over total: 3 done of 5 displays "3/5".
     */
    public void bindSummary(AsoProduct item) {
        codeText.setVisibility(View.GONE);
        String s = String.format("%s/%s", item.doneCount, item.totalCount);
        setTextValue(detailText, s);
    }

    /**
     * Same layout as the summary, for when there are no items to count.
     */
    public void bindEmpty() {
        codeText.setVisibility(View.GONE);
        setTextValue(detailText, "0/0");
    }

}
