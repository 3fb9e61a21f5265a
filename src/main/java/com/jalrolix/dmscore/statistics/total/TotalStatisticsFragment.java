/*
 * A search screen that lists per-product statistics in a table, closed by a total row.
 * onCreateView builds the code and name inputs and two spinners, binds the table and runs a first
 * search. The search button also calls searchProducts, which dispatches a request with code 55
 * through ActionNavigator. handleResponseData takes the answer for that code, replaces the held
 * TotalStatisticsData and rebuilds the table through fillTable; other codes go to the base class.
 */
package com.jalrolix.dmscore.statistics.total;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.report.TotalStatisticsData;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.util.Vector;

public class TotalStatisticsFragment extends BaseFragment implements ItemClickListener, View.OnClickListener {

	private DMSTableView table;
	private static final int TAB_PROMOTION = 0;
	private static final int TAB_REPORT = 1;
	/**
	 * Starts as an empty object from the constructor and is replaced by each response with code
	 * 55.
	 */
	private TotalStatisticsData statistics;
	private GlobalBaseActivity parentActivity;
	private EditText productCodeInput;
	private EditText productNameInput;
	private ImageButton searchButton;
	private Spinner productTypeSpinner;
	private Spinner productSubTypeSpinner;
	/**
	 * Read when the fragment is constructed. The spinner shows this array and its selected
	 * position indexes back into it, so the array and the adapter must list the same labels in the
	 * same order.
	 */
	private String productTypes[] = {StringUtils.getString(R.string.TEXT_ALL),
			StringUtils.getString(R.string.TEXT_BRANCH_1),
			StringUtils.getString(R.string.TEXT_BRANCH_2),
			StringUtils.getString(R.string.TEXT_BRANCH_3),
			StringUtils.getString(R.string.TEXT_BRANCH_4)};
	private String productSubTypes[] = {StringUtils.getString(R.string.TEXT_ALL),
			StringUtils.getString(R.string.TEXT_BRANCH_CHILD_1),
			StringUtils.getString(R.string.TEXT_BRANCH_CHILD_2),
			StringUtils.getString(R.string.TEXT_BRANCH_CHILD_3),
			StringUtils.getString(R.string.TEXT_BRANCH_CHILD_4)};

	/**
	 * Adds one numbered row per statistics entry, then a summary row only when there is at least
	 * one entry. The rows of the previous search are removed first.
	 */
	private void fillTable(){
		table.clearRows();
		int row_len = statistics.rows.size();
		int index = 0;
		for(int i = 0; i < row_len; i++)
		{
			final TotalStatisticsRow row = new TotalStatisticsRow(this.parentActivity);
			row.sttText.setOnClickListener(this);
			row.promotionText.setOnClickListener(this);
			// Each data row is tagged and numbered from 1; the summary row below gets no tag.
			row.setTag(Integer.valueOf(index + 1));
			row.bindRow(index + 1, statistics.rows.get(i));
			index += 1;
			table.addRow(row);
		}
		if(statistics.rows.size() != 0)
		{
			// summary row
			final TotalStatisticsRow row = new TotalStatisticsRow(this.parentActivity);
			row.bindTotal(statistics);
			table.addRow(row);
		}
	}

	public TotalStatisticsFragment() {
		statistics = new TotalStatisticsData();
	}


	public static TotalStatisticsFragment newInstance() {
		TotalStatisticsFragment f = new TotalStatisticsFragment();
		Bundle b = new Bundle();
		f.setArguments(b);
		return f;
	}

	/**
	 * Maps a localized label to its code by comparing it with string resources. A label that
	 * matches none of them gives the same empty string as TEXT_ALL.
	 */
	private String toDayCode(String name) {
		String dayCode = "";
		if (name.equals(StringUtils.getString(R.string.TEXT_MONDAY))) {
			dayCode = StringUtils.getString(R.string.TEXT_MONDAY_);
		} else if (name.equals(StringUtils.getString(R.string.TEXT_TUESDAY))) {
			dayCode = StringUtils.getString(R.string.TEXT_TUESDAY_);
		} else if (name.equals(StringUtils.getString(R.string.TEXT_WEDNESDAY))) {
			dayCode = StringUtils.getString(R.string.TEXT_WEDNESDAY_);
		} else if (name.equals(StringUtils.getString(R.string.TEXT_THURSDAY))) {
			dayCode = StringUtils.getString(R.string.TEXT_THUSDAY_);
		} else if (name.equals(StringUtils.getString(R.string.TEXT_FRIDAY))) {
			dayCode = StringUtils.getString(R.string.TEXT_FRIDAY_);
		} else if (name.equals(StringUtils.getString(R.string.TEXT_SATURDAY))) {
			dayCode = StringUtils.getString(R.string.TEXT_SATURDAY_);
		} else if (name.equals(StringUtils.getString(R.string.TEXT_SUNDAY))) {
			dayCode = StringUtils.getString(R.string.TEXT_SUNDAY_);
		} else if (name.equals(StringUtils.getString(R.string.TEXT_ALL))) {
			dayCode = "";
		}
		return dayCode;

	}

	/**
	 * Same mapping as toDayCode, applied to the sub-type spinner's label.
	 */
	private String toDayCodeAlt(String name) {
		String dayCode = "";
		if (name.equals(StringUtils.getString(R.string.TEXT_MONDAY))) {
			dayCode = StringUtils.getString(R.string.TEXT_MONDAY_);
		} else if (name.equals(StringUtils.getString(R.string.TEXT_TUESDAY))) {
			dayCode = StringUtils.getString(R.string.TEXT_TUESDAY_);
		} else if (name.equals(StringUtils.getString(R.string.TEXT_WEDNESDAY))) {
			dayCode = StringUtils.getString(R.string.TEXT_WEDNESDAY_);
		} else if (name.equals(StringUtils.getString(R.string.TEXT_THURSDAY))) {
			dayCode = StringUtils.getString(R.string.TEXT_THUSDAY_);
		} else if (name.equals(StringUtils.getString(R.string.TEXT_FRIDAY))) {
			dayCode = StringUtils.getString(R.string.TEXT_FRIDAY_);
		} else if (name.equals(StringUtils.getString(R.string.TEXT_SATURDAY))) {
			dayCode = StringUtils.getString(R.string.TEXT_SATURDAY_);
		} else if (name.equals(StringUtils.getString(R.string.TEXT_SUNDAY))) {
			dayCode = StringUtils.getString(R.string.TEXT_SUNDAY_);
		} else if (name.equals(StringUtils.getString(R.string.TEXT_ALL))) {
			dayCode = "";
		}
		return dayCode;
	}

	private void searchProducts(){
		ThreadState ts = new ThreadState();
		// Parameters are flat pairs, each name followed by its value, so the order of the add
		// calls must keep every name next to its value.
		Vector<String> params = new Vector<>();
		params.add("staffId");
		params.add(String.valueOf(GlobalInfo.getInstance().getProfile().getStaff().getId()));
		params.add("shopId");
		// When the staff has no shop id, "1" is sent for it instead.
		if (!StringUtils.isEmpty(GlobalInfo.getInstance().getProfile().getStaff().getShopId())) {
			params.add(GlobalInfo.getInstance().getProfile().getStaff().getShopId());
		} else {
			params.add("1");
		}
		params.add("userId");
		params.add("255");
		params.add("productCode");
		params.add(productCodeInput.getText().toString());
		params.add("productName");
		params.add(productNameInput.getText().toString());
		params.add("product cat");
		// The selected position picks a label from productTypes, which is then turned into a code;
		// position 0 is TEXT_ALL and so sends an empty string.
		params.add(toDayCode(productTypes[productTypeSpinner.getSelectedItemPosition()]));
		params.add("product sub cat");
		params.add(toDayCodeAlt(productSubTypes[productSubTypeSpinner.getSelectedItemPosition()]));
		ts.data = params;
		// handleResponseData matches the answer to this request by this same code.
		ts.requestCode = 55;
		ts.listener = this;
		ActionNavigator.getInstance().dispatch(ts);
	}

	@Override
	public void handleResponseData(ResponseEvent e) {
		switch (e.getState().requestCode) {
			case 55:
				// The data is cast without a check, so an answer under code 55 has to be
				// TotalStatisticsData, or the cast throws.
				statistics = (TotalStatisticsData) e.getData();
				fillTable();
				break;
			default:
				super.handleResponseData(e);
				break;
		}
	}


	@Override
	public void onClick(View view) {
		// Only the search button is handled; the row cells that also register this listener fall
		// through with no effect.
		if (view.getId() == R.id.btSearch) {
			searchProducts();
		}
	}

	@Override
	public void onItemAction(int position, View row, Object obj) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentActivity = (GlobalBaseActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_total_statistics_fragment,
				container, false);
		// The base class gets the inflated layout as its container, and its returned view is what
		// this method returns. The fields below are looked up in the inflated layout itself.
		View view = super.onCreateView(inflater, v, savedInstanceState);
		hideHeader();
		parentActivity.saveTitle(StringUtils.getString(R.string.TEXT_HEADER_TITLE_STATISTICS_TOTAL_PRODUCTS));
		productCodeInput = (EditText) v.findViewById(R.id.etProductCode);
		productNameInput = (EditText) v.findViewById(R.id.etProductName);
		searchButton = (ImageButton) v.findViewById(R.id.btSearch);
		searchButton.setOnClickListener(this);
		productTypeSpinner = (Spinner) v.findViewById(R.id.spProductType);
		productSubTypeSpinner = (Spinner) v.findViewById(R.id.spProductSubType);
		StringSpinnerAdapter adapter = new StringSpinnerAdapter(parentActivity, R.layout.simple_spinner_item, productTypes);
		productTypeSpinner.setAdapter(adapter);
		StringSpinnerAdapter subTypeAdapter = new StringSpinnerAdapter(parentActivity, R.layout.simple_spinner_item, productSubTypes);
		productSubTypeSpinner.setAdapter(subTypeAdapter);
		table = (DMSTableView) v.findViewById(R.id.tbStatisticsList);
		bindTable(table, new TotalStatisticsRow(parentActivity));
		// The first search runs as soon as the view exists, with empty texts and both spinners on
		// their first entry.
		searchProducts();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		setMenuBar(this);
		setMenuValue(R.drawable.menu_promotion_icon,TAB_PROMOTION);
		setMenuValue(R.drawable.menu_report_icon,TAB_REPORT);
		setMenuSelection(2);
	}

}
