/*
 * Runs a form that creates a follow-up requirement. On first view it asks the action handler for
 * staff and status lists (request 254). It binds them to a multi-select staff spinner and a status
 * spinner, and lets the user pick a customer from a paged search dialog and a remind date from a
 * date picker. The search button validates the form and opens a confirm dialog, whose agree action
 * copies spinner and text values into string fields that sendCreateRequest packs into a Feedback
 * (request 255). Replies come back through handleResponse and handleResponseData, which route by
 * request code. When the arguments carry a gsnpp entry, the staff spinner and customer field are
 * locked.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.Feedback;
import com.jalrolix.dmscore.model.report.GsnppContainer;
import com.jalrolix.dmscore.model.report.ItemMapper;
import com.jalrolix.dmscore.model.report.NamedGroup;
import com.jalrolix.dmscore.model.report.ProblemInfo;
import com.jalrolix.dmscore.model.report.SpinnerItem;
import com.jalrolix.dmscore.model.report.StaffListResponse;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.OperationResult;
import com.jalrolix.dmscore.util.SelectableSpinnerAdapter;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * View hiển thị chức năng Thêm yêu cầu
 */
public class TbhvAddRequirementFragment extends BaseFragment implements RowListener, View.OnClickListener, View.OnTouchListener, AdapterView.OnItemSelectedListener, SelectableSpinnerAdapter.SelectionListener, DatePickerDialog.OnDateSetListener{
    /**
     * These modes go to ViewAccessController.applyAccessOverride for the customer field and to the
     * CustomerSearchView constructor; MODE_ALL is also the action code onItemAction matches when a
     * customer is picked in the dialog.
     */
    private final static int MODE_SINGLE = 2;
    private final static int MODE_MULTI = 3;
    private final static int MODE_ALL = 4;

    //mã REQUEST
    public static final int REQUEST_CONFIRM_CREATE = 31;
    /**
     * Passed as the deny action of the confirm dialog; onItemAction has no case for it, so it
     * falls into the default branch and does nothing.
     */
    public static final int REQUEST_CONFIRM_CANCEL = 32;
    /**
     * onTouch sets this to 2 before opening the date picker, and applyRemindDate writes the picked
     * date into remindDateEdit only when it is 2.
     */
    private int datePickerTarget;
    Spinner staffSpinner;
    Spinner statusSpinner;
    VNMEditTextClearable customerEdit;
    VNMEditTextClearable remindDateEdit;
    EditText contentEdit;
    Button searchButton;
    /**
     * Last reply to request 254; bindStaffData is only called when it is non-null.
     */
    StaffListResponse staffListResponse;
    /**
     * Keeps requestInitData to the first onCreateView of this instance and lets onResume restore
     * selections only once data has been requested.
     */
    private boolean initialized;
    /**
     * Copied from the dialog's page request; the 261 reply only updates the total page count when
     * this is true and the page is 1.
     */
    boolean getTotalPage;
    /**
     * Created lazily together with staffDialog in showCustomerDialog; onItemAction compares the
     * event's view to it to tell dialog events from confirm-dialog events.
     */
    CustomerSearchView staffSelectionView;
    AlertDialog staffDialog;

    /**
     * Set in onTouch when the dialog opens; page results are only pushed to the dialog while it is
     * true.
     */
    boolean customerPickerOpened;
    /**
     * Comes either from the "customerDTO" argument or from a pick in the dialog; it is cleared
     * when the staff spinner moves to another position or the customer field is found empty.
     */
    Customer selectedCustomer;
    GsnppContainer.Gsnpp gsnppInfo;
    /**
     * Set in onCreateView when gsnppInfo is present; in that mode resetForm and restoreSelection
     * match the staff spinner to gsnppInfo.id and onTouch does not open the customer dialog.
     */
    boolean fromGsnpp;
    /**
     * Page requested by the dialog; 1 after the dialog is opened from onTouch.
     */
    int pageNumber;

    //danh sách nhân viên
    private List<SpinnerItem> staffList = null;
    //danh sách trạng thái
    private List<SpinnerItem> statusList = null;
    //danh sách nhân viên được chọn
    private List<SpinnerItem> selectedStaffs = new ArrayList<>();

    //các giá trị lựa chọn
    private String statusId = "";
    /**
     * An empty string means "not set": sendCreateRequest skips each empty field and leaves that
     * Feedback property at its default.
     */
    private String statusCode = "";
    private String statusName = "";
    private String customerId = "";
    private String customerName = "";
    private String remindDateText = "";
    private String contentText = "";
    private String cusCode = "";
    private String cusName = "";

    //cache cho việc phân trang
    NamedGroup pagedResult = new NamedGroup();
    /**
     * Last staff spinner position; onItemSelected clears the chosen customer only when a new
     * position differs from this value.
     */
    int selectedPosition = 0;


    /**
     * Reset thông tin từ form
     */
    private void resetForm() {
        statusId = "";
        statusCode = "";
        statusName = "";
        customerId = "";
        customerName = "";
        remindDateText = "";
        // The remind date field is refilled with today's date, the same default onCreateView
        // shows, rather than left empty.
        remindDateEdit.setText(DateUtils.getCurrentDate());
        contentEdit.setText("");

        selectedPosition = 0;
        statusSpinner.setSelection(0);
        // Emptied here; in the broadcast path requestInitData follows, and its reply re-adds every
        // staff item in bindStaffData.
        selectedStaffs.clear();

        // In gsnpp mode the customer passed in the arguments stays selected and its id and shop id
        // are copied back; that branch dereferences selectedCustomer and gsnppInfo, so both must
        // be non-null.
        if (fromGsnpp) {
            if (staffList != null) {
                int i, size = staffList.size();
                for (i = 0; i < size; i++) {
                    if (staffList.get(i).id.equals(gsnppInfo.id)) {
                        staffSpinner.setSelection(i);
                        break;
                    }
                }
            }
            customerId = String.valueOf(selectedCustomer.customerId);
            customerName = selectedCustomer.getShopId();
        } else {
            // Outside gsnpp mode the customer text and pick are dropped and the staff spinner
            // returns to its first item.
            customerEdit.setText("");
            ViewAccessController.getInstance().applyAccessOverride(customerEdit, MODE_MULTI);
            selectedCustomer = null;
            staffSpinner.setSelection(0);
        }
    }


    /**
     * Gửi request để thêm yêu cầu
     */
    private void sendCreateRequest() {
        // Closed again when the 255 reply reaches handleResponse or handleResponseData.
        activity.showProgressDialog(StringUtils.getString(R.string.loading));

        Feedback problemDTO = new Feedback();

        if (!StringUtils.isNullOrEmpty(customerId)) {
            problemDTO.setCustomerId(customerId);
        }

        if (!StringUtils.isNullOrEmpty(remindDateText)) {
            problemDTO.setRemindDate(remindDateText);
        }

        for (int i = 0; i < selectedStaffs.size(); i++) {
            // Staff ids are parsed with Integer.parseInt, so each selected id must be a decimal
            // integer string or a NumberFormatException is thrown before anything is dispatched.
            problemDTO.getStaffIds().add(Integer.parseInt(selectedStaffs.get(i).id));
            problemDTO.getStaffCodes().add(selectedStaffs.get(i).code);
        }

        // statusId holds the id of the selected staff spinner item (set in onItemAction), which is
        // why it feeds setStaffId, while statusCode holds the selected status item's id and feeds
        // setType.
        if (!StringUtils.isNullOrEmpty(statusId)) {
            problemDTO.setStaffId(Integer.parseInt(statusId));
        }
        if (!StringUtils.isNullOrEmpty(statusCode)) {
            problemDTO.setType(statusCode);
        }
        if (!StringUtils.isNullOrEmpty(statusName)) {
            problemDTO.setApParamName(statusName);
        }

        problemDTO.setCreateDate(DateUtils.getCurrentDateTime());
        // The shop id is turned into a string by concatenating it with an empty string.
        problemDTO.setShopId(GlobalInfo.getInstance().getProfile().getUserInfo().getShopId() + "");
        problemDTO.setCreateUserId(GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId());

        if (!StringUtils.isNullOrEmpty(customerName)) {
            problemDTO.setCustomerShopId(customerName);
        }

        problemDTO.setContent(contentText);
        problemDTO.setStatus(1);
        // Request code 255: handleResponseData shows the success message and navigates away, and
        // handleResponse shows the add-error message.
        ThreadState threadState = new ThreadState();
        threadState.data = problemDTO;
        threadState.listener = this;
        threadState.requestCode = 255;
        TbhvActionHandler.getInstance().dispatch(threadState);
    }

    /**
     * Hiển thị dialog tìm kiếm khách hàng
     */
    private void showCustomerDialog(Customer selectedCustomer) {
        // The dialog and search view are built once and reused, so the search view keeps its state
        // between openings.
        if (staffDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DarkAlertDialog);
            // Passing this as listener makes the view report searches and picks back through
            // onItemAction with the view itself as v.
            staffSelectionView = new CustomerSearchView(activity, this, MODE_MULTI, MODE_ALL, MODE_MULTI);
            builder.setView(staffSelectionView.layoutView);
            staffDialog = builder.create();
            staffDialog.setCanceledOnTouchOutside(false);
            //Assign attrs
            Window window = staffDialog.getWindow();
            // A fully transparent window background (alpha 0) leaves only the layout's own
            // background visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);

        }
        staffDialog.show();
    }

    /**
     * Hiển thị dữ liệu lên spinner
     */
    private void bindStaffData(StaffListResponse response) {
        // Lists are filled only from the first reply; later calls reuse the cached lists and
        // ignore the new response's contents.
        if (this.staffList == null || this.statusList == null) {
            this.staffList = new ArrayList<>();
            this.statusList = new ArrayList<>();
            if (response.staffs != null) {
                int size = response.staffs.size();
                for (int i = 0; i < size; i++) {
                    SpinnerItem item = response.staffs.get(i);
                    this.staffList.add(item);
                }
            }

            if (response.statuses != null) {
                this.statusList.addAll(response.statuses);
            }
        }

        int lstStaffHtkhLength = this.staffList.size();
        int lstStatusHtkhLength = this.statusList.size();

        String[] staffIds = new String[lstStaffHtkhLength];
        String[] statusIds = new String[lstStatusHtkhLength];

        for (int i = 0; i < lstStaffHtkhLength; i++) {
            staffIds[i] = this.staffList.get(i).name;
        }

        for (int i = 0; i < lstStatusHtkhLength; i++) {
            statusIds[i] = this.statusList.get(i).name;
        }
        // Wraps each SpinnerItem in an OperationResult labelled with its name, so the adapter
        // shows names while keeping the item.
        ItemMapper m = new ItemMapper() {
            @Override
            public OperationResult map(Object item) {
                SpinnerItem actual = (SpinnerItem) item;
                return new OperationResult(actual, actual.name);
            }
        };
        List<OperationResult> list = SelectableSpinnerAdapter.createItemsFromArray(staffList.toArray(), m);
        SelectableSpinnerAdapter staffAdapter = new SelectableSpinnerAdapter(activity, list, this);
        staffSpinner.setAdapter(staffAdapter);
        staffSpinner.setSelection(0);

        // The status spinner uses a plain string adapter built from the names, so positions line
        // up with statusList.
        StringSpinnerAdapter statusAdapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item,
                statusIds);
        statusSpinner.setAdapter(statusAdapter);
        statusSpinner.setSelection(0);

        // Every staff item is appended to selectedStaffs, so after binding the whole staff list
        // counts as selected until the adapter reports a new selection.
        for (int i = 0; i < this.staffList.size(); i++) {
            selectedStaffs.add(this.staffList.get(i));
        }
    }

    /**
     * Gửi request lấy danh sách khách hàng theo trang
     */
    private void requestCustomerPage(int page, boolean getTotalPage) {
        activity.showLoadingView();
        Bundle b = new Bundle();
        b.putInt("page", page);
        // The owner id is sent only when exactly one staff member is selected; with two or more
        // (or none) it is sent as an empty string.
        if (selectedStaffs.size() == 1) {
            b.putString("staffOwnerId", selectedStaffs.get(0).id);
        } else {
            b.putString("staffOwnerId", "");
        }
        b.putBoolean("getTotalPage", getTotalPage);
        b.putString("cusCode", cusCode);
        b.putString("cusName", cusName);
        b.putString("shopIdOwner", GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
        // Search terms are stored crosswise on the cache: name receives cusCode and code receives
        // cusName.
        pagedResult.name = cusCode;
        pagedResult.code = cusName;
        // Request code 261; its reply fills pagedResult in handleResponseData.
        sendRequest(b, 261, TbhvActionHandler.getInstance());
    }


    /**
     * Gửi request để lấy dữ liệu khởi tạo ban đầu cho các spinner
     */
    private void requestInitData() {
        activity.showProgressDialog(StringUtils.getString(R.string.loading));
        Bundle bundle = new Bundle();
        bundle.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId()));
        bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
        // Request code 254, answered in handleResponseData, which binds the spinners and then
        // restores selections.
        sendRequest(bundle, 254, TbhvActionHandler.getInstance());
    }

    /**
     * Khởi tạo instance cho fragment
     *
     * @param argument Bundle chứa dữ liệu khởi tạo
     * @return instance cho TbhvAddRequirementFragment
     */
    public static TbhvAddRequirementFragment newInstance(Bundle argument) {
        TbhvAddRequirementFragment f = new TbhvAddRequirementFragment();
        f.setArguments(argument);
        return f;
    }



    /**
     * Khôi phục lại selection cho các spinner khi vào lại từ màn hình khác
     */
    private void restoreSelection() {
        // Setting selectedPosition before setSelection makes onItemSelected see no change, so the
        // customer passed with the gsnpp entry is not cleared.
        if (fromGsnpp) {
            if (staffList != null) {
                int i, size = staffList.size();
                for (i = 0; i < size; i++) {
                    if (staffList.get(i).id.equals(gsnppInfo.id)) {
                        selectedPosition = i;
                        staffSpinner.setSelection(i);
                        break;
                    }
                }
            }
        }
        if (selectedCustomer != null) {
            String code = selectedCustomer.customerCode;
            String name = selectedCustomer.customerName;
            // Uses the same "code - name" text as a pick in the dialog, so the field looks the
            // same after returning from another screen.
            customerEdit.setText(code + " - " + name);
        }
    }

    /**
     * Event được gọi lúc vừa chọn ngày trên dialog ngày tháng
     *
     * @param day   ngày
     * @param month tháng
     * @param year  năm
     */

    public void applyRemindDate(int day, int month, int year) {
        String sDay = day + "";
        // DatePicker months are zero-based, so 1 is added; day and month are padded to two digits,
        // so day 5 becomes "05" and month index 2 becomes "03".
        String sMonth = month + 1 + "";
        String remindDay = "";
        if (day < 10)
            sDay = "0" + sDay;
        if (month + 1 < 10)
            sMonth = "0" + sMonth;

        boolean isRemindDateHigherThanCurrentDate = false;
        remindDay = sDay + "/" + sMonth + "/" + year;

        try {
            // remindDateTmp holds today's date and currentDate the picked date; Date.compareTo
            // returns -1 only when the picked date is earlier, so today and later dates are
            // accepted.
            Date remindDateTmp = DateUtils.getDateFormat().parse(DateUtils.getCurrentDate());
            Date currentDate = DateUtils.getDateFormat().parse(remindDay);
            if (currentDate.compareTo(remindDateTmp) == -1) {
                isRemindDateHigherThanCurrentDate = false;
            } else {
                isRemindDateHigherThanCurrentDate = true;
            }
        } catch (Exception ex) {
            DebugLog.warn("", CrashHandler.getStackTraceText(ex));
            isRemindDateHigherThanCurrentDate = true;
        }

        if (isRemindDateHigherThanCurrentDate) {
            if (this.datePickerTarget == 2) {
                remindDateEdit.setTextColor(ColorUtils.getColor(R.color.BLACK));
                remindDateEdit.setText(remindDay);
            }
        } else {
            activity.showMessage(StringUtils.getString(R.string.TEXT_LABLE_TBHV_INFO_REMIND_DATE_ERROR));
        }
    }

    /**
     * Dispatches a problem with request code 212, adding mode 9 when delete is true; neither
     * response handler has a case for 212, so the reply goes to the base class.
     */
    public void sendProblemRequest(ProblemInfo problem, boolean delete) {
        activity.showLoadingView();
        ThreadState ts = new ThreadState();
        ts.data = problem;
        if (delete) {
            ts.mode = 9;
        }

        ts.listener = this;
        ts.requestCode = 212;
        TbhvActionHandler.getInstance().dispatch(ts);
    }
    @Override
    public void handleResponse(ResponseEvent ev) {
        // Routes by the request code stored on the dispatched ThreadState; only 255 gets its own
        // message here.
        switch (ev.getThreadState().requestCode) {
            case 255:
                activity.showMessage(StringUtils.getString(R.string.TEXT_ADD_ERROR));
                break;
            case 230:
                super.handleResponse(ev);
                break;
            default:
                super.handleResponse(ev);
                break;
        }
        // The progress dialog is closed after every code, whichever branch ran.
        activity.closeProgressDialog();
    }

    @Override
    public void handleResponseData(ResponseEvent ev) {
        switch (ev.getThreadState().requestCode) {
            case 254:
                // A null reply skips binding, but restoreSelection still runs, which then finds
                // staffList null and only refills the customer text.
                this.staffListResponse = (StaffListResponse) ev.getData();
                if (this.staffListResponse != null) {
                    bindStaffData(staffListResponse);
                }
                restoreSelection();
                break;

            case 255:
                activity.showMessage(StringUtils.getString(R.string.TEXT_ADD_REQUEST_SUCCESS));
                // After success, the handler is asked to navigate with request code 200 and the
                // fragment is switched to the same code.
                ThreadState threadState = new ThreadState();
                threadState.listener = this;
                threadState.requestCode = 200;
                TbhvActionHandler.getInstance().navigate(threadState);
                switchFragment(null, 200, TbhvActionHandler.getInstance());
                break;
            case 261:
                // The local pagedResult shadows the field; the field object keeps its identity and
                // only its contents are replaced.
                NamedGroup pagedResult = (NamedGroup) ev.getData();
                // The total page count is taken only from a first-page request that asked for it;
                // it is stored in type and handed to goToPage.
                if (this.pageNumber == 1 && getTotalPage) {
                    this.pagedResult.type = pagedResult.type;
                    staffSelectionView.goToPage(pagedResult.type);
                }

                this.pagedResult.entries.clear();
                this.pagedResult.entries.addAll(pagedResult.entries);
                // Results are shown only after the dialog has been opened from onTouch, reusing
                // the current selectedCustomer as the highlighted pick.
                if (staffSelectionView != null && customerPickerOpened) {
                    staffSelectionView.showResult(this.pagedResult, selectedCustomer);
                }
                break;
            default:
                super.handleResponseData(ev);
                break;
        }
        this.activity.closeProgressDialog();
    }

    @Override
    protected void onBroadcastReceived(int type, Bundle bundle) {
        switch (type) {
            // Broadcast 169 resets and reloads the form only while this fragment is visible;
            // otherwise it is ignored.
            case 169:
                if (this.isVisible()) {
                    resetForm();
                    requestInitData();
                }
                break;
            default:
                super.onBroadcastReceived(type, bundle);
                break;
        }
    }


    @Override
    public void onItemAction(int action, View v, Object obj) {
        // Events from the customer search view are handled in the first switch; everything else,
        // such as the confirm dialog's buttons, goes to the second.
        if (v != null && v == staffSelectionView) {
            switch (action) {
                // Action 3 carries a Bundle with search terms, page and total-page flag, which are
                // kept in fields so the reply handler can read them.
                case 3:
                    Bundle b = (Bundle) obj;
                    cusCode = b.getString("cusCode");
                    cusName = b.getString("cusName");
                    pageNumber = b.getInt("page");
                    getTotalPage = b.getBoolean("getTotalPage");
                    requestCustomerPage(pageNumber, getTotalPage);
                    break;
                // A pick arrives as a Customer object; it becomes selectedCustomer and the dialog
                // is closed.
                case MODE_ALL:
                    selectedCustomer = (Customer) obj;
                    // The full customer code is shown, in the same form as restoreSelection.
                    customerEdit.setText(selectedCustomer.customerCode + " - "
                            + selectedCustomer.customerName);
                    staffDialog.dismiss();
                    break;
                default:
                    break;
            }
        } else {
            switch (action) {

                case REQUEST_CONFIRM_CREATE:
                    // The date pattern comes from a string resource; a non-matching text stops the
                    // submit with a syntax message before any field is changed.
                    Pattern patternDdMMyyyy = Pattern.compile(StringUtils.getString(R.string.TEXT_DATE_TIME_PATTERN));
                    if (!StringUtils.isNullOrEmpty(remindDateEdit.getText().toString())) {
                        String remindDateString = remindDateEdit.getText().toString().trim();
                        Matcher matcherDdMMyyyy = patternDdMMyyyy.matcher(remindDateString);
                        if (!matcherDdMMyyyy.matches()) {
                            activity.showMessage(StringUtils.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
                            return;
                        } else {
                            try {
                                // A matching date is parsed and reformatted to "yyyy-MM-dd
                                // HH:mm:ss" for the request; a parse failure also stops the
                                // submit.
                                remindDateText = StringUtils.formatDate(StringUtils.parseDate(remindDateString, ""),
                                        "yyyy-MM-dd HH:mm:ss");
                            } catch (Exception ex) {
                                DebugLog.errorStackTrace("", ex);
                                activity.showMessage(StringUtils.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
                                return;
                            }
                        }
                    } else {
                        remindDateText = "";
                    }
                    // Status fields are cleared first, so if statusList is still null they stay
                    // empty and sendCreateRequest leaves them out.
                    statusId = "";
                    statusCode = "";
                    statusName = "";
                    if (statusList != null) {
                        int selectedPositionTmp = statusSpinner.getSelectedItemPosition();
                        // getSelectedItemPosition returns -1 when nothing is selected, and then
                        // the status fields stay empty.
                        if (selectedPositionTmp > -1) {
                            SpinnerItem spinnerItem = statusList.get(selectedPositionTmp);
                            statusCode = spinnerItem.id;
                            statusName = spinnerItem.name;
                        }
                    }

                    if (staffList != null) {
                        int selectedPositionTmp = staffSpinner.getSelectedItemPosition();
                        if (selectedPositionTmp < 0)
                        {
                            statusId = "";
                        } else {
                            // The selected staff item's id is stored in statusId, which
                            // sendCreateRequest sends as the staff id.
                            statusId = staffList.get(selectedPositionTmp).id;
                        }
                    }

                    contentText = contentEdit.getText().toString().trim();

                    // A customer is only re-read when one was picked; if the field was emptied
                    // meanwhile, the pick and its id and shop id are dropped.
                    if (selectedCustomer != null) {
                        {
                            if (StringUtils.isNullOrEmpty(customerEdit.getText().toString())) {
                                selectedCustomer = null;
                                customerId = "";
                                customerName = "";
                            } else {
                                customerId = String.valueOf(selectedCustomer.customerId);
                                customerName = selectedCustomer.getShopId();
                            }
                        }
                    }
                    sendCreateRequest();

                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onSelectionListChanged(List<Integer> selectedItems) {
        // The adapter reports selected positions, which are turned back into staff items by index
        // into staffList.
        selectedStaffs.clear();
        for (int i = 0; i < selectedItems.size(); i++) {
            int index = selectedItems.get(i);
            selectedStaffs.add(staffList.get(index));
        }
        // Exactly one selected staff member gives the customer field MODE_SINGLE; any other count
        // empties the field and applies MODE_MULTI.
        if (selectedStaffs.size() == 1) {
            ViewAccessController.getInstance().applyAccessOverride(customerEdit, MODE_SINGLE);
        } else {
            customerEdit.setText("");
            ViewAccessController.getInstance().applyAccessOverride(customerEdit, MODE_MULTI);
        }

    }

    @Override
    public void onClick(View v) {
        if (v == searchButton) {
            DialogUtils.hideKeyboard(activity);
            String remindDateValidateText = remindDateEdit.getText().toString().trim();

            // Checks run in order and only the first failing one shows its message; the form is
            // submitted only after the user agrees in the confirm dialog.
            if (selectedStaffs.isEmpty()) {
                activity.showMessage(StringUtils.getString(R.string.TEXT_LABLE_TBHV_REQUIRE_CHOSEN_STAFF));
            } else if (StringUtils.isNullOrEmpty(remindDateValidateText)) {
                activity.showMessage(StringUtils.getString(R.string.TEXT_LABLE_TBHV_REQUIRE_REMIND_DATE));
            } else if (StringUtils.isNullOrEmpty(contentEdit.getText().toString().trim())) {
                activity.showMessage(StringUtils.getString(R.string.TEXT_LABLE_TBHV_REQUIRE_CONTENT_PROBLEM));
            } else if (StringUtils.isNullOrEmpty(remindDateEdit.getText().toString().trim())) {
                activity.showMessage(StringUtils.getString(R.string.TEXT_CHOOSE_DAY));
            } else if (statusSpinner.getSelectedItemPosition() == -1) {
                activity.showMessage(StringUtils.getString(R.string.TEXT_CHOOSE_TYPE_PROBLEM));
            } else {
                // Agreeing calls onItemAction with REQUEST_CONFIRM_CREATE and a view other than
                // the search view; denying sends REQUEST_CONFIRM_CANCEL.
                DialogUtils.showConfirmDialog(this, activity, StringUtils.getString(R.string.TEXT_CONFIRM_CREATE_PROBLEM),
                        StringUtils.getString(R.string.TEXT_BUTTON_AGREE), REQUEST_CONFIRM_CREATE,
                        StringUtils.getString(R.string.TEXT_BUTTON_DENY), REQUEST_CONFIRM_CANCEL, null, false, false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Both arguments are optional; "customerDTO" preselects a customer and "gsnpp" turns
            // on the locked gsnpp mode in onCreateView.
            if (bundle.getSerializable("customerDTO") != null) {
                selectedCustomer = (Customer) bundle.getSerializable("customerDTO");
            }
            if (bundle.getSerializable("gsnpp") != null) {
                gsnppInfo = (GsnppContainer.Gsnpp) bundle.getSerializable("gsnpp");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_tbhv_add_requirement_view, container, false);
        View view = super.onCreateView(inflater, v, savedInstanceState);

        // The access configuration for this screen is loaded before the setupView calls that rely
        // on it.
        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.TBHV_THEODOIKHACPHUC_THEMYEUCAU);

        hideHeader();
        activity.setTitleName(StringUtils.getString(R.string.TITLE_VIEW_TBHV_ADD_REQUIREMENT));

        ViewAccessController.getInstance().setupView(view, R.id.tvStaff1,
                AccessCodes.ActionCode.TBHV_THEODOIKHACPHUC_THEMYEUCAU_GSNPP);
        ViewAccessController.getInstance().setupView(view, R.id.tvTN,
                AccessCodes.ActionCode.TBHV_THEODOIKHACPHUC_THEMYEUCAU_KHACHHANG);
        ViewAccessController.getInstance().setupView(view, R.id.tvStatus,
                AccessCodes.ActionCode.TBHV_THEODOIKHACPHUC_THEMYEUCAU_LOAIVANDE);
        ViewAccessController.getInstance().setupView(view, R.id.tvDN,
                AccessCodes.ActionCode.TBHV_THEODOIKHACPHUC_THEMYEUCAU_NGAYNHACNHO);


        // setupView returns the view it set up, which is cast to the expected widget type.
        staffSpinner = (Spinner) ViewAccessController.getInstance().setupView(view, R.id.spinnerStaff1,
                AccessCodes.ActionCode.TBHV_THEODOIKHACPHUC_THEMYEUCAU_GSNPP);

        ViewAccessController.getInstance().bindSpinnerSelection(staffSpinner, this);

        statusSpinner = (Spinner) ViewAccessController.getInstance().setupView(view, R.id.spinnerStatus,
                AccessCodes.ActionCode.TBHV_THEODOIKHACPHUC_THEMYEUCAU_LOAIVANDE);

        ViewAccessController.getInstance().bindSpinnerSelection(statusSpinner, this);

        customerEdit = (VNMEditTextClearable) ViewAccessController.getInstance().setupView(view, R.id.edTN,
                AccessCodes.ActionCode.TBHV_THEODOIKHACPHUC_THEMYEUCAU_KHACHHANG);
        ViewAccessController.getInstance().bindTouchListener(customerEdit, this);

        remindDateEdit = (VNMEditTextClearable) ViewAccessController.getInstance().setupView(view, R.id.edDN,
                AccessCodes.ActionCode.TBHV_THEODOIKHACPHUC_THEMYEUCAU_NGAYNHACNHO);
        ViewAccessController.getInstance().bindTouchListener(remindDateEdit, this);
        remindDateEdit.setTouchEnabled(false);
        customerEdit.setTouchEnabled(false);
        // The customer field starts in MODE_MULTI, matching the state used when several staff
        // members are selected.
        ViewAccessController.getInstance().applyAccessOverride(customerEdit, MODE_MULTI);

        searchButton = (Button) view.findViewById(R.id.btSearch);
        searchButton.setOnClickListener(this);

        contentEdit = (EditText) view.findViewById(R.id.edContent);
        remindDateEdit.setText(DateUtils.getCurrentDate());

        // khoi tao du lieu trang ban dau
        if (!initialized) {
            requestInitData();
            initialized = true;
        }

        // In gsnpp mode the customer field cannot be cleared or edited and the staff spinner is
        // disabled, so the values from the arguments stay fixed.
        if (gsnppInfo != null) {
            fromGsnpp = true;
            customerEdit.setClearEnabled(false);
            ViewAccessController.getInstance().applyAccessOverride(customerEdit, MODE_MULTI);
            staffSpinner.setEnabled(false);
            DialogUtils.setEditable(customerEdit, false);
            customerEdit.setPadding(DialogUtils.dpToPx(5), 0, DialogUtils.dpToPx(5), 0);

        }
        return view;
    }
    @Override
    public void onRowAction(int action, View v, Object obj) {
    }

    @Override
    public void onRowClick(View v, Object obj) {

    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The zero-based month is passed on unchanged; applyRemindDate adds 1.
        applyRemindDate(dayOfMonth, month, year);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Only the staff spinner is handled; moving it to a different position clears the chosen
        // customer, while re-selecting the same position keeps it.
        if (parent == staffSpinner) {
            if (selectedPosition != pos) {
                selectedPosition = pos;
                customerEdit.setText("");
                selectedCustomer = null;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume data is still loading, and the 254 reply calls restoreSelection
        // itself.
        if (initialized) {
            restoreSelection();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Opening the customer picker resets the search to page 1 with empty terms and asks for
        // the total page count; in gsnpp mode the touch does nothing.
        if (v == customerEdit && !customerEdit.onTouchEvent(event)) {
            if (!fromGsnpp) {
                if (StringUtils.isNullOrEmpty(customerEdit.getText().toString().trim())) {
                    selectedCustomer = null;
                }
                customerPickerOpened = true;
                showCustomerDialog(selectedCustomer);
                pageNumber = 1;
                cusCode = "";
                cusName = "";
                getTotalPage = true;
                requestCustomerPage(1, true);
            }
        }
        // Marks the remind date field as the target before showing the picker, so applyRemindDate
        // knows where to write.
        if (v == remindDateEdit && !remindDateEdit.onTouchEvent(event)) {
            datePickerTarget = 2;
            activity.showDatePickerDialog(null, true, this);
        }
        // The status spinner hides the keyboard and then gets the touch passed on to it directly.
        if (v == statusSpinner)
        {
            DialogUtils.hideKeyboard(activity);
            statusSpinner.onTouchEvent(event);
        }

        // Returning true consumes the touch for every view this listener is bound to.
        return true;
    }
}
