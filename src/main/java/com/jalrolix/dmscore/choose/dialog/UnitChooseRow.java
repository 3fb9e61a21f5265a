/*
 * A table row that shows one unit (shop) in the unit selection dialog with a checkbox. bind copies
 * a StaffShopInfo into the views and keeps a reference to it. A checkbox click stores the checked
 * state back into that object, then asks the ChooseUnitDialog to refresh its select-all box and
 * sync its selections. bind has to be called before any click, since onClick writes to the bound
 * unit.
 */
package com.jalrolix.dmscore.choose.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.StaffShopInfo;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class UnitChooseRow extends TableRowView implements View.OnClickListener {

    /**
     * stt
     */
    TextView sttView;
    /**
     * chon don vi
     */
    CheckBox chooseBox;
    /**
     * ma don vi
     */
    TextView shopCodeView;
    /**
     * ten don vi
     */
    TextView shopNameView;
    ChooseUnitDialog unitDialog;
    StaffShopInfo unit;

    public UnitChooseRow(Context context, ChooseUnitDialog listener) {
        // Unlike the staff row, no explicit width is passed, so the base class decides the row
        // width.
        super(context, R.layout.layout_unit_choose_export_report_row);
        unitDialog = listener;
        initViews();
    }

    private void initViews() {
        sttView = (TextView) findViewById(R.id.tvSTT);
        chooseBox = (CheckBox) findViewById(R.id.cbChoose);
        chooseBox.setOnClickListener(this);
        shopCodeView = (TextView) findViewById(R.id.tvShopCode);
        shopNameView = (TextView) findViewById(R.id.tvShopName);
    }

    public void bind(int position, StaffShopInfo data) {
        this.unit = data;
        sttView.setText("" + position);
        chooseBox.setChecked(data.selected);
        shopCodeView.setText(data.shopCode);
        shopNameView.setText(data.shopName);
        // A status of 0 marks the unit as closed, and the closed-store color resource is then
        // applied through setChildrenMinHeight.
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
            // The checked state is written to the shared model before the dialog recomputes its
            // select-all box, so the dialog counts this change.
            unit.selected = chooseBox.isChecked();
            unitDialog.updateCheckAll();
            unitDialog.syncSelections();
        }
    }
}
