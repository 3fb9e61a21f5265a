/*
 * Row of the customer list table. It binds one CustomerListItem into cells for order number,
 * salesman, customer, address, update count and update date. It also shows a map icon and a check
 * that turns green when the update date is today. Tapping the customer cell reports action 38 with
 * the bound item to the row listener.
 */
package com.jalrolix.dmscore.customersale;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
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

import java.util.Calendar;

/**
 * Dong trong man hinh DS diem ban
 *
 */
public class CustomerSaleRow extends TableRowView implements View.OnClickListener {
    public TextView sttView;
    public TextView salesmanView;
    public TextView customerView;
    public TextView addressView;
    public TextView numUpdateView;
    public TextView dateUpdateView;
    public TextView nullView;
    public ImageView mapImage;
    public LinearLayout mapLayout;
    public ImageView allowOrderImage;
    private CustomerListItem customer;
    Calendar calendar = Calendar.getInstance();
    /**
     * Today's date is formatted once, when the row is built. bindRow compares updateDate against
     * this string, so both must use the DateUtils date format.
     */
    String todayString = DateUtils.getDateFormat().format(calendar.getTime());

    /**
     * When getAllowDistanceOrder() equals 1 the base class receives null; otherwise it receives an
     * array holding the llAllowOrder id.
     */
    public CustomerSaleRow(Context context, RowListener l) {
        super(context, R.layout.layout_customer_sale_list_row,
                GlobalInfo.getInstance().getAllowDistanceOrder() == 1 ? null
                        : new int[]{R.id.llAllowOrder});
        this.listener = l;

        sttView = (TextView) findViewById(R.id.tvSTT);
        salesmanView = (TextView) findViewById(R.id.tvNVBH);
        customerView = (TextView) findViewById(R.id.tvCustomer);
        addressView = (TextView) findViewById(R.id.tvAddress);
        dateUpdateView = (TextView) findViewById(R.id.tvDateUpdate);
        // The update-count and map cells are obtained through ViewAccessController with their
        // action codes rather than a plain lookup.
        numUpdateView = (TextView) ViewAccessController.getInstance().setupView(this, R.id.tvNumUpdate, AccessCodes.ActionCode.GSNPP_DANHSACHDIEMBAN_SLCN);
        nullView = (TextView) findViewById(R.id.tvNull);
        mapImage = (ImageView) ViewAccessController.getInstance().setupView(this, R.id.ivMap, AccessCodes.ActionCode.GSNPP_DANHSACHDIEMBAN_BANDO);
        allowOrderImage = (ImageView) findViewById(R.id.ivAllowOrder);
        mapLayout = (LinearLayout) findViewById(R.id.llMap);

    }

    /**
     * data is the displayed row number. customer and its staff and customer members must be
     * non-null.
     */
    public void bindRow(int data, CustomerListItem customer) {
        this.customer = customer;
        sttView.setText("" + data);
        // The salesman cell is set only when both code and name are non-empty, with the code on
        // the first line and the name below in another colour. Otherwise its text is left as it
        // was.
        if ((!StringUtils.isNullOrEmpty(customer.staff.staffCode)) && (!StringUtils.isNullOrEmpty(customer.staff.staffName))) {
            SpannableTextBuilder builder = new SpannableTextBuilder();
            builder.append(customer.staff.staffCode, ColorUtils.getColor(R.color.BLACK), 0);
            builder.append("\n" + customer.staff.staffName, ColorUtils.getColor(R.color.COLOR_USER_NAME), 0);
            salesmanView.setText(builder.build());
        }
        customerView.setText(customer.customer.getCustomerCode() + " - "
                + customer.customer.getCustomerName());
        customerView.setOnClickListener(this);
        customerView.setTextColor(ColorUtils.getColor(R.color.COLOR_USER_NAME));
        addressView.setText(customer.customer.address);

        // A positive count is shown underlined in the link colour, so 3 becomes an underlined 3.
        // Zero or below is shown as plain black text.
        if (customer.numUpdate > 0) {
            SpannableString spanString = new SpannableString((customer.numUpdate + ""));
            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
            spanString.setSpan(new ForegroundColorSpan(ColorUtils.getColor(R.color.COLOR_LINK)), 0, spanString.length(), 0);
            numUpdateView.setText(spanString);
        } else {
            numUpdateView.setTextColor(ColorUtils.getColor(R.color.BLACK));
            numUpdateView.setText((customer.numUpdate + ""));
        }
        dateUpdateView.setText(customer.updateDate);

        // The map icon appears only when both coordinates are positive, so a non-positive
        // coordinate such as -1 hides it.
        if (customer.customer.getLat() > 0 && customer.customer.getLng() > 0) {
            mapImage.setVisibility(View.VISIBLE);
        } else {
            mapImage.setVisibility(View.GONE);
        }

        // updated today
        if (!StringUtils.isNullOrEmpty(customer.updateDate) && (todayString.equals(customer.updateDate))) {
            // The check is green only for an exact string match with today's date. A null, empty
            // or different date gets the gray icon.
            setImageResource(R.drawable.icon_check, allowOrderImage);
        } else {
            setImageResource(R.drawable.icon_check_gray, allowOrderImage);
        }
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first. Only taps on the customer cell send action 38 with the
        // bound item.
        super.onClick(v);
        if (v == customerView) {
            listener.onRowAction(38,
                    null, customer);
        }
    }

}
