/*
 * Shows one page at a time of the customers that the title describes as having no sales in recent
 * months. The constructor builds a four-column header, sets the title, and draws the first data
 * set through showData. The ReportSelection is shared with the presenter: its selected index holds
 * the current page. A paging click writes that page back and asks the presenter to reload with
 * action 291, and the close button calls the presenter's onLoadComplete.
 */
package com.jalrolix.dmscore.report.progress;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.model.report.ReportSelection;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.monitor.StaffInfoFragment;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.VinamilkTableView;
import com.jalrolix.dmscore.view.main.SupervisorActivity;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.List;

public class CusNotPsdsIn3MonthsView extends ScrollView implements View.OnClickListener, RowListener {
	public SupervisorActivity activity;

	public StaffInfoFragment presenter;

	public View mLayoutView;

	public TextView mTitle;

	public Button back;

	public VinamilkTableView tbCus;

	public ReportSelection pageData;

	/**
	 * constructor
	 * 
	 * @param context
	 * @param item
	 * @param strCusNotPsds3Months
	 */
	public CusNotPsdsIn3MonthsView(Context context, ReportSelection item,
			String strCusNotPsds3Months) {
		super(context);
		// The context must be a SupervisorActivity, otherwise this cast throws.
		this.activity = (SupervisorActivity) context;
		presenter = (StaffInfoFragment) activity
				.getFragment(DialogUtils.getFragmentTag(StaffInfoFragment.class));
		mLayoutView = activity.getLayoutInflater().inflate(
				R.layout.layout_cus_not_psds_in_3_months, null);
		tbCus = (VinamilkTableView) mLayoutView.findViewById(R.id.tbCus);
		tbCus.setEventListener(this);
		// setup title
		back = (Button) mLayoutView.findViewById(R.id.btClose);
		mTitle = (TextView) mLayoutView.findViewById(R.id.title);
		mTitle.setText(StringUtils.getString(R.string.TEXT_CUS_NOT_PSDS_IN_MONTHS)
				+ " " + strCusNotPsds3Months);

		back.setOnClickListener(this);
		// One width per header column, in the same order as the four header strings below.
		int[] style = { 60, 80, 240, 300 };
		String[] listCommonHeader = {
				StringUtils.getString(R.string.TEXT_STT),
				StringUtils.getString(R.string.TEXT_TB_CUSTOMER_CODE),
				StringUtils.getString(R.string.TEXT_TB_CUSTOMER_NAME),
				StringUtils.getString(R.string.TEXT_ADDRESS) };
		tbCus.getHeader().addStyledTextColumns(style, listCommonHeader,
				ColorUtils.getColor(R.color.BLACK),
				ColorUtils.getColor(R.color.TABLE_HEADER_BG));
		pageData = item;
		showData(pageData);
	}

	/**
	 * show info dong
	 * 
	 * @param item
	*/
	public void showData(ReportSelection item) {

		// An empty item list leaves the table as it was, without rows or paging changes.
		if (item.getItems().size() > 0) {

			// page size is 5 rows
			if (item.getSelectedIndex() <= 0) {
				tbCus.setPageSize(5);
				tbCus.setTotalRows(item.getLevel());
				item.setSelectedIndex(tbCus.getPagingControl().getCurrentPage());
			} else {
				tbCus.getPagingControl().setCurrentPage(item.getSelectedIndex());
			}
			// Row number of the first row on the page: for page 3, (3 - 1) * 5 + 1 = 11, so rows
			// show 11 to 15.
			int count = (tbCus.getPagingControl().getCurrentPage() - 1)
					* 5 + 1;
			List<TableRow> listRows = new ArrayList<TableRow>();
			for (int i = 0, s = item.getItems().size(); i < s; i++) {
				CusNotPsdsInMonthRow row = new CusNotPsdsInMonthRow(activity);
				row.bindRow((CustomerListItem) item.getItems().get(i), count);
				count += 1;
				listRows.add(row);
			}
			tbCus.setRows(listRows);
		}

	}

	@Override
	public void onRowClick(View control, Object data) {
		// Only events raised by the table itself, such as paging, trigger a reload.
		if (control == tbCus) {
			pageData.setSelectedIndex(tbCus.getPagingControl().getCurrentPage());
			// 291: reload the customer list for the selected page
			presenter.onItemAction(291, control, pageData.getSelectedIndex());
		}
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			// The close button hands control back to the presenter through onLoadComplete.
			presenter.onLoadComplete();
		}
	}

	@Override
	public void onRowAction(int action, View control, Object data) {
	}

}
