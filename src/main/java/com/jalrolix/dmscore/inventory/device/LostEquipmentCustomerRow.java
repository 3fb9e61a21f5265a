/*
 * Draws one row of the lost-equipment customer table: order number, staff name and code, customer,
 * address, path, formatted distance, and a visit control whose access state follows the item's
 * visit flags. bindItem stores the item and fills the views. Clicks on the customer text or the
 * visit area are passed to the listener as row actions 38 and 406 with that item, so bindItem must
 * run before the row can be clicked.
 */
package com.jalrolix.dmscore.inventory.device;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.text.DecimalFormat;

public class LostEquipmentCustomerRow extends TableRowView implements View.OnClickListener {
    TextView numberText;
    public TextView staffText;
    public TextView customerText;
    public ImageView visitIcon;
    LinearLayout visitLayout;
    TextView addressText;
    TextView pathText;
    TextView distanceText;
    /**
     * Set by bindItem and handed to the listener on click; it is null until the row is bound.
     */
    CustomerListItem item;
    TextView noResultText;

    /**
     * The visit icon and area are obtained through the access controller; only the customer text
     * and the visit area are given this row as their click listener.
     */
    public LostEquipmentCustomerRow(Context context, LostEquipmentCustomerFragment listener) {
        super(context, R.layout.layout_customer_list_report_lost_equipment_row);
        setListener(listener);
        numberText = (TextView) findViewById(R.id.tvNum);
        staffText = (TextView) findViewById(R.id.tvNVBH);
        customerText = (TextView) findViewById(R.id.tvCustomer);
        addressText = (TextView) findViewById(R.id.tvAdd);
        pathText = (TextView) findViewById(R.id.tvPath);
        distanceText = (TextView) findViewById(R.id.tvDistance);
        visitIcon = (ImageView) ViewAccessController.getInstance().setupView(this, R.id.visitCus, AccessCodes.ActionCode.NVBH_INVENTORY_DEVICE_CUSTOMER_LIST_VISIT);
        visitLayout = (LinearLayout) ViewAccessController.getInstance().setupHiddenView(this, R.id.llvisitCus, AccessCodes.ActionCode.NVBH_INVENTORY_DEVICE_CUSTOMER_LIST_VISIT);
        noResultText = (TextView) findViewById(R.id.tvNoResultInfo);
        customerText.setOnClickListener(this);
        visitLayout.setOnClickListener(this);
    }

    public void bindItem(int number, CustomerListItem item, int selectedItemPosition) {
        this.item = item;
        numberText.setText(number + "");
        // Staff text is set only when both name and code are present, with the code in a second
        // color on a new line; otherwise the view keeps whatever it already shows.
        if (!StringUtils.isEmpty(item.staff.staffName) && !StringUtils.isEmpty(item.staff.staffCode)) {
            SpannableTextBuilder builder = new SpannableTextBuilder();
            builder.appendText(item.staff.staffName, ColorUtils.getColor(R.color.BLACK), 0);
            builder.appendText("\n" + item.staff.staffCode, ColorUtils.getColor(R.color.COLOR_USER_NAME), 0);
            staffText.setText(builder.build());

        }
        customerText.setText(item.customer.getCustomerCode() + " - " + item.customer.getCustomerName());
        addressText.setText(item.customer.getAddress());
        pathText.setText(item.path);
        double currentDistance = item.distance;
        // Distances of 1000 or more are shown in km with two decimals (1534 gives "1.53 km"),
        // values from 0 up to below 1000 are shown as the raw value with " m", and negative values
        // show nothing.
        if (currentDistance >= 1000) {
            DecimalFormat formatter = new DecimalFormat("0.00");
            currentDistance = currentDistance / 1000;
            distanceText.setText(formatter.format(currentDistance) + " km");
        } else if (currentDistance >= 0) {
            distanceText.setText(item.distance + " m");
        } else {
            distanceText.setText("");
        }
        visitIcon.setImageResource(R.drawable.icon_checkin);
        numberText.setBackgroundResource(R.drawable.style_row_default);
        staffText.setBackgroundResource(R.drawable.style_row_default);
        staffText.setPadding(DialogUtils.dpToPx(5), 0, DialogUtils.dpToPx(5), 0);
        customerText.setBackgroundResource(R.drawable.style_row_default);
        customerText.setPadding(DialogUtils.dpToPx(10), 0, DialogUtils.dpToPx(10), 0);

        addressText.setBackgroundResource(R.drawable.style_row_default);
        addressText.setPadding(DialogUtils.dpToPx(10), 0, DialogUtils.dpToPx(10), 0);
        pathText.setBackgroundResource(R.drawable.style_row_default);
        pathText.setPadding(DialogUtils.dpToPx(10), 0, DialogUtils.dpToPx(10), 0);
        distanceText.setBackgroundResource(R.drawable.style_row_default);
        visitIcon.setBackgroundResource(R.drawable.style_row_default);
        visitLayout.setBackgroundResource(R.drawable.style_row_default);
        // Done items override only the icon. Items not yet visited and allowed to visit get
        // override 2 on both views while pending and 1 and 3 otherwise. Items with canVisit false
        // get 2 on both, and all remaining items get 1 and 3.
        if (item.isDone()) {
            ViewAccessController.getInstance().applyAccessOverride(visitIcon, 2);
        } else if (item.visitStatus == CustomerListItem.VisitStatus.NONE_VISIT && item.canVisit) {
            if (item.isPendingVisit()) {
                ViewAccessController.getInstance().applyAccessOverride(visitIcon, 2);
                ViewAccessController.getInstance().applyAccessOverride(visitLayout, 2);
            } else {
                ViewAccessController.getInstance().applyAccessOverride(visitIcon, 1);
                ViewAccessController.getInstance().applyAccessOverride(visitLayout, 3);
            }
        } else if (!item.canVisit) {
            ViewAccessController.getInstance().applyAccessOverride(visitIcon, 2);
            ViewAccessController.getInstance().applyAccessOverride(visitLayout, 2);
        } else {
            ViewAccessController.getInstance().applyAccessOverride(visitIcon, 1);
            ViewAccessController.getInstance().applyAccessOverride(visitLayout, 3);
        }
    }

    /**
     * Hides every data column, including the visit area, and shows only the "customer not found"
     * text.
     */
    public void showNoResult() {
        numberText.setVisibility(GONE);
        staffText.setVisibility(GONE);
        customerText.setVisibility(GONE);
        addressText.setVisibility(GONE);
        pathText.setVisibility(GONE);
        distanceText.setVisibility(GONE);
        visitLayout.setVisibility(GONE);
        noResultText.setVisibility(VISIBLE);
        noResultText.setText(StringUtils.getString(R.string.TEXT_CUSTOMER_NOT_FOUND));

    }
    @Override
    public void onClick(View v) {
        // The keyboard is hidden only when the row itself is the clicked view.
        if (v == this && context != null) {
            DialogUtils.hideKeyboard((GlobalBaseActivity) context);
        }

        // Customer text sends action 38 and the visit area sends 406, each carrying the bound
        // item; nothing is sent without a listener.
        if (v == customerText) {
            if (listener != null) {
                listener.onRowAction(38, customerText, item);
            }
        } else if (v == visitLayout) {
            if (listener != null) {
                listener.onRowAction(406, visitLayout, item);
            }
        }

    }
}
