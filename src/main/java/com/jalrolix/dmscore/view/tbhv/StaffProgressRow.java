/*
 * A table row for staff progress that inflates either the summary or the normal row layout into
 * itself and exposes the staff code and name views for callers to fill. The join count shows two
 * numbers joined by a slash, so setJoinCount(3, 10) shows 3/10. Clicks on the row and on the staff
 * code view go to onClick, which does nothing, and the listener is only stored and returned.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.kirin.R;

public class StaffProgressRow extends TableRow implements View.OnClickListener {
    // row
    private View rootView;

    // ma nhan vien
    public TextView tvStaffCode;
    // ten nhan vien
    public TextView tvStaffName;

    // tong so tham gia
    private TextView joinText;
    protected RowListener listener;

    /**
     * isSummary picks the layout; either layout needs the row, tvMaNVBH, tvTenNVBH and tvJoin ids,
     * or a lookup returns null and the listener setup throws.
     */
    public StaffProgressRow(Context context, boolean isSummary) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (isSummary) {
            rootView = inflater.inflate(R.layout.layout_tbhv_staff_dis_pro_com_prog_report_sum_row,
                    this);
        } else {
            rootView = inflater.inflate(R.layout.layout_tbhv_staff_dis_pro_com_prog_report_row, this);
        }
        TableRow row = (TableRow) rootView.findViewById(R.id.row);
        row.setOnClickListener(this);
        tvStaffCode = (TextView) rootView.findViewById(R.id.tvMaNVBH);
        tvStaffCode.setOnClickListener(this);
        tvStaffName = (TextView) rootView.findViewById(R.id.tvTenNVBH);
        joinText = (TextView) rootView.findViewById(R.id.tvJoin);
    }

    public RowListener getListener() {
        return listener;
    }

    public void setJoinCount(int numCus, int totalAll) {
        String joinInfo = numCus + "/" + totalAll;
        joinText.setText(joinInfo);
    }

    public void setListener(RowListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
    }
}
