/*
 * Lists device-loss registrations for approval in a paged table, filtered by shop, staff, status
 * and customer name. On creation it fills the status spinner and sends request 444 for the shop
 * and staff filter lists. That reply fills the spinners and sends request 621 for the first page,
 * whose reply renders the rows. Row actions either confirm and send 622 to cancel a registration,
 * after which the filters reset and page 1 reloads, or open the approval form through 623. The
 * fields currentPage, searchPending and reloadPending are shared between the request senders and
 * the response handlers, and they decide whether paging is rebuilt and whether the kept list is
 * replaced.
 */
package com.jalrolix.dmscore.inventory.device;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.EquipLostDto;
import com.jalrolix.dmscore.model.EquipLostRecordList;
import com.jalrolix.dmscore.model.EquipmentRecord;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.model.report.ReportFilterLists;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

public class ApproveLostReportFragment extends BaseFragment implements
        RowListener, AdapterView.OnItemSelectedListener {
    private Spinner shopSpinner;
    private Spinner staffSpinner;
    private Spinner statusSpinner;
    private VNMEditTextClearable customerEdit;
    private Button searchButton;
    private DMSTableView table;
    /**
     * This list object is kept across page loads; later pages replace its items but keep its total
     * count.
     */
    private EquipLostRecordList lostReports;

    private ReportFilterLists reportData;
    
    private String[] statusItems;
    /**
     * -1 means no page has been chosen yet, so renderResults rebuilds paging from page 1.
     */
    private int currentPage;
    /**
     * Sent as isRequestFirst and checked in onReportLoaded to decide whether the shop spinner is
     * filled.
     */
    private boolean loadFirst;

    /**
     * The three positions use -1 for "not yet chosen"; the populate methods then select index 0.
     */
    private int shopPosition;

    private int staffPosition;

    private int statusPosition;
    /**
     * Set before a new search so that the next 621 reply drops the old list and paging instead of
     * reusing them.
     */
    boolean searchPending;

    /**
     * Set when the screen is left (onPause, opening the form) so that the next render recomputes
     * paging from the fresh total count.
     */
    private boolean reloadPending;
    /**
     * firstValue (1) is used as both page number and getTotalPage flag for first loads;
     * secondValue (2) is the action id of the confirm dialog's close button.
     */
    public final int firstValue;
    public final int secondValue;
    public ApproveLostReportFragment() {
        firstValue = 1;
        secondValue = 2;
        currentPage = -1;
        loadFirst = true;
        shopPosition = -1;
        staffPosition = -1;
        statusPosition = -1;
        searchPending = false;
        reloadPending = false;
    }

    public static ApproveLostReportFragment newInstance(Bundle b) {
        ApproveLostReportFragment f = new ApproveLostReportFragment();
        f.setArguments(b);
        return f;
    }

    // hien thi spinner Trang thai
    private void populateStatusSpinner() {
        // The adapter shows statusItems in order, so a spinner index equals a recordStatus code.
        StringSpinnerAdapter statusAdapter = new StringSpinnerAdapter(activity,
                R.layout.simple_spinner_item, statusItems);
        statusSpinner.setAdapter(statusAdapter);
        // A previous choice is restored; otherwise the first status is selected and remembered.
        if (statusPosition < 0) {
            statusSpinner.setSelection(0);
            statusPosition = 0;
        } else {
            statusSpinner.setSelection(statusPosition);
        }
    }

    // hien thi danh sach shop
    private void populateShopSpinner() {
        if (reportData.shops != null && reportData.shops.size() > 0) {
            // One label per shop: "code - name" when both are present, else whichever one exists,
            // else an empty string. For example, a shop with code S01 and no name shows as S01.
            String[] arr = new String[reportData.shops.size()];
            int i = 0;
            for (ShopTable item : reportData.shops) {
                if (!StringUtils.isNullOrEmpty(item.shopCode)
                        && !StringUtils.isNullOrEmpty(item.shopName)) {
                    arr[i] = item.shopCode + " - " + item.shopName;
                } else if (StringUtils.isNullOrEmpty(item.shopCode)
                        && !StringUtils.isNullOrEmpty(item.shopName)) {
                    arr[i] = item.shopName;
                } else if (!StringUtils.isNullOrEmpty(item.shopCode)
                        && StringUtils.isNullOrEmpty(item.shopName)) {
                    arr[i] = item.shopCode;
                } else {
                    arr[i] = "";
                }
                i++;
            }
            StringSpinnerAdapter shopAdapter = new StringSpinnerAdapter(
                    activity, R.layout.simple_spinner_item, arr);
            shopSpinner.setAdapter(shopAdapter);
            // Restore the earlier shop choice, or default to the first shop and record it so
            // loadPage sends its shopId.
            if (shopPosition < 0) {
                shopSpinner.setSelection(0);
                shopPosition = 0;
            } else {
                shopSpinner.setSelection(shopPosition);
            }

        } else {
            // With no shops the spinner is emptied, and shopPosition keeps its old value.
            StringSpinnerAdapter shopAdapter = new StringSpinnerAdapter(
                    activity, R.layout.simple_spinner_item, new String[0]);
            shopSpinner.setAdapter(shopAdapter);
        }
    }

    // hien thi danh sach nhan vien
    private void populateStaffSpinner() {
        if (reportData.staffs != null && reportData.staffs.size() > 0) {
            String[] arr;
            int i = 0;
            // An "all" entry is inserted at the front of the shared staffs list unless the first
            // item's name already equals TEXT_ALL. This keeps repeated calls from adding it twice,
            // and the label array grows by one to hold it.
            ReportFilterLists.DashboardItem all = new ReportFilterLists().newItem();
            if (!reportData.staffs.get(0).name.equalsIgnoreCase(StringUtils
                    .getString(R.string.TEXT_ALL))) {
                arr = new String[reportData.staffs.size() + 1];
                all.setData(0, StringUtils.getString(R.string.TEXT_ALL), "");
                reportData.staffs.add(0, all);
            } else {
                arr = new String[reportData.staffs.size()];
            }
            for (ReportFilterLists.DashboardItem item : reportData.staffs) {
                if (!StringUtils.isNullOrEmpty(item.code)
                        && !StringUtils.isNullOrEmpty(item.name)) {
                    arr[i] = item.code + " - " + item.name;
                } else if (StringUtils.isNullOrEmpty(item.code)
                        && !StringUtils.isNullOrEmpty(item.name)) {
                    arr[i] = item.name;
                } else if (!StringUtils.isNullOrEmpty(item.code)
                        && StringUtils.isNullOrEmpty(item.name)) {
                    arr[i] = item.code;
                } else {
                    arr[i] = "";
                }
                i++;
            }
            StringSpinnerAdapter staffAdapter = new StringSpinnerAdapter(
                    activity, R.layout.simple_spinner_item, arr);
            staffSpinner.setAdapter(staffAdapter);
            // Unlike the shop spinner, staffPosition is not set here; it changes only through
            // onItemSelected or resets.
            if (staffPosition < 0) {
                staffSpinner.setSelection(0);
            } else {
                staffSpinner.setSelection(staffPosition);
            }

        } else {
            StringSpinnerAdapter staffAdapter = new StringSpinnerAdapter(
                    activity, R.layout.simple_spinner_item, new String[0]);
            staffSpinner.setAdapter(staffAdapter);
        }
    }

    // khoi tao
    private void bindViews(View v) {
        shopSpinner = (Spinner) v.findViewById(R.id.spShop);
        shopSpinner.setOnItemSelectedListener(this);

        staffSpinner = (Spinner) v.findViewById(R.id.spNVBH);
        staffSpinner.setOnItemSelectedListener(this);

        statusSpinner = (Spinner) v.findViewById(R.id.spStatus);
        statusSpinner.setOnItemSelectedListener(this);
        customerEdit = (VNMEditTextClearable) v.findViewById(R.id.edCustomer);
        searchButton = (Button) v.findViewById(R.id.btSearch);
        searchButton.setOnClickListener(this);
        table = (DMSTableView) v.findViewById(R.id.tbLostMobileRec);
        // The table reports paging clicks to this fragment through onRowClick, with the table
        // itself as the control.
        table.setListener(this);

        // A template row is handed to bindTable; real rows are created per item in renderResults.
        this.bindTable(table, new ApproveLostReportRow(activity, this));

    }

    // dat lai bo loc va tai lai danh sach
    private void resetFilters() {
        // currentPage -1 together with searchPending makes the 621 reply rebuild paging starting
        // at page 1.
        currentPage = -1;
        shopSpinner.setSelection(0);
        shopPosition = 0;
        staffSpinner.setSelection(0);
        staffPosition = 0;
        statusSpinner.setSelection(0);
        statusPosition = 0;
        customerEdit.setText("");
        searchPending = true;
        loadPage(firstValue, firstValue);
    }

    // hien thi danh sach dang ky mat thiet bi
    private void renderResults(EquipLostRecordList lostReports) {
        int pos = 1;
        if (lostReports != null) {
            // With a known page, paging is recomputed from the total count only when reloadPending
            // is set; otherwise just the current page is restored. Without a known page, paging is
            // built from the count at page 1 and the resulting page is stored.
            if (currentPage != -1) {
                if (reloadPending) {
                    reloadPending = false;
                    table.updatePaging(lostReports.getCount(), currentPage);
                } else {
                    table.getPagingControl().setCurrentPage(currentPage);
                }
                table.getPagingControl().setCurrentPage(currentPage);
            } else {
                table.updatePaging(lostReports.getCount(), 1);
                currentPage = table.getPagingControl().getCurrentPage();
            }
        } else {
            // A null list is shown as zero items on page 1.
            table.updatePaging(0, 1);
        }

        table.clearRows();
        if (lostReports != null && lostReports.getCount() > 0) {
            // Rows are numbered across pages with 10 per page, so the first row of page 3 is
            // numbered (3-1)*10+1 = 21.
            pos = (table.getPagingControl().getCurrentPage() - 1)
                    * 10 + 1;
            for (int i = 0, size = lostReports.getEquipLostRecords().size(); i < size; i++) {
                ApproveLostReportRow row = new ApproveLostReportRow(activity,
                        this);
                row.bind(pos, lostReports.getEquipLostRecords().get(i));
                pos++;
                table.addRow(row);
            }
        } else {
            table.showEmptyView();
        }
    }

    // lay du lieu shop, staff, trang thai
    private void onReportLoaded() {
        // The shop spinner is filled only when loadFirst is set; the staff spinner is refilled on
        // every report reply.
        if (loadFirst) {
            populateShopSpinner();
        }
        populateStaffSpinner();
        // If any filter data arrived, the table is cleared until the first page reply comes in.
        if ((reportData.shops != null && reportData.shops.size() > 0)
                || (reportData.staffs != null && reportData.staffs.size() > 0)) {
            lostReports = null;
            renderResults(null);
        }
    }

    // xu ly yeu cau huy lap bao mat thiet bi tren server
    private void cancelLostReport(EquipLostDto data) {
        activity.showProgressDialog(StringUtils.getString(R.string.loading), false);
        ThreadState syncThreadState = new ThreadState();
        Bundle bundle = new Bundle();

        // The passed registration itself is marked with recordStatus 2, the cancelled index in
        // statusItems, before it is sent.
        data.recordStatus = 2;
        bundle.putSerializable("equipLostMobileDto", data);

        // A history record for the same equipment is sent along with the cancel request, stamped
        // with the current user code and the current date-time as its remark.
        EquipmentRecord history = new EquipmentRecord();
        history.equipmentId = data.equip.equipId;
        history.updateUser = GlobalInfo.getInstance().getProfile().getUserInfo()
                .getUserCode();
        history.remark = DateUtils.getCurrentDateTime();
        history.tradeStatus = 0;
        history.usageStatus = 3;
        bundle.putSerializable("equipHistory", history);

        syncThreadState.data = bundle;
        syncThreadState.listener = this;
        // The reply to 622 is handled in handleResponseData, which resets the filters and shows a
        // success message.
        syncThreadState.requestCode = 622;
        ScreenNavigator.getInstance().dispatch(syncThreadState);
    }

    // lay danh sach shop
    private void loadReports() {
        activity.showLoading();
        Bundle b = new Bundle();
        // The current filter data, which is still null on the first load, is sent with the request
        // for shops and staff.
        b.putSerializable("data", reportData);
        b.putString("shopId", GlobalInfo.getInstance()
                .getProfile().getUserInfo().getShopId());
        b.putString("staffOwnerId", String.valueOf(GlobalInfo.getInstance()
                .getProfile().getUserInfo().getStaffId()));
        b.putBoolean("order", true);
        b.putBoolean("isAll", true);
        b.putBoolean("isRequestFirst", loadFirst);
        b.putBoolean("isStaffOwnerId", false);
        sendRequest(b, 444, ScreenNavigator.getInstance());
    }

    // lay cac trang va cac tieu chi tren spinner
    private void loadPage(int firstValue, int secondValue) {
        activity.showLoading();
        Bundle b = new Bundle();
        // Page to load, plus the getTotalPage flag: searches send 1, paging clicks send 0.
        b.putInt("page", firstValue);
        b.putInt("getTotalPage", secondValue);
        if (reportData != null && reportData.shops != null && shopPosition >= 0
                && reportData.shops.size() > shopPosition) {
            b.putInt("shopId", reportData.shops.get(shopPosition).shopId);
        }
        // staffPosition must be above 0, so the "all" entry at index 0 sends no staffId; shop
        // index 0 is still sent.
        if (reportData != null && reportData.staffs != null && staffPosition > 0
                && reportData.staffs.size() > staffPosition) {
            b.putLong("staffId", reportData.staffs.get(staffPosition).id);
        }
        // The status is read straight from the spinner, so it must already have an adapter before
        // the first load.
        b.putInt("recordStatus", statusSpinner.getSelectedItemPosition());

        String name = customerEdit.getText().toString();
        b.putString("cusName", name);

        sendRequest(b, 621, ScreenNavigator.getInstance());
    }

    // mo man hinh duyet dang ky mat thiet bi
    public void openLostReportForm(EquipLostDto item) {
        // Returning from the form then makes renderResults recompute paging from the new count.
        reloadPending = true;
        Bundle b = new Bundle();
        b.putSerializable("equipLostMobileDto", item);
        b.putInt("fromView", 1);
        switchFragment(b, 623, ScreenNavigator.getInstance());
    }

    @Override
    public void handleResponseData(ResponseEvent event) {
        switch (event.getThreadState().requestCode) {
            case 444: {
                // Whether the filter data arrives or not, the first page is requested next; a null
                // reply just shows an empty table.
                reportData = (ReportFilterLists) (event.getData());
                if (reportData != null) {
                    onReportLoaded();
                } else {
                    lostReports = null;
                    renderResults(null);
                }
                loadPage(firstValue, firstValue);
                break;
            }
            case 621: {
                // A pending search discards the old list and page, so the new reply object and its
                // count are used.
                if (searchPending) {
                    searchPending = false;
                    lostReports = null;
                    currentPage = -1;
                }
                EquipLostRecordList temp = (EquipLostRecordList) event.getData();
                if (temp != null) {
                    if (lostReports == null) {
                        lostReports = temp;
                    } else {
                        // Without a pending search, a new page's items replace the rows in the
                        // existing list object, which keeps its total count.
                        lostReports.getEquipLostRecords().clear();
                        lostReports.getEquipLostRecords().addAll(temp.getEquipLostRecords());
                    }
                }
                renderResults(lostReports);
                activity.dismissAllDialogs();
                break;
            }
            case 622: {
                // After a successful cancel, all filters are cleared and page 1 is reloaded, so
                // the changed status shows.
                resetFilters();
                activity.showMessageDialog(StringUtils
                        .getString(R.string.TEXT_CONFIRM_CANCEL_LOST_MOBILE_REPORT_SUCCESS));
                activity.dismissAllDialogs();
                break;
            }
            default: {
                super.handleResponseData(event);
            }
        }
    }

    @Override
    protected void onBroadcastReceived(int messageWhat, Bundle data) {
        switch (messageWhat) {
            // Only when visible: every filter is cleared and the filter lists are reloaded, which
            // in turn loads page 1.
            case 169: {
                if (this.isVisible()) {
                    searchPending = true;
                    currentPage = -1;
                    statusPosition = -1;
                    statusSpinner.setSelection(0);
                    staffPosition = -1;
                    shopPosition = -1;
                    customerEdit.setText("");
                    loadReports();
                }
                break;
            }
            default: {
                super.onBroadcastReceived(messageWhat, data);
                break;
            }
        }
    }

    @Override
    public void onItemAction(int action, View control, Object data) {
        switch (action) {
            // Action 1 is the confirm dialog's agree button, and data is the registration passed
            // into showConfirmDialog. Every action, including 1, is also passed to the base class.
            case 1: {
                cancelLostReport((EquipLostDto) data);
                break;
            }
        }
        super.onItemAction(action, control, data);
    }

    @Override
    public void onRowAction(int actionId, View control, Object data) {
        switch (actionId) {
            case 622: {
                // Agree sends action 1, close sends secondValue (2); only 1 is acted on in
                // onItemAction.
                DialogUtils.showConfirmDialog(this, activity,
                        StringUtils.getString(R.string.TEXT_CONFIRM_CANCEL_LOST_MOBILE_REPORT),
                        StringUtils.getString(R.string.TEXT_BUTTON_AGREE),
                        1,
                        StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), secondValue, data);
                break;
            }
            // Opens the approval form for the row's registration.
            case 623: {
                openLostReportForm((EquipLostDto) data);
                break;
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a GlobalBaseActivity; any other activity makes this cast throw.
        this.activity = (GlobalBaseActivity) activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btSearch) {
            // A search always starts from page 1 with a fresh total count.
            searchPending = true;
            loadPage(1, 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_approve_lost_report, container,
                false);
        View view = super.onCreateView(inflater, v, savedInstanceState);
        // The order of these labels must match the recordStatus codes 0, 1 and 2 used by the row
        // and the cancel request.
        statusItems = new String[]{
                StringUtils.getString(R.string.NOT_YET),
                StringUtils.getString(R.string.COMPLETED),
                StringUtils.getString(R.string.CANCELLED)
        };

        this.hideHeader();
        activity.saveTitle(StringUtils.getString(R.string.TEXT_APPROVE_LOST_REPORT_LIST_DEVICE));

        currentPage = -1;
        bindViews(view);

        // The status spinner is filled before loadReports, because the chain it starts ends in
        // loadPage reading the spinner's position.
        populateStatusSpinner();
        loadReports();

        return view;
    }

    @Override
    public void onRowClick(View control, Object data) {
        if (control == table) {
            // Paging clicks arrive with the table as the control; the page chosen in the paging
            // control is loaded with getTotalPage 0.
            currentPage = table.getPagingControl().getCurrentPage();
            loadPage(currentPage, 0);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position,
                               long id) {
        // The status spinner is not tracked here; its position is read directly when a page is
        // loaded.
        if (parent.getId() == R.id.spShop) {
            shopPosition = position;
        } else if (parent.getId() == R.id.spNVBH) {
            staffPosition = position;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onPause() {
        // Marks that paging should be rebuilt from the fresh count on the next render after the
        // screen comes back.
        reloadPending = true;
        super.onPause();
    }
}
