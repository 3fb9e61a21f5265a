/*
 * Table row for one route sale item. bind writes the customer, the address, and the nvbh and gsnpp
 * time and order columns. It marks a late time with a star and red text, and tints every cell when
 * the store was closed.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.RouteSaleReport;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.kirin.R;

public class RouteSaleRow extends TableRow implements View.OnClickListener {

	public TextView customerView;
	public TextView addressView;
	public TextView nvbhTimeView;
	public TextView nvbhOrderView;
	public TextView gsnppTimeView;
	public TextView gsnppOrderView;
	private View rootView;
	/**
	 * Khoi tao row
	 * @param context
	 */
	public RouteSaleRow(Context context) {
		super(context);
	
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(
				R.layout.layout_tbhv_route_sale_list_row, this);
		TableRow row = (TableRow) rootView.findViewById(R.id.row);
		row.setOnClickListener(this);

		customerView = (TextView) rootView.findViewById(R.id.tvKhachHang);
		addressView = (TextView) rootView.findViewById(R.id.tvDiaChi);
		nvbhTimeView = (TextView) rootView.findViewById(R.id.tvThoiGianNVBH);
		nvbhOrderView = (TextView) rootView.findViewById(R.id.tvThuTuNVBH);
		gsnppTimeView = (TextView) rootView.findViewById(R.id.tvThoiGianGSNPP);
		gsnppOrderView = (TextView) rootView.findViewById(R.id.tvThuTuGSNPP);
	}
	
	/**
	 * Bind data
	 * @param item
	 */
	public void bind(RouteSaleReport.RouteSaleItem item){
		
		customerView.setText(item.customerName);
		addressView.setText(item.address);
		nvbhTimeView.setText(item.nvbhTime);
		gsnppTimeView.setText(item.gsnppTime);
		// An order of zero or less is shown as an empty cell: 0 gives "" and 3 gives "3".
		if(item.gsnppOrder > 0)
			gsnppOrderView.setText(item.gsnppOrder + "");
		else
			gsnppOrderView.setText("");
		if(item.nvbhOrder > 0)
			nvbhOrderView.setText(item.nvbhOrder + "");
		else 
			nvbhOrderView.setText("");
		//Hien thi mau thoi gian 
		if(item.nvbhLate){			
			//set mau sac
			nvbhTimeView.setText(item.nvbhTime + " *");
			nvbhTimeView.setTextColor(Color.RED);
		}
		if(item.gsnppLate){
			gsnppTimeView.setText(item.gsnppTime + " *");
			gsnppTimeView.setTextColor(Color.RED);
		}
		
		// A closed store tints all six cells with the same background, on top of any red text.
		if(item.storeClosed){
			customerView.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
			addressView.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
			nvbhTimeView.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
			nvbhOrderView.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
			gsnppTimeView.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
			gsnppOrderView.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
		}
		
	}

	@Override
	public void onClick(View v) {
	}
}
