/*
 * Displays one row of a training plan report in a table: codes, names, date, amounts and counters
 * from a TrainingPlanReportRow. The row is coloured red when it is highlighted against the whole
 * report. The constructor inflates the layout into the row and looks up every field once. bindData
 * fills the fields, and showNoResult swaps them for a notice. A click on the name field is the
 * only click that acts; it passes the bound row to the listener as action 251.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.TrainingPlanReport;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.kirin.R;

public class TbhvTrainingPlanRow extends TableRow implements View.OnClickListener {
    private View rowView;

    protected RowListener listener;
    private TrainingPlanReport.TrainingPlanReportRow planData;

    private TextView codeText;
    private TextView nameText;
    private TextView salesmanNameText;
    private TextView dateText;
    private TextView planAmountText;
    private TextView amountText;
    private TextView khText;
    private TextView psdsText;
    private TextView moiText;
    private TextView onText;
    private TextView ntText;
    private TextView pointText;
    public TextView noResultText;

    public RowListener getListener() {
        return listener;
    }

    /**
     * The layout is inflated with this row as its parent, so its fields become children of the row
     * itself. The inner row's click listener reaches onClick, which ignores any view other than
     * the name field.
     */
    public TbhvTrainingPlanRow(Context context, boolean arg) {
        super(context);
        rowView = ((LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.layout_tbhv_history_plan_training_row, this);

        TableRow row = ((TableRow) rowView.findViewById(R.id.row));
        row.setOnClickListener(this);

        codeText = (TextView) rowView.findViewById(R.id.tvMaNPP);
        // The name field is obtained through the access controller for the detail action, and its
        // click is bound the same way.
        nameText = (TextView) ViewAccessController.getInstance().setupView(rowView, R.id.tvTenNPP,
                AccessCodes.ActionCode.TBHV_HUANLUYEN_LUYKE_CHITIETGSNPP);
        ViewAccessController.getInstance().bindClickListener(nameText, this);
        salesmanNameText = (TextView) rowView.findViewById(R.id.tvTenNVBH);
        dateText = (TextView) rowView.findViewById(R.id.tvDate);
        planAmountText = (TextView) rowView.findViewById(R.id.tvPlanAmount);
        amountText = (TextView) rowView.findViewById(R.id.tvAmount);
        khText = (TextView) rowView.findViewById(R.id.tvKH);
        psdsText = (TextView) rowView.findViewById(R.id.tvPSDS);
        moiText = (TextView) rowView.findViewById(R.id.tvMoi);
        onText = (TextView) rowView.findViewById(R.id.tvON);
        ntText = (TextView) rowView.findViewById(R.id.tvNT);
        pointText = (TextView) rowView.findViewById(R.id.tvPoint);
        noResultText = (TextView) rowView.findViewById(R.id.tvNoResultInfo);
    }

    /**
     * Copies the report row's values into the fields and keeps the row for later click callbacks.
     */
    public void bindData(TrainingPlanReport.TrainingPlanReportRow data, TrainingPlanReport overData) {
        planData = data;
        codeText.setText(planData.code);
        nameText.setText(planData.name);
        salesmanNameText.setText(planData.salesmanName);
        dateText.setText(planData.date);
        // Amounts are shown in thousands, floored: 1,234,567 becomes 1234 before formatNumber, and
        // -1,500 floors to -2.
        planAmountText.setText(StringUtils.formatNumber(String.valueOf((int) Math.floor(planData.planAmount / 1000.0))));
        amountText.setText(StringUtils.formatNumber(String.valueOf((int) Math.floor(planData.amount / 1000.0))));
        khText.setText(String.valueOf(planData.kh));
        psdsText.setText(String.valueOf(planData.psds));
        moiText.setText(String.valueOf(planData.moi));
        onText.setText(String.valueOf(planData.on));
        ntText.setText(String.valueOf(planData.nt));
        // Point is rounded to two decimals: 3.14159 × 100 = 314.159, which rounds to 314 and
        // divides by 100.0 to 3.14.
        pointText.setText(String.valueOf((float) Math.round(planData.point * 100.0) / 100.0));

        // Both branches set every field's colour, so a row bound again does not keep colours from
        // an earlier bind. A null overData always gives the normal colours, with the name in the
        // user-name colour.
        if (overData != null && data.isHighlighted(overData)) {
            codeText.setTextColor(ColorUtils.getColor(R.color.RED));
            nameText.setTextColor(ColorUtils.getColor(R.color.RED));
            salesmanNameText.setTextColor(ColorUtils.getColor(R.color.RED));
            dateText.setTextColor(ColorUtils.getColor(R.color.RED));
            planAmountText.setTextColor(ColorUtils.getColor(R.color.RED));
            amountText.setTextColor(ColorUtils.getColor(R.color.RED));
            khText.setTextColor(ColorUtils.getColor(R.color.RED));
            psdsText.setTextColor(ColorUtils.getColor(R.color.RED));
            moiText.setTextColor(ColorUtils.getColor(R.color.RED));
            onText.setTextColor(ColorUtils.getColor(R.color.RED));
            ntText.setTextColor(ColorUtils.getColor(R.color.RED));
            pointText.setTextColor(ColorUtils.getColor(R.color.RED));
        } else {
            codeText.setTextColor(ColorUtils.getColor(R.color.BLACK));
            nameText.setTextColor(ColorUtils.getColor(R.color.COLOR_USER_NAME));
            salesmanNameText.setTextColor(ColorUtils.getColor(R.color.BLACK));
            dateText.setTextColor(ColorUtils.getColor(R.color.BLACK));
            planAmountText.setTextColor(ColorUtils.getColor(R.color.BLACK));
            amountText.setTextColor(ColorUtils.getColor(R.color.BLACK));
            khText.setTextColor(ColorUtils.getColor(R.color.BLACK));
            psdsText.setTextColor(ColorUtils.getColor(R.color.BLACK));
            moiText.setTextColor(ColorUtils.getColor(R.color.BLACK));
            onText.setTextColor(ColorUtils.getColor(R.color.BLACK));
            ntText.setTextColor(ColorUtils.getColor(R.color.BLACK));
            pointText.setTextColor(ColorUtils.getColor(R.color.BLACK));
        }
    }

    /**
     * Hides all twelve data fields and shows only the no-information notice in their place.
     */
    public void showNoResult() {
        codeText.setVisibility(View.GONE);
        nameText.setVisibility(View.GONE);
        salesmanNameText.setVisibility(View.GONE);
        dateText.setVisibility(View.GONE);
        planAmountText.setVisibility(View.GONE);
        amountText.setVisibility(View.GONE);
        khText.setVisibility(View.GONE);
        psdsText.setVisibility(View.GONE);
        moiText.setVisibility(View.GONE);
        onText.setVisibility(View.GONE);
        ntText.setVisibility(View.GONE);
        pointText.setVisibility(View.GONE);
        noResultText.setVisibility(View.VISIBLE);
        noResultText.setText(StringUtils.getString(R.string.TEXT_NOTICE_NO_INFOMATION));
    }

    public void setListener(RowListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the name field are forwarded, and only when a listener is set. planData
        // is whatever bindData stored last, or null if the row was never bound.
        if (v == nameText && listener != null) {
            listener.onRowAction(251, v, planData);
        }
    }

}
