/*
 * Shows one staff member's training result for a single date as a table of customer rows, followed
 * by a total row. onCreateView copies the arguments into fields, sets up the table and decides
 * whether to start or refresh locating. It then calls loadTrainResult, whose request 144 response
 * reaches handleResponseData and is drawn by renderCustomerRows. The first location broadcast with
 * positive coordinates stores them and redraws the rows, while broadcasts 169 and 312 reload the
 * data. Row action 157 and item action 3 both go to openCustomerDetail, which stores a bundle on
 * the activity and switches to the detail screen.
 */
package com.jalrolix.dmscore.staff.trainreport;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ScreenCode;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.ActionLog;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.model.report.StaffTrainResult;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.main.MenuItemView;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.text.ParseException;
import java.util.Date;

/**
 * Màn hình: kết quả huấn luyện của nhân viên theo ngày
 */
public class StaffTrainResultFragment extends BaseFragment implements  ItemClickListener,
        RowListener {

	/**
	 * These are filled from the fragment arguments in onCreateView and passed on again in
	 * openCustomerDetail.
	 */
	public int staffId;
	public long trainPlanId;
	public int staffTrainId;
	public String staffName;
	public String saleTypeCode;
	public double staffTrainScore;
	public int shopId;
	public StaffTrainResult staffTrainResult;

	public String staffTrainDate;

	private DMSTableView customerTable;

	private GlobalBaseActivity parent;
	private static final int MODE_NONE = 0;
	private static final int MODE_FIRST = 1;
	private static final int MODE_SECOND = 2;
	private static final int MODE_THIRD = 3;
	private static final int MODE_FOURTH = 4;
	/**
	 * A value of -1 means no position is known yet; the location checks accept only values above
	 * zero.
	 */
	private double latitude = -1;
	private double longitude = -1;
	private boolean loadingShown = false;

	/**
	 * Copies a customer list item into an ActionLog, adds the current staff code, staff id and
	 * profile location, sets distance to 0, and stores the log in the profile.
	 */
	private void saveTrainingVisit(CustomerListItem customerItem) {
		ActionLog actionLog = new ActionLog();
		actionLog.customer.customerId = customerItem.customer.customerId;
		actionLog.customer.customerName = customerItem.customer.customerName;
		actionLog.customer.customerCode = customerItem.customer.customerCode;
		actionLog.customer.lat = customerItem.customer.lat;
		actionLog.customer.lng = customerItem.customer.lng;
		actionLog.startTime = customerItem.startTime;
		actionLog.isOr = customerItem.isOr;
		actionLog.customer.shop.VALUE_1 = customerItem.value;
		actionLog.endTime = customerItem.endTime;
		actionLog.note = GlobalInfo.getInstance().getProfile().getStaff()
				.getStaffCode();
		actionLog.staffId = GlobalInfo.getInstance().getProfile().getStaff()
				.getStaffId();
		actionLog.lat = GlobalInfo.getInstance().getProfile().getLocation()
				.getLatitude();
		actionLog.lng = GlobalInfo.getInstance().getProfile().getLocation()
				.getLongitude();
		actionLog.distance = 0;
		actionLog.actionLogId = customerItem.actionLogId;

		GlobalInfo.getInstance().getProfile().addActionLog(actionLog);
	}

	private void loadTrainResult() {
		// The progress dialog is shown only when none is already showing, so a reload during
		// loading does not open a second one.
		if (!parent.isProgressShowing()) {
			loadingShown = false;
			parent.showProgress(StringUtils.getString(R.string.loading));
		}

		Bundle bundle = new Bundle();
		// staffTrainId goes in as a long. shopId comes from the logged-in staff's shop, not from
		// the shopId field.
		bundle.putLong("staffTrainId", staffTrainId);
		bundle.putInt("shopId",
				GlobalInfo.getInstance().getProfile().getStaff().getShop()
						.shopId);
		bundle.putInt("staffId", staffId);
		bundle.putString("staffTrainDate",
				staffTrainDate);
		// 144: request the training sheet result
		sendRequest(bundle, 144,
				ScreenNavigator.getInstance());
	}

	@Override
	public void onRowClick(View row, Object obj) {
	}

	public static StaffTrainResultFragment newInstance(Bundle b) {
		StaffTrainResultFragment frag = new StaffTrainResultFragment();
		if (b != null) {
			frag.setArguments(b);
		}
		return frag;
	}

	public StaffTrainResultFragment() {

	}

	/**
	 * Render customer list
	 */
	private void renderCustomerRows() {
		// isToday holds only when staffTrainDate uses the same DateUtils format as today's date
		// string.
		String currentDate = DateUtils.getDateFormat().format(
				new Date());
		boolean isToday = staffTrainDate.equalsIgnoreCase(currentDate);
		// The table is cleared first because this method runs again after a location broadcast and
		// must not add the rows twice.
		customerTable.clearRows();
		double average = 0;
		int numVisitSuccess = 0;
		for (StaffTrainResult.StaffTrainRow row : staffTrainResult.rows) {
			// Only rows with a positive score count toward the average.
			if (row.score > 0) {
				average += row.score;
				numVisitSuccess++;
			}
			TrainResultRowView rowView = new TrainResultRowView(
					parent);
			rowView.bindRow(row, staffTrainResult.distanceTraining, latitude,
					longitude, isToday);
			rowView.setListener(this);
			customerTable.addRow(rowView);
			// luu lai thong tin khach hang dang ghe tham
				if (row.visitStatus == StaffTrainResult.CustomerVisitStatus.VISITING && GlobalInfo.getInstance().getProfile().getSavedCustomerItem() == null) {
				CustomerListItem item = new CustomerListItem();
				item.customer.customerId = row.customerId;
				item.customer.customerName = row.customerName;
				item.customer.customerCode = row.customerCode;
				item.customer.lat = row.lat;
				item.customer.lng = row.lng;
				item.endTime = row.endTime;
				item.startTime = row.startTime;
				item.isOr = row.isOr;
				item.actionLogId = row.actionLogId;
				GlobalInfo.getInstance().getProfile().addCustomerItem(item);
			}
		}

		// Guards the division; with no scored rows trainingScore keeps whatever value the response
		// carried. Example: scores 8, 0 and 6 give 14 / 2 = 7.
		if (numVisitSuccess > 0) {
			staffTrainResult.trainingScore = StringUtils.roundNumber(average
					/ numVisitSuccess, 2, 3);
		}

		// The total row is appended last, after every customer row, and shows the averaged score.
		TrainResultRowView rowView = new TrainResultRowView(
				parent);
		rowView.bindTotal(staffTrainResult, staffTrainResult.trainingScore);
		customerTable.addRow(rowView);
	}

	@Override
	public void handleResponse(ResponseEvent response) {
		super.handleResponse(response);
		// Every response, whatever its request code, clears the loading flag and closes the open
		// dialogs.
		loadingShown = false;
		parent.dismissAllDialogs();
	}

	@Override
	public void handleResponseData(ResponseEvent response) {
		ThreadState threadState = response.getThreadState();
		// Only request 144 is handled here; any other response goes to the base class.
		if (threadState.requestCode == 144) {
			staffTrainResult = (StaffTrainResult) response.getData();
			renderCustomerRows();
			if (!loadingShown) {
				loadingShown = false;
				parent.dismissAllDialogs();
			}

			logWaitTimeEvent(ScreenCode.GSNPP_DANHSACHKHTRONGNGAYHUANLUYEN,
					threadState);
		} else {
			super.handleResponseData(response);
		}
	}

    @Override
    public void onBroadcastReceived(int type, Bundle data) {
        switch (type) {
            case 5: // location update
                // Once both coordinates are positive, later location broadcasts are ignored.
                if (latitude > 0 && longitude > 0)
                    return;
                double lat = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
                double lng = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();
                // A negative coordinate counts as a failed fix, so the user gets an alert and the
                // rows are not redrawn.
                if (lat < 0 || lng < 0) {
                    loadingShown = false;
                    parent.dismissAllDialogs();
                    parent.showMessageDialog(StringUtils.getString(R.string.TEXT_ALERT_CANT_LOCATE_YOUR_POSITION));
                    return;
                }

                latitude = lat;
                longitude = lng;

                // Rows are redrawn only if a result with at least one row has already arrived, so
                // they can use the new coordinates.
                if (staffTrainResult != null && staffTrainResult.rows != null && staffTrainResult.rows.size() > 0) {
                    renderCustomerRows();
                }
                parent.dismissAllDialogs();
                break;
            case 169:
                // Broadcast 169 reloads only while the fragment is visible, while 312 always
                // reloads.
                if (isVisible()) {
                    loadTrainResult();
                }
                break;
            case 312:
                loadTrainResult();
                break;
            default:
                super.onBroadcastReceived(type, data);
                break;
        }
    }

	@Override
	public void onItemAction(int action, View control, Object obj) {
		if (control instanceof MenuItemView) {
			// Menu action 2 navigates with request code 146, with this fragment as the listener.
			if (action == 2) {
				ThreadState thread = new ThreadState();
				thread.requestCode = 146;
				thread.listener = this;
				ScreenNavigator.getInstance().navigate(thread);
			}
		} else {
			// show customer detail
			if (action == 3) {
				StaffTrainResult.StaffTrainRow row = (StaffTrainResult.StaffTrainRow) obj;
				openCustomerDetail(row);
			}
		}
	}

	@Override
	public void onRowAction(int actionCode, View control, Object obj) {
		switch (actionCode) {
			case 157:
				// Automatic locating is turned off before leaving for the detail screen; the plain
				// row-click path in onItemAction leaves it unchanged.
				parent.autoLocateEnabled = false;
				StaffTrainResult.StaffTrainRow row = (StaffTrainResult.StaffTrainRow) obj;
				openCustomerDetail(row);
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parent = (GlobalBaseActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Bundle getters return 0 or null for missing keys, so absent arguments become zero ids
		// and null strings.
		int staffId = getArguments().getInt("staffId");
		int shopId = getArguments().getInt("shopId");
		String staffName = getArguments().getString("staffName");
		double staffTrainScore = getArguments().getDouble(
				"staffTrainScore");
		String staffTrainDate = getArguments().getString(
				"staffTrainDate");
		int staffTrainId = getArguments().getInt(
				"staffTrainId");
		saleTypeCode = getArguments().getString(
				"saleTypeCode");
		trainPlanId= getArguments().getLong("trainPlanId");
		this.staffId = staffId;
		this.staffName = staffName;
		this.staffTrainScore = staffTrainScore;
		this.staffTrainDate = staffTrainDate;
		this.staffTrainId = staffTrainId;
		this.shopId = shopId;

		// Stores the staff id and train id in global state.
		GlobalInfo.getInstance().setUnusedLevel(staffId);
		GlobalInfo.getInstance().setUnusedLevelTwo(staffTrainId);

		ViewGroup v = (ViewGroup) inflater.inflate(
				R.layout.layout_staff_train_result_report, container, false);

		// The inflated layout is passed to the base class as the container, and the view it
		// returns is what this method returns.
		View view = super.onCreateView(inflater, v, savedInstanceState);
		ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_HUANLUYEN_CHITIETNGAY);
		hideHeader();
		parent.saveTitle(StringUtils
				.getString(R.string.TITLE_VIEW_GSNPP_04_03_VIEW));
		TextView tvDate = (TextView) v.findViewById(R.id.tvTrainDays);
		Date date;
		// If the date cannot be parsed, the date label keeps its layout text.
		try {
			date = DateUtils.getDateFormat().parse(staffTrainDate);
			tvDate.setText(DateUtils.getDayName(date) + ", "
					+ DateUtils.getDateFormat().format(date));
		} catch (ParseException e) {
		}
		((TextView) v.findViewById(R.id.tvTenNVBH)).setText(staffName);

		customerTable = (DMSTableView) v.findViewById(R.id.tbCusList);
		// A fresh row view is passed to bindTable along with the table.
		TrainResultRowView rowView = new TrainResultRowView(
				parent);
		bindTable(customerTable, rowView);
		customerTable.setListener(this);
		latitude = GlobalInfo.getInstance().getProfile().getLocation()
				.getLatitude();
		longitude = GlobalInfo.getInstance().getProfile().getLocation()
				.getLongitude();
		// With no valid position and a training date of today, the locating timer is started.
		// Otherwise a stored fix older than 60000 ms is refreshed: a fix taken 90 seconds ago
		// gives timeAgo 90000, which is more than 60000, so locating restarts.
		if ((latitude <= 0 || longitude <= 0)
				&& staffTrainDate.equals(DateUtils.getCurrentDate("dd/MM/yyyy"))) {
			parent.startLocatingTimer();
		} else {
			if (latitude > 0 && longitude > 0) {
				long timeAgo = System.currentTimeMillis()
						- GlobalInfo.getInstance().getProfile().getLocation()
								.getTime();
				if (timeAgo > 60000L) { // tiến hành lấy mới tọa
										// độ
					parent.restartLocating();
				}
			}
		}
		loadTrainResult();
		return view;
	}

	/**
	 * open customer detail
	 */
	public void openCustomerDetail(StaffTrainResult.StaffTrainRow row) {
		Bundle b = new Bundle();
		// staffId and shopId are put as strings, while staffTrainId and trainPlanId are put as
		// longs. The receiving screen has to read each key with the matching type.
		b.putString("staffId", String.valueOf(staffId));
		b.putString("staffName", staffName);
		b.putString("saleTypeCode", saleTypeCode);
		b.putString("shopId", shopId + "");
		b.putLong("staffTrainId", staffTrainId);
		b.putLong("trainPlanId", trainPlanId);
		b.putString("staffTrainDate", staffTrainDate);
		// The Customer is built from the row's id, name, code and coordinates only.
		Customer cus = new Customer();
		cus.customerId = row.customerId;
		cus.customerName = row.customerName;
		cus.customerCode = row.customerCode;
		cus.lat = row.lat;
		cus.lng = row.lng;

		b.putSerializable("customerObjectTraining", cus);
		// The same bundle is stored on the activity before the switch to the detail screen.
		parent.setSavedBundle(b);
		switchFragment(b, 157, ScreenNavigator.getInstance());
	}
}
