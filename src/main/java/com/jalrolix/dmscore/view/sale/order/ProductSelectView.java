/*
 * A LinearLayout subclass whose single constructor only passes the context to its superclass,
 * adding no children or behaviour.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Popup view of the products a promotion can give, held by OrderPromotionFragment.
 */
public class ProductSelectView extends LinearLayout {

	public ProductSelectView(Context context) {
		super(context);
	}
}
