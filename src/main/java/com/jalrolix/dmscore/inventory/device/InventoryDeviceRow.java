/*
 * Shows one device line of an inventory table and reports capture and uncheck actions to a
 * RowListener. bindDevice fills the cells from an EquipStatisticRecordDetail and keeps a reference
 * to it, and the click handlers change that same object's dirty and extra fields, so the caller
 * sees the edits in its own data. The checkbox and capture icon are obtained through the access
 * controller with permission codes, and updateCaptureImage shows whether extra holds a value.
 */
package com.jalrolix.dmscore.inventory.device;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.EquipStatisticRecordDetail;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class InventoryDeviceRow extends TableRowView implements View.OnClickListener{
	/** View layout */
	LinearLayout rowLayout;
	private TextView sttView;
	private TextView codeView;
	private TextView serialView;
	private TextView groupView;
	private TextView typeView;
	/** Status */
	private LinearLayout statusLayout;
	private CheckBox statusCheckBox;
	/** Capture */
	private LinearLayout captureLayout;
	private ImageView captureImage;
	/** No result info */
	private TextView noResultView;

	/**
	 * The record bound last; the click handlers change this object and pass it to the listener.
	 */
	private EquipStatisticRecordDetail device;

	public InventoryDeviceRow(Context context, RowListener rowListener) {
		super(context, R.layout.layout_inventory_device_row);

		// The listener is stored by the base class and read in onClick as listener.
		setListener(rowListener);
		initViews();
	}

	private void initViews() {
		rowLayout = (LinearLayout) findViewById(R.id.llRow);
		sttView = (TextView) findViewById(R.id.tvSTT);
		codeView = (TextView) findViewById(R.id.tvCodeDV);
		serialView = (TextView) findViewById(R.id.tvNumSerial);
		groupView = (TextView) findViewById(R.id.tvGroupDV);
		typeView = (TextView) findViewById(R.id.tvTypeDV);
		// The checkbox and capture image are fetched through the access controller with their
		// permission codes instead of plain findViewById.
		statusCheckBox = (CheckBox) ViewAccessController.getInstance().setupGoneView(this, R.id.cbStatus, AccessCodes.ActionCode.NVBH_INVENTORY_DEVICE_CHECKBOX);
		statusCheckBox.setOnClickListener(this);
		statusLayout = (LinearLayout) findViewById(R.id.llStatus);
		captureLayout = (LinearLayout) findViewById(R.id.llCapture);
		captureImage = (ImageView) ViewAccessController.getInstance().setupGoneView(this, R.id.ivCapture, AccessCodes.ActionCode.NVBH_INVENTORY_DEVICE_CAPTURE);
		ViewAccessController.getInstance().bindClickListener(captureImage, this);
		noResultView = (TextView) findViewById(R.id.tvNoResultInfo);
	}

	public void bindDevice(int pos, EquipStatisticRecordDetail i) {
		this.device = i;
		if (i != null) {
			/** Mark changes */
			if (i.dirty && i.extra == null) {
				// A row turns red when the device is checked (dirty) but has no extra value yet.
				sttView.setBackgroundColor(ColorUtils.getColor(R.color.RED));
				codeView.setBackgroundColor(ColorUtils.getColor(R.color.RED));
				serialView.setBackgroundColor(ColorUtils.getColor(R.color.RED));
				groupView.setBackgroundColor(ColorUtils.getColor(R.color.RED));
				typeView.setBackgroundColor(ColorUtils.getColor(R.color.RED));
			}

			// pos is shown as given, so the caller sets the numbering. A null code or group name
			// appears as the text "null" through String.valueOf, while a missing serial shows as
			// empty.
			sttView.setText(String.valueOf(pos));
			codeView.setText(String.valueOf(i.code));
			if (!StringUtils.isNullOrEmpty(i.serial)) {
				serialView.setText(String.valueOf(i.serial));
			} else {
				serialView.setText("");
			}
			groupView.setText(String.valueOf(i.equipGroupName));
			typeView.setText(String.valueOf(i.equipCategoryName));
		}
	}

	/**
	 * Hides every data cell and the status and capture areas, which turns the row into a single
	 * no-data message.
	 */
	public void showNoResult() {
		sttView.setVisibility(View.GONE);
		codeView.setVisibility(View.GONE);
		serialView.setVisibility(View.GONE);
		groupView.setVisibility(View.GONE);
		typeView.setVisibility(View.GONE);
		captureLayout.setVisibility(View.GONE);
		statusLayout.setVisibility(View.GONE);
		noResultView.setVisibility(View.VISIBLE);
		noResultView.setText(StringUtils.getString(R.string.TEXT_DATA_NOT_DEVICE));
	}
	
	public void updateCaptureImage() {
		// Shows the image icon when extra has text and the capture icon otherwise; a device must
		// already be bound.
		if (!StringUtils.isNullOrEmpty(device.extra)) {
			captureImage.setImageResource(R.drawable.icon_image);
		} else {
			captureImage.setImageResource(R.drawable.icon_capture2);
		}
	}

	@Override
	public void onClick(View view) {
		// Events reach the listener only when one is set, and capture sends action 398 with the
		// device.
		if (view == captureImage && listener != null) {
			/** capture action */
			listener.onRowAction(398, captureImage, device);
		} else if (view == statusCheckBox && listener != null) {
			/** Toggle checked status */
			if (statusCheckBox.isChecked()) {
				// Checking only sets dirty and reports nothing. Unchecking clears dirty and extra,
				// resets the icon, then reports action 400.
				device.dirty = true;
			} else {
				device.dirty = false;
				device.extra = null;
                updateCaptureImage();
				listener.onRowAction(400, statusCheckBox, device);
			}
		}
	}
}
