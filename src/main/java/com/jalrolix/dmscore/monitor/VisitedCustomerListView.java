/*
 * Shows the customers visited in a ShopPage as a table in a layout this view inflates, and passes
 * close clicks to the sale roadmap monitor fragment. The constructor needs a GlobalBaseActivity
 * context and looks the fragment up by its tag before inflating. fillRows then adds a sales header
 * and one numbered row per customer, or shows the table's empty view when the list is empty.
 */
package com.jalrolix.dmscore.monitor;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.ShopPage;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

public class VisitedCustomerListView extends ScrollView implements View.OnClickListener {
    private GlobalBaseActivity activity;
    private SaleRoadmapMonitorFragment listener;
    public View listView;

    private DMSTableView customerTable;
    private TextView closeView;

    public VisitedCustomerListView(Context context, ShopPage shopPage) {
        super(context);
        // The context must be a GlobalBaseActivity, or this cast throws ClassCastException.
        activity = (GlobalBaseActivity) context;
        listener = (SaleRoadmapMonitorFragment) activity.getFragmentByTag(DialogUtils
                .getFragmentTag(SaleRoadmapMonitorFragment.class));
        // It is inflated with no parent, so this code does not attach listView to this ScrollView;
        // it is exposed through the public field.
        listView = activity.getLayoutInflater().inflate(R.layout.layout_cus_visited_list_view, null);
        customerTable = (DMSTableView) listView.findViewById(R.id.tbCusFeedBack);
        closeView = (TextView) listView.findViewById(R.id.tvClose);
        closeView.setOnClickListener(this);

        fillRows(shopPage);
    }

    private void fillRows(ShopPage shopPage) {
        // Clears the table before filling, so the header and rows are always built from scratch.
        customerTable.clearAll();
        if (shopPage.customers.size() > 0) {
            VisitedCustomerRowView header = new VisitedCustomerRowView(activity);
            header.showSalesHeader();
            customerTable.setHeader(header);

            for (int i = 0, s = shopPage.customers.size(); i < s; i++) {
                VisitedCustomerRowView row = new VisitedCustomerRowView(activity);
                // The 0-based index is passed along so the row can show a 1-based sequence number.
                row.bindVisitedCustomer(shopPage.customers.get(i), i);

                customerTable.addRow(row);
            }
        } else {
            customerTable.showEmptyView();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == closeView) {
            // The close view itself is passed on, so the fragment receives the same view that was
            // clicked.
            listener.onClick(v);
        }
    }
}
