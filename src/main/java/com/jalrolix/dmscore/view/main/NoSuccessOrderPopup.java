/*
 * Builds a scrolling warning popup that lists ProductCountList items as numbered NoSuccessOrderRow
 * lines below a header row, with a close button. The constructor inflates the layout, finds the
 * table, button and title, and fills the table at once from the list it is given. A close tap is
 * handed to the hosting activity's onClick.
 */
package com.jalrolix.dmscore.view.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.report.ProductCountList;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.kirin.R;

public class NoSuccessOrderPopup extends ScrollView implements View.OnClickListener {
	public View rootView;
	private	DMSTableView orderTable;
	private Button closeButton;
	private TextView titleView;
	
	private GlobalBaseActivity activity;
	private ProductCountList orderInfo;

	public NoSuccessOrderPopup(Context context, ProductCountList orderInfo) {
		super(context);
		activity = (GlobalBaseActivity) context;
		LayoutInflater inflater = activity.getLayoutInflater();
		// The layout is inflated with no parent, so it is not a child of this ScrollView and can
		// only be reached through rootView.
		rootView = inflater.inflate(R.layout.layout_no_success_order_list, null);
		
		orderTable = (DMSTableView) rootView.findViewById(R.id.tbCusFeedBack);
		closeButton = (Button) rootView.findViewById(R.id.btClose);
		titleView = (TextView) rootView.findViewById(R.id.tvTitle);
		closeButton.setOnClickListener(this);
		
		this.orderInfo = orderInfo;
		fillRows(orderInfo);
	}
	
	/**
	 * The header is itself a NoSuccessOrderRow built with the same price flag, so its columns
	 * match the data rows. Numbering starts at 1: three items get 1, 2 and 3. The table is cleared
	 * first, so a second call does not duplicate rows.
	 */
	private void fillRows(ProductCountList orderInfo){
		titleView.setText(StringUtils.getString(R.string.TEXT_WARNING));
		orderTable.clearAll();
		//load header
		boolean isShowPrice = GlobalInfo.getInstance().isShowPrice();
		NoSuccessOrderRow header = new NoSuccessOrderRow(activity, isShowPrice);
		orderTable.setHeader(header);
		if(orderInfo.items.size() > 0){
			int pos = 1;
			for(int i = 0, s = orderInfo.items.size(); i < s; i++){
				NoSuccessOrderRow row = new NoSuccessOrderRow(activity, isShowPrice);
				row.bindOrder(pos, orderInfo.items.get(i));
				pos++;
				orderTable.addRow(row);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The close button is passed as the view, so the activity's onClick must recognise that
		// id.
		if (v == closeButton) {
			activity.onClick(v);
		}
	}
}
