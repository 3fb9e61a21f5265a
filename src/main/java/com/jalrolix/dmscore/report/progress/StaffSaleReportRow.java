/*
 * Draws one row of the staff sales report as a hand-built TableRow. A code and a name cell come
 * from an inflated layout. After them, each category adds three cells created in code for plan,
 * done and progress percent. bindReport and bindReportBold differ only in that the bold variant
 * blanks the code and bolds the name and all cells. setActionId turns the name into a link whose
 * clicks reach the listener with the bound ObjectInfo, while a click on the inner row only hides
 * the keyboard.
 */
package com.jalrolix.dmscore.report.progress;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.StaffSaleItem;
import com.jalrolix.dmscore.model.report.ObjectInfo;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

public class StaffSaleReportRow extends TableRow implements OnClickListener {
	// row cha
	private TableRow rowLayout;
	public TextView nameView;
	public TextView codeView;
	public LinearLayout cellsLayout;

	ObjectInfo currentReport;

	/**
	 * Kept so onClick can cast it to GlobalBaseActivity when hiding the keyboard.
	 */
	Context context;

	protected RowListener listener;
	public View rootView;
	public static final int VIEW_TYPE_STAFF = 0;
	public static final int VIEW_TYPE_SUMMARY = 1;
	/**
	 * Stays 0 until setActionId is called, and is sent as the action code on name clicks.
	 */
	private int actionId;

	public static final int FLAG_NONE = 0;
	public static final int FLAG_SELECTED = 1;

	public StaffSaleReportRow(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout's views directly to this row.
		rootView = inflater.inflate(R.layout.layout_gsnpp_report_staff_sale_row, this);
		rowLayout = (TableRow) rootView.findViewById(R.id.row);
		rowLayout.setOnClickListener(this);
		codeView = (TextView) rootView.findViewById(R.id.tvNPPCode);
		nameView = (TextView) rootView.findViewById(R.id.tvTenGSNPP);
		cellsLayout = (LinearLayout) rootView.findViewById(R.id.llCatList);
	}

	/**
	 * The width is given in dp and converted to pixels, with a 1 dp margin on every side.
	 * LayoutParams resolves to TableRow.LayoutParams because this class extends TableRow.
	 * Duplicating the parent state lets each cell follow the row's pressed or selected background.
	 */
	private TextView createCell(int width, String s, int color, int typeFace) {
		TextView v = new TextView(this.getContext());
		LayoutParams attrs = new LayoutParams();
		attrs.width = DialogUtils.dpToPx(width);
		attrs.height = LayoutParams.MATCH_PARENT;
		attrs.setMargins(DialogUtils.dpToPx(1), DialogUtils.dpToPx(1), DialogUtils.dpToPx(1),
				DialogUtils.dpToPx(1));
		v.setLayoutParams(attrs);
		v.setDuplicateParentStateEnabled(true);
		v.setBackgroundResource(R.drawable.style_row_default);
		v.setText(s);
		v.setTextColor(color);
		v.setTypeface(null, typeFace);
		v.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		v.setPadding(DialogUtils.dpToPx(2), DialogUtils.dpToPx(0), DialogUtils.dpToPx(3),
				DialogUtils.dpToPx(0));
		return v;
	}

	public RowListener getListener() {
		return listener;
	}

	/**
	 * Appends cells to cellsLayout without clearing it, so binding the same row twice repeats the
	 * category cells.
	 */
	public void bindReport(ObjectInfo report, double sotargetProgress) {
		this.currentReport = report;
		codeView.setText(report.code);
		nameView.setText(report.name);

		int size = report.catList.size();
		for (int i = 0; i < size; i++) {
			StaffSaleItem cat = report.catList.get(i);
			// Plan and done are rounded to the nearest whole number before formatting, so 1234.5
			// shows as 1235.
			TextView t = createCell(100, StringUtils.formatLong(Math.round(cat.amountPlan)),
					ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);
			TextView d = createCell(100, StringUtils.formatLong(Math.round(cat.amountDone)),
					ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);
			cellsLayout.addView(t);
			cellsLayout.addView(d);

			int progressColor = ColorUtils.getColor(R.color.BLACK);

			// Progress strictly below the target turns red. For a target of 80, progress 79.9 is
			// red and exactly 80 stays black.
			if (cat.amountProgress < sotargetProgress) {
				progressColor = ColorUtils.getColor(R.color.RED);
			}

			TextView prog = createCell(60, StringUtils.formatDouble(cat.amountProgress) + "%",
					progressColor, Typeface.NORMAL);
			cellsLayout.addView(prog);
			// Categories at odd indexes (1, 3, ...) get a shaded background on all three cells,
			// giving alternating column bands.
			if (i % 2 == 1) {
				t.setBackgroundColor(ColorUtils
						.getColor(R.color.COLOR_COLUM_REPORT_REMAIN));
				d.setBackgroundColor(ColorUtils
						.getColor(R.color.COLOR_COLUM_REPORT_REMAIN));
				prog.setBackgroundColor(ColorUtils
						.getColor(R.color.COLOR_COLUM_REPORT_REMAIN));
			}
		}
	}

	/**
	 * Same cell layout as bindReport, but the code cell is blank, the name is bold and every cell
	 * is bold.
	 */
	public void bindReportBold(ObjectInfo report, double sotargetProgress) {
		this.currentReport = report;
		codeView.setText("");
		nameView.setText(report.name);
		nameView.setTypeface(null, Typeface.BOLD);

		int size = report.catList.size();
		for (int i = 0; i < size; i++) {
			StaffSaleItem cat = report.catList.get(i);
			TextView t = createCell(100, StringUtils.formatLong(Math.round(cat.amountPlan)),
					ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);
			TextView d = createCell(100, StringUtils.formatLong(Math.round(cat.amountDone)),
					ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);
			cellsLayout.addView(t);
			cellsLayout.addView(d);

			int progressColor = ColorUtils.getColor(R.color.BLACK);

			if (cat.amountProgress < sotargetProgress) {
				progressColor = ColorUtils.getColor(R.color.RED);
			}

			TextView prog = createCell(60, StringUtils.formatDouble(cat.amountProgress) + "%",
					progressColor, Typeface.BOLD);
			cellsLayout.addView(prog);
			if (i % 2 == 1) {
				t.setBackgroundColor(ColorUtils
						.getColor(R.color.COLOR_COLUM_REPORT_REMAIN));
				d.setBackgroundColor(ColorUtils
						.getColor(R.color.COLOR_COLUM_REPORT_REMAIN));
				prog.setBackgroundColor(ColorUtils
						.getColor(R.color.COLOR_COLUM_REPORT_REMAIN));
			}
		}
	}

	/**
	 * Colours the name as a link and binds its click. Until this is called, this class does not
	 * bind name clicks.
	 */
	public void setActionId(int actionId) {
		this.actionId = actionId;
		nameView.setTextColor(ColorUtils.getColor(R.color.COLOR_LINK));
		ViewAccessController.getInstance().bindClickListener(nameView, this);
	}

	public void setListener(RowListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// A row click only hides the keyboard. If context is null it falls through, but the name
		// check then fails, so nothing happens.
		if (v == rowLayout) {
			if (context != null) {
				DialogUtils.hideKeyboard((GlobalBaseActivity) context);
				return;
			}
		}
		// Sends the stored action id, the name view and the last bound report when a listener is
		// set.
		if (v == nameView) {
			if (listener != null) {
				listener.onRowAction(actionId, v, this.currentReport);
			}
		}
	}
}
