/*
 * Shows the supervision results of one training day: header fields from the arguments, a score,
 * and a table of supervised customers followed by a summary row. onAttach reads the GSNPP plan
 * item, the day's DayStatus and the trainedToday flag. onCreateView fills the header, applies
 * access rules to the evaluate button and requests the detail with code 209 unless it is already
 * held. handleResponseData stores the OrderLookup and renders it. Row action 253 opens the
 * customer screen, the evaluate button navigates with code 234, and broadcast 169 reloads while
 * visible.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.CustomerProperties;
import com.jalrolix.dmscore.model.report.GsnppContainer;
import com.jalrolix.dmscore.model.report.OrderLookup;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.util.AccessCodes.ActionCode;
import com.jalrolix.dmscore.util.AccessCodes.ScreenCode;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.VinamilkTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows the supervision results of a GSNPP's training day
 */
public class TbhvTrainingSupervisionFragment extends BaseFragment implements RowListener, ItemClickListener {

	/**
	 * Set in onAttach; used for progress, dialogs, the title and the table rows.
	 */
	private GlobalBaseActivity activity;
	/**
	 * chọn tab
	 */
	private static final int TAB_TABLE_PLAN = 2;
	private static final int TAB_MONTH_REPORT = 1;

	private TextView tvMaNPP;// ma npp
	private TextView tvGsnpp;
	private TextView tvNVBH;

	private TextView tvDiemTL;
	private VinamilkTableView tbCusList;// table danh sach khach hang
    /**
     * Arguments: the GSNPP plan item, the training day being viewed, and whether
     * the training has been done today
     */
    private GsnppContainer.Gsnpp gsnppPlanItem;
    /**
     * onCreateView and requestTrainingDetail read this without a null check, so the argument must
     * be present.
     */
    private CustomerProperties.DayStatus trainingPlan;
    private boolean trainedToday;

    // data supervision for line of training detail
	private OrderLookup supervisionData;
	private Button btEvaluate;

    /**
     * Get the training supervision for the selected staff
     *
     */
    private void requestTrainingDetail() {
        activity.showProgress(StringUtils.getString(R.string.loading));
        ThreadState s = new ThreadState();
        Bundle data = new Bundle();
        // The request is keyed by the day's trainingDetailId and shopId; handleResponseData
        // matches request code 209.
        data.putInt("staffTrainId", trainingPlan.trainingDetailId);
        data.putInt("shopId", trainingPlan.shopId);
        s.data = data;
        s.requestCode = 209;
        s.listener = this;
        TbhvActionHandler.getInstance().dispatch(s);
    }

	private SpannableTextBuilder buildTitle() {
		String day = "";
		Date date = null;
		if (trainingPlan != null) {
			try {
				// The format-then-parse round trip cuts the date down to what
				// DateUtils.getDateFormat keeps. If parsing fails, date stays null and is still
				// passed to formatDate and format.
				date = DateUtils.getDateFormat().parse(DateUtils.getDateFormat().format(trainingPlan.date));
			} catch (ParseException e) {
			}
			// The title day is the formatDate text, a comma, then the formatted date.
			day = DateUtils.formatDate(date) + ", " + DateUtils.getDateFormat().format(date);
		}

		SpannableTextBuilder builder = new SpannableTextBuilder();
		// The fixed title text is in regular weight and the day after it in bold; with no
		// trainingPlan, the day part is empty.
		builder.append(StringUtils.getString(R.string.TITLE_VIEW_TBHV_03_01_VIEW) + " ",
				ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);
		builder.append(day, ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);
		return builder;
	}


	public static TbhvTrainingSupervisionFragment newInstance(Bundle b) {

        TbhvTrainingSupervisionFragment f = new TbhvTrainingSupervisionFragment();
		// A null bundle leaves no arguments set, but onAttach reads its three keys from
		// getArguments().
		if (b != null) {
			f.setArguments(b);
		}
		return f;
	}

	/**
	 * Renders the supervision data in the table
	 *
	 */
	private void renderTable() {
		// The score from the response replaces the one onCreateView took from trainingPlan.
		tvDiemTL.setText(supervisionData.score + "");

        // Supervision is allowed only when the day's date, formatted with getDateFormat, equals
        // today's date formatted the same way.
        boolean allowSupervision = DateUtils.getDateFormat().format(trainingPlan.date).equalsIgnoreCase(DateUtils.getDateFormat().format(new Date()));

		List<TableRow> dataRows = new ArrayList<>();
		// The summary row, built with the true flag, follows the item rows only when there are
		// items. With none, a single no-result row is shown and no summary.
		if (supervisionData.items.size() > 0) {
			for (OrderLookup.SupervisionItem item : supervisionData.items) {
				TrainingSupervisionRow row = new TrainingSupervisionRow(activity, false, tbCusList);
				// Each row gets both flags, so its controls follow whether training was done today
				// and whether the day is today.
				row.bind(item, trainedToday, allowSupervision);
                row.setListener(this);
				dataRows.add(row);
			}
			TrainingSupervisionRow row = new TrainingSupervisionRow(activity, true, tbCusList);
			row.bindSummary(supervisionData);
			dataRows.add(row);
		} else {
			TrainingSupervisionRow row = new TrainingSupervisionRow(activity, false, tbCusList);
			row.showNoResult();
			dataRows.add(row);
		}
		tbCusList.setRows(dataRows);
	}

	@Override
	public void handleResponse(ResponseEvent event) {
		super.handleResponse(event);
		activity.dismissAllDialogs();
	}

	@Override
	public void handleResponseData(ResponseEvent event) {
		if (event.getThreadState().requestCode == 209) {
			// @formatter:off
			{
				// @formatter:on

				supervisionData = (OrderLookup)event.getData();
				renderTable();

				// Dialogs are only dismissed here for code 209. handleResponse also dismisses them
				// after the base class runs.
				activity.dismissAllDialogs();
			}
		} else {
			super.handleResponseData(event);
		}
	}

	/**
	 * Reloads the supervision data on broadcast 169 while visible
	 */
	@Override
	protected void onBroadcastReceived(int action, Bundle b) {
		if (action == 169) {
            if (isVisible()) {
                // Re-requests the same day's detail; the response then re-renders the table and
                // score.
                requestTrainingDetail();
            }
        } else {
            super.onBroadcastReceived(action, b);
        }
	}

	@Override
	public void onItemAction(int action, View control, Object modelData) {
		switch (action) {
		// Opens the plan table through navigate with request code 208 and an empty bundle.
		case TAB_TABLE_PLAN: {
			Bundle b = new Bundle();
			ThreadState s = new ThreadState();
			s.listener = this;
			s.data = b;
			s.requestCode = 208;
			TbhvActionHandler.getInstance().navigate(s);
			break;
		}
		default:
			super.onItemAction(action, control, modelData);
			break;
		}
	}

	@Override
	public void onRowAction(int action, View control, Object modelData) {
		switch (action) {
		case 253:
			// modelData must be a SupervisionItem. Only the customer id, code and name are copied
			// into the Customer passed on, along with the plan item under "gsnpp".
			OrderLookup.SupervisionItem data = (OrderLookup.SupervisionItem) modelData;

            // Navigate with the selected customer
            Customer customerData = new Customer();
	        customerData.customerId = data.customerId;
	        customerData.customerCode = data.customerCode;
	        customerData.customerName = data.customerName;

	        Bundle b = new Bundle();
	        b.putSerializable("customerDTO", customerData);
            b.putSerializable("gsnpp", gsnppPlanItem);

            ThreadState s = new ThreadState();
	        s.requestCode = 253;
	        s.listener = this;
	        s.data = b;

	        TbhvActionHandler.getInstance().navigate(s);

			break;
		}
    }

    @Override
    public void onRowClick(View row, Object modelData) {
		
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is cast to GlobalBaseActivity, so the fragment only works inside one.
        this.activity = (GlobalBaseActivity) getActivity();

		// getArguments() must be non-null. trainedToday reads false when its key is absent.
		gsnppPlanItem = (GsnppContainer.Gsnpp)getArguments().getSerializable(
				"tbhv gsnpp trainig plan item");
		trainingPlan = (CustomerProperties.DayStatus) getArguments().getSerializable("gsnpp training plan");
		trainedToday = getArguments().getBoolean("trainedtoday");
    }

    @Override
	public void onClick(View v) {
		if (v == btEvaluate) {
			Bundle b = new Bundle();
			// Passes the plan item's staff owner fields and the day's staff, shop and
			// trainingDetailId to the screen opened with request code 234.
			b.putString("staffOwnerCode", gsnppPlanItem.staffOwnerCode);
			b.putString("staffOwnerId", gsnppPlanItem.staffOwnerId);
			b.putString("staffOwnerName", gsnppPlanItem.staffOwnerName);
			b.putString("staffName", trainingPlan.staffName);
			b.putString("shop_code", trainingPlan.shopCode);
			b.putString("shop_name", trainingPlan.shopName);
			b.putInt("trainingDetailId", trainingPlan.trainingDetailId);

			ThreadState s = new ThreadState();
			s.listener = this;
			s.data = b;
			s.requestCode = 234;
			TbhvActionHandler.getInstance().navigate(s);
		} else {
			// Any other view is left to the base class.
			super.onClick(v);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_tbhv_day_training_supervision_view, container, false);
		View view = super.onCreateView(inflater, v, savedInstanceState);
		// Loaded before the setupGoneView call, which looks up an action code for this screen.
		ViewAccessController.getInstance().loadConfigFor(ScreenCode.TBHV_HUANLUYEN_LUYKE_GSHUANLUYEN);

		// header
		hideHeader();
		activity.showTitle(buildTitle());

		// find id
		tbCusList = (VinamilkTableView) v.findViewById(R.id.tbCusList);
		tbCusList.setEventListener(this);

		tvMaNPP = (TextView) v.findViewById(R.id.tvMaNPP);
		tvGsnpp = (TextView) v.findViewById(R.id.tvGsnpp);
		tvNVBH = (TextView) v.findViewById(R.id.tvNVBH);
		tvDiemTL = (TextView) v.findViewById(R.id.tvDiemTL);

		btEvaluate = (Button) ViewAccessController.getInstance().setupGoneView(view, R.id.btEvaluate, ActionCode.TBHV_HUANLUYEN_LUYKE_GSHUANLUYEN_DANHGIAGS);
		ViewAccessController.getInstance().bindClickListener(btEvaluate, this);
		// After setupGoneView, the button's access is overridden with 2 when trainedToday is set
		// and 1 otherwise.
		if (trainedToday) {
			ViewAccessController.getInstance().applyAccessOverride(btEvaluate, 2);
		} else {
			ViewAccessController.getInstance().applyAccessOverride(btEvaluate, 1);
		}

		// set text
		tvMaNPP.setText(trainingPlan.shopCode);
		tvGsnpp.setText(gsnppPlanItem.staffOwnerName);

		// The initial score comes from the day's DayStatus; renderTable replaces it with the
		// response's score.
		tvDiemTL.setText(trainingPlan.score + "");
		tvNVBH.setText(trainingPlan.staffName);

        // Request training supervision data
		if (supervisionData == null) {
            requestTrainingDetail();
        } else {
            //show supervision data
			renderTable();
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
        setMenuBar(this);
		int pos = 0;
		pos = addMenuItem(
				StringUtils.getString(R.string.TEXT_HEADER_MENU_REPORT_MONTH),
				R.drawable.icon_customer_list, TAB_MONTH_REPORT,
				ScreenCode.TBHV_HUANLUYEN_LUYKE);
		pos += addMenuItem(
				StringUtils.getString(R.string.TEXT_HEADER_TABLE_PLAN),
				R.drawable.icon_calendar, TAB_TABLE_PLAN,
				ScreenCode.TBHV_HUANLUYEN_KEHOACH);

		// pos adds up the values returned by the two addMenuItem calls, and the selected menu
		// index is 1 minus that sum.
		setMenuSelection(1 - pos);
	}
}
