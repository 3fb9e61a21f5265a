/*
 * Popup that lists the sub-items of an order line's detail as promotion rows, with a radio button
 * on each row to pick one. loadPromotions rebuilds the table and decides whether Accept is
 * visible. Each row reports clicks back through onItemAction, which unchecks every other row. On
 * Accept, each row's radio state is copied into isActive on its promotion and event 52 is sent
 * with the order. Cancel sends event 53 with no data. Within this class, promotions are written
 * only on Accept.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.model.report.OrderLine;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

public class PromoChoosePopup extends ScrollView implements View.OnClickListener, ItemClickListener {

	public static final int DEFAULT_MODE = 0;
	private GlobalBaseActivity activity;
	protected BaseFragment listener;

	public View detailView;

	private DMSTableView promotionTable;
	OrderLine order;

	public PromoChoosePopup(Context context, BaseFragment baseFragment, OrderLine order) {
		super(context);
		activity = (GlobalBaseActivity) context;
		listener = baseFragment;
		this.order = order;
		detailView = activity.getLayoutInflater().inflate(R.layout.layout_promotion_choose_detail_view,
				null);
		promotionTable = (DMSTableView) detailView.findViewById(R.id.tbPromotionList);
		// The header row gets no item listener, so it reports no selections.
		promotionTable.setHeader(new PromotionChooseRow(activity, null));
		detailView.findViewById(R.id.btAccept).setOnClickListener(this);
		detailView.findViewById(R.id.btCancel).setOnClickListener(this);
	}

	public void loadPromotions(int mode) {
		// Modes 1 and 2 hide Accept and leave only Cancel. Any other mode shows Accept.
		if (mode == 1 || mode == 2)
			detailView.findViewById(R.id.btAccept).setVisibility(View.GONE);
		else
			detailView.findViewById(R.id.btAccept).setVisibility(View.VISIBLE);

		promotionTable.clearRows();

		// A null order, a null detail, or a null or empty sub-item list all lead to the empty
		// view.
		boolean isEmpty = order == null || order.detail == null || order.detail.subItems == null
				|| order.detail.subItems.size() == 0;
		if (isEmpty) {
			promotionTable.showEmptyView();
		} else {
			int size = order.detail.subItems.size();
			for (int i = 0; i < size; i++) {
				PromotionChooseRow row = new PromotionChooseRow(activity, this);
				// Row positions start at 1.
				row.bind(i + 1, order.detail.subItems.get(i), mode);
				promotionTable.addRow(row);
			}
		}
	}

	@Override
	public void onItemAction(int action, View view, Object obj) {
		switch (action) {
		case 0:
			// only one promotion row may stay selected
			ArrayList<TableRowView> rows = promotionTable.getRows();
			int size = rows == null ? 0 : rows.size();
			if (rows == null) {
				break;
			} else {
				// The clicked row is identified by the text of its tvPromotionSTT field. Every row
				// whose text differs has its radio button unchecked, so this only works if that
				// text is different on each row. Example: clicking row "2" of three unchecks rows
				// "1" and "3".
				String tag = ((TextView) view.findViewById(R.id.tvPromotionSTT)).getText().toString();
				for (int i = 0; i < size; i++) {
					PromotionChooseRow row = (PromotionChooseRow) rows.get(i);
					if (!((TextView) row.findViewById(R.id.tvPromotionSTT)).getText().toString().equals(tag)) {
						((RadioButton) row.findViewById(R.id.raSelected)).setChecked(false);
					}
				}
			}
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (listener == null)
			return;
		final ArrayList<TableRowView> rows;
		int size;
		PromotionChooseRow row;
		switch (v.getId()) {
		case R.id.btAccept:
			rows = promotionTable.getRows();
			size = rows == null ? 0 : rows.size();
			// With no rows, Accept sends event 53, the same as Cancel, instead of 52.
			if (rows == null) {
				listener.onEvent(53, null, null);
				break;
			}
			for (int i = 0; i < size; i++) {
				row = (PromotionChooseRow) rows.get(i);
				// Every row's state is written back, so unchecked rows set isActive to false
				// rather than keeping their earlier value.
				row.promotion.isActive = ((RadioButton) row.findViewById(R.id.raSelected))
						.isChecked();
			}
			listener.onEvent(52, null, order);
			break;
		case R.id.btCancel:
			listener.onEvent(53, null, null);
		default:
			break;
		}
	}
}
