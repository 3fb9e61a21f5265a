/*
 * Renders one customer as a table row showing a number, code, name, address and a tick box, and
 * writes tick changes straight into the bound CustomerItem. After each tick change it asks the
 * owning CustomerChoosePopup to refresh its "all in page" box and copy the tick into the shared
 * selection list.
 */
package com.jalrolix.dmscore.choose.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.CustomerItem;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class CustomerRowView extends TableRowView implements View.OnClickListener {
    TextView tvStt;
    TextView tvCustomerCode;
    TextView tvCustomerName;
    TextView tvAddress;
    LinearLayout llChoose;
    CheckBox cbChoose;
    CustomerItem customerItem;
    CustomerChoosePopup popup;

    public CustomerRowView(Context context, CustomerChoosePopup listener) {
        super(context, R.layout.layout_popup_choose_list_customer_report_dynamic_row);
        this.popup = listener;
        bindViews();
    }

    private void bindViews() {
        tvStt = findViewById(R.id.tvSTT);
        tvCustomerCode = findViewById(R.id.tvCustomerCode);
        tvCustomerName = findViewById(R.id.tvCustomerName);
        tvAddress = findViewById(R.id.tvAddress);
        llChoose = findViewById(R.id.llChoose);
        cbChoose = findViewById(R.id.cbChoose);
        cbChoose.setOnClickListener(this);
    }

    /**
     * Keeps a reference to the CustomerItem, which is the same object held in the popup's page
     * list, so a later tick changes the popup's data directly.
     */
    public void bindItem(int stt, CustomerItem customer) {
        this.customerItem = customer;

        tvStt.setText(stt + "");

        // check box
        cbChoose.setChecked(customerItem.checked);

        // ma
        tvCustomerCode.setText(customer.customerCode);

        // ten
        tvCustomerName.setText(customer.customerName);
        // address
        tvAddress.setText(customerItem.address);

        // mau nen
        if (customer.openTime == 0 || customer.closeTime == 0) {
            setChildrenMinHeight(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
        }

    }

    /**
     * Changes only the checkbox view; the bound CustomerItem is not updated.
     */
    public void setChosen(boolean chosen) {
        cbChoose.setChecked(chosen);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // The item is updated before the popup is notified, because updateChooseAllState and
        // syncSelection read the item's checked flag.
        if (v == cbChoose && popup != null) {
            customerItem.checked = cbChoose.isChecked();
            popup.updateChooseAllState();
            popup.syncSelection();
        }
    }
}
