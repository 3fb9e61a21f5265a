/*
 * Scrollable panel that lists promotion programs in a table and reports taps on its title to the
 * owning fragment. The constructor inflates the layout into layoutView and installs a
 * PromotionDetailRow as the header. Each call to setPromotions then replaces every body row.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalrolix.dmscore.model.PromotionProgram;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

public class PromotionDetailView extends ScrollView implements
		OnClickListener {

	private GlobalBaseActivity activity;
	/**
	 * Inflated with a null parent; the constructor does not add it to this ScrollView, so callers
	 * place it themselves.
	 */
	public View layoutView;
	protected BaseFragment callback;
	private DMSTableView table;
	private View titleView;
	public PromotionDetailView(Context context, BaseFragment callback) {
		super(context);
		this.activity = (GlobalBaseActivity) context;
		this.callback = callback;
		LayoutInflater inflater = this.activity
				.getLayoutInflater();
		this.layoutView = inflater.inflate(R.layout.layout_promotion_detail_view, null);
		this.table = (DMSTableView) this.layoutView.findViewById(R.id.tbPromotionList);
		this.table.setHeader(new PromotionDetailRow(this.activity));
		this.titleView = (TextView) layoutView.findViewById(R.id.tvTittle);
		titleView.setOnClickListener(this);
	}

	/**
	 * set data cho promotion
	 */
	public void setPromotions(ArrayList<PromotionProgram> promotions) {
		// Clearing first makes repeated calls replace the rows instead of appending; promotions
		// must not be null.
		this.table.clearRows();
		int count, i;
		count = promotions.size();
		for (i = 0; i < count; i++) {
			PromotionDetailRow row = new PromotionDetailRow(this.activity);
			// Numbering starts at 1, so the first program shows "1".
			row.bind (i + 1, promotions.get(i));
			this.table.addRow(row);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the title view registers this listener, so the source is not checked; action 462
		// goes to the callback fragment.
		this.callback.onItemAction(462, this, null);
	}

}
