/*
 * A table row that lists one staff member's code and name, a variable number of level cells each
 * shown as done/total, and an overall total. The constructor inflates the row layout and looks up
 * its views. Unless the row is read-only, it wires a click on the code cell to this row. bindData,
 * bindTotal or bindLevelTexts then fill the texts and append the level cells. A click on the code
 * cell is passed on as row action 0 together with the bound StaffDto.
 */
package com.jalrolix.dmscore.report.progress;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.ReportItemData;
import com.jalrolix.dmscore.model.report.StaffDto;
import com.jalrolix.dmscore.util.AccessCodes.ActionCode;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

public class ProgressStaffRow extends TableRowView implements View.OnClickListener {

	public TextView
		codeView,
		nameView, totalView; 
	public LinearLayout levelLayout;
	
	StaffDto			rowData;
	protected RowListener	listener;

	public ProgressStaffRow(Context context, boolean readOnly, boolean isHeader) {
		super(context, R.layout.layout_supervisor_report_display_progress_staff_row);
		// The code cell is obtained through ViewAccessController with an action code instead of a
		// plain lookup, and its click listener is bound through the same controller.
		this.codeView = (TextView) ViewAccessController.getInstance().setupHiddenView(this, R.id.tvMaCT, ActionCode.GSNPP_CTTB_CHITIETCTTBTHEONV_CHITIETCTTBTHEOKH);
		this.nameView = (TextView) this.findViewById(R.id.tvTenCT);
		this.totalView = (TextView) this.findViewById(R.id.tvTotal);
		this.levelLayout = (LinearLayout) this.findViewById(R.id.layoutLevel);
		if (!readOnly){
			ViewAccessController.getInstance().bindClickListener(this.codeView, this);
		}
	}
	
	/**
	 * Builds one level cell. Its width is given in dp and converted to pixels, it has a 1dp margin
	 * on the left and top only, and it is at least 35dp high. Through duplicateParentStateEnabled
	 * it follows the row's pressed and selected state.
	 */
	private TextView createCell(int width, String text, int color, int style){
		TextView tv = new TextView(this.getContext());
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(DialogUtils.dpToPx(width), LinearLayout.LayoutParams.MATCH_PARENT);
		param.setMargins(DialogUtils.dpToPx(1), DialogUtils.dpToPx(1), DialogUtils.dpToPx(0), DialogUtils.dpToPx(0));		
		tv.setLayoutParams(param);
		tv.setMinimumHeight(DialogUtils.dpToPx(35));
		tv.setDuplicateParentStateEnabled(true);
		tv.setBackgroundResource(R.drawable.style_row_default);
		tv.setText(text);
		tv.setTextColor(color);
		tv.setTypeface(null, style);
		tv.setGravity(Gravity.CENTER);
		
		return tv;
	}
	
	public RowListener getListener(){
		return this.listener;
	}
	
	public void bindData(StaffDto r) {
		this.rowData = r;
		
		codeView.setText(r.code);
		nameView.setText(r.name);
		
		// Cells are appended to levelLayout and never removed here, so binding the same row twice
		// doubles them. A level with done 3 and total 5 shows as 3/5.
		for(int i=0; i<r.levels.size(); i++){
			ReportItemData levelData = r.levels.get(i);
			this.levelLayout.addView(this.createCell(70, levelData.done+"/"+levelData.total, ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL));
		}
		this.totalView.setText(r.total.done+"/"+r.total.total);
	}
	
	public void bindLevelTexts(ArrayList<String> list){
		for(int i=0; i<list.size(); i++){
			this.levelLayout.addView(this.createCell(70, list.get(i), ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL));
		}
	}
	
	public void bindTotal(StaffDto total){
		this.rowData = total;

		// The total label is passed with the code and name cells to setCellTextsSimple. The level
		// cells are built as in bindData but in bold.
		this.setCellTextsSimple(StringUtils.getString(R.string.TEXT_HEADER_TABLE_RESULT_TOTAL), this.codeView, this.nameView);
		for(int i=0; i<total.levels.size(); i++){
			ReportItemData levelData = total.levels.get(i);
			this.levelLayout.addView(this.createCell(70, levelData.done+"/"+levelData.total, ColorUtils.getColor(R.color.BLACK), Typeface.BOLD));
		}
		this.totalView.setText(total.total.done+"/"+total.total.total);
	}
	
	@Override
	public void onClick(View v) {
		// Only the code cell raises an action, and only once a listener has been set.
		if (this.listener != null) {			
			if (v == this.codeView) {
				this.listener.onRowAction(0, v, this.rowData);
			} 
		}
	}
	
	@Override
	public void setListener(RowListener listener){
		this.listener = listener;
	}

}
