/*
 * Shows one DisplayProgram as a table row with its code and name, and reports taps on the inner
 * row view to a RowListener together with the bound item. bind must run before a tap for the
 * listener to get non-null data.
 */
package com.jalrolix.dmscore.view.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.DisplayProgram;
import com.jalrolix.kirin.R;

public class DisplayProgramRow extends TableRow implements View.OnClickListener {
	/**
	 * Starts at -1 and is not assigned anywhere in this class, so onRowAction receives it as its
	 * action argument.
	 */
	int position = -1;
	DisplayProgram rowData;
	private TableRow rowView;
	TextView codeView;
	TextView nameView;
	TextView label;
	protected RowListener listener;

	public DisplayProgramRow(Context context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(
				R.layout.layout_popup_display_program_row, this);

		rowView = (TableRow) v.findViewById(R.id.row);
		rowView.setOnClickListener(this);

		codeView = (TextView) v.findViewById(R.id.tvCode);
		nameView = (TextView) v.findViewById(R.id.tvName);
	}
	
	public void bind(DisplayProgram item) {
		rowData = item;
		codeView.setText(item.code);
		nameView.setText(item.name);
	}

	public void setListener(RowListener listen) {
		listener = listen;
	}

	@Override
	public void onClick(View v) {
		// Only the inner row view has this class as its click listener, so taps on other children
		// do not reach the RowListener here.
		if (v == rowView) {
			if (listener != null) {
				listener.onRowAction(position, v, rowData);
			}
		}
	}
}
