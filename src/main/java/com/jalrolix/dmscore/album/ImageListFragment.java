/*
 * Shows a paged table of customer image entries loaded from the server, with filters for customer
 * name, weekday line, display program and a from/to date range. onCreateView builds and binds the
 * views, then either restores the earlier pageData or sends the first request. requestImageList
 * packs the search fields into a Bundle sent with request code 454; handleResponseData merges the
 * reply into pageData, fills the program spinner once and calls refreshTable to rebuild the rows.
 * Row actions open a capture screen or an album screen and set needReload for the next refresh.
 * The search fields are shared by onClick, the request builder and the navigation bundles, and
 * broadcast 169 resets them while the fragment is visible.
 */
package com.jalrolix.dmscore.album;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;

import com.jalrolix.dmscore.constant.AppConstants;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.DisplayProgram;
import com.jalrolix.dmscore.model.report.PhotoAlbum;
import com.jalrolix.dmscore.model.report.ComboboxData;
import com.jalrolix.dmscore.model.report.ImageItem;
import com.jalrolix.dmscore.model.report.ImageListData;
import com.jalrolix.dmscore.model.report.SpinnerItem;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.SaleActionHandler;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.table.ColumnBuilder;
import com.jalrolix.dmscore.view.control.table.ColumnSortController;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.SortState;
import com.jalrolix.dmscore.view.control.table.TableColumn;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Danh sách hình ảnh
 * ImageListFragment.java
 */
public class ImageListFragment extends BaseFragment implements ItemClickListener, RowListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener, DatePickerDialog.OnDateSetListener,ColumnSortController.SortListener {
	/**
	 * Menu action codes. onResume passes them to each MenuItem, and onItemAction switches on the
	 * same values to pick the target screen.
	 */
	public static final int TYPE_DEFAULT = 1;
	private static final int TYPE_ROUTE = 2;
	private static final int TYPE_CUSTOMER = 3;
	private static final int TYPE_ORDER = 4;
	private static final int TYPE_ADD = 5;
	private static final int TYPE_LOCK = 6;

	public static final int SORT_NONE = 0;
	private static final int SORT_ASC = 1;
	private static final int SORT_DESC = 2;

	private VNMEditTextClearable edCusName;// tên khách hàng
	private Button searchButton;

	private DMSTableView tableView;
	public  ImageListData pageData;
	/**
	 * Which date field the open picker fills: 1 is the from-date field and 2 is the to-date field.
	 * onTouch sets it just before showing the picker, and onDatePicked reads it.
	 */
	private int dateFieldTarget;
	// Tìm tuyến
	private int selectedLineIndex;
	/**
	 * startDateText and endDateText hold the last date texts in display format. searchFromDate and
	 * searchToDate are the range that openAlbum forwards while isSearchMode is true.
	 */
	private String startDateText, endDateText;
	private String searchFromDate, searchToDate;
	private int selectedProgramIndex;

	private Spinner lineSpinner;// chọn thứ TimKiem
	private Spinner programSpinner;// chọn chương trinh
	private VNMEditTextClearable edFromDate, edToDate;// từ ngày đến ngày
	/**
	 * The getTotalPage flag of the last request. handleResponseData copies totalSize only when it
	 * is above 0, so a page-change request sent with 0 keeps the earlier total.
	 */
	private int totalPages;
	StringSpinnerAdapter lineAdapter;
	StringSpinnerAdapter programAdapter;
	private Button reinputButton;// button reinput
	private String[] weekdayNames;
	/**
	 * Set when a row opens another screen, so the next refreshTable with a stored page re-applies
	 * totalSize to the paging control once.
	 */
	boolean needReload = false;

	/**
	 * A value of 0 or less means no page is shown yet: refreshTable then resets paging to page 1,
	 * and onCreateView fetches again instead of restoring.
	 */
	private int currentPage = -1;

	private String cusCode = "";// mã khách hàng
	private String cusName = "";// tên khách hàng
	/**
	 * Set by broadcast 169, so the next 454 response restarts at page 1 and takes the new program
	 * list.
	 */
	private boolean resetPending = false;// reset danh sách ảnh
	/**
	 * Dates in yyyy-MM-dd form, sent as FROM_DATE and TO_DATE. An empty string means the date
	 * field was left blank.
	 */
	private String fromDateSearch = "";
	private String toDateSearch = "";
	/**
	 * Value of the selected program entry, which is empty for the leading TEXT_ALL entry.
	 */
	private String displayProgramId = "";
	/**
	 * Entry 0 is always the TEXT_ALL item with an empty value, and later entries follow the
	 * server's program order. Null means the spinner still has to be built, and fillProgramList
	 * builds it only in that case.
	 */
	private List<SpinnerItem> programList = null;//ds ct
	/**
	 * Sent as isSearch in the request, and decides which date range openAlbum forwards.
	 */
	Boolean isSearchMode = false;// 0 : màn hình ảnh mới show - sử dụng tính năng search. 1: sử dụng tính năng search

	/**
	 * Uses the album title of the currently selected program. Only a program with a non-empty
	 * value gets a parsed id and album type 4; the TEXT_ALL entry gets neither. The value parses
	 * because fillProgramList stores it with String.valueOf on a program id.
	 */
	private PhotoAlbum buildAlbumInfo(final ImageItem imageItem) {
		PhotoAlbum info = new PhotoAlbum();
		info.setAlbumTitle(programList.get(selectedProgramIndex).name);
		info.setImageCount(imageItem.imageCount);
		if (!StringUtils.isEmpty(programList.get(selectedProgramIndex).value)) {
			info.setDisplayProgramId(Long.parseLong(programList.get(selectedProgramIndex).value));
			info.setAlbumType(4);
		}
		return info;
	}

	/**
	 * Copies the row item's identity, location, address and short code into a new Customer for the
	 * screens a row can open.
	 */
	private Customer buildCustomerInfo(final ImageItem imageItem) {
		final Customer customer = new Customer();
		customer.customerId = imageItem.customerId;
		customer.customerCode = imageItem.customerCode;
		customer.customerName = imageItem.customerName;
		customer.setLat(imageItem.lat);
		customer.setLng(imageItem.lng);
		customer.setAddress(imageItem.address);
		customer.setShortCode(imageItem.shortCode);
		return customer;
	}

	/**
	 * Rebuilds all rows from pageData.items. With no stored page, paging is set from totalSize at
	 * page 1 and the current page is read back. Otherwise the control is moved to the stored page,
	 * after first re-applying the total if needReload is set. totalSize is a string given to
	 * Integer.parseInt, so a non-numeric value throws NumberFormatException.
	 */
	private void refreshTable() {
		tableView.clearRows();
		if (currentPage <= 0) {
			tableView.updatePaging(Integer.parseInt(pageData.totalSize), 1);
			currentPage = tableView.getPagingControl().getCurrentPage();
		} else {
			if (needReload) {
				needReload = false;

				tableView.updatePaging(Integer.parseInt(pageData.totalSize), 1);
			}

			tableView.getPagingControl().setCurrentPage(currentPage);
		}
		// so thu tu dong dau tien cua trang, 10 dong moi trang
		int rowNumber = (tableView.getPagingControl().getCurrentPage() - 1) * 10 + 1;
		// rowNumber carries on across pages at 10 rows per page. For example, page 3 gives (3 - 1)
		// * 10 + 1 = 21, so the rows are numbered 21, 22 and so on.
		if (pageData.items.size() > 0) {

			for (int i = 0, size = pageData.items.size(); i < size; i++) {
				ImageListRow row = new ImageListRow(activity, tableView);
				row.bind(rowNumber, pageData.items.get(i));
				rowNumber++;
				// The fragment listens to each row, so row buttons reach onRowAction with the
				// row's ImageItem as userData.
				row.setListener(this);
				tableView.addRow(row);
			}
		} else {
			// An empty page shows the table's empty view instead of rows.
			tableView.showEmptyView();
		}
	}

	/**
	 *
	 * reset lại giá trị search
	 */
	private void resetSearchState() {
		// Restores every filter to its default. programList is set to null so the next response
		// rebuilds the program spinner, and currentPage is set to -1 so refreshTable starts again
		// at page 1.
		isSearchMode = false;
		selectedLineIndex = AppConstants.getWeekdayNamesWithAll().length - 1;
		selectedProgramIndex = 0;
		cusName = "";
		cusCode = "";
		displayProgramId = "";
		currentPage = -1;
		programList = null;
		resetSearchFields();
		// The default range runs from DateUtils.getOffsetDate(-2) to the normalized current date,
		// both in display format. It matches what resetSearchFields and onCreateView put into the
		// edit fields.
		startDateText = DateUtils.formatDate(DateUtils.getOffsetDate(-2), DateUtils.getDisplayDateFormat().toPattern());
		endDateText = DateUtils.formatDate(DateUtils.normalizeDate(new Date()), DateUtils.getDisplayDateFormat().toPattern());
		fromDateSearch = "";
		toDateSearch = "";
	}

	/**
	 *
	 * reset lai hien thi tu ngay den ngay
	 */
	private void resetSearchFields() {
		// Changes only the widgets, not the stored search state. Nothing takes effect until the
		// search button is pressed again.
		edFromDate.setText(DateUtils.formatDate(DateUtils.getOffsetDate(-2), DateUtils.getDisplayDateFormat().toPattern()));
		edToDate.setText(DateUtils.formatDate(DateUtils.normalizeDate(new Date()), DateUtils.getDisplayDateFormat().toPattern()));
		lineSpinner.setSelection(AppConstants.getWeekdayNamesWithAll().length - 1);
		programSpinner.setSelection(0);
		edCusName.setText("");
	}

	/**
	 *
	 * khoi tao gia tri ds ct
	 */
	private void fillProgramList(List<DisplayProgram> params) {
		// Runs only while programList is null, so later responses leave the spinner as it is. Each
		// label is "code - name" when both are set, else whichever one is non-empty, else an empty
		// string. For example, code CT01 with an empty name gives the label CT01.
		if (programList == null) {
			programList = new ArrayList<>();
			SpinnerItem spi = new SpinnerItem();
			spi.name = StringUtils.getString(R.string.TEXT_ALL);
			spi.value = "";
			programList.add(spi);

			if (params != null) {
				for (int i = 0, size = params.size(); i < size; i++) {
					DisplayProgram item = params.get(i);
					spi = new SpinnerItem();
					if (!StringUtils.isEmpty(item.displayProgramCode) && !StringUtils.isEmpty(item.displayProgramName)) {
						spi.name = item.displayProgramCode + " - " + item.displayProgramName;
					} else {
						if (StringUtils.isEmpty(item.displayProgramCode) && !StringUtils.isEmpty(item.displayProgramName)) {
							spi.name = item.displayProgramName;
						} else if (!StringUtils.isEmpty(item.displayProgramCode) && StringUtils.isEmpty(item.displayProgramName)) {
							spi.name = item.displayProgramCode;
						} else {
							spi.name = "";
						}
					}
					// The id is stored as text, and buildAlbumInfo parses it back with
					// Long.parseLong.
					spi.value = String.valueOf(item.displayProgramId);
					programList.add(spi);
				}
			}

			// Labels are copied in programList order, so a spinner position is also a programList
			// index. onClick, buildAlbumInfo and openAlbum all rely on that.
			int size = programList.size();
			final String[] reasonNames = new String[size];
			for (int i = 0; i < size; i++) {
				reasonNames[i] = programList.get(i).name;
			}
			programAdapter = new StringSpinnerAdapter(
					activity, R.layout.simple_spinner_item,
					reasonNames);
			programSpinner.setAdapter(programAdapter);
			programSpinner.setSelection(0);
		}
	}

	// -- BEGIN SECTION REQUEST METHODS ---------------------------------------------------------------------------------

	private void requestImageList(int page, int getTotalPage) {
		// Shows the loading dialog, which handleResponse and handleResponseData close. A
		// getTotalPage of 1 asks for the total count, while 0 is used for page changes only.
		// cusCode and cusName are sent only when non-empty, and cusName is trimmed and normalized
		// first. The table's sort state rides along in the Bundle, and the reply returns under
		// request code 454.
		activity.showLoadingDialog();
		Bundle data = new Bundle();

		// Recorded so handleResponseData knows whether the reply's totalSize should replace the
		// stored one.
		totalPages = getTotalPage;
		data.putInt("page", page);
		data.putInt("getTotalPage", getTotalPage);
		data.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getStaffId()));

		if (!StringUtils.isEmpty(cusCode)) {
			data.putString("cusCode", cusCode);
		}

		if (!StringUtils.isEmpty(cusName)) {
			data.putString("cusName", StringUtils.normalizeSearchText(cusName.trim()));
		}
		// selectedLineIndex must stay within the weekday array, or this lookup throws
		// ArrayIndexOutOfBoundsException.
		data.putString("line", DateUtils.toLineParam(AppConstants.getWeekdayNamesWithAll()[selectedLineIndex]));
		data.putString("displayProgramId", displayProgramId);
		data.putString("FROM_DATE", fromDateSearch);
		data.putString("TO_DATE", toDateSearch);
		data.putBoolean("isSearch", isSearchMode);
		data.putString("shopId", GlobalInfo.getInstance().getProfile().getUserData().getShopId());
		data.putSerializable("sortData",tableView.getSortState());
		sendRequest(data, 454, ActionNavigator.getInstance());
	}
	// -- END SECTION REQUEST METHODS ---------------------------------------------------------------------------------

	/**
	 * Khoi tao fragment
	 */
	public static ImageListFragment newInstance(Bundle data) {
		// Hands the given Bundle to the fragment as its arguments.
		ImageListFragment f = new ImageListFragment();
		f.setArguments(data);
		return f;
	}

	/**
	 * Mo CTHA
	 *
	 * @param cus
	 * @param album_info
	 */
	private void openAlbum(Customer cus, PhotoAlbum album_info) {
		// In search mode the album gets the range of the last search. Otherwise it gets the
		// default range from getOffsetDate(-2) to today. programCode carries the selected
		// program's label, not its id.
		Bundle bundle = new Bundle();
		bundle.putString("cusID", cus.getCustomerIdAsString());
		bundle.putString("cusName", cus.getCustomerName());
		bundle.putString("cusCode", cus.getCustomerCode());
		if(isSearchMode) {
			bundle.putString("FROM_DATE", searchFromDate);
			bundle.putString("TO_DATE", searchToDate);
		} else {
			bundle.putString("FROM_DATE",
					DateUtils.formatDate(DateUtils.getOffsetDate(-2), DateUtils.getDisplayDateFormat().toPattern()));
			bundle.putString("TO_DATE",
					DateUtils.formatDate(DateUtils.normalizeDate(new Date()), DateUtils.getDisplayDateFormat().toPattern()));
		}
		bundle.putString("programCode", programList.get(selectedProgramIndex).name);
		bundle.putInt("type", 4);
		bundle.putSerializable("album_info", album_info);
		bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getUserData().getShopId());
		switchFragment(bundle, 294, ActionNavigator.getInstance());
	}

	/**
	 * Mo man hinh chup anh theo chuong trinh
	 *
	 * @param cus
	 * @param routingId
	 * @param cycleId
	 */
	private void openDisplayProgram(Customer cus, long routingId, long cycleId) {
		// Sends the customer, the row's routing and cycle ids, and all programs from the latest
		// response, wrapped in a ComboboxData.
		Bundle bundle = new Bundle();
		bundle.putSerializable("customerDTO", cus);
		bundle.putLong("routingId", routingId);
		bundle.putLong("cycleId", cycleId);
		bundle.putInt("type", 4);
		bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getUserData().getShopId());
		ComboboxData combo = new ComboboxData();
		combo.setPrograms(pageData.programs);
		bundle.putSerializable("displayProgrameModel", combo);
		switchFragment(bundle, 148, ActionNavigator.getInstance());
	}

	/**
	 * dialog set date
	 *
	 * @param dayOfMonth
	 * @param monthOfYear
	 * @param year
	 */
	public void onDatePicked(int dayOfMonth, int monthOfYear, int year) {
		// monthOfYear is zero-based as in DatePicker, hence the + 1. Day and month are padded to
		// two digits: dayOfMonth 5 and monthOfYear 2 give 05/03/ followed by the year. The text
		// ends with a trailing space, which onClick removes with trim before matching.
		String month = String.valueOf(monthOfYear + 1);
		String day = String.valueOf(dayOfMonth);
		if (dayOfMonth < 10) {
			day = "0" + day;
		}
		if (monthOfYear + 1 < 10) {
			month = "0" + month;
		}

		if (dateFieldTarget == 1) {
			// A date that fails DateUtils.isValidDate leaves the field unchanged and shows the
			// invalid-date dialog.
			if (DateUtils.isValidDate(day, month, year, -2)) {
				edFromDate.setTextColor(ColorUtils.getColor(R.color.BLACK));
				edFromDate.setText(day + "/" + month + "/" + year + " ");
			} else {
				DialogUtils.showMessageDialog(
						this,
						activity,
						StringUtils.getString(R.string.TEXT_DATE_TIME_INVALID),
						StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), 0,
						null, false);
			}
		}
		if (dateFieldTarget == 2) {
			if (DateUtils.isValidDate(day, month, year, -2)) {
				edToDate.setTextColor(ColorUtils.getColor(R.color.BLACK));
				edToDate.setText(day + "/" + month + "/" + year + " ");
			} else {
				DialogUtils.showMessageDialog(
						this,
						activity,
						StringUtils.getString(R.string.TEXT_DATE_TIME_INVALID),
						StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), 0,
						null, false);
			}
		}
	}

	// -- BEGIN SECTION REQUEST RESPONSE --------------------------------------------------------------------------------
	@Override
	public void handleResponse(ResponseEvent response) {
		// Closes the dialog opened by requestImageList before the base class handles the response.
		activity.closeProgressDialog();
		super.handleResponse(response);
	}

	@Override
	public void handleResponseData(ResponseEvent response) {
		// Other request codes go to the base class. The first 454 reply becomes pageData. Later
		// replies replace only the item list in place, so programs and totalSize change only
		// through the two checks below.
		if (response.getRequest().requestCode != 454) {
			super.handleResponseData(response);
		} else {
			ImageListData d = (ImageListData) response.getData();
			if (pageData == null) {
				pageData = d;
			} else {
				pageData.items.clear();
				pageData.items.addAll(d.items);
			}

			if (totalPages > 0) {
				pageData.totalSize = (d.totalSize);
			}
			// After a broadcast reset, paging restarts and the fresh program list is kept. Because
			// resetSearchState cleared programList, fillProgramList then rebuilds the spinner from
			// this list.
			if (resetPending) {
				resetPending = false;
				currentPage = -1;
				pageData.programs = d.programs;
			}

			fillProgramList(pageData.programs);
			refreshTable();
			activity.closeProgressDialog();
		}
	}
	// -- END SECTION REQUEST RESPONSE ----------------------------------------------------------------------------------

	@Override
	protected void onBroadcastReceived(final int what, Bundle extras) {
		switch (what) {
			// Acts only while visible. It closes open dialogs, restores the default filters and
			// sort, and reloads page 1 together with the total.
			case 169:
				if(isVisible()){
					DialogUtils.dismissAllDialogs(activity);
					resetPending = true;
					resetSearchState();
					tableView.resetSort();
					requestImageList(1, 1);
				}
				break;
			default:
				super.onBroadcastReceived(what, extras);
				break;
		}
	}

	@Override
	public void onItemAction(int action, View view, Object userData) {
		// Case 0 only resets the stored date texts to the default range. The other cases open
		// fixed screens through the navigator or the sale handler given with each call.
		switch (action) {
		case 0:
			startDateText = DateUtils.formatDate(DateUtils.getOffsetDate(-2), DateUtils.getDisplayDateFormat().toPattern());
			endDateText = DateUtils.formatDate(DateUtils.normalizeDate(new Date()), DateUtils.getDisplayDateFormat().toPattern());
			break;
		case TYPE_ROUTE:// go to route screen : lo trinh
			this.switchFragment(null, 11,ActionNavigator.getInstance());
			break;
		case TYPE_CUSTOMER:// go to danh sách khach hang ban hang
			this.switchFragment(null,92, SaleActionHandler.getInstance());
			break;
		case TYPE_ORDER:// go to Order Screen
			this.switchFragment(null, 14,SaleActionHandler.getInstance());
			break;
		case TYPE_ADD:// them moi khach hang
			switchFragment(null, 425,ActionNavigator.getInstance());
			break;
		case TYPE_LOCK:// go to Mà hình chốt kho
			this.switchFragment(null, 351,ActionNavigator.getInstance());
			break;
		default:
			break;

		}
	}

	@Override
	public void onRowAction(int action, View view, Object userData) {
		// Action 1 opens the capture screen and action 2 opens the album. Both set needReload so
		// the paging total is re-applied when this screen is refreshed again.
		switch (action) {
			case 1:
				needReload = true;
				ImageItem item = (ImageItem) userData;
				openDisplayProgram(buildCustomerInfo(item), item.routingId, item.cycleId);
				break;
			case 2:
				needReload = true;
				final ImageItem image = (ImageItem) userData;
				final Customer cus = buildCustomerInfo(image);
				final PhotoAlbum info = buildAlbumInfo(image);
				openAlbum(cus, info);
				break;
			default:
				break;
		}
	}

	@Override
	public void onSort(DMSTableView controller, SortState data) {
		// Re-requests the current page with the new sort state, asking for the total again.
		requestImageList(currentPage, 1);
	}

	@Override
	public void onRowClick(View row, Object userData) {
		// A click reported by the table itself is a page change: the new page is read from the
		// paging control and requested without a total.
		if (row == tableView) {
			currentPage = tableView.getPagingControl().getCurrentPage();
			requestImageList(currentPage, 0);
		}
	}

	@Override
	public void onClick(View v) {
		// Reads the filters, checks each date field against the pattern and converts it to
		// yyyy-MM-dd, returning early on bad input. If every filter is still at its default, the
		// press only leaves search mode, or does nothing if search mode was already off. Otherwise
		// it checks the date order and starts a new search at page 1.
		if (v == searchButton) {// button tim kiem
			cusName = edCusName.getText().toString().trim();
			// getSelectedItemPosition returns -1 when nothing is selected, and in that case the
			// previous program index is kept.
			if (programSpinner.getSelectedItemPosition() >= 0){
				selectedProgramIndex = programSpinner.getSelectedItemPosition();	
			}
			selectedLineIndex = lineSpinner.getSelectedItemPosition();   
			if(this.programList != null && this.programList.size() > 0){
				displayProgramId = this.programList.get(selectedProgramIndex).value;
			}
			// These copy the range from before the new fields are read. They are assigned again
			// after a request is actually sent.
			searchFromDate = startDateText;
			searchToDate = endDateText;
			DialogUtils.dismissAllDialogs(activity);
			// The pattern comes from a string resource. A field must match it fully and then
			// parse, or an error is shown and no request is sent.
			Pattern pattern = Pattern.compile(StringUtils.getString(R.string.TEXT_DATE_TIME_PATTERN));
			if (!StringUtils.isEmpty(edFromDate.getText().toString())) {
				startDateText = edFromDate.getText().toString().trim();
				if (!pattern.matcher(startDateText).matches()) {
					activity.showMessage(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
					return;
				}
				try {
					fromDateSearch = StringUtils.formatDate(StringUtils.parseDate(startDateText, ""),"yyyy-MM-dd");
				} catch (Exception e) {
					DebugLog.errorStackTrace("", e);
					activity.showMessage(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
					return;
				}

			} else {
				// A blank field sends no bound for that end of the range.
				startDateText = "";
				fromDateSearch = "";
			}
			if (!StringUtils.isEmpty(edToDate.getText().toString())) {
				endDateText = edToDate.getText().toString().trim();

				if (!pattern.matcher(endDateText).matches()) {
					activity.showMessage(StringUtils.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
					return;
				}

				try {
					toDateSearch = StringUtils.formatDate(StringUtils.parseDate(endDateText, ""), "yyyy-MM-dd");
				} catch (Exception e) {
					DebugLog.errorStackTrace("", e);
					activity.showMessage(StringUtils.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
					return;
				}
			} else {
				endDateText = "";
				toDateSearch = "";
			}
			// The default range texts. When the entered texts equal them and the other filters are
			// at their defaults, the search counts as unchanged.
			String endDate = DateUtils.formatDate(DateUtils.getOffsetDate(-2), DateUtils.getDisplayDateFormat().toPattern());
			String daDate = DateUtils.formatDate(DateUtils.normalizeDate(new Date()), DateUtils.getDisplayDateFormat().toPattern());
			if (StringUtils.isEmpty(displayProgramId) && StringUtils.isEmpty(cusCode)
					&& StringUtils.isEmpty(cusName) && endDate.equals(startDateText)
					&& daDate.equals(endDateText) && selectedLineIndex  == AppConstants.getWeekdayNamesWithAll().length -1)
			{
				// When DateUtils.compareDates returns 1 for the two dates, the invalid-range
				// dialog is shown and nothing is sent.
				if (!StringUtils.isEmpty(fromDateSearch)&& !StringUtils.isEmpty(toDateSearch) && DateUtils.compareDates(fromDateSearch, toDateSearch) == 1) { 
					DialogUtils.showMessageDialog(
							this,
							activity,

							StringUtils.getString(R.string.TEXT_DATE_TIME_INVALID_2),
							StringUtils.getString(R.string.TEXT_BUTTON_CLOSE),
							0,
							null,
							false);
				} else {
					// Leaves search mode: paging is reset, the date search fields are cleared and
					// the default list is reloaded. Here the date texts are rebuilt with the
					// secondary date format, not the display format.
					if (isSearchMode) {
						tableView.getPagingControl().currentPage = -1;
						currentPage = -1;
						isSearchMode = false;
						startDateText = DateUtils.formatDate(DateUtils.getOffsetDate(-2), DateUtils.getSecondaryDateFormat().toPattern());
						endDateText = DateUtils.formatDate(DateUtils.normalizeDate(new Date()), DateUtils.getSecondaryDateFormat().toPattern());
						fromDateSearch = "";
						toDateSearch = "";
						requestImageList(1, 1);
						searchFromDate = startDateText;
						searchToDate = endDateText;
					}
					// If search mode was already off, no request is made and the table keeps its
					// rows.
					isSearchMode = false;
				}
			}
			else {
				if (!StringUtils.isEmpty(fromDateSearch)
						&& !StringUtils.isEmpty(toDateSearch)
						&& DateUtils.compareDates(fromDateSearch, toDateSearch) == 1) {
					DialogUtils.showMessageDialog(
							this,
							activity,
							StringUtils
							.getString(R.string.TEXT_DATE_TIME_INVALID_2),
							StringUtils
							.getString(R.string.TEXT_BUTTON_CLOSE),
							0, null, false);
				} else {
					// A new search resets both paging markers, so refreshTable places the results
					// on page 1.
					tableView.getPagingControl().currentPage = -1;
					currentPage = -1;
					isSearchMode = true;
					requestImageList(1, 1);
					searchFromDate = startDateText;
					searchToDate = endDateText;

				}
			}
		} else if (v == reinputButton) {// button nhap lai
			// Only the widgets return to their defaults. The stored filters stay as they are until
			// the next search.
			resetSearchFields();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the layout and lets the base class wrap it. Every lookup below goes through the
		// returned parent.
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.layout_image_list, container, false);

		View parent = super.onCreateView(inflater, view, savedInstanceState);

		// Spinner labels for the line filter, with TEXT_ALL last so that the default last index
		// selects it.
		weekdayNames = new String[]{
				StringUtils.getString(R.string.TEXT_MONDAY),
				StringUtils.getString(R.string.TEXT_TUESDAY),
				StringUtils.getString(R.string.TEXT_WEDNESDAY),
				StringUtils.getString(R.string.TEXT_THURSDAY),
				StringUtils.getString(R.string.TEXT_FRIDAY),
				StringUtils.getString(R.string.TEXT_SATURDAY),
				StringUtils.getString(R.string.TEXT_SUNDAY),
				StringUtils.getString(R.string.TEXT_ALL)
		};

		hideHeader();
		activity.setTitleName(StringUtils.getString(R.string.TITLE_VIEW_IMAGE_LIST));
		// Loads the access configuration for this screen first. Each setupView call then binds the
		// view with that id to an action code and returns it.
		ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_DSHINHANH);
		ViewAccessController.getInstance().setupView(parent, R.id.llSearch, AccessCodes.ActionCode.NVBH_DANHSACHHINHANH_TIMKIEM);
		ViewAccessController.getInstance().setupView(parent, R.id.tvPrograme, AccessCodes.ActionCode.NVBH_DANHSACHHINHANH_TIMKIEM_CHUONGTRINH);
		ViewAccessController.getInstance().setupView(parent, R.id.tvLine, AccessCodes.ActionCode.NVBH_DANHSACHHINHANH_TIMKIEM_TUYEN);
		ViewAccessController.getInstance().setupView(parent, R.id.tvFromDate, AccessCodes.ActionCode.NVBH_DANHSACHHINHANH_TIMKIEM_TUNGAY);
		ViewAccessController.getInstance().setupView(parent, R.id.tvToDate, AccessCodes.ActionCode.NVBH_DANHSACHHINHANH_TIMKIEM_DENNGAY);
		ViewAccessController.getInstance().setupView(parent, R.id.tvCus, AccessCodes.ActionCode.NVBH_DANHSACHHINHANH_TIMKIEM_TENMA);

		//tenKH
		edCusName = (VNMEditTextClearable) ViewAccessController.getInstance().setupView(parent, R.id.edCusName, AccessCodes.ActionCode.NVBH_DANHSACHHINHANH_TIMKIEM_TENMA);

		edFromDate = (VNMEditTextClearable) ViewAccessController.getInstance().setupEditableView(parent, R.id.edFromDate, AccessCodes.ActionCode.NVBH_DANHSACHHINHANH_TIMKIEM_TUNGAY, 0);
		edToDate = (VNMEditTextClearable) ViewAccessController.getInstance().setupEditableView(parent, R.id.edToDate, AccessCodes.ActionCode.NVBH_DANHSACHHINHANH_TIMKIEM_DENNGAY, 0);
		ViewAccessController.getInstance().bindTouchListener(edFromDate, this);
		ViewAccessController.getInstance().bindTouchListener(edToDate, this);
		// The clear icon is disabled on the date fields. Dates come only from the picker that
		// onTouch opens, or from typing.
		edFromDate.setClearEnabled(false);
		edToDate.setClearEnabled(false);

		//tu ngay
		edFromDate.setText(DateUtils.formatDate(DateUtils.getOffsetDate(-2), DateUtils.getDisplayDateFormat().toPattern()));
		edToDate.setText(DateUtils.formatDate(DateUtils.normalizeDate(new Date()), DateUtils.getDisplayDateFormat().toPattern()));

		searchButton = (Button) parent.findViewById(R.id.btSearch);
		searchButton.setOnClickListener(this);

		tableView = (DMSTableView) parent.findViewById(R.id.tbCusList);
		tableView.setListener(this);
		
		// Column settings that bindTableWithSparse applies to the table, together with a sample
		// ImageListRow.
		SparseArray<TableColumn> columns = new ColumnBuilder()//
				.addColumn(2, 1)//
				.addColumn(3, 2)//
				.addColumn(6, 33)//
				.build();
		bindTableWithSparse(tableView, new ImageListRow(activity, tableView),columns,this);

		lineSpinner = (Spinner) ViewAccessController.getInstance().setupView(parent, R.id.spLine, AccessCodes.ActionCode.NVBH_DANHSACHHINHANH_TIMKIEM_TUYEN);
		ViewAccessController.getInstance().bindSpinnerSelection(lineSpinner, this);

		programSpinner = (Spinner) ViewAccessController.getInstance().setupView(parent, R.id.spPrograme, AccessCodes.ActionCode.NVBH_DANHSACHHINHANH_TIMKIEM_CHUONGTRINH);
		ViewAccessController.getInstance().bindSpinnerSelection(programSpinner, this);

		reinputButton = (Button) ViewAccessController.getInstance().setupView(parent, R.id.btReInput,AccessCodes.ActionCode.NVBH_DANHSACHHINHANH_TIMKIEM_NHAPLAI);
		ViewAccessController.getInstance().bindClickListener(reinputButton, this);
		// When the view is rebuilt with data and a page already shown, such as on returning from a
		// row's screen, the old adapters and data are reused without a request. Otherwise new
		// adapters are made and page 1 is requested with the total.
		if (pageData != null && currentPage > 0) {
			lineSpinner.setAdapter(lineAdapter);
			programSpinner.setAdapter(programAdapter);
			refreshTable();

			tableView.getPagingControl().setCurrentPage(currentPage);
		} else {
			lineAdapter = new StringSpinnerAdapter(
					activity, R.layout.simple_spinner_item,
					weekdayNames);
			lineSpinner.setAdapter(lineAdapter);

			// Starts the line filter at the last index.
			selectedLineIndex = AppConstants.getWeekdayNamesWithAll().length - 1;
			lineSpinner.setSelection(selectedLineIndex);

			startDateText = DateUtils.formatDate(DateUtils.getOffsetDate(-2), DateUtils.getDisplayDateFormat().toPattern());
			endDateText = DateUtils.formatDate(DateUtils.normalizeDate(new Date()), DateUtils.getDisplayDateFormat().toPattern());
			requestImageList(1, 1);

		}
		return parent;
	}

	@Override
	public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
		// Converts the picker's argument order to the one onDatePicked expects.
		onDatePicked(dayOfMonth, monthOfYear, year);
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
		// The positions are read but not stored. The spinner values take effect only when onClick
		// reads them on search.
		if (adapterView == lineSpinner) {
			lineSpinner.getSelectedItemPosition();
		}

		if (adapterView == programSpinner) {
			programSpinner.getSelectedItemPosition();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {

	}

	@Override
	public void onResume() {
		super.onResume();
		setMenuBar(this);
		// The TYPE codes given here come back through onItemAction, and each item is paired with a
		// screen access code.
		onMenuItemsAdded(AccessCodes.ScreenCode.NVBH_DSHINHANH,
				new MenuItem(R.string.TEXT_PHOTO, R.drawable.menu_picture_icon, ImageListFragment.TYPE_DEFAULT, AccessCodes.ScreenCode.NVBH_DSHINHANH),
				new MenuItem(R.string.TEXT_LOCK_DATE_STOCK, R.drawable.icon_lock, ImageListFragment.TYPE_LOCK, AccessCodes.ScreenCode.NVBH_CHOTKHO),
				new MenuItem(R.string.TEXT_MENU_ADD_CUSTOMER_NEW,R.drawable.icon_add_new, ImageListFragment.TYPE_ADD,AccessCodes.ScreenCode.NVBH_THEMMOIKH_DANHSACH),
				new MenuItem(R.string.TEXT_MENU_LIST_ORDER,
						R.drawable.icon_order, ImageListFragment.TYPE_ORDER,AccessCodes.ScreenCode.NVBH_DANHSACHDONHANG),
				new MenuItem(R.string.TEXT_MENU_ROUTE, R.drawable.icon_map,
						ImageListFragment.TYPE_ROUTE,
						AccessCodes.ScreenCode.NVBH_LOTRINH),
				new MenuItem(R.string.TEXT_MENU_CUS_LIST,
						R.drawable.menu_customer_icon,
						ImageListFragment.TYPE_CUSTOMER,
						AccessCodes.ScreenCode.NVBH_BANHANG_DSKH));

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The picker opens only when the field's own onTouchEvent returns false, and
		// dateFieldTarget records which field it fills. Returning false leaves the event
		// unconsumed.
		if (v == edFromDate) {
			if (!v.onTouchEvent(event)) {
				dateFieldTarget = 1;
				activity.showDatePicker(edFromDate.getText().toString(), true, this);
			}
		}

		if (v == edToDate) {
			if (!v.onTouchEvent(event)) {
				dateFieldTarget = 2;
				activity.showDatePicker(edToDate.getText().toString(), true, this);
			}
		}
		return false;
	}
}
