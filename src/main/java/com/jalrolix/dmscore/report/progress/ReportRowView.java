/*
 * Renders one row of a program progress table, either a header or a data row: code, name, remark,
 * one "achieved/total" cell per level and a total cell. The constructor looks up the views, and
 * bindData or bindHeaderData then fills them and appends the generated level cells. A click on the
 * code cell goes to the inherited listener as action 0, together with the bound item.
 */
package com.jalrolix.dmscore.report.progress;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.DisplayProgramInfo;
import com.jalrolix.dmscore.model.report.ReportItemData;
import com.jalrolix.dmscore.util.AccessCodes.ActionCode;
import com.jalrolix.dmscore.util.AccessCodes.ScreenCode;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

public class ReportRowView extends TableRowView implements View.OnClickListener {
    public LinearLayout levelLayout;
    public TextView codeView, nameView, dateView, totalView;
    /**
     * Set by both bind methods and handed to the listener by onClick.
     */
    DisplayProgramInfo data;

    public ReportRowView(Context context, boolean isHeader, boolean isFixColumn) {
        super(context, R.layout.layout_dis_pro_com_prog_report_row);

        // Loaded first because the code cell's setup just below uses an action code of this
        // screen.
        ViewAccessController.getInstance().loadConfigFor(ScreenCode.GSNPP_BAOCAOCTTB);
        setOnClickListener(this);
        this.codeView = (TextView) ViewAccessController.getInstance().setupHiddenView(this, R.id.tvMaCT, ActionCode.GSNPP_CTTB_CHITIETCTTBTHEONV);
        this.nameView = (TextView) findViewById(R.id.tvTenCT);
        this.dateView = (TextView) findViewById(R.id.tvDate);
        this.totalView = (TextView) findViewById(R.id.tvTotal);
        this.levelLayout = (LinearLayout) findViewById(R.id.layoutLevel);

        // Header rows skip this, so their code cell raises no row action. Clicks on the row itself
        // also reach onClick, but they are ignored there.
        if (!isHeader) {
        	ViewAccessController.getInstance().bindClickListener(this.codeView, this);
        }
    }

    /**
     * tao cot
     *
     * @param widthDP
     * @param data
     */
    private TextView createCell(int widthDP, String data, int textColor, int typeFace) {
        // Cells are widthDP dp wide (70 from every caller here) and fill the row height with a 35
        // dp minimum. They have a 1 dp left and top margin and share the row's pressed state
        // through duplicated parent state.
        TextView cell = new TextView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DialogUtils.dpToPx(widthDP), LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(DialogUtils.dpToPx(1), DialogUtils.dpToPx(1), DialogUtils.dpToPx(0), DialogUtils.dpToPx(0));
        cell.setLayoutParams(lp);
        cell.setMinimumHeight(DialogUtils.dpToPx(35));
        cell.setDuplicateParentStateEnabled(true);
        cell.setBackgroundResource(R.drawable.style_row_default);
        cell.setText(data);
        cell.setTextColor(textColor);
        cell.setTypeface(null, typeFace);
        cell.setGravity(Gravity.CENTER);
        return cell;
    }

    /*
     * bind du lieu vao row
     */
    public void bindData(DisplayProgramInfo item) {
        data = item;
        this.codeView.setText(data.code);
        this.nameView.setText(data.name);
        this.dateView.setText(data.remark);
        // Cells are appended after whatever levelLayout already holds, and levels and level must
        // be non-null. A level with achieved 3 and total 5 shows "3/5".
        for (int i = 0; i < data.levels.size(); i++) {
            ReportItemData itemData = data.levels.get(i);
            levelLayout.addView(createCell(70, itemData.achieved + "/" + itemData.total, ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL));
        }
        this.totalView.setText(data.level.achieved+"/"+data.level.total);
    }

    /**
     * Adds one plain 70 dp cell per string, in list order; an empty list adds nothing.
     */
    public void addTextRows(ArrayList<String> txtList){
        for (int i = 0; i < txtList.size(); i++) {
            levelLayout.addView(createCell(70, txtList.get(i), ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL));
        }
    }

    public void bindHeaderData(DisplayProgramInfo item) {
        data = item;
        String total = StringUtils.getString(R.string.TEXT_HEADER_TABLE_RESULT_TOTAL);
        // Passes the localized total label and the three text cells to the inherited
        // setCellTextsSimple; the level cells added below use bold text.
        setCellTextsSimple(total, codeView, nameView, dateView);
        for (int i = 0; i < data.levels.size(); i++) {
            ReportItemData itemData = data.levels.get(i);
            levelLayout.addView(createCell(70, itemData.achieved+"/"+itemData.total, ColorUtils.getColor(R.color.BLACK), Typeface.BOLD));
        }
        this.totalView.setText(data.level.achieved+"/"+data.level.total);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            if (v == codeView) {
                listener.onRowAction(0, v, this.data);
            }
        }
    }
}
