/*
 * A table row that shows one staff entry from an NppStaffInfo (name, shop code and image count),
 * or a single not-found message in their place. The constructor inflates the row layout into
 * itself and wires the clicks. bind fills the text views and keeps the item, so a later click on
 * the name view hands that same item to the RowListener as ACTION_SELECT. A click anywhere else on
 * the row only hides the keyboard.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.NppStaffInfo;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

public class NppImageRow extends TableRow implements View.OnClickListener {
    TextView nppNameView;
    TextView shopView;
    TextView imageCountView;
    private TableRow rowView;
    TextView noResultView;
    protected RowListener listener;
    /**
     * Item from the last bind call and the object passed back on name clicks; null until bind has
     * run.
     */
    NppStaffInfo npp;

    View container;
    Context context;
    /**
     * Action code sent to RowListener.onRowAction when the name view is clicked.
     */
    public static final int ACTION_SELECT = 0;

    public RowListener getListener() {
        return listener;
    }


    public NppImageRow(Context context, View aRow) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this row as the root attaches the layout as the row's child, so container
        // and this share one view tree.
        container = inflater.inflate(
                R.layout.layout_list_image_of_npp_row, this);
        rowView = (TableRow)container.findViewById(R.id.row);
        rowView.setOnClickListener(this);
        imageCountView = (TextView) container.findViewById(R.id.tvNumImage);
        // ten npp
        nppNameView = (TextView) ViewAccessController.getInstance()
                .setupHiddenView(container, R.id.tvStaffCode,
                        AccessCodes.ActionCode.TBHV_DANHSACHHINHANH_TENGSNPP);
        // The name view is obtained and given its click listener through ViewAccessController,
        // keyed by an access action code, not by a plain findViewById and setOnClickListener.
        ViewAccessController.getInstance().bindClickListener(nppNameView, this);
        // ma npp
        shopView = (TextView) container.findViewById(R.id.tvShop);
        noResultView = (TextView) container.findViewById(R.id.tvNoResultInfo);
    }

    public void bind(int pos, NppStaffInfo item) {
        npp = item;
        nppNameView.setText(item.staffName);
        shopView.setText(item.nppShopCode);
        // numImage is turned into a String first so setText shows the number instead of treating
        // it as a string resource id.
        imageCountView.setText(String.valueOf(item.numImage));
    }

    /**
     * Hides the three data views and shows the not-found text; no method here makes them visible
     * again.
     */
    public void showNoResult() {
        nppNameView.setVisibility(View.GONE);
        shopView.setVisibility(View.GONE);
        imageCountView.setVisibility(View.GONE);
        noResultView.setVisibility(View.VISIBLE);
        noResultView.setText(
                StringUtils.getString(R.string.TEXT_CAN_NOT_FIND_NPP));
    }

    public void setListener(RowListener rl) {
        listener = rl;
    }

    @Override
    public void onClick(View v) {
        // Name clicks reach the listener only once setListener has been called; npp is null if
        // bind never ran.
        if (v == nppNameView && listener != null) {
            listener.onRowAction(ACTION_SELECT, v, npp);
        } else if (v == rowView && context != null) {
            // The cast requires that the row was built with a GlobalBaseActivity context; any
            // other context throws ClassCastException here.
            DialogUtils.hideKeyboard((GlobalBaseActivity) context);
        }
    }


}
