/*
 * Wraps one text cell for a report level or header, inflated into this LinearLayout, with helpers
 * that set the cell's width and margins. Sizes come in as dp and are converted to pixels.
 * setHorizontalMargins gives the text LinearLayout parameters, while applyColumnLayout and
 * applyCellLayout give it TableRow parameters with one-pixel-style borders, so the parent chosen
 * decides which helper applies.
 */
package com.jalrolix.dmscore.report.progress;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.kirin.R;

public class ReportLevelView extends LinearLayout {
    public TextView levelText;

    public ReportLevelView(Context context) {
        super(context);

        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated layout directly to this view.
        View view = vi.inflate(R.layout.layout_dis_pro_com_prog_report_level, this);

        levelText = (TextView) view.findViewById(R.id.tvLevel);
    }

    public void setLevel(String _level) {
        this.levelText.setText(_level);
    }

    /**
     * Thiet lap canh le horizontal
     *
     * @param marginLeft
     * @param marginRight
     */
    void setHorizontalMargins(int marginLeft, int marginRight) {
        // margin
        Resources r = getResources();
        // Converts dp to pixels with the screen density, and the int cast below truncates. For
        // example, 3 dp at density 1.5 is 4.5 px, which becomes 4.
        float marginLeftPX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                marginLeft, r.getDisplayMetrics());
        float marginRightPX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                marginRight, r.getDisplayMetrics());
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        llp.leftMargin = (int) marginLeftPX;
        llp.rightMargin = (int) marginRightPX;
        levelText.setLayoutParams(llp);
    }

    /**
     * set view's margin
     *
     * @param width
     * @param isFirstColumn
     * @param isLastColumn
     */
    public void applyColumnLayout(int width, boolean isFirstColumn, boolean isLastColumn) {
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
        layoutParams.width = DialogUtils.dpToPx(width);
        layoutParams.height = LayoutParams.MATCH_PARENT;
        // The first-column check runs first, so a cell flagged both first and last gets the
        // first-column margins. Margins in dp, as left, top, right, bottom, are: first 0,0,1,1;
        // last 1,0,2,1; otherwise 1,0,1,1.
        if (isFirstColumn) {
            layoutParams.setMargins(DialogUtils.dpToPx(0),
                    DialogUtils.dpToPx(0),
                    DialogUtils.dpToPx(1),
                    DialogUtils.dpToPx(1));
        } else if (isLastColumn) {
            layoutParams.setMargins(DialogUtils.dpToPx(1),
                    DialogUtils.dpToPx(0),
                    DialogUtils.dpToPx(2),
                    DialogUtils.dpToPx(1));
        } else {
            layoutParams.setMargins(DialogUtils.dpToPx(1),
                    DialogUtils.dpToPx(0),
                    DialogUtils.dpToPx(1),
                    DialogUtils.dpToPx(1));
        }
        levelText.setLayoutParams(layoutParams);
    }

    /**
     * Same sizing as applyColumnLayout but with no top or bottom margins. A first cell gets 2 dp
     * on the left, and every other cell gets 1 dp on each side.
     */
    public void applyCellLayout(int width, boolean isFirstColumn) {
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
        layoutParams.width = DialogUtils.dpToPx(width);
        layoutParams.height = LayoutParams.MATCH_PARENT;
        if(isFirstColumn){
            layoutParams.setMargins(DialogUtils.dpToPx(2),
                    DialogUtils.dpToPx(0),
                    DialogUtils.dpToPx(1),
                    DialogUtils.dpToPx(0));
        }else{
            layoutParams.setMargins(DialogUtils.dpToPx(1),
                    DialogUtils.dpToPx(0),
                    DialogUtils.dpToPx(1),
                    DialogUtils.dpToPx(0));
        }

        levelText.setLayoutParams(layoutParams);
    }
}
