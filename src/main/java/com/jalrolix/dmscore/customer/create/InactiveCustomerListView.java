/*
 * Shows a paged, sortable table of inactive customers for the current shop, filtered by a name
 * search, and lets the user open one read-only or ask to reopen it. Every load goes through
 * loadCustomers, which sends request 639. handleResponseData stores the CustomerSearchResult that
 * comes back, and bindCustomerList redraws the table from it. A reopen runs from the row through a
 * confirm dialog to requestReopen (637), and its success reloads from the first page. The page,
 * totalPage and customerList fields outlive the view, so onCreateView can redraw the cached list
 * instead of loading again.
 */
package com.jalrolix.dmscore.customer.create;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.model.report.CustomerSearchItem;
import com.jalrolix.dmscore.model.report.CustomerSearchResult;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.table.ColumnBuilder;
import com.jalrolix.dmscore.view.control.table.ColumnSortController;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.SortState;
import com.jalrolix.dmscore.view.control.table.TableColumn;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

/**
 * Ds KH cho reopen
 */
public class InactiveCustomerListView extends BaseFragment implements ColumnSortController.SortListener, RowListener {

    /**
     * Cleared in onCreateView each time the view is built, so the typed name does not survive a
     * rebuilt view.
     */
    private VNMEditTextClearable searchNameEdit;
    private DMSTableView customerTable;
    /**
     * Last result of request 639. Null means nothing is loaded, which makes onCreateView start a
     * fresh load instead of redrawing.
     */
    private CustomerSearchResult customerList;
    private int totalPage = 0;
    /**
     * -1 marks no page chosen yet. It is sent as is in the request and then set to 1 by
     * loadCustomers. Search, a successful reopen and broadcast 169 set it back to -1.
     */
    private int page = -1;

    public static InactiveCustomerListView newInstance(Bundle args) {
        InactiveCustomerListView result = new InactiveCustomerListView();
        result.setArguments(args);
        return result;
    }

    private void bindCustomerList() {
        // Paging is updated before the rows are cleared and rebuilt, so the control shows
        // totalPage and page even when the list is empty.
        customerTable.updatePaging(totalPage, page);
        customerTable.getPagingControl().setCurrentPage(page);
        customerTable.clearRows();

        // A null result, null items and an empty list all show the empty view. The progress dialog
        // is closed on both branches.
        if (customerList != null && customerList.items != null && customerList.items.size() != 0) {

            // Row numbers start at the value StringUtils.getStartIndex gives for the page and the
            // page size of 10 shared with NewCustomerListView, and grow by one per row.
            int stt = StringUtils.getStartIndex(page, NewCustomerListView.PAGE_SIZE);
            for (CustomerSearchItem item : customerList.items) {
                InactiveCustomerRow r = new InactiveCustomerRow(activity, this);
                r.bind(stt, item);
                customerTable.addRow(r);
                stt++;
            }
            activity.closeProgressDialog();
        } else {
            customerTable.showEmptyView();
            activity.closeProgressDialog();
        }
    }

    /**
     * Request reopen customer
     */
    private void requestReopen(long customerId) {
        DebugLog.warn("ListInactiveCustomerView", String.format("requestReopenCustomer(%s) BEGIN", customerId));
        activity.showProgressDialog();
        // The staff id of the logged-in profile is sent as a string under actionUserID.
        String userId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId());
        Bundle data = new Bundle();
        data.putLong("cusID", customerId);
        data.putString("actionUserID", userId);
        // The answer arrives in handleResponseData as action 637.
        sendRequest(data, 637, ActionNavigator.getInstance());
    }

    private void confirmReopen(CustomerSearchItem customer) {
        String message = StringUtils.getStringResource(R.string.TEXT_CONFIRM_REOPEN_CUSTOMER) + " "
                + customer.shortCode + " - " + customer.customerName + "?";
        // The customer id rides on the dialog as data; onItemAction casts it back to Long for
        // action 637.
        DialogUtils.showConfirmDialog(this, activity, message,
                StringUtils.getStringResource(R.string.TEXT_BUTTON_AGREE),
                637, StringUtils.getStringResource(R.string.TEXT_BUTTON_DENY),
                640, customer.customerId);
    }

    /**
     * load data page
     */
    private void loadCustomers(boolean getTotalPage) {
        activity.showProgressDialog();

        String shopId = GlobalInfo.getInstance().getProfile().getUserInfo().getShopId();
        Bundle data = new Bundle();
        data.putString("shopId", shopId);
        // The name is sent as it stands in the box; only the search button trims it first. The
        // table's sort state goes with the request so the page comes back in that order.
        data.putString("cusName", searchNameEdit.getText().toString());
        data.putInt("numItemInPage", NewCustomerListView.PAGE_SIZE);
        data.putInt("page", page);
        data.putBoolean("getTotalPage", getTotalPage);
        data.putSerializable("sortData", customerTable.getSortState());

        sendRequest(data, 639, ActionNavigator.getInstance());

        // The bundle already holds the old value, so a first load sends page -1 and the table then
        // shows page 1.
        if (page <= 0) {
            page = 1;
        }
        DialogUtils.hideKeyboard(activity, searchNameEdit);
    }

    private void openNewCustomer() {
        switchFragment(null, 424, ActionNavigator.getInstance());
    }

    /**
     * open customer form, read only when isEdit is false
     */
    private void openCustomerInfo(CustomerSearchItem customer, boolean isEdit) {
        Bundle b = new Bundle();
        // The customer id travels as a string under cusID, and isViewAll carries this class's
        // name.
        b.putString("cusID", String.valueOf(customer.customerId));
        b.putString("isViewAll", InactiveCustomerListView.class.getName());
        b.putBoolean("isEdit", isEdit);
        // The same flag fills both isEdit and oldCustomer; this screen only ever passes false.
        b.putBoolean("oldCustomer", isEdit);
        switchFragment(b, 424, ActionNavigator.getInstance());
    }

    @Override
    public void handleResponse(ResponseEvent e) {
        // The progress dialog is closed for every response before the base class handles it.
        activity.closeProgressDialog();
        int action = e.getActionEvent().requestCode;
        super.handleResponse(e);
    }

    @Override
    public void handleResponseData(ResponseEvent e) {
        int action = e.getActionEvent().requestCode;

        if (action == 639) {
            customerList = (CustomerSearchResult) e.getModelData();

            // selectedIndex of the result is read as the total page count. For example, 4 gives
            // four pages, while a negative value keeps the previous totalPage.
            if (customerList.selectedIndex >= 0) {
                totalPage = customerList.selectedIndex;
            }
            bindCustomerList();
        } else if (action == 637) {
            activity.showToastMessage(
                    StringUtils.getStringResource(R.string.TEXT_MESSAGE_REQUEST_REOPEN_CUSTOMER_SUCCESS));
            // After a successful reopen the list starts over at the first page and asks again for
            // the total page count.
            page = -1;
            loadCustomers(true);
        } else {
            super.handleResponseData(e);
        }
    }

    @Override
    public void onBroadcastReceived(int action, Bundle extras) {
        switch (action) {
            case 169:
                // Only a visible screen reloads. Dropping the cached list and page makes the next
                // load start fresh with totals.
                if (isVisible()) {
                    page = -1;
                    customerList = null;
                    loadCustomers(true);
                }
                break;
            case 482:
                // Keeps the current page and list and reloads that page with totals.
                loadCustomers(true);
                break;
            default:
                super.onBroadcastReceived(action, extras);
                break;
        }
    }

    @Override
    public void onItemAction(int action, View view, Object data) {
        switch (action) {
            case 637:
                // data is the boxed customer id that confirmReopen attached to the dialog.
                requestReopen((Long) data);
                break;
            default:
                super.onItemAction(action, view, data);
                break;
        }
    }

    @Override
    public void onRowAction(int action, View view, Object data) {
        if (data instanceof CustomerSearchItem) {
            CustomerSearchItem customer = (CustomerSearchItem) data;
            switch (action) {
                case 636:
                    // The page is saved so that, when the view is rebuilt, onCreateView redraws
                    // the cached customerList at that page.
                    page = customerTable.getPagingControl().getCurrentPage();
                    openCustomerInfo(customer, false);
                    break;
                case 637:
                    confirmReopen(customer);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onSort(DMSTableView tableView, SortState sortData) {
        loadCustomers(true);
    }

    @Override
    public void onRowClick(View v, Object data) {
        // Only clicks reported with the table itself as the view count here. The current page is
        // read from the paging control, and that page is loaded.
        if (v == customerTable) {
            page = customerTable.getPagingControl().getCurrentPage();
            loadCustomers(true);
        }
    }

    @Override
    public void onClick(View v) {
        DialogUtils.hideKeyboard(activity, v);
        switch (v.getId()) {
            case R.id.btSearchCustomer:
                page = -1;
                customerList = null;
                // The trimmed text is written back into the box, so loadCustomers, which reads the
                // box, sends the trimmed name.
                searchNameEdit.setText(searchNameEdit.getText().toString().trim());
                loadCustomers(true);
                break;
            case R.id.btCreateCustomer:
                openNewCustomer();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_list_inactive_customer_view, container, false);
        // The inflated layout is handed to the base class as the container, and the controls below
        // are looked up in the view it returns.
        View view = super.onCreateView(inflater, (ViewGroup) v, savedInstanceState);
        hideHeader();
        activity.setScreenTitle(getString(R.string.TITLE_VIEW_LIST_INACTIVE_CUSTOMER));
        // Loads the access configuration for this screen code.
        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_THEMMOIKH_DANHSACH_INACTIVE);

        view.findViewById(R.id.btCreateCustomer).setOnClickListener(this);
        view.findViewById(R.id.btSearchCustomer).setOnClickListener(this);
        searchNameEdit = (VNMEditTextClearable) view.findViewById(R.id.edCustomerSearchInfo);
        searchNameEdit.setText("");
        customerTable = view.findViewById(R.id.tbInactiveCustomer);
        customerTable.setListener(this);
        // Columns 2 and 3 become sortable with the ids shown; a sort change then reaches onSort.
        SparseArray<TableColumn> mapping = new ColumnBuilder()
                .addSortableColumn(2, 1).addSortableColumn(3, 2)
                .build();
        bindTableWithSparse(customerTable, new InactiveCustomerRow(activity), mapping, this);

        // A fragment that comes back still holds its list, so it is redrawn without a new request.
        if (customerList == null) {
            loadCustomers(true);
        } else {
            bindCustomerList();
        }
        return view;
    }
}
