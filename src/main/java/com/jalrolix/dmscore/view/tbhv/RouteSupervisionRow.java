package com.jalrolix.dmscore.view.tbhv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.model.dto.TBHVRouteSupervisionDTO;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

/**
 * One row of the route supervision table. Clicks are passed to the fragment with the row's
 * supervisor item.
 */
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

    private com.jalrolix.dmscore.ui.listener.VinamilkTableListener listener;
    TBHVRouteSupervisionDTO.SupervisorItem item;
    Context parentContext;

    public RouteSupervisionRow(Context context, RouteSupervisionFragment listener) {
        super(context);
        parentContext = context;
        this.listener = listener;
        LayoutInflater vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = vi.inflate(R.layout.layout_tbhv_route_supervision_row, this);
        // view click
        row = (TableRow) view.findViewById(R.id.row);
        row.setOnClickListener(this);
        tvNameNpp = (TextView) view.findViewById(R.id.tvNameNpp);
        tvNameNVBH = (TextView) view.findViewById(R.id.tvNameNVBH);
        tvNameGsnpp = (TextView) view.findViewById(R.id.tvNameGsnpp);
        tvTraining = (TextView) view.findViewById(R.id.tvTraining);
        tvTraining.setOnClickListener(this);
        tvNumSaleStore = (TextView) com.jalrolix.dmscore.util.PrivilegeUtil.getInstance().findLinkView(view,
                R.id.tvNumSaleStore, com.jalrolix.dmscore.util.Privilege.Control.TBHV_LOTRINH_SLDIEM_BAN);
        com.jalrolix.dmscore.util.PrivilegeUtil.getInstance().setOnClickListener(tvNumSaleStore, this);
        tvNumRightPlan = (TextView) view.findViewById(R.id.tvNumRightPlan);
        tvNumWrongPlan = (TextView) com.jalrolix.dmscore.util.PrivilegeUtil.getInstance().findLinkView(view,
                R.id.tvNumWrongPlan, com.jalrolix.dmscore.util.Privilege.Control.TBHV_LOTRINH_SLSAITUYEN);
        com.jalrolix.dmscore.util.PrivilegeUtil.getInstance().setOnClickListener(tvNumWrongPlan, this);
        ivMap = (ImageView) com.jalrolix.dmscore.util.PrivilegeUtil.getInstance().findView(view,
                R.id.ivMap, com.jalrolix.dmscore.util.Privilege.Control.TBHV_LOTRINH_BANDO);
        com.jalrolix.dmscore.util.PrivilegeUtil.getInstance().setOnClickListener(ivMap, this);
        llVisitCus = (LinearLayout) view.findViewById(R.id.llvisitCus);
        tvNoResultInfo = (TextView) view.findViewById(R.id.tvNoResultInfo);
    }

    /**
     * Fills the row from one supervisor item. Only the last entry of visitList decides the
     * training cell.
     */
    public void renderLayout(TBHVRouteSupervisionDTO.SupervisorItem info) {
        item = info;

        tvNameNpp.setText(info.nppName);
        tvNameGsnpp.setText(info.gsnppName);
        tvNameNVBH.setText(info.nvbhName);
        if (info.visitList.size() > 0) {
            TBHVRouteSupervisionDTO.SupervisorItem.VisitItem visitItem = info.visitList
                    .get(info.visitList.size() - 1);
            // The training cell can only be clicked when the last visit was a training visit. It
            // is shown in the user colour for a right-plan visit and in red otherwise.
            if (visitItem.isTraining) {
                tvTraining.setEnabled(true);
                tvTraining.setText(visitItem.trainingInfo);
                if (visitItem.visitType == TBHVRouteSupervisionDTO.VisitType.RIGHT_PLAN) {
                    tvTraining.setTextColor(com.jalrolix.dmscore.util.ResourceUtil.getColor(R.color.COLOR_USER_NAME));
                } else {
                    tvTraining.setTextColor(com.jalrolix.dmscore.util.ResourceUtil.getColor(R.color.RED));
                }
            } else {
                tvTraining.setEnabled(false);
                tvTraining.setText("");
            }
        } else {
            tvTraining.setEnabled(false);
            tvTraining.setText("");
        }
        // Shown as ordered/visited/sale store counts, for example 3/5/8.
        tvNumSaleStore.setText(info.numOrderStore + "/" + info.numVisitedStore + "/"
                + info.numSaleStore);
        tvNumRightPlan.setText(info.numRightPlan + "");
        tvNumWrongPlan.setText(info.numWrongPlan + "");
        // The sale-store and wrong-plan links are coloured only when their count is above zero.
        if (info.numSaleStore > 0) {
            tvNumSaleStore.setTextColor(com.jalrolix.dmscore.util.ResourceUtil.getColor(R.color.COLOR_USER_NAME));
        } else {
            tvNumSaleStore.setTextColor(com.jalrolix.dmscore.util.ResourceUtil.getColor(R.color.BLACK));
        }
        if (info.numWrongPlan > 0) {
            tvNumWrongPlan.setTextColor(com.jalrolix.dmscore.util.ResourceUtil.getColor(R.color.COLOR_USER_NAME));
        } else {
            tvNumWrongPlan.setTextColor(com.jalrolix.dmscore.util.ResourceUtil.getColor(R.color.BLACK));
        }

        // highlight the row when there are wrong-route visits
        if (info.numWrongPlan > 0) {
            tvNameNpp.setBackgroundColor(com.jalrolix.dmscore.util.ResourceUtil.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
            tvNameNpp.setPadding(com.jalrolix.dmscore.util.GlobalUtil.dpToPx(15), 0, com.jalrolix.dmscore.util.GlobalUtil.dpToPx(15), 0);
            tvNameGsnpp.setBackgroundColor(com.jalrolix.dmscore.util.ResourceUtil.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
            tvNameGsnpp.setPadding(com.jalrolix.dmscore.util.GlobalUtil.dpToPx(15), 0, com.jalrolix.dmscore.util.GlobalUtil.dpToPx(15), 0);
            tvTraining.setBackgroundColor(com.jalrolix.dmscore.util.ResourceUtil.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
            tvTraining.setPadding(com.jalrolix.dmscore.util.GlobalUtil.dpToPx(15), 0, com.jalrolix.dmscore.util.GlobalUtil.dpToPx(15), 0);
            tvNameNVBH.setBackgroundColor(com.jalrolix.dmscore.util.ResourceUtil.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
            tvNameNVBH.setPadding(com.jalrolix.dmscore.util.GlobalUtil.dpToPx(15), 0, com.jalrolix.dmscore.util.GlobalUtil.dpToPx(15), 0);
            tvNumSaleStore.setBackgroundColor(com.jalrolix.dmscore.util.ResourceUtil.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
            tvNumRightPlan.setBackgroundColor(com.jalrolix.dmscore.util.ResourceUtil.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
            tvNumWrongPlan.setBackgroundColor(com.jalrolix.dmscore.util.ResourceUtil.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
            llVisitCus.setBackgroundColor(com.jalrolix.dmscore.util.ResourceUtil.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
        } else {
            // Setting the background resource can change padding, so the horizontal padding of 15
            // dp is set again after it.
            tvNameNpp.setBackgroundResource(R.drawable.style_row_default);
            tvNameNpp.setPadding(com.jalrolix.dmscore.util.GlobalUtil.dpToPx(15), 0, com.jalrolix.dmscore.util.GlobalUtil.dpToPx(15), 0);
            tvNameGsnpp.setBackgroundResource(R.drawable.style_row_default);
            tvNameGsnpp.setPadding(com.jalrolix.dmscore.util.GlobalUtil.dpToPx(15), 0, com.jalrolix.dmscore.util.GlobalUtil.dpToPx(15), 0);
            tvTraining.setBackgroundResource(R.drawable.style_row_default);
            tvTraining.setPadding(com.jalrolix.dmscore.util.GlobalUtil.dpToPx(15), 0, com.jalrolix.dmscore.util.GlobalUtil.dpToPx(15), 0);
            tvNameNVBH.setBackgroundResource(R.drawable.style_row_default);
            tvNameNVBH.setPadding(com.jalrolix.dmscore.util.GlobalUtil.dpToPx(15), 0, com.jalrolix.dmscore.util.GlobalUtil.dpToPx(15), 0);
            tvNumSaleStore.setBackgroundResource(R.drawable.style_row_default);
            tvNumRightPlan.setBackgroundResource(R.drawable.style_row_default);
            tvNumWrongPlan.setBackgroundResource(R.drawable.style_row_default);
            llVisitCus.setBackgroundResource(R.drawable.style_row_default);
        }
    }

    /**
     * A click on the row itself only hides the keyboard. The other views send different event
     * codes with the current item, and nothing is sent without a listener.
     */
    @Override
    public void onClick(View v) {
        if ((v == row)) {
            if (listener != null) {
                com.jalrolix.dmscore.util.GlobalUtil.forceHideKeyboard((GlobalBaseActivity) parentContext);
            }
        }
        if (v == ivMap) {
            if (listener != null) {
                listener.handleVinamilkTableRowEvent(186, null, item);
            }
        } else if (v == tvTraining) {
            if (listener != null) {
                listener.handleVinamilkTableRowEvent(252, null, item);
            }
        } else if (v == tvNumSaleStore) {
            if (listener != null) {
                listener.handleVinamilkTableRowEvent(253, null, item);
            }
        } else if (v == tvNumWrongPlan) {
            if (listener != null) {
                listener.handleVinamilkTableRowEvent(254, null, item);
            }
        }
    }

    /**
     * Hides every data cell and shows only the no-information message. This cannot be undone:
     * renderLayout never makes the cells visible again.
     */
    public void renderNoResult() {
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
        tvNoResultInfo.setText(com.jalrolix.dmscore.util.StringUtil
                .getString(R.string.TEXT_NOTICE_NO_INFOMATION));
    }
}
