/*
 * Dialog that lists duplicate customers in a table, ten rows per page, and closes from its accept
 * button. setCustomerList rebuilds the rows for currentPage from the list it is given. Row
 * callbacks are received but do nothing.
 */
package com.jalrolix.dmscore.customersale;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseDialog;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

public class DuplicateCustomerView extends BaseDialog implements View.OnClickListener, RowListener {
    private Button acceptButton;
    private DMSTableView tableView;
    private int currentPage = 1;
    private int pageCount;
    private ArrayList<CustomerListItem> customerList;
    public boolean enabled = true;

    public DuplicateCustomerView(Context context, BaseFragment listener, CharSequence title) {
        super(context, listener, title);
        bindViews(inflateContent(R.layout.layout_popup_duplicate_customer_view));
        customerList = new ArrayList<>();
    }

    private void bindViews(View view) {

        acceptButton = (Button) view.findViewById(R.id.btAccept);
        acceptButton.setOnClickListener(this);

        tableView = (DMSTableView) view.findViewById(R.id.tbObjectList);
        tableView.setListener(this);
        // The header row is a DuplicateCustomerRow with no listener.
        tableView.setHeader(new DuplicateCustomerRow(getContext(), null));
    }

    /**
     * The list must be non-null. Existing rows are cleared before the page is refilled, and an
     * empty list shows the table's empty view.
     */
    public void setCustomerList(ArrayList<CustomerListItem> customerList) {
        int count = customerList.size();
        this.customerList = customerList;
        tableView.clearRows();
        if (count > 0) {
            // 10 dong moi trang
            int stt = (currentPage - 1) * 10 + 1;
            int limit = currentPage * 10;
            if (limit > count) limit = count;
            for (int i = (currentPage - 1) * 10; i < limit; i++) {
                CustomerListItem t = customerList.get(i);
                DuplicateCustomerRow row = new DuplicateCustomerRow(context, this);
                row.bindRow(stt, t);
                tableView.addRow(row);
                stt++;
            }
        } else {
            tableView.showEmptyView();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == acceptButton) {
            dismiss();
        }
    }

    @Override
    public void onRowClick(View v, Object data) {

    }

    @Override
    public void onRowAction(int action, View v, Object data) {
    }

}
