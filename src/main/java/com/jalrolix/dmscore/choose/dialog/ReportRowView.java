/*
 * Builds one row of the dynamic report by appending ReportColumnView cells to the llRow container.
 * bindGroupRow adds a leading title cell and one summary cell per selected header, matching items
 * by object id. bindDetailRow does the same for period headers, matching chart points to each
 * header date at the chosen grouping. Both methods add up plan and done over the matched items
 * and, when the total flag is set, insert a total cell right after the title. The find helpers
 * look up a header or a period by id.
 */
package com.jalrolix.dmscore.choose.dialog;

import android.content.Context;
import android.widget.LinearLayout;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.ChartPoint;
import com.jalrolix.dmscore.model.ReportRowItem;
import com.jalrolix.dmscore.model.report.GroupReport;
import com.jalrolix.dmscore.model.report.ReportItemList;
import com.jalrolix.dmscore.model.report.ReportPeriod;
import com.jalrolix.dmscore.model.report.RowObject;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.dmscore.view.tbhv.testtable.TestCellView;
import com.jalrolix.dmscore.view.tbhv.testtable.TestTableFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.Date;

public class ReportRowView extends TableRowView {
    LinearLayout rowLayout;

    public ReportRowView(Context context, RowListener listener) {
        super(context, R.layout.layout_dynamic_report_row);
        this.listener = listener;

        rowLayout = (LinearLayout) findViewById(R.id.llRow);
    }

    /**
     * The cell is bound before it is added, so it first appears already holding its data.
     */
    public void addCell(TestCellView view, TestTableFragment.CellData cellData, TestTableFragment.RowData rowData, boolean isHeader) {
        view.bindCell(cellData, rowData, isHeader);
        rowLayout.addView(view);
    }

    public void addColumn(ReportColumnView view) {
        rowLayout.addView(view);
    }
    /**
     * Appends a new column that shares this row's listener; the column is left unbound.
     */
    public void addNewColumn(boolean isSB, RowObject column) {
        ReportColumnView view = new ReportColumnView(context, listener);
        rowLayout.addView(view);
    }

    /**
     * Returns the first header whose id matches, or a new empty RowObject when none does, so the
     * result is never null and a miss looks like a default object.
     */
    public RowObject findColumnById(int id, ArrayList<RowObject> headers) {
        RowObject result = new RowObject();
        int size = headers.size();
        for (int i = 0; i < size; i++) {
            if (headers.get(i).id == id) {
                result = headers.get(i);
                break;
            }
        }
        return result;
    }

    /**
     * Does the same lookup as findColumnById over report periods, and a miss returns a new
     * ReportPeriod.
     */
    public ReportPeriod findRowById(int id, ArrayList<ReportPeriod> objects) {
        ReportPeriod result = new ReportPeriod();
        int size = objects.size();
        for (int i = 0; i < size; i++) {
            if (objects.get(i).id == id) {
                result = objects.get(i);
                break;
            }
        }
        return result;
    }

    public void bindGroupRow(GroupReport report, ArrayList<RowObject> objects, ArrayList<RowObject> headers, boolean isBtnTotalClicked, boolean showPlan, boolean showDone, int currentPosition) {
        // The first cell is the row title, built from the report's object id, type and key.
        RowObject total = RowObject.create(report.objectId, report.objectType, report.key, objects);
        ReportColumnView view = new ReportColumnView(context, listener);
        view.bindColumn(total);
        rowLayout.addView(view);

        int mHeaderSize = headers.size();
        double sumPlan = 0, sumDone = 0;
        int index;
        // Unselected headers get no cell, so cell positions follow only the selected headers.
        for (int i = 0; i < mHeaderSize; i++) {
            if (!headers.get(i).selected)
                continue;
            view = new ReportColumnView(context, listener);
            rowLayout.addView(view);
            boolean hasAdd = false;

            int size = report.items.size();
            // Every item is scanned even after a match. If several items share a header id, each
            // one rebinds the same view, so the last one is shown, but all of them are added to
            // the sums.
            for (index = 0; index < size; index++) {
                if (headers.get(i).id == report.items.get(index).objectId) {
                    view.bindSummary(report.items.get(index), showPlan, showDone);
                    hasAdd = true;
                    // running sums are kept rounded to 4 decimals
                    sumPlan += report.items.get(index).plan;
                    // Rounding to 4 decimals keeps floating-point drift out of the totals; for
                    // example, 0.1 + 0.2 gives 0.30000000000000004, which rounds back to 0.3.
                    sumPlan = Math.round(sumPlan * 10000.0) / 10000.0;

                    sumDone += report.items.get(index).done;
                    sumDone = Math.round(sumDone * 10000.0) / 10000.0;
                }
            }
            // A selected header with no matching item still gets a cell, and it shows zeros.
            if (!hasAdd) {
                view.bindSummary(null, showPlan, showDone);
            }
        }

        if (isBtnTotalClicked) {
            view = new ReportColumnView(context, listener);
            ReportRowItem item = new ReportRowItem();
            item.done = sumDone;
            item.plan = sumPlan;
            // The percent is done over plan: plan 200 and done 150 give 75, plan 0 with done 5
            // gives 100, and both 0 give 0.
            if (sumPlan > 0)
                item.percent = (sumDone / sumPlan) * 100;
            else if (sumDone > 0)
                item.percent = 100;
            else
                item.percent = 0;
            view.bindSummary(item, showPlan, showDone);
            // Index 1 places the total right after the title cell and before the per-header cells.
            rowLayout.addView(view, 1);
        }
    }

    public void bindDetailRow(ReportItemList report, ArrayList<RowObject> objects, ArrayList<ReportPeriod> headers, boolean isBtnTotalClicked, boolean showPlan, boolean showDone, int currentType, int groupBy) {
        RowObject total = RowObject.create(report.id, report.objectType, report.key, objects);
        ReportColumnView view = new ReportColumnView(context, listener);
        view.bindColumn(total);
        rowLayout.addView(view);

        int mSecHeaderSize = headers.size();
        double sumPlan = 0, sumDone = 0;
        for (int i = 0; i < mSecHeaderSize; i++) {
            // As in bindGroupRow, only selected periods get a cell.
            if (!headers.get(i).isSelected) continue;
            view = new ReportColumnView(context, listener);
            rowLayout.addView(view);
            boolean hasAdd = false;

            int size = report.items.size();
            for (int j = 0; j < size; j++) {
                ChartPoint child = report.items.get(j);
                boolean isValid = false;
                // The header date is parsed as dd/MM/yyyy for every item and split into day, week,
                // month, year and quarter. The month gets 1 added before it is compared with
                // child.month or formatted.
                Date date = DateUtils.parseDate(headers.get(i).date, "dd/MM/yyyy");
                int day = DateUtils.getDayOfMonth(date);
                int week = DateUtils.getWeek(date);
                int month = DateUtils.getMonth(date) + 1;
                int year = DateUtils.getYear(date);
                int quarter = DateUtils.getQuarter(date);
                // groupBy picks the matching rule: 20 needs week, year and month equal; 2 compares
                // year and month as yyyy-MM; 3 needs year and quarter; 23 needs only the year; any
                // other value compares the full day with child.date as yyyy-MM-dd.
                if (groupBy == 20) // W
                {

                    if (week != child.week || year != child.year || month != child.month) {
                        isValid = false;
                    } else {
                        isValid = true;
                    }
                } else if (groupBy == 2) { // M
                    // %02d pads a month of 3 to 03, so both strings share the yyyy-MM shape.
                    if (DateUtils.compareDate(year + "-" + String.format("%02d", month), child.year + "-" + String.format("%02d", child.month), "yyyy-MM") == 0) {
                        isValid = true;
                    } else {
                        isValid = false;
                    }
                } else if (groupBy == 3) { // Quarter
                    if (year != child.year || quarter != child.quarter) {
                        isValid = false;
                    } else {
                        isValid = true;
                    }
                } else if (groupBy == 23) { // Year
                    if (year != child.year) {
                        isValid = false;
                    } else {
                        isValid = true;
                    }
                } else { // Day
                    if (DateUtils.compareDate(year + "-" + String.format("%02d", month) + "-" + String.format("%02d", day), child.date, "yyyy-MM-dd") == 0) {
                        isValid = true;
                    } else {
                        isValid = false;
                    }
                }

                // If several points match one period, the last one bound is the one shown, but
                // every match is added to the sums.
                if (isValid) {
                    view.bindDetail(report.items.get(j), showPlan, showDone);
                    hasAdd = true;

                    // Unlike bindGroupRow, these sums are added without rounding.
                    sumPlan += report.items.get(j).plan;

                    sumDone += report.items.get(j).done;
                }
            }
            if (!hasAdd) {
                view.bindDetail(null, showPlan, showDone);
            }
        }

        if (isBtnTotalClicked) {
            view = new ReportColumnView(context, listener);
            ReportRowItem item = new ReportRowItem();
            item.done = sumDone;
            item.plan = sumPlan;
            if (sumPlan > 0)
                item.percent = (sumDone / sumPlan) * 100;
            else if (sumDone > 0)
                item.percent = 100;
            else
                item.percent = 0;
            // The total is shown through bindSummary with a ReportRowItem and, as in bindGroupRow,
            // sits at index 1, right after the title cell.
            view.bindSummary(item, showPlan, showDone);
            rowLayout.addView(view, 1);
        }
    }
}
