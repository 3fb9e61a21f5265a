/*
 * Builds one table row for a display program: bindRow fills six text cells from a DisplayProgram,
 * and the code cell is obtained and wired for clicks through ViewAccessController, so its
 * visibility follows the loaded access configuration while clicks on it go to this row's onClick.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.DisplayProgram;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class DisplayPromotionRowView extends TableRowView{
    public static final int VIEW_TYPE_ROW = 1;

    TextView sttView, codeView, nameView, startDateView, endDateView, departView;

    public DisplayPromotionRowView(Context context, RowListener listener) {
        super(context, R.layout.layout_tbhv_display_promotion_row);
        sttView = (TextView) findViewById(R.id.tvDisplayPromotionSTT);
        // The code cell comes from setupHiddenView with an access code rather than findViewById,
        // so whether it shows depends on the configuration loaded for the screen before this row
        // is built.
        codeView = (TextView) ViewAccessController.getInstance().setupHiddenView(this, R.id.tvDisplayPromotionCode, AccessCodes.ActionCode.TBHV_CTTBMENUDANHMUC_CHITIET);
        ViewAccessController.getInstance().bindClickListener(codeView, this);
        // Assigned to the field inherited from TableRowView, after super() has already inflated
        // the layout.
        this.listener = listener;
        nameView = (TextView) findViewById(R.id.tvDisplayPromotionName);
        startDateView = (TextView) findViewById(R.id.tvDisplayPromotionDateStart);
        endDateView = (TextView) findViewById(R.id.tvDisplayPromotionDateEnd);
        departView = (TextView) findViewById(R.id.tvDisplayPromotionDepart);
    }

    public void bindRow(int stt, DisplayProgram item) {
        // stt is the running number worked out by the caller, so row 21 on page 3 shows 21;
        // concatenation turns it into text.
        sttView.setText(stt+"");
        codeView.setText(item.displayProgramCode);
        nameView.setText(item.displayProgramName);
        startDateView.setText(item.fromDate);
        endDateView.setText(item.toDate);
        departView.setText(item.cat);
    }

    @Override
    public void onClick(View v) {;
        // Passes the click to TableRowView, which is where the code cell's click ends up.
        super.onClick(v);
    }
}
