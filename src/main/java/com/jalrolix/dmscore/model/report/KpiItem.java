/*
 * Loads a report template row from a cursor and keeps some fields as copies of others, so screens
 * can read whichever name they use. name and reportName hold the same string, and so do typeKpi
 * and period. PERIOD_TYPE_ID is read twice: as text into typeKpi and as a number into typeKpiId.
 */
package com.jalrolix.dmscore.model.report;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

import java.io.Serializable;

/** A KPI report template the user can open: its name, period type and criterion. */
public class KpiItem implements Serializable {
    public int kpiId;
    public int typeKpiId;
    public int columnTypeId;
    public int reportType;
    public int reportTemplateId;
    public String typeKpi;
    public String reportName;
    public String name;
    public String period;
    public String kpi;

    public int getReportTemplateId() {
        return reportTemplateId;
    }

    public String getTypeKpi() {
        return typeKpi;
    }

    public String getReportName() {
        return reportName;
    }

    public String getName() {
        return name;
    }

    public String getPeriod() {
        return period;
    }

    public String getKpi() {
        return kpi;
    }

    /** Reads a row of ReportTemplateDao's template list. */
    public void loadFromCursor(Cursor c) {
        reportTemplateId = CursorUtils.getInt(c, "REPORT_TEMPLATE_ID");
        columnTypeId = CursorUtils.getInt(c, "CRI_COLUMN_ID");
        name = CursorUtils.getString(c, "NAME");
        // Copied after name is read, so the two match right after loading. Setting one of them
        // later does not change the other.
        reportName = name;
        kpiId = CursorUtils.getInt(c, "KPI_ID");
        kpi = CursorUtils.getString(c, "CRITIAL_NAME");
        typeKpi = CursorUtils.getString(c, "PERIOD_TYPE_ID");
        typeKpiId = CursorUtils.getInt(c, "PERIOD_TYPE_ID");
        period = typeKpi;
        // reportType is read from PERIOD_CYCLE_TYPE, the period cycle column, not from a column of
        // its own.
        reportType = CursorUtils.getInt(c, "PERIOD_CYCLE_TYPE");
    }
}
