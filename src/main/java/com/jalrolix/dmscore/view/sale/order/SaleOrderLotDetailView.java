/*
 * Popup that lists the lot details of a sale order line, one LotDetailRowView per lot, with a
 * single Done button. Both the button's label and the event it sends depend on the state passed to
 * loadDetails. State 1 or 3 shows the close text and sends event 55. Any other state shows the
 * delivery-done text and sends event 54 carrying the allowEdit flag.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import com.jalrolix.dmscore.model.SaleOrderLotDetail;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.util.List;

/**
 * Hien thi danh sach Lot tren don hang
 */
public class SaleOrderLotDetailView extends ScrollView implements View.OnClickListener {

	private GlobalBaseActivity activity;
	private BaseFragment listener;

	private boolean allowEdit;
	public View detailView;
	private DMSTableView lotTable;
	private List<SaleOrderLotDetail> lots;
	private Button doneButton;
	/**
	 * loadDetails sets this and onClick reads it. Before loadDetails runs it is 0, which behaves
	 * like any state other than 1 and 3.
	 */
	private int state;

	public SaleOrderLotDetailView(Context context, BaseFragment baseFragment, List<SaleOrderLotDetail> lots, boolean allowEdit) {
		super(context);
		this.activity = (GlobalBaseActivity) context;
		this.listener = baseFragment;
		this.lots = lots;
		this.allowEdit = allowEdit;

		detailView = activity.getLayoutInflater().inflate(R.layout.layout_sale_order_lot_detail_view,
				null);
		doneButton = (Button) detailView.findViewById(R.id.btDone);
		doneButton.setOnClickListener(this);
		lotTable = (DMSTableView) detailView.findViewById(R.id.dmsTableView);
		lotTable.setHeader(new LotDetailRowView(activity));
	}

	public void loadDetails(int state) {
		this.state = state;
		if (state == 1 || state == 3) {
			doneButton.setText(StringUtils.getString(R.string.TEXT_BUTTON_CLOSE));
		} else {
			doneButton.setText(StringUtils.getString(R.string.TEXT_DILIVER_DONE));
		}

		lotTable.clearRows();
		// A null lot list is treated as empty and shows the empty view.
		int nLot = this.lots != null ? this.lots.size() : 0;
		if (nLot == 0) {
			lotTable.showEmptyView();
		} else {
			for (SaleOrderLotDetail lot : this.lots) {
				LotDetailRowView row = new LotDetailRowView(activity);
				row.bind(lot);
				lotTable.addRow(row);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (listener == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.btDone:
			if (state != 1 && state != 3) {
				// The allowEdit flag given to the constructor is autoboxed and sent as the event's
				// payload.
				listener.onEvent(54, null, allowEdit);
			} else {
				listener.onEvent(55, null, null);
			}
			break;
		default:
			break;
		}

	}
}
