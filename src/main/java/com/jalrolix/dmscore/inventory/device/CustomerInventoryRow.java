/*
 * Draws one customer row in the device-inventory table and reports taps to the RowListener given
 * at construction. bind fills the texts, formats the distance and sets access overrides on the
 * visit icon and visit layout from the item's completed, distance-check and too-far state. A tap
 * on the customer text reports action 38 and a tap on the visit layout reports 395, the two codes
 * the list fragment's onRowAction handles.
 */
package com.jalrolix.dmscore.inventory.device;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes.ActionCode;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

import java.text.DecimalFormat;

/**
 * Hiển thông tin DSKH thực hiện kiểm kê thiết bị
 */
public class CustomerInventoryRow extends TableRowView implements
		View.OnClickListener {
	/**
	 * The item last bound; onClick sends it with each action, so bind must run before taps are
	 * handled.
	 */
	CustomerListItem item;
	TextView tvNumber;
	public TextView tvStaff;
	public TextView tvCustomer;
	TextView tvAdd;
	TextView tvPath;
	TextView tvLastInventoryDate;
	TextView tvDistance;
	public ImageView visitImage;
	LinearLayout visitLayout;
	TextView tvNoResultInfo;

	public CustomerInventoryRow(Context context, RowListener listener) {
		super(context, R.layout.layout_customer_list_inventory_equipment_row);

		setListener(listener);

		tvNumber = (TextView) findViewById(R.id.tvNum);
		tvStaff = (TextView) findViewById(R.id.tvNVBH);
		tvCustomer = (TextView) findViewById(R.id.tvCustomer);
		tvAdd = (TextView) findViewById(R.id.tvAdd);
		tvPath = (TextView) findViewById(R.id.tvPath);
		tvLastInventoryDate = (TextView) findViewById(R.id.tvLastInventoryDate);
		tvDistance = (TextView) findViewById(R.id.tvDistance);
		// The visit icon and its layout are set up through ViewAccessController under the visit
		// action code, and the layout is the tap target for starting inventory.
		visitImage = (ImageView) ViewAccessController.getInstance()
				.setupView(
						this,
						R.id.visitCus,
						ActionCode.NVBH_INVENTORY_DEVICE_CUSTOMER_LIST_VISIT);
		visitLayout = (LinearLayout) ViewAccessController.getInstance()
				.setupHiddenView(
						this,
						R.id.llvisitCus,
						ActionCode.NVBH_INVENTORY_DEVICE_CUSTOMER_LIST_VISIT);
		tvNoResultInfo = (TextView) findViewById(R.id.tvNoResultInfo);

		tvCustomer.setOnClickListener(this);
		visitLayout.setOnClickListener(this);
	}

	/**
	 * num is the displayed sequence number, already counted across pages by the caller.
	 */
	public void bind(int num, CustomerListItem obj, int position) {
		item = obj;
		tvNumber.setText("" + num);
		tvStaff.setText(obj.customer.getStaffName());
		tvCustomer.setText(obj.customer.getCustomerLabel());
		tvAdd.setText(obj.customer.address);
		tvPath.setText(String.valueOf(obj.path));
		tvLastInventoryDate.setText(obj.lastInventoryDate);

		// 1000 or more shows km with two decimals (1534 gives "1.53 km"); from 0 to below 1000 the
		// raw double shows in m (250 gives "250.0 m"); a negative distance shows nothing.
		double distance = obj.distance;
		if (distance >= 1000) {
			DecimalFormat df = new DecimalFormat("0.00");
			String temp = df.format(distance / 1000);
			tvDistance.setText(temp + " km");
		} else if (distance >= 0) {
			tvDistance.setText(item.distance + " m");
		} else {
			tvDistance.setText("");
		}
		visitImage.setImageResource(R.drawable.icon_door);

		tvNumber.setBackgroundResource(R.drawable.style_row_default);
		tvStaff.setBackgroundResource(R.drawable.style_row_default);
		tvStaff.setPadding(DialogUtils.dpToPx(5), 0,
				DialogUtils.dpToPx(5), 0);
		tvCustomer.setBackgroundResource(R.drawable.style_row_default);
		tvCustomer.setPadding(DialogUtils.dpToPx(10), 0,
				DialogUtils.dpToPx(10), 0);
		tvAdd.setBackgroundResource(R.drawable.style_row_default);
		tvAdd.setPadding(DialogUtils.dpToPx(10), 0,
				DialogUtils.dpToPx(10), 0);
		tvPath.setBackgroundResource(R.drawable.style_row_default);
		tvPath.setPadding(DialogUtils.dpToPx(10), 0,
				DialogUtils.dpToPx(10), 0);
		tvDistance.setBackgroundResource(R.drawable.style_row_default);
		visitImage.setBackgroundResource(R.drawable.style_row_default);
		visitLayout.setBackgroundResource(R.drawable.style_row_default);

		// Completed items and items within range get 2 on both views. An item that is too far gets
		// 1 on the icon and 3 on the layout, unless it has check type 0 and skips the distance
		// check. isTooFar is read as it stands, so it reflects whatever last set it, such as the
		// fragment's isAllowAdd.
		int type;
		// A completed item passes override 2 to both the visit icon and the visit layout.
		if (item.isCompleted()) {
			type = 2;
			ViewAccessController.getInstance().applyAccessOverride(visitImage,
					type);
			ViewAccessController.getInstance().applyAccessOverride(visitLayout,
					type);
		} else if (item.distanceCheckType == 0 && item.isTooFar) {
			if (item.isSkipDistanceCheck()) {
				type = 2;
				ViewAccessController.getInstance().applyAccessOverride(
						visitImage, type);
				ViewAccessController.getInstance().applyAccessOverride(
						visitLayout, type);
			} else {
				type = 1;
				ViewAccessController.getInstance().applyAccessOverride(
						visitImage, type);
				ViewAccessController.getInstance().applyAccessOverride(
						visitLayout, 3);
			}
		} else {
			type = 2;
			if (!item.isTooFar) {
				ViewAccessController.getInstance().applyAccessOverride(
						visitImage, type);
				ViewAccessController.getInstance().applyAccessOverride(
						visitLayout, 2);
			} else {
				ViewAccessController.getInstance().applyAccessOverride(
						visitImage, 1);
				ViewAccessController.getInstance().applyAccessOverride(
						visitLayout, 3);
			}
		}
	}

	/**
	 * Replaces the data columns with the not-found text.
	 */
	public void showNotFound() {
		tvNumber.setVisibility(View.GONE);
		tvStaff.setVisibility(View.GONE);
		tvCustomer.setVisibility(View.GONE);
		tvAdd.setVisibility(View.GONE);
		tvPath.setVisibility(View.GONE);
		tvDistance.setVisibility(View.GONE);
		visitLayout.setVisibility(View.GONE);

		tvNoResultInfo.setVisibility(View.VISIBLE);
		tvNoResultInfo.setText(StringUtils
				.getString(R.string.TEXT_CUSTOMER_NOT_FOUND));
	}

	@Override
	public void onClick(View v) {
		// A tap on the row itself only hides the keyboard.
		if (v == this) {
			if (context != null) {
				DialogUtils.hideKeyboard((GlobalBaseActivity) context);
			}
		}

		// Nothing is reported when no listener is set.
		if (v == tvCustomer) {
			// thong tin kh
			if (listener != null)
				listener.onRowAction(38,
						tvCustomer, item);
		} else if (v == visitLayout) {
			// kiem ke thiet bi
			if (listener != null)
				listener.onRowAction(
						395,
						visitLayout, item);
		}
	}
}
