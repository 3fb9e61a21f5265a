/*
 * A table cell view whose inflated column layout holds a title text, a content group with three
 * value texts (plan, done, percent) and a divider. The constructor inflates the layout and binds
 * the child views once. After that, one of three bind methods fills the texts and hides either the
 * title or the content group, depending on whether the cell is a name cell, a header cell or a
 * column cell. TestRowView calls bindCell or bindHeader on a cell before it adds that cell to its
 * row.
 */
package com.jalrolix.dmscore.view.tbhv.testtable;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.dmscore.view.tbhv.testtable.TestTableFragment.CellData;
import com.jalrolix.dmscore.view.tbhv.testtable.TestTableFragment.RowData;
import com.jalrolix.kirin.R;

public class TestCellView extends TableRowView {

    TextView titleView;

    TextView planView;

    TextView doneView;

    TextView remainView;

    View divider;

    LinearLayout contentLayout;

    public TestCellView(Context context) {
        super(context, R.layout.layout_test_table_view_column);
        // This must run after super has inflated the column layout, because the child views are
        // looked up inside that layout.
        bindViews();
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        doneView = (TextView) findViewById(R.id.tvDone);
        planView = (TextView) findViewById(R.id.tvPlan);
        remainView = (TextView) findViewById(R.id.tvRemain);
        contentLayout = (LinearLayout) findViewById(R.id.llContent);
        divider = findViewById(R.id.vDivider);
    }

    /**
     * For the name cell, the content group is hidden and the title is stretched to full height to
     * show the row's name. For any other cell, the title is hidden and the content group fills the
     * height. The three values are written in both cases, so a name cell still holds numbers in
     * views that are hidden.
     */
    public void bindCell(CellData cellData, RowData groupData ,boolean isNameCell){
        if (isNameCell) {
            this.contentLayout.setVisibility(View.GONE);
            this.titleView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
            this.titleView.setText(groupData.name);
        }else {
            this.titleView.setVisibility(View.GONE);
            this.contentLayout.getLayoutParams().height = LayoutParams.MATCH_PARENT;
        }
        // Appending "" turns the double into text, so a plan of 70.0 shows as "70.0". The percent
        // value goes into remainView.
        planView.setText(cellData.plan + "");
        doneView.setText(cellData.done + "");
        remainView.setText(cellData.percent + "");
    }

    /**
     * The title gets the cell text and the value views get fixed column labels. buildTable passes
     * false only for the first header cell, so that cell keeps just its title at full height,
     * while every later header cell shows its title above the labels.
     */
    public void bindHeader(CellData cellData, boolean isNameCell){
        titleView.setText(cellData.text);
        planView.setText("CT");
        doneView.setText("KH");
        remainView.setText("%");
        if (!isNameCell) {
            this.contentLayout.setVisibility(View.GONE);
            this.titleView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
        }
    }

    public void bindColumn(CellData cellData, boolean isNameColumn, boolean isLastColumn){
        if (!isNameColumn) {//noi dung
            planView.setText(cellData.plan + "");
            doneView.setText(cellData.done + "");
            remainView.setText(cellData.percent + "");
        }else {
            titleView.setText(cellData.text);
            planView.setText("CT");
            doneView.setText("KH");
            remainView.setText("%");
        }
        // A column that is not the last hides its content group. It gives the divider and the
        // title one shared parameter object: wrap width, full height, and 1px margins on every
        // side except the bottom.
        if (!isLastColumn) {
            this.contentLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            params.setMargins(1, 1, 1, 0);
            this.divider.setLayoutParams(params);
            this.titleView.setLayoutParams(params);
        }
    }
}
