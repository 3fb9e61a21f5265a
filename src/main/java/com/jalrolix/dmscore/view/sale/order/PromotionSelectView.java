/*
 * A LinearLayout subclass whose single constructor only passes the context to its superclass,
 * adding no children or behaviour.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Popup view of the promotions an order line can take, held by OrderPromotionFragment.
 */
public class PromotionSelectView extends LinearLayout {

	public PromotionSelectView(Context context) {
		super(context);
	}
}
