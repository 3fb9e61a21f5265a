/*
 * Shows one quantity line of an inventory table: the code and name from an
 * EquipStatisticRecordDetail, with the typed number written back into that record's
 * quantityActually. For admin-level users the number field takes no keyboard input, and a click or
 * focus on it reports action 408 with the anchor view instead. The capture icon reports action 398
 * with the record, and highlightMissing and updateCaptureImage read the record's extra field.
 */
package com.jalrolix.dmscore.inventory.device;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.report.EquipStatisticRecordDetail;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class InventoryUkeRow extends TableRowView implements View.OnClickListener, View.OnFocusChangeListener {
	/** View layout */
	LinearLayout rowLayout;
	private TextView sttView;
	private TextView codeView;
	private TextView nameView;
	/** Entered data number */
	private VNMEditTextClearable numberEdit;
	/** Capture */
	private ImageView captureImage;

	/**
	 * Set by bindData; the text watcher writes the typed quantity into this same object.
	 */
	private EquipStatisticRecordDetail device;
	/** Listeners */
	private RowListener rowListener;
	/** Anchor view */
	private View anchorView;

	public InventoryUkeRow(Context context, RowListener rowListener, View anchorView) {
		super(context, R.layout.layout_inventory_device_uke_row);
		this.rowListener = rowListener;
		this.anchorView = anchorView;
		initViews();
	}

	private void initViews() {
		rowLayout = (LinearLayout) findViewById(R.id.llRow);
		sttView = (TextView) findViewById(R.id.tvSTT);
		codeView = (TextView) findViewById(R.id.tvCodeUke);
		nameView = (TextView) findViewById(R.id.tvNameUke);
		numberEdit = (VNMEditTextClearable) findViewById(R.id.edNumUke);
		numberEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Text changes before bindData are ignored. Text that cannot be parsed stores 0:
				// "" gives 0, "12" gives 12.
				if (device != null) {
					int number = 0;
					try {
						number = Integer.parseInt(s.toString());
					} catch (Exception e) {
						DebugLog.errorStackTrace("", e);
					}
					device.quantityActually = number;
				}
			}
		});
		DialogUtils.limitInput(numberEdit, 7);

		// Admins get InputType.TYPE_NULL, so the field takes no keyboard input, and taps and focus
		// raise action 408 instead.
		if (GlobalInfo.getInstance().isAdminLevel()) {
			numberEdit.setInputType(InputType.TYPE_NULL);
			numberEdit.setOnFocusChangeListener(this);
			numberEdit.setOnClickListener(this);
		}

		captureImage = (ImageView) ViewAccessController.getInstance().setupGoneView(this, R.id.ivCapture, AccessCodes.ActionCode.NVBH_INVENTORY_DEVICE_CAPTURE);
		ViewAccessController.getInstance().bindClickListener(captureImage, this);
	}

	public void highlightMissing() {
		// Marks the cells red only for a bound record whose extra is null; nothing here resets the
		// color.
		if (device != null && device.extra == null) {
			sttView.setBackgroundColor(ColorUtils.getColor(R.color.RED));
			codeView.setBackgroundColor(ColorUtils.getColor(R.color.RED));
			nameView.setBackgroundColor(ColorUtils.getColor(R.color.RED));
		}
	}

	public void bindData(int pos, EquipStatisticRecordDetail i) {
		// i must be non-null, because its fields are read directly.
		this.device = i;
		sttView.setText(String.valueOf(pos));
		codeView.setText(String.valueOf(i.ukeCode));
		nameView.setText(String.valueOf(i.ukeName));
	}
	
	public void updateCaptureImage() {
		// Switches to the image icon only when extra has text; a device must be bound.
		if (!StringUtils.isNullOrEmpty(device.extra)) {
			captureImage.setImageResource(R.drawable.icon_image);
		}
	}
	
	@Override
	public void onClick(View view) {
		// The capture branch calls rowListener without a null check, so the row needs a listener
		// from its constructor.
		if (view == captureImage) {
			/** capture action */
			rowListener.onRowAction(398, captureImage, device);
		} else if (view == numberEdit) {
			rowListener.onRowAction(408, anchorView, null);
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only gaining focus raises 408; losing focus is ignored.
		if (rowListener != null && v == numberEdit && hasFocus) {
			rowListener.onRowAction(408, anchorView, null);
		}
	}
}
