/*
 * Renders one KPI criterion cell block inside a supervisor report row, showing either the
 * criterion's title (showCriteria, used by the header row) or its plan, done and progress figures
 * (bindValues, or clearValues for zeros). The constructor inflates the item layout, registers the
 * row as its own click listener and caches the four TextViews, so later calls only set text. Day
 * mode reads the day fields of the KpiReportItem; otherwise the accumulate fields are read.
 */
package com.jalrolix.dmscore.report.progress;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.KpiReportItem;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class KpiSupervisorItemRow extends TableRowView implements View.OnClickListener {

    TextView tvCriteria;
    TextView tvValuePlan;
    TextView tvValueDone;
    TextView tvProgress;

    public KpiSupervisorItemRow(Context context) {
        super(context, R.layout.layout_report_kpi_supervisor_item_row);
        setOnClickListener(this);
        tvCriteria = findViewById(R.id.tvCriteria);
        tvValuePlan = findViewById(R.id.tvValuePlan);
        tvValueDone = findViewById(R.id.tvValueDone);
        tvProgress = findViewById(R.id.tvProgress);
    }

    /**
     * With the flag false, the raw criteriaName is shown unchanged. With it true, only names equal
     * (ignoring case) to one of the six listed Vietnamese strings are swapped for a string
     * resource. A null name matches none of them, because equalsIgnoreCase returns false for null.
     */
    public void showCriteria(KpiReportItem saleKPI, boolean notVietnameseLang) {
        if (!notVietnameseLang) {
            tvCriteria.setText(saleKPI.criteriaName);
        } else {
            // known Vietnamese criteria names are replaced by localized titles
            if ("Sản lượng thực hiện so với chỉ tiêu".equalsIgnoreCase(saleKPI.criteriaName)) {
                tvCriteria.setText(StringUtils.getString(R.string.TITLE_SANLUONG_CHITIEU));
            } else if ("Bình quân sản lượng/ Đơn hàng".equalsIgnoreCase(saleKPI.criteriaName)) {
                tvCriteria.setText(StringUtils.getString(R.string.TITLE_BINHQUAN_SANLUONG));
            } else if ("SKU/ Đơn hàng".equalsIgnoreCase(saleKPI.criteriaName)) {
                tvCriteria.setText(StringUtils.getString(R.string.TITLE_SKU_DONHANG));
            } else if ("Số viếng thăm".equalsIgnoreCase(saleKPI.criteriaName)) {
                tvCriteria.setText(StringUtils.getString(R.string.TITLE_SOVIENGTHAM));
            } else if ("Số đơn hàng giao thành công".equalsIgnoreCase(saleKPI.criteriaName)) {
                tvCriteria.setText(StringUtils.getString(R.string.TITLE_DONHANG_THANHCONG));
            } else if ("Đơn hàng thành công/ chu kỳ".equalsIgnoreCase(saleKPI.criteriaName)) {
                tvCriteria.setText(StringUtils.getString(R.string.TITLE_DONHANG_THANHCONG_CHUKY));
            }
        }
        tvCriteria.setVisibility(VISIBLE);
    }

    public void bindValues(KpiReportItem reportItem, boolean isDayMode) {
        if (isDayMode) {
            // A valueType of 1 shows plan and done as whole numbers by casting them to long, so
            // any fractional part is dropped. Any other valueType goes through setNumberText.
            // Progress uses setDecimalText in both cases.
            if (reportItem.valueType == 1) {
                setLongText(tvValuePlan, (long) reportItem.dayPlan);
                setLongText(tvValueDone, (long) reportItem.dayDone);
                setDecimalText(tvProgress, reportItem.dayProgress);
            } else {
                setNumberText(tvValuePlan, reportItem.dayPlan);
                setNumberText(tvValueDone, reportItem.dayDone);
                setDecimalText(tvProgress, reportItem.dayProgress);
            }
        } else {
            if (reportItem.valueType == 1) {
                setLongText(tvValuePlan, (long) reportItem.accumulatePlan);
                setLongText(tvValueDone, (long) reportItem.accumulateDone);
                setDecimalText(tvProgress, reportItem.accumulateProgress);
            } else {
                setNumberText(tvValuePlan, reportItem.accumulatePlan);
                setNumberText(tvValueDone, reportItem.accumulateDone);
                setDecimalText(tvProgress, reportItem.accumulateProgress);
            }
        }
    }

    /**
     * KpiSupervisorRow calls this when a staff member has no item for a criterion, so that cell
     * still shows zero plan, zero done and zero progress.
     */
    public void clearValues() {
        setIntText(tvValuePlan, 0);
        setIntText(tvValueDone, 0);
        setDecimalText(tvProgress, 0.0);
    }


}
