/*
 * Lets a user search album images by customer name, image type, program, weekday line and date
 * range, and shows the results in a paged grid. onCreateView builds the form through
 * ViewAccessController and, the first time only, reads the form with collectSearchParams and sends
 * request 305 with tag 0. handleResponseData replaces the image list for tag 0 and appends to it
 * for tag 1. The grid adapter calls loadNextPage when it draws the last loaded cell, and broadcast
 * 153 does the same. All criteria, results and the initialized and reloadRequired flags live in
 * searchRequest, while loadedCount, hasMorePages and loadingNextPage track paging. Broadcast 169
 * resets the form and reloads both the images and the program list.
 */
package com.jalrolix.dmscore.album;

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

import com.jalrolix.dmscore.constant.AppConstants;
import com.jalrolix.dmscore.nativelib.FileUtils;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.model.DisplayProgram;
import com.jalrolix.dmscore.model.media.album.AlbumImage;
import com.jalrolix.dmscore.model.report.AlbumSearchRequest;
import com.jalrolix.dmscore.model.report.SpinnerItem;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.SaleActionHandler;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes.ScreenCode;
import com.jalrolix.dmscore.util.AccessCodes.ActionCode;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * @class: ImageSearchFragment
 * @Description: Màn hình tìm kiếm ảnh NVBH
 *               Màn hình hiển thị danh sách ảnh
 */
public class ImageSearchFragment extends BaseFragment implements
		ItemClickListener, RowListener, AdapterView.OnItemSelectedListener, View.OnTouchListener,
		AdapterView.OnItemClickListener, DatePickerDialog.OnDateSetListener{

	/// menu tim kiem hinh anh
	public static final int MENU_ID_SEARCH_IMAGE = 0;
	/// menu loc album
	public static final int MENU_ID_FILTER = 1;
	/// menu CTKM
	public static final int MENU_ID_CTKM = 2;
	/// menu CTTB
	public static final int MENU_ID_CTTB = 3;
	/// menu san pham
	public static final int MENU_ID_PRODUCT = 4;
	/**
	 * Page size sent with every request, and also the end test for paging: a response with fewer
	 * images than this sets hasMorePages to false. For example, a first page of 13 images stops
	 * paging, while exactly 20 keeps it going.
	 */
	private final static int PAGE_SIZE = 20;
	/// ngay bat dau
	private final static int DATE_FIELD_FROM = 1;
	/// ngay ket thuc
	private final static int DATE_FIELD_TO = 2;
	protected static final int[] IMAGE_VIEW_IDS = {R.id.imgAlbumImage};

	// màn hình tìm kiếm
	/// ô nhập mã,tên khách hàng
	private VNMEditTextClearable customerInput;
	/**
	 * Search button; a click validates the date range, reads the form and sends a first-page
	 * request.
	 */
	private Button searchButton;
	/// ô ngày đang chọn
	private int dateFieldTarget;
	/// trường tuyến
	private int lineIndex;
	/// trường chương trình
	private int programIndex;
	/// trường loại hình ảnh
	private int imageTypeIndex;
	/// nội dung tuyến
	private Spinner lineSpinner;
	/// nội dung chương trình
	private Spinner programSpinner;
	/// nội dung loại hình ảnh
	private Spinner imageTypeSpinner;
	/// ô nhập ngày từ
	private VNMEditTextClearable fromDateInput;
	/// ô nhập ngày đến
	private VNMEditTextClearable toDateInput;
	/// list tuyến trong tuần
	StringSpinnerAdapter lineAdapter;
	/// list chương trình
	StringSpinnerAdapter programAdapter;
	/// list hình ảnh
	StringSpinnerAdapter imageTypeAdapter;
	/// Button nhập lại
	private Button reInputButton;
	/// Grid hinh anh
	private GridView imageGrid;
	/**
	 * Shown only when a first-page response has no images, and hidden otherwise.
	 */
	TextView noDataView;
	/// mảng thứ trong tuần
	private String[] weekdayLabels;
	boolean initialized = false;
	/**
	 * onCreateView reuses the existing line and program adapters only when this is positive;
	 * resetSearchParams sets it back to -1.
	 */
	private int selectedLine = -1;
	/// danh sách đối tượng chương trình
	private List<SpinnerItem> programItems = null;
	/// danh sách loại hình ảnh
	private List<SpinnerItem> imageTypeItems = null;
	/// trang thai nhap lai
	Boolean resetFlag = false;
	/**
	 * Holds the current criteria (display and request forms of both dates), the program list, the
	 * album results and the initialized and reloadRequired flags. Because it is a fragment field
	 * and not view state, onCreateView uses its initialized flag to skip a second request when the
	 * view is rebuilt.
	 */
	AlbumSearchRequest searchRequest = new AlbumSearchRequest();
	/// adapter hinh anh
	private AlbumImageAdapter imageAdapter = null;
	/// So hinh anh hien thi tren man hinh
	private int loadedCount = 0;
	/// Con trang tiep theo
	private boolean hasMorePages = true;
	/// Dang cho trang tiep theo
	private boolean loadingNextPage = false;

	/**
	 * Request search image
	 * @param isAll
	 * @return: void
	 * @throws:
	*/
	private void requestAlbumImages(boolean isAll) {
		/* show loading */
		activity.showLoading();
		// Callers pass true for the first load and after broadcast 169, where reloadRequired is
		// also set. The search button passes false.
		Bundle data = new Bundle();
		data.putBoolean("isAll", isAll);
		data.putString("staffId",
				String.valueOf(GlobalInfo.getInstance().getProfile()
						.getStaff().getId()));
		data.putString("shopId", GlobalInfo
				.getInstance().getProfile().getStaff().getShopId());
		/* ma khach hang */
		if (!StringUtils.isEmpty(searchRequest.cusCode)) {
			data.putString("cusCode",
					searchRequest.cusCode);
		}
		/* ten khach hang */
		if (!StringUtils.isEmpty(searchRequest.cusName)) {
			data.putString("cusName",
					StringUtils.normalizeText(searchRequest.cusName));
		}
		/* Loai hinh anh */
		data.putString("objectType",
				searchRequest.objectType);
		/* Tuyen */
		data.putString(
				"line",
				DateUtils.getLineLabel(AppConstants.getWeekdayNamesWithAll()[lineIndex]));
		// The program id is sent only when the image type is all (empty) or "4", the same two
		// cases for which onItemSelected keeps the program spinner enabled.
		if(StringUtils.isEmpty(searchRequest.objectType) ||
				searchRequest.objectType.equals(String.valueOf(4))){
			/* chuong trinh */
			data.putString("displayProgramId",
					searchRequest.displayProgramId);
		}
		/* ngay tu  ngay den*/
		data.putString("FROM_DATE",
				searchRequest.fromDate);
		data.putString("TO_DATE",
				searchRequest.toDate);
		/* paging */
		data.putInt("max_image_per_page", PAGE_SIZE);
		// The page index comes from how many images are already loaded. It is 0 after
		// collectSearchParams or resetSearchParams sets loadedCount to 0, and it would be 2 with
		// 40 loaded.
		data.putInt("page", loadedCount / PAGE_SIZE);
		// Tag 0 marks a first page, so handleResponseData replaces the shown list instead of
		// appending to it.
		sendRequest(data, 305, ActionNavigator.getInstance(), 0);
	}

	/**
	 * Opens screen 145 through ActionNavigator with an empty bundle.
	 */
	private void openFilterDialog() {
		Bundle b = new Bundle();
		switchFragment(b, 145, ActionNavigator.getInstance());
	}

	/* Reset tham so tim kiem sau khi loc */
	private void resetSearchParams() {
		// Clears paging and the criteria, writes the default values back into the form, then reads
		// the dates back from the inputs. The inputs were just set, so the from date is two days
		// back and the to date is today. An input that fails the pattern or the parse shows a
		// message and returns early, which leaves objectType and displayProgramId unchanged.
		hasMorePages = true;
		loadedCount = 0;
		resetFlag = false;
		/* khoi tao cac truong can tim kiem */
		lineIndex = AppConstants.getWeekdayNamesWithAll().length - 1;
		programIndex = 0;
		searchRequest.cusName = "";
		searchRequest.cusCode = "";
		searchRequest.displayProgramId = "";
		selectedLine = -1;
		// Nulling the list makes initProgramSpinner rebuild it from the program list that the
		// reload response brings.
		programItems = null;
		/* reinit search areas */
		resetSearchFields();
		// Both texts default to today and are replaced below when the inputs are not empty.
		searchRequest.fromDateText = DateUtils.formatDate(DateUtils.startOfDay(new Date()), DateUtils.getDateFormat().toPattern());
		searchRequest.toDateText = DateUtils.formatDate(DateUtils.startOfDay(new Date()), DateUtils.getDateFormat().toPattern());
		// The input must match the resource pattern in full before it is parsed. It is then
		// reformatted to yyyy-MM-dd for the request, while fromDateText keeps the text as typed.
		Pattern p = Pattern.compile(StringUtils.getString(R.string.TEXT_DATE_TIME_PATTERN));
		if (!StringUtils.isEmpty(fromDateInput.getText().toString())) {
			searchRequest.fromDateText = fromDateInput.getText().toString().trim();
			if (!p.matcher(searchRequest.fromDateText).matches()) {
				activity.showMessage(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
				return;
			} else {
				try {
					Date d = StringUtils.parseDate(searchRequest.fromDateText, "");
					searchRequest.fromDate = StringUtils.formatDate(d, "yyyy-MM-dd");
				} catch (Exception e) {
					DebugLog.errorStackTrace("", e);
					activity.showMessage(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
					return;
				}
			}
		} else {
			// An empty input clears both forms, so the request gets an empty date bound.
			searchRequest.fromDate = searchRequest.fromDateText = "";

		}
		if (!StringUtils.isEmpty(toDateInput.getText().toString())) {
			searchRequest.toDateText = toDateInput.getText().toString().trim();
			if (!p.matcher(searchRequest.toDateText).matches()) {
				activity.showMessage(StringUtils.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
				return;
			} else {
				try {
					Date d = StringUtils.parseDate(searchRequest.toDateText, "");
					searchRequest.toDate = StringUtils.formatDate(d, "yyyy-MM-dd");
				} catch (Exception e) {
					DebugLog.errorStackTrace("", e);
					activity.showMessage(StringUtils.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
					return;
				}
			}
		} else {
			searchRequest.toDate = searchRequest.toDateText = "";
		}
		// Clearing type and program means the next request carries no type filter and an empty
		// program id.
		searchRequest.objectType = "";
		searchRequest.displayProgramId = "";
	}

	/**
	 * Reset search fields
	 * @return: void
	 * @throws:
	*/
	private void resetSearchFields() {
		/* set thoi gian: tu ngay */
		fromDateInput.setText(DateUtils.formatDate(DateUtils.addDays(-2), DateUtils.getDateFormat().toPattern()));
		/* set thoi gian hien tai: den ngay */
		toDateInput.setText(DateUtils.formatDate(DateUtils.startOfDay(new Date()), DateUtils.getDateFormat().toPattern()));
		// Selects the last line entry, the "all" label at the end of weekdayLabels.
		lineSpinner.setSelection(AppConstants.getWeekdayNamesWithAll().length - 1);
		programSpinner.setSelection(0);
		customerInput.setText("");
		imageTypeSpinner.setSelection(0);
	}

	/// hinh anh cac doi tuong
	private void initImageTypeSpinner() {
		// Built only once. Its order (all "", "2", "0", "1", "4") must match the adapter labels,
		// because collectSearchParams and onItemSelected use spinner positions as indexes into
		// this list. An empty value means no type filter.
		if (imageTypeItems == null) {
			imageTypeItems = new ArrayList<SpinnerItem>();
			SpinnerItem c = new SpinnerItem();
			c.label = StringUtils.getString(R.string.TEXT_ALL);
			c.value = "";
			imageTypeItems.add(c);
			c = new SpinnerItem();
			c.label = StringUtils.getString(R.string.TEXT_SALE);
			c.value = String.valueOf(2);
			imageTypeItems.add(c);
			c = new SpinnerItem();
			c.label = StringUtils.getString(R.string.TEXT_CLOSE);
			c.value = String.valueOf(0);
			imageTypeItems.add(c);
			c = new SpinnerItem();
			c.label = StringUtils.getString(R.string.TEXT_TB_GENERATE);
			c.value = String.valueOf(1);
			imageTypeItems.add(c);
			c = new SpinnerItem();
			c.label = StringUtils.getString(R.string.TEXT_LABLE_KEY_SHOP);
			c.value = String.valueOf(4);
			imageTypeItems.add(c);
		}
		
		// Labels and adapter are rebuilt on each call, and the selection is restored from
		// imageTypeIndex, the position collectSearchParams last read.
		String[] itemLabels = new String[imageTypeItems.size()];
		for(int i = 0; i < itemLabels.length; i++){
			itemLabels[i] = imageTypeItems.get(i).label;
		}
		StringSpinnerAdapter adapter = new StringSpinnerAdapter(
				activity,
				R.layout.simple_spinner_item,
				itemLabels);
		imageTypeSpinner.setAdapter(adapter);
		imageTypeSpinner.setSelection(imageTypeIndex);
	}

	/// set chuong trinh
	private void initProgramSpinner() {
		// Rebuilds only when programItems is null. resetSearchParams and onCreateView null it to
		// force a rebuild from searchRequest.displayPrograms.
		if (programItems == null) {
			// create our own items because we need to set value field as well
			// set first value = Tất cả
			programItems = new ArrayList<SpinnerItem>();
			SpinnerItem c = new SpinnerItem();
			c.label = StringUtils.getString(R.string.TEXT_ALL);
			c.value = "";
			programItems.add(c);
			if (searchRequest.displayPrograms != null) {
				for (int i = 0, programeCount = searchRequest.displayPrograms.size(); i < programeCount; i++) {
					DisplayProgram program = searchRequest.displayPrograms.get(i);
					SpinnerItem item = new SpinnerItem();
					// The label uses whichever of code and name is present. Code "P01" with name
					// "Summer" gives "P01 - Summer", and only a name gives just the name.
					if (!StringUtils.isEmpty(program.programCode) && !StringUtils.isEmpty(program.programName)) {
						item.label = program.programCode + " - " + program.programName;
					} else if (StringUtils.isEmpty(program.programCode) && !StringUtils.isEmpty(program.programName)) {
						item.label = program.programName;
					} else if (!StringUtils.isEmpty(program.programCode) && StringUtils.isEmpty(program.programName)) {
						item.label = program.programCode;
					} else {
						item.label = "";
					}
					// The program id becomes the value. Position 0 keeps the empty value that
					// means all programs.
					item.value = String.valueOf(program.programId);
					programItems.add(item);
				}
			}
			String[] itemLabels = new String[programItems.size()];
			for(int i = 0; i < itemLabels.length; i++){
				itemLabels[i] = programItems.get(i).label;
			}
			programAdapter = new StringSpinnerAdapter(
					activity,
					R.layout.simple_spinner_item,
					itemLabels);
			programSpinner.setAdapter(programAdapter);
			// The selection resets to the first entry only when the list is rebuilt.
			programSpinner.setSelection(0);
		}
	}

	/**
	 * Factory that attaches the given arguments bundle to a new fragment.
	 */
	public static ImageSearchFragment newInstance(Bundle arg) {
		ImageSearchFragment f = new ImageSearchFragment();
		f.setArguments(arg);
		return f;
    }

	/**
	 * Load next page
	 * @return: void
	 * @throws:
	*/
	public void loadNextPage() {
		// Sends nothing while a next page is still pending, or once a short page has ended paging.
		// This stops the grid from firing repeat requests for the same last cell.
		if (hasMorePages && !loadingNextPage) {
			loadingNextPage = true;
			Bundle data = new Bundle();
			data.putString("staffId",
					String.valueOf(GlobalInfo.getInstance().getProfile()
							.getStaff().getId()));
			data.putString("shopId", GlobalInfo
					.getInstance().getProfile().getStaff().getShopId());
			/* ma khach hang */
			if (!StringUtils.isEmpty(searchRequest.cusCode)) {
				data.putString("cusCode",
						searchRequest.cusCode);
			}
			/* ten khach hang */
			if (!StringUtils.isEmpty(searchRequest.cusName)) {
				data.putString("cusName",
						StringUtils.normalizeText(searchRequest.cusName));
			}
			/* Loai hinh anh */
			data.putString("objectType",
					searchRequest.objectType);
			/* Tuyen */
			data.putString(
					"line",
					DateUtils.getLineLabel(AppConstants.getWeekdayNamesWithAll()[lineIndex]));
			/* chuong trinh */
			if(StringUtils.isEmpty(searchRequest.objectType) ||
					searchRequest.objectType.equals(String.valueOf(4))){
				data.putString("displayProgramId",
						searchRequest.displayProgramId);
			}
			/* ngay tu  ngay den*/
			data.putString("FROM_DATE",
					searchRequest.fromDate);
			data.putString("TO_DATE",
					searchRequest.toDate);
			/* paging */
			data.putInt("max_image_per_page", PAGE_SIZE);
			// Uses the same page arithmetic as requestAlbumImages. loadedCount is advanced only
			// when the response arrives; until then loadingNextPage holds back a second call.
			data.putInt("page", loadedCount / PAGE_SIZE);
			// Clearing reloadRequired keeps the response from replacing the program list.
			searchRequest.reloadRequired = false;
			// Tag 1 marks a next page. handleResponse clears loadingNextPage for this code and tag
			// before passing the response on.
			sendRequest(data, 305, ActionNavigator.getInstance(), 1);
		}
	}

	/**
	 * Collect search params
	 * @return: void
	 * @throws:
	*/
	public void collectSearchParams(){
		// Resets paging so the next request asks for page 0, then copies the spinner choices, the
		// dates and the customer name into searchRequest.
		hasMorePages = true;
		loadedCount = 0;
		/* Load vao truong loai hinh anh */
		imageTypeIndex = imageTypeSpinner.getSelectedItemPosition();
		// getSelectedItemPosition gives -1 when nothing is selected, and objectType then keeps its
		// previous value.
		if (imageTypeIndex >= 0) {
			SpinnerItem c = imageTypeItems.get(imageTypeIndex);
			if (!StringUtils.isEmpty(c.value)) {
				searchRequest.objectType = c.value;
			} else {
				searchRequest.objectType = "";
			}
		}
		/* load vao truong chuong trinh */
		programIndex = programSpinner.getSelectedItemPosition();
		if (programIndex >= 0) {
			// An empty value, from position 0, leaves displayProgramId empty, meaning all
			// programs.
			String value = programItems.get(programIndex).value;
			if (value != "") {
				searchRequest.displayProgramId = value;
			} else {
				searchRequest.displayProgramId = "";
			}
		}
		/* load vao truong tuyen */
		lineIndex = lineSpinner.getSelectedItemPosition();
		/* ngay tu */
		DialogUtils.hideDialogs(activity);
		// Dates are checked in the same way as in resetSearchParams. An invalid date shows a
		// message and returns before cusName is read.
		Pattern p = Pattern.compile(StringUtils.getString(R.string.TEXT_DATE_TIME_PATTERN));
		if (!StringUtils.isEmpty(fromDateInput.getText().toString())) {
			searchRequest.fromDateText = fromDateInput.getText().toString().trim();
			if (!p.matcher(searchRequest.fromDateText).matches()) {
				activity.showMessage(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
				return;
			} else {
				try {
					Date d = StringUtils.parseDate(searchRequest.fromDateText, "");
					searchRequest.fromDate = StringUtils.formatDate(d, "yyyy-MM-dd");
				} catch (Exception e) {
					DebugLog.errorStackTrace("", e);
					activity.showMessage(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
					return;
				}
			}
		} else {
			searchRequest.fromDate = searchRequest.fromDateText = "";

		}
		/* ngay den */
		if (!StringUtils.isEmpty(toDateInput.getText().toString())) {
			searchRequest.toDateText = toDateInput.getText().toString().trim();
			if (!p.matcher(searchRequest.toDateText).matches()) {
				activity.showMessage(StringUtils.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
				return;
			} else {
				try {
					Date d = StringUtils.parseDate(searchRequest.toDateText, "");

					searchRequest.toDate = StringUtils.formatDate(d, "yyyy-MM-dd");
				} catch (Exception e) {
					DebugLog.errorStackTrace("", e);
					activity.showMessage(StringUtils.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
					return;
				}
			}
		} else {
			searchRequest.toDate = searchRequest.toDateText = "";
		}
		/* ten khach hang */
		searchRequest.cusName = (customerInput.getText().toString().trim());
	}


	/**
	 * Apply picked date
	 * @param dayOfMonth
	 * @param monthOfYear
	 * @param year
	 * @return: void
	*/
	public void applyPickedDate(int dayOfMonth, int monthOfYear, int year){
		/* validate selected date, maybe change ui and update field text */
		String day = String.valueOf(dayOfMonth);
		// DatePicker months start at zero, so one is added. Day 5 with monthOfYear 2 becomes
		// "05/03/" followed by the year and a trailing space.
		final int month_int = monthOfYear + 1;
		String month = String.valueOf(month_int);
		if (dayOfMonth < 10) {
			day = "0" + day;
		}
		if (month_int < 10) {
			month = "0" + month;
		}
		// dateFieldTarget was set by onTouch just before the picker opened, and it decides which
		// input gets the date.
		if (dateFieldTarget == DATE_FIELD_FROM) {
            if (DateUtils.isValidDate(day, month, year, -2)){
                fromDateInput.setTextColor(ColorUtils.getColor(R.color.BLACK));
                // The trailing space is harmless: collectSearchParams trims the text, and
                // SimpleDateFormat.parse in validateDateRange stops reading after the year.
                fromDateInput.setText(day + "/" + month + "/" + year + " ");
            } else{
                // A rejected date shows an alert and leaves the field text as it was.
                DialogUtils.showAlertDialog(this, activity, StringUtils.getString(R.string.TEXT_DATE_TIME_INVALID),
                		StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), 0, null, false);
            }
		}
		if (dateFieldTarget == DATE_FIELD_TO) {
            if (DateUtils.isValidDate(day, month, year, -2)) {
                toDateInput.setTextColor(ColorUtils.getColor(R.color.BLACK));
                toDateInput.setText(day + "/" + month + "/" + year + " ");
            } else {
                DialogUtils.showAlertDialog(this, activity, StringUtils.getString(R.string.TEXT_DATE_TIME_INVALID),
                		StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), 0, null, false);
            }
		}
	}

	@Override
	public void handleResponse(ResponseEvent e) {
		// Hides loading and clears loadingNextPage for next-page responses before the base class
		// dispatches the event. A later page can then be requested.
		activity.hideLoading();
		if (e.getRequest().requestCode == 305 && e.getRequest().tag == 1) {
			loadingNextPage = false;
		}
		super.handleResponse(e);
	}

	@Override
	public void handleResponseData(ResponseEvent response) {
		/* response data */
		int type = response.getRequest().requestCode;
		// Handles request 305. Any other code goes to the base class.
		if (type == 305) {
			AlbumSearchRequest request = (AlbumSearchRequest) response.getData();
			// When a reload was asked for, the response's program list replaces the stored one and
			// rebuilds the spinner. initProgramSpinner rebuilds only if programItems was nulled
			// earlier.
			if (searchRequest.reloadRequired) {
				searchRequest.displayPrograms.clear();
				searchRequest.displayPrograms.addAll(request.displayPrograms);
				initProgramSpinner();
			}
			/* Trang dau tien */
			if (response.getRequest().tag == 0) {
				searchRequest.albumInfo.getImages().clear();
				searchRequest.albumInfo.getImages().addAll(request.albumInfo.getImages());
				// An empty result shows the no-data text and changes the grid's access setting. A
				// non-empty result hides the text and applies the conditional setting.
				if (searchRequest.albumInfo.getImages().size() == 0) {
					noDataView.setVisibility(View.VISIBLE);
					ViewAccessController.getInstance().applyAccessOverride(imageGrid, 1);
				} else {
					noDataView.setVisibility(View.GONE);
					ViewAccessController.getInstance().applyAccessConditional(imageGrid, 2, 1);
				}
				if (imageAdapter == null){
					imageAdapter = new AlbumImageAdapter(activity, searchRequest.albumInfo.getImages());
				}
				imageGrid.setAdapter(imageAdapter);
				imageAdapter.notifyDataSetChanged();
				// For example, exactly 20 images leave hasMorePages true, as collectSearchParams
				// set it. Drawing cell 19 then requests page 1.
				loadedCount = searchRequest.albumInfo.getImages().size();
				if (loadedCount < PAGE_SIZE) {
					/* Kiem tra trang hien thi */
					hasMorePages = false;
				}
			} else {
				/* Load next */
				loadingNextPage = false;
				// A next page shorter than PAGE_SIZE ends paging. Its size is then added, so 20
				// plus 20 makes the following page index 2.
				if (request.albumInfo.getImages().size() < PAGE_SIZE) {
					/* Kiem tra trang hien thi */
					hasMorePages = false;
				}
				loadedCount += request.albumInfo.getImages().size();
				searchRequest.albumInfo.getImages().addAll(request.albumInfo.getImages());
				// If a FullImageFragment is found, broadcast 159 passes it the whole album,
				// including the newly appended images.
				Bundle b = new Bundle();
				b.putSerializable("album_info",
						searchRequest.albumInfo);
				FullImageFragment image = (FullImageFragment) findFragment(DialogUtils
						.getClassTag(FullImageFragment.class));
				if (image != null) {
					image.onBroadcastReceived(159,
							b);
				}
				imageAdapter.notifyDataSetChanged();
			}
			activity.hideLoading();
		} else {
			super.handleResponseData(response);
			activity.hideLoading();
		}
	}

	@Override
	protected void onBroadcastReceived(int type, Bundle b) {
		// Broadcast 169 resets and reloads only while this fragment is visible. Broadcast 153 asks
		// for the next page, subject to the same guards as a grid-driven load.
		switch (type) {
		case 169:
			if (isVisible()) {
				searchRequest.reloadRequired = true;
				resetSearchParams();
				requestAlbumImages(searchRequest.reloadRequired);
			}
			break;
			case 153:
				loadNextPage();
				break;
		default:
			super.onBroadcastReceived(type, b);
			break;
		}
		
	}

	@Override
	public void onItemAction(int id, View row, Object data) {
		// Filter opens screen 145. CTTB and CTKM switch through SaleActionHandler and product
		// through ActionNavigator. MENU_ID_SEARCH_IMAGE has no branch here.
		if (id == MENU_ID_FILTER) {
			openFilterDialog();
		}
		if(id == MENU_ID_CTTB){
			switchFragment(null, 39, SaleActionHandler
					.getInstance());
		}
		if(id == MENU_ID_CTKM){
			switchFragment(null, 78, SaleActionHandler
					.getInstance());
		}
		if(id == MENU_ID_PRODUCT){
			switchFragment(null, 41, ActionNavigator.getInstance());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout goes to the base onCreateView. Form controls are then looked up
		// under the root it returns, while the grid and the no-data text are found in the inflated
		// layout itself.
		ViewGroup view = (ViewGroup) inflater.inflate(
				R.layout.layout_image_search_nvbh, container, false);
		View root = super.onCreateView(inflater, view, savedInstanceState);
		/* nhan vao ngay thu trong tuan */
		weekdayLabels = new String[] { StringUtils.getString(R.string.TEXT_MONDAY), 
				StringUtils.getString(R.string.TEXT_TUESDAY), 
				StringUtils.getString(R.string.TEXT_WEDNESDAY),
				StringUtils.getString(R.string.TEXT_THURSDAY), 
				StringUtils.getString(R.string.TEXT_FRIDAY), 
				StringUtils.getString(R.string.TEXT_SATURDAY),
				StringUtils.getString(R.string.TEXT_SUNDAY), 
				StringUtils.getString(R.string.TEXT_ALL) };
		hideHeader();
		/* load Access Info for this screen */
		ViewAccessController.getInstance().loadConfigFor(ScreenCode.NVBH_TIMKIEMHINHANH);
		activity.setTitle(StringUtils.getString(R.string.TITLE_VIEW_IMAGE_LIST_SEARCH));
        ViewAccessController.getInstance().setupGoneView(root, R.id.llSearch, ActionCode.NVBH_TIMKIEMHINHANH_TIMKIEM);
        ViewAccessController.getInstance().setupView(root, R.id.tvImage, ActionCode.NVBH_TIMKIEMHINHANH_TIMKIEM_LOAIHINHANH);
        ViewAccessController.getInstance().setupView(root, R.id.tvPrograme, ActionCode.NVBH_TIMKIEMHINHANH_TIMKIEM_CHUONGTRINH);
        ViewAccessController.getInstance().setupView(root, R.id.tvLine, ActionCode.NVBH_TIMKIEMHINHANH_TIMKIEM_TUYEN);
        ViewAccessController.getInstance().setupView(root, R.id.tvFromDate, ActionCode.NVBH_TIMKIEMHINHANH_TIMKIEM_TUNGAY);
        ViewAccessController.getInstance().setupView(root, R.id.tvToDate, ActionCode.NVBH_TIMKIEMHINHANH_TIMKIEM_DENNGAY);
        ViewAccessController.getInstance().setupView(root, R.id.tvCus, ActionCode.NVBH_TIMKIEMHINHANH_TIMKIEM_TENMA);
        customerInput = (VNMEditTextClearable) ViewAccessController.getInstance().setupView(root, R.id.edCusName, ActionCode.NVBH_TIMKIEMHINHANH_TIMKIEM_TENMA);
        fromDateInput = (VNMEditTextClearable) ViewAccessController.getInstance().setupEditableView(root, R.id.edFromDate, ActionCode.NVBH_TIMKIEMHINHANH_TIMKIEM_TUNGAY, 0);
        toDateInput = (VNMEditTextClearable) ViewAccessController.getInstance().setupEditableView(root, R.id.edToDate, ActionCode.NVBH_TIMKIEMHINHANH_TIMKIEM_DENNGAY, 0);

		/* cham vao o ngay de chon ngay */
		ViewAccessController.getInstance().bindTouchListener(fromDateInput, this);
		ViewAccessController.getInstance().bindTouchListener(toDateInput, this);
		fromDateInput.setTouchEnabled(false);
		toDateInput.setTouchEnabled(false);
		fromDateInput.setText(DateUtils.formatDate(DateUtils.addDays(-2), DateUtils.getDateFormat().toPattern()));
		/* ngay den hien tai */
		toDateInput.setText(DateUtils.formatDate(DateUtils.startOfDay(new Date()), DateUtils.getDateFormat().toPattern()));
		/* Load tim kiem */
		searchButton = (Button) ViewAccessController.getInstance().setupGoneView(root, R.id.btSearch, ActionCode.NVBH_TIMKIEMHINHANH_TIMKIEM);
		ViewAccessController.getInstance().bindClickListener(searchButton, this);
		lineSpinner = (Spinner) ViewAccessController.getInstance().setupView(root, R.id.spLine, ActionCode.NVBH_TIMKIEMHINHANH_TIMKIEM_TUYEN);
		ViewAccessController.getInstance().bindSpinnerSelection(lineSpinner, this);
		programSpinner = (Spinner) ViewAccessController.getInstance().setupView(root, R.id.spPrograme, ActionCode.NVBH_TIMKIEMHINHANH_TIMKIEM_CHUONGTRINH);
		ViewAccessController.getInstance().bindSpinnerSelection(programSpinner, this);
		reInputButton = (Button) ViewAccessController.getInstance().setupView(root, R.id.btReInput, ActionCode.NVBH_TIMKIEMHINHANH_TIMKIEM_NHAPLAI);
		ViewAccessController.getInstance().bindClickListener(reInputButton, this);
		imageTypeSpinner = (Spinner) ViewAccessController.getInstance().setupView(root, R.id.spImage, ActionCode.NVBH_TIMKIEMHINHANH_TIMKIEM_LOAIHINHANH);
		ViewAccessController.getInstance().bindSpinnerSelection(imageTypeSpinner, this);
		/* Set Load image */
		imageGrid = (GridView) ViewAccessController.getInstance().setupEditableView(view, R.id.gvImageUserAlbumView, ActionCode.NVBH_TIMKIEMHINHANH_HINHANH, 1);
		ViewAccessController.getInstance().bindGridItemClick(imageGrid, this);
		noDataView = (TextView) view.findViewById(R.id.tvNoDataResult);
		noDataView.setVisibility(View.GONE);
		// Otherwise the line spinner gets the weekday labels with "all" selected last. Requests
		// read getWeekdayNamesWithAll at the same lineIndex, so the two arrays must keep the same
		// order.
		if (selectedLine > 0) {
			lineSpinner.setAdapter(lineAdapter);
			programSpinner.setAdapter(programAdapter);
		} else {
			lineAdapter = new StringSpinnerAdapter(
					activity,
					R.layout.simple_spinner_item,
					weekdayLabels);
			lineSpinner.setAdapter(lineAdapter);
			lineIndex = AppConstants.getWeekdayNamesWithAll().length - 1;
			lineSpinner.setSelection(lineIndex);
			initImageTypeSpinner();
		}

		/* init, if not initialized. Avoid subsequent request */
		if (searchRequest.initialized) {
			if (imageAdapter == null) {
				imageAdapter = new AlbumImageAdapter(activity, searchRequest.albumInfo.getImages());
			}
			imageGrid.setAdapter(imageAdapter);
			imageAdapter.notifyDataSetChanged();
			programItems = null; // reinit from result
			initProgramSpinner();
		} else {
			// Reads the default dates just written into the inputs and the current spinner
			// positions.
			collectSearchParams();
			searchRequest.initialized = true;
			searchRequest.reloadRequired = true;
			requestAlbumImages(true);
		}
		return root;
	}
	

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Passes the picker's values on, reordered to day, month, year.
        applyPickedDate(dayOfMonth, monthOfYear, year);
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Opens screen 151 with the whole album, the tapped position and this fragment's class tag
		// as FROM.
		Bundle b = new Bundle();
		b.putSerializable("album_info",
				searchRequest.albumInfo);
		b.putInt("album_index_image", position);
		b.putString("FROM",
				DialogUtils.getClassTag(ImageSearchFragment.class));
		switchFragment(b, 151,
				SaleActionHandler.getInstance());
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
		long id) {
		/* Thay doi loai hinh anh */
		if (parent == imageTypeSpinner) {
			// Type "4" or all enables the program spinner, and any other type disables it. Both
			// paths reset it to the first entry, so changing the type always drops a chosen
			// program.
			SpinnerItem code = imageTypeItems.get(position);
			if (code.value.equals(String.valueOf(4)) || StringUtils.isEmpty(code.value)) {
				programSpinner.setEnabled(true);
				programSpinner.setSelection(0);
			} else {
				programSpinner.setEnabled(false);
				programSpinner.setSelection(0);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The menu bar and its items are set up again on each resume.
		setMenuBar(this);
		onMenuItemsAdded(ScreenCode.NVBH_TIMKIEMHINHANH,
		        new MenuItem(R.string.TEXT_SEARCH_IMAGE, R.drawable.icon_image_search, MENU_ID_SEARCH_IMAGE, ScreenCode.NVBH_TIMKIEMHINHANH),
                new MenuItem(R.string.TEXT_HEADER_MENU_CTTB, R.drawable.menu_manage_icon, MENU_ID_CTTB, ScreenCode.NVBH_CTTB),
                new MenuItem(R.string.TEXT_CTKM, R.drawable.menu_promotion_icon, MENU_ID_CTKM, ScreenCode.NVBH_CTKM),
                new MenuItem(R.string.TEXT_PRODUCT, R.drawable.icon_product_list, MENU_ID_PRODUCT, ScreenCode.NVBH_DSSANPHAM));
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// mo date picker cho o ngay duoc cham
		if (v == fromDateInput) {
			// The input handles the touch first. Only when it does not consume the event is the
			// target field set and the picker opened with the field's current text. Returning
			// false lets the event continue.
			if (!v.onTouchEvent(event)) {
				dateFieldTarget = DATE_FIELD_FROM;
				activity.showDatePicker(fromDateInput.getText().toString(), true,
						this);
			}
		}
		if (v == toDateInput) {
			if (!v.onTouchEvent(event)) {
				dateFieldTarget = DATE_FIELD_TO;
				activity.showDatePicker(toDateInput.getText().toString(), true, this);
			}
		}
		return false;
	}
	/**
	 * compare two date
	 */
	public boolean validateDateRange(){
		// Both inputs are parsed as dd/MM/yyyy. compareTo returns -1 when the to date is earlier,
		// so a to date one day before the from date shows a reminder and blocks the search.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		/* Neu ngay den < ngay tu => k cho tim */
		Date fromDate = new Date();
		Date toDate = new Date();
		try {
			fromDate = dateFormat.parse(fromDateInput.getText().toString());
			toDate = dateFormat.parse(toDateInput.getText().toString());
		} catch (ParseException e) {
			DebugLog.warn("", CrashHandler.getStackTraceText(e));
		}
		if (toDate.compareTo(fromDate) == -1) {
			activity.showMessage(StringUtils.getString(R.string.TEXT_REMIND_SEARCH_IMAGE));
			return false;
		}
		return true;
	}

	@Override
	public void onRowClick(View row, Object data) {
	}

	@Override
	public void onRowAction(int id, View row, Object data) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View v) {
		// Search is allowed only after the range check. It reads the form, skips the program-list
		// reload and asks for page 0. The re-input button only resets the form fields;
		// searchRequest changes at the next search.
		if (v == searchButton) {
			if (validateDateRange()) {
				collectSearchParams();
				searchRequest.reloadRequired = false;
				requestAlbumImages(false);
			}
		} else if (v == reInputButton) {
			resetSearchFields();
		}
	}

	/**
	 * @class: ViewHolder
	 * @Description: Class holder
	 *               Class giu phan tu trong album
	 */
	public static class ViewHolder{
		/** Anh */
		public ImageView thumbnail;
		/** Anh phu */
		public ImageView overlayImage;
		/** Ten Nhan vien */
		public TextView staffName;
		/** Ten Album*/
		public TextView albumName;
		}

	/**
	 * @class: AlbumImageAdapter
	 * @Description: Adapter load gridview
	 */
	public class AlbumImageAdapter extends BaseAdapter {
		/**
		 * The constructor stores the list reference it receives rather than a copy.
		 * handleResponseData fills that same list through albumInfo.getImages(), and the grid
		 * shows the changes after notifyDataSetChanged.
		 */
		private ArrayList<AlbumImage> images = new ArrayList<AlbumImage>();
		/**
		 * AlbumImageAdapter constructor
		 * @param context
		 * @param images
		 */
		public AlbumImageAdapter(Context context, ArrayList<AlbumImage> images) {
			super();
			this.images = images;
		}

		@Override
		public int getCount() {
			// A null list shows an empty grid.
			if (images != null) {
				return images.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the image. Item data is read from images inside
			// getView.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewHolder holder = null;
			/* Neu row null thi tao moi */
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.layout_album_detail_user, parent, false);
				holder = new ViewHolder();
				holder.thumbnail = (ImageView) row.findViewById(R.id.imgAlbumImage);
				
				holder.staffName = (TextView) row.findViewById(R.id.tvStaffName);
				holder.staffName.setVisibility(View.VISIBLE);
				holder.albumName = (TextView) row.findViewById(R.id.tvAlbumName);
				/* custom text */
				holder.albumName.setTextColor(getResources().getColor(R.color.BLACK));
				holder.albumName.setTypeface(null, Typeface.NORMAL);
				holder.albumName.setTextSize(DialogUtils.getScaledSize(16));
				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}
			/* gan anh mac dinh truoc khi load */
			holder.thumbnail.setImageResource(R.drawable.album_default);
			/* urls */
			if (!StringUtils.isEmpty(images.get(position).imagePath)) {
				// The default image is set first so a recycled cell does not keep its old picture
				// while loading. Paths inside the taken-photos directory load locally, and any
				// other path is prefixed with the server base address.
				if (images.get(position).imagePath.contains(FileUtils.TAKEN_PHOTOS_DIR)) {
					ColorUtils.loadImage(images.get(position).imagePath, holder.thumbnail);
				} else {
					ColorUtils.loadImage(
							"http://images.example:8080/shop"
									+ images.get(position).imagePath,
							holder.thumbnail);
				}
			}
			// Staff names longer than 15 characters are cut to 13 characters plus "...". A
			// 20-character name therefore shows as 16 characters after the code and dash.
			int MAX_LENGTH = 15;
			if (images.get(position).staffName.length() > MAX_LENGTH) {
				holder.staffName.setText(images.get(position).staffCode + " - "
						+ images.get(position).staffName.substring(0, MAX_LENGTH - 2) + "...");
			} else {
				/* custom text */
				holder.staffName.setText(images.get(position).staffCode + " - "
						+ images.get(position).staffName);
			}
			holder.albumName.setText(images.get(position).albumName);
			// Drawing the last loaded cell asks for the next page. With loadedCount 20, position
			// 19 triggers it, and loadNextPage's guards stop repeats while that request is
			// pending.
			if (position == loadedCount - 1) {
				loadNextPage();
			}
			return row;
		}
	}
}
