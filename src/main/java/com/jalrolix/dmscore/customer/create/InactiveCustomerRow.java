/*
 * Table row for one customer in an inactive-customer list. bind fills the number, code, name,
 * address and phone. Taps on the code or on the reopen area go to the RowListener with two
 * different action codes plus the bound customer. Any other click, or any click with no listener
 * set, falls through to TableRowView.
 */
package com.jalrolix.dmscore.customer.create;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.CustomerSearchItem;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class InactiveCustomerRow extends TableRowView {

    private CustomerSearchItem customer;
    /**
     * These lookups are field initializers, which Java runs after the super constructor has been
     * given the row layout, so they see whatever that constructor set up.
     */
    private TextView sttText = (TextView) findViewById(R.id.tvSTT);
    private TextView codeText = (TextView) findViewById(R.id.tvCustomerCode);
    private TextView nameText = (TextView) findViewById(R.id.tvCustomerName);
    private TextView addressText = (TextView) findViewById(R.id.tvAddress);
    private TextView phoneText = (TextView) findViewById(R.id.tvPhone);
    private View reopenLayout = findViewById(R.id.layoutReopen);

    public InactiveCustomerRow(Context context) {
        super(context, R.layout.list_inactive_customer_row);

    }

    public InactiveCustomerRow(Context context, RowListener listener) {
        this(context);

        setListener(listener);
    }

    /**
     * pos is shown as given. Click handlers are attached here, so a row only forwards taps once it
     * is bound.
     */
    public void bind(int pos, CustomerSearchItem customer) {
        this.customer = customer;
        sttText.setText(String.valueOf(pos));
        codeText.setText(this.customer.shortCode);
        codeText.setOnClickListener(this);
        nameText.setText(this.customer.customerName);
        addressText.setText(this.customer.address);
        phoneText.setText(this.customer.mobiphone);
        reopenLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null && v == codeText) {
            listener.onRowAction(
                    636,
                    v, customer);
        } else if (listener != null && v == reopenLayout) {
            listener.onRowAction(
                    637,
                    v, customer);
        } else {
            super.onClick(v);
        }
    }
}
