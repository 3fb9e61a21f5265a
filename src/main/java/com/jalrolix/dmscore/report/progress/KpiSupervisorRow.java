/*
 * Builds one row of the supervisor KPI table. addRows makes it the header, listing each
 * criterion's title, while bindStaff makes it a staff row with one value cell per criterion. Both
 * methods skip valueType 2 criteria while prices are hidden, so header cells and staff cells stay
 * in the same columns.
 */
package com.jalrolix.dmscore.report.progress;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.report.KpiReportItem;
import com.jalrolix.dmscore.model.report.KpiStaffReport;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

public class KpiSupervisorRow extends TableRowView implements View.OnClickListener {

    TextView tvStaffCode;

    TextView tvStaffName;

    TextView tvTitle;

    LinearLayout lnReportKpi;

    public KpiSupervisorRow(Context context) {
        super(context, R.layout.layout_report_kpi_supervisor_row);
        setOnClickListener(this);
        tvStaffCode = findViewById(R.id.tvStaffCode);
        tvStaffName = findViewById(R.id.tvStaffName);
        tvTitle = findViewById(R.id.tvTittle);
        lnReportKpi = findViewById(R.id.lnReportKPI);
    }

    public void addRows(ArrayList<KpiReportItem> rows) {
        boolean lang = GlobalInfo.getInstance().isNotVietnamese();
        tvTitle.setVisibility(VISIBLE);
        for (KpiReportItem item : rows) {
            if(item.valueType==2 && !GlobalInfo.getInstance().isShowPrice()){
                continue;
            }
            KpiSupervisorItemRow v = new KpiSupervisorItemRow(context);
            v.showCriteria(item, lang);
            lnReportKpi.addView(v);
        }
    }

    public void bindStaff(KpiStaffReport item, boolean isDayMode, ArrayList<KpiReportItem> columns) {
        tvTitle.setVisibility(GONE);
        tvStaffCode.setText(item.staffCode);
        tvStaffName.setText(item.staffName);
        // Cells follow the order of columns, not the order of the staff's items. For each column,
        // the first item with the same criteriaId is bound, and a column with no match gets zeros.
        // Example: columns with ids 1, 2, 3 and items 3, 1 give bound cells for 1 and 3 and a zero
        // cell for 2.
        for (KpiReportItem column : columns) {
            if(column.valueType==2 && !GlobalInfo.getInstance().isShowPrice()){
                continue;
            }
            KpiSupervisorItemRow view = new KpiSupervisorItemRow(context);
            boolean found = false;
            for (int i = 0, s = item.items.size(); i < s; i++) {
                KpiReportItem rowItem = item.items.get(i);
                // Items of valueType 2 are also skipped while prices are hidden, so such an item
                // never fills a cell, even when its column is shown.
                if((rowItem.valueType==2 && !GlobalInfo.getInstance().isShowPrice())){
                    continue;
                }
                if (column.criteriaId == rowItem.criteriaId) {
                    found = true;
                    view.bindValues(rowItem, isDayMode);
                    break;
                }
            }
            if (!found) {
                view.clearValues();
            }
            lnReportKpi.addView(view);
        }
    }

}
