/*
 * Shows a photo search screen: the user filters by shop, staff member, display program, route day,
 * image type, customer code and date range, and matching images appear in a paged grid. Creating
 * the view sends request 455 for the filter lists, and its response rebuilds the spinners and
 * sends the first album search, request 305 with tag 0. Later pages go out with tag 1 when the
 * grid draws its last loaded cell or broadcast 153 arrives. pageOffset, requestedOffset and
 * hasMoreAlbums are shared by the request methods, the response handler and the grid adapter to
 * send one request per offset and to stop after a short page.
 */
package com.jalrolix.dmscore.album2;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.dmscore.album.AlbumDetailFragment;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.model.media.album.AlbumImage;
import com.jalrolix.dmscore.nativelib.FileUtils;
import com.jalrolix.dmscore.model.DisplayProgram;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.model.report.AlbumSearchRequest;
import com.jalrolix.dmscore.model.report.ReportFilterLists;
import com.jalrolix.dmscore.model.report.SpinnerItem;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.util.AccessCodes.ActionCode;
import com.jalrolix.dmscore.util.AccessCodes.ScreenCode;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.VNMStableGridView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The fragment is its own listener for the date fields (touch), the search and re-input buttons
 * (click), grid cells (item click), every filter spinner (selection) and the date picker (date
 * set), so each callback starts by checking which view fired.
 */
public class ImageSearchFragment extends BaseFragment implements View.OnTouchListener, View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener {
	/**
	 * Set in onCreateView from the logged-in profile's staff id and sent with both the filter
	 * request and the album requests.
	 */
	private String staffOwnerId;
	private String staffId;
	protected static final int[] albumImageIds = { R.id.imgAlbumImage };

	private static final int SHOP_TYPE = 1;
	private static final int STAFF_TYPE = 2;
	public static final int FILTER_ALL = 0;
	public static final int FILTER_MONDAY = 1;
	public static final int FILTER_TUESDAY = 2;
	public static final int FILTER_WEDNESDAY = 3;
	/**
	 * Id of the chosen display program, or null when the "All" row is chosen; it is only sent when
	 * the type filter is "All" or the item whose value is "4".
	 */
	private String displayProgramId;
	View rootView;
	private String[] shopNames;
	private String[] staffNames;
	private String[] programNames;
	private Spinner shopSpinner;
	private Spinner staffSpinner;
	private Spinner programSpinner;
	private Spinner lineSpinner;
	private Spinner typeSpinner;
	private VNMEditTextClearable fromDateEdit;
	private VNMEditTextClearable toDateEdit;
	private Button searchButton;
	private Button reInputButton;
	TextView noDataText;
	private GridView albumGridView;
	private VNMEditTextClearable cusCodeEdit;

	/**
	 * Built once by bindTypeSpinner; position i of typeSpinner is item i here, and each item's
	 * value is what gets sent as objectType.
	 */
	private List<SpinnerItem> objectTypes = null;

	/**
	 * Its albumInfo image list is the list the grid adapter is built over in onCreateView, and
	 * handleResponseData clears and extends that list before calling notifyDataSetChanged.
	 */
	AlbumSearchRequest albumRequest = new AlbumSearchRequest();
	private ImageSearchAdapter imageAdapter = null;
	/**
	 * Count of images loaded so far, which also gives the page to ask for: with 20 per page, 40
	 * loaded images give page 40 / 20 = 2.
	 */
	private int pageOffset = 0;
	/**
	 * Offset of the last next-page request; loadMoreAlbums does nothing while it equals
	 * pageOffset, so repeated draws of the last cell send only one request. buildAlbumRequest puts
	 * it back to -1.
	 */
	private int requestedOffset = -1;
	/**
	 * Cleared when any page comes back with fewer than 20 images; buildAlbumRequest and
	 * resetSearchState set it back to true.
	 */
	private boolean hasMoreAlbums = true;
	/**
	 * True until the first filter response binds the shop spinner; it is sent as isRequestFirst
	 * and also picks which branch onCreateView takes.
	 */
	private boolean firstLoad = true;
	/**
	 * -1 until a shop is bound; onItemSelected compares against it so that only a real change of
	 * shop reloads the filter lists.
	 */
	private int shopPosition = -1;
	private int staffPosition = -1;
	StringSpinnerAdapter shopAdapter;
	StringSpinnerAdapter staffAdapter;
	StringSpinnerAdapter programAdapter;
	StringSpinnerAdapter lineAdapter;
	StringSpinnerAdapter typeAdapter;
	private int linePosition;
	private int programPosition;
	private int typePosition = -1;

	/**
	 * Replaced by every 455 response. Binding inserts an "All" row at index 0 of its staffs and
	 * programs, so those spinner positions index the lists directly; shops get no such row.
	 */
	ReportFilterLists searchData = new ReportFilterLists();
	/**
	 * 1 for the from-date field and 2 for the to-date field; set in onTouch before the picker
	 * opens and read in onDatePicked to know which field to fill.
	 */
	private int activeDateField;

	private String shopId = "";
	private String cusCode = "";
	private String fromDate = "";
	private String toDate = "";
	/**
	 * Empty or null means no type filter; readSearchInputs sets it from objectTypes when a row
	 * past "All" is chosen.
	 */
	public String objectType = "";
	/**
	 * Index 0 is "All" and 1 to 7 are Monday to Sunday; linePosition indexes this array and
	 * getDayCode turns the chosen label into the code sent as "line".
	 */
	private String[] lineNames = {
			StringUtils.getString(R.string.TEXT_ALL),
			StringUtils.getString(R.string.TEXT_MONDAY),
			StringUtils.getString(R.string.TEXT_TUESDAY),
			StringUtils.getString(R.string.TEXT_WEDNESDAY),
			StringUtils.getString(R.string.TEXT_THURSDAY),
			StringUtils.getString(R.string.TEXT_FRIDAY),
			StringUtils.getString(R.string.TEXT_SATURDAY),
			StringUtils.getString(R.string.TEXT_SUNDAY) };
	/**
	 * Action ids handled in onItemAction; MENU_SEARCH_IMAGE is also the action of the first menu
	 * item registered in onResume.
	 */
	private static final int MENU_PICTURE = 17;
	private static final int MENU_CUSTOMER = 15;
	private static final int MENU_SEARCH_IMAGE = 18;

	public static ImageSearchFragment newInstance(Bundle b) {
		ImageSearchFragment f = new ImageSearchFragment();
		f.setArguments(b);
		return f;
	}

	/**
	 * Sends the first page of results; it does nothing unless both date fields pass
	 * validateAndParseDates. Callers run buildAlbumRequest first, which zeroes pageOffset, so page
	 * 0 is requested and the tag 0 response replaces the grid's list.
	 */
	private void loadAlbums() {
		if (validateAndParseDates()) {
			this.activity.showLoadingDialog();
			readSearchInputs();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isAll", true);
			bundle.putString("staffId", this.staffId);
			bundle.putString("staffOwnerId", this.staffOwnerId);
			// Concatenating with "" sends the list in its string form; a null list is sent as the
			// text "null".
			bundle.putString("lstStaffId", "" + searchData.staffIdList);
			bundle.putString("shopId", this.shopId);
			bundle.putString("cusCode", this.cusCode);
			bundle.putString("objectType", this.objectType);
			String day = "";
			// Guards the index so that a linePosition beyond the array sends an empty day, which
			// means every day.
			if (lineNames != null && linePosition < lineNames.length) {
				day = getDayCode(lineNames[linePosition]);
			}
			bundle.putString("line", day);

			// The program id is sent only for the "All" type or the item valued "4", the same
			// types for which onItemSelected leaves the program spinner enabled.
			if (StringUtils.isNullOrEmpty(this.objectType)
					|| (this.objectType).equals(String.valueOf(4))) {
				bundle.putString("displayProgramId", this.displayProgramId);
			}
			bundle.putString("FROM_DATE", this.fromDate);
			bundle.putString("TO_DATE", this.toDate);
			bundle.putInt("max_image_per_page", 20);
			// Page index from the offset: pageOffset 0 gives page 0.
			bundle.putInt("page", pageOffset / 20);
			// tag 0: first page
			this.sendRequestWithTag(bundle, 305,
					ScreenNavigator.getInstance(), 0);
		}
	}

	/**
	 * Requests the filter lists (request 455) for the current shop, sending the current searchData
	 * as well. handleResponseData stores the reply and calls refreshSpinners, which ends in a
	 * first-page album search.
	 */
	private void requestSearchData() {
		this.activity.showLoadingDialog();
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", searchData);
		bundle.putString("shopId", this.shopId);
		bundle.putString("staffOwnerId", this.staffOwnerId);
		bundle.putBoolean("order", true);
		bundle.putBoolean("isAll", true);
		bundle.putBoolean("isRequestFirst", firstLoad);
		bundle.putBoolean("isStaffOwnerId", true);
		this.sendRequest(bundle, 455,
				ScreenNavigator.getInstance());
	}

	/**
	 * Requests the next page only when the dates are valid, the previous page was full and this
	 * offset was not requested yet. Example: after a full first page pageOffset is 20 and
	 * requestedOffset is -1, so page 1 is sent and requestedOffset becomes 20; further calls do
	 * nothing until the reply raises pageOffset to 40.
	 */
	private void loadMoreAlbums() {
		if (validateAndParseDates() && hasMoreAlbums && requestedOffset != pageOffset) {
			// Recorded before sending so that a second call made while this request is pending
			// returns early.
			requestedOffset = pageOffset;
			this.activity.showLoadingDialog();
			readSearchInputs();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isAll", true);
			bundle.putString("staffId", this.staffId);
			bundle.putString("staffOwnerId", this.staffOwnerId);
			bundle.putString("lstStaffId", "" + searchData.staffIdList);
			bundle.putString("shopId", this.shopId);
			bundle.putString("cusCode", this.cusCode);
			bundle.putString("objectType", this.objectType);
			String day = "";
			if (lineNames != null && linePosition < lineNames.length) {
				day = getDayCode(lineNames[linePosition]);
			}
			bundle.putString("line", day);

			if (StringUtils.isNullOrEmpty(this.objectType)
					|| (this.objectType).equals(String.valueOf(4))) {
				bundle.putString("displayProgramId", this.displayProgramId);
			}
			bundle.putString("FROM_DATE", this.fromDate);
			bundle.putString("TO_DATE", this.toDate);
			bundle.putInt("max_image_per_page", 20);
			bundle.putInt("page", pageOffset / 20);
			// tag 1: next page, appended to the current list
			this.sendRequestWithTag(bundle, 305,
					ScreenNavigator.getInstance(), 1);
		}
	}

	/**
	 * Matches the chosen label against each localized day name and returns that day's code string;
	 * "All" or any label that matches nothing gives an empty string.
	 */
	private String getDayCode(String dayChoose) {
		String dayChooseCode = "";
		if (dayChoose.equals(StringUtils.getString(R.string.TEXT_MONDAY))) {
			dayChooseCode = StringUtils.getString(R.string.TEXT_MONDAY_);
		} else if (dayChoose.equals(StringUtils.getString(R.string.TEXT_TUESDAY))) {
			dayChooseCode = StringUtils.getString(R.string.TEXT_TUESDAY_);
		} else if (dayChoose.equals(StringUtils.getString(R.string.TEXT_WEDNESDAY))) {
			dayChooseCode = StringUtils.getString(R.string.TEXT_WEDNESDAY_);
		} else if (dayChoose.equals(StringUtils.getString(R.string.TEXT_THURSDAY))) {
			dayChooseCode = StringUtils.getString(R.string.TEXT_THUSDAY_);
		} else if (dayChoose.equals(StringUtils.getString(R.string.TEXT_FRIDAY))) {
			dayChooseCode = StringUtils.getString(R.string.TEXT_FRIDAY_);
		} else if (dayChoose.equals(StringUtils.getString(R.string.TEXT_SATURDAY))) {
			dayChooseCode = StringUtils.getString(R.string.TEXT_SATURDAY_);
		} else if (dayChoose.equals(StringUtils.getString(R.string.TEXT_SUNDAY))) {
			dayChooseCode = StringUtils.getString(R.string.TEXT_SUNDAY_);
		} else if (dayChoose.equals(StringUtils.getString(R.string.TEXT_ALL))) {
			dayChooseCode = "";
		}
		return dayChooseCode;
	}

	/**
	 * Shows "code - name" for each program, or just whichever of the two is non-empty, or an empty
	 * string. A synthetic "All" program with id -1 is inserted at index 0 so spinner positions
	 * line up with list indices; position 0 leaves displayProgramId alone.
	 */
	private void bindProgramSpinner() {
		if (searchData.programs != null && searchData.programs.size() > 0) {
			// Sized before the "All" row is inserted, so 3 programs give an array of 4 that
			// matches the list after the insert.
			programNames = new String[searchData.programs.size() + 1];
			DisplayProgram all = new DisplayProgram();

			all.setData(-1L, StringUtils.getString(R.string.TEXT_ALL), "");
			searchData.programs.add(0, all);
			int i = 0;
			for (DisplayProgram displayProgram : searchData.programs) {
				if (StringUtils.isNullOrEmpty(displayProgram.code)
						|| StringUtils.isNullOrEmpty(displayProgram.name)) {
					if (StringUtils.isNullOrEmpty(displayProgram.code)
							&& !StringUtils.isNullOrEmpty(displayProgram.name)) {
						programNames[i] = displayProgram.name;
					} else if (!StringUtils.isNullOrEmpty(displayProgram.code)
							&& StringUtils.isNullOrEmpty(displayProgram.name)) {
						programNames[i] = displayProgram.code;
					} else {
						programNames[i] = "";
					}

				} else {
					programNames[i] = displayProgram.code + " - "
							+ displayProgram.name;
				}
				i++;
			}

			programAdapter = new StringSpinnerAdapter(activity,
					R.layout.simple_spinner_item, programNames);
			programSpinner.setAdapter(programAdapter);
			programPosition = programSpinner.getSelectedItemPosition();
			// Only positions above 0 are real programs; position 0 is the inserted "All" row.
			if (programSpinner.getSelectedItemPosition() > 0)
				displayProgramId = String.valueOf(searchData.programs.get(
						programSpinner.getSelectedItemPosition()).id);
			programSpinner.setSelection(programPosition);
		} else {
			// With no programs an empty adapter replaces the old one, so items from a previous
			// shop disappear.
			programAdapter = new StringSpinnerAdapter(activity,
					R.layout.simple_spinner_item, new String[0]);
			programSpinner.setAdapter(programAdapter);
		}
	}

	/**
	 * Labels are built from shop code and name in the same way as programs, but no "All" row is
	 * added, so index 0 is a real shop.
	 */
	private void bindShopSpinner() {
		if (searchData.shops != null && searchData.shops.size() > 0) {
			shopNames = new String[searchData.shops.size()];

			int i = 0;
			for (ShopTable shopObj : searchData.shops) {
				if (StringUtils.isNullOrEmpty(shopObj.shopCode) || StringUtils.isNullOrEmpty(shopObj.shopName)) {
					if (StringUtils.isNullOrEmpty(shopObj.shopCode)
							&& !StringUtils.isNullOrEmpty(shopObj.shopName)) {
						shopNames[i] = shopObj.shopName;
					} else if (!StringUtils.isNullOrEmpty(shopObj.shopCode)
							&& StringUtils.isNullOrEmpty(shopObj.shopName)) {
						shopNames[i] = shopObj.shopCode;
					} else {
						shopNames[i] = "";
					}

				} else {
					shopNames[i] = shopObj.shopCode + " - " + shopObj.shopName;
				}
				i++;
			}

			shopAdapter = new StringSpinnerAdapter(activity,
					R.layout.simple_spinner_item, shopNames);
			shopSpinner.setAdapter(shopAdapter);
			shopPosition = shopSpinner.getSelectedItemPosition();
			// Uses >= 0, unlike staff and program, because every shop row is a real shop.
			if (shopSpinner.getSelectedItemPosition() >= 0)
				shopId = String.valueOf(searchData.shops
						.get(shopSpinner.getSelectedItemPosition()).shopId);
			shopSpinner.setSelection(shopPosition);
		} else {
			shopAdapter = new StringSpinnerAdapter(activity,
					R.layout.simple_spinner_item, new String[0]);
			shopSpinner.setAdapter(shopAdapter);
		}
	}

	/**
	 * Same labelling as the program spinner; the "All" staff item with id -1 is made through a
	 * fresh ReportFilterLists and put at index 0, so staffId is only set for positions above 0.
	 */
	private void bindStaffSpinner() {
		if (searchData.staffs != null && searchData.staffs.size() > 0) {
			staffNames = new String[searchData.staffs.size() + 1];
			ReportFilterLists.DashboardItem all = new ReportFilterLists().newItem();
			all.setData(-1L, StringUtils.getString(R.string.TEXT_ALL), "");
			searchData.staffs.add(0, all);
			int i = 0;
			for (ReportFilterLists.DashboardItem staffObj : searchData.staffs) {
				if (StringUtils.isNullOrEmpty(staffObj.code)
						|| StringUtils.isNullOrEmpty(staffObj.name)) {
					if (StringUtils.isNullOrEmpty(staffObj.code)
							&& !StringUtils.isNullOrEmpty(staffObj.name)) {
						staffNames[i] = staffObj.name;
					} else if (!StringUtils.isNullOrEmpty(staffObj.code)
							&& StringUtils.isNullOrEmpty(staffObj.name)) {
						staffNames[i] = staffObj.code;
					} else {
						staffNames[i] = "";
					}

				} else {
					staffNames[i] = staffObj.code + " - " + staffObj.name;
				}
				i++;
			}

			staffAdapter = new StringSpinnerAdapter(activity,
					R.layout.simple_spinner_item, staffNames);
			staffSpinner.setAdapter(staffAdapter);
			staffPosition = staffSpinner.getSelectedItemPosition();
			if (staffSpinner.getSelectedItemPosition() > 0)
				staffId = String.valueOf(searchData.staffs.get(
						staffSpinner.getSelectedItemPosition()).id);
			staffSpinner.setSelection(staffPosition);
		} else {
			staffAdapter = new StringSpinnerAdapter(activity,
					R.layout.simple_spinner_item, new String[0]);
			staffSpinner.setAdapter(staffAdapter);
		}
	}

	/**
	 * Runs after each filter response. The shop spinner is bound only on the first load, because
	 * later loads are caused by a shop change that must keep its selection. Staff and program are
	 * rebound, then buildAlbumRequest resets paging and loadAlbums fetches page 0; the spinners
	 * must be bound first because loadAlbums reads their positions.
	 */
	private void refreshSpinners() {
		if (firstLoad) {
			bindShopSpinner();
			firstLoad = false;

		}
		bindStaffSpinner();
		bindProgramSpinner();
		buildAlbumRequest();
		this.loadAlbums();
	}

	// read user inputs from various controls
	private void readSearchInputs() {
		// The customer code is trimmed and passed through StringUtils.escapeSearchText before
		// being sent.
		this.cusCode = StringUtils.escapeSearchText(cusCodeEdit.getText().toString().trim());

		// Cleared first so that a filter left on "All" (position 0) is sent as null rather than
		// keeping an earlier choice.
		displayProgramId = null;
		staffId = null;
		objectType = null;
		staffPosition = staffSpinner.getSelectedItemPosition();
		programPosition = programSpinner.getSelectedItemPosition();
		linePosition = lineSpinner.getSelectedItemPosition();
		typePosition = typeSpinner.getSelectedItemPosition();
		// The shop position indexes searchData.shops directly since that list has no "All" row.
		if (searchData.shops != null && searchData.shops.size() > 0) {
			shopId = String.valueOf(searchData.shops
					.get(shopSpinner.getSelectedItemPosition()).shopId);
		}
		if (programPosition > 0) {
			displayProgramId = String.valueOf(searchData.programs
					.get(programPosition).id);
		}
		if (staffPosition > 0) {
			staffId = String.valueOf(searchData.staffs.get(staffPosition).id);
		}

		if (typePosition > 0) {
			objectType = objectTypes.get(typePosition).value;
		}
	}

	/**
	 * Used by broadcast 169 before the filter lists are requested again. Setting firstLoad to true
	 * makes the next refreshSpinners rebind the shop spinner; the shop goes back to the profile's
	 * shop and paging starts over with a new albumRequest.
	 */
	private void resetSearchState() {
		firstLoad = true;
		hasMoreAlbums = true;
		albumRequest = new AlbumSearchRequest();
		pageOffset = 0;
		linePosition = 0;
		programPosition = 0;
		typePosition = 0;
		albumRequest.staffCode = "";
		albumRequest.customerCode = "";
		albumRequest.shopCode = "";
		objectType = "";
		displayProgramId = "";
		shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopId();
		resetDateFields();
	}

	/**
	 * Sets the from date to the date from getDateByOffset(-2) and the to date to today, both in
	 * the display format. Staff, program and type go to position 0 and the customer code is
	 * cleared; the shop spinner is left as it is. Also run by the re-input button.
	 */
	private void resetDateFields() {
		fromDateEdit.setText(DateUtils.formatDate(DateUtils.getDateByOffset(-2),
				DateUtils.getDisplayDateFormat().toPattern()));

		toDateEdit.setText(DateUtils.formatDate(DateUtils.normalizeDate(new Date()),
				DateUtils.getDisplayDateFormat().toPattern()));

		// Selects linePosition rather than 0, so the re-input button keeps the line read by the
		// last search, while resetSearchState zeroes linePosition before calling this.
		lineSpinner.setSelection(linePosition);
		staffSpinner.setSelection(0);
		programSpinner.setSelection(0);
		typeSpinner.setSelection(0);

		cusCodeEdit.setText("");

	}

	/**
	 * Builds the type list once: "All" with an empty value, then four labelled items with values
	 * "2", "0", "1" and "4". Later calls only rebuild the adapter from the stored list and
	 * reselect typePosition.
	 */
	private void bindTypeSpinner() {
		if (objectTypes == null) {
			objectTypes = new ArrayList<SpinnerItem>();

			SpinnerItem itemAll = new SpinnerItem();
			itemAll.name = StringUtils.getString(R.string.TEXT_ALL);
			itemAll.value = "";
			objectTypes.add(itemAll);

			SpinnerItem itemsale = new SpinnerItem();
			itemsale.name = StringUtils.getString(R.string.TEXT_SALE);
			itemsale.value = String.valueOf(2);
			objectTypes.add(itemsale);
			SpinnerItem itemClose = new SpinnerItem();
			itemClose.name = StringUtils.getString(R.string.TEXT_CLOSE);
			itemClose.value = String.valueOf(0);
			objectTypes.add(itemClose);

			SpinnerItem itemTb = new SpinnerItem();
			itemTb.name = StringUtils.getString(R.string.TEXT_TB_GENERATE);
			itemTb.value = String.valueOf(1);
			objectTypes.add(itemTb);

			SpinnerItem itemKeyShop = new SpinnerItem();
			itemKeyShop.name = StringUtils
					.getString(R.string.TEXT_LABLE_KEY_SHOP);
			itemKeyShop.value = String.valueOf(4);
			objectTypes.add(itemKeyShop);

		}
		String[] nameItem = new String[objectTypes.size()];
		for (int i = 0; i < nameItem.length; i++) {
			nameItem[i] = objectTypes.get(i).name;
		}

		typeAdapter = new StringSpinnerAdapter(activity,
				R.layout.simple_spinner_item, nameItem);
		typeSpinner.setAdapter(typeAdapter);
		typeSpinner.setSelection(typePosition);

	}

	/**
	 * Parses both fields as dd/MM/yyyy and shows a reminder, returning false, when the end date is
	 * before the start date; equal dates pass. A field that fails to parse is logged and keeps the
	 * current time as its value. The trailing space written by onDatePicked does not stop parsing,
	 * because parse stops at the end of the date.
	 */
	public boolean validateDateRange() {
		SimpleDateFormat sf = new SimpleDateFormat("dd/MM/yyyy");
		Date startDate = new Date();
		Date endDate = new Date();
		try {
			startDate = sf.parse(fromDateEdit.getText().toString());
			endDate = sf.parse(toDateEdit.getText().toString());
		} catch (ParseException ex) {
			DebugLog.error("", CrashHandler
					.getStackTraceText(ex));
		}

		if (endDate.compareTo(startDate) == -1) {
			this.activity
					.showDialog(StringUtils.getString(R.string.TEXT_REMIND_SEARCH_IMAGE));
			return false;
		} else {
			// thoi gian hop le
			return true;
		}
	}

	/**
	 * Fetches every control through ViewAccessController with its action code, together with its
	 * label, and wires the listeners. It must run before any method that reads the spinners or
	 * edit fields. The date fields get a touch listener and setTouchEnabled(false), so onTouch
	 * opens a picker instead of the fields being typed into.
	 */
	public void bindViews() {

		ViewAccessController.getInstance()
				.setupView(rootView, R.id.lnSearch,
						ActionCode.GSNPP_TIMKIEMHINHANH_TIMKIEM);
		shopSpinner = (Spinner) ViewAccessController
				.getInstance().setupView(rootView, R.id.spShop,
						ActionCode.GSNPP_TIMKIEMHINHANH_DSDONVI);
		ViewAccessController.getInstance()
				.setupView(rootView, R.id.tvShop,
						ActionCode.GSNPP_TIMKIEMHINHANH_DSDONVI);

		ViewAccessController.getInstance().bindSpinnerSelection(shopSpinner, this);

		staffSpinner = (Spinner) ViewAccessController
				.getInstance()
				.setupView(rootView, R.id.spStaffSale,
						ActionCode.GSNPP_TIMKIEMHINHANH_NGUOICHUP);

		ViewAccessController.getInstance()
				.setupView(rootView, R.id.tvStaffSale,
						ActionCode.GSNPP_TIMKIEMHINHANH_NGUOICHUP);
		ViewAccessController.getInstance().bindSpinnerSelection(staffSpinner, this);

		programSpinner = (Spinner) ViewAccessController
				.getInstance().setupView(rootView, R.id.spProgram,
						ActionCode.GSNPP_TIMKIEMHINHANH_CHUONGTRINH);
		ViewAccessController.getInstance()
				.setupView(rootView, R.id.tvProgram,
						ActionCode.GSNPP_TIMKIEMHINHANH_CHUONGTRINH);
		ViewAccessController.getInstance().bindSpinnerSelection(programSpinner, this);

		typeSpinner = (Spinner) ViewAccessController
				.getInstance().setupView(rootView, R.id.spTypeImage,
						ActionCode.GSNPP_TIMKIEMHINHANH_LOAI);

		ViewAccessController.getInstance()
				.setupView(rootView, R.id.tvTypeImage,
						ActionCode.GSNPP_TIMKIEMHINHANH_LOAI);

		// Needs typeSpinner, which is assigned just above.
		bindTypeSpinner();
		ViewAccessController.getInstance().bindSpinnerSelection(typeSpinner, this);

		lineSpinner = (Spinner) ViewAccessController
				.getInstance().setupView(rootView, R.id.spLine,
						ActionCode.GSNPP_TIMKIEMHINHANH_TUYEN);

		ViewAccessController.getInstance()
				.setupView(rootView, R.id.tvLine,
						ActionCode.GSNPP_TIMKIEMHINHANH_TUYEN);

		lineAdapter = new StringSpinnerAdapter(activity,
				R.layout.simple_spinner_item, lineNames);
		lineSpinner.setAdapter(lineAdapter);
		lineSpinner.setSelection(linePosition);
		ViewAccessController.getInstance().bindSpinnerSelection(lineSpinner, this);

		cusCodeEdit = (VNMEditTextClearable) ViewAccessController
				.getInstance()
				.setupView(rootView, R.id.edCusCode,
						ActionCode.GSNPP_TIMKIEMHINHANH_MATENKH);
		ViewAccessController.getInstance()
				.setupView(rootView, R.id.tvCusCode,
						ActionCode.GSNPP_TIMKIEMHINHANH_MATENKH);

		fromDateEdit = (VNMEditTextClearable) ViewAccessController
				.getInstance()
				.setupEditableView(rootView, R.id.edFromDate,
						ActionCode.GSNPP_TIMKIEMHINHANH_NGAYCHUP, 0);

		ViewAccessController.getInstance().bindTouchListener(fromDateEdit, this);
		fromDateEdit.setTouchEnabled(false);

		toDateEdit = (VNMEditTextClearable) ViewAccessController
				.getInstance()
				.setupEditableView(rootView, R.id.edToDate,
						ActionCode.GSNPP_TIMKIEMHINHANH_NGAYCHUP, 0);

		ViewAccessController.getInstance()
				.setupView(rootView, R.id.tvFromDate,
						ActionCode.GSNPP_TIMKIEMHINHANH_NGAYCHUP);
		ViewAccessController.getInstance()
				.setupView(rootView, R.id.tvCrossLine,
						ActionCode.GSNPP_TIMKIEMHINHANH_NGAYCHUP);

		ViewAccessController.getInstance().bindTouchListener(toDateEdit, this);
		toDateEdit.setTouchEnabled(false);

		// Same starting range as resetDateFields: the date from getDateByOffset(-2) up to today.
		fromDateEdit.setText(DateUtils.formatDate(DateUtils.getDateByOffset(-2),
				DateUtils.getDisplayDateFormat().toPattern()));

		toDateEdit.setText(DateUtils.formatDate(DateUtils.normalizeDate(new Date()),
				DateUtils.getDisplayDateFormat().toPattern()));

		searchButton = (Button) rootView.findViewById(R.id.btSearch);
		searchButton.setOnClickListener(this);

		reInputButton = (Button) ViewAccessController
				.getInstance()
				.setupView(rootView, R.id.btReInput,
						ActionCode.GSNPP_TIMKIEMHINHANH_NHAPLAI);

		ViewAccessController.getInstance().bindClickListener(reInputButton, this);

		albumGridView = (VNMStableGridView) rootView
				.findViewById(R.id.gvImageUserAlbumView);
		albumGridView.setOnItemClickListener(this);
		noDataText = (TextView) rootView
				.findViewById(R.id.tvNoDataResult);
		noDataText.setVisibility(View.GONE);

	}

	/**
	 * Closes the loading dialog opened by the request methods, then passes the event to the base
	 * class.
	 */
	@Override
	public void handleResponse(ResponseEvent event) {
		this.activity.closeProgressDialog();
		super.handleResponse(event);
	}

	@Override
	public void handleResponseData(ResponseEvent response) {
		AlbumSearchRequest albumResult;
		int code = response.getActionEvent().requestCode;
		switch (code) {
		case 305: {
			albumResult = (AlbumSearchRequest) response.getModelData();
			// tag 0 replaces the list, any other tag appends a page
			if (response.getActionEvent().tag == 0) {
				// The list is cleared and refilled rather than replaced, so the adapter keeps
				// working on the same list object.
				albumRequest.albumInfo.getImages().clear();
				albumRequest.albumInfo.getImages().addAll(albumResult.albumInfo.getImages());
				if (albumRequest.albumInfo.getImages().size() == 0) {
					noDataText.setVisibility(View.VISIBLE);
					albumGridView.setVisibility(View.GONE);
				} else {
					noDataText.setVisibility(View.GONE);
					albumGridView.setVisibility(View.VISIBLE);
				}
				imageAdapter.notifyDataSetChanged();
				// The next offset is the number of images loaded; a first page of 13 gives
				// pageOffset 13 and turns hasMoreAlbums off.
				pageOffset = albumRequest.albumInfo.getImages().size();
				if (pageOffset < 20) {
					hasMoreAlbums = false;
				}
			} else {
				// A short page ends paging. Example: pages of 20, 20 and 7 leave pageOffset at 47
				// and stop further requests.
				if (albumResult.albumInfo.getImages().size() < 20) {
					hasMoreAlbums = false;
				}
				int page = albumResult.albumInfo.getImages().size();
				pageOffset += page;
				albumRequest.albumInfo.getImages().addAll(albumResult.albumInfo.getImages());
				// The grown album info is sent with code 159 to an open AlbumDetailFragment, if
				// there is one, so the detail viewer also sees the appended images.
				Bundle b = new Bundle();
				b.putSerializable("album_info", albumRequest.albumInfo);
				// change album
				String tag = DialogUtils.getTag(AlbumDetailFragment.class);
				AlbumDetailFragment f = (AlbumDetailFragment) findFragment(tag);
				if (f != null) {
					f.onBroadcastReceived(159, b);
				}
				imageAdapter.notifyDataSetChanged();
			}
			break;
		}
		case 455:
			// Replaces the filter lists; refreshSpinners then rebinds the spinners and starts a
			// new first-page search.
			searchData = (ReportFilterLists) response.getModelData();
			if (albumRequest == null) {
				albumRequest = new AlbumSearchRequest();
			}
			refreshSpinners();
			break;
		default:
			super.handleResponseData(response);
			break;
		}
		// Closes the dialog again after the response has been handled.
		this.activity.closeProgressDialog();
	}

	/**
	 * building album request
	 */
	public void buildAlbumRequest() {
		// Resets paging so that the next loadAlbums asks for page 0. Each non-empty date must
		// match the TEXT_DATE_TIME_PATTERN regex and parse; its raw text and yyyy-MM-dd form are
		// stored in albumRequest. The first bad date shows a dialog and returns, leaving the to
		// date unchanged; an empty field clears both stored values.
		hasMoreAlbums = true;
		pageOffset = 0;
		requestedOffset = -1;
		DialogUtils.hideKeyboard(this.activity);
		String dateTimePattern = StringUtils
				.getString(R.string.TEXT_DATE_TIME_PATTERN);
		Pattern pt = Pattern.compile(dateTimePattern);
		// parse start date
		if (!StringUtils.isNullOrEmpty(fromDateEdit.getText().toString())) {
			String strStartDate = fromDateEdit.getText().toString().trim();
			albumRequest.fromDateText = strStartDate;
			if (!pt.matcher(strStartDate).matches()) {
				this.activity
						.showDialog(StringUtils
								.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
				return;
			}

			try {
				String strConverted = StringUtils.formatDate(
						StringUtils.parseDate(strStartDate, ""), "yyyy-MM-dd");
				albumRequest.fromDate = strConverted;
			} catch (Exception ex) {
				DebugLog.errorStackTrace("", ex);
				this.activity
						.showDialog(StringUtils
								.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
				return;
			}

		} else {
			albumRequest.fromDateText = "";
			albumRequest.fromDate = "";
		}
		// parse end date
		if (!StringUtils.isNullOrEmpty(toDateEdit.getText().toString())) {
			String strEndDate = toDateEdit.getText().toString().trim();
			albumRequest.toDateText = strEndDate;
			if (!pt.matcher(strEndDate).matches()) {
				this.activity
						.showDialog(StringUtils
								.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
				return;
			}

			try {
				String strConverted = StringUtils.formatDate(
						StringUtils.parseDate(strEndDate, ""), "yyyy-MM-dd");
				albumRequest.toDate = strConverted;
			} catch (Exception ex) {
				DebugLog.errorStackTrace("", ex);
				this.activity
						.showDialog(StringUtils
								.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
				return;
			}

		} else {
			albumRequest.toDateText = "";
			albumRequest.toDate = "";
		}
	}

	// handle date picked
	public void onDatePicked(int d, int m, int y) {
		String dayStr = String.valueOf(d);
		String monthStr = String.valueOf(m + 1);
		if (d < 10)
			dayStr = "0" + dayStr;
		if (m + 1 < 10)
			monthStr = "0" + monthStr;
		if (!DateUtils.isValidDate(dayStr, monthStr, y, -2)) {
			DialogUtils.showDialogConfirm(this,
					this.activity,
					StringUtils.getString(R.string.TEXT_DATE_TIME_INVALID),
					StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), 0,
					null, false);
		} else {
			StringBuilder sbDate = new StringBuilder();
			sbDate.append(dayStr);
			sbDate.append("/");
			sbDate.append(monthStr);
			sbDate.append("/");
			sbDate.append(y);
			sbDate.append(" ");
			if (activeDateField == 1) {
				fromDateEdit.setTextColor(ColorUtils
						.getColor(R.color.BLACK));
				fromDateEdit.setText(sbDate);
			} else if (activeDateField == 2) {
				toDateEdit.setTextColor(ColorUtils
						.getColor(R.color.BLACK));
				toDateEdit.setText(sbDate);
			}
			validateAndParseDates();
		}
	}

	@Override
	protected void onBroadcastReceived(int code, Bundle bundle) {
		switch (code) {
		case 169: {
			if (isVisible()) {
				this.resetSearchState();
				this.requestSearchData();
			}
			break;
		}
		case 153: {
			this
					.loadMoreAlbums();
			break;
		}
		default:
			super.onBroadcastReceived(code, bundle);
			break;
		}
	}

	@Override
	public void onItemAction(int action, View control, Object data) {
		switch (action) {
		case 0:
			switchFragment(null, 78,
					ScreenNavigator.getInstance());

			break;
		case 1:
			switchFragment(null, 39,
					ScreenNavigator.getInstance());
			break;
		case 3:
			switchFragment(null, 319,
					ScreenNavigator.getInstance());
			break;
		case MENU_PICTURE:
			switchFragment(null,
					293,
					ScreenNavigator.getInstance());
			break;
		case MENU_CUSTOMER:
			switchFragment(null,
					196,
					ScreenNavigator.getInstance());
			break;
		case MENU_SEARCH_IMAGE:
			switchFragment(null,
					306,
					ScreenNavigator.getInstance());
			break;
		default:
			super.onItemAction(action, control, data);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == searchButton) {
			if (validateDateRange()) {
				DialogUtils.hideKeyboard(this.activity);
				buildAlbumRequest();

				this.loadAlbums();
			}
		} else if (v == reInputButton) {

			resetDateFields();
		}
		super.onClick(v);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.layout_image_search_gsnpp_view, container, false);
		rootView = super.onCreateView(inflater, root, savedInstanceState);
		if (GlobalInfo.getInstance().getProfile().getUserData().getRoleType() == 2)
			ViewAccessController.getInstance().loadConfigFor(
					ScreenCode.GSNPP_TIMKIEMHINHANH);
		else
			ViewAccessController.getInstance().loadConfigFor(
					ScreenCode.TBHV_TIMKIEMHINHANH);
		hideHeader();
		activity.setTitleName(StringUtils
				.getString(R.string.TITLE_VIEW_SUPERVISOR_IMAGE_LIST_SEARCH));
		staffOwnerId = String.valueOf(GlobalInfo.getInstance().getProfile()
				.getUserData().getStaffId());
		this.bindViews();
		if (firstLoad) {
			shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopId();
			this.requestSearchData();
			// album
			if (imageAdapter == null) {
				imageAdapter = new ImageSearchAdapter(activity,
						albumRequest.albumInfo.getImages());
			}
			albumGridView.setAdapter(imageAdapter);
		} else {
			shopSpinner.setAdapter(shopAdapter);
			shopSpinner.setSelection(shopPosition);
			staffSpinner.setAdapter(staffAdapter);
			staffSpinner.setSelection(staffPosition);
			programSpinner.setAdapter(programAdapter);
			programSpinner.setSelection(programPosition);
			typeSpinner.setAdapter(typeAdapter);
			typeSpinner.setSelection(typePosition);
			albumGridView.setAdapter(imageAdapter);
			imageAdapter.notifyDataSetChanged();
		}

		return rootView;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		onDatePicked(day, month, year);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// show album detail screen
		Bundle bundle = new Bundle();
		bundle.putSerializable("album_info", albumRequest.albumInfo);
		bundle.putInt("album_index_image", position);
		bundle.putString("FROM", getFragmentTag());
		switchFragment(bundle, 151,
				ScreenNavigator.getInstance());
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == shopSpinner
				&& shopPosition != shopSpinner.getSelectedItemPosition()) {
			this.shopPosition = shopSpinner.getSelectedItemPosition();
			this.staffPosition = -1;
			this.programPosition = -1;
			// shopPosition indexes searchData.shops directly because that list has no "All" row.
			this.shopId = String.valueOf(searchData.shops.get(shopPosition).shopId);
			searchData.staffs = null;
			searchData.programs = null;
			this.requestSearchData();

		} else if (parent == typeSpinner
				&& parent.getSelectedItemPosition() != typePosition) {
			typePosition = parent.getSelectedItemPosition();
			SpinnerItem item = objectTypes.get(position);
			if (!item.value.equals(String.valueOf(4))
					&& !StringUtils.isNullOrEmpty(item.value)) {
				// disable
				programSpinner.setEnabled(false);
				programSpinner.setSelection(0);
			} else {
				// enable
				programSpinner.setEnabled(true);
				programSpinner.setSelection(0);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onResume() {
		super.onResume();
		setMenuBar(this);

		super.onMenuItemsAdded(ScreenCode.GSNPP_TIMKIEMHINHANH,
				new MenuItem(R.string.TEXT_SEARCH_IMAGE,
						R.drawable.icon_image_search, MENU_SEARCH_IMAGE,
						ScreenCode.GSNPP_TIMKIEMHINHANH),

				new MenuItem(R.string.TEXT_HEADER_MENU_CTTB,
						R.drawable.menu_manage_icon, 1,
						ScreenCode.GSNPP_CTTB), new MenuItem(
								R.string.TEXT_CTKM, R.drawable.menu_promotion_icon,
								0, ScreenCode.GSNPP_CTKM), new MenuItem(
								R.string.TEXT_PRODUCT,
								R.drawable.icon_product_list, 2,
								ScreenCode.GSNPP_DSSANPHAM));
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == fromDateEdit && !v.onTouchEvent(event)) {
			activeDateField = 1;
			this.activity.showDatePickerDialog(fromDateEdit.getText()
					.toString(), true, this);
			return false;
		}
		if (v == toDateEdit && !v.onTouchEvent(event)) {
			activeDateField = 2;
			this.activity.showDatePickerDialog(toDateEdit.getText()
					.toString(), true, this);

			return false;
		}
		return false;
	}

	/**
	 * Checks both dates in turn and does not stop at the first error: a bad start date shows its
	 * dialog, the end date is still parsed, and false is returned. Valid dates are stored as
	 * yyyy-MM-dd in fromDate and toDate, which loadAlbums and loadMoreAlbums send; an empty field
	 * stores "" and counts as valid.
	 */
	public boolean validateAndParseDates() {
		boolean isValidDates = true;
		String dateTimePattern = StringUtils
				.getString(R.string.TEXT_DATE_TIME_PATTERN);
		Pattern pt = Pattern.compile(dateTimePattern);
		// parse start date
		if (!StringUtils.isNullOrEmpty(fromDateEdit.getText().toString())) {
			String strStartDate = fromDateEdit.getText().toString().trim();
			if (!pt.matcher(strStartDate).matches()) {
				this.activity
						.showDialog(StringUtils
								.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
				isValidDates = false;
			} else {
				try {
					String strConverted = StringUtils.formatDate(
							StringUtils.parseDate(strStartDate, ""), "yyyy-MM-dd");
					fromDate = strConverted;

				} catch (Exception ex) {
					DebugLog.errorStackTrace("", ex);
					this.activity
							.showDialog(StringUtils
									.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
					isValidDates = false;
				}
			}
		} else {
			fromDate = "";

		}
		// parse end date
		if (!StringUtils.isNullOrEmpty(this.toDateEdit.getText()
				.toString())) {
			String strEndDate = this.toDateEdit.getText()
					.toString().trim();
			if (!pt.matcher(strEndDate).matches()) {
				this.activity
						.showDialog(StringUtils
								.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
				isValidDates = false;
			} else {
				try {
					String strConverted = StringUtils.formatDate(
							StringUtils.parseDate(strEndDate, ""), "yyyy-MM-dd");
					toDate = strConverted;

				} catch (Exception ex) {
					DebugLog.errorStackTrace("", ex);
					this.activity
							.showDialog(StringUtils
									.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
					isValidDates = false;
				}
			}
		} else {
			toDate = "";

		}
		return isValidDates;
	}

	/**
	 * Caches the views of one grid cell in the cell's tag so that recycled cells skip
	 * findViewById.
	 */
	public static class AlbumViewHolder {
		public ImageView imageView;
		public TextView albumNameText;
		public TextView staffNameText;
	}

	/**
	 * Grid adapter over the image list given at construction; getItem and getItemId return the
	 * position, which is all onItemClick uses.
	 */
	public class ImageSearchAdapter extends BaseAdapter {

		private ArrayList<AlbumImage> albums = new ArrayList<AlbumImage>();

		public ImageSearchAdapter(Context context,
				ArrayList<AlbumImage> resultAlbums) {
			albums = resultAlbums;
		}

		@Override
		public int getCount() {
			if (albums != null) {
				return albums.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			AlbumViewHolder holder = null;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.layout_album_detail_user, parent,
						false);
				holder = new AlbumViewHolder();
				holder.imageView = (ImageView) v.findViewById(R.id.imgAlbumImage);
				holder.staffNameText = (TextView) v
						.findViewById(R.id.tvStaffName);
				holder.staffNameText.setVisibility(View.VISIBLE);
				holder.albumNameText = (TextView) v.findViewById(R.id.tvAlbumName);
				holder.albumNameText.setTextColor(getResources().getColor(
						R.color.BLACK));
				holder.albumNameText.setTypeface(null, Typeface.NORMAL);
				holder.albumNameText.setTextSize(DialogUtils
						.scaleTextSize(16));
				v.setTag(holder);
			} else {
				holder = (AlbumViewHolder) v.getTag();
			}
			// display image
			holder.imageView.setImageResource(R.drawable.album_default);
			if (!StringUtils.isNullOrEmpty(albums.get(position).url)) {
				if (albums.get(position).url.contains(FileUtils.URL_PREFIX)) {
					ColorUtils.loadImage(albums.get(position).url,
							holder.imageView);
				} else {
					ColorUtils.loadImage("http://media.example:8080/album"
							+ albums.get(position).url,
							holder.imageView);

				}
			}
			if (albums.get(position).staffName.length() > 15)
				holder.staffNameText.setText(albums.get(position).staffCode + " - "
						+ albums.get(position).staffName.substring(0, 14) + "...");
			else {
				holder.staffNameText.setText(albums.get(position).staffCode
						+ " - " + albums.get(position).staffName);
			}
			holder.albumNameText.setText(albums.get(position).albumName);

			// Drawing the last loaded cell, for example position 19 when pageOffset is 20, asks
			// for the next page; the checks in loadMoreAlbums keep later draws of that cell from
			// sending it again.
			if (position == pageOffset - 1) {
				// need load next page...
				loadMoreAlbums();
			}
			return v;
		}
	}
}
