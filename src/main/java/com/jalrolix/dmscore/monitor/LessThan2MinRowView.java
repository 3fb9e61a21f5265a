/*
 * Builds one table row for a customer in a wrong-customer list. The constructor inflates the row
 * layout into this row and keeps its five text views, and bindWrongCustomer fills them from a
 * WrongCustomer, showing revenue in thousands.
 */
package com.jalrolix.dmscore.monitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.WrongCustomerList;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.kirin.R;

public class LessThan2MinRowView extends TableRow implements View.OnClickListener {
    private View rowView;
    private TextView customerNameView;
    private TextView streetView;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView revenueView;

    public LessThan2MinRowView(Context context) {
        super(context);
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated views to this row, so the findViewById
        // calls below search that inflated hierarchy.
        rowView = vi.inflate(R.layout.layout_less_than_2_min_row, this);
        TableRow row = (TableRow) rowView.findViewById(R.id.row);
        // Clicks on the inner row go to onClick below, which has an empty body.
        row.setOnClickListener(this);
        customerNameView = (TextView) rowView.findViewById(R.id.tvCusName);
        streetView = (TextView) rowView.findViewById(R.id.tvCusStreet);
        startTimeView = (TextView) rowView.findViewById(R.id.tvStartTime);
        endTimeView = (TextView) rowView.findViewById(R.id.tvEndTime);
        revenueView = (TextView) rowView.findViewById(R.id.tvRevenue);
    }

    @Override
    public void onClick(View v) {
    }

    public void bindWrongCustomer(WrongCustomerList.WrongCustomer wrongCustomer) {
        customerNameView.setText(wrongCustomer.customerName);
        streetView.setText(wrongCustomer.street);
        startTimeView.setText(wrongCustomer.startTime);
        endTimeView.setText(wrongCustomer.endTime);
        // Revenue is divided by 1000 and rounded to the nearest whole number before formatting.
        // For example, 1,499,600 gives 1499.6 and shows as 1500, while 1,499,400 shows as 1499.
        revenueView.setText(StringUtils.formatNumber(String.valueOf(Math.round(wrongCustomer.revenue / 1000.0))));
    }
}
