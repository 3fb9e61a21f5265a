/*
 * Lists each staff member of the logged-in supervisor's shop with their customer count and
 * not-passed count, followed by a bold total row, and opens CabinetStaffFragment for a tapped
 * staff member. onCreateView loads access settings, builds the table and sends request 135; its
 * response is stored in equipmentList and drawn by renderTable. A tap on a staff row reaches
 * onRowAction, which clears firstLoad and navigates with request 138. When this screen comes back,
 * onCreateView skips the reload and onResume redraws the stored list.
 */
package com.jalrolix.dmscore.supervisor.equipment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.report.EquipmentStaffResponse;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.SupervisorActivity;
import com.jalrolix.kirin.R;

public class EquipmentFragment extends BaseFragment implements AdapterView.OnItemSelectedListener, ItemClickListener, View.OnClickListener, RowListener {

    /**
     * Mode given to staff rows and passed back as the action on a click; the total row uses -1,
     * which onRowAction's switch ignores.
     */
    private static final int ACTION_VIEW_STAFF = 1;
    private SupervisorActivity activity;

    private DMSTableView tableView;
    private EquipmentStaffResponse equipmentList;

    /**
     * Stays true until a staff row is opened; after that the saved equipmentList is redrawn
     * instead of being requested again.
     */
    private boolean firstLoad = true;

    private void initTable(View view) {
        tableView = (DMSTableView) view.findViewById(R.id.tbEquipment);
        // header
        addHeaderRow();
        tableView.setListener(this);
    }

    /**
     * Adds one clickable row per staff item and adds up both counts for the closing total row. For
     * example, items with 5 and 3 customers and 1 and 2 not passed give a total row of 8 and 3.
     */
    private void renderTable() {
        tableView.clearRows();

        EquipmentStaffResponse.EquipmentStaffItem staff;
        EquipmentStaffRow row;
        int n = equipmentList.items.size();
        int customersSum = 0;
        int notPassedSum = 0;
        for (int i = 0; i < n; i++) {
            staff = equipmentList.items.get(i);
            row = new EquipmentStaffRow(activity, ACTION_VIEW_STAFF);
            row.setClickable(true);
            // The tag holds the item's index in equipmentList.items.
            row.setTag(Integer.valueOf(i));
            row.bindStaff(staff);
            row.setListener(this);
            customersSum += staff.customerCount;
            notPassedSum += staff.notPassedCount;
            tableView.addRow(row);
        }
        // Mode -1 keeps clicks on the total row out of onRowAction's switch.
        row = new EquipmentStaffRow(activity, -1);
        row.bindSummary("", StringUtils.getString(R.string.TEXT_HEADER_TABLE_SUM), customersSum, notPassedSum);
        tableView.addRow(row);

        activity.closeProgressDialog();
    }

    /**
     * Requests the staff list, sending the current user's id as staffOwnerId together with that
     * user's shop id.
     */
    private void loadEquipment() {
        activity.showProgress(StringUtils.getString(R.string.loading));

        ThreadState state = new ThreadState();

        Bundle bundle = new Bundle();
        bundle.putString("staffOwnerId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getId()));
        bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());

        state.data = bundle;
        state.requestCode = 135;
        state.listener = this;
        ScreenNavigator.getInstance().dispatch(state);
    }

    public static EquipmentFragment newInstance(Bundle data) {
        EquipmentFragment fragment = new EquipmentFragment();
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * Hands the staff identity and the shop to the detail screen through navigate rather than
     * dispatch, with no progress dialog.
     */
    private void openStaffDetail(EquipmentStaffResponse.EquipmentStaffItem staff) {
        ThreadState state = new ThreadState();
        state.listener = this;

        Bundle bundle = new Bundle();
        bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
        bundle.putString("staffId", staff.staffId);
        bundle.putString("staffCode", staff.staffCode);
        bundle.putString("staffName", staff.staffName);
        // True only when at least one customer passed: 10 customers with 4 not passed gives true,
        // while 10 with 10 gives false, and then CabinetStaffFragment starts with its view-all
        // button hidden.
        bundle.putBoolean("isViewAll", (staff.customerCount != staff.notPassedCount));

        state.data = bundle;
        state.requestCode = 138;

        ScreenNavigator.getInstance().navigate(state);
    }

    @Override
    public void handleResponse(ResponseEvent event) {
        // Every response, whatever its request code, closes the progress dialog after the base
        // class has handled it.
        super.handleResponse(event);

        activity.closeProgressDialog();
    }

    @Override
    public void handleResponseData(ResponseEvent event) {
        switch (event.getRequest().requestCode) {
            case 135: {
                equipmentList = (EquipmentStaffResponse) event.getData();
                renderTable();
                break;
            }
            default:
                super.handleResponseData(event);
                break;
        }
    }

    @Override
    protected void onBroadcastReceived(int type, Bundle bundle) {
        switch (type) {
            case 169:
                // Broadcast 169 refetches the list, but only while this fragment is visible.
                if (this.isVisible())
                    loadEquipment();
                break;
            default:
                super.onBroadcastReceived(type, bundle);
                break;
        }
    }

    @Override
    public void onRowAction(int action, View view, Object data) {
        switch (action) {
            case ACTION_VIEW_STAFF: {
                // Cleared before navigating, so returning to this screen reuses equipmentList
                // rather than reloading it.
                firstLoad = false;
                openStaffDetail((EquipmentStaffResponse.EquipmentStaffItem) data);
                break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host is not a SupervisorActivity, the cast failure is only logged and
            // activity stays null.
            this.activity = (SupervisorActivity) activity;
        } catch (Exception ex) {
            DebugLog.warn("", CrashHandler.getStackTraceText(ex));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup main, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater,
                (ViewGroup) inflater.inflate(R.layout.layout_manager_equipment, main, false), savedInstanceState);
        // Access settings for this screen are loaded before any rows are built; each
        // EquipmentStaffRow loads the same screen code again.
        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_QUANLYTHIETBI);
        hideHeader();
        activity.setTitleName(StringUtils.getString(R.string.TEXT_MANAGER_DEVICE));

        initTable(view);
        if (firstLoad)
            loadEquipment();

        return view;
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
        // Redraws from the stored list on return; this relies on equipmentList having loaded
        // before any staff row could be tapped.
        if(!firstLoad)
            renderTable();
        super.onResume();
    }

    public void addHeaderRow() {
        // The header row gets the staff-view mode but is never bound to an item.
        EquipmentStaffRow rowHeader = new EquipmentStaffRow(activity, ACTION_VIEW_STAFF);
        tableView.setHeader(rowHeader);
    }

    @Override
    public void onItemAction(int position, View v, Object item) {

    }

    @Override
    public void onRowClick(View v, Object item) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
