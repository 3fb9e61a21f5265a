/*
 * Renders one extra-info row with a title and a map button, and hands its value back as a
 * CustomerExtra. bind takes a FridgeGroup, decides how the title is drawn and stores the group's
 * value as markerTag, which setTag can later replace. bind and setTag both keep the button's view
 * tag in step with markerTag. A button click is forwarded to the owning fragment's onItemAction
 * with the row's action tag and the group id.
 */
package com.jalrolix.dmscore.customer.create;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.CustomerExtra;
import com.jalrolix.dmscore.model.report.FridgeGroup;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

/**
 * dong hien thi thong tin mo rong co nut ban do
 */
public class MapExtraInfoView extends BaseRowView implements View.OnClickListener {

	private TextView titleView;
	private LinearLayout ll;
	private ImageView ivButton;
	private String markerTag;

	private FridgeGroup customer;
	private final BaseFragment bFragment;
	private final int bItemTag;

	public MapExtraInfoView(Context context, BaseFragment b, int tag) {
		super(context, R.layout.layout_map_extra_info_view);

		titleView = (TextView) childViews.get(0);
		ll = (LinearLayout) childViews.get(1);
		ivButton = (ImageView) ll.findViewById(R.id.imgMap);
		ivButton.setOnClickListener(this);

		bFragment = b;
		bItemTag = tag;
	}


	@Override
	public Object getValue() {
		CustomerExtra customerExtra = new CustomerExtra();
		customerExtra.id = customer.id;

		customerExtra.value = markerTag;
		customerExtra.dataType = customer.dataType;
		return customerExtra;
	}

	@Override
	public String getLabel() {
		return customer.title;
	}

	@Override
	public boolean isActive() {
		// Active only when markerTag holds text; null and empty both count as unset.
		return !StringUtils.isNullOrEmpty(markerTag);
	}

	@Override
	public void bind(FridgeGroup customer, boolean isEdit, String from) {
		this.customer = customer;
		// With requireType 1, the title gets a red asterisk only when from names a class whose new
		// instance is a NewCustomerListView. A reflection failure is logged and leaves the plain
		// title. Values other than 0 and 1 leave the title as it was.
		if (customer.requireType == 1) {
			Object obj = null;
			try {
				Class<?> mClass = Class.forName(from);
				obj = mClass.newInstance();
			} catch (ClassNotFoundException e) {
				DebugLog.errorWithThrowable("MapExtraInfoView", "ClassNotFoundException", e);
			} catch (InstantiationException e) {
				DebugLog.errorWithThrowable("MapExtraInfoView", "InstantiationException", e);
			} catch (IllegalAccessException e) {
				DebugLog.errorWithThrowable("MapExtraInfoView", "IllegalAccessException", e);
			}
			if (obj != null && obj instanceof NewCustomerListView) {
				setFormattedText("*", customer.title, ColorUtils.getColor(R.color.RED), titleView);
			} else {
				titleView.setText(customer.title);
			}
		} else if (customer.requireType == 0){
			titleView.setText(customer.title);
		}
		rowId = customer.id;
		markerTag = customer.value;
		ivButton.setTag(markerTag);
	}

	public void setTag(String tag) {
		this.markerTag = tag;
		ivButton.setTag(markerTag);
	}

	@Override
	public void onClick(View v) {
		if (v == ivButton) {
			bFragment.onItemAction(bItemTag, ivButton, customer.id);
		}
	}
}
