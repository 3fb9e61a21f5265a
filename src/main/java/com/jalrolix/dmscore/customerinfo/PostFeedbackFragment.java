/*
 * Lets the user record a feedback item with content, a type, a reminder date and an optional
 * customer, then saves it and moves to another screen. onCreateView sets up the fields according
 * to the "FROM" argument and requests the feedback types; each async reply comes back to
 * handleResponseData and is handled by its request code. Tapping the customer field opens a paged
 * search dialog, whose callbacks arrive in onItemAction and start new searches. submitFeedback
 * checks the form, builds a Feedback from the form and profile, and dispatches it; its reply
 * triggers navigation. A list of readable entries from the system root directory is also shown,
 * and entries can be deleted.
 */
package com.jalrolix.dmscore.customerinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.DocumentType;
import com.jalrolix.dmscore.model.Feedback;
import com.jalrolix.dmscore.model.report.NamedGroup;
import com.jalrolix.dmscore.model.report.file.AttachFileListener;
import com.jalrolix.dmscore.model.report.file.FileItem;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.NoDefaultSpinner;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.file.FileListAdapter;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.SalesPersonActivity;
import com.jalrolix.dmscore.view.tbhv.CustomerSearchView;
import com.jalrolix.kirin.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PostFeedbackFragment extends BaseFragment implements View.OnClickListener, RowListener, View.OnTouchListener, DatePickerDialog.OnDateSetListener, AttachFileListener {

    private static final int REQUEST_DATE = 3;
    private SalesPersonActivity parentActivity;

    Button submitButton;
    VNMEditTextClearable dateEdit;
    VNMEditTextClearable customerCodeEdit;
    NoDefaultSpinner feedbackTypeSpinner;

    EditText contentEdit;
    private int day;
    private int month;
    private int year;
    /**
     * Reminder date sent with the feedback. It starts as the current date-time in onCreateView,
     * and setDate replaces it with the chosen day at 00:00:01.
     */
    private String feedbackTime = "";
    StringSpinnerAdapter feedbackTypeAdapter;
    /**
     * Whether the pending customer search asked for a total page count. Together with page == 1,
     * it decides in the 261 reply whether the picker's page count is reset.
     */
    boolean totalPageFlag;
    /**
     * Customer attached to the feedback. It comes from the "customerDTO" argument, is replaced
     * when one is picked in the dialog, and is set to null by a search reply while the customer
     * field is empty.
     */
    Customer customer;
    /**
     * Value of the "FROM" argument. 0 picks one title, one access configuration and request code
     * 56 after saving; any other value picks the other set and request code 42.
     */
    private int fromSource;
    private static final int MAX_CHOICE_DEFAULT = 4;

    public static final int TYPE_STAFF = 0;
    public static final int TYPE_SHOP = 1;
    public static final int TYPE_CUSTOMER = 2;

	/**
	 * Current page of the customer search. Each tap on the customer field resets it to 1.
	 */
	int page;
	AlertDialog customerDialog;
	CustomerSearchView customerPicker;
	private ArrayList<DocumentType> feedbackTypes;
	private ListView fileListView;
	private Button addFileButton;
	List<FileItem> files;
	private FileListAdapter fileAdapter;
	/**
	 * Holds the picker's search state and results. Each 261 reply replaces its entries in place,
	 * and only a first-page request that asks for totals updates its type.
	 */
	NamedGroup searchParams = new NamedGroup();

    /**
     * The arguments must hold "customerDTO", which may be null, and "FROM". onAttach reads both
     * before the view exists.
     */
    public static PostFeedbackFragment newInstance(Bundle args) {
		PostFeedbackFragment fragment = new PostFeedbackFragment();
		fragment.setArguments(args);
		return fragment;
	}

    boolean canSubmit = true;

    /**
     * Runs the checks in order and stops at the first failure, so the user sees one error at a
     * time. The submit button stays disabled after the dispatch until an error response arrives or
     * the form is reset.
     */
    private void submitFeedback() {
        String content = contentEdit.getText().toString().trim();
        if (StringUtils.isEmpty(content)) {
            parentActivity.showErrorMessage(StringUtils.getString(R.string.TEXT_INPUT_CONTENT));
            return;
        }
        if(feedbackTypeSpinner.getSelectedItemPosition() == -1){
            parentActivity.showErrorMessage(StringUtils.getString(R.string.TEXT_CHOOSE_FEEDBACK_TYPE));
            return;
        }
        if(DateUtils.compareDate(feedbackTime, DateUtils.getCurrentDateTime()) == -1){
            parentActivity.showErrorMessage(StringUtils.getString(R.string.TEXT_BEFORE_NOW));
            return;
        }
        if(StringUtils.isEmpty(dateEdit.getText().toString().trim())){
            parentActivity.showErrorMessage(StringUtils.getString(R.string.TEXT_CHOOSE_DAY));
            return;
        }

        // Disabling the button stops a second submit while the request is in flight.
        parentActivity.showProgressDialog(StringUtils.getString(R.string.loading), false);
        submitButton.setEnabled(false);
        Feedback feedback = new Feedback();
        feedback.setRemindDateValue(feedbackTime);
        feedback.setContent(content);
        feedback.setCreateDate(DateUtils.getCurrentDateTime());
        feedback.setStaffId(GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId());
        // The customer id is attached only when a customer object exists and the field still shows
        // text, so a cleared field saves no customer.
        if (customer != null && !StringUtils.isEmpty(customerCodeEdit.getText().toString())) {
            feedback.setCustomerId(customer.getCustomerIdAsString());
        }
        feedback.setStatus(0);
        // The spinner position indexes feedbackTypes directly, which works because the 282 reply
        // builds the adapter in list order. Position -1 was already rejected above.
        feedback.setType(feedbackTypes.get(feedbackTypeSpinner.getSelectedItemPosition()).getCode());
        feedback.setIsDeleted(0);
        feedback.setCreateUserId(GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId());
        feedback.setShopId(GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());

        // The saved item travels under "feedbackdto". Its reply comes back as case 272 in
        // handleResponseData, and showLoading is off because a progress dialog is already up.
        Bundle b = new Bundle();
        b.putSerializable("feedbackdto", feedback);
        ThreadState action = new ThreadState();
        action.listener = this;
        action.requestCode = 272;
        action.data = b;
        action.showLoading = false;
        ActionNavigator.getInstance().dispatch(action);
    }

    private String cusCode = "";
	private String cusName = "";

    /**
     * The dialog and picker are built on the first call and reused after that, so later opens show
     * the same picker instance. The transparent window background leaves any visible frame to the
     * picker layout.
     */
    private void showCustomerDialog() {
		if (customerDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.DarkAlertDialog);
			// Codes 3 and 4 passed here match the search and pick cases in onItemAction.
			customerPicker = new CustomerSearchView(parentActivity, this, 3, 4, 0);
			builder.setView(customerPicker.layoutView);

			customerDialog = builder.create();
			customerDialog.setCanceledOnTouchOutside(false);
			customerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
			customerDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			customerDialog.getWindow().setGravity(Gravity.CENTER);
		}

		customerDialog.show();
	}

	/**
	 * Sends the page, the staff and shop ids from the profile, the total-pages flag and the
	 * current filters; the reply arrives as case 261. The ids become strings by concatenation with
	 * "".
	 */
	private void loadCustomers(int curPage, boolean getTotalPage) {
		parentActivity.showLoading();
		ThreadState tState = new ThreadState();
		Bundle b = new Bundle();
		b.putInt("page", curPage);
		b.putString("staffId", GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId() + "");
		b.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().getShopId() + "");
		b.putBoolean("getTotalPage", getTotalPage);
		b.putString("cusCode", cusCode);
		b.putString("cusName", cusName);
		searchParams.name = cusCode;
		searchParams.code = cusName;
		tState.data = b;
		tState.requestCode = 261;
		tState.listener = this;
		TbhvActionHandler.getInstance().dispatch(tState);
	}

    /**
     * The "FROM" value goes with the request so the reply can depend on the entry point. It runs
     * at view creation and on the 169 broadcast, and the reply fills the spinner in case 282.
     */
    private void loadFeedbackTypes() {
        Bundle b = new Bundle();
		b.putInt("FROM", fromSource);
        ThreadState action = new ThreadState();
        action.requestCode = 282;
        action.data = b;
        action.listener = this;
        ActionNavigator.getInstance().dispatch(action);
    }

    @Override
    public void handleResponse(ResponseEvent response) {
        parentActivity.hideLoading();
        submitButton.setEnabled(true);
        super.handleResponse(response);
    }

    @Override
    public void handleResponseData(final ResponseEvent response) {
        // Loading is hidden both before and after the switch.
        parentActivity.hideLoading();
        int action = response.getRequest().requestCode;
        switch (action) {
        	case 261: {
				// xu ly tim kiem KH
				NamedGroup result = (NamedGroup) response.getData();
				// The total page count (result.type) is taken only from the first page of a search
				// that requested it. Later pages keep the earlier count.
				if (page == 1 && totalPageFlag) {
					searchParams.type = result.type;
					customerPicker.goToPage(searchParams.type);
				}
				// Entries are replaced in the same searchParams object that the picker is given.
				searchParams.entries.clear();
				searchParams.entries.addAll(result.entries);
				if (customerPicker != null) {
					// With an empty customer field, the previous choice is dropped so the picker
					// is not given a stale customer.
					if(StringUtils.isEmpty(customerCodeEdit.getText().toString()))
						customer = null;
					customerPicker.showResult(searchParams,customer);
				}

				break;
			}
            case 282:
                feedbackTypes = (ArrayList<DocumentType>) response.getData();
                // names is built in list order, so spinner position i names feedbackTypes.get(i).
                // For example, with two types, selecting position 1 later submits the code of the
                // second type.
                String[] names = new String[feedbackTypes.size()];
                for (int i = 0; i < feedbackTypes.size(); i++) {
                    names[i] = feedbackTypes.get(i).getName();
                }
                feedbackTypeAdapter = new StringSpinnerAdapter(parentActivity, R.layout.simple_spinner_item, names);

                feedbackTypeSpinner.setAdapter(feedbackTypeAdapter);
                // Selecting the first entry keeps a freshly loaded list from leaving the selection
                // at -1.
                feedbackTypeSpinner.setSelection(0);
                break;
            case 272:
            	// After a save, navigation carries the current customer, which may be null. The
            	// request code depends on fromSource.
            	if(fromSource == 0){
                    ThreadState nextAction = new ThreadState();
                    nextAction.listener = this;
                    Bundle b = new Bundle();
                    b.putSerializable("customerDTO", customer);
                    nextAction.data = b;
                    nextAction.requestCode = 56;
                    ActionNavigator.getInstance().navigate(nextAction);
                }
                else{
                    ThreadState nextAction = new ThreadState();
                    nextAction.listener = this;
                    Bundle b = new Bundle();
                    b.putSerializable("customerDTO", customer);
                    nextAction.data = b;
                    nextAction.requestCode = 42;
                    ActionNavigator.getInstance().navigate(nextAction);
                }
                break;
            default:
                break;
        }
        parentActivity.hideLoading();
    }

    /**
     * The month is zero-based, as DatePicker gives it, so it is shown as month + 1, and day and
     * month are padded to two digits. Example: day 5 with month index 8 shows "05/09/<year> " and
     * sets feedbackTime to "<year>-09-05 00:00:01".
     */
    public void setDate(int day, int month, int year) {
        this.day = day;
        this.month = month;
        this.year = year;
        String dayString = String.valueOf(day);
        String monthString = String.valueOf(this.month + 1);
        String yearString = String.valueOf(this.year);
        if (this.day < 10) {
            dayString = "0" + dayString;
        }
        if (this.month + 1 < 10) {
            monthString = "0" + monthString;
        }
        dateEdit.setTextColor(ColorUtils.getColor(R.color.BLACK));
        dateEdit.setText(new StringBuilder().append(dayString).append("/").append(monthString).append("/").append(yearString).append(" "));
        feedbackTime = yearString + "-" + monthString + "-" + dayString + " " + "00:00:01";
    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity must be a SalesPersonActivity, or this cast throws. The arguments are
        // read before the view is created.
        parentActivity = (SalesPersonActivity) getActivity();
        customer = (Customer)getArguments().getSerializable("customerDTO");
        fromSource = getArguments().getInt("FROM");
        super.onAttach(activity);
    }

	@Override
	protected void onBroadcastReceived(int action, Bundle extras) {
		switch (action) {
			// Action 169 resets the form only while it is visible. The guard skips the
			// spinner reset if type loading has not finished yet.
			case 169:
				if (this.isVisible()) {
					dateEdit.setText(DateUtils.getCurrentDate());
					// The customer text is cleared only while the field is enabled. The customer
					// object itself is left as is.
					if (customerCodeEdit.isEnabled()) {
						customerCodeEdit.setText("");
					}
					contentEdit.setText("");
					submitButton.setEnabled(true);
					if (feedbackTypeSpinner != null && feedbackTypes != null && feedbackTypes.size() > 0 && feedbackTypeAdapter != null) {
						feedbackTypeSpinner.setAdapter(feedbackTypeAdapter);
						feedbackTypeSpinner.setSelection(0);
					}
					// Types are requested again after the reset, and the reply rebuilds the
					// adapter.
					loadFeedbackTypes();
				}
				break;
			default:
				super.onBroadcastReceived(action, extras);
				break;
		}
	}

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btFeedBack) {
            DialogUtils.hideKeyboard(parentActivity);
            submitFeedback();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated layout is passed to BaseFragment.onCreateView as the container, and the
        // view it returns is used for the lookups below.
        View v = super.onCreateView(inflater, (ViewGroup) inflater.inflate(
                R.layout.layout_post_feed_back, container, false), savedInstanceState);
        hideHeader();

        if(fromSource == 0){
            parentActivity.setTitle(StringUtils.getString(R.string.TITLE_VIEW_POST_FEEDBACK_2));
        }
        else {
            parentActivity.setTitle(StringUtils.getString(R.string.TITLE_VIEW_POST_FEEDBACK));
        }




        submitButton = (Button) v.findViewById(R.id.btFeedBack);
        submitButton.setOnClickListener(this);
        feedbackTime = DateUtils.getCurrentDateTime();
        contentEdit = (EditText) v.findViewById(R.id.etContent);
        // For source 0, the customer field gets this fragment's touch listener and has its own
        // touch handling turned off, so a tap opens the customer picker. Otherwise the field is
        // read-only, with no clear button and input disabled.
        if(fromSource == 0){
            ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_GIAOVANDE);
            ViewAccessController.getInstance().setupView(v, R.id.tvCusCode, AccessCodes.ActionCode.NVBH_THONGKECHUNG_CANTHUCHIEN_THEMGHICHU_KHACHHANG);
            ViewAccessController.getInstance().setupView(v, R.id.tvTypeCus, AccessCodes.ActionCode.NVBH_THONGKECHUNG_CANTHUCHIEN_THEMGHICHU_LOAIVANDE);
            ViewAccessController.getInstance().setupView(v, R.id.tvTH, AccessCodes.ActionCode.NVBH_THONGKECHUNG_CANTHUCHIEN_THEMGHICHU_NGAYNHACNHO);
            dateEdit = (VNMEditTextClearable) ViewAccessController.getInstance().setupEditableView(v, R.id.etDate, AccessCodes.ActionCode.NVBH_THONGKECHUNG_CANTHUCHIEN_THEMGHICHU_NGAYNHACNHO, 0);
            feedbackTypeSpinner = (NoDefaultSpinner) ViewAccessController.getInstance().setupView(v, R.id.spinnerType, AccessCodes.ActionCode.NVBH_THONGKECHUNG_CANTHUCHIEN_THEMGHICHU_LOAIVANDE);
            customerCodeEdit = (VNMEditTextClearable) ViewAccessController.getInstance().setupView(v, R.id.etCusCode, AccessCodes.ActionCode.NVBH_THONGKECHUNG_CANTHUCHIEN_THEMGHICHU_KHACHHANG);
            ViewAccessController.getInstance().bindTouchListener(customerCodeEdit, this);
            customerCodeEdit.setTouchEnabled(false);

        }
        else {
            ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_GIAOVANDE_THEMMOIVANDE);
            ViewAccessController.getInstance().setupView(v, R.id.tvCusCode, AccessCodes.ActionCode.NVBH_BANHANG_GOPY_THEMGOPY_KHACHHANG);
            ViewAccessController.getInstance().setupView(v, R.id.tvTypeCus, AccessCodes.ActionCode.NVBH_BANHANG_GOPY_THEMGOPY_LOAIVANDE);
            ViewAccessController.getInstance().setupView(v, R.id.tvTH, AccessCodes.ActionCode.NVBH_BANHANG_GOPY_THEMGOPY_NGAYNHACNHO);
            dateEdit = (VNMEditTextClearable) ViewAccessController.getInstance().setupEditableView(v, R.id.etDate, AccessCodes.ActionCode.NVBH_BANHANG_GOPY_THEMGOPY_NGAYNHACNHO, 0);
            feedbackTypeSpinner = (NoDefaultSpinner) ViewAccessController.getInstance().setupView(v, R.id.spinnerType, AccessCodes.ActionCode.NVBH_BANHANG_GOPY_THEMGOPY_LOAIVANDE);
            customerCodeEdit = (VNMEditTextClearable) ViewAccessController.getInstance().setupView(v, R.id.etCusCode, AccessCodes.ActionCode.NVBH_BANHANG_GOPY_THEMGOPY_KHACHHANG);
            customerCodeEdit.setClearEnabled(false);
            ViewAccessController.getInstance().applyAccessOverride(customerCodeEdit, 3);
            DialogUtils.setInputEnabled(customerCodeEdit, false);
            customerCodeEdit.setPadding(DialogUtils.dpToPx(5), 0, DialogUtils.dpToPx(5), 0);
        }
        // The date field's own touch handling is off, so onTouch opens the date picker instead of
        // editing text.
        dateEdit.setOnTouchListener(this);
        dateEdit.setTouchEnabled(false);
        // The field shows today's date, while feedbackTime keeps the full current date-time until
        // a date is picked.
        dateEdit.setText(DateUtils.getCurrentDate());

        // The customer is read from the arguments again, so a recreated view shows the customer
        // passed in rather than one picked earlier.
        customer = (Customer)getArguments().getSerializable("customerDTO");
        if(customer != null){
        	customerCodeEdit.setText(customer.getCustomerCode() + " - " + customer.getCustomerName());
		}

        loadFeedbackTypes();

        fileListView = (ListView) v.findViewById(R.id.lvFile);
        addFileButton = (Button) v.findViewById(R.id.btAddFile);
        // files is the list backing fileAdapter; loadFiles and onDeleteRequested change it and
        // then notify the adapter.
        files = new ArrayList<FileItem>();
        fileAdapter = new FileListAdapter(parentActivity, files, this, true);
        fileListView.setAdapter(fileAdapter);

        loadFiles();
        return v;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
            int dayOfMonth) {
    	setDate(dayOfMonth, monthOfYear, year);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == dateEdit) {
            if (!dateEdit.onTouchEvent(event)) {
                parentActivity.showDatePicker(dateEdit.getText().toString(), true, this);
            }
        }
		if (v == customerCodeEdit) {
			if (customerCodeEdit.onTouchEvent(event)) {
			}
			else{
				showCustomerDialog();
				page = 1;
		    	cusCode = "";
		    	cusName = "";
		    	totalPageFlag = true;
				loadCustomers(page, true);
			}
		}
        return false;
    }

	@Override
	public void onItemAction(int code, View view, Object obj) {
		switch (code) {
			case 3: {
				// search request from the customer picker
				Bundle bundle = (Bundle) obj;
				cusCode = bundle.getString("cusCode");
				cusName = bundle.getString("cusName");
				page = bundle.getInt("page");
				totalPageFlag = bundle.getBoolean("getTotalPage");
				loadCustomers(page, totalPageFlag);
				break;
			}
			case 4:
				// customer chosen in the picker
				customer = (Customer) obj;
				customerCodeEdit.setText(customer.customerCode + " - " + customer.customerName);
				customerDialog.dismiss();
				break;
			default:
				break;
		}
	}

	@Override
	public void onDownloadRequested(FileItem file) {

	}

	@Override
	public void onDeleteRequested(int position) {
		// Removes by position from the adapter's backing list, so the position must be in range
		// for files.
		files.remove(position);
		fileAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRowAction(int code, View view, Object obj) {

	}

	@Override
	public void onRowClick(View view, Object obj) {

	}

	/**
	 * Load files
	 */
	private void loadFiles() {
		// Readable directories and then readable files of Environment.getRootDirectory() are
		// added, each group sorted by File order. Directories get kind 2 and files kind 1.
		// listFiles can return null, hence the null checks.
		files.clear();
		File root = Environment.getRootDirectory();
		if (root.exists()) {
			File[] dirs = root.listFiles(new FileFilter() {
				public boolean accept(File pathname) {
					return pathname.isDirectory() && pathname.canRead();
				}
			});
			File[] fileList = root.listFiles(new FileFilter() {
				public boolean accept(File pathname) {
					return !pathname.isDirectory() && pathname.canRead();
				}
			});
			if (dirs != null) {
				Arrays.sort(dirs);
				for (File dir : dirs) {
					files.add(new FileItem(dir, 2));
				}
			}
			if (fileList != null) {
				Arrays.sort(fileList);
				for (File file : fileList) {
					files.add(new FileItem(file, 1));
				}
			}
		}
		fileAdapter.notifyDataSetChanged();
	}
}
