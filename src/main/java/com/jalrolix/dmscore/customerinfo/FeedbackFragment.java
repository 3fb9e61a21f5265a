/*
 * Lists a customer's feedback entries in a paged table and lets the user mark an entry done,
 * delete it, or open other customer screens. onAttach reads the customer and a supervisor flag
 * from the fragment arguments; onCreateView applies access rules and requests page 1. Data
 * requests are dispatched with codes 42 (load page), 91 (update) and 95 (delete), and
 * handleResponseData switches on the same codes, so the two must stay in sync.
 * feedbackData.currentPage carries the paging state: 0 or -1 makes the next load response reset
 * paging and store the groups, while a positive value keeps them.
 */
package com.jalrolix.dmscore.customerinfo;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.Feedback;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.SaleActionHandler;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.util.Vector;

/**
 * Feed Back in view of customer information (for sup and salesman)
 *
 */
public class FeedbackFragment extends BaseFragment implements RowListener,
        ItemClickListener {

    /**
     * Action codes for dialog and item clicks share the onItemAction switch with
     * ACTION_CONFIRM_DELETE and ACTION_ENABLE_ROW, so values must not collide.
     */
    private static final int CLICK_CUSTOMER_INFO = 12;
    private static final int CLICK_FEEDBACK_FORM = 13;
    private static final int CLICK_HISTORY = 14;
    public static final int ACTION_CONFIRM_DELETE = 0;
    public static final int ACTION_ENABLE_ROW = 1;
    public static final int ACTION_THREE = 3;
    public static final int ACTION_FOUR = 4;

    Button feedbackButton;
    TextView cusCodeView;
    TextView cusNameView;
    private Customer customer;
    DMSTableView feedbackTable;
    /**
     * Shared by the load response handler, refreshTable and each row's bind; every page response
     * replaces its feedbackItems.
     */
    private FeedbackData feedbackData = new FeedbackData();
    /**
     * Read from the arguments; a supervisor loads feedback without a staff filter and gets a
     * different title and access screen.
     */
    private boolean supervisor = false;

    int[] columnWidths = {45, 413, 120, 120, 120, 60, 60};
    String[] headerTitles = {StringUtils.getString(R.string.TEXT_STT), StringUtils.getString(R.string.CONTENT), StringUtils.getString(R.string.TEXT_FEEDBACK_TYPE),
            StringUtils.getString(R.string.TEXT_REMIND_DATE), StringUtils.getString(R.string.TEXT_DONE_DATE), " ", " "};


    private void setupTable() {
        CustomerFeedbackRow header = new CustomerFeedbackRow(activity, this);
        feedbackTable.setHeader(header);
    }

    /**
     * The arguments must hold "customerDTO" and may hold "supervisor"; onAttach reads both.
     */
    public static FeedbackFragment newInstance(Bundle data) {
        FeedbackFragment f = new FeedbackFragment();
        f.setArguments(data);
        return f;
    }

    /**
     * Refresh data control, used to refresh filtered report data
     */
    private void refreshTable() {
        // Old rows are cleared first so that a page response replaces the list instead of
        // extending it.
        feedbackTable.clearRows();

        // On a first load or a reload the paging control is rebuilt from selectedIndex; otherwise
        // it is moved to the page stored by onRowClick.
        if (feedbackData.currentPage <= 0) {
            feedbackTable.updatePaging(feedbackData.selectedIndex, 1);
        } else
            feedbackTable.getPagingControl().setCurrentPage(feedbackData.currentPage);
        // For example, page 3 starts numbering at (3 - 1) * 10 + 1 = 21; an empty page shows the
        // table's empty view instead of rows.
        if (feedbackData.feedbackItems.size() > 0) {
            // row numbering continues across pages of 10 items
            int stt = (feedbackTable.getPagingControl().getCurrentPage() - 1) * 10
                    + 1;

            int size = feedbackData.feedbackItems.size();

            for (int i = 0; i < size; i++) {

                CustomerFeedbackRow rowTmp = new CustomerFeedbackRow(
                        activity, this);
                rowTmp.bind(stt, feedbackData.feedbackItems.get(i), feedbackData);
                feedbackTable.addRow(rowTmp);
                stt++;
            }
        } else {
            feedbackTable.showEmptyView();
        }
    }

    /**
     * update feedBack
     *
     * @param feedBack
     */
    private void updateFeedback(Feedback feedBack) {
        // The progress dialog is closed by dismissAllDialogs when the response comes back.
        activity.showProgressDialog(StringUtils.getString(R.string.loading), false);
        ThreadState data = new ThreadState();
        data.listener = this;
        // Code 91 sends the response to the update branch of handleResponseData, which shows a
        // success message and reloads page 1.
        data.requestCode = 91;
        data.data = feedBack;
        data.silent = false;
        ActionNavigator.getInstance().dispatch(data);
    }

    /**
     * load feedback mode
     *
     * @param pageFrom
     * @param pageTo
     */
    private void loadFeedbackPage(int pageFrom, int pageTo) {
        activity.showProgress(StringUtils.getString(R.string.loading));
        Bundle bundle = new Bundle();
        // The state, type and done_date filters are sent empty.
        bundle.putString("state", "");
        bundle.putString("type", "");
        // A supervisor sends an empty staffId; a salesman sends their own staff id from the global
        // profile.
        if (supervisor) {
            bundle.putString("staffId", "");
        } else {
            bundle.putString(
                    "staffId",
                    String.valueOf(GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId()));
        }
        // customer must be non-null here; it is set from the arguments in onAttach.
        bundle.putString("cusID",
                customer.getCustomerIdAsString());
        bundle.putString("done_date", "");
        // Fresh loads pass (1, 1) and paging passes (current page, 0); the second value is stored
        // under the getTotalPage key.
        bundle.putInt("page", pageFrom);
        bundle.putInt("getTotalPage", pageTo);
        // send request to server
        ThreadState data = new ThreadState();
        // Code 42 is answered with a FeedbackData, which handleResponseData reads.
        data.requestCode = 42;
        data.listener = this;
        data.data = bundle;
        ActionNavigator.getInstance().dispatch(data);
    }

    /**
     * Goi man hinh thong tin khach hang
     *
     * @return: void
     */
    private void openCustomerInfo() {
        ThreadState data = new ThreadState();
        data.listener = this;

        Bundle b = new Bundle();
        // Passes on the customer and the supervisor flag; this target goes through
        // SaleActionHandler, while the other targets use ActionNavigator.
        b.putSerializable("customerDTO", customer);
        b.putBoolean("supervisor", supervisor);
        data.data = b;
        data.requestCode = 107;
        SaleActionHandler.getInstance().navigate(data);
    }

    /**
     * mo form gop y
     *
     * @param cus
     */
    private void openFeedbackForm(Customer cus) {
        Bundle b = new Bundle();
        b.putSerializable("customerDTO", cus);
        b.putBoolean("supervisor", supervisor);
        ThreadState data = new ThreadState();
        data.listener = this;
        data.data = b;
        data.requestCode = 148;
        ActionNavigator.getInstance().navigate(data);
    }

    @Override
    public void handleResponse(ResponseEvent dataResponse) {
        // Dialogs are closed before the base class handles the response, so no loading dialog is
        // left open.
        activity.dismissAllDialogs();
        super.handleResponse(dataResponse);
    }

    @Override
    public void handleResponseData(ResponseEvent dataResponse) {
        activity.dismissAllDialogs();
        switch (dataResponse.getRequest().requestCode) {
            case 42:
                // For code 42 the response data must be a FeedbackData, or this cast throws.
                FeedbackData d = (FeedbackData) dataResponse.getData();
                feedbackData.feedbackItems = d.feedbackItems;

                // Groups and selectedIndex are taken only from a fresh load, so paging responses
                // keep the values received with page 1.
                if (feedbackData.currentPage <= 0) {
                    feedbackData.selectedIndex = d.selectedIndex;
                    feedbackData.feedbackGroups = d.feedbackGroups;
                }
                refreshTable();
                break;
            case 91:
                activity.showMessageDialog(StringUtils
                        .getString(R.string.TEXT_UPDATE_FEEDBACK_SUCC));
                // Setting -1 before reloading makes the next load response reset paging and
                // refresh the groups now that the list has changed.
                feedbackData.currentPage = -1;
                loadFeedbackPage(1, 1);
                break;
            case 95:
                activity.showMessageDialog(StringUtils
                        .getString(R.string.TEXT_DELETE_FEEDBACK_SUCC));
                feedbackData.currentPage = -1;
                loadFeedbackPage(1, 1);
                break;
            default:
                super.handleResponseData(dataResponse);
                break;
        }
    }

    /**
     * On broadcast received.
     *
     * @param action the broadcast action
     * @param extras the broadcast extras
     */
    @Override
    protected void onBroadcastReceived(int action, Bundle extras) {

        switch (action) {
            // Reloads page 1 only while this fragment is visible; otherwise the broadcast has no
            // effect.
            case 169:
                if (this.isVisible()) {
                    feedbackData.currentPage = -1;
                    loadFeedbackPage(1, 1);
                }
                break;
            default:
                super.onBroadcastReceived(action, extras);
                break;
        }
    }

    @Override
    public void onItemAction(int id, View v, Object data) {
        switch (id) {

            // data is the Vector built in onRowAction case 95, holding the Feedback at index 0 and
            // the row view at index 1.
            case ACTION_CONFIRM_DELETE:
                Vector<?> vt = (Vector<?>) data;
                Feedback feedback = (Feedback) vt.elementAt(0);
                View rowView = (View) vt.elementAt(1);
                // Status 0, stamped with the current date and staff id, is sent as the delete; the
                // row view travels with the request in params.view.
                feedback.setStatus(0);
                feedback.setUpdateDate(DateUtils
                        .formatCurrentDate("yyyy-MM-dd HH:mm:ss"));
                feedback.setUpdateUser(String.valueOf(GlobalInfo.getInstance()
                        .getProfile().getStaffInfo().getStaffId()));
                activity.showLoading();
                ThreadState params = new ThreadState();
                params.listener = this;
                params.requestCode = 95;
                params.data = feedback;
                params.view = rowView;
                params.silent = false;
                ActionNavigator.getInstance().dispatch(params);
                break;
            case ACTION_ENABLE_ROW:
                ((View) ((Vector) data).elementAt(1)).setEnabled(true);
                break;
            case CLICK_CUSTOMER_INFO:
                DialogUtils.hideKeyboard(getActivity());
                // chi toi view thong tin khach hang
                openCustomerInfo();
                break;
            case CLICK_FEEDBACK_FORM:
                DialogUtils.hideKeyboard(getActivity());
                // chi toi view gop y
                openFeedbackForm(customer);
                break;
            case CLICK_HISTORY:
                DialogUtils.hideKeyboard(getActivity());
                openCustomerHistory();
                break;
            default:
                break;
        }
        // Runs for every id, including those already handled above.
        super.onItemAction(id, v, data);
    }

    @Override
    public void onRowAction(int status, View row, Object data) {
        switch (status) {
            case 91:
                // Code 91 events come from the done checkbox; unchecking it does nothing.
                CheckBox ckbStatus = (CheckBox) row;
                if (ckbStatus.isChecked()) {
                    // Disabled at once so that another tap cannot send a second update while this
                    // one is running.
                    ckbStatus.setEnabled(false);

                    Feedback feedBack = (Feedback) data;
                    feedBack.setDoneDateValue(DateUtils
                            .getCurrentDateTime());
                    feedBack.setUpdateDate(DateUtils
                            .getCurrentDateTime());
                    feedBack.setUpdateUser(String.valueOf(GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId()));
                    // Status 1 together with the done date marks the entry as done before it is
                    // sent.
                    feedBack.setStatus(1);
                    updateFeedback(feedBack);
                }

                break;

            case 95:
                // The row stays disabled while the confirm dialog is open; ACTION_ENABLE_ROW
                // re-enables it on close, and ACTION_CONFIRM_DELETE sends the delete.
                row.setEnabled(false);
                Feedback fb = (Feedback) data;
                Vector<Object> callParams = new Vector<Object>();
                callParams.add(fb);
                callParams.add(row);
                DialogUtils.showConfirmDialog(
                        this, activity,
                        StringUtils.getString(R.string.TEXT_QUESTION_DELETE),
                        StringUtils.getString(R.string.TEXT_BUTTON_AGREE), ACTION_CONFIRM_DELETE,
                        StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), ACTION_ENABLE_ROW, callParams, false,
                        false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRowClick(View row, Object data) {
        // The table reports paging events with itself as the row, so clicks on other rows are
        // ignored here.
        if (row == feedbackTable) {
            feedbackData.currentPage = feedbackTable.getPagingControl()
                    .getCurrentPage();
            // The page is stored first, so refreshTable moves the paging control to it and the
            // existing groups are kept.
            loadFeedbackPage(feedbackData.currentPage, 0);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must be a GlobalBaseActivity; if the arguments lack "customerDTO",
        // customer is null.
        this.activity = (GlobalBaseActivity) getActivity();
        customer = (Customer) getArguments().getSerializable("customerDTO");
        supervisor = getArguments().getBoolean("supervisor", false);
    }

    /**
     * Handle Click control
     *
     * @param viewClicked
     */
    @Override
    public void onClick(View viewClicked) {
        // Only the feedback button is handled here; other clicks go to the base class.
        if (viewClicked == feedbackButton) {
            Bundle b = new Bundle();
            b.putSerializable("customerDTO", customer);
            b.putInt("FROM", 1);
            ThreadState params = new ThreadState();
            params.requestCode = 272;
            params.listener = this;
            params.data = b;
            ActionNavigator.getInstance().navigate(params);
        } else {
            super.onClick(viewClicked);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(
                R.layout.layout_customer_feed_back_list_fragment, container,
                false);
        View view = super.onCreateView(inflater, v, savedInstanceState);
        hideHeader();
        activity.saveTitle(StringUtils
                .getString(R.string.TITLE_VIEW_FEEDBACK));
        // For a supervisor this title replaces the one saved just above, and the access config is
        // loaded for a different screen code.
        if (supervisor) {
            activity.saveTitle(StringUtils
                    .getString(R.string.TEXT_FEEDBACK));
            ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_GOPY);
        } else {
            ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_GIAOVANDE);
        }
        // The screen's access config must be loaded before this lookup, which resolves the button
        // through ViewAccessController with its action code.
        feedbackButton = (Button) ViewAccessController.getInstance().setupView(view, R.id.btFeedBack, AccessCodes.ActionCode.NVBH_GOPY_THEMGOPY);
        ViewAccessController.getInstance().bindClickListener(feedbackButton, this);
        if (supervisor) {
            ViewAccessController.getInstance().applyAccessOverride(feedbackButton,
                    1);
        } else {
            ViewAccessController.getInstance().applyAccessOverride(feedbackButton,
                    2);
        }


        cusCodeView = view.findViewById(R.id.tvCusCode);
        cusNameView = view.findViewById(R.id.tvCusName);
        feedbackTable = view.findViewById(R.id.tbCusFeedBack);
        // The listener is set before the first load so that paging events reach onRowClick.
        feedbackTable.setListener(this);
        setupTable();
        if (customer != null) {
            cusCodeView.setText(customer.customerCode);
            cusNameView.setText(customer.customerName);
        }
        // The initial load runs with currentPage still 0, so its response sets up paging and the
        // groups.
        loadFeedbackPage(1, 1);
        return view;
    }

    /**
     * chuyen den history cua khach hang
     */
    public void openCustomerHistory() {
        ThreadState data = new ThreadState();
        data.listener = this;

        Bundle b = new Bundle();
        // Sends the raw customerId, while loadFeedbackPage sends getCustomerIdAsString.
        b.putString("cusID",
                String.valueOf(customer.customerId));
        b.putBoolean("supervisor", supervisor);
        data.data = b;
        data.requestCode = 38;
        ActionNavigator.getInstance().navigate(data);
    }
}
