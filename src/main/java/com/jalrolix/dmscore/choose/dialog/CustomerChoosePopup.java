/*
 * Shows a paged table of customers in a dialog where the user ticks customers, searches, sorts by
 * code or name, and filters by pending flags, then reports each step to the owning fragment
 * through listener.onItemAction with a numeric action code. The fragment supplies each page
 * through bindData, passing its own selectedItems list and a CustomerListData holding the current
 * page and the full customer list. Tick state is kept twice, as CustomerItem.checked for display
 * and RowObject.selected in the shared list, and the methods here copy it between them by
 * customerId. Each CustomerRowView calls back into updateChooseAllState and syncSelection when its
 * box is clicked.
 */
package com.jalrolix.dmscore.choose.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.CustomerItem;
import com.jalrolix.dmscore.model.report.CustomerListData;
import com.jalrolix.dmscore.model.report.RowObject;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseDialog;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

public class CustomerChoosePopup extends BaseDialog implements RowListener,
        TextView.OnEditorActionListener {

    private VNMEditTextClearable edCustomer; // search
    private Button btSearch; // nut tim kiem
    private Button btAccept; // dong y ap dung cac thay doi
    private CheckBox cbChooseAll; // checkbox chon tat ca
    private TextView tvCustomerCode;
    private TextView tvCustomerName;

    private CheckBox cbChooseAllInPage;
    private CheckBox cbPendingCustomer;
    private CheckBox cbPendingLineCustomer;
    private DMSTableView tbCusList;
    /**
     * Mirror the two pending checkboxes so applyPendingFilter can read them without touching the
     * views; both start true through initDefaultChecks.
     */
    private boolean pendingCustomerChecked;
    private boolean pendingLineChecked;
    /**
     * Page last reported by the table's paging control; it is forwarded to the fragment, which is
     * expected to answer with bindData.
     */
    private int currentPage;

    private boolean allChecked;
    private boolean allInPageChecked;

    private boolean sortByCodeAsc;
    private boolean sortByNameAsc;

    /**
     * Replaced on every bindData call; methods reading pageCustomers or allCustomers need bindData
     * to have run first.
     */
    CustomerListData customerData;

    // All user's selected items
    private ArrayList<RowObject> selectedItems = new ArrayList<RowObject>();

    /**
     * Instantiates a new customer list dialog.
     *
     * @param context  the context
     * @param listener the listener
     * @param title    the title
     */
    public CustomerChoosePopup(Context context,
                               BaseFragment listener, CharSequence title) {
        // The layout must be inflated before bindViews, and bindViews must run before
        // initDefaultChecks, which sets the pending checkboxes.
        super(context, listener, title);

        int layoutId = R.layout.layout_popup_choose_list_customer_report_dynamic_view; // id cua layout view
        View view = inflateLayout(layoutId);

        setTitle(StringUtils.getString(R.string.TITLE_POPUP_CHOOSE_CUSTOMER));

        bindViews(view);

        initDefaultChecks();

    }

    LinearLayout llSearch;

    /**
     * Bind view.
     *
     * @param view the new bind view
     */
    private void bindViews(View view) {

        // Each control is created through ViewAccessController with an action code, so the access
        // configuration decides how it is shown; llSearch uses setupGoneView.
        llSearch = (LinearLayout) ViewAccessController.getInstance().setupGoneView(view,
                R.id.llSearch, AccessCodes.ActionCode.NVBH_DYNAMIC_DANHSACHKHACHHANG_SEARCH);

        edCustomer = (VNMEditTextClearable) ViewAccessController.getInstance().setupView(view,
                R.id.edCustomer, AccessCodes.ActionCode.NVBH_DYNAMIC_DANHSACHKHACHHANG_SEARCH_CUSTOMER);

        btSearch = (Button) ViewAccessController.getInstance().setupView(view,
                R.id.btSearch, AccessCodes.ActionCode.NVBH_DYNAMIC_DANHSACHKHACHHANG_SEARCH_BUTTON_SEARCH);
        ViewAccessController.getInstance().bindClickListener(btSearch, this);

        btAccept = (Button) ViewAccessController.getInstance().setupView(view,
                R.id.btAccept, AccessCodes.ActionCode.NVBH_DYNAMIC_DANHSACHKHACHHANG_SEARCH_BUTTON_ACCEPT);
        ViewAccessController.getInstance().bindClickListener(btAccept, this);

        cbChooseAll = (CheckBox) ViewAccessController.getInstance().setupView(view,
                R.id.cbChooseAll, AccessCodes.ActionCode.NVBH_DYNAMIC_DANHSACHKHACHHANG_CHECKBOX_ALL);
        ViewAccessController.getInstance().bindClickListener(cbChooseAll, this);

        cbChooseAllInPage = (CheckBox) ViewAccessController.getInstance().setupView(view,
                R.id.cbChooseAllInPage, AccessCodes.ActionCode.NVBH_DYNAMIC_DANHSACHKHACHHANG_CHECKBOX_ALL_IN_PAGE);
        ViewAccessController.getInstance().bindClickListener(cbChooseAllInPage, this);

        cbPendingCustomer = (CheckBox) ViewAccessController.getInstance().setupView(view,
                R.id.cbPendingCustomer, AccessCodes.ActionCode.NVBH_DYNAMIC_DANHSACHKHACHHANG_CHECKBOX_PENDING_CUSTOMER);
        ViewAccessController.getInstance().bindClickListener(cbPendingCustomer, this);

        cbPendingLineCustomer = (CheckBox) ViewAccessController.getInstance().setupView(view,
                R.id.cbPendingLineCustomer,
                AccessCodes.ActionCode.NVBH_DYNAMIC_DANHSACHKHACHHANG_CHECKBOX_PENDING_LINE_CUSTOMER);
        ViewAccessController.getInstance().bindClickListener(cbPendingLineCustomer, this);

        tbCusList = (DMSTableView) view.findViewById(R.id.tbCusList);
        // Registering the popup as the table listener routes page changes to onRowClick.
        tbCusList.setListener(this);

        tvCustomerName = (TextView) view.findViewById(R.id.tvCustomerName);
        tvCustomerName.setOnClickListener(this);
        tvCustomerCode = (TextView) view.findViewById(R.id.tvCustomerCode);
        tvCustomerCode.setOnClickListener(this);
        // The two column headers double as sort buttons handled in onClick.
        sortHeaders = new TextView[]{tvCustomerName, tvCustomerCode};


    }


    /**
     * Ticks "all in page" only if every customer on the current page is checked. For a page of
     * three with one unchecked, the scan stops at that item and the box is cleared.
     */
    public void updateChooseAllState() {
        boolean chooseAllInPage = true;

        int n = customerData.pageCustomers.size();
        for (int i = 0; i < n; i++) {
            CustomerItem item = customerData.pageCustomers.get(i);
            if (!item.checked) {
                chooseAllInPage = false;
                break;
            }
        }

        // An empty page leaves the checkbox as it was instead of treating "none" as "all".
        if (customerData.pageCustomers.size() == 0) return;

        if (chooseAllInPage) {
            cbChooseAllInPage.setChecked(true);
        } else {
            cbChooseAllInPage.setChecked(false);
        }
    }

    /**
     * Sets every customer in the full list, and every row in the shared selection list, to the
     * "choose all" state.
     */
    public void applyAllChecked() {
        int n = customerData.allCustomers.size();
        for (int i = 0; i < n; i++) {
            customerData.allCustomers.get(i).checked = allChecked;

            int m = selectedItems.size();
            for (int j = 0; j < m; j++) {
                selectedItems.get(j).selected = allChecked;
            }
        }
    }

    /**
     * Applies the "all in page" state to the current page's customers and to every selection row
     * whose customerId matches one of them.
     */
    public void applyAllInPageChecked() {
        int n = customerData.pageCustomers.size();
        for (int i = 0; i < n; i++) {
            customerData.pageCustomers.get(i).checked = allInPageChecked;

            int m = selectedItems.size();
            for (int j = 0; j < m; j++) {
                RowObject row = selectedItems.get(j);
                if (row.customerId == customerData.pageCustomers.get(i).customerId) {
                    row.selected = allInPageChecked;
                }
            }
        }
    }

    @Override
    public void onRowClick(View sender, Object data) {
        currentPage = tbCusList.getCurrentPage();
        listener.onItemAction(434, null, currentPage);
    }

    @Override
    public void onRowAction(int action, View view, Object data) {

    }


    /**
     * Copies each page customer's checked flag onto the selection rows with the same customerId;
     * rows for customers on other pages are left unchanged.
     */
    public void syncSelection() {
        int n = customerData.pageCustomers.size();
        for (int i = 0; i < n; i++) {
            int m = selectedItems.size();
            for (int j = 0; j < m; j++) {
                RowObject row = selectedItems.get(j);
                if (row.customerId == customerData.pageCustomers.get(i).customerId) {
                    row.selected = customerData.pageCustomers.get(i).checked;
                }
            }
        }
    }

    public void initDefaultChecks() {
        pendingCustomerChecked = true;
        cbPendingCustomer.setChecked(true);

        pendingLineChecked = true;
        cbPendingLineCustomer.setChecked(true);
    }

    /**
     * Every branch either changes local state or forwards an action code to the fragment, or does
     * both: 1 accept, 2 search, 3 select all, 435 and 436 pending toggles, 7 for any other view.
     */
    @Override
    public void onClick(View v) {

        if (v == btAccept) {
            // The pending filter runs before action 1 so the fragment receives selection rows that
            // are already cleared.
            applyPendingFilter();
            listener.onItemAction(1, btAccept, null);
        } else if (v == btSearch) {
            String keyword = edCustomer.getText().toString();
            listener.onItemAction(2, btSearch, keyword);
        } else if (v == cbChooseAll) {
            allChecked = cbChooseAll.isChecked();
            applyAllChecked();
            listener.onItemAction(3, btSearch, allChecked);
        } else if (v == cbChooseAllInPage) {
            allInPageChecked = cbChooseAllInPage.isChecked();
            applyAllInPageChecked();
            // Both select-all boxes report action 3 with the search button as the view; only the
            // boolean value differs.
            listener.onItemAction(3, btSearch, allInPageChecked);
        } else if (v == cbPendingCustomer) {
            pendingCustomerChecked = cbPendingCustomer.isChecked();
            listener.onItemAction(435, cbPendingCustomer, cbPendingCustomer.isChecked());
        } else if (v == cbPendingLineCustomer) {
            pendingLineChecked = cbPendingLineCustomer.isChecked();
            listener.onItemAction(436, cbPendingLineCustomer, cbPendingLineCustomer.isChecked());
        } else if (v == tvCustomerCode) {
            // Each header click flips its own direction flag, so the first click sorts ascending
            // and the next descending.
            sortByCodeAsc = !sortByCodeAsc;
            sortByColumn(tvCustomerCode, sortByCodeAsc, "CUSTOMER_CODE");
        } else if (v == tvCustomerName) {
            sortByNameAsc = !sortByNameAsc;
            sortByColumn(tvCustomerName, sortByNameAsc, "CUSTOMER_NAME");
        } else {
            // Any other view routed here sends action 7 and returns both pending filters to their
            // checked default.
            listener.onItemAction(7, v, null);
            cbPendingCustomer.setChecked(true);
            pendingCustomerChecked = true;
            cbPendingLineCustomer.setChecked(true);
            pendingLineChecked = true;

        }
    }

    /**
     * Any editor action, whatever its id, runs the search (action 2) and hides the keyboard;
     * returning true consumes the event.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        listener.onItemAction(2, btSearch, edCustomer.getText().toString());
        DialogUtils.hideKeyboard(activity);
        return true;
    }

    /**
     * Rebuilds the table for one page. Paging is refreshed only when autoRefreshPage is set, so a
     * bind triggered by a page change keeps the existing page count.
     */
    public void bindData(ArrayList<RowObject> selectedItems, CustomerListData data, int currentPage, int totalPage,
                         boolean autoRefreshPage) {

        this.customerData = data;
        // The popup keeps the caller's list object, so selection changes made here are visible to
        // the fragment without being copied back.
        this.selectedItems = selectedItems;

        if (autoRefreshPage) {
            tbCusList.updatePaging(totalPage, currentPage);
        }
        tbCusList.clearRows();

        // Row numbers continue across pages, ten per page: page 4 starts at (4 - 1) * 10 + 1 = 31.
        int pagingNumber = (tbCusList.getPagingControl().getCurrentPage() - 1)
                * 10 + 1;

        int n = 0;
        if (customerData.pageCustomers.size() > 0) {
            n = customerData.pageCustomers.size();
            for (int i = 0; i < n; i++) {
                CustomerRowView row = new CustomerRowView(getContext(), this);
                int m = selectedItems.size();
                // Restores the tick from the selection rows; with no break, the last matching row
                // wins when several share a customerId.
                for (int j = 0; j < m; j++) {
                    if (customerData.pageCustomers.get(i).customerId == selectedItems.get(j).customerId) {
                        customerData.pageCustomers.get(i).checked = selectedItems.get(j).selected;
                    }
                }

                row.bindItem(pagingNumber, this.customerData.pageCustomers.get(i));
                pagingNumber++;
                tbCusList.addRow(row);
            }
        } else {
            tbCusList.showEmptyView();
        }

        // Runs after the rows are built so the "all in page" box reflects the restored ticks.
        updateChooseAllState();
    }

    public void clearSearch() {
        edCustomer.setText("");
    }


    /**
     * Only when both pending boxes are unchecked, every selection row with type 0 is deselected.
     * The clearing runs inside the page loop, so it happens only when the current page has at
     * least one customer.
     */
    public void applyPendingFilter() {
        if (!pendingCustomerChecked && !pendingLineChecked) {
            int n = customerData.pageCustomers.size();
            for (int i = 0; i < n; i++) {
                int m = selectedItems.size();
                for (int j = 0; j < m; j++) {
                    RowObject row = selectedItems.get(j);
                    if (row.type == 0) {
                        row.selected = false;
                    }
                }
            }
        }
    }

}
