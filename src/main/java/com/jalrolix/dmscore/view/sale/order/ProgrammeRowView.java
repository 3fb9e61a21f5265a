/*
 * Table row for one programme: bind fills the number, code, name and type, highlight and
 * unhighlight switch the background of all four cells, and a tap on the row reports action 97 to
 * the listener with the parent view and the bound programme.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.Programme;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

/**
 * programme khuye mai, cttb row view
 *
 */
public class ProgrammeRowView extends TableRowView implements View.OnClickListener {
    /**
     * Passed as the view in the row action instead of this row.
     */
    private View parentView;
    TextView sttText;
    TextView programCodeText;
    TextView programNameText;
    TextView programTypeText;

    Programme programme;

    public ProgrammeRowView(Context context, View parent) {
        super(context, R.layout.layout_select_programe_for_product_row, 0.7);
        this.parentView = parent;
        setOnClickListener(this);
        sttText = (TextView) findViewById(R.id.tvSTT);
        programCodeText = (TextView) findViewById(R.id.tvProgrameCode);
        programNameText = (TextView) findViewById(R.id.tvProgrameName);
        programTypeText = (TextView) findViewById(R.id.tvProgrameType);

        // A fresh Programme keeps a tap before bind from sending null.
        programme = new Programme();
    }

    public void bind(int position, Programme item) {
        programme = item;
        // Shows the position exactly as given; nothing is added to it.
        sttText.setText(String.valueOf(position));
        programCodeText.setText(programme.programCode);
        programNameText.setText(programme.programName);
        programTypeText.setText(item.programType);
        // When the type text is empty, a label is chosen from typeCode: 2 gives the
        // TEXT_HEADER_MENU_CTTB string, and any other value gives TEXT_NAME_PROMOTION_ZM.
        if (StringUtils.isEmpty(item.programType)){
            if (item.typeCode == 2){
                programTypeText.setText(StringUtils.getStringRes(R.string.TEXT_HEADER_MENU_CTTB));
            }else {
                //chuong trinh zm
                programTypeText.setText(StringUtils.getStringRes(R.string.TEXT_NAME_PROMOTION_ZM));
            }
        }
    }

    public void highlight() {
        // Each cell is coloured separately rather than the row itself.
        int bgNormalColor = ColorUtils.getColor(R.color.LIGHT_GRAY_BG);
        sttText.setBackgroundColor(bgNormalColor);
        programCodeText.setBackgroundColor(bgNormalColor);
        programNameText.setBackgroundColor(bgNormalColor);
        programTypeText.setBackgroundColor(bgNormalColor);
    }

    public void unhighlight() {
        // Resets the same four cells to white.
        int normalColor = Color.WHITE;
        sttText.setBackgroundColor(normalColor);
        programCodeText.setBackgroundColor(normalColor);
        programNameText.setBackgroundColor(normalColor);
        programTypeText.setBackgroundColor(normalColor);
    }

    @Override
    public void onClick(View v) {
        // Only taps on the row itself count, and nothing is sent while no listener is set.
        if (v == this) {
            if (listener != null) {
                listener.onRowAction(97, parentView, programme);
            }
        }
    }
}
