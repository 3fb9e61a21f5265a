/*
 * Shows one cell of the dynamic report table, either as a title cell or as a plan, done and
 * percent block filled from a summary item or a chart point. Callers create it with a RowListener
 * and then call setHeader, bindColumn, bindSummary or bindDetail. The title-only modes hide the
 * value block and stretch the title to full height, while the value modes hide the title and
 * stretch the value block. Clicks on the plan, done and title views go to the listener with action
 * codes 2, 1 and 3.
 */
package com.jalrolix.dmscore.choose.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.ChartPoint;
import com.jalrolix.dmscore.model.ReportRowItem;
import com.jalrolix.dmscore.model.report.RowObject;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class ReportColumnView extends TableRowView {
    TextView titleView;

    TextView planView;
    TextView doneView;
    TextView percentView;
    View separatorView;
    LinearLayout contentLayout;
    /**
     * The layout is inflated by the TableRowView constructor, so views can only be looked up after
     * super returns. The listener must be set before any click arrives, because onClick calls it
     * directly.
     */
    public ReportColumnView(Context context, RowListener listener) {
        super(context, R.layout.layout_dynamic_report_column);
        this.listener = listener;

        bindViews();
    }

    private void bindViews() {
        titleView = findViewById(R.id.tvTitle);
        doneView = findViewById(R.id.tvDone);
        planView = findViewById(R.id.tvPlan);
        // The percent text is written into the view whose id is tvRemain.
        percentView = findViewById(R.id.tvRemain);
        contentLayout = findViewById(R.id.llContent);
    }

    /**
     * The labels are set before any visibility change, so the plan and done views keep their text
     * even when hidden. Of this class's methods, only this one attaches click listeners.
     */
    public void setHeader(boolean isSB, String title, boolean showPlan, boolean showDone) {
        planView.setText(StringUtils.getString(R.string.TEXT_PLAN_SHORT));
        doneView.setText(StringUtils.getString(R.string.TEXT_DONE_SHORT));
        percentView.setText(StringUtils.getString(R.string.TEXT_PERCENT));

        titleView.setText(title);
        if (isSB) {
            contentLayout.setVisibility(GONE);
            // When isSB is true only the title shows, at full height, and requestLayout applies
            // the changed height.
            titleView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT ;

        }
        requestLayout();

        if (!showPlan)
            planView.setVisibility(GONE);
        if (!showDone)
            doneView.setVisibility(GONE);

        planView.setOnClickListener(this);
        doneView.setOnClickListener(this);
        titleView.setOnClickListener(this);
    }

    /**
     * A null item shows 0, 0 and 0 with the percent label. Hiding the plan or done view only goes
     * one way, because no method here sets a view visible again, so a reused cell stays hidden
     * even when later called with true.
     */
    public void bindSummary(ReportRowItem item, boolean showPlan, boolean showDone) {

        titleView.setVisibility(GONE);
        contentLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        if (item != null) {
            planView.setText("" + StringUtils.formatNumber(String.valueOf(item.plan)));
            doneView.setText("" + StringUtils.formatNumber(String.valueOf(item.done)));

            // The percent is formatted with the pattern #.## and passed through formatNumber
            // before the percent label is appended.
            percentView.setText(StringUtils.formatNumber(StringUtils.formatDecimal("#.##", item.percent)) + StringUtils.getString(R.string.TEXT_PERCENT));
        } else {
            planView.setText("0");
            doneView.setText("0");

            percentView.setText("0" + StringUtils.getString(R.string.TEXT_PERCENT));
        }
        if (!showPlan)
            planView.setVisibility(GONE);
        if (!showDone)
            doneView.setVisibility(GONE);

    }

    /**
     * Gives the same display and null handling as bindSummary, but reads plan, done and percent
     * from a ChartPoint.
     */
    public void bindDetail(ChartPoint point, boolean showPlan, boolean showDone) {

        titleView.setVisibility(GONE);
        contentLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        if (point != null) {
            planView.setText("" + StringUtils.formatNumber(String.valueOf(point.plan)));
            doneView.setText("" + StringUtils.formatNumber(String.valueOf(point.done)));

            percentView.setText(StringUtils.formatNumber(StringUtils.formatDecimal("#.##", point.percent)) + StringUtils.getString(R.string.TEXT_PERCENT));
        } else {
            planView.setText("0");
            doneView.setText("0");

            percentView.setText("0" + StringUtils.getString(R.string.TEXT_PERCENT));
        }

        if (!showPlan)
            planView.setVisibility(GONE);
        if (!showDone)
            doneView.setVisibility(GONE);

    }

    public void bindColumn(RowObject column) {

        // Only the part of the name before the first "___" is shown, e.g. "A12___x" with code
        // "Shop" gives "A12 - Shop". An empty name shows the total label instead.
        if (!StringUtils.isNullOrEmpty(column.name)) {
            titleView.setText(column.name.split("___")[0] + " - " + column.code);
        } else
            titleView.setText(StringUtils.getString(R.string.TEXT_TOTAL));
        // Gives a title-only cell: the value block is hidden and the title takes the full height.
        contentLayout.setVisibility(GONE);
        titleView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT ;

    }


    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the clicked view picks the action code, and
        // null is passed as the third argument.
        super.onClick(v);
        if (v == planView) {
            listener.onRowAction(2, planView, null);
        } else if (v == doneView) {
            listener.onRowAction(1, doneView, null);
        } else if (v == titleView) {
            listener.onRowAction(3, titleView, null);
        }
    }
}
