/*
 * Builds and sends a customer feedback (issue) record during a sales visit, with a remind date and
 * time, a type, the recipient staff and attached files. onCreate reads the CustomerListItem
 * argument; onCreateView loads this screen's access configuration, and initViews fills in the
 * defaults and sends two requests. The first is code 282, for the feedback types. The second is
 * code 634, for the recipient staff. handleResponseData fills the spinner and the recipient field
 * from their replies. The Save button validates and shows a confirm dialog. The DIALOG_CONFIRM
 * result returns through onItemAction into submitFeedback, which sends request 272. On success,
 * checkVisitBeforeFinish picks the visit dialog or the visit screen that follows.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.ActionLog;
import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.DocumentType;
import com.jalrolix.dmscore.model.Feedback;
import com.jalrolix.dmscore.model.FeedbackStaff;
import com.jalrolix.dmscore.model.FeedbackStaffCustomer;
import com.jalrolix.dmscore.model.PhotoUploadRequest;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.model.report.InventoryReport;
import com.jalrolix.dmscore.model.report.StaffFeedback;
import com.jalrolix.dmscore.model.report.file.AttachFileListener;
import com.jalrolix.dmscore.model.report.file.FileItem;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.customerinfo.CustomerListFragment;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.AppLogger2;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.FileOpener;
import com.jalrolix.dmscore.util.ImageCapture;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.NoDefaultSpinner;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.file.FileChooserView;
import com.jalrolix.dmscore.view.control.file.FileListAdapter;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.dmscore.view.main.SalesPersonActivity;
import com.jalrolix.kirin.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The fragment is its own listener for clicks, touches, the date and time pickers, dialog actions
 * and file-list deletes, so every user action comes back into the methods below.
 */
public class CreateCustomerFeedbackFragment extends BaseFragment implements
        ItemClickListener, View.OnClickListener, View.OnTouchListener,
        DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, AttachFileListener {

    /**
     * Both fields are display only and are disabled in initViews. The first shows the recipients
     * from response 634 as "code - name" joined by ", ". The second shows the customer's short
     * code and name.
     */
    private EditText monitoringValueInput, customerNameInput;
    Button skipButton;
    NoDefaultSpinner typeSpinner;
    StringSpinnerAdapter typeAdapter;
    /**
     * Parallel to the spinner entries: spinner position i maps to feedbackTypes.get(i). It stays
     * null until response 282 arrives.
     */
    private ArrayList<DocumentType> feedbackTypes;
    EditText contentInput;
    VNMEditTextClearable dateInput, timeInput;
    Button feedbackButton;
    SalesPersonActivity salesActivity;
    /**
     * This list instance is shared with attachmentAdapter, so each change to it must be followed
     * by notifyDataSetChanged. It is created in initViews before the adapter.
     */
    List<FileItem> attachments;
    private Button capturePictureButton;
    private FileListAdapter attachmentAdapter;
    private ListView fileListView;
    /**
     * The picked date as DatePicker reports it, so pickedMonth is zero-based.
     */
    private int pickedDay, pickedMonth, pickedYear;
    /**
     * Holds the remind moment as "dd/MM/yyyy HH:mm:ss". It is rebuilt by initViews, setRemindDate
     * and onTimeSet, and read by the Save check in onClick and by submitFeedback.
     */
    private String remindDateTime = "";
    /**
     * Replaced as a whole by the staff list in response 634. It is empty until then, and the Save
     * button refuses to continue while it is empty.
     */
    public ArrayList<StaffFeedback> selectedStaffs = new ArrayList<>();
    Customer customer;
    /**
     * Action codes passed to dialogs and FileChooserView; they come back through onItemAction.
     * DIALOG_BACK is 0 and DIALOG_CONFIRM is 1, so they match the "case 0" and "case 1" branches
     * there.
     */
    private static final int DIALOG_BACK = 0;
    public static final int DIALOG_CONFIRM = DIALOG_BACK + 1;
    /**
     * DIALOG_DENY (2) has no case in onItemAction, so it falls through to super.onItemAction.
     * DIALOG_PICK_FILES (3) and DIALOG_SKIP (4) have their own cases.
     */
    public static final int DIALOG_DENY = DIALOG_BACK + 2;
    private static final int DIALOG_PICK_FILES = DIALOG_BACK + 3;
    private static final int DIALOG_SKIP = DIALOG_BACK + 4;
    /**
     * Read from the "CustomerListItem" argument in onCreate; customer below is its customer field.
     */
    public CustomerListItem customerItem;
    /**
     * Set to true when the Skip button is pressed, before the attachment check runs.
     */
    public boolean skipped;

    // load danh sach nguoi nhan
    private void loadStaffs() {
        // The progress dialog is closed by dismissAllDialogs in handleResponse or
        // handleResponseData, whichever runs first for any response.
        salesActivity.showProgressDialog(StringUtils.getString(R.string.loading),
                false);
        int staffId = GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId();
        Bundle data = new Bundle();
        data.putString("staffId", String.valueOf(staffId));
        // The logged-in user's staff id goes as a string under "staffId". The reply is handled by
        // case 634 in handleResponseData.
        this.sendRequest(data, 634,
                ActionNavigator.getInstance());
    }

    // load cac loai van de
    private void loadFeedbackTypes() {
        // Sends no parameters and shows no progress dialog. The reply fills the type spinner in
        // case 282.
        this.sendRequest(new Bundle(), 282,
                ScreenNavigator.getInstance());
    }

    private void openVisitScreen() {

        // If a CustomerListFragment is found by its tag, its skipNextSelection flag is set before
        // navigating away.
        CustomerListFragment fragment = (CustomerListFragment) findFragment(DialogUtils
                .getFragmentTag(CustomerListFragment.class));
        if (fragment != null) {
            fragment.skipNextSelection = true;
        }

        DialogUtils.prepare(salesActivity);
        // The ThreadState carries this fragment as listener, the customer id under "cusID" and
        // request code 11 to ActionNavigator.navigate.
        ThreadState threadState = new ThreadState();
        threadState.listener = this;
        Bundle bundle = new Bundle();
        bundle.putString("cusID", customerItem.customer.getCustomerIdAsString());
        threadState.data = bundle;
        threadState.requestCode = 11;
        ActionNavigator.getInstance().navigate(threadState);

    }

    /**
     * Khoi tao cac view
     */
    private void initViews(View v) {
        this.monitoringValueInput = v.findViewById(R.id.etMonitoringValue);
        this.monitoringValueInput.setEnabled(false);

        this.customerNameInput = v.findViewById(R.id.etCusNameValue);
        this.customerNameInput.setEnabled(false);

        skipButton = v.findViewById(R.id.btSkip);
        // The Skip button only gets a click binding. The Save button below is set up through
        // setupView with an action code, so it follows the access configuration loaded in
        // onCreateView.
        ViewAccessController.getInstance().bindClickListener(this.skipButton, this);

        // feedback
        this.feedbackButton = (Button) ViewAccessController.getInstance().setupView(v, R.id.btFeedBack,
                AccessCodes.ActionCode.GIAOVANDE_THEMMOIVANDE_LUU);
        ViewAccessController.getInstance()
                .bindClickListener(this.feedbackButton, this);

        // remind date
        this.dateInput = (VNMEditTextClearable) ViewAccessController.getInstance()
                .setupEditableView(v, R.id.etDate,
                        AccessCodes.ActionCode.GIAOVANDE_THEMMOIVANDE_NGAYNHACNHO,
                        0);
        // Date defaults to today and time to now. If the user never opens a picker, remindDateTime
        // is still built from these defaults below.
        this.dateInput.setText(DateUtils.getToday());
        // A touch listener rather than a click listener is used; onTouch opens the pickers.
        ViewAccessController.getInstance().bindTouchListener(this.dateInput,
                this);
        // Clearing is turned off, so the user cannot empty the date and time fields through the
        // clear control.
        this.dateInput.setClearEnabled(false);

        // time
        this.timeInput = (VNMEditTextClearable) ViewAccessController.getInstance()
                .setupEditableView(v, R.id.etTime,
                        AccessCodes.ActionCode.GIAOVANDE_THEMMOIVANDE_THOIGIAN,
                        0);
        this.timeInput.setText(DateUtils.getNow("HH:mm"));
        ViewAccessController.getInstance().bindTouchListener(this.timeInput,
                this);
        this.timeInput.setClearEnabled(false);
        // For a time field of "14:30", this gives "<date text> 14:30:00", the pattern
        // submitFeedback parses.
        this.remindDateTime = this.dateInput.getText().toString() + " "
                + this.timeInput.getText().toString() + ":00";

        // type feedback
        this.typeSpinner = (NoDefaultSpinner) ViewAccessController.getInstance()
                .setupView(v, R.id.spinnerType,
                        AccessCodes.ActionCode.GIAOVANDE_THEMMOIVANDE_LOAIVANDE);

        // feedback
        this.contentInput = v.findViewById(R.id.etContent);
        this.fileListView = v.findViewById(R.id.lvFile);
        this.capturePictureButton = v.findViewById(R.id.btCapturePicture);
        this.capturePictureButton.setOnClickListener(this);
        // The list must exist before FileListAdapter is built, because the adapter is given this
        // same instance.
        this.attachments = new ArrayList<>();
        this.attachmentAdapter = new FileListAdapter(
                salesActivity, attachments, this, true);
        this.fileListView.setAdapter(this.attachmentAdapter);

        // Both loads start here: types first, then staff. Only the staff load shows a progress
        // dialog, but the first response to arrive dismisses all dialogs.
        loadFeedbackTypes();

        // Needs customer, which onCreate sets from the arguments. The name shown is "<short code>
        // - <customer name>".
        String nameCustomer = customer.getShortCode()
                + " - " + customer.customerName;
        this.customerNameInput.setText(nameCustomer);
        this.loadStaffs();
    }

    /**
     * Gui van de
     */
    private void submitFeedback() {
        // Checks run in this order: content, attachments, remind date, then type. The attachment
        // message is computed first but is shown only if the content is present.
        String validMsg = validateAttachments();
        String message;
        // text
        if (StringUtils.isNullOrEmpty(this.contentInput.getText().toString()
                .trim())) {
            message = StringUtils.getString(R.string.TEXT_INPUT_CONTENT);
            salesActivity.showMessageDialog(message);
        } else if (!StringUtils.isNullOrEmpty(validMsg)) {
            salesActivity.showMessageDialog(validMsg);
        } else {
            Date now = DateUtils.getNowDate("yyyy-MM-dd");
            // Parsing and reformatting both start from remindDateTime. A null parse, an empty
            // converted string or a remind earlier than now all show the remind-date notice.
            Date remind = DateUtils.parseDate(this.remindDateTime,
                    "dd/MM/yyyy HH:mm:ss");
            String dateStr = DateUtils.convertFormat(this.remindDateTime,
                    "dd/MM/yyyy HH:mm:ss",
                    "yyyy-MM-dd HH:mm:ss");
            if (remind == null || StringUtils.isNullOrEmpty(dateStr)
                    || remind.compareTo(now) < 0) {
                message = StringUtils.getString(R.string.TEXT_REMIND_DATE_NOTICE);
                salesActivity.showMessageDialog(message);
            } else {
                // A position of -1 means no type is selected in the NoDefaultSpinner.
                if (this.typeSpinner.getSelectedItemPosition() == -1) {
                    message = StringUtils.getString(R.string.TEXT_CHOOSE_FEEDBACK_TYPE);
                    salesActivity.showMessageDialog(message);
                } else {
                    int staffId = GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId();
                    // show loading
                    salesActivity.showProgressDialog(StringUtils.getString(R.string.loading),
                            false);

                    // New feedback is created with status 1 and doneStatus 0, by the current staff
                    // id, with content trimmed.
                    Feedback feedback = new Feedback();

                    feedback.setRemindDateValue(dateStr);
                    feedback.setContent(this.contentInput.getText().toString().trim());
                    feedback.setCreateDate(DateUtils.getNowDateTime());
                    Customer item;
                    StaffFeedback selectedStaff;

                    // Every selected recipient's staffId is added to the feedback's staff id list.
                    for (int i = 0; i < selectedStaffs.size(); i++) {
                        selectedStaff = selectedStaffs.get(i);
                        feedback.getStaffIds().add(selectedStaff.staffId);

                    }

                    item = this.customer;
                    if (item != null) {
                        feedback.setCustomerId(item.getCustomerIdAsString());
                    }
                    feedback.setStatus(1);

                    // The type id comes from feedbackTypes at the spinner position. Any exception
                    // is only logged, and the submission continues with the type left unset.
                    try {
                        feedback.setType(String.valueOf(this.feedbackTypes.get(typeSpinner.getSelectedItemPosition()).getId()));
                    } catch (Exception ex) {
                        DebugLog.errorStackTrace("", ex);
                    }
                    feedback.setDoneStatus(0);
                    feedback.setCreateUserId(staffId);
                    // apParamName takes the spinner's display text, which is the matching
                    // DocumentType name set in case 282.
                    feedback.setApParamName(typeSpinner.getSelectedItem()
                            .toString());
                    // danh sach nguoi nhan
                    ArrayList<FeedbackStaff> staffList = new ArrayList<FeedbackStaff>();
                    FeedbackStaff feedbackStaff;
                    for (int i = 0, size = selectedStaffs.size(); i < size; i++) {
                        feedbackStaff = new FeedbackStaff();
                        feedbackStaff.staffId = selectedStaffs.get(i).staffId;
                        feedbackStaff.createUserId = "" + staffId;
                        feedbackStaff.createDate = DateUtils.getNowDateTime();
                        feedbackStaff.result = 0;
                        feedbackStaff.viewStatus = 0;
                        staffList.add(feedbackStaff);
                    }
                    // Builds one FeedbackStaffCustomer row per recipient, linking that staff
                    // member to this.customer's customerId.
                    ArrayList<FeedbackStaffCustomer> staffCustomerList = new ArrayList<FeedbackStaffCustomer>();
                    FeedbackStaffCustomer feedbackStaffCustomer;
                    for (int i = 0, size = selectedStaffs.size(); i < size; i++) {
                        StaffFeedback staff = selectedStaffs.get(i);
                        feedbackStaffCustomer = new FeedbackStaffCustomer();
                        feedbackStaffCustomer.staffId = staff.staffId;
                        feedbackStaffCustomer.createUserId = "" + staffId;
                        feedbackStaffCustomer.customerId = this.customer.customerId;
                        feedbackStaffCustomer.createDate = DateUtils.getNowDateTime();
                        staffCustomerList.add(feedbackStaffCustomer);
                    }
                    // file dinh kem
                    ArrayList<PhotoUploadRequest> attachRequests = new ArrayList<>();
                    // Builds one PhotoUploadRequest per attachment, with objectId 0, objectType 5,
                    // status 0 and mediaFlag 1. The file path and thumbnail path are both the
                    // file's absolute path.
                    if (this.attachments != null && !this.attachments.isEmpty()) {
                        PhotoUploadRequest request;
                        File file;
                        for (FileItem mediaItem : this.attachments) {
                            request = new PhotoUploadRequest();
                            request.objectId = 0L;
                            request.objectType = 5;
                            request.status = 0;
                            file = mediaItem.file;
                            request.filePath = file.getAbsolutePath();
                            request.thumbnailPath = file.getAbsolutePath();
                            request.createDate = DateUtils.getNowDateTime();
                            request.staffCode = GlobalInfo.getInstance().getProfile().getUserInfo()
                                    .getStaffCode();
                            // Integer.parseInt throws NumberFormatException if the profile's shop
                            // id is not numeric.
                            request.shopId = Integer.parseInt(GlobalInfo.getInstance().getProfile().getShopInfo()
                                    .getShopId());
                            request.shopCode = GlobalInfo.getInstance().getProfile().getShopInfo()
                                    .getShopCode();
                            request.fileSize = file.length();

                            request.staffId = GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId();
                            request.mediaFlag = 1;
                            // inheritStaffId is set only when the profile has a non-empty value
                            // for it.
                            if (!StringUtils.isNullOrEmpty(GlobalInfo.getInstance().getProfile().getUserInfo().getInheritStaffId())) {
                                request.inheritStaffId = Integer.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo()
                                        .getInheritStaffId());
                            }
                            attachRequests.add(request);
                        }
                    }

                    // The four payloads go under fixed keys in one Bundle with request 272. Its
                    // reply is case 272 in handleResponseData, which also closes the progress
                    // dialog shown above.
                    Bundle data = new Bundle();
                    data.putSerializable("feedbackdto", feedback);
                    data.putSerializable("feedbackstaffdto", staffList);
                    data.putSerializable("feedbackstaffcustomerdto", staffCustomerList);
                    data.putSerializable("feedBackStaffAttach", attachRequests);
                    this.sendRequest(data, 272,
                            ScreenNavigator.getInstance());
                }
            }
        }
    }

    /**
     * Kiem tra file dinh kem, tra ve thong bao loi (rong neu hop le)
     */
    String validateAttachments() {
        // Returns "" when valid. Each missing file adds one not-found line. Only existing files
        // count toward the size. If the total exceeds the limit, the size line is put first.
        // Example: a limit of 5120 KB is 5,242,880 bytes; files totalling 6,000,000 bytes exceed
        // it, so the message reports 5859 KB against 5120.
        String txt = "";
        if (this.attachments != null && !this.attachments.isEmpty()) {
            long size = 0;
            for (FileItem item : this.attachments) {
                if (item.file == null
                        || !item.file.exists()) {
                    txt += String.format(StringUtils.getFormattedString(
                            R.string.TEXT_VALIDATE_ATTACH_FILE_NOT_FOUND,
                            item.fileName))
                            + "\n";
                } else {
                    size += item.file.length();
                }
            }
            int maxSize = GlobalInfo.getInstance().getMaxAttachSizeKb();
            if (size > maxSize * 1024) {
                txt = StringUtils.getFormattedString(
                        R.string.TEXT_VALIDATE_ATTACH_FILE_MAX_SIZE_REACH,
                        StringUtils.formatLong(size / 1024),
                        StringUtils.formatInt(maxSize))
                        + "\n" + txt;
            }
        }
        return txt;
    }

    private void reset() {
    }

    /**
     * Filters the given list in place, then appends what is left. Items already in attachments by
     * FileItem.equals are dropped, and so are files that FileOpener.isFileAllowed rejects.
     */
    private void addAttachments(List<FileItem> items) {
        FileItem item;
        // bo cac file da co hoac khong hop le
        int i = items.size() - 1;
        boolean exists;
        // Walks from the last index down to 0, so a removal never shifts an index still to be
        // visited.
        while (i >= 0) {
            item = items.get(i);
            exists = false;
            for (FileItem exist : this.attachments) {
                if (exist.equals(item)) {
                    exists = true;
                    break;
                }
            }
            if (exists) {
                items.remove(i);
            } else if (!FileOpener.isFileAllowed(item.file)) {
                items.remove(i);
            }
            i--;
        }

        // add vao adapter
        this.attachments.addAll(items);
        this.attachmentAdapter.notifyDataSetChanged();
        updateAttachState();
    }

    /**
     * cap nhat trang thai hinh anh
     */
    private void updateAttachState() {
        // Sets hasAttachment on the profile's CustomerListItem, not on this.customerItem, based on
        // the adapter's row count, and stores the item back on the profile.
        CustomerListItem item = GlobalInfo.getInstance().getProfile().getCustomerListItem();
        // neu co anh
        if (this.attachmentAdapter.getCount() > 0) {
            item.hasAttachment = true;
        } else {
            // neu khong con anh nao
            item.hasAttachment = false;
        }
        GlobalInfo.getInstance().getProfile().setCustomerListItem(item);
        Log.i("aaaa", String.valueOf(this.attachmentAdapter.getCount()));
    }

    /**
     * Callers should put a CustomerListItem under "CustomerListItem" in the bundle, which onCreate
     * reads.
     */
    public static CreateCustomerFeedbackFragment newInstance(Bundle bundle) {
        CreateCustomerFeedbackFragment flag = new CreateCustomerFeedbackFragment();
        flag.setArguments(bundle);
        return flag;
    }

    public CreateCustomerFeedbackFragment() {
    }

    /**
     * Takes a zero-based month and pads day and month to two digits. Example: day 5, month 2 gives
     * "05/03/<year>". The year is not padded.
     */
    public void setRemindDate(int dayOfMonth, int monthOfYear, int year) {
        pickedDay = dayOfMonth;
        pickedMonth = monthOfYear;
        pickedYear = year;

        String strValueMonth;
        String strValueDay;
        strValueMonth = String.valueOf(pickedMonth + 1);
        strValueDay = String.valueOf(dayOfMonth);
        if (pickedDay < 10) {
            strValueDay = "0" + strValueDay;
        }
        if (pickedMonth + 1 < 10) {
            strValueMonth = "0" + strValueMonth;
        }
        dateInput.setTextColor(ColorUtils.getColor(R.color.BLACK));
        dateInput.setText(strValueDay + "/" + strValueMonth + "/"
                + pickedYear);
        // The time part comes from timeInput plus ":00", or is "00:00:00" when that field is
        // empty.
        String timeStr = "00:00:00";
        if (!StringUtils.isNullOrEmpty(this.timeInput.getText().toString())) {
            timeStr = this.timeInput.getText().toString() + ":00";
        }
        this.remindDateTime = this.dateInput.getText().toString() + " "
                + timeStr;
    }

    @Override
    public void handleResponse(ResponseEvent e) {
        // Closes any open dialogs before the base class handles the response.
        salesActivity.dismissAllDialogs();
        super.handleResponse(e);
    }

    @Override
    public void handleResponseData(ResponseEvent e) {
        salesActivity.dismissAllDialogs();
        // The request code of the original request selects the branch. It matches the codes used
        // in loadFeedbackTypes, loadStaffs and submitFeedback.
        int actionType = e.getActionEvent().requestCode;
        switch (actionType) {
            // loai van de
            case 282:
                // The unchecked cast relies on response 282 carrying an ArrayList<DocumentType>.
                // Names are copied in order, so spinner positions line up with list indexes.
                feedbackTypes = (ArrayList<DocumentType>) e.getModelData();
                String[] feedbackSpinnerArray = new String[feedbackTypes.size()];
                for (int i = 0; i < feedbackTypes.size(); i++) {
                    feedbackSpinnerArray[i] = feedbackTypes.get(i).getName();
                }
                typeAdapter = new StringSpinnerAdapter(
                        this.salesActivity,
                        R.layout.simple_spinner_item, feedbackSpinnerArray);
                typeSpinner.setAdapter(typeAdapter);
                // Preselects the first type, so a position of -1 only remains when the list is
                // empty.
                if (feedbackTypes.size() > 0) {
                    typeSpinner.setSelection(0);
                }
                break;
            // danh sach nguoi nhan
            case 634: {
                // Response 634 carries an InventoryReport. Every staff member in its staffList
                // becomes a recipient, and the list replaces selectedStaffs.
                InventoryReport inventoryReportDto = (InventoryReport) e.getModelData();
                this.selectedStaffs = inventoryReportDto.staffList;
                int size = selectedStaffs.size();
                String monitoringValue = "";
                for (int i = 0; i < size; i++) {
                    StaffFeedback inventory = selectedStaffs.get(i);
                    // The separator goes in before every entry except the first, giving "A - x, B
                    // - y".
                    if (!StringUtils.isNullOrEmpty(monitoringValue)) {
                        monitoringValue += ", ";
                    }
                    monitoringValue += inventory.staffCode + " - " + inventory.staffName;
                }
                this.monitoringValueInput.setText(monitoringValue);
                break;
            }
            // gui van de thanh cong
            case 272:
                // After a successful send, Save, Capture and the date and time inputs are
                // disabled. The activity's feedbackSent flag is set, and the visit check decides
                // what comes next.
                this.salesActivity.highlightStep("7");
                feedbackButton.setEnabled(false);
                capturePictureButton.setEnabled(false);
                dateInput.setEnabled(false);
                timeInput.setEnabled(false);
                this.salesActivity.feedbackSent = true;
                checkVisitBeforeFinish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemAction(int action, View view, Object item) {
        // Action codes 0 and 1 are DIALOG_BACK and DIALOG_CONFIRM. Confirm submits only when the
        // adapter has at least one attachment; otherwise it shows a long toast.
        switch (action) {
            case 0:
                DialogUtils.goBack(this.salesActivity);
                break;
            case 1:
                if (this.attachmentAdapter != null) {
                    if (this.attachmentAdapter.getCount() > 0) {
                        submitFeedback();
                    } else {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.TEXT_HAVE_NO_IMAGE_VISIT), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // FileChooserView returns its whole selection, which replaces the current list as-is.
            // Unlike addAttachments, these files are not filtered by isFileAllowed or for
            // duplicates.
            case DIALOG_PICK_FILES:
                if (item != null) {
                    @SuppressWarnings("unchecked") List<FileItem> fileItems = (List<FileItem>) item;
                    this.attachments.clear();
                    this.attachments.addAll(fileItems);
                    // update adapter
                    this.attachmentAdapter.notifyDataSetChanged();
                    updateAttachState();
                }
                break;
            // Used by the visit dialogs' Cancel and OK buttons; it does nothing beyond closing the
            // dialog.
            case DIALOG_SKIP:
                break;
            default:
                super.onItemAction(action, view, item);
                break;
        }
    }

    @Override
    public void onDeleteRequested(int position) {
        // The position comes from the adapter row, which indexes the same shared list.
        this.attachments.remove(position);
        this.attachmentAdapter.notifyDataSetChanged();
        // cap nhat giao dien
        updateAttachState();
    }

    @Override
    public void onDownloadRequested(FileItem item) {
        // not implement
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When DialogUtils reports an invalid state, the activity handles it and the result is
        // treated as cancelled, so no file is added below.
        if (!DialogUtils.isValidState()) {
            this.salesActivity.handleInvalidState();
            resultCode = Activity.RESULT_CANCELED;
        }
        try {
            switch (requestCode) {
                // chon anh dinh kem
                case 9998:
                    if (resultCode == Activity.RESULT_OK) {
                        if (data == null) {
                            return;
                        }
                        Uri selectedImage = data.getData();
                        String filePath = DialogUtils
                                .getPathFromUri(salesActivity, selectedImage);
                        if (StringUtils.isNullOrEmpty(filePath)) {
                            filePath = selectedImage.getPath();
                        }
                        try {
                            File origin = new File(filePath);
                            addAttachments(Arrays
                                    .asList(new FileItem[]{new FileItem(
                                            origin,
                                            1)}));
                        } catch (Exception ex) {
                            // A failure to build the file or add it is logged and nothing is
                            // attached.
                            DebugLog.debugWithThrowable("RQ_PICK_PHOTO_ATTACH",
                                    "create file fail " + filePath, ex);
                        }
                    }
                    break;
                // chup anh
                case 9999:
                    // This is the result of the camera capture started by btCapturePicture with
                    // 9999. It uses the file that DialogUtils.takePhoto stored on the activity.
                    if (resultCode == Activity.RESULT_OK) {
                        if (this.salesActivity.takenPhoto != null) {
                            String filePath = this.salesActivity.takenPhoto.getAbsolutePath();
                            ImageCapture imageCapture = new ImageCapture(
                                    salesActivity, filePath, 600);
                            imageCapture.processResult(data);
                            // Only an image that ImageCapture processed successfully is attached;
                            // otherwise the take-picture failure message is shown.
                            if (imageCapture.isSuccess()) {
                                addAttachments(Arrays
                                        .asList(new FileItem[]{new FileItem(
                                                this.salesActivity.takenPhoto,
                                                1)}));
                            } else {
                                this.salesActivity.showMessageDialog(StringUtils
                                        .getString(R.string.TEXT_TAKE_PIC_FAIL));
                            }
                        } else {
                            this.salesActivity.dismissAllDialogs();
                        }
                    } else {
                        this.salesActivity.dismissAllDialogs();
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } catch (Exception e) {
            // Any exception from the branches is logged through AppLogger2 and not rethrown.
            AppLogger2.log("ActivityState",
                    CrashHandler.getStackTraceText(e), 0);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        // The Save checks run in this order: recipients, content, remind day, date text,
        // attachments, type. Only when all pass does the confirm dialog open, and its Agree button
        // comes back as DIALOG_CONFIRM.
        switch (v.getId()) {
            case R.id.btFeedBack:
                DialogUtils.hideKeyboard(salesActivity);
                String validMsg = validateAttachments();
                if (this.selectedStaffs.isEmpty()) {
                    salesActivity
                            .showMessageDialog(StringUtils
                                    .getString(R.string.TEXT_LABLE_TBHV_REQUIRE_CHOSEN_STAFF));
                }

                // text
                else if (StringUtils.isNullOrEmpty(this.contentInput.getText().toString()
                        .trim())) {
                    salesActivity.showMessageDialog(StringUtils
                            .getString(R.string.TEXT_INPUT_CONTENT));

                } else {
                    // The remind day (remindDateTime is "dd/MM/yyyy HH:mm:ss") against today;
                    // submitFeedback repeats the check with the time.
                    int pos = DateUtils.compareWithToday(this.remindDateTime, "dd/MM/yyyy");
                    // A result of -1 from compareWithToday is handled as a remind day before
                    // today.
                    if (pos == -1) {
                        salesActivity.showMessageDialog(StringUtils
                                .getString(R.string.TEXT_REMIND_DATE_NOTICE));
                    } else {
                        String message;
                        if (StringUtils.isNullOrEmpty(this.dateInput.getText().toString()
                                .trim())) {
                            message = StringUtils
                                    .getString(R.string.TEXT_CHOOSE_CREATE_REMAIN_DATE);
                            salesActivity.showMessageDialog(message);

                        } else if (!StringUtils.isNullOrEmpty(validMsg)) {
                            salesActivity.showMessageDialog(validMsg);

                        }

                        else if (this.typeSpinner.getSelectedItemPosition() == -1) {
                            message = StringUtils
                                    .getString(R.string.TEXT_CHOOSE_FEEDBACK_TYPE);
                            salesActivity.showMessageDialog(message);

                        } else {
                            // hien thi hop thoai xac nhan
                            message = StringUtils
                                    .getString(R.string.TEXT_NOTIFY_ACTION_SAVE);
                            // The confirm and deny results are routed to onItemAction with
                            // DIALOG_CONFIRM (1) or DIALOG_DENY (2).
                            DialogUtils.showConfirmDialog(this, salesActivity, message,
                                    StringUtils.getString(R.string.TEXT_BUTTON_AGREE),
                                    DIALOG_CONFIRM,
                                    StringUtils.getString(R.string.TEXT_BUTTON_DENY),
                                    DIALOG_DENY, null);
                        }
                    }
                }
                break;
            // them anh
            case R.id.btAddImage:
                // The picked image comes back in onActivityResult under 9998.
                DialogUtils.pickImage(this, 9998);
                break;
            // them file
            case R.id.btAddFile:
                // The chooser receives the current attachments and answers with DIALOG_PICK_FILES.
                FileChooserView.show(this.salesActivity,
                        this.attachments, this, DIALOG_PICK_FILES);
                break;
            // chup hinh
            case R.id.btCapturePicture:
                // The returned file is kept on the activity so that onActivityResult case 9999 can
                // find it.
                salesActivity.takenPhoto = DialogUtils.takePhoto(this,
                        9999);
                break;
            case R.id.btSkip:
                // Skip leads to the visit check only when at least one attachment exists;
                // otherwise it shows a toast.
                skipped = true;
                if (this.attachmentAdapter != null) {
                    if (this.attachmentAdapter.getCount() > 0) {
                        checkVisitBeforeFinish();
                    } else {
                        DialogUtils.showToast(getString(R.string.TEXT_HAVE_NO_IMAGE_VISIT));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be a SalesPersonActivity; otherwise this cast throws
        // ClassCastException.
        this.salesActivity = (SalesPersonActivity) getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.customerItem = (CustomerListItem) bundle
                    .getSerializable("CustomerListItem");
            // Without arguments, customerItem and customer stay null, and initViews reads
            // customer.
            this.customer = customerItem.customer;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout is inflated with no parent and passed to the base onCreateView. The base's
        // view is returned, while initViews looks up fields inside v.
        ViewGroup v = (ViewGroup) inflater.inflate(
                R.layout.layout_create_customer_feedback_view, null);
        View view = super.onCreateView(inflater, v, savedInstanceState);
        // The access configuration is loaded before initViews, because the setupView and
        // setupEditableView calls there depend on it.
        ViewAccessController.getInstance().loadConfigFor(
                AccessCodes.ScreenCode.NVBH_GIAOVANDE_THEMMOIVANDE);

        hideHeader();
        initViews(v);
        // cap nhat giao dien
        salesActivity.saveTitle(StringUtils
                .getString(R.string.TITLE_CREATE_CUSTOMER_FEEDBACK));

        salesActivity.highlightStep("7");
        // Marks step 7 as the session key and writes "needHighAccuracyGPS" as the string "true".
        // commit writes synchronously.
        GlobalBaseActivity.setSessionKey("" + 7);
        GlobalInfo.getInstance().getPreferences().edit()
                .putString("needHighAccuracyGPS", "true").commit();
        salesActivity.updateMenuVisibility();
        return view;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        // DatePicker reports year, month, day; setRemindDate takes them as day, month, year.
        this.setRemindDate(dayOfMonth, monthOfYear, year);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Pads hour and minute to two digits, so 9:05 becomes "09:05" and remindDateTime becomes
        // "<date text> 09:05:00". If the date field is empty, "00:00" stands in as the date part.
        String strValueHour;
        String strValueMin;
        strValueMin = String.valueOf(minute);
        strValueHour = String.valueOf(hourOfDay);
        if (hourOfDay < 10) {
            strValueHour = "0" + strValueHour;
        }
        if (minute < 10) {
            strValueMin = "0" + strValueMin;
        }

        this.timeInput.setTextColor(ColorUtils.getColor(R.color.BLACK));
        this.timeInput.setText(strValueHour + ":" + strValueMin);
        String dateStr = "00:00";
        if (!StringUtils.isNullOrEmpty(this.dateInput.getText().toString())) {
            dateStr = this.dateInput.getText().toString();
        }
        this.remindDateTime = dateStr + " "
                + this.timeInput.getText().toString() + ":00";
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The touch goes to the field first. The date or time picker opens only when the field did
        // not consume the event. Returning false leaves the event unconsumed by this listener.
        if (v == this.dateInput) {
            if (!this.dateInput.onTouchEvent(event))
                this.salesActivity.showDatePicker(
                        this.dateInput.getText().toString(), true, this);
        } else if (v == this.timeInput) {
            if (!this.timeInput.onTouchEvent(event))
                this.salesActivity.showTimePicker(this);
        }

        return false;
    }

    // kiem tra trang thai ghe tham truoc khi ket thuc
    private void checkVisitBeforeFinish() {
        // There are four outcomes, checked in order. The first condition groups as (visit not
        // ended and visitFlag 0) or (visitFlag 1 and visit time limited). In both groups
        // objectType must not be "1" and the visit time status must be nonzero, because && binds
        // tighter than ||.
        ActionLog action = GlobalInfo.getInstance().getProfile().getActionLog();
        if (StringUtils.isNullOrEmpty(action.endTime) && action.visitFlag == 0
                && !"1".equals(action.objectType)
                && DateUtils.getVisitTimeStatus(action.customer) != 0
                || action.visitFlag == 1 && GlobalInfo.getInstance().isVisitTimeLimited()
                && !"1".equals(action.objectType)
                && DateUtils.getVisitTimeStatus(action.customer) != 0) {
            SpannableTextBuilder builder = new SpannableTextBuilder();
            // Status 1 reports a minimum time of getMinVisitTime()/60 truncated to an int, so 900
            // shows 15. Status 2 reports getMaxVisitTime() unchanged. Any other nonzero status
            // uses the fifth message.
            if (DateUtils.getVisitTimeStatus(action.customer) == 1) {
                builder.append(StringUtils.getString(R.string.TEXT_ERR_END_VISIT_ALLOWED_TIME_1), ColorUtils.getColor(R.color.BLACK), 0);
                builder.append(((int) (GlobalInfo.getInstance().getMinVisitTime() / 60)) + "", ColorUtils.getColor(R.color.BLACK), 0);
                builder.append(StringUtils.getString(R.string.TEXT_ERR_END_VISIT_ALLOWED_TIME_2), ColorUtils.getColor(R.color.BLACK), 0);

            } else if (DateUtils.getVisitTimeStatus(action.customer) == 2) {
                builder.append(StringUtils.getString(R.string.TEXT_ERR_END_VISIT_ALLOWED_TIME_3), ColorUtils.getColor(R.color.BLACK), 0);
                builder.append(GlobalInfo.getInstance().getMaxVisitTime() + "", ColorUtils.getColor(R.color.BLACK), 0);
                builder.append(StringUtils.getString(R.string.TEXT_ERR_END_VISIT_ALLOWED_TIME_4), ColorUtils.getColor(R.color.BLACK), 0);
            } else {
                builder.append(StringUtils.getString(R.string.TEXT_ERR_END_VISIT_ALLOWED_TIME_5), ColorUtils.getColor(R.color.BLACK), 0);
            }

            // hien dialog. chap nhan khong dong
            DialogUtils.showSpannableNotifyDialog(this, salesActivity,
                    builder.build(),
                    StringUtils.getString(R.string.TEXT_AGREE),
                    DIALOG_SKIP, null, false);
        } else if (!"0".equals(action.objectType) && !"5".equals(action.objectType)
                || !StringUtils.isNullOrEmpty(action.endTime)) {
            // Reached when objectType is neither "0" nor "5", or when the visit already has an end
            // time. The visit screen opens without a dialog.
            openVisitScreen();
        } else if (GlobalBaseActivity.isHighAccuracyGpsEnabled(action.customer.getCustomerIdAsString())) {
            // Reached only when the first two conditions fail and high-accuracy GPS is on for this
            // customer.
            String dateNow = DateUtils.getVisitEndTime(action.customer);
            SpannableTextBuilder builder = new SpannableTextBuilder();

            builder.append(StringUtils
                            .getString(R.string.TEXT_ALREADY_VISIT_CUSTOMER),
                    ColorUtils.getColor(R.color.BLACK),
                    0);
            // Customer code, name and visit duration are appended with style flag 1, and the
            // surrounding text with 0. A missing code or name is skipped, but the " - " separator
            // always appears.
            if (!StringUtils.isNullOrEmpty(action.customer.customerCode)) {
                builder.append(" " + action.customer.customerCode,
                        ColorUtils.getColor(R.color.BLACK),
                        1);
            }
            builder.append(" - ", ColorUtils.getColor(R.color.BLACK),
                    1);
            if (!StringUtils.isNullOrEmpty(action.customer.customerName)) {
                builder.append(action.customer.customerName,
                        ColorUtils.getColor(R.color.BLACK),
                        1);
            }
            builder.append(" "
                            + StringUtils
                            .getString(R.string.TEXT_IN) + " ",
                    ColorUtils.getColor(R.color.BLACK),
                    0);
            builder.append(
                    DateUtils.formatVisitTime(action.startTime, dateNow),
                    ColorUtils.getColor(R.color.BLACK),
                    1);
            builder.append(StringUtils
                    .getString(R.string.TEXT_ASK_END_VISIT_CUSTOMER), ColorUtils
                    .getColor(R.color.BLACK), 0);


            // Agree returns DIALOG_BACK, which makes onItemAction call DialogUtils.goBack. Cancel
            // returns DIALOG_SKIP, which does nothing.
            DialogUtils.showSpannableConfirmDialog(this, salesActivity, builder.build(),
                    StringUtils.getString(R.string.TEXT_AGREE),
                    DIALOG_BACK,
                    StringUtils.getString(R.string.TEXT_CANCEL), DIALOG_SKIP, null,
                    false, false);
        } else {
            // The remaining case shows a "visit not completed" alert with no listener, so pressing
            // Agree sends no action back to this fragment.
            SpannableTextBuilder builder = new SpannableTextBuilder();
            builder.append(
                    StringUtils
                            .getString(R.string.TEXT_VISITING_NOT_COMPLETED_1),
                    ColorUtils.getColor(R.color.BLACK),
                    0);
            if (!StringUtils.isNullOrEmpty(action.customer.customerCode)) {
                builder.append(" " + action.customer.customerCode,
                        ColorUtils.getColor(R.color.BLACK),
                        1);
            }
            builder.append(" - ", ColorUtils.getColor(R.color.BLACK),
                    1);
            if (!StringUtils.isNullOrEmpty(action.customer.customerName)) {
                builder.append(action.customer.customerName,
                        ColorUtils.getColor(R.color.BLACK),
                        1);
            }
            builder.append(". "
                            + StringUtils
                            .getString(R.string.TEXT_VISITING_NOT_COMPLETED_2),
                    ColorUtils.getColor(R.color.BLACK),
                    0);

            // hien dialog. chap nhan khong dong
            DialogUtils.showSpannableAlertDialog(salesActivity,
                    builder.build(),
                    StringUtils
                            .getString(R.string.TEXT_BUTTON_AGREE),
                    null, false);
        }
    }
}
