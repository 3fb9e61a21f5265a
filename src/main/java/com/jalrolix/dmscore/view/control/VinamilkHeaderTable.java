/*
 * Builds a single header TableRow at run time from parallel arrays of widths and titles, plus
 * optional blank width cells and a checkbox column. Text cells and the checkbox report clicks to
 * actionListener with action code 54. A text cell sends its child index in the row as an Integer,
 * and the checkbox sends "1" or "0" as a String. uncheckLastCheckBox and checkLastCheckBox expect
 * the checkbox column to be the last child added.
 */
package com.jalrolix.dmscore.view.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.kirin.R;

public class VinamilkHeaderTable extends LinearLayout
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/** table row containing the header cells */
	private TableRow headerRow;
	/** listener to send event */
	private ItemClickListener actionListener;

	private TextView createWidthCell(int width, int resource) {
		// The style resource goes in as the defStyleAttr argument of the three-argument TextView
		// constructor; the width is given in dp.
		TextView cell = new TextView(getContext(), null, resource);
		cell.setWidth(DialogUtils.dpToPx(width));
		return cell;
	}

	private TextView createTextCell(int width, String text, int textColor,
			int backgroundColor) {
		TextView cell = new TextView(getContext());
		TableRow.LayoutParams params = new TableRow.LayoutParams();
		params.width = DialogUtils.dpToPx(width);
		params.height = LinearLayout.LayoutParams.MATCH_PARENT;
		// Margins of one pixel on every side leave gaps between neighbouring cells; widths and
		// heights go through dpToPx, but margins do not.
		params.bottomMargin = 1;
		params.topMargin = 1;
		params.leftMargin = 1;
		params.rightMargin = 1;
		cell.setLayoutParams(params);
		// Cells are at least 35 dp tall, with 5 dp of padding at top and bottom.
		cell.setMinHeight(DialogUtils.dpToPx(35));
		cell.setText(text);
		cell.setPadding(0, DialogUtils.dpToPx(5), 0, DialogUtils.dpToPx(5));
		cell.setTextColor(textColor);
		cell.setBackgroundColor(backgroundColor);
		cell.setTypeface(null, Typeface.BOLD);
		cell.setGravity(Gravity.CENTER);
		return cell;
	}

	private View createCheckBoxCell(int width, int backgroundColor) {
		LinearLayout cell = new LinearLayout(getContext());
		TableRow.LayoutParams params = new TableRow.LayoutParams();
		params.width = DialogUtils.dpToPx(width);
		params.height = LinearLayout.LayoutParams.MATCH_PARENT;
		params.bottomMargin = 1;
		params.topMargin = 1;
		params.leftMargin = 1;
		params.rightMargin = 1;
		cell.setLayoutParams(params);
		cell.setBackgroundColor(backgroundColor);

		// The CheckBox sits inside a LinearLayout that carries the cell width and background;
		// clicks come from the CheckBox itself, which is not a direct child of headerRow.
		CheckBox cb = new CheckBox(getContext());
		params = new TableRow.LayoutParams();
		params.width = DialogUtils.dpToPx(width);
		params.height = LinearLayout.LayoutParams.MATCH_PARENT;
		params.leftMargin = DialogUtils.dpToPx(15);
		cb.setButtonDrawable(R.drawable.checkbox_selector);
		cb.setLayoutParams(params);
		cb.setPadding(0, DialogUtils.dpToPx(0), 0, DialogUtils.dpToPx(0));
		cb.setBackgroundColor(backgroundColor);
		cb.setGravity(Gravity.CENTER_VERTICAL);
		// Clicks, not onCheckedChanged, drive the listener, so setChecked from checkLastCheckBox
		// or uncheckLastCheckBox sends no event.
		cb.setOnClickListener(this);

		cell.addView(cb);
		return cell;
	}

	public VinamilkHeaderTable(Context context) {
		super(context);
		initView(context);
	}

	public VinamilkHeaderTable(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public VinamilkHeaderTable(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.layout_vinamilk_table_header,
				this);

		// headerRow is the one container that every add, count and clear method works on.
		headerRow = (TableRow) view.findViewById(R.id.table);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	public void addCheckBoxColumn(int width, int backgroundColor) {
		headerRow.addView(createCheckBoxCell(width, backgroundColor));
	}

	/**
	 * <p>add empty cells with the given widths and style</p>
	 *
	 * @param widthList
	 */
	public void addWidthCells(int[] widthList, int res) {
		// The res style is applied to every cell; these cells get no click listener.
		int size = widthList.length;
		for (int i = 0; i < size; i++) {
			TextView cell = createWidthCell(widthList[i], res);
			headerRow.addView(cell);
		}
	}

	/**
	 * <p>add text view to header with default style</p>
	 */
	public void addTextColumns(int[] widthList, String[] textList) {
		// widthList sets the column count; textList must be at least as long, or the index throws
		// ArrayIndexOutOfBoundsException.
		int size = widthList.length;
		for (int i = 0; i < size; i++) {
			int widthDp = widthList[i];
			TextView cell = createTextCell(widthDp, textList[i],
					Color.WHITE, ColorUtils.getColor(R.color.BLACK));
			cell.setOnClickListener(this);
			headerRow.addView(cell);
		}
	}

	/**
	 * <p>add text view to header with custom style</p>
	 */
	public void addStyledTextColumns(int[] widthList, String[] titleList,
			int textColor, int backgroundColor) {
		int size = widthList.length;
		for (int i = 0; i < size; i++) {
			TextView cell = createTextCell(widthList[i], titleList[i],
					textColor, backgroundColor);
			cell.setOnClickListener(this);
			headerRow.addView(cell);
		}
	}

	public void addColumn(View view) {
		headerRow.addView(view);
	}

	public int getColumnCount() {
		// Counts every child, including width cells, checkbox cells and views added through
		// addColumn.
		return headerRow.getChildCount();
	}

	public ItemClickListener getActionListener() {
		return actionListener;
	}

	public void clearColumns() {
		headerRow.removeAllViews();
	}

	public void uncheckLastCheckBox() {
		// On an empty row getChildAt(-1) returns null and nothing happens; otherwise the last
		// child must be a checkbox cell, or the casts throw ClassCastException.
		if (headerRow.getChildAt(headerRow.getChildCount() - 1) != null) {
			LinearLayout linnear = (LinearLayout) headerRow.getChildAt(headerRow.getChildCount() - 1);
			((CheckBox) linnear.getChildAt(0)).setChecked(false);
		}
	}

	public void checkLastCheckBox() {
		if (headerRow.getChildAt(headerRow.getChildCount() - 1) != null) {
			LinearLayout linnear = (LinearLayout) headerRow.getChildAt(headerRow.getChildCount() - 1);
			((CheckBox) linnear.getChildAt(0)).setChecked(true);
		}
	}

	/**
	 * @param actionListener the actionListener to set
	 */
	public void setActionListener(ItemClickListener actionListener) {
		this.actionListener = actionListener;
	}

	@Override
	public void onClick(View v) {
		int numCells = headerRow.getChildCount();
		int colIdx = 0;
		// Matches v against direct children only. A CheckBox is nested in its wrapper, so colIdx
		// stays 0 for it, and its branch does not use colIdx. Example: with a checkbox cell
		// followed by three text cells, clicking the second text cell gives colIdx 2.
		for (int i = 0; i < numCells; i++) {
			if (v == headerRow.getChildAt(i)) {
				colIdx = i;
			}
		}

		// Without an actionListener, clicks are dropped.
		if (actionListener != null) {
			if (v instanceof CheckBox) {
				int checked = 0;
				if (((CheckBox) v).isChecked()) {
					checked = 1;
				}
				actionListener.onItemAction(54,
						this, String.valueOf(checked));
			} else {
				actionListener.onItemAction(54,
						this, colIdx);
			}
		}
	}
}
