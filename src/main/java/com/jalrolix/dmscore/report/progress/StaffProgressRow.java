/*
 * Builds one table row for a staff progress report. The constructor inflates either a summary or a
 * detail layout into the row. A bind method then appends one centred "completed/total" cell per
 * level and sizes the total cell. Clicks on the inner row view go to the RowListener together with
 * the bound summary, so setRowListener must be called for a click to do anything.
 */
package com.jalrolix.dmscore.report.progress;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.StaffProgressReport;
import com.jalrolix.dmscore.model.report.StaffProgressReport.ProgressLevel;
import com.jalrolix.dmscore.model.report.StaffProgressReport.StaffProgressSummary;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.kirin.R;

public class StaffProgressRow extends TableRow implements View.OnClickListener {
    public TextView staffCodeText;
    public TextView staffNameText;
    public LinearLayout levelLayout;
    public TextView totalText;
    protected RowListener rowListener;
    private View rootView;
    private StaffProgressSummary staffData;

    /**
     * The summary flag picks which of the two layouts is inflated into this row. Both layouts must
     * define the row, code, name, level container and total ids that are looked up below.
     */
    public StaffProgressRow(Context context, boolean summary) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (summary) {
            rootView = inflater
                    .inflate(R.layout.layout_staff_dis_pro_com_prog_report_sum_row, this);
        } else {
            rootView = inflater.inflate(R.layout.layout_staff_dis_pro_com_prog_report_row, this);
        }

        ((TableRow) rootView.findViewById(R.id.row)).setOnClickListener(this);

        staffCodeText = (TextView) rootView.findViewById(R.id.tvMaNVBH);
        staffNameText = (TextView) rootView.findViewById(R.id.tvTenNVBH);
        levelLayout = (LinearLayout) rootView.findViewById(R.id.layoutLevel);
        totalText = (TextView) rootView.findViewById(R.id.tvTotal);
    }

    /**
     * The type is passed to setTypeface as the style: 0 gives Typeface.NORMAL and 1 gives
     * Typeface.BOLD. The width and the 1 dp margins are in dp and converted to pixels.
     */
    private TextView createLevelCell(int width, String text, int color, int type) {
        TextView textView = new TextView(getContext());
        LayoutParams lp = new LayoutParams();
        lp.width = DialogUtils.dpToPx(width);
        lp.height = LayoutParams.MATCH_PARENT;
        lp.setMargins(DialogUtils.dpToPx(1), DialogUtils.dpToPx(1), DialogUtils.dpToPx(1),
                DialogUtils.dpToPx(1));
        textView.setLayoutParams(lp);
        textView.setMinimumHeight(DialogUtils.dpToPx(35));
        // Each cell takes the pressed state of its parent, so its background can react when the
        // row is touched.
        textView.setDuplicateParentStateEnabled(true);
        textView.setBackgroundResource(R.drawable.style_row_default);
        textView.setText(text);
        textView.setTextColor(color);
        textView.setTypeface(null, type);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    public RowListener getRowListener() {
        return rowListener;
    }

    /**
     * Only this bind stores the item for onClick. The first levelCount entries of item.levels are
     * read in order, so levelCount must not exceed that list's size.
     */
    public void bindSummary(StaffProgressSummary item, int levelCount, int levelColumnWidth) {
        this.staffData = item;

        staffCodeText.setText(item.staffCode);
        staffNameText.setText(item.staffName);

        for (int i = 0; i < levelCount; i++) {
            ProgressLevel level = item.levels.get(i);
            String text = level.completed + "/" + level.total;
            levelLayout.addView(createLevelCell(levelColumnWidth, text, ColorUtils.getColor(R.color.BLACK), 0));
        }

        LayoutParams lp = new LayoutParams();
        // The total column is 10 dp wider than a level column; for example, 60 dp level cells give
        // a 70 dp total.
        lp.width = DialogUtils.dpToPx(levelColumnWidth + 10);
        lp.height = LayoutParams.MATCH_PARENT;
        lp.setMargins(DialogUtils.dpToPx(1), DialogUtils.dpToPx(1), DialogUtils.dpToPx(1), DialogUtils.dpToPx(1));
        totalText.setLayoutParams(lp);
        totalText.setText(item.total.completed + "/" + item.total.total);
    }

    /**
     * The cell count comes from item.levelCount and the text is bold. staffData is left untouched,
     * so a later click forwards the previously bound summary, or null.
     */
    public void bindDetail(StaffProgressReport item, int levelColumnWidth) {
        for (int i = 0; i < item.levelCount; i++) {
            ProgressLevel level = item.levels.get(i);
            String text = level.completed + "/" + level.total;
            levelLayout.addView(createLevelCell(levelColumnWidth, text, ColorUtils.getColor(R.color.BLACK), 1));
        }

        LayoutParams lp = new LayoutParams();
        lp.width = DialogUtils.dpToPx(levelColumnWidth + 10);
        lp.height = LayoutParams.MATCH_PARENT;
        lp.setMargins(DialogUtils.dpToPx(1), DialogUtils.dpToPx(1), DialogUtils.dpToPx(1), DialogUtils.dpToPx(1));
        totalText.setLayoutParams(lp);
        totalText.setText(item.total.completed + "/" + item.total.total);
    }

    public void setRowListener(RowListener rowListener) {
        this.rowListener = rowListener;
    }

    @Override
    public void onClick(View view) {
        // Sends action 0 with the bound summary; with no listener set, the click is dropped.
        if (rowListener != null) {
            rowListener.onRowAction(0, view, staffData);
        }
    }
}
