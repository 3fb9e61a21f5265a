/*
 * Row of the duplicate-customer popup table. It binds one CustomerListItem into number, salesman,
 * customer, address, status and distance cells. The address is coloured red for flagged items, and
 * the distance is shown in metres or kilometres.
 */
package com.jalrolix.dmscore.customersale;

import android.content.Context;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Dong trong popup DS khach hang trung
 *
 */
public class DuplicateCustomerRow extends TableRowView {
    public TextView sttView;
    public TextView salesmanView;
    public TextView customerView;
    public TextView addressView;
    public TextView statusView;
    public TextView distanceView;
    Calendar calendar = Calendar.getInstance();
    String todayString = DateUtils.getDateFormat().format(calendar.getTime());
    private CustomerListItem item;

    public DuplicateCustomerRow(Context context, RowListener l) {
        super(context, R.layout.layout_popup_duplicate_customer_row, 0.97);
        this.listener = l;

        sttView = (TextView) findViewById(R.id.tvSTT);
        salesmanView = (TextView) findViewById(R.id.tvNVBH);
        customerView = (TextView) findViewById(R.id.tvCustomer);
        addressView = (TextView) findViewById(R.id.tvAddress);
        statusView = (TextView) findViewById(R.id.tvStatus);
        // The distance cell is obtained through ViewAccessController with an access code rather
        // than a plain lookup.
        distanceView = (TextView) ViewAccessController.getInstance().setupView(this, R.id.tvDistance, AccessCodes.ActionCode.GSNPP_DANHSACHDIEMBAN_SLCN);
    }

    public void bindRow(int stt, CustomerListItem customer) {
        this.item = customer;
        sttView.setText("" + stt);
        // When staff code or name is missing, the salesman cell is cleared to empty text.
        if ((!StringUtils.isNullOrEmpty(customer.staff.staffCode)) && (!StringUtils.isNullOrEmpty(customer.staff.staffName))) {
            SpannableTextBuilder builder = new SpannableTextBuilder();
            builder.append(customer.staff.staffCode, ColorUtils.getColor(R.color.BLACK), 0);
            builder.append("\n" + customer.staff.staffName, ColorUtils.getColor(R.color.BLACK), 0);
            salesmanView.setText(builder.build());
        } else {
            salesmanView.setText("");
        }
        // The code prefix and separator are dropped when the customer code is null or empty.
        if (StringUtils.isNullOrEmpty(customer.customer.getCustomerCode())) {
            customerView.setText(customer.customer.getCustomerName());
        } else {
            customerView.setText(customer.customer.getCustomerCode() + " - "
                    + customer.customer.getCustomerName());
        }


        addressView.setText(customer.customer.address);
        // Only a status flag of 1 changes the address colour; other values leave it as it was.
        if (customer.getStatusFlag() == 1) {
            addressView.setTextColor(ColorUtils.getColor(R.color.RED));
        }

        int customerStatus = customer.customer.getStatus();
        // Statuses 1 to 3 map to the approved, waiting and refused texts. Any other value leaves
        // the status cell unchanged.
        switch (customerStatus) {
            case 1:
                statusView.setText(StringUtils.getString(R.string.TEXT_NEW_CUSTOMER_HAS_BEEN_APPROVED));
                break;
            case 2:
                statusView.setText(StringUtils.getString(R.string.TEXT_NEW_CUSTOMER_WAITING_FOR_APPROVE));
                break;
            case 3:
                statusView.setText(StringUtils.getString(R.string.TEXT_NEW_CUSTOMER_REFUSE));
                break;
            default:
                break;
        }

        double dis = customer.distance;
        // Distances of 1000 or more are shown in kilometres with two decimals, so 1534 gives 1.53
        // km. Values from 0 up to below 1000 are printed as they are with m. A negative distance
        // leaves the cell empty.
        if (dis >= 1000) {
            dis = dis / 1000.0;
            DecimalFormat formatter = new DecimalFormat("0.00");
            distanceView.setText(formatter.format(dis) + " km");
        } else if (dis >= 0) {
            distanceView.setText(customer.distance + " m");
        } else {
            distanceView.setText("");
        }
    }
}
