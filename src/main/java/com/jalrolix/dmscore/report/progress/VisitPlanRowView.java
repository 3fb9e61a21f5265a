/*
 * Renders one staff member's visit progress row: an index, staff code and name, the current
 * customer's details with a check or delete icon, and three total/planned/visited counters, with
 * red marking for late or flagged visits. The constructor wires up the visit icon, bind copies a
 * CustomerVisit into the views, and tapping that icon sends action 469 with the bound record to
 * the RowListener.
 */
package com.jalrolix.dmscore.report.progress;

import com.jalrolix.dmscore.util.AccessCodes;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.CustomerVisit;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

/**
 * 
 *  Row thong tin bao cao tien do chuyen tuyen theo ngay
 *
 */
public class VisitPlanRowView extends TableRowView implements OnClickListener {
	TextView staffCodeText;
	TextView sttText;
	TextView staffNameText;
	TextView customerInfoText;
	TextView middleInfoText;
	TextView endInfoText;
	TextView currentInfoText;
	ImageView visitIcon;

	/**
	 * Holds the record from the last bind call; onClick forwards it, so it is null if the icon is
	 * tapped before bind.
	 */
	CustomerVisit rowData;

	public VisitPlanRowView(Context context, RowListener listener) {
		super(context, R.layout.layout_report_visit_customer_on_plan_row);
		setOnClickListener(this);
		setListener(listener);

		staffCodeText = (TextView) findViewById(R.id.tvStaffCode);
		sttText = (TextView) findViewById(R.id.tvSTT);
		staffNameText = (TextView) findViewById(R.id.tvStaffName);
		customerInfoText = (TextView) findViewById(R.id.tvCustomerInfo);
		middleInfoText = (TextView) findViewById(R.id.tvMiddleInfo);
		endInfoText = (TextView) findViewById(R.id.tvEndInfo);
		currentInfoText = (TextView) findViewById(R.id.tvCurrentInfo);

		// The icon is first obtained through the access controller for its action code. When that
		// returns null, it is looked up directly and given the click listener, so the identity
		// check in onClick still matches.
		visitIcon = (ImageView) ViewAccessController.getInstance().setupView(this, R.id.ivVisitCus, AccessCodes.ActionCode.GSNPP_DITUYEN_LOTRINHBANHANG);
		ViewAccessController.getInstance().bindClickListener(visitIcon, this);
		if(visitIcon==null){
			visitIcon = (ImageView) findViewById(R.id.ivVisitCus);
			visitIcon.setOnClickListener(this);
		}

	}

	/**
	 * Bind view voi du lieu
	 * 
	 * @param row
	 *            du lieu
	 * @param index
	 *            index cua row
	 */
	public void bind(CustomerVisit row, int index) {
		rowData = row;
		sttText.setText(String.valueOf(index));
		staffCodeText.setText(row.staffCode);
		staffNameText.setText(row.staffName);

		// The customer text is built only when customerCode is present, in the form "code - name -
		// (address)", for example "C1 - Shop A - (Main St)".
		String customerInfo = "";
		if (!StringUtils.isEmpty(row.customerCode)) {
			customerInfo += row.customerCode;
			customerInfo += " - "
					+ row.customerName;
			customerInfo += " - (" + row.customerAddress + ")";
		}

		// Which text shows depends on the address, not the code. With an address but no code, the
		// text is empty yet the check icon still shows; without an address, the text is cleared
		// and the delete icon is shown.
		if (!StringUtils.isEmpty(row.customerAddress)) {
			customerInfoText.setText(customerInfo);
			customerInfoText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_check, 0, 0, 0);
		} else {
			customerInfoText.setText("");
			customerInfoText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_delete_red, 0, 0, 0);
		}
		// middle
		middleInfoText.setText(String.valueOf(row.middleTotal) + "/"
				+ String.valueOf(row.middlePlanned) + "/"
				+ String.valueOf(row.middleVisited));
		// end
		endInfoText.setText(String.valueOf(row.endTotal) + "/"
				+ String.valueOf(row.endPlanned) + "/"
				+ String.valueOf(row.endVisited));
		// current
		currentInfoText.setText(String.valueOf(row.currentTotal) + "/"
				+ String.valueOf(row.currentPlanned) + "/"
				+ String.valueOf(row.currentVisited));

		// The counters above read total/planned/visited, so 5, 3 and 2 give "5/3/2". Red marking
		// applies only once there is at least one current visit: each late flag reddens its
		// counter, and visitStatus 1 reddens the customer text. Colors are only ever set to red
		// here.
		if (row.currentVisited > 0) {
			if (row.currentLate) {
				currentInfoText.setTextColor(ColorUtils.getColor(R.color.RED));
			}
			if (row.endLate) {
				endInfoText.setTextColor(ColorUtils.getColor(R.color.RED));
			}
			if (row.middleLate) {
				middleInfoText.setTextColor(ColorUtils.getColor(R.color.RED));
			}
			if (row.visitStatus == 1) {
				customerInfoText.setTextColor(ColorUtils.getColor(R.color.RED));
			}
		} else {
			// With no current visit, the check or delete icon set above is removed, leaving the
			// customer text without an icon.
			customerInfoText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		// Row clicks registered in the constructor also reach this method, but only taps on the
		// visit icon produce an action.
		if (v == visitIcon) {
			listener.onRowAction(
					469,
					visitIcon, rowData);
		}
	}
}
