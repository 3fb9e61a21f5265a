/*
 * A table row that shows one PlanItem as a row number, code, name, type name, plan, done,
 * remaining count and percentage. The constructor inflates the row layout and looks up every text
 * view once through initViews. bindRow then writes the values, and clicks go to the base row's
 * handling.
 */
package com.jalrolix.dmscore.view.sale.statistic;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.PlanItem;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class ReportAsoRowView extends TableRowView implements View.OnClickListener {
    private TextView sttText;
    private PlanItem rowData;
    private TextView codeText;
    private TextView nameText;
    private TextView typeNameText;
    private TextView planText;
    private TextView doneText;
    private TextView remainText;
    private TextView percentText;

    /**
     * Instantiates a new ReportAsoRowView row.
     *
     * @param context the context
     */
    public ReportAsoRowView(Context context, RowListener listener) {
        super(context, R.layout.layout_nvbh_report_aso_row, 1.0, null);
        setOnClickListener(this);
        initViews();
    }

    public void initViews() {
        sttText = findViewById(R.id.tvSTT);

        codeText = findViewById(R.id.tvCode);

        nameText = findViewById(R.id.tvName);

        typeNameText = findViewById(R.id.tvTypeName);

        planText = findViewById(R.id.tvPlan);

        doneText = findViewById(R.id.tvDone);

        remainText = findViewById(R.id.tvRemain);

        percentText = findViewById(R.id.tvPercent);

    }

    /**
     * bind data
     */
    public void bindRow(PlanItem item, int position) {
        rowData = item;
        setIntText(sttText, position);
        setTextValue(codeText, rowData.code);
        setTextValue(nameText, rowData.name);
        setTextValue(typeNameText, rowData.typeName);
        setLongText(planText, rowData.plan);
        setLongText(doneText, rowData.done);
        setLongText(remainText, rowData.remain);
        setDecimalText(percentText, rowData.percent);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
