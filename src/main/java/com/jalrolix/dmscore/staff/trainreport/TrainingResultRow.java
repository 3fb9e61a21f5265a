/*
 * Draws one line of the cumulative training results table, either for one staff result through
 * bindResult or for the totals through bindSummary. Taps on the code cell and the evaluation icon
 * go to the row listener as ACTION_EVALUATE and ACTION_CHART with the bound result.
 */
package com.jalrolix.dmscore.staff.trainreport;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.report.TrainingResultData;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

/**
 * Báo cáo kết quả huấn luyện lũy kế
 */
public class TrainingResultRow extends TableRowView implements View.OnClickListener {

    /**
     * Sent when the code cell is tapped; ACTION_CHART is sent for the icon.
     */
    public static final int ACTION_EVALUATE = 1;

    /**
     * Set by bindResult and passed with every row action; bindSummary leaves it unset.
     */
    private TrainingResultData.TrainingResultAccReport resultData;

    private TextView codeText;
    private TextView staffNameText;
    private TextView dateText;
    private TextView amountText;
    private TextView customerText;
    private TextView psdsText;
    private TextView ttText;
    private TextView ntText;
    private TextView pointText;
    private ImageView evaluationIcon;
    private View rowView;

    public TrainingResultRow(Context mContext) {
        super(mContext, R.layout.layout_acc_train_result_report_row);
        // The code cell comes from the access controller under the per-staff training action code,
        // and its click listener is bound through the same controller.
        codeText = (TextView) ViewAccessController.getInstance().setupHiddenView(this, R.id.tvMaNVBH, AccessCodes.ActionCode.GSNPP_HUANLUYEN_LUYKE_HUANLUYENNHANVIEN);
        ViewAccessController.getInstance().bindClickListener(codeText, this);
        staffNameText = (TextView) findViewById(R.id.tvNVBH);
        dateText = (TextView) findViewById(R.id.tvDate);
        amountText = (TextView) findViewById(R.id.tvAmount);
        customerText = (TextView) findViewById(R.id.tvKH);
        psdsText = (TextView) findViewById(R.id.tvPSDS);
        ttText = (TextView) findViewById(R.id.tvTT);
        ntText = (TextView) findViewById(R.id.tvNT);
        pointText = (TextView) findViewById(R.id.tvPoint);
        evaluationIcon = (ImageView) findViewById(R.id.ivEvaluation);
        if (evaluationIcon != null) {
            evaluationIcon.setOnClickListener(this);
        }
        // The amount column is shown only when the global setting is 1.
        if (GlobalInfo.getInstance().getTrainingResultShowAmount() == 1) {
            amountText.setVisibility(VISIBLE);
        } else {
            amountText.setVisibility(GONE);
        }
    }

    public void bindResult(TrainingResultData.TrainingResultAccReport orderData) {
        this.resultData = orderData;
        codeText.setText(resultData.code);
        int color = ColorUtils.getColor(R.color.COLOR_LINK);
        setTextColorValue(color, codeText);
        staffNameText.setText(resultData.staffName);
        dateText.setText(resultData.date);
        // Amounts are shown in thousands, rounded to the nearest; 1,234,567 becomes 1235 before
        // number formatting.
        amountText.setText(StringUtils.formatNumber(String.valueOf(Math.round(resultData.amount / 1000.0))));
        customerText.setText(String.valueOf(resultData.customerCount));
        psdsText.setText(String.valueOf(resultData.psdsCount));
        ttText.setText(String.valueOf(resultData.ttCount));
        ntText.setText(String.valueOf(resultData.ntCount));
        pointText.setText(StringUtils.formatDouble(resultData.point));
    }

    public void bindSummary(TrainingResultData summaryData) {
        String summary = StringUtils.getString(R.string.TEXT_ACC_RESULT);
        // The summary label fills the code, name and date cells.
        setCellTextsSimple(summary, codeText, staffNameText, dateText);
        amountText.setText(StringUtils.formatNumber(String.valueOf(Math.round(summaryData.totalAmount / 1000.0))));
        customerText.setText(String.valueOf(summaryData.totalCustomers));
        psdsText.setText(String.valueOf(summaryData.totalPsds));
        ttText.setText(String.valueOf(summaryData.totalTt));
        ntText.setText(String.valueOf(summaryData.totalNt));
        // INVISIBLE rather than GONE keeps the icon's space, so the total row's columns line up
        // with the result rows.
        evaluationIcon.setVisibility(View.INVISIBLE);
        String pointString;
        // Average point over all results
        if (summaryData.resultCount > 0) {
            double point = summaryData.totalPoint / summaryData.resultCount;
            pointString = String.valueOf(StringUtils.formatDouble(StringUtils.roundDouble(point, 2, 3)));
        } else {
            pointString = String.valueOf(0D);
        }
        pointText.setText(pointString);
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored until a listener is set.
        if (listener == null) {
            return;
        }
        if (view == codeText) {
            listener.onRowAction(ACTION_EVALUATE, this, resultData);
        } else if (view == evaluationIcon) {
            listener.onRowAction(ACTION_CHART, this, resultData);
        }
    }

    public static final int ACTION_CHART = 2;
}
