/*
 * Dialog that lists customer report rows in a table. The constructor inflates the content layout,
 * finds the table and installs an unbound CustomerReportRow as its header. bindCustomers then
 * appends one bound row per AccumulationItem.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.content.Context;

import com.jalrolix.dmscore.model.report.AccumulationItem;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseDialog;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

/**
 * Man hinh danh sach bao cao khach hang
 */
public class CustomerReportView extends BaseDialog {

    private DMSTableView tableView;

    public CustomerReportView(Context context, BaseFragment aParent, String title) {
        super(context, aParent, title);
        tableView = (DMSTableView) inflateContent(R.layout.layout_report_list_customer_view).findViewById(R.id.tbReportListCustomer);
        // header
        CustomerReportRow headerRow = new CustomerReportRow(this.context);
        tableView.setHeader(headerRow);
    }

    /**
     * Rows are only appended and the table is never cleared, so a second call adds the same
     * customers again. The list must be non-null.
     */
    public void bindCustomers(ArrayList<AccumulationItem> list) {
        int total = list.size();
        for (int i = 0; i < total; i++) {
            AccumulationItem item = list.get(i);
            CustomerReportRow row = new CustomerReportRow(this.context);
            row.bind(item);
            tableView.addRow(row);
        }
    }

}
