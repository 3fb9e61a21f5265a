/*
 * A row view whose inflated layout holds a container for cells. Each add method binds the given
 * TestCellView through the matching bind call and then appends it, so cells appear in the order
 * they are added.
 */
package com.jalrolix.dmscore.view.tbhv.testtable;

import android.content.Context;
import android.widget.LinearLayout;

import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.dmscore.view.tbhv.testtable.TestTableFragment.CellData;
import com.jalrolix.dmscore.view.tbhv.testtable.TestTableFragment.RowData;
import com.jalrolix.kirin.R;

public class TestRowView extends TableRowView {

    LinearLayout headerLayout;


    public TestRowView(Context context) {
        super(context, R.layout.layout_test_table_view_row);
        headerLayout = (LinearLayout) findViewById(R.id.llHeader);
    }

    /**
     * The cell is bound before addView, so its visibility and height are already set when the row
     * first lays it out.
     */
    public void addCell(TestCellView cell, CellData cellData, RowData groupData,  boolean isNameCell) {
        cell.bindCell(cellData, groupData, isNameCell);
        headerLayout.addView(cell);
    }

    public void addHeaderCell(TestCellView cell,  boolean isNameCell, CellData cellData) {
        cell.bindHeader(cellData, isNameCell);
        headerLayout.addView(cell);
    }

}
