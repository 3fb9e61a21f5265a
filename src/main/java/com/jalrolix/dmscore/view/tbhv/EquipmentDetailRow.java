/*
 * Builds one table row from an inflated layout with three text cells: a total, a customer count
 * and a not-achieved count. setCounts writes numbers into the last two cells and makes all three
 * bold, so the total cell keeps whatever text the layout gives it.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.EquipmentStaffResponse;
import com.jalrolix.kirin.R;

public class EquipmentDetailRow extends TableRow {

	EquipmentStaffResponse.EquipmentStaffItem detail;
	private View rootView;
	public TextView totalText;
	public TextView customerText;
	public TextView notAchievedText;

	public EquipmentDetailRow(Context context) {
		super(context);
		// Because the row itself is passed as the root, the layout's views are attached to this
		// row, and the lookups below search the row's own children.
		rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_tbhv_manager_equipment_detail_all_row, this);
		totalText = (TextView) rootView.findViewById(R.id.tvTongCong);
		customerText = (TextView) rootView
				.findViewById(R.id.tvSoKhachHang);
		notAchievedText = (TextView) rootView.findViewById(R.id.tvKhongDat);
	}

	/**
	 * Each number becomes text by joining it with an empty string, so 5 shows as "5".
	 */
	public void setCounts(int totalCust, int notAchieved) {
		customerText.setText(totalCust + "");
		notAchievedText.setText(notAchieved + "");
		totalText.setTypeface(null, Typeface.BOLD);
		customerText.setTypeface(null, Typeface.BOLD);
		notAchievedText.setTypeface(null, Typeface.BOLD);
	}

}
