/*
 * Fills a two-column table with either the user's roles or shops to choose from, and each call
 * replaces the title, header and rows. Both methods clear the table first, add a header row built
 * with row type 0 and the two column titles, then add one numbered row per item using the type
 * given to the constructor. The inflated layout is exposed through dialogView rather than added to
 * this ScrollView.
 */
package com.jalrolix.dmscore.view.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.model.UserRole;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShopManagedView extends ScrollView {
    private GlobalBaseActivity activity;
    public View dialogView;
    private TextView titleView;
    private DMSTableView tableView;
    /**
     * Row type passed to every data row; it is -1 only until the constructor assigns it.
     */
    private int viewType = -1;

    public ShopManagedView(Context baseActivity, int type) {
        super(baseActivity);
        viewType = type;

        // The context must be a GlobalBaseActivity, otherwise this cast throws.
        activity = (GlobalBaseActivity)baseActivity;
        LayoutInflater inflate = (LayoutInflater) activity.getLayoutInflater();
        dialogView = inflate.inflate(R.layout.layout_shop_managed_view, null);
        tableView = (DMSTableView)dialogView.findViewById(R.id.tbShop);
        titleView = (TextView)dialogView.findViewById(R.id.tvTitle);
    }

    public void showRoles(ArrayList<UserRole> list) {
        titleView.setText(StringUtils.getString(R.string.TEXT_CHOOSE_ROLE_MANAGE));

        // Clearing first means repeated calls replace the table instead of appending to it.
        tableView.clearAll();
        //add cac tieu de cot
        //table header
        String[] headers = { StringUtils
                .getString(R.string.TEXT_HEADER_TABLE_ROLE_USER_CODE),
                StringUtils.getString(R.string.TEXT_HEADER_TABLE_ROLE_USER_NAME)
                };
        // The header row always uses type 0, independent of viewType.
        ShopManageRow header = new ShopManageRow(activity,0);
        ArrayList<String> arrHeader = new ArrayList<String>(Arrays.asList(headers));
        tableView.setHeaderColumns(header,arrHeader);

        // add cac dong
        if (list != null && list.size() > 0) {
            // Row numbers start at 1, so the first role is shown as 1; a null or empty list leaves
            // only the header.
            for(int i = 0, length = list.size(); i < length ; i++) {
                ShopManageRow row = new ShopManageRow(activity,viewType);
                row.bindNpp(i+1,list.get(i));
                tableView.addRow(row);
            }
        }
    }

    /**
     * Differs from showRoles only in its title, its column titles and the row binder.
     */
    public void showShops(List<ShopTable> list) {
        titleView.setText(StringUtils.getString(R.string.TEXT_CHOOSE_SHOP_MANAGE));

        tableView.clearAll();
        //add cac tieu de cot
        //table header
        String[] headers = { StringUtils.getString(R.string.TEXT_DISTRIBUTOR),
                StringUtils.getString(R.string.TEXT_ADDRESS)
                };
        ShopManageRow header = new ShopManageRow(activity,0);
        ArrayList<String> arrHeader = new ArrayList<String>(Arrays.asList(headers));
        tableView.setHeaderColumns(header,arrHeader);

        // add cac dong
        if (list != null && list.size() > 0) {
            // Same numbering as showRoles, with shop rows bound through bindShop.
            for(int i = 0, length = list.size(); i < length ; i++) {
                ShopManageRow row = new ShopManageRow(activity,viewType);
                row.bindShop(i+1,list.get(i));
                tableView.addRow(row);
            }
        }
    }
}
