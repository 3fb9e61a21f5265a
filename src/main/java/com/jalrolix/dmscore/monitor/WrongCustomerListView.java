/*
 * Shows a WrongCustomerList in a table and passes close-button clicks to the sale roadmap monitor
 * fragment. The title reads less than two minutes or more than thirty minutes, depending on the
 * list's lessThan2Min flag. The constructor needs a SupervisorActivity context, finds the fragment
 * by tag, inflates its layout into rootView and then fills the table. fillTable builds one
 * LessThan2MinRowView per customer, adds a five-column styled header and hands all the rows to the
 * table in a single call.
 */
package com.jalrolix.dmscore.monitor;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.WrongCustomerList;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.VinamilkTableView;
import com.jalrolix.dmscore.view.main.SupervisorActivity;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.List;

public class WrongCustomerListView extends ScrollView implements View.OnClickListener {
    private SupervisorActivity activity;
    private SaleRoadmapMonitorFragment listener;
    public View rootView;
    /**
     * Collects the built rows so they can be handed to the table together in one setRows call.
     */
    private List<TableRow> rows = new ArrayList<>();

    private VinamilkTableView customerTable;
    private Button closeButton;
    private TextView titleView;
    private WrongCustomerList wrongCustomerList;

    public WrongCustomerListView(Context context, WrongCustomerList wrongCustomerList) {
        super(context);
        // The context must be a SupervisorActivity, or this cast throws ClassCastException.
        activity = (SupervisorActivity) context;
        listener = (SaleRoadmapMonitorFragment) activity.getFragmentByTag(DialogUtils
                .getFragmentTag(SaleRoadmapMonitorFragment.class));
        // It is inflated with no parent, so this code does not attach rootView to this ScrollView;
        // it is exposed through the public field.
        rootView = activity.getLayoutInflater().inflate(R.layout.layout_wrong_cus_list_view, null);
        customerTable = (VinamilkTableView) rootView.findViewById(R.id.tbCusFeedBack);
        closeButton = (Button) rootView.findViewById(R.id.btClose);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);

        closeButton.setOnClickListener(this);
        this.wrongCustomerList = wrongCustomerList;

        // Both kinds of list share this layout and row type; only the title text differs.
        if (wrongCustomerList.lessThan2Min) {
            titleView.setText(StringUtils.getString(R.string.TEXT_LESS_THAN_2_MIN));
        } else {
            titleView.setText(StringUtils.getString(R.string.TEXT_MORE_THAN_30_MIN));
        }

        fillTable(wrongCustomerList);
    }

    private void fillTable(WrongCustomerList wrongCustomerList) {
        // With no customers, neither the header columns nor any rows are added, so the table keeps
        // only what its layout defines.
        if (wrongCustomerList.customers.size() > 0) {
            for (int i = 0, s = wrongCustomerList.customers.size(); i < s; i++) {
                LessThan2MinRowView row = new LessThan2MinRowView(activity);
                WrongCustomerList.WrongCustomer customer = wrongCustomerList.customers.get(i);
                row.bindWrongCustomer(customer);
                rows.add(row);
            }

            // There is one width per column, in the same order as the titles below and as the five
            // cells each LessThan2MinRowView fills: name, street, start, end and revenue.
            int headerWidth[] = {170, 220, 110, 110, 110};
            String[] headerTitle = {StringUtils.getString((R.string.TEXT_CUSTOMER)), StringUtils.getString(R.string.TEXT_ADDRESS), StringUtils.getString((R.string.TEXT_BEGIN_TIME)),
                    StringUtils.getString((R.string.TEXT_END_TIME)),
                    StringUtils.getString(R.string.TEXT_SALES_2)};
            customerTable.getHeader().addStyledTextColumns(headerWidth, headerTitle,
                    ColorUtils.getColor(R.color.BLACK), ColorUtils.getColor(R.color.TABLE_HEADER_BG));

            customerTable.setRows(rows);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            // The close button itself is passed on, so the fragment receives the same view that
            // was clicked.
            listener.onClick(v);
        }
    }
}
