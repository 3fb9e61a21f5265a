/*
 * Lets the user switch on any number of promotion-on-top entries of an order line, using one
 * checkbox per row. loadPromotions fills the table from promotionOnTopList on the line's detail
 * and shows Accept unless the mode is 1 or 2. Accept copies each checkbox into isActive on its
 * row's promotion and then sends event 49 with the order. Cancel sends event 50. Accept also sends
 * event 50 when the table has no rows.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;

import com.jalrolix.dmscore.model.report.OrderLine;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

public class PromotionOnTopDetailView extends ScrollView implements View.OnClickListener {

	private GlobalBaseActivity activity;
	protected BaseFragment listener;

	public View detailView;

	private DMSTableView promotionTable;
	OrderLine order;

	public PromotionOnTopDetailView(Context context, BaseFragment baseFragment, OrderLine order) {
		super(context);
		activity = (GlobalBaseActivity) context;
		listener = baseFragment;
		this.order = order;
		detailView = activity.getLayoutInflater().inflate(R.layout.layout_promotion_on_top_detail_view,
				null);
		promotionTable = (DMSTableView) detailView.findViewById(R.id.tbPromotionList);
		// The header row is built from the same row class so its columns line up with the data
		// rows.
		promotionTable.setHeader(new PromotionOnTopRow(activity));
		detailView.findViewById(R.id.btAccept).setOnClickListener(this);
		detailView.findViewById(R.id.btCancel).setOnClickListener(this);
	}

	public void loadPromotions(int mode) {
		if (mode == 1 || mode == 2)
			detailView.findViewById(R.id.btAccept).setVisibility(View.GONE);
		else
			detailView.findViewById(R.id.btAccept).setVisibility(View.VISIBLE);

		promotionTable.clearRows();

		// A null order, detail or list, or an empty list, shows the empty view.
		boolean isEmpty = order == null || order.detail == null || order.detail.promotionOnTopList == null
				|| order.detail.promotionOnTopList.size() == 0;
		if (isEmpty) {
			promotionTable.showEmptyView();
		} else {
			for (int i = 0, size = order.detail.promotionOnTopList.size(); i < size; i++) {
				PromotionOnTopRow row = new PromotionOnTopRow(activity);
				// Rows are numbered from 1, and the mode is passed on to each row's bind.
				row.bindPromotion(i + 1, order.detail.promotionOnTopList.get(i), mode);
				promotionTable.addRow(row);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (listener == null)
			return;
		final ArrayList<TableRowView> rows;
		int size;
		PromotionOnTopRow row;
		switch (v.getId()) {
		case R.id.btAccept:
			rows = promotionTable.getRows();
			size = rows == null ? 0 : rows.size();
			if (rows == null) {
				listener.onEvent(50, null, null);
				break;
			}
			for (int i = 0; i < size; i++) {
				row = (PromotionOnTopRow) rows.get(i);
				// Each checkbox is read on its own, so several promotions can end up active
				// together, and unchecked ones become inactive.
				row.promotion.isActive = ((CheckBox) row.findViewById(R.id.cbSelected)).isChecked();
			}
			listener.onEvent(49, null, order);
			break;
		case R.id.btCancel:
			listener.onEvent(50, null, null);
			break;
		default:
			break;
		}
	}
}
