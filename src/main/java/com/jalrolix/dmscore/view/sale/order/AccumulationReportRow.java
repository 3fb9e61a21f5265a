package com.jalrolix.dmscore.view.sale.order;

import android.content.Context;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.report.AccumulationItem;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

/**
 * Row of the accumulation report: registered, achieved, remaining and percentage for both amount
 * and quantity.
 */
public class AccumulationReportRow extends TableRowView {

	TextView shopCodeView;//ma nvbh
	TextView levelView;//cap tich luy
	TextView registerAmountView;//dang ki DS
	TextView doneAmountView;//dat duoc
	TextView remainAmountView;//con lai
	TextView percentAmountView;//%
	TextView registerQtyView;//sl dang ki
	TextView doneQtyView;//dat duoc
	TextView remainQtyView;//con lai
	TextView percentQtyView;//%

	public AccumulationReportRow(Context context) {
		// When prices are hidden, the amount register and done columns are passed to the base
		// view, which takes ids to hide.
		super(context, R.layout.layout_report_accumulation_and_display_row,
				GlobalInfo.getInstance().isShowPrice() ? null : new int[]{
						R.id.tvAmountRegister, R.id.tvAmountDone});
		this.setOnClickListener(this);
		bindViews();
	}

	private void bindViews() {
		//ma nvbh
		shopCodeView = (TextView) findViewById(R.id.tvKeyshop);
		//Cap tich luy
		levelView = (TextView) findViewById(R.id.tvLevelRegister);
		//DKDS
		registerAmountView = (TextView) findViewById(R.id.tvAmountRegister);
		//datduoc ds
		doneAmountView = (TextView) findViewById(R.id.tvAmountDone);
		//conlai ds
		remainAmountView = (TextView) findViewById(R.id.tvAmountRemain);
		//phan tram ds
		percentAmountView = (TextView) findViewById(R.id.tvAmountPercent);
		//dang ki SL
		registerQtyView = (TextView) findViewById(R.id.tvQuantityRegister);
		//dat duoc sl
		doneQtyView = (TextView) findViewById(R.id.tvQuantityDone);
		//con lai sl
		remainQtyView = (TextView) findViewById(R.id.tvQuantityRemain);
		//phan tram sl
		percentQtyView = (TextView) findViewById(R.id.tvQuantityPercent);

	}

	public void bind(AccumulationItem accumulationItem) {
		//ma nvbh
		shopCodeView.setText(accumulationItem.keyShop.ksCode);
		//cap tich luy
		levelView.setText(accumulationItem.level);
		//DKDS
		setNumberText(registerAmountView, accumulationItem.registerAmount);
		//Dat duoc ds
		setNumberText(doneAmountView, accumulationItem.doneAmount);
		//con lai ds
		String remainStr = StringUtils.subtractAmount(accumulationItem.registerAmount, accumulationItem.doneAmount);
		setNumberText(remainAmountView, remainStr);
		//Phần trăm ds
		String percentStr = StringUtils.percentage(accumulationItem.registerAmount, accumulationItem.doneAmount);
		setDecimalText(percentAmountView, percentStr);
		//SL Register
		String quantityRegisterStr = StringUtils.formatNumber(accumulationItem.registerQty, "#,###.##", '.', ',');
		setTextValue(registerQtyView, quantityRegisterStr);
		//Sl Done
		String quantityDoneStr = StringUtils.formatNumber(accumulationItem.doneQty, "#,###.##", '.', ',');
		setTextValue(doneQtyView, quantityDoneStr);
		//sl remain
		String remainStrQty = StringUtils.subtractQuantity(accumulationItem.registerQty, accumulationItem.doneQty);
		String remainStrQtyFormat = StringUtils.formatNumber(remainStrQty, "#,###.##", '.', ',');
		setTextValue(remainQtyView, remainStrQtyFormat);
		//Phan tram sl
		String percentStrQty = StringUtils.percentage(accumulationItem.registerQty, accumulationItem.doneQty);
		setDecimalText(percentQtyView, percentStrQty);
	}

}
