/*
 * Runs the sales staff's home screen. It builds a grouped side menu whose groups and items depend
 * on isSpecialShop, sends the startup requests (staff profile, staff and shop config, customer
 * list) and handles their responses by request code in handleActionResult. It also drives the
 * end-of-visit flow: a time check, a CheckOutTask that computes the visit duration, a confirm
 * dialog, and then checkEndVisit, which pages the customer's open problems into a dialog and
 * reports Pass or Detail to a SalesPersonCallback. The close-door photo path runs from a distance
 * check, through the camera result 999, to an upload under request 163, with the flags
 * awaitingPhoto and photoReturned marking each step. Most state is read from and written to the
 * shared GlobalInfo profile, especially its current action and current customer.
 */
package com.jalrolix.dmscore.view.main;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.jalrolix.dmscore.album.ClaimDetailFragment;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.MenuGroupBuilder;
import com.jalrolix.dmscore.model.MenuItem;
import com.jalrolix.dmscore.model.ActionLog;
import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.PhotoUploadRequest;
import com.jalrolix.dmscore.model.ShopLockTable;
import com.jalrolix.dmscore.model.StockLock;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.model.report.ProblemFeedbackData;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.SaleActionHandler;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.album.ImageListFragment;
import com.jalrolix.dmscore.feedback.SupervisorFollowProblemFragment;
import com.jalrolix.dmscore.customerinfo.CustomerListFragment;
import com.jalrolix.dmscore.inventory.device.LostEquipmentCustomerFragment;
import com.jalrolix.dmscore.document.ui.PromotionListFragment;
import com.jalrolix.dmscore.sale.statistic.view.SalesStatisticsPreFragment;
import com.jalrolix.dmscore.feedback.PostFeedbackFragment;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.AppLogger2;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.ImageCapture;
import com.jalrolix.dmscore.util.GeoPoint;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.TransactionProcessManager;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.dmscore.view.sale.order.CreateCustomerFeedbackFragment;
import com.jalrolix.dmscore.view.sale.order.ProblemFeedbackRow;
import com.jalrolix.dmscore.view.sale.order.RemainProductFragment;
import com.jalrolix.dmscore.view.sale.order.SalePurchaseHistoryFragment;
import com.jalrolix.dmscore.view.sale.order.SaleOrderFragment;
import com.jalrolix.dmscore.view.sale.order.TakeEquipmentPhotoFragment;
import com.jalrolix.dmscore.view.sale.order.VoteDisplayPresentProductView;
import com.jalrolix.dmscore.view.sale.order.VoteKeyShopFragment;
import com.jalrolix.dmscore.view.sale.statistic.GeneralStatisticsFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Acts as the listener for its own dialogs (onDialogAction), for the problem dialog's buttons
 * (onClick), for the side menu list (onItemClick) and for every request it dispatches with itself
 * as listener.
 */
public class SalesPersonActivity extends RoleActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Dialog action codes handled in onDialogAction. DIALOG_OK_CODE comes from
     * showCameraCloseDoorNotice, DIALOG_AGREE_CODE and DIALOG_CANCEL_CODE from
     * handleOrderExitConfirm, the two visit codes from showVisitEndDialog, and
     * DIALOG_EXIT_VISITED_CODE from the order-exit confirm when the edit state is 2.
     */
    public final static int DIALOG_OK_CODE = 13;
    public final static int DIALOG_AGREE_CODE = 14;
    public final static int DIALOG_CANCEL_CODE = 15;
    private static final int DIALOG_VISIT_AGREE_CODE = 16;
    private static final int DIALOG_VISIT_CLOSE_CODE = 17;
    private static final int DIALOG_EXIT_VISITED_CODE = 18;

    /**
     * Holds the most recently created activity. It is written in onCreate before the base setup
     * runs and read through getInstance3, which returns null until the first onCreate. It is
     * volatile so a read from another thread sees the latest write.
     */
    private static volatile SalesPersonActivity instance;

    /**
     * customer problems control
     */
    private AlertDialog problemDialog;
    /**
     * Created only inside showProblemDialog. showProblemList and ProblemTableListener use it
     * without a null check, so they rely on showProblemDialog having run first; checkEndVisit
     * keeps that order.
     */
    private DMSTableView customerTable;
    private Button detailButton;
    private Button passButton;
    private TextView titleView;

    public boolean visitPending = false;

    /**
     * Set when the camera is launched from DIALOG_OK_CODE. Result code 999 is only handled here
     * while this is true, and that handler clears it and sets photoReturned.
     */
    boolean awaitingPhoto = false;
    /**
     * Set when the close-door photo result arrives. It is set even when the photo was cancelled.
     * The next success or error response for request 163 clears it and only dismisses dialogs,
     * skipping the base handling.
     */
    boolean photoReturned = false;
    /**
     * -1 means no page has been shown yet. showProblemList then starts at page 1. checkEndVisit
     * resets it to 1 and the row listener overwrites it from the paging control.
     */
    private int currentPage = -1;

    boolean pendingRefresh = false;

    /**
     * Kept after use. It receives onPass when the 311 response has no problems or Pass is pressed,
     * and onDetail when Detail is pressed.
     */
    private SalesPersonCallback visitCallback = null;

    /**
     * Answer of the open-problem check. Neither method is called when the visit already has an end
     * time.
     */
    public interface SalesPersonCallback {
        void onPass();

        void onDetail();
    }

    /** Answer of showSaveOrderConfirm to the order screen. */
    public interface SaveOrderCallback {
        void onCancel();

        void onAccept();
    }

    /** Set by the feedback screen once the visit's feedback is sent. */
    public boolean feedbackSent = false;

    /**
     * Derived from staff type 10 in onAdapterReady. Both menu builders branch on it, so it must be
     * set before onMenuReady runs, and the group positions each builder produces depend on the
     * same value.
     */
    private boolean isSpecialShop = false;

    /**
     * On a row click it reads the page the table's paging control now shows, stores it in
     * currentPage and requests that page of problems for the current visit's staff and customer.
     * The 311 response then redraws the table at that page.
     */
    class ProblemTableListener implements RowListener {

        @Override
        public void onRowClick(View v, Object data) {
            ActionLog ac = GlobalInfo.getInstance().getProfile().getCurrentAction();
            int staffId = ac.staffId;
            long cusId = ac.customer.customerId;
            currentPage = customerTable.getPagingControl().getCurrentPage();
            requestCustomerPage(staffId, cusId, currentPage);

        }

        @Override
        public void onRowAction(int code, View v, Object data) {
        }
    }

    /**
     * Sends the staff's shop id and staff id (the int made a string with + "") as background
     * request 349. The response is stored in GlobalInfo through setPRoleProfile. Called from
     * onCreate and from action 169, always together with requestShopConfig.
     */
    private void requestStaffConfig() {
        Bundle data = new Bundle();
        data.putString("shopId", GlobalInfo.getInstance().getProfile().getStaffInfo()
                .getShopId());
        data.putString("staffId", GlobalInfo.getInstance().getProfile().getStaffInfo()
                .getStaffId() + "");
        dispatchBackgroundRequest(data, 349, ActionNavigator.getInstance());
    }

    /**
     * Same parameters as requestStaffConfig, but sent through dispatchBundleAction as request 348.
     * The response is stored in GlobalInfo through setShopInfo.
     */
    private void requestShopConfig() {
        Bundle data = new Bundle();
        data.putString("shopId", GlobalInfo.getInstance().getProfile().getStaffInfo()
                .getShopId());
        data.putString("staffId", GlobalInfo.getInstance().getProfile().getStaffInfo()
                .getStaffId() + "");
        dispatchBundleAction(data, 348, ActionNavigator.getInstance());
    }

    /**
     * Keeps the page already chosen when currentPage is set; otherwise it starts at page 1 and
     * records that page. The page count comes from the response's pageCount.
     */
    private void showProblemList(ProblemFeedbackData data) {

        if (currentPage != -1) {
            customerTable.updatePaging(data.pageCount, currentPage);
            customerTable.getPagingControl().setCurrentPage(currentPage);
        } else {
            customerTable.updatePaging(data.pageCount, 1);
            currentPage = customerTable.getPagingControl().getCurrentPage();
        }
        // Rows are cleared before filling, so a page change replaces the rows instead of adding to
        // them.
        customerTable.clearRows();
        // Rows are numbered across pages at 10 per page. For example, page 3 starts at (3 - 1) *
        // 10 + 1 = 21, so its rows read 21, 22, and so on.
        int no = (customerTable.getPagingControl().getCurrentPage() - 1)
                * 10 + 1;
        if (data.items.size() > 0) {
            for (int i = 0, s = data.items.size(); i < s; i++) {
                ProblemFeedbackRow row = new ProblemFeedbackRow(this);
                row.bindFeedback(no, data.items.get(i));
                no++;
                customerTable.addRow(row);
            }
        } else {
            // Reached only when the 311 handler shows the list with no items, which happens when
            // no visitCallback is set.
            customerTable.showEmptyView();
        }
    }

    /**
     * Marks object type "1" as the pending request and then requests the sale list (action 11). It
     * runs right after a close-door photo is captured and before the upload starts.
     */
    private void reloadMainContent() {
        setPendingRequest("1", null, null, this);
        requestSaleList();
    }

    public static void setInstance(SalesPersonActivity activity) {
        instance = activity;
    }

    /**
     * Builds the dialog once and reuses it on later calls; only the title text is set again each
     * time. Nothing is shown here: the 311 handler shows it when there are problems to list.
     */
    private void showProblemDialog(Customer customer) {
        if (problemDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.DarkAlertDialog);
            // Not cancelable, so the only ways out are the Pass and Detail buttons, which route
            // through onClick to visitCallback.
            builder.setCancelable(false);
            View v = getLayoutInflater().inflate(R.layout.layout_list_problems_feedback,
                    null);
            customerTable = (DMSTableView) v.findViewById(R.id.tbListProblems);
            customerTable.setListener(new ProblemTableListener());

            detailButton = (Button) v.findViewById(R.id.btDetail);
            detailButton.setOnClickListener(this);

            passButton = (Button) v.findViewById(R.id.btnPass);
            passButton.setOnClickListener(this);

            titleView = (TextView) v.findViewById(R.id.tvTitle);

            // Only the header row is taken from this ProblemFeedbackRow (see bindTableAdapter).
            // Data rows are created per item in showProblemList.
            bindTableAdapter(customerTable, new ProblemFeedbackRow(this));
            builder.setView(v);
            problemDialog = builder.create();
            Window window = problemDialog.getWindow();
            // An alpha of 0 makes the window background fully transparent, so only the inflated
            // layout's own background shows.
            window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
            window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }

        SpannableTextBuilder sb = new SpannableTextBuilder();
        sb.append(StringUtils.getString(R.string.TEXT_PROBLEMS_NEED_DO), ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);
        // The title reads as the prefix text, then "code - name" in bold for the given customer.
        sb.append(" " + customer.customerCode + " - " + customer.customerName, ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);
        titleView.setText(sb.build());
    }

    /**
     * Builds two copies of the upload data: params, a flat Vector of alternating key and value
     * strings, and a PhotoUploadRequest sent as the payload. It marks the current customer as
     * visited-closed and dispatches request 163 to SaleActionHandler with this activity as
     * listener. The response arrives in handleActionResult or handleErrorResponse, where
     * photoReturned ends the flow.
     */
    private void uploadTakenPhoto() {
        // uploading
        showProgress(StringUtils.getString(R.string.loading));
        Vector<String> params = new Vector<String>();

        params.add("staffId");
        params.add(Integer.toString(GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId()));

        params.add("shopId");
        // An empty shop id is sent as "1". The same fallback is used for photoTaken.shopId below,
        // so both copies agree.
        if (!StringUtils.isEmpty(GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId())) {
            params.add(GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId());
        } else {
            params.add("1");
        }
        // The file name and path keys are added only when a capture file exists.
        if (captureFile != null) {
            params.add("fileName");
            params.add(captureFile.getName());
            params.add("taken_photo");
            params.add(captureFile.getAbsolutePath());
        }
        PhotoUploadRequest photoTaken = new PhotoUploadRequest();
        try {
            // When the customer id does not parse as a long, the catch logs the error, the
            // remaining payload fields and object keys stay unset, and the request is still
            // dispatched below.
            photoTaken.objectId = Long.parseLong(GlobalInfo.getInstance().getProfile().getCurrentAction().customer
                    .getCustomerIdAsString());
            photoTaken.objectType = 0;
            photoTaken.mediaType = 0;
            photoTaken.url = captureFile.getAbsolutePath();
            photoTaken.thumbUrl = captureFile.getAbsolutePath();
            photoTaken.createDate = DateUtils.getCurrentDate();
            photoTaken.createUser = GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffCode();
            photoTaken.lat = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
            photoTaken.lng = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();
            photoTaken.status = 1;
            photoTaken.fileSize = captureFile.length();
            photoTaken.staffId = GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId();
            if (!StringUtils.isEmpty(GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId()))
                photoTaken.shopId = Integer.valueOf(GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId());
            else
                photoTaken.shopId = 1;
            params.add("objectId");
            params.add(GlobalInfo.getInstance().getProfile().getCurrentAction().customer.getCustomerIdAsString());
            params.add("objectType");
            params.add(String.valueOf(photoTaken.objectType));
            params.add("mediaType");
            params.add(String.valueOf(photoTaken.mediaType));
            params.add("url");
            params.add(String.valueOf(photoTaken.url));
            params.add("thumbUrl");
            params.add(String.valueOf(photoTaken.thumbUrl));
            params.add("createDate");
            params.add(String.valueOf(photoTaken.createDate));
            params.add("createUser");
            params.add(String.valueOf(photoTaken.createUser));
            params.add("lat");
            params.add(String.valueOf(photoTaken.lat));
            params.add("lng");
            params.add(String.valueOf(photoTaken.lng));
            params.add("fileSize");
            params.add(String.valueOf(photoTaken.fileSize));
            params.add("cusCode");
            params.add(GlobalInfo.getInstance().getProfile().getCurrentAction().customer.getCustomerCode());
            params.add("status");
            params.add("1");
        } catch (NumberFormatException e) {
            DebugLog.warn("", CrashHandler.getStackTraceText(e));
        }

        // The local visit status is set to VISITED_CLOSED before the upload's result is known.
        CustomerListItem customerListItem = GlobalInfo.getInstance().getProfile().getCurrentCustomer();
        if (customerListItem != null) {
            customerListItem.visitStatus = CustomerListItem.VisitStatus.VISITED_CLOSED;
        }

        ThreadState threadState = new ThreadState();
        threadState.requestCode = 163;
        threadState.data = params;
        threadState.payload = photoTaken;
        threadState.listener = this;

        SaleActionHandler.getInstance().dispatch(threadState);

    }

    /**
     * Request 331 for the customer's details. A non-null ActionLog in the response leads to
     * handleOrderEnd.
     */
    private void requestCustomerInfo(String customerId) {
        ThreadState threadState = new ThreadState();
        Bundle data = new Bundle();
        data.putString("staffId",
                String.valueOf(GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId()));
        data.putString("cusID", customerId);
        data.putString("shopId", GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId());
        threadState.data = data;
        threadState.requestCode = 331;
        threadState.listener = this;
        ActionNavigator.getInstance().dispatch(threadState);
    }

    /**
     * Request 142 with a key/value Vector. The response becomes the profile's current action and,
     * if a visit is still open, resumes it (see case 142).
     */
    private void requestStaffProfile() {
        ThreadState threadState = new ThreadState();

        Vector<String> data = new Vector<String>();
        data.add("staffId");
        data.add(String.valueOf(GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId()));
        data.add("shopId");
        data.add(String.valueOf(GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId()));

        threadState.data = data;
        threadState.requestCode = 142;
        threadState.listener = this;
        ActionNavigator.getInstance().dispatch(threadState);
    }

    /**
     * Computes the visit duration text off the UI thread. A progress dialog shows before the work;
     * after it, all dialogs are closed and the end-visit dialog opens with the result. Only the
     * first customer passed in is used.
     */
    private class CheckOutTask extends AsyncTask<Customer, String, String> {


        @Override
        protected String doInBackground(Customer... params) {
            return DateUtils.getVisitDurationText(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            dismissAllDialogs();
            showVisitEndDialog(result);
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {

            showProgress(StringUtils.getString(R.string.TEXT_ENDING_TIME));
        }

    }

    /**
     * The confirm-to-end dialog appears only when high-accuracy GPS is enabled for this customer,
     * with agree and close buttons sending DIALOG_VISIT_AGREE_CODE or DIALOG_VISIT_CLOSE_CODE.
     * Otherwise a one-button message says the visit is not completed, and no end step follows from
     * it.
     */
    private void showVisitEndDialog(String result) {
        //Check GPS
        ActionLog ac = GlobalInfo.getInstance().getProfile().getCurrentAction();

        boolean isHighAccuracy = GlobalBaseActivity.isHighAccuracyGpsEnabled(ac.customer.getCustomerIdAsString());
        if (isHighAccuracy) {
            SpannableTextBuilder sb = new SpannableTextBuilder();
            sb.append(StringUtils.getString(R.string.TEXT_ALREADY_VISIT_CUSTOMER), ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);

            // The code and the name are each added only when non-empty, but the " - " separator is
            // always added, so a missing name still leaves "code - ".
            if (!StringUtils.isEmpty(ac.customer.customerCode)) {
                sb.append(" " + ac.customer.customerCode, ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);
            }
            sb.append(" - ", ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);
            if (!StringUtils.isEmpty(ac.customer.customerName)) {
                sb.append(ac.customer.customerName, ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);
            }
            sb.append(" " + StringUtils.getString(R.string.TEXT_IN) + " ", ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);
            // The duration shown is formatted from the action's start time and the text the
            // CheckOutTask computed.
            sb.append(DateUtils.formatVisitDuration(ac.startTime, result), ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);
            sb.append(StringUtils.getString(R.string.TEXT_ASK_END_VISIT_CUSTOMER), ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);

            DialogUtils.showTwoButtonDialogFull(this, sb.build(), StringUtils.getString(R.string.TEXT_BUTTON_AGREE),
                    DIALOG_VISIT_AGREE_CODE, StringUtils.getString(R.string.TEXT_BUTTON_CLOSE),
                    DIALOG_VISIT_CLOSE_CODE, null, true, true);
        } else {
            // tat GPS
            SpannableTextBuilder sb = new SpannableTextBuilder();
            sb.append(StringUtils.getString(R.string.TEXT_VISITING_NOT_COMPLETED_1), ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);
            if (!StringUtils.isEmpty(ac.customer.customerCode)) {
                sb.append(" " + ac.customer.customerCode, ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);
            }
            sb.append(" - ", ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);
            if (!StringUtils.isEmpty(ac.customer.customerName)) {
                sb.append(ac.customer.customerName, ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);
            }
            sb.append(". " + StringUtils.getString(R.string.TEXT_VISITING_NOT_COMPLETED_2), ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);

            DialogUtils.showMessageDialog(this, sb.build(), StringUtils.getString(R.string.TEXT_BUTTON_AGREE), null, false);
        }
    }

    public static SalesPersonActivity getInstance3() {
        return instance;
    }

    /**
     * request lay danh sach cac van de chua xu ly trong khach hang
     */
    private void requestCustomerPage(int staffId, long customerId, int page) {
        // checkDataClear runs before the request goes out. The result comes back as request 311
        // with a ProblemFeedbackData page.
        checkDataClear();
        Bundle data = new Bundle();
        // Unlike the other requests, the ids and page are put as int and long values rather than
        // strings.
        data.putInt("staffId", staffId);
        data.putLong("cusID", customerId);
        data.putInt("page", page);
        dispatchBackgroundRequest(data, 311, ActionNavigator.getInstance());
    }

    private void requestSaleList() {
        dispatchRequest(null, 11, ActionNavigator.getInstance());
    }

    /**
     * Returns true when a confirm dialog was shown, so the caller holds off the menu switch until
     * the user answers; it returns false when nothing is in the way. The check applies only when
     * the order screen's tag is the current tag.
     */
    private boolean handleOrderExitConfirm(int position) {
        // confirm dialog when current on order and exit order
        boolean isExitOderScreen = false;
        if (DialogUtils.getTagFor(SaleOrderFragment.class).equals(GlobalInfo.getInstance().getCurrentTag())) {
            isExitOderScreen = true;
        }


        if (isExitOderScreen) {
            SaleOrderFragment fragment = ((SaleOrderFragment) getFragmentByTag(DialogUtils
                    .getTagFor(SaleOrderFragment.class)));
            if (fragment != null) {
                // From computeEditState, 0 lets the switch go ahead. 1 shows a confirm whose Agree
                // sends DIALOG_AGREE_CODE, and 2 shows one whose Agree sends
                // DIALOG_EXIT_VISITED_CODE. Any other non-zero value returns true without a
                // dialog. The position rides along as the dialog data.
                int check = fragment.computeEditState();
                if (check != 0) {
                    if (check == 1) {
                        SpannableTextBuilder sb = new SpannableTextBuilder();
                        sb.append(StringUtils.getString(R.string.TEXT_CONFIRM_EXIT_ORDER), ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);
                        sb.appendRaw("\n");
                        sb.appendSized(StringUtils.getString(R.string.TEXT_CONFIRM_EXIT_ORDER_NOTIFY), ColorUtils.getColor(R.color.RED), Typeface.BOLD, 20);
                        DialogUtils.showConfirmDialog(this, sb.build(),
                                StringUtils.getString(R.string.TEXT_BUTTON_AGREE), DIALOG_AGREE_CODE,
                                StringUtils.getString(R.string.TEXT_BUTTON_CANCEL), DIALOG_CANCEL_CODE, position);
                    } else if (check == 2) {
                        DialogUtils.showConfirmDialog(
                                this,
                                StringUtils.getString(R.string.TEXT_CONFIRM_EXIT_ORDER_VISITED),
                                StringUtils.getString(R.string.TEXT_BUTTON_AGREE), DIALOG_EXIT_VISITED_CODE,
                                StringUtils.getString(R.string.TEXT_BUTTON_CANCEL), DIALOG_CANCEL_CODE, position);
                    }
                    return true;
                } else
                    return false;
            } else
                return false;
        } else {
            return false;
        }
    }

    /**
     * Returns true only when the group at this position is already selected and its fragment is
     * visible, so tapping the open group again does nothing. Positions 0 to 5 and 8 are looked up
     * by fragment tag; any other position returns false. The lookup is by list position, so its
     * meaning follows the order of groupList.
     */
    private boolean isMenuFragmentVisible(int position) {
        FragmentManager manager = this.getFragmentManager();
        Fragment fragment;
        if (groupList.get(position).isSelected()) {
            switch (position) {
                case 0: {
                    fragment = (BaseFragment) manager.findFragmentByTag(DialogUtils
                            .getTagFor(GeneralStatisticsFragment.class));
                    if (fragment != null && fragment.isVisible()) {
                        return true;
                    }
                    break;
                }
                case 1: {
                    fragment = (BaseFragment) manager.findFragmentByTag(DialogUtils
                            .getTagFor(SalesStatisticsPreFragment.class));
                    if (fragment != null && fragment.isVisible()) {
                        return true;
                    }
                    break;
                }
                case 2: {
                    fragment = (BaseFragment) manager.findFragmentByTag(DialogUtils
                            .getTagFor(CustomerListFragment.class));
                    if (fragment != null && fragment.isVisible()) {
                        return true;
                    }
                    break;
                }
                case 3: {
                    fragment = (BaseFragment) manager.findFragmentByTag(DialogUtils
                            .getTagFor(PromotionListFragment.class));
                    if (fragment != null && fragment.isVisible()) {
                        return true;
                    }
                    break;
                }
                case 4: {
                    fragment = (BaseFragment) manager.findFragmentByTag(DialogUtils
                            .getTagFor(ImageListFragment.class));
                    if (fragment != null && fragment.isVisible()) {
                        return true;
                    }
                    break;
                }
                case 5: {
                    fragment = (BaseFragment) manager.findFragmentByTag(DialogUtils
                            .getTagFor(SupervisorFollowProblemFragment.class));
                    if (fragment != null && fragment.isVisible()) {
                        return true;
                    }
                    break;
                }
                case 8: {
                    fragment = (BaseFragment) manager.findFragmentByTag(DialogUtils
                            .getTagFor(LostEquipmentCustomerFragment.class));
                    if (fragment != null && fragment.isVisible()) {
                        return true;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Show sales menu
     */
    public void showSalesMenu() {
        Bundle data = new Bundle();
        data.putInt("INDEX", 1);
        handleAction(177, data);
        selectedGroup = 2;
        selectMenuById(200);
        GlobalInfo.getInstance().setLocationConfig(null);
        requestSaleList();
    }

    /**
     * Marks only the group at this position as selected and loads that group's children by its
     * menuId. If the position matches no group, every group is cleared and id stays 1.
     */
    public void selectMenuItem(int position) {
        if (!isMenuFragmentVisible(position)) {
            int id = 1;
            for (int i = 0; i < groupList.size(); i++) {
                if (i == position) {
                    groupList.get(i).setSelected(true);
                    id = groupList.get(i).menuId;
                } else
                    groupList.get(i).setSelected(false);
            }
            adapter.notifyDataSetChanged();
            loadChildren(id);
        }
    }

    @Override
    protected void onGroupSelected(int action) {
        // Every group selection is forwarded as a request with an empty Bundle and the group's
        // action code.
        dispatchRequest(new Bundle(), action, ActionNavigator.getInstance());
    }

    /**
     * Reached from dialog action 1002. OK returns DIALOG_OK_CODE; the second button has empty text
     * and code 0.
     */
    public void showCameraCloseDoorNotice() {
        DialogUtils.showConfirmDialog(this,
                getString(R.string.TEXT_NOTIFY_DISPLAY_CAMERA_CLICK_BUTTON_CUSTOMER_CLOSE_THE_DOOR), "OK", DIALOG_OK_CODE,
                "", 0, null);
    }

    /**
     * The callback is stored first, so the later 311 response or a button click can reach it.
     * Nothing happens once the visit has an end time. An in-route visit (isOr 0) restarts paging
     * at 1, prepares the dialog, and then requests the first page. An out-of-route visit (isOr 1)
     * skips the problem check and passes at once.
     */
    public void checkEndVisit(SalesPersonCallback callback) {
        visitCallback = callback;
        ActionLog ac = GlobalInfo.getInstance().getProfile().getCurrentAction();
        if (StringUtils.isEmpty(ac.endTime) && ac.isOr == 0) {
            int staffId = ac.staffId;
            Customer cus = ac.customer;
            long cusId = cus.customerId;

            currentPage = 1;
            showProblemDialog(cus);
            requestCustomerPage(staffId, cusId, currentPage);
        } else if (StringUtils.isEmpty(ac.endTime) && ac.isOr == 1 && callback != null) {
            callback.onPass();
        }
    }

    /**
     * The order is saved and the user agreed to end the visit: as with the end-visit dialog, the
     * customer's open problems are checked first. Passing them ends the visit (onAccept); the
     * problem detail leaves for the problem list (onCancel).
     */
    public void showSaveOrderConfirm(final SaveOrderCallback callback) {
        // Both answers refresh the visit state before telling the order screen. On Detail, the
        // order screen's onCancel runs before the customer list (action 56) opens. If the visit is
        // already ended, neither method runs.
        checkEndVisit(new SalesPersonCallback() {

            @Override
            public void onPass() {
                reloadVisitState();
                callback.onAccept();
            }

            @Override
            public void onDetail() {
                reloadVisitState();
                callback.onCancel();
                openCustomerList();
            }
        });
    }

    /**
     * Fills childMap, keyed by group position, with lists that pair an action id with a screen
     * access code. Keys must follow the group order onAdapterReady builds. When isSpecialShop is
     * set, the statistics and debt groups are left out and later keys shift down: normally summary
     * 0, statistics 1, sales 2, category 3, debt 4, problems 5; special shop gives summary 0,
     * sales 1, category 2, problems 3.
     */
    @Override
    protected void onMenuReady() {
        childMap = new SparseArray<>();
        List<GlobalBaseActivity.IndexedItem> sub_menu = new ArrayList<GlobalBaseActivity.IndexedItem>();
        // Bao cao

        sub_menu.add(new GlobalBaseActivity.IndexedItem(706, AccessCodes.ScreenCode.NVBH_THONGKECHUNG_DASHBOARD));
        sub_menu.add(new GlobalBaseActivity.IndexedItem(34, AccessCodes.ScreenCode.NVBH_THONGKECHUNG_THONGKE));
        if (!isSpecialShop)
            sub_menu.add(new GlobalBaseActivity.IndexedItem(268, AccessCodes.ScreenCode.NVBH_BAOCAOMHTT));
        sub_menu.add(new GlobalBaseActivity.IndexedItem(493, AccessCodes.ScreenCode.NVBH_BAOCAOKEYSHOP));
        if (!isSpecialShop)
            sub_menu.add(new GlobalBaseActivity.IndexedItem(501, AccessCodes.ScreenCode.NVBH_BAOCAOKPI));
        if (!isSpecialShop)
            sub_menu.add(new GlobalBaseActivity.IndexedItem(592, AccessCodes.ScreenCode.NVBH_BAOCAO_SLDS_KH));
        sub_menu.add(new GlobalBaseActivity.IndexedItem(596, AccessCodes.ScreenCode.NVBH_BAOCAO_ASO_KH));
        childMap.put(0, sub_menu);
        // Don ton kho
        sub_menu = new ArrayList<GlobalBaseActivity.IndexedItem>();
        sub_menu.add(new GlobalBaseActivity.IndexedItem(240, AccessCodes.ScreenCode.NVBH_DONTONGNGAYPRE));
        sub_menu.add(new GlobalBaseActivity.IndexedItem(356, AccessCodes.ScreenCode.NVBH_DONTONGNGAYVAN));
        sub_menu.add(new GlobalBaseActivity.IndexedItem(247, AccessCodes.ScreenCode.NVBH_DONTONGLUYKE));
        // group positions shift when a group is hidden
        int index;
        if (!isSpecialShop) {
            childMap.put(1, sub_menu);
            index = 2;
        } else {
            index = 1;
        }

        // Ban hang
        sub_menu = new ArrayList<GlobalBaseActivity.IndexedItem>();
        sub_menu.add(new GlobalBaseActivity.IndexedItem(11, AccessCodes.ScreenCode.NVBH_BANHANG_DSKH));
        sub_menu.add(new GlobalBaseActivity.IndexedItem(92, AccessCodes.ScreenCode.NVBH_LOTRINH));
        if (!isSpecialShop)
            sub_menu.add(new GlobalBaseActivity.IndexedItem(14, AccessCodes.ScreenCode.NVBH_DANHSACHDONHANG));
        if (!isSpecialShop)
            sub_menu.add(new GlobalBaseActivity.IndexedItem(425, AccessCodes.ScreenCode.NVBH_THEMMOIKH_DANHSACH));
        sub_menu.add(new GlobalBaseActivity.IndexedItem(351, AccessCodes.ScreenCode.NVBH_CHOTKHO));
        if (!isSpecialShop)
            sub_menu.add(new GlobalBaseActivity.IndexedItem(671, AccessCodes.ScreenCode.NVBH_TONKHO_VANSALE));
        sub_menu.add(new GlobalBaseActivity.IndexedItem(145, AccessCodes.ScreenCode.NVBH_DSHINHANH));

        // The sales group lands at key 2 normally and at key 1 for a special shop.
        childMap.put(index, sub_menu);
        index++;

        // Danh muc
        sub_menu = new ArrayList<GlobalBaseActivity.IndexedItem>();
        sub_menu.add(new GlobalBaseActivity.IndexedItem(41, AccessCodes.ScreenCode.NVBH_DSSANPHAM));
        sub_menu.add(new GlobalBaseActivity.IndexedItem(78, AccessCodes.ScreenCode.NVBH_CTKM));
        sub_menu.add(new GlobalBaseActivity.IndexedItem(304, AccessCodes.ScreenCode.NVBH_TIMKIEMHINHANH));
        sub_menu.add(new GlobalBaseActivity.IndexedItem(490, AccessCodes.ScreenCode.NVBH_DANHSACHCLB));
        childMap.put(index, sub_menu);
        index++;

        // Cong no
        sub_menu = new ArrayList<GlobalBaseActivity.IndexedItem>();
        // As with statistics, the debt list is only stored, and the index only advanced, when the
        // debt group is shown.
        sub_menu.add(new GlobalBaseActivity.IndexedItem(275, AccessCodes.ScreenCode.NVBH_CONGNO));
        if (!isSpecialShop) {
            childMap.put(index, sub_menu);
            index++;
        }

        sub_menu = new ArrayList<GlobalBaseActivity.IndexedItem>();
        sub_menu.add(new GlobalBaseActivity.IndexedItem(200, AccessCodes.ScreenCode.NVBH_GIAOVANDE));
        sub_menu.add(new GlobalBaseActivity.IndexedItem(56, AccessCodes.ScreenCode.NVBH_CANTHUCHIEN));
        // The problems group takes the last index: 5 normally, 3 for a special shop.
        childMap.put(index, sub_menu);
    }

    @Override
    protected void onAdapterReady() {
        // Must be set before any group is added, because both this method and onMenuReady, called
        // at the end, decide group presence from it.
        isSpecialShop = GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffType() == 10;
        groupList = new ArrayList<MenuItem>();
        MenuItem summaryGroup = new MenuItem(StringUtils.getString(R.string.TEXT_SUMMARIZE), R.drawable.menu_report_icon);
        MenuGroupBuilder menu = new MenuGroupBuilder();
        menu.add(StringUtils.getString(R.string.dashboard), R.drawable.icon_reminders);
        menu.add(StringUtils.getString(R.string.TEXT_MENU_REPORT), R.drawable.icon_reminders);
        if (!isSpecialShop)
            menu.add(StringUtils.getString(R.string.TEXT_FOCUS_PRODUCT), R.drawable.icon_list_star);
        menu.add(StringUtils.getString(R.string.TEXT_REPORT_KEY_SHOP), R.drawable.icon_report_keyshop);
        if (!isSpecialShop)
            menu.add(StringUtils.getString(R.string.TEXT_REPORT_KPI), R.drawable.icon_kpi);
        if (!isSpecialShop)
            menu.add(StringUtils.getString(R.string.TEXT_REPORT_CUSTOMER_SALE), R.drawable.icon_kpi);
        if (!isSpecialShop)
            menu.add(StringUtils.getString(R.string.TEXT_REPORT_NVBH_ASO), R.drawable.icon_kpi);
        summaryGroup.setChildren(menu.build());
        groupList.add(summaryGroup);

        // The statistics group object is always created, but it is added to the list only for a
        // normal shop. That is why its screen code is set under the same condition below.
        MenuItem statisticsGroup = new MenuItem(StringUtils.getString(R.string.TEXT_STATISTICS), R.drawable.icon_cost);
        if (!isSpecialShop) {
            menu = new MenuGroupBuilder();
            menu.add(StringUtils.getString(R.string.TEXT_MENU_SALE_STATISTICS_IN_DAY_PRE), R.drawable.icon_calendar);
            menu.add(StringUtils.getString(R.string.TEXT_MENU_SALE_STATISTICS_IN_DAY_VAL), R.drawable.icon_calendar);
            menu.add(StringUtils.getString(R.string.TEXT_MENU_REPORT_MONTH), R.drawable.icon_accumulated);
            statisticsGroup.setChildren(menu.build());
            groupList.add(statisticsGroup);
        }

        MenuItem salesGroup = new MenuItem(StringUtils.getString(R.string.TEXT_MENU_SALES), R.drawable.menu_customer_icon);
        // 200 is the id that showSalesMenu and the final selectMenuById use to find this group.
        salesGroup.menuId = 200;
        menu = new MenuGroupBuilder();
        menu.add(StringUtils.getString(R.string.TEXT_CUSTOMER_LIST_VIEW), R.drawable.menu_customer_icon);
        menu.add(StringUtils.getString(R.string.TEXT_MENU_ROUTE), R.drawable.icon_map);
        if (!isSpecialShop)
            menu.add(StringUtils.getString(R.string.TEXT_MENU_LIST_ORDER), R.drawable.icon_order);
        if (!isSpecialShop)
            menu.add(StringUtils.getString(R.string.TEXT_MENU_ADD_CUSTOMER_NEW), R.drawable.icon_add_new);
        menu.add(StringUtils.getString(R.string.TEXT_LOCK_DATE), R.drawable.icon_lock);
        if (!isSpecialShop)
            menu.add(StringUtils.getString(R.string.TEXT_TONKHO_VANSALE), R.drawable.ic_vansales);
        menu.add(StringUtils.getString(R.string.TEXT_IMAGE_CUSTOMER_LIST_VIEW), R.drawable.menu_picture_icon);
        salesGroup.setChildren(menu.build());
        groupList.add(salesGroup);

        MenuItem categoryGroup = new MenuItem(StringUtils.getString(R.string.TEXT_CATEGORY), R.drawable.icon_product_list);
        menu = new MenuGroupBuilder();
        menu.add(StringUtils.getString(R.string.TEXT_PRODUCT), R.drawable.icon_product_list);
        menu.add(StringUtils.getString(R.string.TEXT_MENU_CTKM), R.drawable.menu_promotion_icon);
        menu.add(StringUtils.getString(R.string.TEXT_SEARCH_IMAGE), R.drawable.icon_image_search);
        menu.add(StringUtils.getString(R.string.TEXT_LIST_KEY_SHOP), R.drawable.icon_document);
        categoryGroup.setChildren(menu.build());
        groupList.add(categoryGroup);

        // The debt group gets no children here; it is added only for a normal shop.
        MenuItem debtGroup = new MenuItem(StringUtils.getString(R.string.TEXT_DEBT), R.drawable.icon_table_money);
        if (!isSpecialShop) {
            groupList.add(debtGroup);
        }

        MenuItem problemsGroup = new MenuItem(StringUtils.getString(R.string.TEXT_PROBLEMS_MANAGE), R.drawable.menu_problem_icon);
        menu = new MenuGroupBuilder();
        menu.add(StringUtils.getString(R.string.TEXT_TAKE_PROBLEM), R.drawable.icon_feedback);
        menu.add(StringUtils.getString(R.string.TEXT_MENU_NEED_DO_IT), R.drawable.icon_feedback);
        problemsGroup.setChildren(menu.build());
        groupList.add(problemsGroup);
        // Codes for statisticsGroup and debtGroup are set only when those groups are in the list.
        summaryGroup.screenCode = AccessCodes.MenuCode.NVBH_MENU_TONGQUAN.getCode();

        if (!isSpecialShop)
            statisticsGroup.screenCode = AccessCodes.MenuCode.NVBH_MENU_DONTONG.getCode();

        salesGroup.screenCode = AccessCodes.MenuCode.NVBH_MENU_BANHANG.getCode();
        categoryGroup.screenCode = AccessCodes.MenuCode.NVBH_MENU_DANHMUC.getCode();

        if (!isSpecialShop)
            debtGroup.screenCode = AccessCodes.MenuCode.NVBH_MENU_CONGNO.getCode();

        problemsGroup.screenCode = AccessCodes.MenuCode.NVBH_MENU_THEODOIKHACPHUC.getCode();
        // Runs last, so childMap is built after groupList and isSpecialShop are final.
        onMenuReady();

        // show selected menu
        selectMenuById(salesGroup.menuId);
    }

    /**
     * Action 177 highlights the group at INDEX and scrolls the menu list to it; a negative index
     * does nothing. 169 refreshes the staff and shop config. 679 reloads the visit state. Every
     * other action goes to the base class.
     */
    @Override
    public void handleAction(int action, Bundle args) {
        switch (action) {
            case 177: {
                int index = args.getInt("INDEX");
                if (index >= 0) {

                    for (MenuItem item : groupList) {
                        item.setSelected(false);
                    }
                    // display selected spiner
                    groupList.get(index).setSelected(true);
                    menuList.setSelection(index);
                    adapter.notifyDataSetChanged();
                }
                break;
            }
            case 169: {
                requestStaffConfig();
                requestShopConfig();
                break;
            }
            case 679: {
                reloadVisitState();
                break;
            }

            default:
                super.handleAction(action, args);
                break;
        }
    }

    /**
     * Handles this activity's dialog codes: 1 is the exit confirm from onBackPressed, 2 its
     * cancel, 1002 opens the close-door notice, and 1001 starts ending the visit. The named codes
     * cover the visit-end, order-exit and close-door dialogs. Unknown codes go to the base class.
     */
    @Override
    public void onDialogAction(int view, View source, Object data) {
        switch (view) {
            case 1: {
                // The sync timer is stopped before exitApp so it does not keep running after the
                // exit.
                TransactionProcessManager.getSyncManager().stopSyncTimer();
                exitApp();
                break;
            }
            case 2: {
                break;
            }
            case 1002: {
                showCameraCloseDoorNotice();
                break;
            }
            case 1001: {
                ActionLog action = GlobalInfo.getInstance().getProfile().getCurrentAction();
                CustomerListItem customerModel = GlobalInfo.getInstance().getProfile().getCurrentCustomer();
                // Without a current action or customer, the end-visit request is dropped silently.
                if (action == null || action.customer == null) {
                    break;
                }
                // The allowed-time check applies to in-route visits (isOr 0) and to out-of-route
                // visits (isOr 1) only when isCheckDisOrderFirstOut is on; object type "1" is
                // never checked. Any non-zero result from checkVisitTimeAllowed blocks the end
                // with a message.
                if ((action.isOr == 0 && !"1".equals(action.objectType)
                        && DateUtils.checkVisitTimeAllowed(action.customer) != 0)
                        || (action.isOr == 1 && GlobalInfo.getInstance().isCheckDisOrderFirstOut()
                        && !"1".equals(action.objectType)
                        && DateUtils.checkVisitTimeAllowed(action.customer) != 0)) {

                    SpannableTextBuilder sb = new SpannableTextBuilder();
                    if (DateUtils.checkVisitTimeAllowed(action.customer) == 1) {
                        sb.append(StringUtils.getString(R.string.TEXT_ERR_END_VISIT_ALLOWED_TIME_1), ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);
                        // The allowed time is divided by 60 and truncated to an int, so a value of
                        // 150 shows as 2.
                        sb.append((int) (GlobalInfo.getInstance().getEndVisitAllowedTime() / 60) + "", ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);
                        sb.append(StringUtils.getString(R.string.TEXT_ERR_END_VISIT_ALLOWED_TIME_2), ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);
                    } else if (DateUtils.checkVisitTimeAllowed(action.customer) == 2) {
                        sb.append(StringUtils.getString(R.string.TEXT_ERR_END_VISIT_ALLOWED_TIME_3), ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);
                        sb.append(GlobalInfo.getInstance().getTimeMs() + "", ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);
                        sb.append(StringUtils.getString(R.string.TEXT_ERR_END_VISIT_ALLOWED_TIME_4), ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);
                    } else
                        sb.append(StringUtils.getString(R.string.TEXT_ERR_END_VISIT_ALLOWED_TIME_5), ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);

                    DialogUtils.showMessageDialog(this, sb.build(), StringUtils.getString(R.string.TEXT_BUTTON_AGREE), null, false);
                } else if (customerModel != null && customerModel.hasPendingVisit) {
                    showProgressDialogNonCancelable(StringUtils.getString(R.string.TEXT_REQUEST_TAKE_VOTE_DISPLAY_BEFORE_EXIT_CUSTOMER));
                } else {
                    // The duration task starts only while the visit is still open, so a repeated
                    // tap after the end does nothing.
                    if (StringUtils.isEmpty(action.endTime)) {
                        new CheckOutTask().execute(action.customer);
                    }
                }
                break;
            }
            // After the user agrees, the open-problem check decides the next step. Both outcomes
            // reload the visit state; Detail also opens the customer list. gpsEnabled is set here
            // only when the session key equals "7".
            case DIALOG_VISIT_AGREE_CODE: {
                if ("7".equals(GlobalBaseActivity.getSessionKey())) {
                    gpsEnabled = true;
                }
                checkEndVisit(new SalesPersonCallback() {

                    @Override
                    public void onPass() {
                        reloadVisitState();
                    }

                    @Override
                    public void onDetail() {
                        reloadVisitState();
                        openCustomerList();
                    }
                });
                break;
            }
            case DIALOG_VISIT_CLOSE_CODE: {

                break;
            }
            case DIALOG_CANCEL_CODE: {

                break;
            }
            case DIALOG_AGREE_CODE: {
                // The dialog data is the menu position handleOrderExitConfirm passed along, parsed
                // back from its string form.
                int pos = Integer.valueOf(data.toString());

                SaleOrderFragment fragment = ((SaleOrderFragment) getFragmentByTag(DialogUtils
                        .getTagFor(SaleOrderFragment.class)));
                if (fragment != null) {
                    fragment.setSelectedOrderId(pos);
                }
                break;
            }
            case DIALOG_EXIT_VISITED_CODE:
                // Agreeing to leave a visited order switches to the menu group that was tapped.
                selectMenuItem(Integer.valueOf(data.toString()));
                break;
            case DIALOG_OK_CODE:
                ActionLog action = GlobalInfo.getInstance().getProfile().getCurrentAction();
                GeoPoint customerLatLng = new GeoPoint(action.customer.lat, action.customer.lng);
                GeoPoint staffLatLng = new GeoPoint(GlobalInfo.getInstance().getProfile().getLocation().getLatitude(),
                        GlobalInfo.getInstance().getProfile().getLocation().getLongitude());
                // The distance is measured between the customer's stored position and the staff's
                // current location.
                double distanceDouble = DialogUtils.distanceBetween(customerLatLng, staffLatLng);
                double distanceSetting = action.customer.shop.distanceOrder;

                // photo is only taken near the shop with a valid position
                if (staffLatLng.latitude > 0 && staffLatLng.longitude > 0 && customerLatLng.latitude > 0 && customerLatLng.longitude > 0 && distanceDouble <= distanceSetting) {
                    // The flag is set before the camera opens so the 999 result is recognised as
                    // this flow's photo.
                    awaitingPhoto = true;
                    captureFile = DialogUtils.createCaptureFile(this, 999);
                } else {
                    DialogUtils.showMessageDialog(this, StringUtils.getString(R.string.TEXT_TAKE_PHOTO_CLOSE_DOOR_TOO_FAR_FROM_SHOP_1) + " " + action.customer.customerCode + " - " + action.customer.customerName + " " + StringUtils.getString(R.string.TEXT_TAKE_PHOTO_CLOSE_DOOR_TOO_FAR_FROM_SHOP_2),
                            StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), null, false);
                }

                break;
            default:
                super.onDialogAction(view, source, data);
                break;
        }
    }

    /**
     * An upload error (request 163) after a close-door photo only clears photoReturned and closes
     * dialogs, returning before the base error handling runs. All other errors go to the base
     * class.
     */
    @Override
    public void handleErrorResponse(ResponseEvent response) {
        switch (response.getRequest().requestCode) {
            case 163:
                if (this.photoReturned) {
                    this.photoReturned = false;
                    dismissAllDialogs();
                    return;
                } else {
                    break;
                }
            default:
                break;
        }
        super.handleErrorResponse(response);
    }

    /**
     * Routes each response by the request code of the request that produced it. Unhandled codes go
     * to the base class.
     */
    @Override
    public void handleActionResult(ResponseEvent response) {
        switch (response.getRequest().requestCode) {

            case 348: {
                ShopLockTable shopConfig = (ShopLockTable) response.getData();
                GlobalInfo.getInstance().setShopInfo(shopConfig);
                break;
            }

            case 349: {
                StockLock pRolePro = (StockLock) response.getData();
                GlobalInfo.getInstance().setPRoleProfile(pRolePro);
                break;
            }

            // The returned action becomes the profile's current action. An open visit of object
            // type "0" or "5" is resumed: an in-route visit rebuilds the visit menu and requests
            // customer info (331), while an out-of-route visit only shows a status line and enters
            // step mode. For any non-null action, customer data and status (338) are then
            // requested.
            case 142: {
                ActionLog action = (ActionLog) response.getData();
                if (action != null) {
                    GlobalInfo.getInstance().getProfile().setCurrentAction(action);
                    if (("0".equals(action.objectType)
                            || "5".equals(action.objectType))
                            && StringUtils.isEmpty(action.endTime)) {
                        if (action.isOr == 0) {
                            Customer cus = action.customer;
                            buildVisitMenu(cus.customerCode, cus.customerName);
                            requestCustomerInfo(String.valueOf(action.customer.customerId));
                        } else {
                            String content = StringUtils.getString(R.string.TEXT_VISITTING_1) + " : "
                                    + action.customer.customerName + " - " + action.customer.customerCode + " ";
                            setStatus(content, 0);
                            isStepMode = true;
                            // customerName is given the customer's code, not the name.
                            customerName = action.customer.customerCode;
                        }
                    }
                    requestCustomerData(String.valueOf(action.customer.customerId));
                    requestCustomerStatus(String.valueOf(action.customer.customerId));
                }
                break;
            }

            case 331: {
                ActionLog action = (ActionLog) response.getData();
                if (action != null) {
                    handleOrderEnd();
                }
                break;
            }

            // Progress dialogs are closed first. An empty page with a callback waiting passes
            // straight on without showing the dialog. Otherwise the page fills the table and the
            // dialog is shown if it is not already on screen, so a page change does not show it
            // twice.
            case 311: {
                ProblemFeedbackData data = (ProblemFeedbackData) response.getData();

                dismissAllDialogs();
                if (data.items.size() <= 0 && visitCallback != null) {
                    visitCallback.onPass();
                } else {
                    showProblemList(data);
                    if (!problemDialog.isShowing()) {
                        problemDialog.show();
                    }
                }
                break;
            }

            // Mirrors the error case: after a close-door photo upload, the response only resets
            // the flag and closes dialogs.
            case 163: {
                if (this.photoReturned) {
                    this.photoReturned = false;
                    dismissAllDialogs();
                    return;
                } else {
                    super.handleActionResult(response);
                }
                break;
            }
            //Get thong tin online cua khach hang
            case 338: {
                // The stored customer is what action 1001 checks for hasPendingVisit and what
                // uploadTakenPhoto marks as visited-closed.
                CustomerListItem cus = (CustomerListItem) response.getData();
                if (cus != null) {
                    GlobalInfo.getInstance().getProfile().setCurrentCustomer(cus);
                }
                break;
            }

            default:
                super.handleActionResult(response);
                break;
        }
    }

    /**
     * Without a network connection, a cancel message is shown and the result code is forced to
     * RESULT_CANCELED, so every branch below treats the capture as failed. Any exception thrown
     * while handling a result is logged and swallowed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!DialogUtils.isNetworkReady()) {
            super.showCancelTaskMessage();
            resultCode = RESULT_CANCELED;
        }
        try {
            switch (requestCode) {
                // Vote-display photo: when the capture succeeds and that fragment is found, it
                // uploads the photo; any failure or cancel just closes the dialogs.
                case 998: {
                    VoteDisplayPresentProductView frm = ((VoteDisplayPresentProductView) getFragmentByTag(DialogUtils
                            .getTagFor(VoteDisplayPresentProductView.class)));
                    if (resultCode == RESULT_OK && captureFile != null) {
                        String imagefilePath = this.captureFile.getAbsolutePath();
                        ImageCapture imageCapture = new ImageCapture(this, imagefilePath,
                                600);
                        imageCapture.setResultIntent(data);
                        if (imageCapture.isCaptured() && frm != null) {
                            frm.uploadPhoto();
                        }
                    } else {
                        dismissAllDialogs();
                    }
                    break;
                }
                // the photo the customer's albums (ClaimDetailFragment) took
                case 996: {
                    ClaimDetailFragment frm = (ClaimDetailFragment) getFragmentByTag(DialogUtils
                            .getTagFor(ClaimDetailFragment.class));
                    if (resultCode == RESULT_OK && captureFile != null && frm != null) {
                        ImageCapture imageCapture = new ImageCapture(this, captureFile.getAbsolutePath(), 600);
                        imageCapture.setResultIntent(data);
                        if (imageCapture.isCaptured()) {
                            frm.uploadPhoto();
                        }
                    } else {
                        super.onActivityResult(requestCode, resultCode, data);
                    }
                    break;
                }
                case 999: {
                    // Code 999 is handled here only when this activity launched the camera for the
                    // close-door photo; otherwise the base class gets it. photoReturned is set
                    // even if the user cancelled.
                    if (this.awaitingPhoto) {
                        this.awaitingPhoto = false;
                        this.photoReturned = true;
                        if (resultCode == RESULT_OK && captureFile != null) {
                            String imagefilePath = this.captureFile.getAbsolutePath();
                            ImageCapture imageCapture = new ImageCapture(this, imagefilePath,
                                    600);
                            imageCapture.setResultIntent(data);
                            if (imageCapture.isCaptured()) {
                                // The main content reloads before the upload, and the upload
                                // response is later caught by the photoReturned check.
                                this.reloadMainContent();
                                uploadTakenPhoto();
                            }
                        }
                    } else {
                        super.onActivityResult(requestCode, resultCode, data);
                    }
                    break;
                }

                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } catch (Exception e) {
            AppLogger2.log("ActivityState", "GlobalBaseActivity : " + CrashHandler.getStackTraceText(e),
                    0);
        }
    }


    /**
     * With at most one back stack entry, back asks to exit the app. On the sale screens listed
     * below, backState stays 0 and back does nothing. On the feedback screen, only a -1 from
     * checkUnsavedContent lets it pop. Any other screen pops at once.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fManager = getFragmentManager();
        if (fManager.getBackStackEntryCount() <= 1) {
            DialogUtils.showConfirmDialog(this, StringUtils.getString(R.string.TEXT_CONFIRM_EXIT),
                    StringUtils.getString(R.string.TEXT_BUTTON_AGREE), 1,
                    StringUtils.getString(R.string.TEXT_BUTTON_CANCEL), 2, null);
        } else if (fManager.getBackStackEntryCount() > 1) {
            int backState = 0;
            //man hinh co chuc nang ban hang
            if (!DialogUtils.getTagFor(SaleOrderFragment.class).equals(GlobalInfo.getInstance().getCurrentTag())
                    && !DialogUtils.getTagFor(RemainProductFragment.class).equals(
                    GlobalInfo.getInstance().getCurrentTag())
                    && !DialogUtils.getTagFor(SalePurchaseHistoryFragment.class).equals(
                    GlobalInfo.getInstance().getCurrentTag())
                    && !DialogUtils.getTagFor(VoteKeyShopFragment.class).equals(
                    GlobalInfo.getInstance().getCurrentTag())
                    && !DialogUtils.getTagFor(TakeEquipmentPhotoFragment.class).equals(
                    GlobalInfo.getInstance().getCurrentTag())
                    && !DialogUtils.getTagFor(CreateCustomerFeedbackFragment.class).equals(
                    GlobalInfo.getInstance().getCurrentTag())) {
                if (DialogUtils.getTagFor(PostFeedbackFragment.class).equals(
                        GlobalInfo.getInstance().getCurrentTag())) {
                    PostFeedbackFragment f = ((PostFeedbackFragment) getFragmentManager().findFragmentByTag(
                            DialogUtils.getTagFor(PostFeedbackFragment.class)));
                    if (f != null) {
                        backState = f.checkUnsavedContent();
                    } else {
                        backState = -1;
                    }
                } else {
                    backState = -1;
                }
            }
            if (backState == -1) {
                // The last current tag is removed before popping so GlobalInfo's current tag
                // follows the fragment shown after back.
                GlobalInfo.getInstance().removeLastCurrentTag();
                super.onBackPressed();
            }
        } else {
            GlobalInfo.getInstance().removeLastCurrentTag();
            super.onBackPressed();
        }
    }

    /**
     * Both problem-dialog buttons close the dialog before notifying visitCallback, so the callback
     * can open another screen without the dialog on top. Other clicks go to the base class.
     */
    @Override
    public void onClick(View v) {
        if (v == passButton) {
            if (problemDialog != null) {
                problemDialog.dismiss();
            }
            if (visitCallback != null) {
                visitCallback.onPass();
            }
        } else if (v == detailButton) {
            if (problemDialog != null) {
                problemDialog.dismiss();
            }
            if (visitCallback != null) {
                visitCallback.onDetail();
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * super is not called, so the framework's view and fragment state are not written to outState
     * either.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // state is not saved
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The static instance is set before the base setup so getInstance3 already returns this
        // activity during it.
        SalesPersonActivity.setInstance(this);
        // The base setup runs first with the menu and screen access codes. After it come the
        // location check, the staff profile request (142), starting sync, the config requests
        // (349, 348) and the customer list request.
        super.onCreateWithCallbacks(savedInstanceState,
                AccessCodes.MenuCode.NVBH_MENU,
                AccessCodes.ScreenCode.NVBH_MENU);
        checkLocation();
        requestStaffProfile();

        TransactionProcessManager.getSyncManager().startSync(2);

        DebugLog.info("SalesTrace", "activity onCreate");
        requestStaffConfig();
        requestShopConfig();
        requestCustomerList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The order-exit check may hold the switch behind a dialog; its answer then finishes the
        // switch in onDialogAction.
        if (!handleOrderExitConfirm(position)) {
            selectMenuItem(position);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These lifecycle overrides only add trace logs under the SalesTrace tag around the base
     * calls.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        DebugLog.info("SalesTrace", "activity onPostCreate");
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        DebugLog.info("SalesTrace", "activity onPostResume");
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.info("SalesTrace", "activity onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        DebugLog.info("SalesTrace", "activity onStart");
    }

    /**
     * gpsEnabled is set to true even when there is no current action. With an action, its object
     * type becomes the pending request.
     */
    public void reloadVisitState() {
        gpsEnabled = true;

        ActionLog action = GlobalInfo.getInstance().getProfile().getCurrentAction();
        if (action == null) {
            return;
        }

        setPendingRequest(action.objectType, null, null, this);
    }

    /**
     * Get thong tin KH
     *
     * @param customerId
     */
    public void requestCustomerStatus(String customerId) {
        ThreadState threadState = new ThreadState();
        Bundle data = new Bundle();
        data.putString("staffId",
                String.valueOf(GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId()));
        data.putString("shopId", GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId());
        data.putString("cusID", customerId);
        threadState.data = data;
        threadState.listener = this;
        threadState.requestCode = 338;
        ActionNavigator.getInstance().dispatch(threadState);
    }

    /**
     * Sends the customer as a Serializable under "customerDTO" with action 42.
     */
    public void openCustomerDetail(Customer customer) {
        Bundle data = new Bundle();
        data.putSerializable("customerDTO",
                customer);
        dispatchRequest(data, 42,
                ActionNavigator.getInstance());
    }

    /**
     * Action 56 with an empty Bundle; used on the Detail path of the problem check.
     */
    public void openCustomerList() {
        dispatchRequest(new Bundle(), 56,
                ActionNavigator.getInstance());
    }

    /**
     * Only the header row is set from the given row view; data rows are added separately.
     */
    protected void bindTableAdapter(DMSTableView tbView, TableRowView rowView) {
        tbView.setHeader(rowView);
    }
}
