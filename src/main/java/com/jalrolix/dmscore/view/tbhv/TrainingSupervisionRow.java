/*
 * Table row for the training supervision list, built either as a summary row or as a per-customer
 * row. The constructor inflates one of two layouts into itself. Only the per-customer layout gets
 * the check icon, through ViewAccessController, with this row as its click handler. bind fills a
 * customer row and records whether the icon is active, bindSummary fills the totals, and
 * showNoResult hides the data cells and shows a notice instead. A click on an active icon goes to
 * the RowListener as action 253, with the table as the source view.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.OrderLookup;
import com.jalrolix.dmscore.util.AccessCodes.ActionCode;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.VinamilkTableView;
import com.jalrolix.kirin.R;

public class TrainingSupervisionRow extends TableRow implements View.OnClickListener {

	private View rootView;
	
	private TextView sttView;
	private TextView codeView;
	private TextView nameView;
	private TextView addressView;
	private TextView planAmountView;
	private TextView amountView;
	private TextView pointView;
	private TextView newCustomerView;
	private TextView onTimeView;
	private TextView notTimeView;
	/**
	 * Set only for rows built with summary false; bind and showNoResult use it, so they are meant
	 * for those rows.
	 */
	private ImageView checkIcon;
	LinearLayout checkLayout;
	TextView noResultView;
	/**
	 * True only when the last bind had both check-in flags set; onClick requires it.
	 */
	private boolean checkedIn;
	protected VinamilkTableView table;
    protected RowListener listener;
    private OrderLookup.SupervisionItem item;
	public TrainingSupervisionRow(Context context, boolean summary,
			VinamilkTableView table) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (summary) {
			rootView = inflater.inflate(
					R.layout.layout_day_training_supervision_row_sum, this);
		} else {
			rootView = inflater.inflate(
					R.layout.layout_day_training_supervision_row, this);
			checkIcon = (ImageView) ViewAccessController.getInstance().setupHiddenView(rootView, R.id.visitCus, ActionCode.TBHV_HUANLUYEN_LUYKE_GSHUANLUYEN_DANHGIAKH);
			
			ViewAccessController.getInstance().bindClickListener(checkIcon, this);
		}
		// Both layouts are searched for the same ids, and findViewById returns null for any id a
		// layout does not contain.
		TableRow row = (TableRow) rootView.findViewById(R.id.row);
		row.setOnClickListener(this);

		// The table is kept only to be sent as the source view with action 253.
		this.table = table;
		sttView = (TextView) rootView.findViewById(R.id.tvSTT);
		codeView = (TextView) rootView.findViewById(R.id.tvMaKH);
		nameView = (TextView) rootView.findViewById(R.id.tvTenKH);
		addressView = (TextView) rootView.findViewById(R.id.tvDcKH);
		planAmountView = (TextView) rootView.findViewById(R.id.tvPlanAmount);
		amountView = (TextView) rootView.findViewById(R.id.tvAmount);
		pointView = (TextView) rootView.findViewById(R.id.tvPoint);
		newCustomerView = (TextView) rootView.findViewById(R.id.tvMoi);
		onTimeView = (TextView) rootView.findViewById(R.id.tvON);
		notTimeView = (TextView) rootView.findViewById(R.id.tvNT);
		checkLayout = (LinearLayout) rootView.findViewById(R.id.llvisitCus);
		noResultView = (TextView) rootView.findViewById(R.id.tvNoResultInfo);
	}

	// hien thi formInfo
	public void bind(OrderLookup.SupervisionItem item, boolean checkInAvailale, boolean checkedIn) {
	    this.item = item;
		sttView.setText(this.item.stt + "");
		// A null code shows as empty; the name and address are set as they are.
		codeView.setText((this.item.code != null) ? this.item.code : "");
		nameView.setText(this.item.name);
		addressView.setText(this.item.address);
		// Amounts are shown in thousands, rounded down: 1,234,567 becomes 1234 before formatting,
		// and -1,500 becomes -2 because floor rounds toward negative infinity.
		planAmountView.setText(StringUtils.formatNumber(String.valueOf((int) Math.floor(this.item.planAmount/1000.0))));
		amountView.setText(StringUtils.formatNumber(String.valueOf((int) Math.floor(this.item.amount/1000.0))));
		newCustomerView.setText(String.valueOf(this.item.newCustomerCount));
		onTimeView.setText(String.valueOf(this.item.onTimeCount));
		notTimeView.setText(String.valueOf(this.item.notTimeCount));
		pointView.setText(String.valueOf(this.item.point));

		// The icon shows only when check-in is both available and done; otherwise the image is
		// cleared and onClick ignores the icon.
		if(checkInAvailale && checkedIn){
			checkIcon.setImageResource(R.drawable.icon_checkpoint);
			this.checkedIn = true;
		}else{
			checkIcon.setImageBitmap(null);
			this.checkedIn = false;
		}
	}

	/**
	 * Hides every data cell and the check area and shows the no-information text; bind does not
	 * set visibility back.
	 */
	public void showNoResult() {
		sttView.setVisibility(View.GONE);
		codeView.setVisibility(View.GONE);
		nameView.setVisibility(View.GONE);
		addressView.setVisibility(View.GONE);

		planAmountView.setVisibility(View.GONE);
		amountView.setVisibility(View.GONE);
		newCustomerView.setVisibility(View.GONE);
		onTimeView.setVisibility(View.GONE);
		notTimeView.setVisibility(View.GONE);
		pointView.setVisibility(View.GONE);

		checkIcon.setVisibility(View.GONE);
		checkLayout.setVisibility(View.GONE);

		noResultView.setText(StringUtils.getString(R.string.TEXT_NOTICE_NO_INFOMATION));
		noResultView.setVisibility(View.VISIBLE);
	}

	/**
	 * Summary rows convert plan and amount totals to thousands the same way bind does; stt, code,
	 * name and address are not set here.
	 */
	public void bindSummary(OrderLookup info) {
		planAmountView.setText(StringUtils.formatNumber(String.valueOf((int) Math.floor(info.planAmount/1000.0))));
		amountView.setText(StringUtils.formatNumber(String.valueOf((int) Math.floor(info.amount/1000.0))));
		newCustomerView.setText(String.valueOf(info.newCustomerCount));
		onTimeView.setText(String.valueOf(info.onTimeCount));
		notTimeView.setText(String.valueOf(info.notTimeCount));
		pointView.setText(String.valueOf(info.point));
	}

    /**
     * Without a listener, icon clicks do nothing.
     */
    public void setListener(RowListener listener) {
        this.listener = listener;
    }

    @Override
	public void onClick(View v) {
		// All three must hold: the icon was the view clicked, a listener is set, and the last bind
		// marked the customer as checked in.
		if(v == checkIcon && listener != null && checkedIn){
		    listener.onRowAction(253, table, item);
		}
	}

}
