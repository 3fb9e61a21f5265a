/*
 * Table row that shows one customer as "code - name" with the street below and a video icon; bind
 * stores the item, and a tap on the icon reports action 333 to the row listener with the icon view
 * and that customer.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

/**
 * row view in row, display for making video
 *
 */
@SuppressLint("ViewConstructor")
public class CustomerVideoRowView extends TableRowView implements View.OnClickListener {
    TextView nameText;
    TextView addressText;
    ImageView videoButton;
    /**
     * Starts as an empty item, so an icon tap before bind still passes a non-null object.
     */
    CustomerListItem customerItem;

    public CustomerVideoRowView(Context context) {
        super(context, R.layout.layout_select_customer_for_product_video_row);
        setOnClickListener(this);
        nameText = (TextView) findViewById(R.id.tvCustomerName);
        addressText = (TextView) findViewById(R.id.tvCustomerAddress);
        videoButton = (ImageView) findViewById(R.id.ivCustomerVideo);
        videoButton.setOnClickListener(this);
        customerItem = new CustomerListItem();
    }

    public void bind(int position, CustomerListItem item) {
        customerItem = item;
        nameText.setText(item.customer.getCustomerCode() + " - " + item.customer.getCustomerName());
        addressText.setText(item.customer.getStreet());
    }

    @Override
    public void onClick(View view) {
        // The row registers itself as listener too, but only taps on the video icon reach the row
        // listener; other clicks do nothing here.
        if (view == videoButton) {
            if (listener != null) {
                listener.onRowAction(333, videoButton, customerItem);
            }
        }
    }
}
