/*
 * Shows one ReportPeriod as a table row with a checkbox and writes the checkbox state back into
 * that object. The listener is set in the constructor, bindItem supplies the object, and onClick
 * updates its checked flag and reports it. The same ReportPeriod instance is therefore shared with
 * whoever built the row and sees each change at once.
 */
package com.jalrolix.dmscore.choose.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.ReportPeriod;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

/**
 * Table row for one report period; ticking the box updates the ReportPeriod and reports action 421
 * to the listener.
 */
public class ReportPeriodRow extends TableRowView implements View.OnClickListener {

    TextView tvStt;
    TextView tvTime;
    TextView tvFromDate;
    TextView tvToDate;
    LinearLayout llChoose;
    CheckBox cbChoose;
    Context rowContext;
    ReportPeriod reportItem;

    public ReportPeriodRow(Context context, RowListener listener) {
        super(context, R.layout.layout_popup_chose_list_report_dynamic_row);
        // The listener is set before any tap can arrive; without one, onClick does nothing and
        // does not update the flag either.
        setListener(listener);
        tvStt = (TextView) findViewById(R.id.tvSTT);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvFromDate = (TextView) findViewById(R.id.tvFromDate);
        tvToDate = (TextView) findViewById(R.id.tvToDate);
        llChoose = (LinearLayout) findViewById(R.id.llChoose);
        cbChoose = (CheckBox) findViewById(R.id.cbChoose);
        cbChoose.setOnClickListener(this);
    }

    /**
     * type is the report period type (20, 2, 3 or 23, as in ReportChoosePopup); the time label is
     * shown only for those four, other values leave it as it was.
     */
    public void bindItem(int stt, ReportPeriod reportItem,int type) {
        this.reportItem = reportItem;
        // stt is turned into a String so setText does not treat the int as a resource id.
        tvStt.setText("" + stt);
        tvFromDate.setText(String.valueOf(reportItem.fromDate));
        tvToDate.setText(String.valueOf(reportItem.toDate));
        // The box is set from the model on each bind, so a reused or rebuilt row shows the saved
        // choice and not its previous state.
        cbChoose.setChecked(this.reportItem.checked);
        if (type == 20) {
            tvTime.setText(reportItem.timeLabel);
        }
        else if (type == 2)
        {
            tvTime.setText(reportItem.timeLabel);
        }
        else if (type == 3)
        {
            tvTime.setText(reportItem.timeLabel);
        }
        else if (type == 23)
        {
            tvTime.setText(reportItem.timeLabel);
        }

    }

    @Override
    public void onClick(View v) {
        // The flag is set before notifying so the popup counts the new state.
        if(v == cbChoose && listener != null){
            reportItem.checked = cbChoose.isChecked();
            listener.onRowAction(421, v,reportItem);
        }
    }
}
