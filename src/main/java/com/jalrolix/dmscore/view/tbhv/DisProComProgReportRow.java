/*
 * Extends ProgressReportRow and reuses its distributor-row binding and listener wiring.
 * renderLayout hands an item and level list straight to bindNppRow, while renderTotalRow fills the
 * total row itself. It writes the total title into the code cell, appends one bold black cell of
 * width 70 per entry in dto.sumLevelResult, then puts the overall sums into totalText.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.dto.TBHVDisProComProgReportDTO;
import com.jalrolix.dmscore.model.dto.TBHVDisProComProgReportItem;
import com.jalrolix.dmscore.model.report.ReportRowData;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

/**
 * A row of the regional head's display program report (DisProComProgReportFragment): a distributor
 * row drawn like the progress report's distributor row, or the total row with the sums per level.
 * Clicks on the code (0) and on the supervisor (1) go to the listener.
 */
public class DisProComProgReportRow extends ProgressReportRow {

    public DisProComProgReportRow(Context context, boolean isTotal, int type) {
        super(context, isTotal, type);
    }

    public void renderLayout(TBHVDisProComProgReportItem item, ArrayList<String> levelList, double percentProgress) {
        bindNppRow(item, levelList, percentProgress);
    }

    /** The total row: its title, achieved/joined per level and over all levels. */
    public void renderTotalRow(TBHVDisProComProgReportDTO dto, double percentProgress) {
        ((TextView) findViewById(R.id.tvNPPCode)).setText(StringUtils.getString(R.string.TEXT_HEADER_TABLE_RESULT_TOTAL));
        // Cells are appended in sumLevelResult order, and nothing here clears levelLayout first,
        // so calling this twice on one row adds a second set. Two levels with 3 of 5 and 1 of 4
        // give the cells "3/5" and "1/4".
        for (ReportRowData.LevelResult level : dto.sumLevelResult) {
            levelLayout.addView(createCell(70, level.achieved + "/" + level.total,
                    ColorUtils.getColor(R.color.BLACK), Typeface.BOLD));
        }
        totalText.setText(dto.sumResult.achieved + "/" + dto.sumResult.total);
    }

    /**
     * Public wrapper around the inherited setRowListener, which receives the code and supervisor
     * clicks.
     */
    public void setListener(RowListener listener) {
        setRowListener(listener);
    }
}
