/*
 * Renders one equipment item in the delivery detail table and offers a take-image control. bind
 * fills the texts and decides whether the control is shown, updateRowColor marks rows without
 * photos in red and the others in white, and a tap on the control sends action 618 with the bound
 * record to the DeliveryContractDetailView given in the constructor, which then opens the camera.
 */
package com.jalrolix.dmscore.inventory.device;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.model.DeliveryRecord;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class DeliveryEquipmentRow extends TableRowView {
	private TextView numberText, deviceTypeText, deviceGroupText, distributorText, deviceCodeText, deviceSerialText;
	private LinearLayout takeImageLayout;
	private ImageView takeImageIcon;
	private DeliveryRecord rowRecord;

	public DeliveryEquipmentRow(Context context,
			DeliveryContractDetailView listener) {
		super(context, R.layout.layout_manage_delivery_contract_detail_row);
		setListener(listener);
		numberText = (TextView) findViewById(R.id.tvNum);
		deviceTypeText = (TextView) findViewById(R.id.tvTypeDevice);
		deviceGroupText = (TextView) findViewById(R.id.tvGroupDevice);
		distributorText = (TextView) findViewById(R.id.tvEquipDistributor);
		deviceCodeText = (TextView) findViewById(R.id.tvDeviceCode);
		deviceSerialText = (TextView) findViewById(R.id.tvDeviceSerial);
		takeImageLayout = (LinearLayout) findViewById(R.id.llTakeImage);
		takeImageLayout.setOnClickListener(this);
		takeImageIcon = (ImageView) findViewById(R.id.ivTakeImage);
	}

	public void bind(int no, DeliveryRecord r, boolean canTakeImage) {
		this.rowRecord = r;
		numberText.setText(String.valueOf(no));
		deviceTypeText.setText(r.deviceType);
		deviceGroupText.setText(r.deviceGroup);
		distributorText.setText(r.distributor);
		deviceCodeText.setText(r.deviceCode);
		deviceSerialText.setText(r.serial);
		// disable take image if not pending and no image taken
		if (!canTakeImage && (r.getImages() == null || r.getImages().size() <= 0)) {
			takeImageIcon.setVisibility(View.INVISIBLE);
			takeImageLayout.setOnClickListener(null);
		} else {
			// When photos exist, the control stays visible and keeps its click listener even if
			// photo taking is not allowed, so a tap still sends 618.
			takeImageIcon.setVisibility(View.VISIBLE);
			// Colouring happens only on this branch; a row with a hidden control keeps its layout
			// background.
			updateRowColor();
		}
	}

	/**
	 * Called on bind and again by the detail view after a photo is added, so the colour tracks the
	 * record's current image list.
	 */
	public void updateRowColor() {
		if (rowRecord.getImages() == null || rowRecord.getImages().isEmpty()) {
			int red = ColorUtils.getColor(R.color.RED);
			numberText.setBackgroundColor(red);
			deviceTypeText.setBackgroundColor(red);
			deviceGroupText.setBackgroundColor(red);
			distributorText.setBackgroundColor(red);
			deviceCodeText.setBackgroundColor(red);
			deviceSerialText.setBackgroundColor(red);
		} else {
			int white = ColorUtils.getColor(R.color.WHITE);
			numberText.setBackgroundColor(white);
			deviceTypeText.setBackgroundColor(white);
			deviceGroupText.setBackgroundColor(white);
			distributorText.setBackgroundColor(white);
			deviceCodeText.setBackgroundColor(white);
			deviceSerialText.setBackgroundColor(white);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.llTakeImage) {
			this.listener.onRowAction(618, null, rowRecord);
		}
	}
}
