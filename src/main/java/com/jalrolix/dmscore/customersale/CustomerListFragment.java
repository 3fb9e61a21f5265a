/*
 * Shows a paged, searchable customer list and keeps the page, the filters and the loaded data
 * across reloads and returns from the detail screen. requestCustomers dispatches request 344 with
 * page, staff id, a total-page flag and the code and name filters. handleResponseData stores the
 * result in pageData, and renderCustomers rebuilds the table rows from it. A set of flags decides
 * what each response resets: searchRequested drops old data, refreshRequested updates the total,
 * pageChanged makes a remembered page reapply the total, and skipNextLoad suppresses one reload.
 * Tapping a customer code opens the detail screen through ActionNavigator, and the menu bar
 * navigates with request codes 143 and 146.
 */
package com.jalrolix.dmscore.customersale;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.report.CustomerListData;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.MenuBarItem;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.VinamilkTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

public class CustomerListFragment extends BaseFragment implements RowListener {
    private static final int MENU_PLAN = 2;
    private static final int MENU_CUSTOMER_LIST = 3;
    public CustomerListData pageData;
    private GlobalBaseActivity parentActivity;
    private Button searchButton;
    private VinamilkTableView customerTable;
    /**
     * -1 means no page is remembered; renderCustomers then sets the total and adopts the table's
     * current page. Any other value is a one-based page that is restored when rendering.
     */
    private int selectedPosition = -1;
    /**
     * True until the first response arrives; while it is set, requestCustomers dispatches even if
     * the fragment is not yet visible, and onResume skips its reload.
     */
    private boolean initialLoad = true;
    private VNMEditTextClearable cusCodeInput;
    private VNMEditTextClearable cusNameInput;
    private String cusCode = "";
    private String cusName = "";
    /**
     * Makes the next 344 response discard pageData and the remembered page, so a new filter starts
     * from fresh data and page 1.
     */
    boolean searchRequested = false;
    /**
     * Makes the next 344 response forget the page and copy the new total row count into pageData.
     */
    private boolean refreshRequested = false;
    /**
     * Suppresses the load in onCreateView and one reload in onResume; onResume clears it, so it
     * only works once.
     */
    public boolean skipNextLoad = false;
    /**
     * Set before opening a customer detail, so the next render reapplies the total before
     * restoring the remembered page.
     */
    private boolean pageChanged = false;
    private Button reTextButton;
    private static final int MENU_ACCUMULATED = 1;

    /**
     * Either restores the remembered page onto the paging control or, when none is remembered,
     * sets the total and records the control's current page. The rows are then rebuilt from
     * pageData.rows, each one bound to its running number.
     */
    private void renderCustomers() {
        int startIndex;
        if (selectedPosition != -1) {
            if (pageChanged) {
                pageChanged = false;
                customerTable.setTotalRows(pageData.totalRows);
            }
            customerTable.getPagingControl().setCurrentPage(selectedPosition);

        } else {
            customerTable.setTotalRows(pageData.totalRows);
            selectedPosition = customerTable.getPagingControl().getCurrentPage();
        }
        // Numbering assumes ten rows per page; on page 3 the first row gets (3 - 1) * 10 + 1 = 21.
        startIndex = (customerTable.getPagingControl().getCurrentPage() - 1) * 10 + 1;
        // Row views are recreated on every render and hold this fragment as their parent, so taps
        // on a customer code come back to onRowAction.
        customerTable.clearRows();
        for (int i = 0, size = pageData.rows.size(); i < size; ++i) {
            CustomerListRow row = new CustomerListRow(parentActivity, this);
            row.bindRow(startIndex++, pageData.rows.get(i));
            customerTable.addRow(row);
        }

    }

    /**
     * Clears the fields and the stored filters and forgets the page, so the following render
     * recomputes the total and paging.
     */
    private void resetSearch() {
        cusCode = cusName = "";
        cusCodeInput.setText(cusCode);
        cusNameInput.setText(cusName);
        selectedPosition = -1;

    }


    /**
     * Nothing is sent while the fragment is hidden, except during the initial load; the response
     * comes back through handleResponseData with request code 344.
     */
    private void requestCustomers(int pageNo, int numPages) {
        if (isVisible() || initialLoad) {
            parentActivity.showLoading();

            ThreadState state = new ThreadState();
            Bundle extras = new Bundle();
            extras.putInt("page", pageNo);
            extras.putInt("staffId", GlobalInfo.getInstance().getProfile().getStaff().getStaffId());
            // Callers pass 1 when the total has to be recomputed (search, refresh, first load) and
            // 0 when only another page is being fetched.
            extras.putInt("getTotalPage", numPages);
            extras.putString("cusCode", cusCode);
            extras.putString("cusName", cusName);

            state.data = extras;
            state.requestCode = 344;
            state.listener = this;
            ScreenNavigator.getInstance().dispatch(state);


        }
    }


    public static CustomerListFragment newInstance(Bundle extras) {
        CustomerListFragment instance = new CustomerListFragment();
        instance.setArguments(extras);

        return instance;
    }

    @Override
    public void handleResponse(ResponseEvent response) {
        // Clears the initial-load flag and the loading dialogs for every response before the base
        // class handles it.
        initialLoad = false;
        parentActivity.dismissAllDialogs();
        super.handleResponse(response);
    }

    @Override
    public void handleResponseData(ResponseEvent response) {

        switch (response.getThreadState().requestCode) {

            case 344: {
                // A search response replaces all data and resets the page, so stale totals from
                // the previous filter are not reused.
                if (searchRequested) {
                    searchRequested = false;
                    pageData = null;
                    selectedPosition = -1;
                }
                CustomerListData data = (CustomerListData) response.getData();

                // Without a search the existing pageData is kept and only its rows are replaced,
                // so a page switch keeps the total from the earlier request that computed it.
                if (pageData == null) {
                    pageData = data;
                } else {
                    pageData.rows = data.rows;
                }

                // A refresh forgets the remembered page and takes the new total, so
                // renderCustomers resets paging to the reloaded data.
                if (refreshRequested) {
                    refreshRequested = false;
                    selectedPosition = -1;

                    pageData.totalRows = data.totalRows;


                }
                if (pageData != null)
                    renderCustomers();

                initialLoad = false;
                parentActivity.dismissAllDialogs();
                break;
            }

            default:
                super.handleResponseData(response);
                break;
        }
    }


    @Override
    protected void onBroadcastReceived(int eventCode, Bundle extras) {
        switch (eventCode) {
            // Event 169 reloads page 1 without filters, but only while the list is visible.
            case 169:
                if (isVisible()) {
                    parentActivity.showLoading();
                    refreshRequested = true;
                    resetSearch();
                    requestCustomers(1, 1);

                }
                break;
            default:
                super.onBroadcastReceived(eventCode, extras);
        }
    }

    @Override
    public void onItemAction(int itemID, View view, Object data) {

        // Only menu bar items navigate; action 143 or 146 opens the matching screen through
        // ScreenNavigator.
        if (view instanceof MenuBarItem) {
            switch (itemID) {
                case MENU_ACCUMULATED: {
                    ThreadState state = new ThreadState();
                    state.requestCode = 143;
                    state.listener = this;

                    ScreenNavigator.getInstance().navigate(state);

                    break;
                }
                case MENU_PLAN: {
                    ThreadState state = new ThreadState();
                    state.requestCode = 146;
                    state.listener = this;

                    ScreenNavigator.getInstance().navigate(state);
                    break;
                }
                // The customer-list entry and unknown ids do nothing here.
                case MENU_CUSTOMER_LIST:
                default:
                    // no handling
                    break;

            }
        }
    }

    @Override
    public void onRowAction(int actionId, View view, Object data) {

        // Remembers the current page and sets pageChanged, so coming back from the detail screen
        // restores the same page.
        if (actionId == 38) {
            CustomerListItem item = (CustomerListItem) data;
            selectedPosition = customerTable.getPagingControl().getCurrentPage();
            pageChanged = true;
            openCustomerDetail(item.customer.getCustomerIdAsString());
        }
    }

    @Override
    public void onRowClick(View view, Object data) {
        // The table reports paging through this callback; the chosen page is remembered and
        // fetched with the total flag 0, so only its rows are replaced.
        if (view == customerTable) {
            selectedPosition = customerTable.getPagingControl().getCurrentPage();
            requestCustomers(selectedPosition, 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btSearch:
                searchRequested = true;
                // Filters are trimmed and stored before the request, so later page fetches keep
                // using them until a reset.
                cusCode = cusCodeInput.getText().toString().trim();
                cusName = cusNameInput.getText().toString().trim();
                DialogUtils.hideKeyboard(parentActivity);
                requestCustomers(1, 1);
                break;
            // Clears the inputs and the stored filters, then loads the unfiltered list from the
            // first page so the rows, total and paging stay consistent.
            case R.id.btReText:
                cusCodeInput.setText("");
                cusNameInput.setText("");
                cusCode = cusCodeInput.getText().toString().trim();
                cusName = cusNameInput.getText().toString().trim();
                searchRequested = true;
                requestCustomers(1, 1);
                break;
            default:
                // no handling
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentActivity = (GlobalBaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.layout_supervisor_customer_list, container, false);
        // the base fragment wraps the inflated layout; the returned view is the screen's root
        View rootView = super.onCreateView(inflater, view, savedInstanceState);
        // The access configuration for this screen is loaded before the setupGoneView calls below,
        // since those depend on it.
        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_HUANLUYEN_DANHSACHKH);
        hideHeader();
        parentActivity.saveTitle(StringUtils.getString(R.string.TITLE_VIEW_CUSTOMER_03_03));

        // Both input fields and their two labels share one action code, so they are shown or
        // hidden together; the buttons have their own codes.
        cusCodeInput = (VNMEditTextClearable) ViewAccessController.getInstance().setupGoneView(rootView, R.id.edCusCode, AccessCodes.ActionCode.GSNPP_DSKHHUANLUYEN_MATENKH);
        cusNameInput = (VNMEditTextClearable) ViewAccessController.getInstance().setupGoneView(rootView, R.id.edCusName, AccessCodes.ActionCode.GSNPP_DSKHHUANLUYEN_MATENKH);
        searchButton = (Button) ViewAccessController.getInstance().setupGoneView(rootView, R.id.btSearch, AccessCodes.ActionCode.GSNPP_DSKHHUANLUYEN_TIMKIEM);
        ViewAccessController.getInstance().bindClickListener(searchButton, this);

        ViewAccessController.getInstance().setupGoneView(rootView, R.id.tvMKH, AccessCodes.ActionCode.GSNPP_DSKHHUANLUYEN_MATENKH);
        ViewAccessController.getInstance().setupGoneView(rootView, R.id.tvTen, AccessCodes.ActionCode.GSNPP_DSKHHUANLUYEN_MATENKH);
        reTextButton = (Button) ViewAccessController.getInstance().setupGoneView(rootView, R.id.btReText, AccessCodes.ActionCode.GSNPP_DSKHHUANLUYEN_NHAPLAI);
        ViewAccessController.getInstance().bindClickListener(reTextButton, this);


        customerTable = (VinamilkTableView) view.findViewById(R.id.tbCusList);
        customerTable.setEventListener(this);
        setupTableHeader();

        // If data and a remembered page already exist, for example when the view is rebuilt after
        // opening a detail, the held data is rendered without a new request.
        if (!skipNextLoad) {
            if (pageData == null || selectedPosition == -1) {
                requestCustomers(1, 1);
            } else
                renderCustomers();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.setMenuBar(this);

        onMenuItemsAdded(AccessCodes.ScreenCode.GSNPP_HUANLUYEN_DANHSACHKH,
                new MenuItem(StringUtils.getString(R.string.TEXT_MENU_CUS_LIST),
                        R.drawable.menu_customer_icon, MENU_CUSTOMER_LIST,
                        AccessCodes.ScreenCode.GSNPP_HUANLUYEN_DANHSACHKH),
                new MenuItem(StringUtils.getString(R.string.TEXT_HEADER_MENU_REPORT_MONTH),
                        R.drawable.icon_accumulated, MENU_ACCUMULATED,
                        AccessCodes.ScreenCode.GSNPP_HUANLUYEN_LUYKE),
                new MenuItem(StringUtils.getString(R.string.TEXT_HEADER_TABLE_PLAN),
                        R.drawable.icon_calendar, MENU_PLAN,
                        AccessCodes.ScreenCode.GSNPP_HUANLUYEN_KEHOACH));
        // After the first load, each resume performs a full refresh from page 1 with the filters
        // cleared, unless skipNextLoad was set.
        if (!initialLoad && !skipNextLoad) {

            parentActivity.showLoading();
            refreshRequested = true;
            resetSearch();
            requestCustomers(1, 1);

        } else {
            // This branch is also taken on the first resume; clearing the flag here lets it
            // suppress only a single reload.
            skipNextLoad = false;
        }
    }

    /**
     * Sends request code 38 with the customer id and the supervisor flag; it is also the action
     * number that rows use for a code tap.
     */
    public void openCustomerDetail(String cusID) {
        ThreadState state = new ThreadState();
        state.listener = this;
        Bundle extras = new Bundle();
        extras.putString("cusID", cusID);
        extras.putBoolean("supervisor", true);

        state.data = extras;
        state.requestCode = 38;
        ActionNavigator.getInstance().navigate(state);
    }

    public void setupTableHeader() {
        // Widths and header texts are matched by index, so both arrays must keep the same order
        // and length of four columns.
        int[] colsWidth = {60, 90, 350, 400};
        String[] headerText = {StringUtils.getString(R.string.TEXT_STT),
                StringUtils.getString(R.string.TEXT_TB_CUSTOMER_CODE),
                StringUtils.getString(R.string.TEXT_TB_CUSTOMER_NAME),
                StringUtils.getString(R.string.TEXT_CUSTOMER_ADDRESS)
        };
        customerTable.getHeader().addStyledTextColumns(colsWidth, headerText, ColorUtils.getColor(R.color.BLACK), ColorUtils.getColor(R.color.TABLE_HEADER_BG));
    }


}
