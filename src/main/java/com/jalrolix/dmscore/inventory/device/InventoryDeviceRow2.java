/*
 * Shows one equipment record as a row of the device inventory table: a sequence number, code,
 * serial, group, category and inventory count, plus a status checkbox and capture and view-image
 * icons. The constructor inflates the row layout and finds its views. The checkbox and both icons
 * come from ViewAccessController.setupGoneView under an access action code, and their clicks reach
 * onClick, which forwards them to the RowListener with the bound record. bindDevice must run
 * before updateRowColor, updateCaptureIcon or onClick use the record, since all three read the
 * field it sets. convertToTextRow instead turns an instance into a header row, and showNoResult
 * turns it into a single message row.
 */
package com.jalrolix.dmscore.inventory.device;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.EquipStatisticRecordDetail;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

/**
 * Row trong man hinh kiem ke thiet bi - Row trang thai
 * 
 */
@SuppressWarnings("unused")
public class InventoryDeviceRow2 extends TableRowView implements View.OnClickListener {

	LinearLayout rowLayout;
	private TextView sttView;
	private TextView codeView;
	private TextView serialView;
	private TextView groupView;
	private TextView typeView;
	private TextView timeView;
	/**
	 * The record from the last bindDevice call. It is null until then, and updateRowColor and
	 * updateCaptureIcon dereference it unchecked, so they need a prior bind with a non-null
	 * record.
	 */
	private EquipStatisticRecordDetail equip;
	private TextView noResultView;
	
	/**
	 * Volatile and read through getCbStatus. It is assigned once in the constructor through
	 * setCbStatus.
	 */
	private volatile CheckBox statusCheck;
	private LinearLayout statusLayout;
	// chup anh thiet bi
	private LinearLayout captureLayout;
	private ImageView captureView;
	//  xem hinh anh thiet bi
	private LinearLayout imageLayout;
	private ImageView imageView;
	
	public InventoryDeviceRow2(Context contex, RowListener listener) {
		super(contex, R.layout.layout_supervisor_inventory_device_row);

		setListener(listener);
		rowLayout = (LinearLayout) this.findViewById(R.id.llRow);
		
		sttView = (TextView) this.findViewById(R.id.tvSTT);
		codeView = (TextView) this.findViewById(R.id.tvCodeDV);
		serialView = (TextView) this.findViewById(R.id.tvNumSerial);
		groupView = (TextView) this.findViewById(R.id.tvGroupDV);
		typeView = (TextView) this.findViewById(R.id.tvTypeDV);
		timeView = (TextView) this.findViewById(R.id.tvTimeInventory);

		// checkbox kiem ke thiet bi
		setCbStatus((CheckBox) ViewAccessController.getInstance().setupGoneView(this,
				R.id.cbStatus, AccessCodes.ActionCode.NVBH_INVENTORY_DEVICE_CHECKBOX));
		// The checkbox listener is set directly, while the icons go through bindClickListener.
		// Either way, clicks land in this row's onClick.
		getCbStatus().setOnClickListener(this);

		statusLayout = (LinearLayout) this.findViewById(R.id.llStatus);
		// chup anh thiet bi
		captureLayout = (LinearLayout) this.findViewById(R.id.llCapture);
		// The capture and view-image icons are gated by the same capture action code, so
		// setupGoneView shows or hides them together.
		captureView = (ImageView) ViewAccessController.getInstance().setupGoneView(this,
				R.id.ivCapture, AccessCodes.ActionCode.NVBH_INVENTORY_DEVICE_CAPTURE);
		ViewAccessController.getInstance().bindClickListener(captureView, this);
		//  xem hinh anh thiet bi
		imageLayout = (LinearLayout) this.findViewById(R.id.llViewImage);
		imageView = (ImageView) ViewAccessController.getInstance().setupGoneView(this,
				R.id.ivViewImage, AccessCodes.ActionCode.NVBH_INVENTORY_DEVICE_CAPTURE);
		ViewAccessController.getInstance().bindClickListener(imageView, this);
		
		// de hien thi khi ko co data thiet bi
		noResultView = (TextView) this.findViewById(R.id.tvNoResultInfo);
	}

	public CheckBox getCbStatus() {
		return this.statusCheck;
	}

	/**
	 * Chuyen row checkbox sang row text
	 */
	public void convertToTextRow() {
		// trang thai kiem ke
		statusLayout.setBackgroundColor(ColorUtils.getColor(R.color.TABLE_HEADER_BG));
		// Zero padding on every side lets the header label fill a cell tinted with the header
		// background.
		statusLayout.setPadding(DialogUtils.dp(0), DialogUtils.dp(0), DialogUtils.dp(0),
				DialogUtils.dp(0));
		statusLayout.removeView(statusCheck);

		TextView statusHeader = new TextView(context);
		// The label takes the removed control's layout params, so the header column keeps the data
		// rows' width. Its text comes from the control's tag, and a null tag leaves the label
		// empty.
		statusHeader.setLayoutParams(statusCheck.getLayoutParams());
		if (statusCheck.getTag() != null) {
			statusHeader.setText(statusCheck.getTag().toString());
		}
		// getTextSize returns pixels, so the size is copied back with COMPLEX_UNIT_PX to match
		// sttView exactly.
		statusHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, sttView.getTextSize());
		statusHeader.setTextColor(ColorUtils.getColor(R.color.BLACK));
		statusHeader.setTypeface(null, Typeface.BOLD);
		statusHeader.setGravity(Gravity.CENTER);

		statusLayout.addView(statusHeader);
		
		// chup anh thiet bi
		captureLayout.setBackgroundColor(ColorUtils.getColor(R.color.TABLE_HEADER_BG));
		captureLayout.setPadding(DialogUtils.dp(0), DialogUtils.dp(0), DialogUtils.dp(0),
				DialogUtils.dp(0));
		captureLayout.removeView(captureView);

		// The capture cell gets the same swap as the status cell, and the image cell below does
		// the same.
		TextView captureHeader = new TextView(context);
		captureHeader.setLayoutParams(captureView.getLayoutParams());
		if (captureView.getTag() != null) {
			captureHeader.setText(captureView.getTag().toString());
		}
		captureHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, sttView.getTextSize());
		captureHeader.setTextColor(ColorUtils.getColor(R.color.BLACK));
		captureHeader.setTypeface(null, Typeface.BOLD);
		captureHeader.setGravity(Gravity.CENTER);

		captureLayout.addView(captureHeader);
		
		//  xem hinh anh thiet bi
		imageLayout.setBackgroundColor(ColorUtils.getColor(R.color.TABLE_HEADER_BG));
		imageLayout.setPadding(DialogUtils.dp(0), DialogUtils.dp(0), DialogUtils.dp(0),
				DialogUtils.dp(0));
		imageLayout.removeView(imageView);

		TextView imageHeader = new TextView(context);
		imageHeader.setLayoutParams(imageView.getLayoutParams());
		if (imageView.getTag() != null) {
			imageHeader.setText(imageView.getTag().toString());
		}
		imageHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, sttView.getTextSize());
		imageHeader.setTextColor(ColorUtils.getColor(R.color.BLACK));
		imageHeader.setTypeface(null, Typeface.BOLD);
		imageHeader.setGravity(Gravity.CENTER);

		imageLayout.addView(imageHeader);
	}

	/**
	 * Records with tradeType 3 or 4 and tradeStatus 1 get an unchecked, disabled checkbox; every
	 * other record is checked. A null record only clears the field and leaves the views as they
	 * were.
	 */
	public synchronized void bindDevice(int order, EquipStatisticRecordDetail equip) {
		this.equip = equip;

		if (equip != null) {
			// Disable cac thiet bi bao mat/mat/thanh ly
			if ((equip.tradeType == 3 || equip.tradeType == 4)
					&& equip.tradeStatus == 1) {
				getCbStatus().setChecked(false);
				getCbStatus().setEnabled(false);
			} else {
				getCbStatus().setChecked(true);
			}
			// dirty is stored on the record, not the row, so the checked state travels with the
			// record passed to the RowListener.
			equip.dirty = getCbStatus().isChecked();
			updateRowColor();
			sttView.setText(String.valueOf(order));
			codeView.setText(String.valueOf(equip.code));
			// A null or empty serial gives an empty cell instead of the text that String.valueOf
			// would produce.
			if (!StringUtils.isNullOrEmpty(equip.serial)) {
				serialView.setText(String.valueOf(equip.serial));
			} else {
				serialView.setText("");
			}
			groupView.setText(String.valueOf(equip.equipGroupName));
			typeView.setText(String.valueOf(equip.equipCategoryName));
			// bang 1, lan kiem ke = 0 => ++
			timeView.setText(String.valueOf(equip.preTimes + 1));
		}
	}

	/**
	 * Paints the five text cells red when the record is dirty and has no items, and white
	 * otherwise; the time cell is never recolored. For example, a checked record with an empty
	 * item list turns red. Call it again after the items change to refresh the row.
	 */
	public void updateRowColor() {
		if (equip.dirty && equip.getItems().isEmpty()) {
			sttView.setBackgroundColor(ColorUtils.getColor(R.color.RED));
			codeView.setBackgroundColor(ColorUtils.getColor(R.color.RED));
			serialView.setBackgroundColor(ColorUtils.getColor(R.color.RED));
			groupView.setBackgroundColor(ColorUtils.getColor(R.color.RED));
			typeView.setBackgroundColor(ColorUtils.getColor(R.color.RED));
		} else {
			sttView.setBackgroundColor(ColorUtils.getColor(R.color.WHITE));
			codeView.setBackgroundColor(ColorUtils.getColor(R.color.WHITE));
			serialView.setBackgroundColor(ColorUtils.getColor(R.color.WHITE));
			groupView.setBackgroundColor(ColorUtils.getColor(R.color.WHITE));
			typeView.setBackgroundColor(ColorUtils.getColor(R.color.WHITE));
		}
	}
	
	/**
	 * Hien thi dong thong bao khong co du lieu kiem ke thiet bi
	 * 
	 */
	public void showNoResult() {
		// Hides every cell, including the three control layouts, and shows the no-data text in
		// their place. Nothing in this class makes them visible again.
		sttView.setVisibility(GONE);
		codeView.setVisibility(GONE);
		serialView.setVisibility(GONE);
		groupView.setVisibility(GONE);
		timeView.setVisibility(GONE);
		typeView.setVisibility(GONE);
		captureLayout.setVisibility(GONE);
		imageLayout.setVisibility(GONE);
		statusLayout.setVisibility(GONE);
		noResultView.setVisibility(VISIBLE);
		noResultView.setText(StringUtils.getString(R.string.TEXT_DATA_NOT_DEVICE));
	}
	
	public void setCbStatus(CheckBox statusCheck) {
		this.statusCheck = statusCheck;
	}
	
	/**
	 * Update hinh anh hien thi cho chup anh
	 */
	public void updateCaptureIcon(){
		// A record with at least one item shows the image icon, and an empty item list shows the
		// capture icon.
		if(!equip.getItems().isEmpty()){
			captureView.setImageResource(R.drawable.icon_image);
		} else {
			captureView.setImageResource(R.drawable.icon_capture2);
		}
	}

	/**
	 * Each branch sends a fixed action code along with the clicked view and the bound record.
	 * Nothing is sent when no listener is set.
	 */
	@Override
	public void onClick(View v) {
		if (v == captureView && this.listener != null) {
			listener.onRowAction(398,
					captureView, equip);
		} else if(v == imageView && this.listener != null){
			listener.onRowAction(607,
					imageView, equip);
		} else if (v == getCbStatus() && this.listener != null) {
			// The checkbox has already toggled by the time onClick runs, so isChecked false means
			// it was just cleared. Only that unchecking is reported; checking it again sends
			// nothing.
			if (!getCbStatus().isChecked()) {
				listener.onRowAction(400,
						getCbStatus(), equip);
			}
		}
	}
}
