/*
 * Draws one table row of the KPI report: a criterion label plus plan, done and progress values for
 * the day and for the cycle. The constructor inflates the row layout and caches its seven text
 * views, and bindItem fills them from a KpiReportItem. The label is item.criteria as received,
 * unless enUS is set. In that case six fixed criterion strings are matched without regard to case
 * and replaced with string resources.
 */
package com.jalrolix.dmscore.view.sale.statistic;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.KpiReportItem;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

/**
 * The row registers itself as its own click listener in the constructor.
 */
public class KpiSaleRowView extends TableRowView  implements View.OnClickListener {
    TextView criteriaText;
    TextView dayPlanText;
    TextView dayDoneText;
    TextView dayProgressText;
    TextView cyclePlanText;
    TextView cycleDoneText;
    TextView cycleProgressText;

    /**
     * Every lookup assumes the row layout has that id. A missing id leaves the field null, and
     * bindItem would then fail on it.
     */
    public KpiSaleRowView(Context context) {
        super(context, R.layout.layout_report_kpi_sale_row);
        setOnClickListener(this);
        criteriaText = (TextView) findViewById(R.id.tvCriteria);
        dayPlanText = (TextView) findViewById(R.id.tvValueDayPlan);
        dayDoneText = (TextView) findViewById(R.id.tvValueDayDone);
        dayProgressText = (TextView) findViewById(R.id.tvProgressDay);
        cyclePlanText = (TextView) findViewById(R.id.tvValueCyclePlan);
        cycleDoneText = (TextView) findViewById(R.id.tvValueCycleDone);
        cycleProgressText = (TextView) findViewById(R.id.tvProgressCycle);
    }

    /**
     * When enUS is set and the criterion matches none of the six strings, criteriaText is not set
     * at all, so the row shows whatever text the layout gives it.
     */
    public void bindItem(KpiReportItem item, boolean enUS) {
        if (!enUS) {
            criteriaText.setText(item.criteria);
        } else {
            // equalsIgnoreCase is called on the literal, so a null criteria value fails every
            // match instead of throwing.
            if ("Sản lượng thực hiện so với chỉ tiêu".equalsIgnoreCase(item.criteria)) {
                criteriaText.setText(StringUtils.getString(R.string.TITLE_SANLUONG_CHITIEU));
            } else if ("Đơn hàng thành công/ chu kỳ".equalsIgnoreCase(item.criteria)) {
                criteriaText.setText(StringUtils.getString(R.string.TITLE_DONHANG_THANHCONG_CHUKY));
            } else if ("Bình quân sản lượng/ Đơn hàng".equalsIgnoreCase(item.criteria)) {
                criteriaText.setText(StringUtils.getString(R.string.TITLE_BINHQUAN_SANLUONG));
            } else if ("SKU/ Đơn hàng".equalsIgnoreCase(item.criteria)) {
                criteriaText.setText(StringUtils.getString(R.string.TITLE_SKU_DONHANG));
            } else if ("Số viếng thăm".equalsIgnoreCase(item.criteria)) {
                criteriaText.setText(StringUtils.getString(R.string.TITLE_SOVIENGTHAM));
            } else if ("Số đơn hàng giao thành công".equalsIgnoreCase(item.criteria)) {
                criteriaText.setText(StringUtils.getString(R.string.TITLE_DONHANG_THANHCONG));
            }
        }
        // For valueType 1, the plan and done values are cast to long before formatting. If the
        // fields hold fractions, the cast truncates toward zero, so 12.7 shows as 12.
        if (item.valueType == 1) {
            setLongText(dayPlanText, (long) item.dayPlan);
            setLongText(dayDoneText, (long) item.dayDone);
            setDecimalText(dayProgressText, item.dayProgress);
            setLongText(cyclePlanText, (long) item.cyclePlan);
            setLongText(cycleDoneText, (long) item.cycleDone);
            setDecimalText(cycleProgressText, item.cycleProgress);
        } else {
            // Any other valueType passes the values uncast to setNumberText. The progress cells
            // use setDecimalText in both branches.
            setNumberText(dayPlanText, item.dayPlan);
            setNumberText(dayDoneText, item.dayDone);
            setDecimalText(dayProgressText, item.dayProgress);
            setNumberText(cyclePlanText, item.cyclePlan);
            setNumberText(cycleDoneText, item.cycleDone);
            setDecimalText(cycleProgressText, item.cycleProgress);
        }
    }
}
