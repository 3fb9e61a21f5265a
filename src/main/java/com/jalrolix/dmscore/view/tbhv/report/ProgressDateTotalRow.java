/*
 * Builds the bold total line of the daily progress report. The constructor inflates the total-row
 * layout into this row and caches its seven cells. bindTotals writes a label and four formatted
 * amounts, then sets every cell to bold, including the two SKU cells it does not fill.
 */
package com.jalrolix.dmscore.view.tbhv.report;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.ShopDayReport.ShopDayRow;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.kirin.R;

/**
 * ProgressDateTotalRow.java
 * - Purpose: Dòng tổng cộng của báo cáo tiến độ ngày
 */

public class ProgressDateTotalRow extends TableRow {

    //Row view
    private View rowView;

    //Các trường thông tin
    public TextView tvTotalLabel;
    public TextView tvSkuPlan;
    public TextView tvSkuDone;
    public TextView tvPlan;
    public TextView tvDone;
    public TextView tvApproved;
    public TextView tvRemain;

    ShopDayRow summary;

    public ProgressDateTotalRow(Context context) {
        super(context);
        LayoutInflater vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this row as the root, the layout becomes this row's children, so the cells are
        // found once and reused by each bindTotals call.
        rowView = vi.inflate(R.layout.layout_tbhv_progress_date_report_all_row, this);

        //Ánh xạ các trường thông tin
        tvTotalLabel = (TextView) rowView.findViewById(R.id.tvTongCong);
        tvSkuPlan = (TextView) rowView.findViewById(R.id.tvSKUKeHoach);
        tvSkuDone = (TextView) rowView.findViewById(R.id.tvSKUThucHien);
        tvPlan = (TextView) rowView.findViewById(R.id.tvKeHoach);
        tvDone = (TextView) rowView.findViewById(R.id.tvThucHien);
        tvApproved = (TextView) rowView.findViewById(R.id.tvDuyet);
        tvRemain = (TextView) rowView.findViewById(R.id.tvConLai);
    }

    /**
     * Binding thông tin vào row
     */
    public void bindTotals(String label, Double ctkh, Double stock, Double approved, Double remained) {

        tvTotalLabel.setText(label);
        // Arguments map by position: ctkh fills the plan cell, stock the done cell, then approved
        // and remained; each Double is formatted by StringUtils.formatDecimal.
        tvPlan.setText(StringUtils.formatDecimal(ctkh));
        tvDone.setText(StringUtils.formatDecimal(stock));
        tvApproved.setText(StringUtils.formatDecimal(approved));
        tvRemain.setText(StringUtils.formatDecimal(remained));
        tvTotalLabel.setTypeface(null, Typeface.BOLD);
        tvSkuPlan.setTypeface(null, Typeface.BOLD);
        tvSkuDone.setTypeface(null, Typeface.BOLD);
        tvPlan.setTypeface(null, Typeface.BOLD);
        tvDone.setTypeface(null, Typeface.BOLD);
        tvApproved.setTypeface(null, Typeface.BOLD);
        tvRemain.setTypeface(null, Typeface.BOLD);
    }
}
