/*
 * A table row that shows one staff member in the staff selection dialog with a checkbox. bind
 * copies a StaffInfo into the row's views and keeps that object. A checkbox click writes the new
 * state back into the same object and then asks the owning ChooseStaffDialog to refresh its
 * select-all state and sync its selections. bind must run before the first click, because onClick
 * writes to the staff field that bind sets.
 */
package com.jalrolix.dmscore.choose.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.StaffInfo;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class StaffChooseRow extends TableRowView implements View.OnClickListener {
    /**
     * stt
     */
    TextView sttView;
    /**
     * chon nhan vien
     */
    CheckBox chooseBox;
    /**
     * ma nhan vien
     */
    TextView staffCodeView;
    /**
     * ten nhan vien
     */
    TextView staffNameView;
    /**
     * ten don vi
     */
    TextView shopView;
    ChooseStaffDialog staffDialog;
    StaffInfo staff;

    public StaffChooseRow(Context context, ChooseStaffDialog listener) {
        // The row width is the screen width from DialogUtils minus 70, so the row fits inside the
        // dialog.
        super(context, R.layout.layout_staff_choose_export_report_row,
                DialogUtils.getInstance().getScreenWidth() - 70);
        staffDialog = listener;
        initViews();
    }

    private void initViews() {
        sttView = (TextView) findViewById(R.id.tvSTT);
        chooseBox = (CheckBox) findViewById(R.id.cbChoose);
        // Only the checkbox gets this click listener; onClick uses it to update the bound model.
        chooseBox.setOnClickListener(this);
        staffCodeView = (TextView) findViewById(R.id.tvStaffCode);
        staffNameView = (TextView) findViewById(R.id.tvStaffName);
        shopView = (TextView) findViewById(R.id.tvShop);
    }

    public void bind(int position, StaffInfo data, int type) {
        this.staff = data;
        sttView.setText("" + position);
        chooseBox.setChecked(data.selected);
        staffCodeView.setText(data.staffCode);
        staffNameView.setText(data.staffName);
        //Truong hop chi chon NVBH, TH4 ko can hien thi shop
        if (type != 9) {
            this.shopView.setVisibility(VISIBLE);
        }
        shopView.setText(data.shopName);
        // A status of 0 counts as closed, and the row then applies the closed-store color resource
        // through setChildrenMinHeight.
        boolean isClosed = data.status == 0;
        if (isClosed) {
            setChildrenMinHeight(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
        }
    }

    public void setChecked(boolean b) {
        chooseBox.setChecked(b);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == chooseBox) {
            // The model is updated first so that updateCheckAll and syncSelections see the new
            // value.
            staff.selected = chooseBox.isChecked();
            staffDialog.updateCheckAll();
            staffDialog.syncSelections();
        }
    }

}
