/*
 * Draws one customer line of the staff table. The constructor inflates the row layout and finds
 * the cells. bind fills those cells from one CabinetStaffItem and its running number, passes the
 * counts through StringUtils.formatNumber and tints the row when work remains.
 */
package com.jalrolix.dmscore.supervisor.equipment;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.CabinetStaffResponse;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class CabinetStaffRow extends TableRowView implements View.OnClickListener {

    public TextView extraView;
    public TextView sttView;
    public TextView codeView;
    public TextView nameView;
    public TextView addressView;
    public TextView planView;
    public TextView doneView;
    public TextView remainView;
    public TextView ratingView;

    public CabinetStaffRow(Context context) {
        super(context, R.layout.layout_tracking_cabinet_staff_row);

        // The row handles its own clicks, and its onClick body is empty.
        setOnClickListener(this);

        sttView = (TextView) findViewById(R.id.tvSTT);
        codeView = (TextView) findViewById(R.id.tvMaKh);
        nameView = (TextView) findViewById(R.id.tvTenKh);
        addressView = (TextView) findViewById(R.id.tvDiaChi);
        planView = (TextView) findViewById(R.id.tvKeHoach);
        doneView = (TextView) findViewById(R.id.tvThucHien);
        remainView = (TextView) findViewById(R.id.tvConLai);
        ratingView = (TextView) findViewById(R.id.tvDanhGia);
    }

    /**
     * The tint set below is never cleared here; this relies on each render in CabinetStaffFragment
     * building new rows rather than reusing old ones.
     */
    public void bind(int stt, CabinetStaffResponse.CabinetStaffItem item){
        sttView.setText("" + stt);
        codeView.setText(item.customerCode);
        nameView.setText(item.customerName);
        addressView.setText(item.address);
        // Each number is turned into a string before formatting; for example, planned 1500 is
        // passed as "1500".
        planView.setText(StringUtils.formatNumber("" + item.planned));
        doneView.setText(StringUtils.formatNumber("" + item.done));
        remainView.setText(StringUtils.formatNumber("" + item.remaining));
        ratingView.setText(item.evaluation);
        // rows with remaining work are highlighted
        if(item.remaining > 0) {
            sttView.setBackgroundResource(R.color.COLOR_VISIT_STORE_CLOSED);
            codeView.setBackgroundResource(R.color.COLOR_VISIT_STORE_CLOSED);
            nameView.setBackgroundResource(R.color.COLOR_VISIT_STORE_CLOSED);
            addressView.setBackgroundResource(R.color.COLOR_VISIT_STORE_CLOSED);
            planView.setBackgroundResource(R.color.COLOR_VISIT_STORE_CLOSED);
            doneView.setBackgroundResource(R.color.COLOR_VISIT_STORE_CLOSED);
            ratingView.setBackgroundResource(R.color.COLOR_VISIT_STORE_CLOSED);
        }
    }

    @Override
    public void onClick(View v) {

    }
}
