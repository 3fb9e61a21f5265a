/*
 * Renders one result row of the key shop report. bindRow writes the row number, key shop code,
 * customer details, registered level, result, award status, amounts and quantities from an item.
 * onClick reports clicks back to the row listener: the key shop cell sends action 494, and each
 * other data cell sends 497, both with the last bound item. The fragment opens a shop detail
 * dialog for 494 and a reward detail dialog for 497. Amount cells are filled and clickable only
 * while prices are shown.
 */
package com.jalrolix.dmscore.keyshop.report;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.report.AccumulationItem;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class KeyShopStaffRowView extends TableRowView implements View.OnClickListener {
	TextView sttView;
	TextView keyshopView;
	TextView customerCodeView;
	TextView customerNameView;
	TextView addressView;
	TextView levelView;
	TextView resultView;
	TextView awardView;
	TextView amountRegisterView;
	TextView amountDoneView;
	TextView quantityRegisterView;
	TextView quantityDoneView;
	/**
	 * The item from the latest bindRow, sent with every click action.
	 */
	AccumulationItem selectedItem;
	
	public KeyShopStaffRowView(Context context) {
		// The amount cell ids go to the base row only when prices are hidden. Otherwise null is
		// passed.
		super(context, R.layout.layout_report_key_shop_staff_row, 1.5,
				GlobalInfo.getInstance().isShowPrice() ? null : new int[] {R.id.tvAmountRegister, R.id.tvAmountDone });
		setOnClickListener(this);

		this.sttView = (TextView) findViewById(R.id.tvSTT);
		this.sttView.setOnClickListener(this);
		this.keyshopView = (TextView) findViewById(R.id.tvKeyshop);
		this.keyshopView.setOnClickListener(this);
		this.customerCodeView = (TextView) findViewById(R.id.tvCustomerCode);
		this.customerCodeView.setOnClickListener(this);
		this.customerNameView = (TextView) findViewById(R.id.tvCustomerName);
		this.customerNameView.setOnClickListener(this);
		this.addressView = (TextView) findViewById(R.id.tvAddress);
		this.addressView.setOnClickListener(this);
		this.levelView = (TextView) findViewById(R.id.tvLevelRegister);
		this.levelView.setOnClickListener(this);
		this.resultView = (TextView) findViewById(R.id.tvResult);
		this.resultView.setOnClickListener(this);
		this.awardView = (TextView) findViewById(R.id.tvAward);
		this.awardView.setOnClickListener(this);
		this.amountRegisterView = (TextView) findViewById(R.id.tvAmountRegister);
		this.amountDoneView = (TextView) findViewById(R.id.tvAmountDone);
		// Amount cells become clickable only when prices are shown, in step with bindRow filling
		// them.
		if (GlobalInfo.getInstance().isShowPrice()) {
			this.amountRegisterView.setOnClickListener(this);
			this.amountDoneView.setOnClickListener(this);
		}
		this.quantityRegisterView = (TextView) findViewById(R.id.tvQuantityRegister);
		this.quantityRegisterView.setOnClickListener(this);
		this.quantityDoneView = (TextView) findViewById(R.id.tvQuantityDone);
		this.quantityDoneView.setOnClickListener(this);
	}

	public void bindRow(int position, AccumulationItem item) {
		selectedItem = item;
		// The position is the running number computed by the fragment, so the first row on page 2
		// shows 11.
		this.sttView.setText(position + "");
		this.keyshopView.setText(item.keyShop.ksCode);
		this.customerCodeView.setText(item.customerCode);
		this.customerNameView.setText(item.customerName);
		this.addressView.setText(item.address);
		this.levelView.setText(item.levelRegister);
		// Results 5 and 6 are the codes that mapResultFilter sends for "not attained" and
		// "attained". Any other value leaves the cell empty.
		if (item.result == 5) { //tinh trang 
			this.resultView.setText(StringUtils.getString(R.string.TEXT_NOT_ATTAIN));
		} else if (item.result == 6) {
			this.resultView.setText(StringUtils.getString(R.string.ATTAIN));
		} else {
			this.resultView.setText("");
		}
		// Award text appears only when awardId is above 0. Statuses 0 to 4 follow the award
		// spinner order, and any other status shows the not-awarded text. For example, awardId 7
		// with status 3 shows the partly-paid text.
		if (item.awardId > 0) {
			if (item.awardStatus == 0) {
				this.awardView.setText(StringUtils.getString(R.string.TEXT_TRANSFER));
			} else if (item.awardStatus == 1) {
				this.awardView.setText(StringUtils.getString(R.string.TEXT_LOCK));
			} else if (item.awardStatus == 2) {
				this.awardView.setText(StringUtils.getString(R.string.TEXT_NOT_PAID));
			} else if (item.awardStatus == 3) {
				this.awardView.setText(StringUtils.getString(R.string.TEXT_PAID_PART));
			} else if (item.awardStatus == 4) {
				this.awardView.setText(StringUtils.getString(R.string.TEXT_PAID));
			} else {
				this.awardView.setText(StringUtils.getString(R.string.TEXT_KEY_SHOP_NOT_AWARD));
			}
		} else {
			this.awardView.setText("");
		}
		if (GlobalInfo.getInstance().isShowPrice()) {
			setNumberText(this.amountRegisterView, item.amountRegister);
			setNumberText(this.amountDoneView, item.amountDone);
		}
		// Quantities are formatted with the "#,###.##" pattern and the two separator characters
		// passed to StringUtils.formatNumber.
		setTextValue(this.quantityRegisterView, StringUtils.formatNumber(item.quantityRegister, "#,###.##", '.', ','));
		setTextValue(this.quantityDoneView, StringUtils.formatNumber(item.quantityDone, "#,###.##", '.', ','));
	}
	
	@Override
	public void onClick(View v) {
		// The row itself is also registered with this listener, but it matches neither branch, so
		// a click on empty row space sends nothing.
		if (v == this.keyshopView) {		
			if (this.listener != null) {
				this.listener.onRowAction(494, v, this.selectedItem);
			}
		} else if (v == this.customerCodeView || v == this.customerNameView || v == this.addressView
				|| v == this.levelView || v == this.resultView || v == this.awardView
				|| v == this.amountRegisterView || v == this.amountDoneView
				|| v == this.quantityRegisterView || v == this.quantityDoneView 
				|| v == this.sttView) {
			if (this.listener != null) {
				this.listener.onRowAction(497, v, this.selectedItem);
			}
		}
	}

}
