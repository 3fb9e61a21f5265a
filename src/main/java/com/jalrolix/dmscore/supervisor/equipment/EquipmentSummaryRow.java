/*
 * A standalone bold total row that inflates its own layout into itself and shows a customer count
 * and a not-passed count. setCounts writes both numbers and bolds them together with the total
 * caption, whose text comes from the layout because no method sets it.
 */
package com.jalrolix.dmscore.supervisor.equipment;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.EquipmentStaffResponse;
import com.jalrolix.kirin.R;

public class EquipmentSummaryRow  extends TableRow{

    public TextView totalView;
    public TextView customersView;
    public TextView notPassedView;

    private View rootView;

    EquipmentStaffResponse.EquipmentStaffItem staffSummary;

    public EquipmentSummaryRow(Context context) {
        super(context);
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this row as root, the layout is attached directly to the row and inflate returns
        // the row itself, so the lookups below search the layout just attached.
        rootView = vi.inflate(R.layout.layout_manager_equipment_all_row, this);

        totalView = (TextView) rootView.findViewById(R.id.tvTongCong);
        customersView = (TextView) rootView.findViewById(R.id.tvSoKhachHang);
        notPassedView = (TextView) rootView.findViewById(R.id.tvKhongDat);
    }

    /**
     * Counts are shown as plain integers without number formatting; for example, 1500 shows as
     * "1500".
     */
    public void setCounts(int customersCount, int notPassedCount){
        customersView.setText(""+customersCount);
        notPassedView.setText(""+notPassedCount);

        totalView.setTypeface(null, Typeface.BOLD);
        customersView.setTypeface(null, Typeface.BOLD);
        notPassedView.setTypeface(null, Typeface.BOLD);
    }
}
