/*
 * A table row that shows one device-loss registration: unit, customer, address, staff, lost date,
 * device code and status. bind sets the texts and, based on recordStatus, which of the two action
 * areas are visible and clickable. A click on an active area reports 622 (cancel) or 623 (open
 * form) to the listener together with the bound registration. bind must run before any click,
 * since both actions pass the report field.
 */
package com.jalrolix.dmscore.inventory.device;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.model.EquipLostDto;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class ApproveLostReportRow extends TableRowView {

    /**
     * so thu tu
     */
    TextView numView;
    /**
     * ma + ten NPP
     */
    TextView unitView;
    /**
     * ma + ten kh
     */
    TextView customerNameView;
    /**
     * dia chi
     */
    TextView addressView;
    /**
     * ma + ten nv
     */
    TextView staffView;
    /**
     * ngay mat
     */
    TextView lostDateView;
    /**
     * ma thiet bi
     */
    TextView deviceCodeView;
    /**
     * trang thai
     */
    TextView statusView;

    LinearLayout cancelLayout;
    LinearLayout createLayout;
    ImageView cancelIcon;
    ImageView createIcon;
    EquipLostDto report;

    public ApproveLostReportRow(Context context,
                                ApproveLostReportFragment listener) {
        super(context, R.layout.layout_approve_lost_report_row);
        // The listener receives the 622 and 623 row actions sent from onClick.
        setListener(listener);
        numView = (TextView) findViewById(R.id.tvNum);
        unitView = (TextView) findViewById(R.id.tvUnit);
        customerNameView = (TextView) findViewById(R.id.tvCustomerName);
        addressView = (TextView) findViewById(R.id.tvAddress);
        staffView = (TextView) findViewById(R.id.tvStaff);
        deviceCodeView = (TextView) findViewById(R.id.tvCodeDevice);
        statusView = (TextView) findViewById(R.id.tvStatus);
        lostDateView = (TextView) findViewById(R.id.tvLostDate);

        cancelLayout = (LinearLayout) findViewById(R.id.llCancel);
        // Both areas start clickable; bind then enables or disables them per status.
        cancelLayout.setOnClickListener(this);
        createLayout = (LinearLayout) findViewById(R.id.llCreateLostReport);
        createLayout.setOnClickListener(this);
        cancelIcon = (ImageView) findViewById(R.id.ivCancel);
        createIcon = (ImageView) findViewById(R.id.ivCreateLostReport);
    }

    public void bind(int pos, EquipLostDto data) {
        this.report = data;
        numView.setText(String.valueOf(pos));
        unitView.setText(data.shopCode + " - " + data.shopName);
        customerNameView.setText(data.shortCode + " - "
                + data.customerName);
        addressView.setText(data.customerAddress);
        staffView.setText(data.staffCode + " - " + data.staffName);
        // recordStatus indexes the status-name array directly, so a value outside that array
        // throws.
        statusView.setText(EquipLostDto.getStatusNames()[data.recordStatus]);
        // Status 0 (pending) allows cancelling and creating, shown with a plus icon. Status 1 only
        // allows opening the record, shown with a search icon. Any other status hides both icons
        // and removes their listeners, so the hidden areas do not respond to clicks.
        if (data.recordStatus == 0) {
            cancelIcon.setVisibility(View.VISIBLE);
            cancelLayout.setOnClickListener(this);

            createIcon.setVisibility(View.VISIBLE);
            createIcon.setImageResource(R.drawable.icon_plus);
            createLayout.setOnClickListener(this);
        } else if (data.recordStatus == 1) {
            cancelIcon.setVisibility(View.INVISIBLE);
            cancelLayout.setOnClickListener(null);

            createIcon.setVisibility(View.VISIBLE);
            createIcon.setImageResource(R.drawable.icon_search);
            createLayout.setOnClickListener(this);
        } else {
            cancelIcon.setVisibility(View.INVISIBLE);
            cancelLayout.setOnClickListener(null);

            createIcon.setVisibility(View.INVISIBLE);
            createLayout.setOnClickListener(null);
        }

        // The lost date is converted from yyyy-MM-dd HH:mm:ss to dd/MM/yyyy, which drops the time
        // of day.
        lostDateView.setText(DateUtils.convertDateFormat(data.lostDate, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy"));
        deviceCodeView.setText(data.equip.deviceCode);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == cancelLayout) {
            // 622 makes the fragment ask for confirmation before cancelling, and 623 opens the
            // approval form.
            listener.onRowAction(622, cancelLayout,
                    report);
        } else if (v == createLayout) {
            listener.onRowAction(623, createLayout, report);
        }
    }
}
