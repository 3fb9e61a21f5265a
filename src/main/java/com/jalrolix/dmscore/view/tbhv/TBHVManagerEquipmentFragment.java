/*
 * Lists equipment figures per staff member for one shop and lets the user open a staff member's
 * detail. onAttach keeps the hosting TBHVActivity. onCreateView reads shop id, code and name from
 * the arguments, sets up the table and sends request 187. handleResponseData stores the
 * EquipmentList, and renderTable builds one row per item plus a summed footer. Clicking a staff
 * code reaches onItemAction, which clears firstLoad and navigates with request 232, so on return
 * onResume redraws from the cached list instead of requesting again.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.constant.ReportTableConfig;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.report.EquipmentList;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.VinamilkTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.TBHVActivity;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.List;

public class TBHVManagerEquipmentFragment extends BaseFragment implements AdapterView.OnItemSelectedListener,
        ItemClickListener,
        View.OnClickListener,
        RowListener {
    /**
     * Set in onAttach; it stays null if the host activity is not a TBHVActivity.
     */
    private TBHVActivity parentActivity;

    private VinamilkTableView equipmentTable;
    private EquipmentList equipmentData;

    private String shopId;
    private String shopCode;
    private String shopName;
    /**
     * True until a staff row is opened; while false, onCreateView skips the request and onResume
     * redraws from equipmentData.
     */
    private boolean firstLoad = true;
    private TextView shopNameView;

    /**
     * Action id every row reports when its staff code is clicked; onItemAction reacts only to this
     * value.
     */
    private static final int ACTION_OPEN_STAFF = 1;

    // Re-render table
    private void renderTable() {
        // Totals are summed while rows are built, e.g. items with 10/3 and 5/5 customers and
        // not-achieved give a footer of 15 and 8. The footer is always added, so an empty list
        // still shows a 0 and 0 footer row.
        List<TableRow> rows = new ArrayList<>();
        int count = equipmentData.items.size();

        // tinh tong ket
        int customerCount = 0;
        int notAchievedCount = 0;

        for (int i = 0; i < count; i++) {
            EquipmentList.EquipmentItem row = equipmentData.items.get(i);
            TBHVManagerEquipmentRow roww = new TBHVManagerEquipmentRow(parentActivity, ACTION_OPEN_STAFF);

            roww.setClickable(true);
            roww.setTag(i);
            roww.bindStaff(row);
            roww.setListener(this);

            // tong ket
            customerCount += row.customerCount;
            notAchievedCount += row.notAchievedCount;

            rows.add(roww);
        }

        // bind data for sumamry row

        EquipmentDetailRow footerRow = new EquipmentDetailRow(parentActivity);
        footerRow.setCounts(customerCount, notAchievedCount);

        rows.add(footerRow);

        // setRows takes the whole list at once, and dialogs are dismissed here so the progress
        // from requestEquipment ends once the rows are in place.
        equipmentTable.setRows(rows);

        parentActivity.dismissAllDialogs();
    }

    private void requestEquipment() {
        // Progress is shown before dispatching; renderTable clears it after data arrives, and so
        // does handleResponse for request 187.
        parentActivity.showProgress(StringUtils.getString(R.string.loading));

        ThreadState action = new ThreadState();
        Bundle data = new Bundle();
        data.putString("shopId", shopId);
        action.data = data;
        action.requestCode = 187;
        action.listener = this;
        TbhvActionHandler.getInstance().dispatch(action);
    }

    public static TBHVManagerEquipmentFragment newInstance(Bundle data) {
        TBHVManagerEquipmentFragment f = new TBHVManagerEquipmentFragment();
        f.setArguments(data);
        return f;
    }

    private void requestStaffDetail(EquipmentList.EquipmentItem data) {
        ThreadState action = new ThreadState();
        action.listener = this;

        Bundle params = new Bundle();
        params.putString("staffId", data.staffId);
        params.putString("staffCode", data.staffCode);
        params.putString("staffName", data.staffName);
        params.putString("shopId", shopId);
        params.putString("shop_code", shopCode);
        params.putString("shop_name", shopName);

        // isViewAll is true only when the two counts differ, e.g. 10 customers with 3 not achieved
        // gives true, and 5 with 5 gives false.
        params.putBoolean("isViewAll", data.customerCount != data.notAchievedCount);

        action.data = params;
        action.requestCode = 232;
        TbhvActionHandler.getInstance().navigate(action);
    }

    /**
     * Setup table
     *
     */
    private void setupTable(View view) {

        equipmentTable = (VinamilkTableView) view.findViewById(R.id.tbEquipment);
        // Header widths, titles and colors come from ReportTableConfig's first-table settings, and
        // the table's events come back to this fragment.
        equipmentTable.getHeader().addStyledTextColumns(ReportTableConfig.getFirstTableWidths(),
                ReportTableConfig.getFirstTableHeaders(), ColorUtils.getColor(R.color.BLACK),
                ColorUtils.getColor(R.color.TABLE_HEADER_BG));
        equipmentTable.setEventListener(this);
    }

    @Override
    public void handleResponse(ResponseEvent response) {
        // For request 187 this only dismisses dialogs; the table itself is drawn from
        // handleResponseData.
        if (response.getRequest().requestCode != 187) {
            super.handleResponse(response);
        } else {
            parentActivity.dismissAllDialogs();
        }
    }

    @Override
    public void handleResponseData(ResponseEvent response) {
        if (response.getRequest().requestCode != 187) {
            super.handleResponseData(response);
        } else {
            // The cast expects request 187 to return an EquipmentList.
            equipmentData = (EquipmentList) response.getData();
            renderTable();
        }

    }

    @Override
    protected void onBroadcastReceived(int messageId, Bundle extra) {
        switch (messageId) {
            // Broadcast 169 requests the list again only while the fragment is visible.
            case 169:
                // Reload data
                if (this.isVisible()) requestEquipment();
                break;

            default:
                super.onBroadcastReceived(messageId, extra);
                break;
        }
    }

    @Override
    public void onItemAction(int actionId, View view, Object data) {
        if (actionId == ACTION_OPEN_STAFF) {
            // firstLoad is cleared before navigating, so coming back to this fragment reuses
            // equipmentData rather than requesting again.
            firstLoad = false;
            requestStaffDetail((EquipmentList.EquipmentItem) data);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that is not a TBHVActivity makes the cast throw; the exception is logged and
        // parentActivity stays null.
        try {
            parentActivity = (TBHVActivity) activity;
        } catch (Exception e) {
            DebugLog.warn("", CrashHandler.getStackTraceText(e));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater
                .inflate(R.layout.layout_tbhv_manager_equipment_detail, container, false);

        // The inflated layout is passed to BaseFragment.onCreateView, and the view it returns is
        // searched for the table and returned to the framework.
        View vg = super.onCreateView(inflater, view, savedInstanceState);

        // The arguments are read for shopId, shop_code and shop_name; a missing code or name shows
        // as the text null in the code-name label, because Java string concatenation renders null
        // that way.
        Bundle arg = getArguments();
        shopId = arg.getString("shopId");
        shopCode = arg.getString("shop_code");
        shopName = arg.getString("shop_name");
        hideHeader();
        parentActivity.saveTitle(StringUtils.getString(R.string.TITLE_HEADER_TBHV_MANAGER_EQUIPMENT_VIEW));

        // full name
        shopNameView = (TextView) view.findViewById(R.id.tvMaTenNPP);

        String shopInfo = shopCode + "-" + shopName;
        shopNameView.setText(shopInfo);

        setupTable(vg);

        if (firstLoad) {
            requestEquipment();
        }

        return vg;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Rendering before super.onResume happens only after a staff row was opened, and uses
        // equipmentData from the earlier response.
        if (!firstLoad) {
            renderTable();
        }

        super.onResume();

    }

    @Override
    public void onRowAction(int actionId, View view, Object data) {
    }

    @Override
    public void onRowClick(View view, Object data) {
    }
}
