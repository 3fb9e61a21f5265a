/*
 * A horizontal LinearLayout that inflates a level-header layout into itself and keeps its level
 * TextView. Callers can set the level text and set the view's left and right margins in dp.
 */
package com.jalrolix.dmscore.report.progress;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.kirin.R;

public class LevelHeaderView extends LinearLayout {

    private TextView levelView;

    public LevelHeaderView(Context context) {
        super(context);

        View layout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.layout_report_display_progress_level_header, this);
        // The layout is inflated with this view as its root, so tvLevel is found among this view's
        // own children. setLevelText depends on this reference being set here.
        levelView = (TextView) layout.findViewById(R.id.tvLevel);
    }

    public void setLevelText(String text) {
        levelView.setText(text);
    }

    /**
     * Converts dp to pixels with the screen density and replaces any existing params with new
     * wrap-width, match-height LinearLayout params. start goes to the left margin and end to the
     * right margin. Fractions are truncated: 3 dp at density 1.5 gives 4.5 px and a 4 px margin.
     */
    void setHorizontalMarginsDp(int start, int end) {
        Resources resources = getResources();
        float pxStart = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, start, resources.getDisplayMetrics());
        float pxEnd = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, end, resources.getDisplayMetrics());
        LayoutParams lp =
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.leftMargin = (int) pxStart;
        lp.rightMargin = (int) pxEnd;
        setLayoutParams(lp);
    }
}
