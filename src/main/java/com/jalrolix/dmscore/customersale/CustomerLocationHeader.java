/*
 * Compact header for the customer-location screen. It inflates its layout into itself and shows a
 * customer's code, name and address. It also exposes a reset button and a route spinner, which
 * start hidden until the hosting fragment reveals them.
 */
package com.jalrolix.dmscore.customersale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.SpinerRoute;
import com.jalrolix.kirin.R;

public class CustomerLocationHeader extends LinearLayout {

    TextView addressView;
    TextView nameView;
    Button resetButton;
    SpinerRoute routeSpinner;

    public CustomerLocationHeader(Context context, AttributeSet attrs) {
        super(context);

        initViews(context);
    }

    public CustomerLocationHeader(Context context) {
        super(context);

        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the layout's children directly to the header, so the
        // findViewById calls below search that subtree.
        View headerView = inflater.inflate(R.layout.layout_customer_sale_location_reset_header, this);

        addressView = (TextView) headerView.findViewById(R.id.tvCustomerAddress);
        nameView = (TextView) headerView.findViewById(R.id.tvCustomerName);
        resetButton = (Button) headerView.findViewById(R.id.btReset);
        // The reset button stays invisible but keeps its space until setResetVisibility is called.
        // The spinner is GONE until route history arrives.
        resetButton.setVisibility(View.INVISIBLE);
        routeSpinner = (SpinerRoute) headerView.findViewById(R.id.spHistoryUpdate);
        routeSpinner.setMinimumWidth(180);
        routeSpinner.setVisibility(View.GONE);
    }

    public void setResetVisibility(int visibility) {
        resetButton.setVisibility(visibility);
    }

    /**
     * A null customer leaves the previous text in place. The address line falls back to the street
     * when the address is null or empty.
     */
    public void bindCustomer(Customer customer) {
        if (customer != null) {
            nameView.setText(customer.getCustomerCode()
                    + " - " + customer.getCustomerName());
            if (!StringUtils.isNullOrEmpty(customer.address)) {
                addressView.setText(customer.address);
            } else {
                addressView.setText(customer.getStreet());
            }
        }
    }
}
