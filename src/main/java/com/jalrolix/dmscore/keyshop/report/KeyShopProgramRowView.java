/*
 * Renders one row of the key shop program report. bindProgramRow fills the staff, program,
 * customer count, amount and percent cells from a program item. bindTotalRow fills the same cells
 * from a summary item, which keeps its counts, amounts and percent in differently named fields.
 * Amount cells are written only while prices are shown, which matches the constructor passing the
 * two amount cell ids to the base row only when prices are hidden. A click on the staff cell
 * forwards action 494 to the row listener, with the last item bound by bindProgramRow.
 */
package com.jalrolix.dmscore.keyshop.report;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.report.KeyShopProgramData;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class KeyShopProgramRowView extends TableRowView implements View.OnClickListener {
	TextView staffView;
	TextView programView;
	TextView customerRegisterView;
	TextView customerPassView;
	TextView amountRegisterView;
	TextView amountDoneView;
	TextView percentView;
	
	/**
	 * Only bindProgramRow sets selectedItem, and onClick sends only selectedItem. A row bound only
	 * through bindTotalRow therefore has just selectedTotal set and sends null here.
	 */
	KeyShopProgramData selectedItem;
	KeyShopProgramData selectedTotal;

	/**
	 * Item cua ds bao cao theo CTKS
	 */
	public KeyShopProgramRowView(Context context) {
		// The base row gets the two amount cell ids only when prices are not shown. Otherwise it
		// gets null.
		super(context, R.layout.layout_report_key_shop_row, GlobalInfo
				.getInstance().isShowPrice() ? null : new int[] {
				R.id.tvAmountRegister, R.id.tvAmountDone });
		// The row itself and the staff cell share this listener. A click on the row matches no
		// branch in onClick, so it does nothing.
		setOnClickListener(this);

		this.staffView = (TextView) findViewById(R.id.tvStaff);
		this.staffView.setOnClickListener(this);
		this.programView = (TextView) findViewById(R.id.tvProgram);
		this.customerRegisterView = (TextView) findViewById(R.id.tvCustomeRegister);
		this.customerPassView = (TextView) findViewById(R.id.tvCustomerPass);
		this.percentView = (TextView) findViewById(R.id.tvPercent);
		this.amountRegisterView = (TextView) findViewById(R.id.tvAmountRegister);
		this.amountDoneView = (TextView) findViewById(R.id.tvAmountDone);
	}

	public void bindProgramRow(int position, KeyShopProgramData item) {
		selectedItem = item;
		// The label is "code - name" only when both parts are non-empty. Otherwise the code alone
		// is shown, so code "S01" with an empty name gives "S01".
		if (!StringUtils.isNullOrEmpty(item.staff.code)
				&& !StringUtils.isNullOrEmpty(item.staff.name))
			this.staffView.setText(item.staff.code + " - "
					+ item.staff.name);
		else
			this.staffView.setText(item.staff.code);
		this.programView.setText(item.program.name);
		// Amount cells are left untouched when prices are hidden, in step with the ids passed to
		// the base row.
		if (GlobalInfo.getInstance().isShowPrice()) {
			setNumberText(this.amountRegisterView, item.amountRegister);
			setNumberText(this.amountDoneView, item.amountDone);
		}
		// Appending "" turns the numeric counts into text for setText.
		this.customerRegisterView.setText(item.customerRegister + "");
		this.customerPassView.setText(item.customerPass + "");
		setDecimalText(this.percentView, item.percent);

	}

	/**
	 * The total row shows the sums that the report screen adds up from its rows.
	 */
	public void bindTotalRow(KeyShopProgramData item) {
		this.selectedTotal = item;
		// The total label goes to setCellTextsSimple together with the staff and program cells, in
		// place of a staff code and program name.
		this.setCellTextsSimple(
				StringUtils.getString(R.string.TEXT_TOTAL), this.staffView,
				this.programView);
		if (GlobalInfo.getInstance().isShowPrice()) {
			setNumberText(this.amountRegisterView, item.targetAmount);
			setNumberText(this.amountDoneView, item.achievedAmount);
		}
		this.customerRegisterView.setText(item.registeredCount + "");
		this.customerPassView.setText(item.passedCount + "");
		setDecimalText(this.percentView, item.achievedPercent);

	}

	@Override
	public void onClick(View v) {
		if (v == this.staffView) {
			if (this.listener != null) {
				// In the fragment's onRowAction, 494 selects the case that opens the shop detail
				// dialog.
				this.listener.onRowAction(
						494, v,
						this.selectedItem);
			}
		}

	}

}
