/*
 * Shows one table row for either a shop or a distributor entry, which is held in npp. A tap on the
 * row reports the row's position and the bound object to the hosting context, which must implement
 * ItemClickListener.
 */
package com.jalrolix.dmscore.view.main;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.model.UserRole;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class ShopManageRow extends TableRowView implements View.OnClickListener {
	private int position = -1;
	ShopTable shop;
	private UserRole npp;

	private ItemClickListener listener;
	private TextView npNameView;
	private TextView addressView;

	/**
	 * The position is fixed here; the pos argument of the bind methods is not used.
	 */
	public ShopManageRow(Context context, int pos) {
		super(context, R.layout.layout_shop_manage_row);
		this.position = pos;
		this.listener = (ItemClickListener) context;
		this.setOnClickListener(this);
		npNameView = (TextView) this.findViewById(R.id.tvNPP);
		addressView = (TextView) this.findViewById(R.id.tvAddress);
	}

	public void bindNpp(int pos, UserRole npp) {
		this.npp = npp;
		// An empty name or address leaves that view's current text unchanged.
		if (!StringUtils.isEmpty(npp.name)) {
			npNameView.setText(npp.name);
		}
		if (!StringUtils.isEmpty(npp.address)) {
			addressView.setText(npp.address);
		}
	}

	public void bindShop(int pos, ShopTable shop) {
		this.shop = shop;

		npNameView.setText(shop.shopCode + " - " + shop.shopName);
		// Also skips any address that contains the text "null", so a value built from a missing
		// part does not show.
		if (!StringUtils.isEmpty(shop.shopAddress)
				&& !shop.shopAddress.contains("null")) {
			addressView.setText(shop.shopAddress);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == this) {
			// When both are bound, the shop is reported instead of npp; with neither bound, the
			// tap sends nothing.
			if (listener != null && (shop != null || npp != null)) {
				listener.onItemAction(position, null,
						shop != null ? shop : npp);
			}
		}
	}

}
