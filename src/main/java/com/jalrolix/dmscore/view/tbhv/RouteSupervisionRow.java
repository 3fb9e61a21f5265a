/*
 * A table row for route supervision data, inflated from its own layout into itself. It is filled
 * either by renderLayout from a supervisor item or by bindRow from a route item, and whichever ran
 * last sets the object that click events pass on. Clicks on the map, training, sale-store and
 * wrong-plan cells go to the row listener with a fixed action code, while a click on the row
 * itself only hides the keyboard. renderNoResult turns the row into a single notice line.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.dto.TBHVRouteSupervisionDTO;
import com.jalrolix.dmscore.model.report.RouteData;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

public class RouteSupervisionRow extends TableRow implements View.OnClickListener {
    private View view;
    private TableRow row;
    public TextView tvNameNpp;
    public TextView tvNameNVBH;
    public TextView tvNameGsnpp;
    public TextView tvTraining;
    public TextView tvNumSaleStore;
    public TextView tvNumRightPlan;
    public TextView tvNumWrongPlan;
    public ImageView ivMap;
    public LinearLayout llVisitCus;
    public TextView tvNoResultInfo;

    private RowListener listener;
    /**
     * Last object bound by renderLayout or bindRow, passed as data with every row action. It is
     * null before either runs.
     */
    Object item;
    /**
     * Kept for hiding the keyboard on a row click. It must be a GlobalBaseActivity, since onClick
     * casts it.
     */
    Context parentContext;

    public RouteSupervisionRow(Context context, TbhvRouteSupervisionFragment listener) {
        super(context);
        parentContext = context;
        // The fragment is stored as the row listener, so every action code from onClick reaches
        // its onRowAction.
        this.listener = listener;
        LayoutInflater vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this row as root attaches the layout's views to the row itself.
        view = vi.inflate(R.layout.layout_tbhv_route_supervision_row, this);
        // view click
        row = (TableRow) view.findViewById(R.id.row);
        row.setOnClickListener(this);
        tvNameNpp = (TextView) view.findViewById(R.id.tvNameNpp);
        tvNameNVBH = (TextView) view.findViewById(R.id.tvNameNVBH);
        tvNameGsnpp = (TextView) view.findViewById(R.id.tvNameGsnpp);
        tvTraining = (TextView) view.findViewById(R.id.tvTraining);
        tvTraining.setOnClickListener(this);
        // This cell and the wrong-plan and map cells come from the access controller with their
        // action codes, and their clicks are bound through it. tvTraining gets its listener
        // directly.
        tvNumSaleStore = (TextView) ViewAccessController.getInstance().setupView(view,
                R.id.tvNumSaleStore, AccessCodes.ActionCode.TBHV_LOTRINH_SLDIEM_BAN);
        ViewAccessController.getInstance().bindClickListener(tvNumSaleStore, this);
        tvNumRightPlan = (TextView) view.findViewById(R.id.tvNumRightPlan);
        tvNumWrongPlan = (TextView) ViewAccessController.getInstance().setupView(view,
                R.id.tvNumWrongPlan, AccessCodes.ActionCode.TBHV_LOTRINH_SLSAITUYEN);
        ViewAccessController.getInstance().bindClickListener(tvNumWrongPlan, this);
        ivMap = (ImageView) ViewAccessController.getInstance().setupView(view,
                R.id.ivMap, AccessCodes.ActionCode.TBHV_LOTRINH_BANDO);
        ViewAccessController.getInstance().bindClickListener(ivMap, this);
        llVisitCus = (LinearLayout) view.findViewById(R.id.llvisitCus);
        tvNoResultInfo = (TextView) view.findViewById(R.id.tvNoResultInfo);
    }

    public void renderLayout(TBHVRouteSupervisionDTO.SupervisorItem info) {
        item = info;

        tvNameNpp.setText(info.nppName);
        tvNameGsnpp.setText(info.gsnppName);
        tvNameNVBH.setText(info.nvbhName);
        // Only the last visit in visitList decides the training cell: when it is a training visit
        // the cell is enabled with its text, coloured by whether the visit was on plan. No visits,
        // or no training, disables and empties the cell.
        if (info.visitList.size() > 0) {
            TBHVRouteSupervisionDTO.SupervisorItem.VisitItem visitItem = info.visitList
                    .get(info.visitList.size() - 1);
            if (visitItem.isTraining) {
                tvTraining.setEnabled(true);
                tvTraining.setText(visitItem.trainingInfo);
                if (visitItem.visitType == TBHVRouteSupervisionDTO.VisitType.RIGHT_PLAN) {
                    tvTraining.setTextColor(ColorUtils.getColor(R.color.COLOR_USER_NAME));
                } else {
                    tvTraining.setTextColor(ColorUtils.getColor(R.color.RED));
                }
            } else {
                tvTraining.setEnabled(false);
                tvTraining.setText("");
            }
        } else {
            tvTraining.setEnabled(false);
            tvTraining.setText("");
        }
        // Shows orders/visited/sale points, for example 3/5/8.
        tvNumSaleStore.setText(info.numOrderStore + "/" + info.numVisitedStore + "/"
                + info.numSaleStore);
        tvNumRightPlan.setText(info.numRightPlan + "");
        tvNumWrongPlan.setText(info.numWrongPlan + "");
        if (info.numSaleStore > 0) {
            tvNumSaleStore.setTextColor(ColorUtils.getColor(R.color.COLOR_USER_NAME));
        } else {
            tvNumSaleStore.setTextColor(ColorUtils.getColor(R.color.BLACK));
        }
        if (info.numWrongPlan > 0) {
            tvNumWrongPlan.setTextColor(ColorUtils.getColor(R.color.COLOR_USER_NAME));
        } else {
            tvNumWrongPlan.setTextColor(ColorUtils.getColor(R.color.BLACK));
        }

        // highlight the row when there are wrong-route visits
        if (info.numWrongPlan > 0) {
            tvNameNpp.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
            tvNameNpp.setPadding(DialogUtils.dpToPx(15), 0, DialogUtils.dpToPx(15), 0);
            tvNameGsnpp.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
            tvNameGsnpp.setPadding(DialogUtils.dpToPx(15), 0, DialogUtils.dpToPx(15), 0);
            tvTraining.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
            tvTraining.setPadding(DialogUtils.dpToPx(15), 0, DialogUtils.dpToPx(15), 0);
            tvNameNVBH.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
            tvNameNVBH.setPadding(DialogUtils.dpToPx(15), 0, DialogUtils.dpToPx(15), 0);
            tvNumSaleStore.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
            tvNumRightPlan.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
            tvNumWrongPlan.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
            llVisitCus.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
        } else {
            // Resets the cells to the default row style, so a row rendered again after its
            // wrong-plan count drops to zero loses the highlight. The padding matches the
            // highlighted branch.
            tvNameNpp.setBackgroundResource(R.drawable.style_row_default);
            tvNameNpp.setPadding(DialogUtils.dpToPx(15), 0, DialogUtils.dpToPx(15), 0);
            tvNameGsnpp.setBackgroundResource(R.drawable.style_row_default);
            tvNameGsnpp.setPadding(DialogUtils.dpToPx(15), 0, DialogUtils.dpToPx(15), 0);
            tvTraining.setBackgroundResource(R.drawable.style_row_default);
            tvTraining.setPadding(DialogUtils.dpToPx(15), 0, DialogUtils.dpToPx(15), 0);
            tvNameNVBH.setBackgroundResource(R.drawable.style_row_default);
            tvNameNVBH.setPadding(DialogUtils.dpToPx(15), 0, DialogUtils.dpToPx(15), 0);
            tvNumSaleStore.setBackgroundResource(R.drawable.style_row_default);
            tvNumRightPlan.setBackgroundResource(R.drawable.style_row_default);
            tvNumWrongPlan.setBackgroundResource(R.drawable.style_row_default);
            llVisitCus.setBackgroundResource(R.drawable.style_row_default);
        }
    }

    /**
     * Fills the row from one staff item of the route supervision response (request 185). Each
     * count sits in the cell whose click opens its staff list: on-route (252), timekeeping (253),
     * visits (254).
     */
    public void bindRow(RouteData.RouteItem info) {
        // Only the names and three counts change. The right-plan cell, text colours and
        // backgrounds keep whatever they held before.
        item = info;
        tvNameNpp.setText(info.shopCode);
        tvNameGsnpp.setText(info.gsnppName);
        tvNameNVBH.setText(info.nvbhName);
        tvTraining.setText(String.valueOf(info.onRouteCount));
        tvNumSaleStore.setText(String.valueOf(info.timekeepingCount));
        tvNumWrongPlan.setText(String.valueOf(info.visitCount));
    }

    @Override
    public void onClick(View v) {
        // A row click only hides the keyboard. The row is none of the cells tested below, so it
        // sends no action.
        if ((v == row)) {
            if (listener != null) {
                DialogUtils.hideKeyboard((GlobalBaseActivity) parentContext);
            }
        }
        if (v == ivMap) {
            if (listener != null) {
                // Each cell sends its code with the bound item and a null view.
                listener.onRowAction(186, null, item);
            }
        } else if (v == tvTraining) {
            if (listener != null) {
                listener.onRowAction(252, null, item);
            }
        } else if (v == tvNumSaleStore) {
            if (listener != null) {
                listener.onRowAction(253, null, item);
            }
        } else if (v == tvNumWrongPlan) {
            if (listener != null) {
                listener.onRowAction(254, null, item);
            }
        }
    }

    public void renderNoResult() {
        // Neither this method nor the render methods set visibility back to VISIBLE, so a row
        // switched to this state stays a notice row.
        tvNameNpp.setVisibility(GONE);
        tvNameGsnpp.setVisibility(GONE);
        tvTraining.setVisibility(GONE);
        tvNameNVBH.setVisibility(GONE);
        tvNumSaleStore.setVisibility(GONE);
        tvNumRightPlan.setVisibility(GONE);
        tvNumWrongPlan.setVisibility(GONE);
        ivMap.setVisibility(GONE);
        llVisitCus.setVisibility(GONE);
        tvNoResultInfo.setVisibility(VISIBLE);
        tvNoResultInfo.setText(StringUtils
                .getString(R.string.TEXT_NOTICE_NO_INFOMATION));
    }
}
