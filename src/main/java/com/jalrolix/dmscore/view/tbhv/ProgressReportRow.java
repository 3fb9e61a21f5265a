/*
 * Builds one row of a progress report table. The constructor inflates one of four layouts, chosen
 * by the summary flag and the type. For detail rows it also fetches the code and supervisor cells
 * through ViewAccessController and sends their clicks to this row. One bind method then fills the
 * row: it swaps a title cell for a new cell whose width shrinks as level columns are added,
 * appends one 70dp "achieved/total" cell per level to levelLayout, and sets the total. onClick
 * passes clicks on the code or supervisor cell to the RowListener, together with the bound data.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.ReportGroup;
import com.jalrolix.dmscore.model.report.ReportRowData;
import com.jalrolix.dmscore.model.report.ReportSummary;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

public class ProgressReportRow extends TableRow implements View.OnClickListener{
	/**
	 * Selects both the layout and the action codes in the constructor; any other value inflates
	 * nothing and leaves inflatedView null.
	 */
	public static final int TYPE_NPP = 0;
	public static final int TYPE_NVBH = 1;
	
	/**
	 * These have the same values as TYPE_NPP and TYPE_NVBH, so the constructor cannot tell them
	 * apart.
	 */
	public static final int TYPE_NPP_SUMMARY = 0;
	public static final int TYPE_NVBH_SUMMARY = 1;
	/**
	 * Set only by bindNppRow and bindProgramRow and passed to the listener on click; the summary
	 * binds leave it null.
	 */
	ReportRowData rowData;
	protected RowListener rowListener;
	/** view root cua row */
	private View inflatedView;
	/** code and title repersent*/ 
	public TextView codeText;
	/** quantity of each level */
	public LinearLayout levelLayout;
	/** total value */
	public TextView totalText;
	
	/**
	 * Assigned only for detail rows; in summary rows it and codeText stay null, so onClick never
	 * matches there.
	 */
	public TextView supervisorText;

	public ProgressReportRow(Context context, boolean isSummary, int type){
		super(context);
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (isSummary) {
			if (type == TYPE_NPP) {
				inflatedView = vi.inflate(R.layout.layout_tbhv_dis_pro_com_prog_report_row_sum,this);
			} else if (type == TYPE_NVBH) {
				inflatedView = vi.inflate(R.layout.layout_tbhv_dis_pro_com_prog_report_row_npp_sum,this);
			}
			
		} else {
			
			if (type == TYPE_NPP) {
				inflatedView = vi.inflate(R.layout.layout_tbhv_dis_pro_com_prog_report_row,this);
			} else if (type == TYPE_NVBH) {
				inflatedView = vi.inflate(R.layout.layout_tbhv_dis_pro_com_prog_report_npp_row,this);
			}
		}
		
		if(!isSummary){
			// Summary rows get no click wiring. The inner row with id row also sends its clicks to
			// onClick, but onClick ignores every view except the code and supervisor cells.
			TableRow row = (TableRow) inflatedView.findViewById(R.id.row);
			row.setOnClickListener(this);
			if (type == TYPE_NPP) {
				// The NPP layout wires clicks on both the code and supervisor cells; the NVBH
				// branch below wires only the code cell.
				codeText = ((TextView) ViewAccessController.getInstance().setupHiddenView(inflatedView, R.id.tvNPPCode, AccessCodes.ActionCode.TBHV_BAOCAO_CHUONGTRINHTRUNGBAY_TVMANPP));
				supervisorText = ((TextView) ViewAccessController.getInstance().setupHiddenView(inflatedView, R.id.tvTenGSNPP, AccessCodes.ActionCode.TBHV_BAOCAO_CHUONGTRINHTRUNGBAY_TVMANPP));;
				ViewAccessController.getInstance().bindClickListener(supervisorText, this);
			} else if (type == TYPE_NVBH) {
				codeText = (TextView) ViewAccessController.getInstance().setupHiddenView(inflatedView, R.id.tvNPPCode, AccessCodes.ActionCode.TBHV_BAOCAO_CHUONGTRINHTRUNGBAY_CTTBTHEONVBH_MANV);
				supervisorText = (TextView) ViewAccessController.getInstance().setupHiddenView(inflatedView, R.id.tvTenGSNPP, AccessCodes.ActionCode.TBHV_BAOCAO_CHUONGTRINHTRUNGBAY_TVMANPP);
			}
			ViewAccessController.getInstance().bindClickListener(codeText, this);
		}
		// Looked up for every kind of row; each bind method appends its level cells into
		// levelLayout without clearing it, so a second bind call adds a second set.
		totalText = (TextView) inflatedView.findViewById(R.id.tvTotal);
		levelLayout = (LinearLayout) inflatedView.findViewById(R.id.layoutLevel);
	}

	/**
	 * layoutWidth is in dp and converted to pixels; each cell fills the row height and has a 1dp
	 * margin on every side.
	 */
	protected TextView createCell(int layoutWidth, String text, int textColor, int typeFace) {
		TextView item = new TextView(this.getContext());
		TableRow.LayoutParams params = new TableRow.LayoutParams();
		params.width = DialogUtils.dpToPx(layoutWidth);
		params.height = LayoutParams.MATCH_PARENT;
		params.setMargins(DialogUtils.dpToPx(1), DialogUtils.dpToPx(1), DialogUtils.dpToPx(1), DialogUtils.dpToPx(1));
		item.setLayoutParams(params);
		// Lets the cell's background follow the row's pressed state, so the whole row highlights
		// together.
		item.setDuplicateParentStateEnabled(true);
		item.setBackgroundResource(R.drawable.style_row_default);
		item.setText(text);
		item.setTextColor(textColor);
		// typeFace is a Typeface style such as NORMAL or BOLD, applied to the default font family.
		item.setTypeface(null, typeFace);
		item.setGravity(Gravity.CENTER);
		return item;
	}
	
	public RowListener getRowListener() {
		return rowListener;
	}

	/** 
	 * copy du lieu cua column dau vao table row va update lai layout
	 * create new cell and add to row
	 * GIam width cua codetext va title text de show cho nhug cai cell moi add vao
	 * */
	public void bindNppRow(ReportRowData rowData, ArrayList<String> listLevel, double width){
		this.rowData=rowData;
		int colorTitle = ColorUtils.getColor(R.color.BLACK);
		codeText.setText(rowData.code);
		supervisorText.setText(rowData.supervisorName);
		// inflate with this as the root returns this, so inflatedView is the row itself and child
		// 0 is the inner row that holds the cells.
		TableRow header_row = (TableRow) ((TableRow) inflatedView).getChildAt(0);
		// The new supervisor cell is put back at index 1 so the column order stays the same.
		header_row.removeViewAt(1);
		// With 3 levels the width is 650 - 210 = 440dp. With 1 level it would be 580 and is capped
		// to 548; with 7 levels it would be 160 and is raised to 200.
		int titleWidth = 650 - listLevel.size()*70;
		if (titleWidth > 548) {
			titleWidth = 548;
		}
		if (titleWidth < 200) {
			titleWidth = 200; 
		}
		// This replaces the supervisorText field, so the new cell is wired to this row again
		// and onClick still matches the supervisor cell.
		supervisorText = createCell(titleWidth, rowData.supervisorName ,colorTitle,Typeface.NORMAL);
		supervisorText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		supervisorText.setPadding(5, 0, 0, 0);
		supervisorText.setOnClickListener(this);
		header_row.addView(supervisorText, 1);
		for(int i=0;i<listLevel.size();i++){
			colorTitle = ColorUtils.getColor(R.color.BLACK);
			// Only the size of listLevel is used; rowData.items must hold at least that many
			// entries.
			TextView item = createCell(70, rowData.items.get(i).achieved+"/"+rowData.items.get(i).total, colorTitle,Typeface.NORMAL);
			levelLayout.addView(item);
		}
		totalText.setText(rowData.total.achieved+"/"+rowData.total.total);
	}
	
	/** 
	 * copy du lieu cua column dau vao table row va update lai layout
	 * create new cell and add to row
	 * GIam width cua codetext va title text de show cho nhug cai cell moi add vao
	 * */
	public void bindProgramRow(ReportRowData rowData, ArrayList<String> listLevel, double width){
		this.rowData=rowData;
		codeText.setText(rowData.code+" - "+rowData.title);
		TableRow header_row = (TableRow) ((TableRow) inflatedView).getChildAt(0);
		// The code cell at index 0 is replaced in place and becomes the new codeText, which keeps
		// onClick matching it.
		header_row.removeViewAt(0);
		// With 2 levels the width is 852 - 140 = 712dp. With 8 levels it would be 292 and is
		// raised to 302.
		int titleWidth = 852 - listLevel.size()*70;
		if (titleWidth > 750) {
			titleWidth = 750;
		} else if (titleWidth < 302) {
			titleWidth = 302;
		}
		int colorTitle = ColorUtils.getColor(R.color.COLOR_LINK);
		codeText = createCell(titleWidth, rowData.code +" - "+rowData.title,colorTitle,Typeface.NORMAL);
		codeText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		codeText.setPadding(5, 0, 0, 0);
		codeText.setOnClickListener(this);
		header_row.addView(codeText,0);
		for(int i=0;i<listLevel.size();i++){
			colorTitle = ColorUtils.getColor(R.color.BLACK);
			TextView item = createCell(70, rowData.items.get(i).achieved+"/"+rowData.items.get(i).total, colorTitle,Typeface.NORMAL);
			levelLayout.addView(item);
		}
		totalText.setText(rowData.total.achieved+"/"+rowData.total.total);
	}
	
	/** 
	 * bind summaryTotal
	 * GIam width cua codetext de show cho nhug cai cell moi add vao
	 * va them 1 cell de code them 1 cell Total add to row
	 * */
	public void bindResultTotal(ReportSummary summaryData, double width){
		int colorTitle = ColorUtils.getColor(R.color.BLACK);
		// Same formula as bindProgramRow but with a floor of 402: for example, 7 columns give 362,
		// which becomes 402.
		int titleWidth = 852 - summaryData.columns.size()*70;
		if (titleWidth > 750) {
			titleWidth = 750;
		} else if (titleWidth < 402) {
			titleWidth = 402;
		}
		TextView title_text = createCell(titleWidth, StringUtils.getString(R.string.TEXT_HEADER_TABLE_RESULT_TOTAL),colorTitle,Typeface.BOLD);
		TableRow header_row = (TableRow) ((TableRow) inflatedView).getChildAt(0);
		header_row.removeViewAt(0);
		header_row.addView(title_text,0);
		for(int i=0;i<summaryData.columns.size();i++){
			colorTitle = ColorUtils.getColor(R.color.BLACK);
			TextView item = createCell(70, summaryData.items.get(i).achieved+"/"+summaryData.items.get(i).total, colorTitle,Typeface.BOLD);
			levelLayout.addView(item);
		}
		//va set layout cua total layout
		colorTitle = ColorUtils.getColor(R.color.BLACK);
		// With 1 column the width is 200 - 74 = 126dp; with 2 or more it would drop below 90 and
		// is held at 90.
		int totalWidth = 200 - summaryData.columns.size()*74;
		if (totalWidth < 90) {
			totalWidth = 90;
		}
		// Level cells go into levelLayout, not header_row, so after the title swap index 2 is
		// still the old total slot; the new total cell is added at the end of the row.
		header_row.removeViewAt(2);
		// Reassigning the field means later uses of totalText refer to this new cell, not the one
		// looked up in the constructor.
		totalText = createCell(totalWidth, summaryData.total.achieved+"/"+summaryData.total.total,colorTitle,Typeface.BOLD);
		header_row.addView(totalText);
		totalText.setText(summaryData.total.achieved+"/"+summaryData.total.total);
	}
	
	/** 
	 * bind summaryTotal
	 * GIam width cua codetext de show cho nhug cai cell moi add vao
	 * va them 1 cell de code them 1 cell Total add to row
	 * */
	public void bindResultSummary(ReportGroup summaryData, double width){
		int colorTitle = ColorUtils.getColor(R.color.BLACK);
		// Same steps as bindResultTotal, except the title width floor is 302, as in
		// bindProgramRow.
		int titleWidth = 852 - summaryData.columns.size()*70;
		if (titleWidth > 750) {
			titleWidth = 750;
		} else if (titleWidth < 302) {
			titleWidth = 302;
		}
		TextView title_text = createCell( titleWidth, StringUtils.getString(R.string.TEXT_HEADER_TABLE_RESULT_TOTAL), colorTitle, Typeface.BOLD);
		TableRow header_row = (TableRow) ((TableRow) inflatedView).getChildAt(0);
		header_row.removeViewAt(0);
		header_row.addView(title_text,0);
		for(int i=0;i<summaryData.columns.size();i++){
			colorTitle = ColorUtils.getColor(R.color.BLACK);
			TextView item = createCell(70, summaryData.items.get(i).achieved+"/"+summaryData.items.get(i).total, colorTitle,Typeface.BOLD);
			levelLayout.addView(item);
		}
		//va set layout cua total layout
		colorTitle = ColorUtils.getColor(R.color.BLACK);
		int totalWidth = 200 - summaryData.columns.size()*74;
		if (totalWidth < 90) {
			totalWidth = 90;
		}
		header_row.removeViewAt(2);
		totalText = createCell(totalWidth, summaryData.total.achieved +"/"+summaryData.total.total ,colorTitle,Typeface.BOLD);
		header_row.addView(totalText);
		totalText.setText(summaryData.total.achieved+"/"+summaryData.total.total);
	}
		
	/**
	 * set rowlistener of this row 
	 * */
	public void setRowListener(RowListener rowListener) {
    	this.rowListener = rowListener;
	}
	
	@Override
	public void onClick(View v) {
		// Action 0 means the code cell and 1 the supervisor cell. Because the comparison uses the
		// current fields, it also matches cells that a bind method created to replace the
		// originals.
		if(rowListener != null){
			if(v == codeText){
				rowListener.onRowAction(0, v, rowData);
			}else if(v == supervisorText){
				rowListener.onRowAction(1, v, rowData);
			}
		}
	}

}
