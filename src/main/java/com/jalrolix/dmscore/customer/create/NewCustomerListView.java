/*
 * Lists the new customers of the current staff and shop in a paged, sortable table, filtered by a
 * typed name, a state spinner and a type spinner. Each row offers view or edit, delete and reopen,
 * and a menu leads to other screens. Every filter, sort, paging or broadcast change ends in
 * refreshList, which reads the widgets and calls requestCustomerList to send request 650.
 * handleResponseData stores the CustomerSearchResult and bindCustomerList redraws the rows. Delete
 * and reopen first keep the chosen customer in fields and show a confirm dialog; on agreement they
 * send 653 or 426, or 637, and each success reloads from the first page. Filter, page and list
 * fields outlive the view so a rebuilt view can restore them.
 */
package com.jalrolix.dmscore.customer.create;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.model.report.CustomerSearchItem;
import com.jalrolix.dmscore.model.report.CustomerSearchResult;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.table.ColumnBuilder;
import com.jalrolix.dmscore.view.control.table.ColumnSortController;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.SortState;
import com.jalrolix.dmscore.view.control.table.TableColumn;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

/**
 * Danh sach khach hang moi
 */
public class NewCustomerListView extends BaseFragment implements RowListener, AdapterView.OnItemSelectedListener,
        ColumnSortController.SortListener {

    /**
     * Menu ids share one id space with the negative row and dialog actions in onItemAction, so new
     * menu ids must stay positive and distinct from these.
     */
    private static final int MENU_LIST_ORDER = 1;
    private static final int MENU_ROUTE = 2;
    private static final int MENU_CUSTOMER_LIST = 3;
    private static final int MENU_ADD_CUSTOMER = 9;
    /**
     * Rows per request and per table page; InactiveCustomerListView uses it too.
     */
    public static final int PAGE_SIZE = 10;
    private static final int MENU_LOCK_STOCK = 11;
    private static final int MENU_PHOTO = 10;

    /**
     * Row and dialog actions are negative so they never collide with the positive menu ids handled
     * in the same onItemAction switch.
     */
    private static final int ACTION_VIEW = -1;
    private static final int ACTION_DELETE = -2;
    private static final int ACTION_CANCEL = -3;
    private static final int ACTION_REOPEN = -4;

    /**
     * Both are filled by loadUserInfo in onCreateView and sent with requests, and they stay null
     * until then.
     */
    private String userId;
    private String shopId;

    private VNMEditTextClearable searchCustomerEdit;
    private Spinner stateSpinner;
    private Spinner typeSpinner;
    private Button searchButton;
    private ImageView createButton;
    private DMSTableView customerTable;
    private CustomerSearchResult customerList;

    /**
     * State spinner position sent as action in the next list request; refreshList sets it.
     */
    private int actionType;
    /**
     * -1 means no page chosen yet. It is sent as is and then turned into 1 by requestCustomerList.
     * Searches, filter changes, broadcast 169 and successful delete or reopen set it back to -1.
     */
    private int page = -1;
    /**
     * stateSelection is the state spinner position. stateFilter is the state code sent in the
     * request, mapped from that position in onItemSelected.
     */
    private int stateSelection = 0;
    private int stateFilter = 0;
    private int typeFilter = 0;
    /**
     * Taken from selectedIndex of a list result when that is not negative.
     */
    private int totalPage = 0;
    private String searchName = "";

    /**
     * Set by confirmDelete or confirmReopen and read when the dialog's agree action arrives,
     * because those dialogs pass null as data. The status starts at -1 and holds the customerType
     * of the customer to delete.
     */
    private long selectedCustomerId = 0;
    private int selectedCustomerStatus = -1;

    private void openCustomerForm(CustomerSearchItem customer, boolean isEdit) {
        Bundle bundle = new Bundle();
        bundle.putString("cusID", String.valueOf(customer.customerId));
        bundle.putString("isViewAll", NewCustomerListView.class.getName());
        // isViewAll carries this class's name, and isEdit chooses between the edit and read-only
        // form.
        bundle.putBoolean("isEdit", isEdit);
        switchFragment(bundle, 424, ActionNavigator.getInstance());
    }

    /**
     * Mo thong tin khach hang o che do sua
     */
    private void editCustomer(CustomerSearchItem customer) {
        openCustomerForm(customer, true);
    }

    private void openNewCustomer() {
        switchFragment(null, 638, ActionNavigator.getInstance());
    }

    private void viewCustomer(CustomerSearchItem customer) {
        openCustomerForm(customer, false);
    }

    private void openRouteScreen() {
        switchFragment(null, 92, ActionNavigator.getInstance());
    }

    private void openOrderListScreen() {
        switchFragment(null, 14, ActionNavigator.getInstance());
    }

    private void resetFilters() {
        // The state spinner goes back to its first entry with state code 0. The type filter keeps
        // its value unless it is negative.
        searchName = "";
        stateSelection = -1;
        stateFilter = -1;
        if (stateFilter < 0) {
            stateSelection = 0;
            stateFilter = 0;
        }
        // setSelection can reach onItemSelected, which only reloads when the position differs from
        // the stored one, so restoring the stored position sends no extra request.
        stateSpinner.setSelection(stateSelection);
        if (typeFilter < 0) {
            typeFilter = 0;
        }
        typeSpinner.setSelection(typeFilter);
        searchCustomerEdit.setText(searchName);
        // With no cached list or no page, the list is requested with totals; otherwise the cached
        // result is redrawn at the stored page.
        if (customerList == null || page < 0) {
            refreshList(true);
        } else {
            bindCustomerList();
        }
    }

    private void setupMenu() {
        setMenuBar(this);
        AccessCodes.ScreenCode menuList = AccessCodes.ScreenCode.NVBH_THEMMOIKH_DANHSACH;
        // Each item pairs a label, an icon, a menu id handled in onItemAction and an access screen
        // code. The add-customer item uses this screen's own code.
        onMenuItemsAdded(menuList,
                new MenuItem(R.string.TEXT_PHOTO, R.drawable.menu_picture_icon, MENU_PHOTO,
                        AccessCodes.ScreenCode.NVBH_DSHINHANH),
                new MenuItem(R.string.TEXT_LOCK_DATE_STOCK, R.drawable.icon_lock, MENU_LOCK_STOCK,
                        AccessCodes.ScreenCode.NVBH_CHOTKHO),
                new MenuItem(R.string.TEXT_MENU_ADD_CUSTOMER_NEW, R.drawable.icon_add_new, MENU_ADD_CUSTOMER, menuList),
                new MenuItem(R.string.TEXT_MENU_LIST_ORDER, R.drawable.icon_order, MENU_LIST_ORDER,
                        AccessCodes.ScreenCode.NVBH_DANHSACHDONHANG),
                new MenuItem(R.string.TEXT_MENU_ROUTE, R.drawable.icon_map, MENU_ROUTE,
                        AccessCodes.ScreenCode.NVBH_LOTRINH),
                new MenuItem(R.string.TEXT_MENU_CUS_LIST, R.drawable.menu_customer_icon, MENU_CUSTOMER_LIST,
                        AccessCodes.ScreenCode.NVBH_BANHANG_DSKH));
    }

    private void setTitle() {
        String title = StringUtils.getStringResource(R.string.TITLE_VIEW_LIST_NEW_CUSTOMER);
        activity.setScreenTitle(title);
    }

    private void loadUserInfo() {
        userId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId());
        shopId = GlobalInfo.getInstance().getProfile().getUserInfo().getShopId();
    }

    private void bindViews(View v) {
        // Each control is set up through the access controller with its own action code; the
        // search box goes through setupGoneView rather than setupView.
        searchCustomerEdit = (VNMEditTextClearable) ViewAccessController.getInstance().setupGoneView(v, R.id.edTKH,
                AccessCodes.ActionCode.NVBH_THEMMOIKHACHHANG_MAKH);
        stateSpinner = (Spinner) ViewAccessController.getInstance().setupView(v, R.id.spinnerState,
                AccessCodes.ActionCode.NVBH_THEMMOIKHACHHANG_SPINNERTRANGTHAI);
        typeSpinner = (Spinner) ViewAccessController.getInstance().setupView(v, R.id.spinnerType,
                AccessCodes.ActionCode.NVBH_THEMMOIKHACHHANG_SPINNERLOAI);
        searchButton = (Button) ViewAccessController.getInstance().setupView(v, R.id.btSearchCustomer,
                AccessCodes.ActionCode.NVBH_THEMMOIKHACHHANG_TIMKIEM);
        ViewAccessController.getInstance().bindClickListener(searchButton, this);
        createButton = (ImageView) ViewAccessController.getInstance().setupView(v, R.id.btCreateCustomer,
                AccessCodes.ActionCode.NVBH_THEMMOIKHACHHANG_THEMMOI);
        ViewAccessController.getInstance().bindClickListener(createButton, this);

        customerTable = v.findViewById(R.id.tbNewCustomer);
        customerTable.setPageSize(PAGE_SIZE);
        customerTable.setListener(this);

        // Spinner entries come from the name arrays on a fresh CustomerSearchItem, so spinner
        // positions index those arrays.
        StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item,
                new CustomerSearchItem().stateNames);
        stateSpinner.setAdapter(adapter);
        stateSpinner.setOnItemSelectedListener(this);

        StringSpinnerAdapter typeAdapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item,
                new CustomerSearchItem().typeNames);
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setOnItemSelectedListener(this);

        // A cached list means the fragment is coming back, so the spinners and the search box are
        // set from the saved filters.
        if (customerList != null) {
            typeSpinner.setSelection(typeFilter);
            stateFilter = stateSelection;
            stateSpinner.setSelection(stateFilter);
            searchCustomerEdit.setText(searchName);
        }
    }

    public static NewCustomerListView newInstance(Bundle args) {
        NewCustomerListView instance = new NewCustomerListView();
        instance.setArguments(args);
        return instance;
    }

    private void bindCustomerList() {
        // Without a result nothing is redrawn, but the progress dialog is still closed.
        if (customerList != null) {
            customerTable.updatePaging(totalPage, page);
            customerTable.getPagingControl().setCurrentPage(page);
            customerTable.clearRows();
            // A non-null result is expected to carry a non-null items list; an empty one shows the
            // empty view.
            if (customerList.items.size() > 0) {
                // Row numbers start from StringUtils.getStartIndex for the page and PAGE_SIZE and
                // grow by one per row. Each row reports view, delete and reopen with the negative
                // action ids.
                int stt = StringUtils.getStartIndex(page, PAGE_SIZE);
                for (CustomerSearchItem item : customerList.items) {
                    NewCustomerRow row = new NewCustomerRow(activity, this, ACTION_VIEW, ACTION_DELETE, ACTION_REOPEN);
                    row.bind(stt, item);
                    customerTable.addRow(row);
                    stt++;
                }
            } else {
                customerTable.showEmptyView();
            }
        }
        activity.closeProgressDialog();
    }

    private void refreshList(boolean getTotal) {
        // The name is read as typed, and only the search button trims it. The state spinner
        // position becomes actionType for the request.
        searchName = searchCustomerEdit.getText().toString();
        actionType = stateSpinner.getSelectedItemPosition();
        requestCustomerList(getTotal);
    }

    private void deleteCustomer(long id, int status) {
        activity.showProgressDialog();
        Bundle bundle = new Bundle();
        bundle.putLong("cusID", id);
        // status is the customerType stored by confirmDelete. 0 sends request 653 with the acting
        // staff id; any other value sends 426 with the id only. Both success answers reload from
        // the first page.
        if (status == 0) {
            bundle.putString("actionUserID", userId);
            sendRequest(bundle, 653, ActionNavigator.getInstance());
        } else {
            sendRequest(bundle, 426, ActionNavigator.getInstance());
        }
    }

    private void reopenCustomer(long id) {
        activity.showProgressDialog();
        Bundle bundle = new Bundle();
        bundle.putLong("cusID", id);
        // The staff id loaded in loadUserInfo is sent as the acting user.
        bundle.putString("actionUserID", userId);
        sendRequest(bundle, 637, ActionNavigator.getInstance());
    }

    private void confirmDelete(CustomerSearchItem customer) {
        selectedCustomerId = customer.customerId;
        selectedCustomerStatus = customer.customerType;
        String message = StringUtils.getStringResource(R.string.TEXT_CONFIRM_DELETE_CUSTOMER) + " ["
                + customer.customerName + "] ?";
        // Dialog data is null, so the customer travels through selectedCustomerId and
        // selectedCustomerStatus instead; a later confirm overwrites an earlier one.
        DialogUtils.showConfirmDialog(this, activity, message,
                StringUtils.getStringResource(R.string.TEXT_BUTTON_AGREE), ACTION_DELETE,
                StringUtils.getStringResource(R.string.TEXT_BUTTON_DENY), ACTION_CANCEL, null);
    }

    private void confirmReopen(CustomerSearchItem customer) {
        selectedCustomerId = customer.customerId;
        String message = StringUtils.getStringResource(R.string.TEXT_CONFIRM_REOPEN_CUSTOMER) + " "
                + customer.shortCode + " - " + customer.customerName + "?";
        // Deny reuses ACTION_CANCEL, and only selectedCustomerId is set for a reopen.
        DialogUtils.showConfirmDialog(this, activity, message,
                StringUtils.getStringResource(R.string.TEXT_BUTTON_AGREE), ACTION_REOPEN,
                StringUtils.getStringResource(R.string.TEXT_BUTTON_DENY), ACTION_CANCEL, null);
    }

    /**
     * Request Customer List
     */
    private void requestCustomerList(boolean getTotal) {
        activity.showProgressDialog();
        Bundle bundle = new Bundle();
        bundle.putString("staffId", userId);
        bundle.putString("shopId", shopId);
        bundle.putString("cusName", searchName);
        bundle.putInt("numItemInPage", PAGE_SIZE);
        bundle.putInt("state", stateFilter);
        bundle.putInt("page", page);
        bundle.putBoolean("getTotalPage", getTotal);
        // The table's sort state goes with the request so the rows come back in that order.
        bundle.putSerializable("sortData", customerTable.getSortState());
        bundle.putInt("action", actionType);
        bundle.putInt("type", typeFilter);
        sendRequest(bundle, 650, ActionNavigator.getInstance());
        actionType = 3;
        actionType = 5;
        // The bundle already holds the old page, so a reset list sends -1 and then shows page 1.
        if (page < 0) {
            page = 1;
        }
        DialogUtils.hideKeyboard(activity, searchButton);
    }

    private void openCreateCustomerForm() {
        switchFragment(null, 424, ActionNavigator.getInstance());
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
        if (action == 650) {
            customerList = (CustomerSearchResult) e.getModelData();

            // selectedIndex is read as the total page count; for example, 3 gives three pages,
            // while a negative value leaves the previous count.
            if (customerList.selectedIndex >= 0) {
                totalPage = customerList.selectedIndex;
            }
            bindCustomerList();
        } else if (action == 426) {
            activity.showToastMessage(StringUtils.getStringResource(R.string.TEXT_MESSAGE_DELETE_CUSTOMER_SUCCESS));
            page = -1;
            refreshList(true);
        } else if (action == 653) {
            activity.showToastMessage(StringUtils.getStringResource(R.string.TEXT_MESSAGE_DELETE_CUSTOMER_SUCCESS));
            page = -1;
            refreshList(true);
        } else if (action == 637) {
            activity.showToastMessage(StringUtils.getStringResource(R.string.TEXT_MESSAGE_REOPEN_CUSTOMER_SUCCESS));
            page = -1;
            refreshList(true);
        } else {
            super.handleResponseData(e);
        }
    }

    @Override
    protected void onBroadcastReceived(int action, Bundle extras) {
        switch (action) {
            case 169:
                // Broadcast 169 only acts on a visible screen. Clearing the list and page makes
                // resetFilters request fresh data rather than redraw.
                if (isVisible()) {
                    page = -1;
                    customerList = null;
                    resetFilters();
                }
                break;
            case 482:
                // Reloads the current page with the filters as they are.
                refreshList(true);
                break;
            default:
                super.onBroadcastReceived(action, extras);
                break;
        }
    }

    @Override
    public void onItemAction(int action, View view, Object data) {
        switch (action) {
            // These negative ids come from the confirm dialogs, which is why the stored customer
            // fields are used instead of data.
            case ACTION_DELETE:
                deleteCustomer(selectedCustomerId, selectedCustomerStatus);
                break;
            case ACTION_REOPEN:
                reopenCustomer(selectedCustomerId);
                break;
            case MENU_ROUTE:
                openRouteScreen();
                break;
            case MENU_LIST_ORDER:
                openOrderListScreen();
                break;
            case MENU_CUSTOMER_LIST:
                switchFragment(null, 11, ActionNavigator.getInstance());
                break;
            case MENU_PHOTO:
                switchFragment(null, 145, ActionNavigator.getInstance());
                break;
            case MENU_LOCK_STOCK:
                switchFragment(null, 351, ActionNavigator.getInstance());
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
                case ACTION_VIEW:
                    // The page is saved so the cached list comes back on it when the view is
                    // rebuilt. A waiting customer opens in edit mode, any other customer
                    // read-only.
                    page = customerTable.getPagingControl().getCurrentPage();
                    if (customer.waiting) {
                        editCustomer(customer);
                    } else {
                        viewCustomer(customer);
                    }
                    break;
                case ACTION_DELETE:
                    confirmDelete(customer);
                    break;
                case ACTION_REOPEN:
                    confirmReopen(customer);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onSort(DMSTableView tableView, SortState sortData) {
        // A sort reloads the current page without asking for the total page count.
        refreshList(false);
    }

    @Override
    public void onRowClick(View v, Object data) {
        // Any row click is taken as a page change: the paging control's current page is read and
        // that page is loaded with totals.
        page = customerTable.getPagingControl().getCurrentPage();
        refreshList(true);
    }

    @Override
    public void onClick(View v) {
        if (v == createButton) {
            DialogUtils.hideKeyboard(activity, searchButton);
            openCreateCustomerForm();
        } else if (v == searchButton) {
            page = -1;
            // The trimmed text is written back, so refreshList reads the trimmed name.
            searchCustomerEdit.setText(searchCustomerEdit.getText().toString().trim());
            searchName = searchCustomerEdit.getText().toString();
            refreshList(true);
        }
        // Runs for every click, including create and search.
        super.onClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_list_new_customer, container, false);
        View view = super.onCreateView(inflater, (ViewGroup) v, savedInstanceState);
        hideHeader();
        // The access configuration for this screen is loaded before bindViews sets up its controls
        // through the controller. loadUserInfo runs before resetFilters can send the first
        // request.
        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_THEMMOIKH_DANHSACH);
        loadUserInfo();
        bindViews(view);
        // Columns 3, 6 and 7 become sortable with the ids shown, and a change reaches onSort. The
        // template row takes 0 for its three action ids.
        SparseArray<TableColumn> mapping = new ColumnBuilder().addSortableColumn(3, 2).addSortableColumn(6,
                27).addSortableColumn(7, 37).build();
        bindTableWithSparse(customerTable, new NewCustomerRow(activity, this, 0, 0, 0), mapping, this);
        setTitle();
        setupMenu();
        // resetFilters runs last, after the views, table and menu exist, and either loads or
        // redraws the list.
        resetFilters();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent == stateSpinner) {
            // Example: choosing position 1 stores selection 1 and state code 4, sets page to -1
            // and reloads. Positions 2 and 3 keep their own number as the code, and 4 maps to 5.
            // Any other position keeps the previous code.
            if (stateSelection != position) {
                stateSelection = position;
                // vi tri trong spinner -> ma trang thai gui trong request
                if (position == 0) {
                    stateFilter = 0;
                } else if (position == 1) {
                    stateFilter = 4;
                } else if (position == 2) {
                    stateFilter = 2;
                } else if (position == 3) {
                    stateFilter = 3;
                } else if (position == 4) {
                    stateFilter = 5;
                }
                page = -1;

                searchName = searchCustomerEdit.getText().toString();
                refreshList(true);
            }
        } else if (parent == typeSpinner) {
            // A type change sends the spinner position itself as the type code.
            if (typeFilter != position) {
                typeFilter = position;
                page = -1;
                refreshList(true);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
