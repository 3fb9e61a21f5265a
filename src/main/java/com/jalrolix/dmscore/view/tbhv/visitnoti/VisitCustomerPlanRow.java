/*
 * A table row for one CustomerVisit. It shows a running number, the staff code and name, the
 * visited customer with its check-in time and a status icon, and three plan/done/remain triples
 * for the total, the week and the month. All content and colors are set in bind; onClick does
 * nothing.
 */
package com.jalrolix.dmscore.view.tbhv.visitnoti;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.CustomerVisit;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class VisitCustomerPlanRow extends TableRowView implements View.OnClickListener {

	TextView tvStaffCode;
	
	TextView tvStaffName;
	
	TextView tvCustomerInfo;

	TextView tvMiddleInfo;

	TextView tvEndInfo;

	TextView tvCurrentInfo;
	
	TextView tvSttView;
	
	CustomerVisit customer;
	
	public VisitCustomerPlanRow(Context context) {
		super(context, R.layout.layout_tbhv_report_visit_customer_on_plan_row);
		tvStaffCode = (TextView) findViewById(R.id.tvStaffCode);
		tvSttView = (TextView) findViewById(R.id.tvSTT);
		tvStaffName = (TextView) findViewById(R.id.tvStaffName);
		tvCustomerInfo = (TextView) findViewById(R.id.tvCustomerInfo);
		tvMiddleInfo = (TextView) findViewById(R.id.tvMiddleInfo);
		tvEndInfo = (TextView) findViewById(R.id.tvEndInfo);
		tvCurrentInfo = (TextView) findViewById(R.id.tvCurrentInfo);
	}

	public void bind( int i, CustomerVisit cus){
		this.customer = cus;
		tvStaffCode.setText(cus.staffCode);
		tvStaffName.setText(cus.staffName);
		tvSttView.setText(String.valueOf(i));
		// The customer text is built only when customerCode is non-empty. For example, code "C01",
		// name "A" and check-in "08:15" give "C01 - A - (08:15)".
		String customerCodeName = "";
		if (!StringUtils.isEmpty(cus.customerCode)) {
			customerCodeName = customerCodeName + cus.customerCode;
			customerCodeName = customerCodeName + " - " + cus.customerName + " - (" + cus.checkInTime + ")";
		}
		// The text appears only when checkInTime is non-empty, with a check icon. Otherwise the
		// text is emptied and a red delete icon is shown.
		if (!StringUtils.isEmpty(cus.checkInTime)) {
			tvCustomerInfo.setText(customerCodeName);
			tvCustomerInfo.setCompoundDrawablesWithIntrinsicBounds( R.drawable.icon_check, 0, 0, 0);
		}else {
			tvCustomerInfo.setText("");
			tvCustomerInfo.setCompoundDrawablesWithIntrinsicBounds( R.drawable.icon_delete_red, 0, 0, 0);
		}
		// Each triple reads plan/done/remain, such as 10/7/3. tvMiddleInfo shows the totals,
		// tvEndInfo the week and tvCurrentInfo the month.
		tvMiddleInfo.setText(String.valueOf(cus.planTotal) + "/" + String.valueOf(cus.doneTotal) + "/" + String.valueOf(cus.remainTotal));
		tvEndInfo.setText(String.valueOf(cus.weekPlan) + "/" + String.valueOf(cus.weekDone) + "/" + String.valueOf(cus.weekRemain));
		tvCurrentInfo.setText(String.valueOf(cus.monthPlan) + "/" + String.valueOf(cus.monthDone) + "/" + String.valueOf(cus.monthRemain));
		// Red text is applied only while monthRemain is above 0: each late flag colors its own
		// triple, and visitStatus 1 colors the customer text. When monthRemain is 0 or less, the
		// customer icon is removed and no colors are changed.
		if (cus.monthRemain > 0 ){
			if (cus.isTotalLate) {
				tvMiddleInfo.setTextColor(ColorUtils.getColor(R.color.RED));
			}
			if (cus.isWeekLate) {
				tvEndInfo.setTextColor(ColorUtils.getColor(R.color.RED));
			}
			if(cus.isMonthLate) {
				tvCurrentInfo.setTextColor(ColorUtils.getColor(R.color.RED));
			}
			if (cus.visitStatus == 1) {
				tvCustomerInfo.setTextColor(ColorUtils.getColor(R.color.RED));
			}
		}else {
			tvCustomerInfo.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
		}
	}
	
	@Override
	public void onClick(View v) {
	}
}
