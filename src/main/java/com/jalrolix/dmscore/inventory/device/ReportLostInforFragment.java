/*
 * Shows the details of one device being reported lost for a customer, lets the user pick two dates
 * and a shop, and dispatches the lost report. onAttach must run first, because every later step
 * uses parent. onCreate reads the device, customer and fromView from the arguments, and
 * onCreateView builds the views and requests the shop list with code 613; the reply fills the
 * spinner. Save runs validateDates and the date checks, and only then opens a confirm dialog,
 * whose answer reaches onItemAction. Confirming runs submitReport, which dispatches request 394,
 * and that reply is handled according to fromView.
 */
package com.jalrolix.dmscore.inventory.device;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.model.DocumentType;
import com.jalrolix.dmscore.model.EquipFormHistory;
import com.jalrolix.dmscore.model.EquipLostMobileRec;
import com.jalrolix.dmscore.model.EquipmentRecord;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.model.report.EquipStatisticRecordDetail;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

public class ReportLostInforFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, ItemClickListener, DatePickerDialog.OnDateSetListener, AdapterView.OnItemSelectedListener {
	/**
	 * Host activity, set in onAttach; it supplies dialogs, progress, the date picker and the
	 * spinner adapter's context, so it is null until the fragment is attached.
	 */
	private GlobalBaseActivity parent;
	EquipStatisticRecordDetail lostDevice;
	CustomerListItem customerItem;
	TextView codeText;
	TextView typeText;
	TextView groupText;
	TextView serialText;
	TextView customerText;
	VNMEditTextClearable startDateEdit;
	VNMEditTextClearable endDateEdit;
	TextView shopLabel;
	Spinner shopSpinner;
	EditText additionalInfoEdit;
	Button saveButton;
	/**
	 * These two values tell setDateFromPicker which edit opened the picker; onTouch writes them
	 * into dateField just before showing the picker.
	 */
	private static final int START_DATE_FIELD = 3;
	private static final int END_DATE_FIELD = 4;
	private int dateField;
	/**
	 * Read from the "fromView" argument, so it is 0 when the key is absent; the reply to 394 acts
	 * only on 1, 2 and 3.
	 */
	private int fromView;
	public static final int FROM_DEFAULT = 0;
	/**
	 * Null until the 613 reply arrives; selectedShopIndex is a position in this list and in the
	 * spinner, which hold the same order.
	 */
	ArrayList<DocumentType> shopList;
	int selectedShopIndex;
	/**
	 * These codes are handed to the confirm dialog and come back as the action in onItemAction.
	 */
	public final int ACTION_CONFIRM = 1;
	public final int ACTION_CLOSE = 2;

	/**
	 * Both hold "yyyy-MM-dd" strings, or empty for no date; validateDates and setDateFromPicker
	 * write them, and onClick and submitReport read them.
	 */
	private String startDateValue = "";
	private String endDateValue = "";
	
	
	/**
	 * Puts isReload into the caller's own bundle before it becomes the arguments, so data must not
	 * be null; it should carry the keys that onCreate reads.
	 */
	public static ReportLostInforFragment newInstance(Bundle data){
		ReportLostInforFragment f = new ReportLostInforFragment();
		data.putBoolean("isReload", true);
		f.setArguments(data);
		return f;
	}
	
	/**
	 * For each edit, empty text sets the value to "" and matching text is parsed and reformatted,
	 * so 5 March 2024 becomes "2024-03-05". A mismatch or parse failure shows an error and returns
	 * at once, so a bad start date leaves both values as they were.
	 */
	private void validateDates() {
		Pattern pattern = Pattern.compile(StringUtils.getString(R.string.TEXT_DATE_TIME_PATTERN));
		if (!StringUtils.isEmpty(startDateEdit.getText().toString())) {
			String date = startDateEdit.getText().toString().trim();
			boolean matched = pattern.matcher(date).matches();
			if (matched) {
				Date d;
				try {
					d = StringUtils.parseDate(date, "");
					this.startDateValue = StringUtils.formatDate(d, "yyyy-MM-dd");
				} catch (Exception e) {
					DebugLog.errorStackTrace("",e);
					this.parent.showMessageDialog(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
					return;

				}
			}else {
				this.parent.showMessageDialog(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
				return;
			}
		}
		else
			this.startDateValue = "";
		if (!StringUtils.isEmpty(endDateEdit.getText().toString())) {
			String date = endDateEdit.getText().toString().trim();
			boolean matched = pattern.matcher(date).matches();
			if (matched) {
				Date d;
				try {
					d = StringUtils.parseDate(date, "");
					this.endDateValue = StringUtils.formatDate(d, "yyyy-MM-dd");
				} catch (Exception e) {
					DebugLog.errorStackTrace("",e);
					this.parent.showMessageDialog(StringUtils.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
					return;
				}
			}else {
				this.parent.showMessageDialog(StringUtils.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
				return;
			}
		}
		else
			this.endDateValue = "";
	}
	/**
	 * Builds three records that share today's date from DateUtils.getToday() and the staff and
	 * shop ids from the global profile. It puts them in one bundle under fixed keys and dispatches
	 * code 394 with this as listener, so the reply comes back to handleResponseData. The progress
	 * shown first is cleared there.
	 */
	private void submitReport() {
		parent.showProgress(StringUtils.getString(R.string.loading));
		Bundle data = new Bundle();
		String formatDate = DateUtils.getToday();

		EquipLostMobileRec lostDeviceRequestDto = new EquipLostMobileRec();
		lostDeviceRequestDto.equipId = lostDevice.equipId;
		// The customer fields stay unset when there is no customer item or it has no customer.
		if (customerItem != null && customerItem.customer != null) {
			lostDeviceRequestDto.customerId = customerItem.customer.customerId;
			// The shop code is prefixed with no separator, so shop "S1" and customer "C9" give
			// "S1C9"; a missing shop or an empty shop code leaves just "C9".
			lostDeviceRequestDto.customerCode = (customerItem.customer.shop != null && !StringUtils.isEmpty(customerItem.customer.shop.shopCode) ? customerItem.customer.shop.shopCode : "") + customerItem.customer.customerCode;
			lostDeviceRequestDto.customerName = customerItem.customer.customerName;
			lostDeviceRequestDto.address = customerItem.customer.address;
		}
		lostDeviceRequestDto.statusFlag = 0;
		lostDeviceRequestDto.staffId = GlobalInfo.getInstance().getProfile().getStaff().getStaffId();
		lostDeviceRequestDto.fromDate = startDateValue;
		lostDeviceRequestDto.toDate = endDateValue;
		lostDeviceRequestDto.recordStatus = -1;
		lostDeviceRequestDto.shopId = GlobalInfo.getInstance().getProfile().getStaff().getShopId();
		lostDeviceRequestDto.createDate = formatDate;
		// Guards against an empty or not-yet-loaded list, since shopList is only filled by the 613
		// reply. If shopList is still null the shop code stays unset.
		if (shopList != null && selectedShopIndex < shopList.size())
			lostDeviceRequestDto.setShopCode(shopList.get(selectedShopIndex).getCode());
		lostDeviceRequestDto.setAdditionInfo(additionalInfoEdit.getText().toString().trim());
		
		EquipFormHistory formHistoryDto = new EquipFormHistory();
		formHistoryDto.recordType = 4;
		formHistoryDto.recordId = -1;
		formHistoryDto.recordStatus = 0;
		formHistoryDto.createDate = formatDate;
		formHistoryDto.staffId = GlobalInfo.getInstance().getProfile().getStaff().getStaffId();
		formHistoryDto.shopId = GlobalInfo.getInstance().getProfile().getStaff().getShopId();
		formHistoryDto.actDate = formatDate;
		
		// This history record takes its usage and health status from the device and points at the
		// lost-record table by name.
		EquipmentRecord equipHistoryDto = new EquipmentRecord();
		equipHistoryDto.equipmentId = lostDevice.equipId;
		equipHistoryDto.status = 1;
		equipHistoryDto.usageStatus = lostDevice.usageStatus;
		equipHistoryDto.healthStatus = lostDevice.healthStatus;
		equipHistoryDto.tradeStatus = 1;
		equipHistoryDto.tradeType = 4;
		equipHistoryDto.objectType = 2;
		equipHistoryDto.objectCode = lostDevice.stockCode;
		equipHistoryDto.staffId = GlobalInfo.getInstance().getProfile().getStaff().getStaffId();
		equipHistoryDto.createUser = GlobalInfo.getInstance().getProfile().getStaff().getShopId();
		equipHistoryDto.createDate = formatDate;
		equipHistoryDto.updateUser = GlobalInfo.getInstance().getProfile().getStaff().getShopId();
		equipHistoryDto.remark = formatDate;
		equipHistoryDto.formType = 4;
		if (customerItem != null && customerItem.customer != null) {
			equipHistoryDto.objectId = customerItem.customer.customerId;
			equipHistoryDto.stockName = customerItem.customer.customerName;
		}
		equipHistoryDto.tableName = "EQUIP_LOST_MOBILE_REC";
		data.putSerializable("equipLostMobileRec", lostDeviceRequestDto);
		data.putSerializable("equipFormHistory", formHistoryDto);
		data.putSerializable("equipHistory", equipHistoryDto);
		
		ThreadState threadState = new ThreadState();
		threadState.listener = this;
		threadState.requestCode = 394;
		threadState.data = data;
		ScreenNavigator.getInstance().dispatch(threadState);
	}
	/**
	 * Sends an empty bundle with code 613; until the reply arrives, shopList stays null and the
	 * spinner is empty.
	 */
	private void requestShopList()
	{
		Bundle data = new Bundle();
		ThreadState threadState = new ThreadState();
		threadState.listener = this;
		threadState.requestCode = 613;
		threadState.data = data;
		ScreenNavigator.getInstance().dispatch(threadState);
	}

	/**
	 * Expects lostDevice and customerItem, with its customer, to be set from the arguments
	 * already; customerText dereferences them without a check.
	 */
	private void initViews(View v){
		codeText = (TextView) v.findViewById(R.id.tvCodeDevice);	
		serialText = (TextView) v.findViewById(R.id.tvNumSeri);
		typeText = (TextView) v.findViewById(R.id.tvTypeDevice);
		customerText = (TextView) v.findViewById(R.id.tvCustomer);
		groupText = (TextView) v.findViewById(R.id.tvGroupDevice);

		codeText.setText(String.valueOf(lostDevice.code));
		if(!StringUtils.isEmpty(lostDevice.serial))
			serialText.setText(String.valueOf(lostDevice.serial));
		else serialText.setText("");
		typeText.setText(String.valueOf(lostDevice.equipCategoryName));
		customerText.setText(String.valueOf(customerItem.customer.getCustomerCodeAlias() + " - " + customerItem.customer.getCustomerName()));
		groupText.setText(String.valueOf(lostDevice.equipGroupName));

		startDateEdit = (VNMEditTextClearable) v.findViewById(R.id.edDateLost);
		// The lookup through the access controller replaces the plain findViewById result, so it
		// is this value that gets the listeners below.
		startDateEdit = (VNMEditTextClearable) ViewAccessController.getInstance().setupView(
				v, R.id.edDateLost,
				AccessCodes.ActionCode.NVBH_DATE_DEVICE_LOST);
		ViewAccessController.getInstance().setupGoneView(
				v, R.id.tvDateLost,
				AccessCodes.ActionCode.NVBH_DATE_DEVICE_LOST);
		endDateEdit = (VNMEditTextClearable) ViewAccessController.getInstance().setupView(
				v, R.id.edDateOutSales,
				AccessCodes.ActionCode.NVBH_DATE_DEVICE_OUT_SALE);
		ViewAccessController.getInstance().setupGoneView(
				v, R.id.tvDateOutSales,
				AccessCodes.ActionCode.NVBH_DATE_DEVICE_OUT_SALE);

		// Touch input is turned off on both edits and the fragment listens instead, so a tap opens
		// the date picker rather than the keyboard.
		startDateEdit.setOnTouchListener(this);
		startDateEdit.setTouchEnabled(false);
		endDateEdit.setOnTouchListener(this);
		endDateEdit.setTouchEnabled(false);
		// Both dates start as today in DateUtils' display pattern, so validateDates finds text
		// unless the user clears a field.
		startDateEdit.setText(DateUtils.formatDate(DateUtils.truncateTime(new Date()), DateUtils.getDateFormat().toPattern()));
		endDateEdit.setText(DateUtils.formatDate(DateUtils.truncateTime(new Date()), DateUtils.getDateFormat().toPattern()));
		
		saveButton = (Button) ViewAccessController.getInstance().setupView(v, R.id.btSave,
				AccessCodes.ActionCode.NVBH_SAVE_INFOR_DEVICE_REPORT_LOST);
		ViewAccessController.getInstance().bindClickListener(saveButton, this);

		shopLabel = (TextView) v.findViewById(R.id.tvKeyShop);
		shopSpinner = (Spinner) v.findViewById(R.id.spKeyShop);
		shopSpinner.setOnItemSelectedListener(this);
		additionalInfoEdit = (EditText) v.findViewById(R.id.edAdditionalInfo);
	}
	/**
	 * Copies the names in list order, so spinner position i is shopList.get(i); it selects the
	 * first entry and resets the index to match. It needs a non-null shopList.
	 */
	private void fillShopSpinner() {
		String[] shopValueList = new String[shopList.size()];
		int index = 0;
		for (DocumentType type : shopList) {
			shopValueList[index++] = type.getName();
		}
		StringSpinnerAdapter adapter = new StringSpinnerAdapter(parent,
				R.layout.simple_spinner_item, shopValueList);
		shopSpinner.setAdapter(adapter);
		shopSpinner.setSelection(0);
		selectedShopIndex = 0;
	}
	/**
	 * DatePicker months are zero-based, so the displayed month adds 1, and day and month are
	 * padded to two digits: day 5, month 2, year 2024 shows "05/03/2024 " with a trailing space.
	 * validateDates trims that space, and on save it recomputes both values from this text.
	 */
	public void setDateFromPicker(int day, int month, int year) {
		String dayStr = String.valueOf(day);
		String monthStr = String.valueOf(month + 1);
		if (day < 10)
			dayStr = "0" + dayStr;
		if (month + 1 < 10)
			monthStr = "0" + monthStr;
		if (dateField == START_DATE_FIELD) {
			startDateEdit.setTextColor(ColorUtils.getColor(R.color.BLACK));
			startDateEdit.setText(new StringBuilder()
					.append(dayStr).append("/").append(monthStr).append("/")
					.append(year).append(" "));
			startDateValue = year + "-" + month + "-" + dayStr;
		}
		if (dateField == END_DATE_FIELD) {
			endDateEdit.setTextColor(ColorUtils.getColor(R.color.BLACK));
			endDateEdit.setText(new StringBuilder()
					.append(dayStr).append("/").append(monthStr).append("/")
					.append(year).append(" "));
			endDateValue = year + "-" + month + "-" + dayStr;
		}
	}
	@Override
	public void handleResponse(ResponseEvent response) {
		super.handleResponse(response);
	}
	@Override
	public void handleResponseData(ResponseEvent response) {
		parent.dismissAllDialogs();
		switch (response.getThreadState().requestCode) {
			case 394:
				if(fromView == 1 || fromView == 3){ 
					// mark the device as reported lost
					lostDevice.tradeType = 4;
					lostDevice.dirty = false;
					lostDevice.tradeStatus = 1;
					DialogUtils.dismissProgress(parent);
				}else if(fromView == 2)
				{
					// This goes through navigate rather than dispatch, with an empty bundle.
					ThreadState threadState = new ThreadState();
					threadState.listener = this;
					threadState.data = new Bundle();
					threadState.requestCode = 404;
					ScreenNavigator.getInstance().navigate(threadState);
				}
				break;
			case 613:
				// The reply data is cast unchecked to a list of DocumentType; fillShopSpinner
				// needs it to be non-null.
				shopList = (ArrayList<DocumentType>)response.getData();
				fillShopSpinner();
				break;
			default:
				super.handleResponseData(response);
				break;
			}
	}
	@Override
	public void onItemAction(int action, View control, Object data) {
		switch (action) {
		case ACTION_CONFIRM:
			submitReport();
			break;
		case ACTION_CLOSE:
			break;
		default:
			break;
		}		
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Any host that is not a GlobalBaseActivity fails this cast with a ClassCastException.
		parent = (GlobalBaseActivity) activity;
	}
	@Override
	public void onClick(View v) {
		if(v == saveButton)
		{
			validateDates();			
			if (StringUtils.isEmpty(startDateValue) || StringUtils.isEmpty(endDateValue)) {
				DialogUtils.showAlertDialog(this, parent,
						StringUtils.getString(R.string.TEXT_DATE_TIME_INVALID_INVENTORY)
						, StringUtils.getString(R.string.TEXT_BUTTON_CLOSE),
						0, null, false);
			}else if (DateUtils.compareDates(startDateValue, DateUtils.getToday()) == 1 ||
					DateUtils.compareDates(endDateValue, DateUtils.getToday()) == 1) {
				DialogUtils.showAlertDialog(this, parent,
						StringUtils.getString(R.string.TEXT_DATE_TIME_INVALID_INVENTORY_2)
						, StringUtils.getString(R.string.TEXT_BUTTON_CLOSE),
						0, null, false);
			}else if(DateUtils.compareDates(endDateValue, startDateValue) == 1){
				DialogUtils.showAlertDialog(this, parent,
						StringUtils.getString(R.string.TEXT_DATE_TIME_INVALID_INVENTORY_3)
						, StringUtils.getString(R.string.TEXT_BUTTON_CLOSE),
						0, null, false);
			}else{ 
				DialogUtils.showConfirmDialog(this, parent,
						StringUtils.getString(R.string.TEXT_MESSAGE_CONFIRM_REPORT_LOST_INFOR),
						StringUtils.getString(R.string.TEXT_BUTTON_AGREE),
						ACTION_CONFIRM, StringUtils.getString(R.string.TEXT_BUTTON_CLOSE),
						ACTION_CLOSE, null);
			}
		}			
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			lostDevice = (EquipStatisticRecordDetail) bundle
					.getSerializable("reportLostDevice");
			customerItem = (CustomerListItem) bundle.getSerializable("CustomerListItem");
			fromView = bundle.getInt("fromView");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout is passed to the base class as the container, and the view it
		// returns is the one that is set up and returned. The access config is loaded before
		// initViews runs its setup calls, and the shop list is requested only after the spinner
		// exists, because its reply fills the spinner.
		View v = inflater.inflate(R.layout.layout_report_lost_infor_view, container, false);
		View view = super.onCreateView(inflater, (ViewGroup) v, savedInstanceState);
		hideHeader();
		parent.saveTitle(StringUtils.getString(R.string.TITLE_VIEW_REPORT_LOST_INFOR));
		ViewAccessController.getInstance().loadConfigFor(
				AccessCodes.ScreenCode.NVBH_INFOR_DEVICE_REPORT_LOST);
		initViews(view);
		requestShopList();
		return view;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		setDateFromPicker(dayOfMonth, monthOfYear, year);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		if (parent == shopSpinner && selectedShopIndex != position) {
			selectedShopIndex = position;
		}		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == startDateEdit) {
			boolean onTouch = v.onTouchEvent(event);
			if (!onTouch ) {				
				dateField = START_DATE_FIELD;
				parent.showDatePicker(startDateEdit.getText().toString(), true,
						this);			
			}
		}
		if (v == endDateEdit) {
			boolean onTouch = v.onTouchEvent(event);
			if (!onTouch) {				
				dateField = END_DATE_FIELD;
				parent.showDatePicker(endDateEdit.getText().toString(), true,
						this);			
			}
		}
		return false;
	}
}
