/*
 * Builds a fixed demo table. buildData fills groups with four rows of five computed cells.
 * buildTable then adds one header row, made from the first row's cells, followed by one data row
 * per RowData into the DMSTableView. Both run from onCreateView after the table view has been
 * found, and buildTable reads groups.get(0), so buildData has to run first.
 */
package com.jalrolix.dmscore.view.tbhv.testtable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

public class TestTableFragment extends BaseFragment {

    public static TestTableFragment newInstance(Bundle args) {
        TestTableFragment f = new TestTableFragment();
        f.setArguments(args);
        return f;
    }

    private ViewGroup container;

    DMSTableView table;

    ColumnOptions options = new ColumnOptions();

    ArrayList<RowData> groups = new ArrayList<TestTableFragment.RowData>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment layout is inflated here and handed to super.onCreateView as its content,
        // and the table is looked up inside that inflated layout.
        this.container = (ViewGroup) inflater.inflate(R.layout.layout_test_table_view, container, false);
        View view = super.onCreateView(inflater, this.container, savedInstanceState);
        table = (DMSTableView) this.container.findViewById(R.id.tbTestTableView);
        buildData();
        buildTable();
        return view;
    }

    /**
     * groups is never cleared, so each call appends four more rows. For column j, plan = 10 + 30j
     * and done = 10 + 20j. For example, j = 2 gives plan 70, done 50 and percent 71, while j = 0
     * gives 100.
     */
    public void buildData(){
        options.showName = true;
        options.showPlan = true;
        options.showDone = true;
        options.showPercent = true;
        for (int i = 0; i < 4; i++) {
            RowData row = new RowData();
            row.name = "NPP - " + i;
            for (int j = 0; j < 5; j++) {
                CellData cell = new CellData();
                if (j == 0) {
                    cell.text = "NPP";
                }else {
                    cell.text = "Nganh - " + j;
                }
                cell.plan = 10.0 + j * 30;
                cell.done = 10.0 + j * 20;
                // The int cast truncates the ratio: 50/70*100 = 71.43 becomes 71.
                cell.percent = (int) ((cell.done /cell.plan) * 100);
                row.cells.add(cell);
            }
            groups.add(row);
        }
    }

    /**
     * The header takes its column count from the first row only, so every row is expected to have
     * as many cells as groups.get(0). An empty groups list throws at get(0).
     */
    public void buildTable(){
        TestRowView title = new TestRowView(activity);
        int i = 0;
        for (CellData cell : groups.get(0).cells) {
            TestCellView titleCell = new TestCellView(activity);
            if (i == 0) {
                title.addHeaderCell(titleCell, false, cell);
            }else {
                title.addHeaderCell(titleCell, true, cell);
            }
            i ++;
        }
        title.clearHeaderTexts();
        this.table.addRow(title);

        for (int j = 0; j < groups.size(); j++) {
            TestRowView row = new TestRowView(activity);
            // Only column k = 0 is the name cell and shows the row's name; the other columns show
            // plan, done and percent.
            for (int k = 0; k < groups.get(j).cells.size(); k++) {
                TestCellView cell = new TestCellView(activity);
                CellData cellData = groups.get(j).cells.get(k);
                boolean isNamecell = false;
                if (k == 0) {
                    isNamecell = true;
                }
                row.addCell(cell, cellData, groups.get(j), isNamecell);
            }
            this.table.addRow(row);
        }
    }

    /**
     * name is shown in each row's first cell; cells holds one CellData per column, in column
     * order.
     */
    public class RowData {
        public String name;
        ArrayList<CellData> cells = new ArrayList<TestTableFragment.CellData>();
    }

    /**
     * percent holds done/plan as a whole-number percentage, stored as a double.
     */
    public class CellData {
        public String text;
        public double plan;
        public double done;
        public double percent;
    }

    public class ColumnOptions {
        public boolean showName;
        public boolean showPlan;
        public boolean showDone;
        public boolean showPercent;
    }
}
