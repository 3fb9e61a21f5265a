package com.jalrolix.dmscore.view.tbhv.report;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.report.ShopDayReport.ShopDayRow;
import com.jalrolix.dmscore.util.AccessCodes.ActionCode;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

/**
 * ProgressDateRow.java
 * - Purpose: Báo cáo tiến độ ngày: Dòng trong TableView
 */

public class ProgressDateRow extends TableRowView implements View.OnClickListener {
	public int actionIndex = 0;
	//Mode: 0 / 1 (hiện cột Nhân viên hay ko)
	public int mode = -1;

	//Các trường thông tin
	public TextView tvUnit;
	public TextView tvStaff;
	//Doanh số
	public TextView tvAmountPlan;
	public TextView tvAmountApproved;
	public TextView tvAmountDone;
	public TextView tvAmountRemain;
	//Số lượng
	public TextView tvQuantityPlan;
	public TextView tvQuantityApproved;
	public TextView tvQuantityDone;
	public TextView tvQuantityRemain;

	ShopDayRow data;

	/**
	 * Constructor
	 * @param context Context
	 * @param action mã hành động gửi cho listener khi bấm vào đơn vị
	 * @param listener DMS Listener
	 * @param mode 0 / 1 ( hiện cột Nhân viên hay ko)
     */
	public ProgressDateRow(Context context, int action, RowListener listener, int mode) {
		// When prices are hidden, the amount block is passed as hidden to the base row.
		super(context, R.layout.layout_tbhv_progress_date_report_row,
				GlobalInfo.getInstance().isShowPrice() ? null : new int[]{R.id.llDoanhSo});
		this.actionIndex = action;

		//Moi set mode: truoc khi setListener
		this.mode = mode;
		setListener(listener);
		setOnClickListener(this);
		
		//Lấy ra mã hoặc tên đơn vị & nhân viên
		tvUnit = (TextView) ViewAccessController.getInstance()
				.setupHiddenView(this, R.id.tvUnit, ActionCode.TBHV_BAOCAOTIENDONGAY_TVCHITIETNHAPP);
		tvStaff = (TextView) ViewAccessController.getInstance()
				.setupHiddenView(this, R.id.tvStaff, ActionCode.TBHV_BAOCAOTIENDONGAY_CHITIETGSNHAPP);

		// Mode 0 shows the shop name centered; other modes show the supervisor name left-aligned,
		// with a header text as a placeholder until bound.
		if(mode == 0) { //Ko có cột nhân viên
			tvUnit.setGravity(Gravity.CENTER);
		} else { //Có cột nhân viên
			tvUnit.setText(StringUtils.getString(R.string.TEXT_HEADER_MANAGER));
			tvUnit.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}

		ViewAccessController.getInstance().bindClickListener(tvUnit, this);

		//Khởi tạo các trường khác
		tvAmountPlan = (TextView) findViewById(R.id.tvAmountPlan);
		tvAmountApproved = (TextView) findViewById(R.id.tvAmountApproved);
		tvAmountDone = (TextView) findViewById(R.id.tvAmountDone);
		tvAmountRemain = (TextView) findViewById(R.id.tvAmountRemain);
		tvQuantityPlan = (TextView) findViewById(R.id.tvQuantityPlan);
		tvQuantityApproved = (TextView) findViewById(R.id.tvQuantityApproved);
		tvQuantityDone = (TextView) findViewById(R.id.tvQuantityDone);
		tvQuantityRemain = (TextView) findViewById(R.id.tvQuantityRemain);
	}

	// bind detail info (mode = 0: Ẩn cột Nhân viên) (Rẽ nhánh)
	public void bindDetail(ShopDayRow item) {
		tvUnit.setTextColor(ColorUtils.getColor(R.color.COLOR_USER_NAME));
		data = item;

		//Set text vào view
		if(mode == 0) {
			setTextValue(tvUnit, item.shopName);
		} else {
			setTextValue(tvUnit, item.supervisorName);
		}

		setTextValue(tvStaff, item.supervisorCode);
		
		double amount;
		long quantity;
		//sys_cal_unapproved = 1
		if (GlobalInfo.getInstance().getSysCalUnapproved() == 1) {
			amount = item.dayAmountApproved;
			quantity = item.dayQuantityApproved;
		} else if (GlobalInfo.getInstance().getSysCalUnapproved() == 3) { //sys_cal_unapproved = 3
			amount = item.dayAmountPending;
			quantity = item.dayQuantityPending;
		} else { //sys_cal_unapproved not = 1 & 3
			amount = item.dayAmount;
			quantity = item.dayQuantity;
		}

		// Remainders never go below zero, e.g. plan 100 with 130 done shows 0, not -30.
		double amountRemain = item.dayAmountPlan - amount;
		if (amountRemain < 0) amountRemain = 0;
		// Quantities here use long, so the subtraction is done in long; bindCompact uses int
		// instead.
		long quantityRemain = item.dayQuantityPlan - quantity;
		if (quantityRemain < 0) quantityRemain = 0;

		setNumberText(tvAmountPlan, item.dayAmountPlan);
		setNumberText(tvAmountDone, amount);
		setNumberText(tvAmountApproved, item.dayAmountApproved);
		setNumberText(tvAmountRemain, amountRemain);

		setIntText(tvQuantityPlan, item.dayQuantityPlan);
		setLongText(tvQuantityDone, quantity);
		setIntText(tvQuantityApproved, item.dayQuantityApproved);
		// This repeats the approved quantity line, so the value is just set again.
		setIntText(tvQuantityApproved, item.dayQuantityApproved);
		setLongText(tvQuantityRemain, quantityRemain);
	}

	// bind view dạng rút gọn: đơn vị và tên nhân viên
	public void bindCompact(ShopDayRow item) {
		data = item;
		tvUnit.setText(item.supervisorCode);
		tvStaff.setText(item.staffName);
		
		double amount;
		int quantity;
		if (GlobalInfo.getInstance().getSysCalUnapproved() == 1) {
			amount = item.dayAmountApproved;
			quantity = item.dayQuantityApproved;
		} else if (GlobalInfo.getInstance().getSysCalUnapproved() == 3) {
			amount = item.dayAmountPending;
			quantity = item.dayQuantityPending;
		} else {
			amount = item.dayAmount;
			quantity = item.dayQuantity;
		}

		double amountRemain = item.dayAmountPlan - amount;
		if (amountRemain < 0) amountRemain = 0;
		int quantityRemain = item.dayQuantityPlan - quantity;
		if (quantityRemain < 0) quantityRemain = 0;

		setNumberText(tvAmountPlan, item.dayAmountPlan);
		setNumberText(tvAmountDone, amount);
		setNumberText(tvAmountApproved, item.dayAmountApproved);
		setNumberText(tvAmountRemain, amountRemain);
		
		setIntText(tvQuantityPlan, item.dayQuantityPlan);
		setIntText(tvQuantityDone, quantity);
		setIntText(tvQuantityApproved, item.dayQuantityApproved);
		setIntText(tvQuantityRemain, quantityRemain);
	}

	/**
	 * Hàm bindTotal của row view:
	 * - Bind dữ liệu từ data vào các View hiển thị giá trị
	 * @param summary dòng tổng cộng
     */
	public void bindTotal(ShopDayRow summary) {

		// The total row uses the total label for both unit and staff cells.
		setCellTextsSimple(StringUtils.getString(R.string.TEXT_TOTAL), tvUnit, tvStaff);
		
		double amount;
		int quantity;
		if (GlobalInfo.getInstance().getSysCalUnapproved() == 1) {
			amount = summary.dayAmountApproved;
			quantity = summary.dayQuantityApproved;
		} else if (GlobalInfo.getInstance().getSysCalUnapproved() == 3) {
			amount = summary.dayAmountPending;
			quantity = summary.dayQuantityPending;
		} else {
			amount = summary.dayAmount;
			quantity = summary.dayQuantity;
		}
		setNumberText(tvAmountPlan, summary.dayAmountPlan);
		setNumberText(tvAmountDone, amount);
		setNumberText(tvAmountApproved, summary.dayAmountApproved);
		// Totals use the remaining values from the summary as given, not plan minus done, so
		// negatives are not clamped here.
		setNumberText(tvAmountRemain, summary.dayAmountRemaining);
		
		setIntText(tvQuantityPlan, summary.dayQuantityPlan);
		setIntText(tvQuantityDone, quantity);
		setIntText(tvQuantityApproved, summary.dayQuantityApproved);
		setIntText(tvQuantityRemain, summary.dayQuantityRemaining);

		//Thiết lập Style in đậm
		setTextAppearance(Typeface.BOLD,
				tvAmountPlan, tvAmountDone, tvAmountApproved, tvAmountRemain);
		tvQuantityPlan.setTypeface(null, Typeface.BOLD);
		tvQuantityDone.setTypeface(null, Typeface.BOLD);
		tvQuantityApproved.setTypeface(null, Typeface.BOLD);
		tvQuantityRemain.setTypeface(null, Typeface.BOLD);
	}
	

	@Override
	public void onClick(View v) {
		// Only clicks on the unit cell are forwarded, with the action index from the constructor.
		if (listener != null) {
			if(tvUnit == v) {
				listener.onRowAction(actionIndex, v, data);
			}
		}
	}
}
