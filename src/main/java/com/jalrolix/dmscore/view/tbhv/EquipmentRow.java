package com.jalrolix.dmscore.view.tbhv;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.EquipmentList;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.kirin.R;

/**
 * Row showing a distributor's code, name, customer count and failed count
 * in the TBHV equipment table
 */
public class EquipmentRow extends TableRow implements View.OnClickListener {

	private View rowView; // holder de inflate layout row
	
	public TextView staffCodeText;
	public TextView staffNameText;

	public TextView customerCountText;
	public TextView unmetCountText;
	protected ItemClickListener rowListener;
	private int position = 0;

	EquipmentList.EquipmentItem item;
	
	/**
	 * The position argument is not a row index: it is passed back as the action code to
	 * onItemAction, so callers pass an action constant here.
	 */
	public EquipmentRow(Context context, int position) {
		super(context);
		this.position = position;

		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout under this row, so lookups go through
		// rowView.
		rowView = vi.inflate(R.layout.layout_manager_equipment_row, this);
		TableRow row = (TableRow) rowView.findViewById(R.id.row);
		row.setOnClickListener(this);
		staffCodeText = (TextView) rowView.findViewById(R.id.tvMaNVBH);
		staffCodeText.setOnClickListener(this);		
		staffNameText = (TextView) rowView.findViewById(R.id.tvNVBH);
		customerCountText = (TextView) rowView.findViewById(R.id.tvSoKhachHang);	
		unmetCountText = (TextView) rowView.findViewById(R.id.tvKhongDat);
	}
	
	/**
	 * The item is kept so a click can hand it back to the listener; a click before binding reports
	 * null.
	 */
	public void bindItem(EquipmentList.EquipmentItem item) {
		this.item = item;
		staffCodeText.setText(item.shopCode);
		staffNameText.setText(item.shopName);
		customerCountText.setText(""+item.customerCount);
		unmetCountText.setText(""+item.failedCount);
	}

	/**
	 * Used for a totals row; it sets bold typeface and never binds an item, so clicks on it report
	 * a null item.
	 */
	public void bindBoldRow(String staffCode, String staffName, int customerCount, int noOkCount) {
		staffCodeText.setText(staffCode);
		staffNameText.setText(staffName);
		customerCountText.setText(""+ customerCount);
		unmetCountText.setText(""+ noOkCount);

		staffCodeText.setTypeface(null, Typeface.BOLD);
		staffNameText.setTypeface(null, Typeface.BOLD);
		customerCountText.setTypeface(null, Typeface.BOLD);
		unmetCountText.setTypeface(null, Typeface.BOLD);
	}
	/**
	 * Set listener for row
	 * 
	 * @param listener
	 */
	public void setRowListener(ItemClickListener listener) {
		this.rowListener = listener;
	}
	
	@Override
	public void onClick(View v) {
		// Only taps on the code cell report a click; taps elsewhere on the row are ignored.
		if(this.rowListener != null && (v == staffCodeText)) {
			this.rowListener.onItemAction(position, this, item);
		}
	}
}
