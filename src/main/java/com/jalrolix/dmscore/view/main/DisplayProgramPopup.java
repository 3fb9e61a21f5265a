/*
 * Builds a popup that lists DisplayProgram entries in a two-column table under a title and an
 * optional caption, and turns taps into numeric action codes for an ActionListener. The
 * constructor inflates the layout, finds the child views and writes the table header. setRows then
 * stores the list and passes it to showRows, which creates one DisplayProgramRow per entry with
 * this popup as the row's RowListener. Row taps come back through onRowAction and the two image
 * buttons through onClick, and both end in listener.onAction.
 */
package com.jalrolix.dmscore.view.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.ActionListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.DisplayProgram;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.VinamilkTableView;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.List;

public class DisplayProgramPopup extends LinearLayout implements RowListener, View.OnClickListener {
	public View popupView;
	LinearLayout tableLayout;
	LinearLayout menuLayout;
	VinamilkTableView programTable;
	TextView titleView;
	TextView captionView;
	TextView locationButton;
	TextView ctttButton;
	ArrayList<DisplayProgram> rows;

	private GlobalBaseActivity activity;
	protected ActionListener listener;

	/**
	 * The header titles are paired by position with the two style values, so adding a column means
	 * growing both arrays together.
	 */
	private void initTableHeader(View view) {
		String[] header = {
				StringUtils.getString(R.string.TEXT_SHORT_CODE_KEY_SHOP),
				StringUtils.getString(R.string.TEXT_SHORT_NAME_KEY_SHOP)};
		int[] style = new int[] { 140, 294 };
		programTable.getHeader().addStyledTextColumns(style, header,
				ColorUtils.getColor(R.color.BLACK),
				ColorUtils.getColor(R.color.TABLE_HEADER_BG));

	}

	public DisplayProgramPopup(Context context, ActionListener list) {
		super(context);
		// The context must be a GlobalBaseActivity or this cast throws ClassCastException; the
		// activity is then the context for every new row.
		activity = (GlobalBaseActivity) context;
		listener = list;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated layout to the popup itself, so the
		// findViewById calls below search the popup's own children.
		popupView = (LinearLayout) inflater.inflate(
				R.layout.layout_popup_display_program, this);

		titleView = (TextView) popupView.findViewById(R.id.tvTitle);
		captionView = (TextView) popupView.findViewById(R.id.tvCaption);
		locationButton = (TextView) popupView
				.findViewById(R.id.tvImageLocation);
		locationButton.setOnClickListener(this);
		ctttButton = (TextView) popupView
				.findViewById(R.id.tvImageCTTB);
		ctttButton.setOnClickListener(this);

		programTable = (VinamilkTableView) popupView
				.findViewById(R.id.tbTableList);
		tableLayout = (LinearLayout) popupView.findViewById(R.id.llTableDP);
		menuLayout = (LinearLayout) popupView.findViewById(R.id.llMenuPopup);
		initTableHeader(popupView);
	}

	/**
	 * The table area is made visible first and hidden again for a null or empty list; in that case
	 * setRows is not called, so programTable keeps the rows it last received.
	 */
	public void showRows(ArrayList<DisplayProgram> lst) {
		tableLayout.setVisibility(View.VISIBLE);
		if(lst != null && lst.size() > 0) {
			List<TableRow> views = new ArrayList<TableRow>();
			for (int i = 0, size = lst.size(); i < size; i++) {
				DisplayProgramRow row = new DisplayProgramRow(activity);
				DisplayProgram item = lst.get(i);
				row.setListener(this);
				row.bind(item);
				views.add(row);
			}
			programTable.setRows(views);
		} else {
			tableLayout.setVisibility(View.GONE);
		}
	}
	
	public void setCaption(CharSequence title) {
		captionView.setText(title);
		captionView.setVisibility(View.VISIBLE);
	}
	
	public void setRows(ArrayList<DisplayProgram> lst) {
		rows = lst;
		showRows(lst);
	}

	@Override
	public void onRowClick(View child, Object data) {
	}

	/**
	 * Whatever action value the row sends is replaced by action code 3, and the row's data goes
	 * with it; nothing is sent without an ActionListener.
	 */
	@Override
	public void onRowAction(int action, View child, Object data) {
		if (listener != null) {
			listener.onAction(3, data);
		}
	}

	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}
	
	/**
	 * The location button sends code 1 and the other image button code 2, both with null data;
	 * taps on any other view are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvImageLocation:
			if (listener != null) {
				listener.onAction(1, null);
			}
			break;
		case R.id.tvImageCTTB:
			if (listener != null) {
				listener.onAction(2, null);
			}
			break;
		
		}		
	}
}
