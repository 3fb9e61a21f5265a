/*
 * Builds a feedback record from a form and sends it. The record holds content text, a type from a
 * list loaded from the server, a remind date and time, one or more staff, optional customers for
 * each staff, and file or photo attachments. onCreateView wires the fields and asks for the type
 * list. Touching the read-only fields opens the date, time, staff and customer pickers, which
 * report back through onRowAction and copy their working lists into the selected lists. Saving
 * validates the form and asks for confirmation; the YES action reaches submitFeedback, which packs
 * everything into a Bundle and sends request 272.
 */
package com.jalrolix.dmscore.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.DocumentType;
import com.jalrolix.dmscore.model.Feedback;
import com.jalrolix.dmscore.model.FeedbackStaff;
import com.jalrolix.dmscore.model.FeedbackStaffCustomer;
import com.jalrolix.dmscore.model.PhotoUploadRequest;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.model.report.InventoryReport;
import com.jalrolix.dmscore.model.report.NamedGroup;
import com.jalrolix.dmscore.model.report.SelectableItem;
import com.jalrolix.dmscore.model.report.ShopInfo;
import com.jalrolix.dmscore.model.report.StaffFeedback;
import com.jalrolix.dmscore.model.report.file.AttachFileListener;
import com.jalrolix.dmscore.model.report.file.FileItem;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.listener.RowListener;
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
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.file.FileChooserView;
import com.jalrolix.dmscore.view.control.file.FileListAdapter;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The fragment is its own click, touch, date, time, row and attachment listener, so every callback
 * from the form and its pickers lands on this one object and shares its fields.
 */
public class PostFeedbackFragment extends BaseFragment implements View.OnClickListener,
		RowListener, View.OnTouchListener,
		DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
		AttachFileListener {
	/**
	 * Action codes the pickers pass back to onRowAction; each picker is built with this fragment
	 * as its listener.
	 */
	public static final int ACTION_CUSTOMER_OK = 4,
			ACTION_SELECT_SHOP = 5,
			ACTION_STAFF_OK = 6,
			ACTION_STAFF_CANCEL = 7,
			ACTION_GET_CHILD_SHOPS = 8,
			ACTION_CUSTOMER_CANCEL = 9;

	private ListView lvFile;
	private Button btAddFile, btAddImage, btCapturePicture;
	/**
	 * Files attached to the feedback. onCreateView creates this list and attachAdapter and
	 * FileChooserView share it, so it is changed in place and never replaced, which keeps the list
	 * view in step.
	 */
	List<FileItem> attachments;
	private FileListAdapter attachAdapter;
	/**
	 * Shop of the logged-in staff, or the default shop when the session has none. It is set in
	 * onAttach and used as the parent shop in every staff request.
	 */
	ShopTable shopInfo;
	Button btnSubmit;
	VNMEditTextClearable etDate;
	EditText etContent;
	NoDefaultSpinner spinnerType;
	StringSpinnerAdapter typeAdapter;
	TextView tvTitle;
	/**
	 * Last date chosen in the date picker, with the month zero-based as DatePicker gives it.
	 */
	private int selectedDay;
	private int selectedMonth;
	private int selectedYear;
	private VNMEditTextClearable edCusCode;
	VNMEditTextClearable edStaff;
	VNMEditTextClearable etTime;
	/**
	 * Remind date and time as dd/MM/yyyy HH:mm:ss text, rebuilt whenever the date or time changes.
	 * submitFeedback parses it and converts it to yyyy-MM-dd HH:mm:ss for sending.
	 */
	private String remindDate = "";
	boolean flagReady = true;
	/**
	 * Customer code and name filters for the current customer search. They are emptied when the
	 * customer picker opens and replaced by the picker's search bundle under action 261.
	 */
	private String cusCode = "" ;
	private String cusName = "";
    String staffId = "";
	/**
	 * Holds the current page of customer search results. Its entries are cleared when the picker
	 * opens and replaced on each 261 reply.
	 */
	NamedGroup customerFilter = new NamedGroup();
	/**
	 * Customers committed by the customer picker's OK action. backupCustomers is the working copy
	 * the open picker edits, so cancelling the dialog leaves this selection unchanged.
	 */
	ArrayList<SelectableItem> selectedCustomers = new ArrayList<>();
	String parentShopId = "";
	ArrayList<SelectableItem> backupCustomers = new ArrayList<>();

	private String shopCode;
	private String shopName;

	/**
	 * Asks for the feedback type list; the reply comes back as request code 282 and fills
	 * spinnerType.
	 */
	private void requestFeedbackTypes() {
		Bundle data = new Bundle();
		sendRequest(data, 282,
				ScreenNavigator.getInstance());
	}

	/**
	 * Creates the fragment with its arguments. onAttach reads an optional Customer under the key
	 * customerDTO from them, so args must not be null.
	 */
	public static PostFeedbackFragment getInstance(Bundle args) {
		PostFeedbackFragment instance = new PostFeedbackFragment();
		instance.setArguments(args);
		return instance;
	}

	/**
	 * Customer passed in the arguments. It is sent as the feedback's customer id and passed on
	 * when the screen switches after saving.
	 */
	Customer customerDto;
	int page;
	AlertDialog customerDialog;
	CustomerFeedbackView customerPicker;
	boolean getTotalPage;
	/**
	 * Checks content, attachments, remind date and type again, then builds the Feedback, its staff
	 * rows, its staff-customer rows and its attachment upload rows, and sends them as request 272.
	 * Example: two staff and three customers give two FeedbackStaff and three
	 * FeedbackStaffCustomer entries, each stamped with the current user and time.
	 */
	private void submitFeedback() {
		String attachmentError = validateAttachments();
		if (StringUtils.isEmpty(etContent.getText().toString().trim())) {
			activity.showError(StringUtils
					.getString(R.string.TEXT_INPUT_CONTENT));

		} else if (!StringUtils.isEmpty(attachmentError)) {
			activity.showError(attachmentError);

		} else {
			Date currentDate = DateUtils.getNowDate("yyyy-MM-dd");
			// remindDate is parsed for the comparison and separately converted for sending. If
			// either step yields nothing, the remind date notice is shown and nothing is sent.
			Date parsedRemindDate = DateUtils.parseDate(remindDate, "dd/MM/yyyy HH:mm:ss");
			String remindString = DateUtils.convertFormat(remindDate, "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss");

			// Date.compareTo returns -1 when the remind date is before currentDate, which also
			// stops the submit.
			if (parsedRemindDate == null || StringUtils.isEmpty(remindString) || parsedRemindDate.compareTo(currentDate) == -1)
			{
				activity.showError(StringUtils.getString(R.string.TEXT_REMIND_DATE_NOTICE));
			}
			else if(spinnerType.getSelectedItemPosition()==-1){
				activity.showError(StringUtils.getString(R.string.TEXT_CHOOSE_FEEDBACK_TYPE));
			}
			else
			{
				int userId = GlobalInfo.getInstance().getSession()
						.getStaff().getStaffId();

				activity.showProgressDialog(StringUtils
						.getString(R.string.loading), false);

				// Disabled until the 272 response arrives, so a second tap cannot send the
				// feedback twice.
				btnSubmit.setEnabled(false);

				Feedback feedbackDTO = new Feedback();
				feedbackDTO.setRemindDateValue(remindString);
				feedbackDTO.setContent(etContent.getText()
						.toString().trim());
				feedbackDTO.setCreateDate(DateUtils
						.getCurrentDateTime());
				// Staff ids are taken from selectedStaffs in order. onClick blocks an empty staff
				// list before the confirmation, not this method.
				for (int i = 0; i < selectedStaffs.size(); i++) {
					feedbackDTO.getStaffIds().add(selectedStaffs.get(i).staffId);
				}
				if(customerDto != null) {
					feedbackDTO.setCustomerId(customerDto.getCustomerIdAsString());
				}
				feedbackDTO.setStatus(1);
				// If feedbackTypes has no entry at the selected position, or has not arrived yet,
				// the exception is logged, the type stays unset and the request still goes out.
				try {
					feedbackDTO.setType(feedbackTypes.get(
							spinnerType.getSelectedItemPosition())
							.getCode());
				} catch (Exception e) {
					DebugLog.errorStackTrace("", e);
				}
				feedbackDTO.setIsDeleted(0);
				feedbackDTO.setCreateUserId(userId);
				// The display name of the selected type is sent along with its code.
				feedbackDTO.setApParamName(spinnerType.getSelectedItem().toString());

				ArrayList<FeedbackStaff> feedbackStaffDTO = new ArrayList<>();

				// One FeedbackStaff per selected staff, with result and return count starting at
				// zero.
				int j = selectedStaffs.size();
				for (int i = 0; i < j; i++) {
					FeedbackStaff itemData=new FeedbackStaff();
					itemData.staffId=selectedStaffs.get(i).staffId;
					itemData.createUserId = "" + userId;
					itemData.createDate = DateUtils.getCurrentDateTime();
					itemData.result = 0;
					itemData.numReturn = 0;

					feedbackStaffDTO.add(itemData);
				}

				ArrayList<FeedbackStaffCustomer> feedbackStaffCustomDTO = new ArrayList<>();

				j = selectedCustomers.size();
				for (int i = 0; i < j; i++) {
					FeedbackStaffCustomer itemData = new FeedbackStaffCustomer();
					// Each customer row takes its staff id from the customer item's createUserId,
					// the same field refreshCustomerText uses to group customers under staff.
					itemData.staffId = selectedCustomers.get(i).item.createUserId;
					itemData.createUserId = "" + userId;
					itemData.customerId = selectedCustomers.get(i).item.customerId;
					itemData.createDate = DateUtils.getCurrentDateTime();

					feedbackStaffCustomDTO.add(itemData);
				}

				ArrayList<PhotoUploadRequest> photoStaffDTO = new ArrayList<>();
				// Each attachment becomes an upload row that points at the local file and carries
				// the sender's staff code, account names and staff id from the session. positionId
				// is set only when the session staff has one.
				if (attachments != null && !attachments.isEmpty()) {
					for (FileItem attach : attachments) {
						PhotoUploadRequest dto = new PhotoUploadRequest();
						dto.id = 0L;
						dto.fileType = 5;
						dto.relatedId = 0;

						dto.filePath = attach.file.getAbsolutePath();
						dto.localPath = attach.file.getAbsolutePath();
						dto.createDate = DateUtils.getCurrentDateTime();
						dto.createUser = GlobalInfo.getInstance().getSession().getStaff().getStaffCode();
						dto.createUserCode = GlobalInfo.getInstance().getSession().getAccount().getUserCode();
						dto.createUserName = GlobalInfo.getInstance().getSession().getAccount().getUserName();
						dto.fileSize = attach.file.length();
						dto.staffId = GlobalInfo.getInstance().getSession().getStaff().getStaffId();
						dto.sourceType = 1;
						if(!StringUtils.isEmpty(GlobalInfo.getInstance().getSession().getStaff().getPositionId()))
							dto.positionId = Integer.valueOf(GlobalInfo.getInstance().getSession().getStaff().getPositionId());
						photoStaffDTO.add(dto);
					}
				}

				// The four parts travel as Serializable extras in one Bundle.
				Bundle data = new Bundle();
				data.putSerializable("feedbackdto", feedbackDTO);
				data.putSerializable("feedbackstaffdto",
						feedbackStaffDTO);
				data.putSerializable("feedbackstaffcustomerdto",
						feedbackStaffCustomDTO);
				data.putSerializable("feedBackStaffAttach",
						photoStaffDTO);
				sendRequest(data, 272,
						ScreenNavigator.getInstance());
			}
		}
	}

	AlertDialog staffDialog;
	StaffFeedbackView staffPicker;
	public ArrayList<StaffFeedback> selectedStaffs = new ArrayList<>();
	public ArrayList<StaffFeedback> backupStaffs = new ArrayList<>();
	/**
	 * Opens the customer picker as a full-screen dialog, built fresh on each call after dismissing
	 * any dialog still showing. It clears old search entries and copies selectedCustomers into
	 * backupCustomers, so the picker edits copies and ACTION_CUSTOMER_OK copies them back.
	 */
	private void showCustomerPicker() {
		if (customerDialog != null && customerDialog.isShowing()) {
			customerDialog.dismiss();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		customerPicker = new CustomerFeedbackView(activity,
				this);

		builder.setView(customerPicker.view);
		customerDialog = builder.create();
		// A touch outside the dialog does not close it.
		customerDialog.setCanceledOnTouchOutside(false);
		Window dialogWindow = customerDialog.getWindow();
		// The window background is transparent, so only the picker view's own drawing shows.
		dialogWindow.setBackgroundDrawable(new ColorDrawable(
				Color.argb(0, 255, 255, 255)));
		dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dialogWindow.setGravity(Gravity.CENTER);

		// backupCustomers is rebuilt from selectedCustomers here, so changes made in an earlier
		// picker session without OK are dropped.
		backupCustomers.clear();
		customerFilter.entries.clear();
		int j = selectedCustomers.size();
		for (int i = 0; i < j; i++) {
			backupCustomers.add((SelectableItem) selectedCustomers.get(i).clone());
		}
		customerDialog.show();
	}

	/**
	 * Builds the staff dialog once and reuses it afterwards. When the dialog is not showing, the
	 * picker is reset and backupStaffs is refilled from selectedStaffs before it opens. When it is
	 * already showing, as when a 334 reply for another shop arrives, the working copy is kept.
	 */
	private void showStaffPicker() {
		if (staffDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity,
					R.style.DarkAlertDialog);
			staffPicker = new StaffFeedbackView(activity, this);
			builder.setView(staffPicker.view);
			staffDialog = builder.create();
			staffDialog.setCanceledOnTouchOutside(false);
			Window dialogWindow = staffDialog.getWindow();
			dialogWindow.setBackgroundDrawable(new ColorDrawable(
					Color.argb(0, 255, 255, 255)));
			dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			dialogWindow.setGravity(Gravity.CENTER);
		}

		if(!staffDialog.isShowing()) {
			backupStaffs.clear();
			staffPicker.reset();
			int j = selectedStaffs.size();
			for (int i = 0; i < j; i++) {
				backupStaffs.add((StaffFeedback) selectedStaffs.get(i).clone());
			}
			staffDialog.show();
		}
	}

	private InventoryReport staffResult;
	boolean checkRequestCombobox = true;

    /**
     * Rebuilds the customer field, going through staff in selectedStaffs order and listing the
     * customers whose createUserId matches each staff id. Example: staff A with customers C1 and
     * C2 and staff B with none give "A (C1, C2) ". A customer without a code shows the
     * unknown-customer text, and staff with no matching customer are left out.
     */
    private void refreshCustomerText() {
        edCusCode.setText("");

        for (StaffFeedback staff : selectedStaffs) {
            int j = selectedCustomers.size();
            String customerCodes = "";
            for (int i = 0; i < j; i++) {
                SelectableItem sel = selectedCustomers.get(i);
                if (selectedCustomers.get(i).item.createUserId == staff.staffId) {
                    if (!StringUtils.isEmpty(customerCodes)) {
                        customerCodes = customerCodes + ", ";
                    }
                    customerCodes += StringUtils.isEmpty(sel.item.customerCode) ? StringUtils.getString(R.string.TEXT_UNKNOWN_CUSTOMER) : sel.item.customerCode;
                }

            }

            if (!StringUtils.isEmpty(customerCodes)) {
				// The field itself carries the text built so far, and each new staff entry is
				// appended after a comma.
				String each = edCusCode.getText().toString();

				if (!StringUtils.isEmpty(each)) {
					each += ", ";
				}

				each += staff.staffName + " (" + customerCodes + ") ";

				edCusCode.setText(each);
			}
        }
    }

	/**
	 * Joins the names of staff whose selected flag is set, separated by commas. Entries with the
	 * flag cleared stay in the list but are not shown.
	 */
	private void refreshStaffText() {
		int j = selectedStaffs.size();
		String staffName = "";
		for (int i = 0; i < j; i++) {
			StaffFeedback sel = selectedStaffs.get(i);
			if (sel.selected) {
				if (!StringUtils.isEmpty(staffName)) {
					staffName = staffName + ", ";
				}
				staffName = staffName
						+ sel.staffName;
			}
		}
		edStaff.setText(staffName);
	}

	/**
	 * Walks the picked files backwards so that removing by index does not skip entries. A file
	 * already attached (by equals) or not allowed by FileOpener is dropped from the given list,
	 * and what remains is appended.
	 */
	private void addAttachments(List<FileItem> fileAttach) {
		for (int i = fileAttach.size() - 1; i >= 0; i--) {
			FileItem file = fileAttach.get(i);
			boolean existFlg = false;
			for (FileItem f : attachments) {
				if (f.equals(file)) {
					existFlg = true;
					break;
				}
			}
			if (existFlg) {
				fileAttach.remove(i);
			} else {
				if (!FileOpener.isFileAllowed(file.file)) {
					fileAttach.remove(i);
				}
			}
		}
		attachments.addAll(fileAttach);
		attachAdapter.notifyDataSetChanged();
	}

    /**
     * Sends a customer search for the given page and shop, using the current staffId and filter
     * text; the reply comes back as request 261. showLoading runs only when no loading indicator
     * is already showing.
     */
    private void requestCustomers(int page, boolean getTotalPage, String shopId) {
		if (!activity.isLoading()) {
			activity.showLoading();
		}
		Bundle bundle = new Bundle();
		bundle.putInt("page", page);
		bundle.putString("staffId", staffId);
		bundle.putString("shopId", shopId);
		bundle.putBoolean("getTotalPage", getTotalPage);
		bundle.putString("cusCode", cusCode);
		bundle.putString("cusName", cusName);
        bundle.putBoolean("check_request_combobox", checkRequestCombobox);
        customerFilter.name = cusCode;
        customerFilter.code = cusName;
		sendRequest(bundle, 261,
				ScreenNavigator.getInstance());
	}

	/**
	 * Asks for child shops; the 461 reply goes to customerPicker.setShops, so the customer picker
	 * must already exist.
	 */
	private void requestShop(String id, String shopId, String shopCode) {
		activity.showProgress(StringUtils.getString(R.string.loading));

		Bundle args = new Bundle();
		args.putString("shopId", id);
		args.putString("shop_code", shopId);
		args.putString("shop_name", shopCode);
		sendRequest(args, 461,
				ScreenNavigator.getInstance());
	}

	/**
	 * Asks for the staff list under a shop. It always passes the current user's staff id and this
	 * screen's own shop as parent, plus the optional staff code and org filters. The 334 reply
	 * opens or refreshes the staff picker.
	 */
	private void requestStaffs(String shopId, String shopCode, String shopName, String staffCode, String orgId) {
		activity.showProgress(StringUtils.getString(R.string.loading));

		Bundle bundle = new Bundle();
		bundle.putString("staffId", "" + GlobalInfo.getInstance().getSession().getStaff().getStaffId());
		bundle.putString("parentShopId", "" + this.shopInfo.shopId);
		bundle.putString("shopId", shopId);
		bundle.putString("shop_code", this.shopInfo.shopCode);
		bundle.putString("shop_name", this.shopInfo.shopName);
		bundle.putString("staffCode", staffCode);
		bundle.putString("orgId", orgId);

		sendRequest(bundle, 334,
				ScreenNavigator.getInstance());
	}

	/**
	 * Handles the gallery (9998) and camera (9999) results by adding the file as an attachment.
	 * Without a network connection the result is treated as cancelled, so nothing is attached. Any
	 * exception is logged, not thrown.
	 */
	@Override
	public void onActivityResult(int requestCode,
			int resultCode,
			final Intent data) {

		if (!DialogUtils.isNetworkConnected()) {
			activity.showNetworkError();
			resultCode = Activity.RESULT_CANCELED;
		}
		try {

			switch (requestCode) {

			// photo picked from the gallery
			case 9998: {
				if (resultCode == Activity.RESULT_OK && data != null) {

					Uri uri = data.getData();
					String filePath = DialogUtils.getPathFromUri(activity, uri);

					// When the content Uri cannot be mapped to a file path, the Uri's own path is
					// tried instead.
					if (StringUtils.isEmpty(filePath)) {
						filePath = uri.getPath();
					}
					File photoFile = null;
					// A failure creating or adding the file is logged and leaves the attachments
					// as they were.
					try {

						photoFile = new File(filePath);
						addAttachments(Arrays.asList(new FileItem(photoFile,
								1)));
					} catch (Exception ex) {
						DebugLog.errorWithThrowable("RQ_PICK_PHOTO_ATTACH", "create file fail " + filePath, ex);
					}

				}
				break;
			}

			// photo taken with the camera
			case 9999: {
				if (resultCode == Activity.RESULT_OK
						&& activity.captureFile != null) {

					// captureFile was set on the activity by the capture button before the camera
					// started. ImageCapture processes the image at that path, and the file is
					// attached only if it reports success.
					File imageFile = activity.captureFile;
					String imagePath = imageFile.getAbsolutePath();
					ImageCapture manager = new ImageCapture(activity,
							imagePath, 600);
					manager.processResult(data);

					if (manager.isSuccess()) {
						addAttachments(Arrays.asList(new FileItem(
								activity.captureFile, 1)));

					} else {
						activity.showError(StringUtils
								.getString(R.string.TEXT_TAKE_PIC_FAIL));
					}
				} else {
					// A cancelled capture, or one with no capture file, only hides the loading
					// indicator.
					activity.hideLoading();
				}
				break;
			}
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		} catch (Exception e) {
			AppLogger2.log("ActivityState", CrashHandler.getStackTraceText(e), 0);
		}
	}

	/**
	 * Runs before the view is built. It picks the session staff's shop, falling back to the
	 * default shop, and reads the optional customer argument that onCreateView then shows.
	 */
	@Override
	public void onAttach(Activity activity) {
		if ((shopInfo = GlobalInfo.getInstance().getSession().getStaff().getShop()) == null) {
			shopInfo = GlobalInfo.getInstance().getDefaultShop();
		}
		parentShopId = "" + shopInfo.shopId;
		shopCode = shopInfo.shopCode;
		shopName = shopInfo.shopName;
		customerDto = (Customer) getArguments().getSerializable("customerDTO");
		super.onAttach(activity);
	}

	/**
	 * Save validates in this order: at least one staff, non-empty content, a remind date not
	 * before today, a date entered, valid attachments, then a type. The first failure is shown and
	 * the rest is skipped. If all pass, a confirmation dialog opens.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btFeedBack: {

			DialogUtils.hideKeyboard(activity);
			// An empty customer field discards the customer passed in the arguments, so the
			// feedback goes out without a customer id.
			if (StringUtils.isEmpty(edCusCode.getText().toString())) {
				customerDto = null;
			}

			// Attachments are validated before the chain so that the missing-file or size message
			// is ready when its turn comes.
			String attachmentError = validateAttachments();
			if (this.selectedStaffs.isEmpty()) {
				activity.showError(StringUtils.getString(R.string.TEXT_LABLE_TBHV_REQUIRE_CHOSEN_STAFF));
			} else
				if (StringUtils.isEmpty(etContent.getText().toString().trim())) {
				activity.showError(StringUtils
						.getString(R.string.TEXT_INPUT_CONTENT));

			} else if (DateUtils
					.compareWithToday(remindDate, "yyyy-MM-dd") == -1) {
				activity.showError(StringUtils
						.getString(R.string.TEXT_REMIND_DATE_NOTICE));
			} else if ((StringUtils.isEmpty(etDate.getText().toString()
					.trim()))) {
				activity.showError(StringUtils
						.getString(R.string.TEXT_CHOOSE_CREATE_REMAIN_DATE));
			} else if (!StringUtils.isEmpty(attachmentError)) {
				activity.showError(attachmentError);

			} else if(spinnerType.getSelectedItemPosition()==-1){
				activity.showError(StringUtils.getString(R.string.TEXT_CHOOSE_FEEDBACK_TYPE));
			}
			else
			{
				// YES/NO
				String notification = StringUtils
						.getString(R.string.TEXT_NOTIFY_ACTION_SAVE);
				// Action 1 (YES) comes back through onItemAction and calls submitFeedback.
				DialogUtils.showConfirmDialog(
						this,
						activity,
						notification, // message
						StringUtils.getString(R.string.TEXT_BUTTON_AGREE), // label YES
						1, // action on YES: submit the feedback
						StringUtils.getString(R.string.TEXT_BUTTON_DENY), // label NO
						2, // action on NO
						null);
			}

			break;
		}

		case R.id.btAddFile:
			// action 5 comes back through onItemAction with the chosen files
			FileChooserView.show(activity, attachments, this,
					5);
			break;

		case R.id.btAddImage:

				DialogUtils.pickImage(this,
						9998);

			break;

		case R.id.btCapturePicture:

				// The capture file is kept on the activity so the 9999 result can find it once the
				// camera returns.
				activity.captureFile = DialogUtils.captureImage(this,
						9999);

			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the form and loads access configuration by role (1, 2, or any other value),
		// then lets ViewAccessController set up the controlled views. The date, time, staff and
		// customer fields are made non-editable and open through onTouch. Date and time start at
		// today and now, which gives the first remindDate. Attachments start empty and the type
		// list is requested last.
		View view = super.onCreateView(inflater,
				(ViewGroup) inflater.inflate(R.layout.layout_gsnpp_post_feed_back, container, false), savedInstanceState);
		int roleType = GlobalInfo.getInstance().getSession().getStaff().getRoleType();
		if (roleType == 1) {
			ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_GIAOVANDE_THEMMOIVANDE);
		} else if (roleType == 2) {
			ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_GIAOVANDE_THEMMOIVANDE);
		} else {
			ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.TBHV_GIAOVANDE_THEMMOIVANDE);
		}
		setMenuBar(this);
		activity.setScreenTitle(StringUtils.getString(R.string.TITLE_VIEW_GSNPP_POST_FEEDBACK));
		AccessCodes.ActionCode customerControl = AccessCodes.ActionCode.GIAOVANDE_THEMMOIVANDE_KH;
		ViewAccessController.getInstance().setupView(view, R.id.tvCusCode, customerControl);
		AccessCodes.ActionCode typeControl = AccessCodes.ActionCode.GIAOVANDE_THEMMOIVANDE_LOAIVANDE;
		ViewAccessController.getInstance().setupView(view, R.id.tvType, typeControl);
		AccessCodes.ActionCode dateControl = AccessCodes.ActionCode.GIAOVANDE_THEMMOIVANDE_NGAYNHACNHO;
		ViewAccessController.getInstance().setupView(view, R.id.tvTH, dateControl);
		btnSubmit = (Button) ViewAccessController.getInstance().setupView(view, R.id.btFeedBack,
				AccessCodes.ActionCode.GIAOVANDE_THEMMOIVANDE_LUU);
		ViewAccessController.getInstance().bindClickListener(btnSubmit, this);
		etDate = (VNMEditTextClearable) ViewAccessController.getInstance().setupEditableView(view, R.id.etDate, dateControl, 0);
		etDate.setText(DateUtils.getToday());
		ViewAccessController.getInstance().bindTouchListener(etDate, this);
		DialogUtils.setEditable(etDate, false);
		spinnerType = (NoDefaultSpinner) ViewAccessController.getInstance().setupView(view, R.id.spinnerType, typeControl);
		etContent = (EditText) view.findViewById(R.id.etContent);
		edCusCode = (VNMEditTextClearable) ViewAccessController.getInstance().setupView(view, R.id.edCusCode, customerControl);
		ViewAccessController.getInstance().bindTouchListener(edCusCode, this);
		DialogUtils.setEditable(edCusCode, false);
		edStaff = (VNMEditTextClearable) ViewAccessController.getInstance().setupView(view, R.id.edStaff,
				AccessCodes.ActionCode.GIAOVANDE_THEMMOIVANDE_NHANVIEN);
		ViewAccessController.getInstance().bindTouchListener(edStaff, this);
		DialogUtils.setEditable(edStaff, false);
		etTime = (VNMEditTextClearable) ViewAccessController.getInstance().setupEditableView(view, R.id.etTime,
				AccessCodes.ActionCode.GIAOVANDE_THEMMOIVANDE_THOIGIAN, 0);
		etTime.setText(DateUtils.formatCurrentDate("HH:mm"));
		ViewAccessController.getInstance().bindTouchListener(etTime, this);
		DialogUtils.setEditable(etTime, false);
		// Seconds are appended so remindDate fits the HH:mm:ss pattern submitFeedback parses; a
		// time of 14:30 becomes 14:30:00.
		remindDate = etDate.getText().toString() + " " + etTime.getText().toString() + ":00";
		if (customerDto != null) {
			edCusCode.setText(customerDto.getCustomerCode() + " - " + customerDto.getCustomerName());
		}
		lvFile = (ListView) view.findViewById(R.id.lvFile);
		btAddFile = (Button) view.findViewById(R.id.btAddFile);
		btAddFile.setOnClickListener(this);
		btAddImage = (Button) view.findViewById(R.id.btAddImage);
		btAddImage.setOnClickListener(this);
		btCapturePicture = (Button) view.findViewById(R.id.btCapturePicture);
		btCapturePicture.setOnClickListener(this);
		// Created here, so attachments start empty each time the view is created.
		attachments = new ArrayList<>();
		attachAdapter = new FileListAdapter(activity, attachments, this, true);
		lvFile.setAdapter(attachAdapter);
		requestFeedbackTypes();
		return view;
	}

	/**
	 * Receives the results of the confirmation dialogs and the file chooser. Action 2, the NO
	 * button, matches no case and does nothing.
	 */
	@Override
	public void onItemAction(int action, View view, Object obj) {
		switch (action) {
		// YES on the save confirmation
		case 1:

			submitFeedback();
			break;

		// YES on the unsaved content confirmation
		case 3:
			DialogUtils.dismissDialog(activity);
			break;

		// files chosen in the file chooser
		case 5:
			// The chooser returns the whole list it holds, so that list replaces the attachments
			// instead of being added to them. A null result keeps the current list.
			if (obj != null) {
				List<FileItem> tempAttach = (List<FileItem>) obj;
				attachments.clear();
				attachments.addAll(tempAttach);
				attachAdapter.notifyDataSetChanged();
			}
			break;

		}
	}

	/**
	 * Returns an empty string when the attachments pass, otherwise one line per missing file, with
	 * a size line placed first when the total exceeds the limit. The limit is multiplied by 1024
	 * and compared with the summed file lengths in bytes; a limit of 5120 allows up to 5,242,880
	 * bytes.
	 */
	String validateAttachments() {
		String result = "";
		if (!(attachments == null || attachments.isEmpty())) {

			long totalSize = 0;
			for (FileItem file : attachments) {
				if (file.file == null
						|| !file.file.exists()) {

					result += String.format(
							StringUtils.getFormattedString(
									R.string.TEXT_VALIDATE_ATTACH_FILE_NOT_FOUND,
									file.displayName)) + "\n";
				} else {
					// Missing files do not count towards the total.
					totalSize += file.file.length();
				}
			}
			int maxFileSize = GlobalInfo.getInstance()
					.getMaxSizeUploadAttach();

			if (totalSize > maxFileSize * 1024) {
				result = StringUtils
						.getFormattedString(R.string.TEXT_VALIDATE_ATTACH_FILE_MAX_SIZE_REACH,
								StringUtils.formatKb(totalSize / 1024),
								StringUtils.formatMb(maxFileSize))
						+ "\n" + result;
			}
		}
		return result;
	}

	@Override
	public void onDownloadRequested(FileItem file) {
		FileOpener.openFile(activity, file.file);
	}

	@Override
	public void onDeleteRequested(int position) {
		// Removes by adapter position. The adapter shares this list, so the notify is enough to
		// redraw it.
		attachments.remove(position);
		attachAdapter.notifyDataSetChanged();
	}

	/*
	 * Asks for confirmation when content was entered; returns 0 if the dialog was shown, -1 otherwise
	 */
	public int checkUnsavedContent() {
		// Content is not trimmed here, so whitespace alone counts as entered and brings up the
		// dialog.
		if (!StringUtils.isEmpty(etContent.getText().toString())) {
            String msg = StringUtils.getString(R.string.TEXT_SAVE_CONTENT_ADD_PROBLEM);
            // YES/NO
            DialogUtils.showConfirmDialog(this, activity, msg,
                    StringUtils.getString(R.string.TEXT_BUTTON_AGREE),
                    3,
                    StringUtils.getString(R.string.TEXT_BUTTON_DENY),
                    2, null);
            return 0;
		}

		return -1;
	}

	/**
	 * Returns the type, customer and date to their starting values and drops the stored staff
	 * result. Content, time, staff and attachments are left as they are.
	 */
	void resetForm() {
		if (feedbackTypes.size() >0){
			spinnerType.setSelection(0);
		}
		edCusCode.setText("");
		customerDto = null;
		etDate.setText(DateUtils.getToday());
		staffResult = null;
	}

	/**
	 * Formats the chosen date as dd/MM/yyyy with zero padding and turns DatePicker's zero-based
	 * month into a calendar month. It then rebuilds remindDate with the current time, or 00:00:00
	 * when the time field is empty. Example: day 7 and month 2 give 07/03.
	 */
	public void setRemindDate(int day, int month, int year) {
		selectedDay = day;
		selectedMonth = month;
		selectedYear = year;

		String dayPlain = String.valueOf(day);
        String monthPlain = String.valueOf(selectedMonth + 1);

        if (selectedDay < 10) {
            dayPlain = "0" + dayPlain;
		}
        if ((selectedMonth + 1) < 10) {
            monthPlain = "0" + monthPlain;
		}

		etDate.setTextColor(ColorUtils.getColor(R.color.BLACK));
        etDate.setText(dayPlain + "/" + monthPlain + "/" + selectedYear);

		String time = !StringUtils.isEmpty(etTime.getText().toString()) ? etTime.getText().toString() + ":00" : "00:00:00";

		remindDate = etDate.getText().toString() + " " + time;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == etDate) {
			if (etDate.onTouchEvent(event)) {
			} else {
				activity.showDatePicker(etDate.getText().toString(), true,
						this);
			}
		}else if(v == edCusCode){
			if(edCusCode.onTouchEvent(event)) {
                // Clearing the customer field also drops the selected customers.
                selectedCustomers.clear();
			}
			else
			{
				// Search state is reset to page 1 with empty filters and a total-page request
				// before the picker opens; the picker then drives paging through action 261.
				page = 1;
				cusCode ="";
				cusName="";
				getTotalPage = true;

				backupCustomers.clear();
                int j = selectedCustomers.size();
                for (int i = 0; i < j; i++) {
                    backupCustomers.add((SelectableItem) selectedCustomers.get(i).clone());
                }

				showCustomerPicker();
				// The newly built picker is given the current staff list.
				customerPicker.setStaffs(selectedStaffs);
			}
		} else if (v == edStaff) {
			// When the staff field reports the touch handled, both staff and customers are cleared.
			if(edStaff.onTouchEvent(event)) {
                selectedCustomers.clear();
                selectedStaffs.clear();
			}
			else
			{
				page = 1;
				getTotalPage = true;

				backupStaffs.clear();
				int j = selectedStaffs.size();
				for (int i = 0; i < j; i++) {
					backupStaffs.add((StaffFeedback) selectedStaffs.get(i).clone());
				}

				// The staff picker opens only when the 334 reply arrives and calls
				// showStaffPicker.
				requestStaffs(parentShopId, shopCode, shopName, "", "");
			}

		} else if (v == etTime) {
			if (!etTime.onTouchEvent(event)) {
				activity.showTimePicker(this);
			}
		}
		return false;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		String hourOfDayText = String.valueOf(hourOfDay);
		String minuteText = String.valueOf(minute);
		if (hourOfDay < 10) {
			hourOfDayText = "0" + hourOfDayText;
		}
		if (minute < 10) {
			minuteText = "0" + minuteText;
		}
		etTime.setTextColor(ColorUtils.getColor(R.color.BLACK));
		etTime.setText(hourOfDayText + ":" + minuteText);

		String date = !StringUtils.isEmpty(etDate.getText().toString()) ? etDate.getText().toString() : "00:00";
		remindDate = date + " " + etTime.getText().toString() + ":00";
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		setRemindDate(dayOfMonth, monthOfYear, year);

	}

	private ArrayList<DocumentType> feedbackTypes;

	@Override
	public void handleResponse(ResponseEvent response) {
		activity.hideLoading();
		if (response.getRequest().requestCode == 272) {
			btnSubmit.setEnabled(true);
		}
		super.handleResponse(response);
	}

	@Override
	public void handleResponseData(ResponseEvent response) {

		activity.hideLoading();
		switch (response.getRequest().requestCode) {
			// feedback types
			case 282:
				activity.hideLoading();
				// Names fill the spinner in the same order as feedbackTypes, so a spinner position
				// indexes this list in submitFeedback.
				feedbackTypes = (ArrayList<DocumentType>) response.getData();
				String[] arr = new String[feedbackTypes.size()];
				for (int i = 0; i < feedbackTypes.size(); i++) {
					arr[i] = feedbackTypes.get(i).getName();
				}
				typeAdapter = new StringSpinnerAdapter(activity,
						R.layout.simple_spinner_item, arr);
				spinnerType.setAdapter(typeAdapter);
				// The first type is preselected when the list is not empty.
				if (feedbackTypes.size() > 0) {
		        	spinnerType.setSelection(0);
		        }

			break;

		// feedback saved
		case 272:
			activity.hideLoading();
			// After saving, the screen switches to destination 155 and carries the same customer,
			// which may be null.
			Bundle bundle = new Bundle();
			bundle.putSerializable("customerDTO", customerDto);
			switchFragment(bundle,
					155,
					ScreenNavigator.getInstance());

			break;

		// child shops
		case 461:
			ArrayList<ShopInfo> shopInfos = (ArrayList<ShopInfo>) response.getData();
			customerPicker.setShops(shopInfos);

			break;

		// customer page
		case 261:

			activity.hideLoading();

			NamedGroup item = (NamedGroup) response.getData();
			// Only a first-page request that asked for the total updates the result type and
			// scrolls the picker.
			if (page == 1 && getTotalPage) {
				customerFilter.type = item.type;

                customerPicker.scrollToRow(customerFilter.type);
            }
            // Each page replaces the previous entries. The picker gets backupCustomers so that its
            // selections land on the working copy.
            customerFilter.entries.clear();
			customerFilter.entries.addAll(item.entries);

            customerPicker.setSearchResult(customerFilter,backupCustomers);
			break;

		// staff list
		case 334:
			activity.hideLoading();
            // showStaffPicker creates the dialog on the first reply. bind gets backupStaffs, which
            // onTouch or showStaffPicker has filled from the current selection.
            staffResult = (InventoryReport) response.getData();
			showStaffPicker();
			staffPicker.bind(staffResult, backupStaffs);

			break;

		default:
			break;

		}
	}

	@Override
	protected void onBroadcastReceived(int actionId, Bundle bundle) {
		switch (actionId) {
		case 169: {
			if(isVisible()){
				requestFeedbackTypes();
			}
			break;
		}
		default:
			super.onBroadcastReceived(actionId, bundle);
			break;
		}
	}

    public static final int CHECK_REQUEST_COMBOBOX = 1;
    public static final int CHECK_REQUEST_CBB_OTHER_SHOP = 2;
    public static final int CHECK_REQUEST_CBB_GET_ALL_SHOP = 3;

	private static final int MAX_SIZE_IMAGE = 5;

	@Override
	public void onRowAction(int action, View v, Object obj) {
		switch (action) {
			case ACTION_CUSTOMER_OK:
				// Clones keep the committed selection apart from the picker's working copy, so
				// later picker edits cannot change it.
				selectedCustomers.clear();
				int j = backupCustomers.size();
				for (int i = 0; i < j; i++) {
					selectedCustomers.add((SelectableItem) backupCustomers.get(i).clone());
				}
				refreshCustomerText();
				customerDialog.dismiss();
				break;

			case ACTION_GET_CHILD_SHOPS:
				StaffFeedback staff = (StaffFeedback) obj;

				requestShop(staff.shopId, staff.shopCode, staff.shopName);
				break;

			case ACTION_CUSTOMER_CANCEL:
				customerDialog.dismiss();
				break;

			case ACTION_STAFF_OK:
				// Confirming staff also empties the customer selection and field, because
				// customers are tied to staff through createUserId.
				selectedStaffs.clear();
				j = backupStaffs.size();
				for (int i = 0; i < j; i++) {
					selectedStaffs.add((StaffFeedback) backupStaffs.get(i).clone());
				}
				refreshStaffText();
				staffDialog.dismiss();

				selectedCustomers.clear();
				backupCustomers.clear();
				edCusCode.setText("");
				break;

			case ACTION_STAFF_CANCEL:
				staffDialog.dismiss();
				break;

			// staff list of another shop
			case 334:
				// Staff list for another shop; the bundle carries the shop, staff code and org
				// filters.
				Bundle args = (Bundle) obj;
				String staffCode = args.getString("staffCode");
				requestStaffs(args.getString("shopId"), args.getString("shop_code"), args.getString("shop_name"), staffCode, args.getString("orgId"));

				break;

			case ACTION_SELECT_SHOP:
				// A shop chosen in the picker reloads the staff list under that shop with no staff
				// code or org filter.
				ShopInfo selectedShop = (ShopInfo) obj;
				requestStaffs("" + selectedShop.shop.shopId, selectedShop.shop.shopCode, selectedShop.shop.shopName, "", "");
				break;

			// more customers for the search
			case 261:
				// The picker's bundle becomes the new search state, so the next request and the
				// page check in the 261 reply use these values.
				Bundle bundle = (Bundle) obj;
				cusCode = bundle.getString("cusCode");
                cusName = bundle.getString("cusName");
				page = bundle.getInt("page");
				getTotalPage = bundle.getBoolean("getTotalPage");
                checkRequestCombobox = bundle.getBoolean("check_request_combobox");

				staffId = bundle.getString("staffId");
				String shopId = bundle.getString("shopId");

				requestCustomers(page, getTotalPage, shopId);
				break;

		default:
			break;
		}
	}

	@Override
	public void onRowClick(View v, Object obj) {
	}
}
