/*
 * Binds one customer list item into a table row and turns taps on that row into numbered row
 * actions for a RowListener. The first constructor looks up every cell view, and bindCustomer
 * fills them from the item's display info and customer fields: two-line salesman text, name,
 * address, phone, order count, a duplicates icon, a selection checkbox, an image icon, and code,
 * type and status labels. onClick sends action 38 for the name, 632 for the image frame and 337
 * for a row checkbox, after writing the checked state back into the item. The three-argument
 * constructor builds a header row instead, holding only a checkbox whose taps send 635 with the
 * checked flag.
 */
package com.jalrolix.dmscore.customersale;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class CustomerCreateRow extends TableRowView implements View.OnClickListener {
    public TextView sttText;
    public TextView salesmanText;
    public TextView customerText;
    public TextView addressText;
    public TextView phoneText;
    public TextView statusText;
    public TextView orderCountText;
    public TextView codeText;
    public TextView typeText;
    public ImageView mapIcon;
    public CheckBox selectCheckBox;
    public FrameLayout mapFrame;
    public ImageView imageIcon;
    public FrameLayout imageFrame;
    public TextView nullText;
    /**
     * Set only by bindCustomer; onClick passes it to the listener, so a data row must be bound
     * before its cells are tapped.
     */
    private CustomerListItem customer;
    /**
     * Set only by the header constructor; onClick uses it to tell the header checkbox from a
     * per-row checkbox.
     */
    public boolean isHeader = false;

    /**
     * Views fetched through ViewAccessController.setupHiddenView are tied to an access action
     * code, while the others are plain findViewById lookups on the inflated row layout.
     */
    public CustomerCreateRow(Context context, RowListener listener) {
        super(context, R.layout.layout_supervisor_new_customer_create_row, null);
        this.listener = listener;
        sttText = (TextView) findViewById(R.id.tvSTT);
        salesmanText = (TextView) findViewById(R.id.tvNVBH);
        customerText = (TextView) findViewById(R.id.tvCustomer);
        addressText = (TextView) findViewById(R.id.tvAddress);
        phoneText = (TextView) findViewById(R.id.tvPhone);
        statusText = (TextView) findViewById(R.id.tvStatus);
        orderCountText = (TextView) ViewAccessController.getInstance().setupHiddenView(this, R.id.tvOrder, AccessCodes.ActionCode.GSNPP_DANHSACHDIEMBAN_SLCN);
        nullText = (TextView) findViewById(R.id.tvNull);
        mapIcon = (ImageView) ViewAccessController.getInstance().setupHiddenView(this, R.id.ivDuplicate, AccessCodes.ActionCode.GSNPP_DANHSACHDIEMBAN_BANDO);
        selectCheckBox = (CheckBox) findViewById(R.id.cbSelected);
        mapFrame = (FrameLayout) findViewById(R.id.llMap);
        imageIcon = (ImageView) ViewAccessController.getInstance().setupHiddenView(this, R.id.ivCustomerImage, AccessCodes.ActionCode.GSNPP_DANHSACHDIEMBAN_HINHANHKH);
        imageFrame = (FrameLayout) findViewById(R.id.llImage);
        codeText = (TextView) findViewById(R.id.tvMKH);
        typeText = (TextView) findViewById(R.id.tvType);

    }

    /**
     * The position is shown exactly as passed, so the caller decides the numbering. Click
     * listeners are attached again on each bind, which is harmless because a view holds a single
     * OnClickListener.
     */
    public void bindCustomer(int position, CustomerListItem customer) {
        this.imageFrame.setOnClickListener(this);
        this.customer = customer;
        sttText.setText(String.valueOf(position));
        // The two-line salesman cell needs both texts; if either one is empty the cell is left
        // blank rather than showing the other half.
        if (!StringUtils.isEmpty(customer.displayInfo.primaryText) && !StringUtils.isEmpty(customer.displayInfo.secondaryText)) {
            SpannableTextBuilder spannableTextBuilder = new SpannableTextBuilder();
            spannableTextBuilder.append(customer.displayInfo.primaryText, ColorUtils.getColor(R.color.BLACK), 0);
            spannableTextBuilder.append("\n" + customer.displayInfo.secondaryText, ColorUtils.getColor(R.color.COLOR_USER_NAME), 0);
            salesmanText.setText(spannableTextBuilder.build());
        } else {
            salesmanText.setText("");
        }
        customerText.setText(customer.customer.getCustomerName());

        customerText.setOnClickListener(this);
        customerText.setTextColor(ColorUtils.getColor(R.color.COLOR_USER_NAME));

        addressText.setText(customer.customer.address);
        phoneText.setText(customer.customer.getPhone());
        // Counts of zero or below leave the cell blank; a count of 3 is shown through
        // setNumberText.
        if (customer.getOrderCount() > 0) {
            this.setNumberText(orderCountText, customer.getOrderCount());
        } else {
            this.setTextValue(orderCountText, "");
        }

        // Needs getDuplicates() to return a list, not null; any entry at all makes the icon
        // visible.
        if (customer.getDuplicates().isEmpty()) {
            mapIcon.setVisibility(View.GONE);
        } else {
            mapIcon.setVisibility(View.VISIBLE);
        }
        // The checkbox appears only for status 0 or 2 combined with approval 1 or 2, the same
        // pairs that show the waiting-for-approval label below; status 2 with approval 3, for
        // example, gets no checkbox. Its ticked state is restored from the item, so it survives a
        // rebind.
        if ((customer.customer.getStatus() == 2 || customer.customer.getStatus() == 0) && (customer.customer.getApprovalStatus() == 1 || customer.customer.getApprovalStatus() == 2)) {
            selectCheckBox.setVisibility(View.VISIBLE);
            selectCheckBox.setChecked(customer.isChecked());
            selectCheckBox.setOnClickListener(this);
        } else {
            selectCheckBox.setVisibility(View.GONE);
        }

        // Disabling the frame stops Android from delivering its clicks, so action 632 can only
        // fire for customers that have album images.
        if (customer.albumImages != null && customer.albumImages.size() > 0) {
            imageIcon.setVisibility(View.VISIBLE);
            imageFrame.setEnabled(true);
        } else {
            imageIcon.setVisibility(View.GONE);
            imageFrame.setEnabled(false);
        }

        // Type 0 shows the short code and the reopen label; other types show draft and create
        // labels. Status 1 and 2 both show waiting for approval. Other values leave statusText
        // empty.
        statusText.setText("");
        if (customer.customer.getStatus() == 0) {
            codeText.setText(customer.customer.shortCode);
            typeText.setText(StringUtils.getString(R.string.TEXT_REOPEN_CUSTOMER_SHORT));
            int approvalStatus = customer.customer.getApprovalStatus();
            if (approvalStatus == 1) {
                statusText.setText(StringUtils.getString(R.string.TEXT_NEW_CUSTOMER_WAITING_FOR_APPROVE));
            } else if (approvalStatus == 2) {
                statusText.setText(StringUtils.getString(R.string.TEXT_NEW_CUSTOMER_WAITING_FOR_APPROVE));
            } else if (approvalStatus == 3) {
                statusText.setText(StringUtils.getString(R.string.TEXT_NEW_CUSTOMER_REFUSE));
            }

        } else {
            codeText.setText(StringUtils.getString(R.string.TEXT_CUSTOMER_DRAFT));
            typeText.setText(StringUtils.getString(R.string.TEXT_FEEDBACK_TYPE_CREATE));
            int status = customer.customer.getStatus();
            int approvalStatus = customer.customer.getApprovalStatus();
            if (status == 2 && approvalStatus == 1) {
                statusText.setText(StringUtils.getString(R.string.TEXT_NEW_CUSTOMER_WAITING_FOR_APPROVE));
            } else if (status == 2 && approvalStatus == 2) {
                statusText.setText(StringUtils.getString(R.string.TEXT_NEW_CUSTOMER_WAITING_FOR_APPROVE));
            } else if (status == 3) {
                statusText.setText(StringUtils.getString(R.string.TEXT_NEW_CUSTOMER_REFUSE));
            }
        }

    }

    @Override
    public void onClick(View v) {
        // The base row handles the click first, then the specific action is chosen by comparing
        // the clicked view with the cached fields.
        super.onClick(v);
        if (v == customerText) {
            listener.onRowAction(38, null, customer);
        } else if (v == imageFrame) {
            listener.onRowAction(632, null, customer);
        } else if (v == selectCheckBox) {
            // A data row stores the new state in the item before notifying, so the listener
            // already sees the updated flag; the header sends the checked Boolean instead of an
            // item.
            if (!isHeader) {
                customer.setChecked(selectCheckBox.isChecked());
                listener.onRowAction(337, null, customer);
            } else {
                listener.onRowAction(635, null, selectCheckBox.isChecked());
            }
        }
    }

    /**
     * Inflates the header layout and looks up only the checkbox, so every other view field stays
     * unset and this instance serves only as a header, never for bindCustomer.
     */
    public CustomerCreateRow(Context context, RowListener listener, boolean isHeader) {
        super(context, R.layout.layout_supervisor_new_customer_create_row_header, null);
        this.listener = listener;
        selectCheckBox = (CheckBox) findViewById(R.id.cbSelected);
        selectCheckBox.setOnClickListener(this);
        this.isHeader = isHeader;

    }
}
