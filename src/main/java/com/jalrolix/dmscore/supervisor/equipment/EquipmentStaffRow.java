/*
 * A table row for one staff member's equipment counts, also used for the header and the bold total
 * row. The constructor applies the equipment screen's access rules to the row, routes clicks to
 * itself and finds four cells. bindStaff fills the cells from an item and keeps that item, while
 * bindSummary fills them from given values in bold. A click passes the row's mode and the kept
 * item to the listener.
 */
package com.jalrolix.dmscore.supervisor.equipment;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.EquipmentStaffResponse;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class EquipmentStaffRow extends TableRowView implements View.OnClickListener {

    public TextView staffCodeView;
    public TextView staffNameView;
    public TextView customersView;
    public TextView notPassedView;
    EquipmentStaffResponse.EquipmentStaffItem staff;
    /**
     * Passed back as the action in onRowAction; EquipmentFragment gives staff rows 1 and the total
     * row -1.
     */
    private int mode = 0;

    public EquipmentStaffRow(Context context, int mode) {
        super(context, R.layout.layout_manager_equipment_row);
        this.mode = mode;
        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_QUANLYTHIETBI);
        // The row's R.id.row view goes through setupHiddenView under the staff-detail action code,
        // so that action's access settings decide how it is shown.
        TableRow rowLayout = (TableRow) ViewAccessController.getInstance().setupHiddenView(this, R.id.row, AccessCodes.ActionCode.GSNPP_QUANLYTHIETBI_CHITIETNHANVIEN);
        // Clicks are wired through the access controller to this row's onClick.
        ViewAccessController.getInstance().bindClickListener(this, this);
        staffCodeView = (TextView) findViewById(R.id.tvMaNVBH);
        staffNameView = (TextView) findViewById(R.id.tvNVBH);
        customersView = (TextView) findViewById(R.id.tvSoKhachHang);
        notPassedView = (TextView) findViewById(R.id.tvKhongDat);
    }

    public void bindStaff(EquipmentStaffResponse.EquipmentStaffItem item){
        // Kept so that onClick can hand the item back to the listener.
        staff = item;

        staffCodeView.setText(item.staffCode);
        staffNameView.setText(item.staffName);
        customersView.setText("" + item.customerCount);
        notPassedView.setText("" + item.notPassedCount);
    }

    /**
     * Leaves staff unset, so a click on a summary row sends null as the data.
     */
    public void bindSummary(String code, String name, int customersCount, int notPassedCount){
        staffCodeView.setText(code);
        staffNameView.setText(name);
        customersView.setText(""+customersCount);
        notPassedView.setText(""+notPassedCount);

        staffCodeView.setTypeface(null, Typeface.BOLD);
        staffNameView.setTypeface(null, Typeface.BOLD);
        customersView.setTypeface(null, Typeface.BOLD);
        notPassedView.setTypeface(null, Typeface.BOLD);
    }

    @Override
    public void onClick(View v) {
        // Nothing is sent while no listener is set; EquipmentFragment sets one on each staff row.
        if (listener != null) {
            listener.onRowAction(mode, this, staff);
        }
    }
}
