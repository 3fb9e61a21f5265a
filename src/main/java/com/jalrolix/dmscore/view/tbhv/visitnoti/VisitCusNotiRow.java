/*
 * A table row that shows a running number, a shop name and a staff name for one item. The shop and
 * staff text views come from ViewAccessController under their action codes. A click on the shop
 * name is sent to the listener as action 475 together with the item that is currently bound.
 */
package com.jalrolix.dmscore.view.tbhv.visitnoti;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.VisitCusNotiResponse;
import com.jalrolix.dmscore.util.AccessCodes.ActionCode;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class VisitCusNotiRow extends TableRowView {
    private TextView tvNpp;
    private TextView tvGsnpp;
    private TextView tvStt;
    private VisitCusNotiResponse.VisitCusNotiItem item;

    public VisitCusNotiRow(Context context, RowListener listener) {
        super(context, R.layout.layout_visit_cus_noti_row);
        // VisitCusNotiFragment passes null only for the row it gives to bindTable; the rows it
        // fills with data get the fragment as listener.
        this.listener = listener;
        tvNpp = (TextView) ViewAccessController.getInstance().setupHiddenView(this, R.id.tvNPP, ActionCode.TBHV_DITUYEN_NPP);
        tvGsnpp = (TextView) ViewAccessController.getInstance().setupHiddenView(this, R.id.tvGSNPP, ActionCode.TBHV_DITUYEN_GSNPP);
        tvStt = (TextView) findViewById(R.id.tvSTT);
        ViewAccessController.getInstance().bindClickListener(tvNpp, this);
    }

    public void bind(int i, VisitCusNotiResponse.VisitCusNotiItem item) {
        // The item is kept so that onClick reports whichever item was bound last.
        this.item = item;
        tvStt.setText(String.valueOf(i));
        tvNpp.setText(item.shopName);
        tvGsnpp.setText(item.staffName);
    }

    @Override
    public void onClick(View v) {
        if (v == tvNpp) {
            listener.onRowAction(475, tvNpp, item);
        }
    }

}
