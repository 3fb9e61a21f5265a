/*
 * Table row that shows one ProgramReport: code, name, level, department, quota and remaining
 * amount. The constructor inflates the row layout into itself and caches the six text views, and
 * bindData fills them.
 */
package com.jalrolix.dmscore.customerinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.ProgramReport;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.kirin.R;

public class CustomerProgramRow extends TableRow {
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_ROW = 2;
    public static final int TYPE_TOTAL = 3;
    View rowView;
    Context context;
    TextView codeView;
    TextView nameView;
    TextView levelView;
    TextView departView;
    TextView quotaView;
    TextView remainView;
    LinearLayout layoutContainer;
    protected ItemClickListener listener;

    public CustomerProgramRow(Context context, View view) {
        super(context);
        this.context = context;
        // The layout is inflated with this row as parent, so its cells become children of the row.
        LayoutInflater vi = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rowView = vi.inflate(R.layout.customer_programe_display_row, this);
        codeView = (TextView) rowView.findViewById(R.id.tvCode);
        nameView = (TextView) rowView.findViewById(R.id.tvName);
        levelView = (TextView) rowView.findViewById(R.id.tvLevel);
        departView = (TextView) rowView.findViewById(R.id.tvDepart);
        quotaView = (TextView) rowView.findViewById(R.id.tvQuota);
        remainView = (TextView) rowView.findViewById(R.id.tvRemain);

    }

    /**
     * r must be non-null. Quota and remain go through StringUtils.formatNumber, and the other
     * fields are shown as given.
     */
    public void bindData(ProgramReport r) {
        codeView.setText(r.code);
        nameView.setText(r.name);
        levelView.setText(r.level);
        departView.setText(r.department);
        quotaView.setText(StringUtils.formatNumber(r.quota));
        remainView.setText(StringUtils.formatNumber(r.remain));
    }

}
