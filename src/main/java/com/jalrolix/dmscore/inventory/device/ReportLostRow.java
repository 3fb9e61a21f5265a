/*
 * Shows one device as a table row with its position, code, serial, group and type. The constructor
 * inflates the row, stores the listener and looks up the views. bind fills them for each device
 * and keeps a reference to that device. Tapping the report icon sends row action 392 with the
 * bound device to the listener.
 */
package com.jalrolix.dmscore.inventory.device;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.EquipStatisticRecordDetail;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class ReportLostRow extends TableRowView implements View.OnClickListener {

	private EquipStatisticRecordDetail lostDevice;
	private TextView sttText;
	private TextView codeText;
	private TextView groupText;
	private TextView serialText;
	private TextView typeText;
	private LinearLayout rowLayout;
	private ImageView iconView;
	
	public ReportLostRow(Context context, RowListener listener) {
		super(context, R.layout.layout_report_lost_row);
		this.setListener(listener);
		initViews();
	}
	private void initViews(){
		sttText = (TextView) this.findViewById(R.id.tvSTT);
		codeText = (TextView) this.findViewById(R.id.tvCodeDV);
		serialText = (TextView) this.findViewById(R.id.tvNumSerial);
		groupText = (TextView) this.findViewById(R.id.tvGroupDV);
		typeText = (TextView) this.findViewById(R.id.tvTypeDV);		
		
		// The row layout and the icon are set up through the access controller under the same
		// action code, and only the icon gets the click listener.
		rowLayout = (LinearLayout) ViewAccessController.getInstance().setupHiddenView(
				this, R.id.llReportLost,
				AccessCodes.ActionCode.NVBH_DEVICE_NEXT_INFOR_REPORT_LOST);
		iconView = (ImageView) this.findViewById(R.id.ivReportLost);
		iconView = (ImageView) ViewAccessController.getInstance().setupGoneView(
				this, R.id.ivReportLost,
				AccessCodes.ActionCode.NVBH_DEVICE_NEXT_INFOR_REPORT_LOST);
		ViewAccessController.getInstance().bindClickListener(iconView, this);
	}
    /**
     * The position is shown exactly as given, with no offset added. The background is reset on
     * every bind, so a reused row does not keep an earlier style.
     */
    public void bind(int position, EquipStatisticRecordDetail lostDevice) {
    	this.lostDevice=lostDevice;
		sttText.setText(String.valueOf(position));
		codeText.setText(String.valueOf(lostDevice.code));
		if(!StringUtils.isEmpty(lostDevice.serial))
			serialText.setText(String.valueOf(lostDevice.serial));
		else serialText.setText("");
		serialText.setText(String.valueOf(lostDevice.serial));
		groupText.setText(String.valueOf(lostDevice.equipGroupName));
		typeText.setText(String.valueOf(lostDevice.equipCategoryName));
		rowLayout.setBackgroundResource(R.drawable.style_row_default);
	}

	@Override
	public void onClick(View v) {
		// The device sent is whichever was bound last, so bind must run before a tap can report
		// anything useful.
		if (v == iconView && listener != null) {				
			listener.onRowAction(392, iconView, lostDevice);				
		}
		
	}

}
