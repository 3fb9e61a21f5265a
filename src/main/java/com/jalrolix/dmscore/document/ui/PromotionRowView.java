/*
 * One row of the promotion table, showing the order number, code, name and date range. The code
 * cell is set up through ViewAccessController with the promotion-detail action code, and both the
 * code and name cells are wired to this row through it. onClick turns those clicks into row
 * actions for the listener the owning fragment sets, while a click on the row itself only
 * dismisses open popups.
 */
package com.jalrolix.dmscore.document.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.model.PromotionProgram;
import com.jalrolix.dmscore.util.AccessCodes.ActionCode;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

public class PromotionRowView extends TableRowView implements View.OnClickListener {
    public static final int DEFAULT_TYPE = 1;

    TextView sttView;
    TextView codeView;
    TextView dateView;
    TextView nameView;

    PromotionProgram promotion;

    public PromotionRowView(Context context, View aRow) {
        super(context, R.layout.layout_promotion_row);
        setOnClickListener(this);
        sttView = (TextView) findViewById(R.id.tvPromotionSTT);
        // The code cell comes from ViewAccessController with an action code rather than from
        // findViewById alone.
        codeView = (TextView) ViewAccessController.getInstance()
                .setupHiddenView(this, R.id.tvPromotionCode, ActionCode.NVBH_CTKM_CHITIETCHUONGTRINHKHUYENMAI);
        ViewAccessController.getInstance().bindClickListener(codeView, this);
        nameView = (TextView) findViewById(R.id.tvPromotionName);
        ViewAccessController.getInstance().bindClickListener(nameView, this);
        dateView = (TextView) findViewById(R.id.tvPromotionDate);
    }

    /**
     * stt is the running number computed in showPromotions; the program is kept so that later
     * clicks can pass it to the listener.
     */
    public void bindData(int stt, PromotionProgram program) {
        promotion = program;
        sttView.setText("" + stt);
        codeView.setText(program.getProgramCode());
        nameView.setText(program.getProgramName());
        dateView.setText(program.getFromDate() + " - " + program.getToDate());
    }

    @Override
    public void onClick(View v) {
        // listener is the one set through setListener, as showPromotions does for every row it
        // creates.
        if (v == codeView) {
            // 675: customers of this promotion
            listener.onRowAction(675, null, promotion);
        } else if (v == nameView) {
            // 88: promotion detail
            listener.onRowAction(88, null, promotion);
        } else if (v == this) {
            // The context is cast to GlobalBaseActivity, so the row must be built with such an
            // activity.
            if (this.context != null)
                DialogUtils.dismissPopups((GlobalBaseActivity) this.context);
        }
    }
}
