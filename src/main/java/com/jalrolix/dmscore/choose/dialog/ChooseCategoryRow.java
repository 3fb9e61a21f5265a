/*
 * A selectable table row for one category. bind fills the serial number, code, name and check
 * state from a CategoryItem. A tap on the checkbox writes the new state back into that same item,
 * then passes the row's fixed position, the checkbox and the item to the RowListener.
 */
package com.jalrolix.dmscore.choose.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.CategoryItem;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class ChooseCategoryRow extends TableRowView {
	TextView sttText;
	CheckBox chooseCheck;
	TextView catCodeText;
	TextView catNameText;
	/**
	 * Passed unchanged as the action argument of every onRowAction call from this row.
	 */
	private final int position;
	CategoryItem category;

	public ChooseCategoryRow(Context context, RowListener callback, int position) {
		super(context, R.layout.layout_choose_cat_export_report_row);
		setListener(callback);
		this.position = position;
		initViews();
	}

	private void initViews(){
		sttText = (TextView) findViewById(R.id.tvSTT);
		chooseCheck = (CheckBox) findViewById(R.id.cbChoose);
		chooseCheck.setOnClickListener(this);
		catCodeText = (TextView) findViewById(R.id.tvCatCode);
		catNameText = (TextView) findViewById(R.id.tvCatName);
	}

	/**
	 * Must run before the checkbox can be tapped, because onClick reads the bound category.
	 */
	public void bind(int stt, CategoryItem o){
		this.category = o;

		sttText.setText(String.valueOf(stt));
		catCodeText.setText(this.category.code);
		catNameText.setText(this.category.name);
		chooseCheck.setChecked(this.category.checked);
		// highlight inactive categories
		if (category.status == 0) {
			setChildrenMinHeight(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view == chooseCheck) {
			// The bound object itself is changed, so any holder of the same CategoryItem sees the
			// new state before the listener runs.
			category.checked = chooseCheck.isChecked();
			listener.onRowAction(position, chooseCheck, category);
		}
	}
}
