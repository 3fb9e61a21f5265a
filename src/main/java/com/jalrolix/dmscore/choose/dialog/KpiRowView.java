/*
 * Renders one table row of a dynamic KPI list: a running number, the KPI name, its period and its
 * value. The name, period and KPI fields come through ViewAccessController with their action
 * codes, and only the name field gets this row as its click handler. bind stores the item and
 * fills the texts; a tap on the name reports the construction-time position, the name view and the
 * last bound item to the listener.
 */
package com.jalrolix.dmscore.choose.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.KpiItem;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class KpiRowView extends TableRowView {

    private final int position;
    public TextView sttView;
    private TextView nameView;
    private TextView periodView;
    private TextView kpiView;
    private KpiItem kpiItem;

    public KpiRowView(Context context, RowListener listener, final int position) {
        super(context, R.layout.layout_list_dynamic_kpi_row);
        this.position = position;
        this.setListener(listener);
        sttView = findViewById(R.id.tvStt);

        nameView = (TextView) ViewAccessController.getInstance().setupView(this, R.id.tvNameKPI, AccessCodes.ActionCode.NVBH_DYNAMIC_KPI_TEN_KPI);
        periodView = (TextView) ViewAccessController.getInstance().setupView(this, R.id.tvKPIPeriod, AccessCodes.ActionCode.NVBH_DYNAMIC_KPI_CHUKY);
        kpiView = (TextView) ViewAccessController.getInstance().setupView(this, R.id.tvKPI, AccessCodes.ActionCode.NVBH_DYNAMIC_KPI_KPI);
        ViewAccessController.getInstance().bindClickListener(nameView, this);
    }

    public void bind(int pos, KpiItem kpi) {
        kpiItem = kpi;
        // pos is only displayed; the listener later receives the constructor's position, not this
        // value.
        sttView.setText(pos + "");
        nameView.setText(kpi.getName());
        periodView.setText(kpi.getPeriod());
        kpiView.setText(kpi.getKpi());
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first for every click, before the name check.
        super.onClick(v);
        if (v == nameView) {
            listener.onRowAction(position, nameView, kpiItem);
        }
    }
}
