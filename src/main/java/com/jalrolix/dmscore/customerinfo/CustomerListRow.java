/*
 * Table row for one customer in a customer list, showing number, code, name, street, path,
 * distance and a visit control. bind stores the CustomerListItem and fills the text cells, and
 * both bind and refresh then call updateRowStyle. updateRowStyle formats the distance, picks the
 * visit icon, colours the cells by visit and order state, and sets access overrides on the visit
 * icon and its layout. Taps on the customer code or the visit layout are reported to the parent
 * CustomerListFragment together with the bound item.
 */
package com.jalrolix.dmscore.customerinfo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

import java.text.DecimalFormat;

public class CustomerListRow extends TableRowView implements View.OnClickListener{

	TextView numView;
	public TextView cusCodeView;
	TextView cusNameView;
	TextView addressView;
	TextView pathView;
	TextView distanceView;
	TextView visitView;
	public ImageView visitIcon;
	LinearLayout visitLayout;
	/**
	 * Item from the last bind, read by updateRowStyle, refresh and onClick. refresh does nothing
	 * while it is null.
	 */
	CustomerListItem customer;
	
	public CustomerListRow(Context context, CustomerListFragment parent) {
		super(context, R.layout.layout_customer_list_row);
		setListener(parent);
		numView = (TextView) findViewById(R.id.tvNum);
		cusCodeView = (TextView) ViewAccessController.getInstance().setupHiddenView(this, R.id.tvCusCode, AccessCodes.ActionCode.NVBH_DANHSACHKHACHHANG_CTKH);
		cusNameView = (TextView) findViewById(R.id.tvCusName);
		addressView = (TextView) findViewById(R.id.tvAdd);
		pathView = (TextView) findViewById(R.id.tvPath);
		distanceView = (TextView) findViewById(R.id.tvDistance);
		visitView = (TextView) findViewById(R.id.tvVisit);
		visitIcon = (ImageView) ViewAccessController.getInstance().setupView(this, R.id.visitCus, AccessCodes.ActionCode.NVBH_DANHSACHKHACHHANG_GHETHAM);
		visitLayout = (LinearLayout) ViewAccessController.getInstance().setupHiddenView(this, R.id.llvisitCus, AccessCodes.ActionCode.NVBH_DANHSACHKHACHHANG_GHETHAM);
		
		// Only the code cell and the visit layout get this click listener. The visit icon itself
		// is not registered here.
		cusCodeView.setOnClickListener(this);
		visitLayout.setOnClickListener(this);
	}

	/**
	 * Requires customer to be set, and bind assigns it before calling this.
	 */
	private void updateRowStyle(GlobalInfo.RouteRestrictionChecker checker) {
		ViewAccessController.getInstance().applyAccessOverride(visitIcon, 2);
		ViewAccessController.getInstance().applyAccessOverride(visitLayout, 2);
		// Distances of 1000 or more are divided by 1000 and shown in km with two decimals through
		// DecimalFormat "0.00", whose decimal separator follows the default locale. Smaller
		// non-negative values are shown in metres, and negative ones leave the cell blank.
		if (customer.distance >= 1000) {
			DecimalFormat df = new DecimalFormat("0.00");
			double num = customer.distance/1000;
			distanceView.setText(df.format(num) + " km");
		} else {
			if (customer.distance >= 0) {
				distanceView.setText(customer.distance + " m");
			} else {
				distanceView.setText("");
			}
		}
		// Visiting is checked before visited, so an item reporting both shows the visiting icon.
		if (customer.isVisiting()) {
			visitIcon.setImageResource(R.drawable.visiting);
		} else if (customer.isVisited()) {
			visitIcon.setImageResource(R.drawable.icon_check);
		} else {
			visitIcon.setImageResource(R.drawable.icon_door);
		}
		// A closed-store visit takes precedence over having an order. Only the default branch uses
		// a drawable background, so it alone re-applies horizontal padding to the text cells,
		// because setting a drawable can reset padding.
		if (customer.visitStatus == CustomerListItem.VisitStatus.VISITED_CLOSED) {
			numView.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
			cusCodeView.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
			cusNameView.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
			visitView.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
			addressView.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
			pathView.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
			distanceView.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
			visitIcon.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
			visitLayout.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
		} else if (customer.hasOrder) {
			numView.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_ORDER_SUCC));
			cusCodeView.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_ORDER_SUCC));
			cusNameView.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_ORDER_SUCC));
			visitView.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_ORDER_SUCC));
			addressView.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_ORDER_SUCC));
			pathView.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_ORDER_SUCC));
			distanceView.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_ORDER_SUCC));
			visitIcon.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_ORDER_SUCC));
			visitLayout.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_ORDER_SUCC));
        } else {
			numView.setBackgroundResource(R.drawable.style_row_default);
			cusCodeView.setBackgroundResource(R.drawable.style_row_default);
			cusNameView.setBackgroundResource(R.drawable.style_row_default);
			cusNameView.setPadding(DialogUtils.dpToPx(10), 0, DialogUtils.dpToPx(10), 0);
			visitView.setBackgroundResource(R.drawable.style_row_default);
			visitView.setPadding(DialogUtils.dpToPx(10), 0, DialogUtils.dpToPx(10), 0);
			addressView.setBackgroundResource(R.drawable.style_row_default);
			addressView.setPadding(DialogUtils.dpToPx(10), 0, DialogUtils.dpToPx(10), 0);
			pathView.setBackgroundResource(R.drawable.style_row_default);
			pathView.setPadding(DialogUtils.dpToPx(10), 0, DialogUtils.dpToPx(10), 0);
			distanceView.setBackgroundResource(R.drawable.style_row_default);
			visitIcon.setBackgroundResource(R.drawable.style_row_default);
			visitLayout.setBackgroundResource(R.drawable.style_row_default);
		}

		// planned customers need a valid location; others are checked against the route restriction
		if (customer.isPlanned()) {
			if (customer.customer.hasValidLocation()) {
				ViewAccessController.getInstance().applyAccessOverride(visitIcon, 2);
				ViewAccessController.getInstance().applyAccessOverride(visitLayout, 2);
			} else {
				ViewAccessController.getInstance().applyAccessOverride(visitIcon, 1);
				ViewAccessController.getInstance().applyAccessOverride(visitLayout, 3);
			}
		} else {
			// A null checker denies the visit. Otherwise canVisit decides from the too-far flag,
			// the isOr flag, the visited state and whether the location is valid.
			boolean allowed = checker != null && checker.canVisit(customer.isTooFar, customer.isOr, customer.isVisited(), customer.customer.hasValidLocation());
			if (allowed) {
				ViewAccessController.getInstance().applyAccessOverride(visitIcon, 2);
				ViewAccessController.getInstance().applyAccessOverride(visitLayout, 2);
			} else {
				// A denied visit gets level 1 on the icon and level 3 on the layout, the same pair
				// used for planned customers without a valid location.
				ViewAccessController.getInstance().applyAccessOverride(visitIcon, 1);
				ViewAccessController.getInstance().applyAccessOverride(visitLayout, 3);
			}
		}
	}

	/**
	 * Re-derives the item's status from its own statusCode before restyling. Call it after the
	 * status changes to update colours and visit access without rebinding the text.
	 */
	public void refresh(GlobalInfo.RouteRestrictionChecker checker) {
		if (customer != null) {
			customer.updateStatus(customer.statusCode);
			updateRowStyle(checker);
		}
	}

	public void bind(int pos, CustomerListItem model, int day, GlobalInfo.RouteRestrictionChecker checker) {
		customer = model;
		numView.setText(""+pos);
		// A null or empty customer code shows the draft label instead.
		if (StringUtils.isNullOrEmpty(model.customer.getCustomerCode())) {
			cusCodeView.setText(StringUtils.getString(R.string.TEXT_DRAFT));
		} else {
			cusCodeView.setText(model.customer.getCustomerCode());
		}
		cusNameView.setText(model.customer.getCustomerName());
		addressView.setText(model.customer.getStreet());
		pathView.setText(model.path);
		updateRowStyle(checker);
		// Visit text appears only when routeType is 0 and today's day of week equals day. With any
		// other route type, or a day other than today, the cell is blank.
		if (model.routeType != 0 || DateUtils.getCurrentDayOfWeek() != day) {
			visitView.setText("");
		} else {
			visitView.setText(model.visitText);
		}
	}

	@Override
	public void onClick(View v) {
		// Code and visit taps send action codes 38 and 271 with the bound item. Any other view
		// goes to TableRowView's own onClick.
		if (v == cusCodeView) {
			listener.onRowAction(38, cusCodeView, customer);
		} else if (v == visitLayout) {
			listener.onRowAction(271, visitLayout, customer);
		} else {
			super.onClick(v);
		}
	}

}
