/*
 * Displays one training plan history entry as a table row that inflates its layout into itself,
 * with amounts shown in thousands. The constructor inflates the layout and caches the views.
 * bindData fills them from a TrainingPlan and keeps that item for click handling, while
 * showNoResult hides the value cells and shows a no-data message instead. A tap on the prize image
 * goes to the RowListener along with the bound item.
 */
package com.jalrolix.dmscore.view.tbhv.trainingplan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.training.entity.TrainingPlan;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.kirin.R;

public class TrainingHistoryRow extends TableRow implements View.OnClickListener {
    /**
     * Kept to get the layout inflater in the constructor.
     */
    private final Context context;
    private TrainingPlan historyItem;
    private TextView tvNpp, tvSupervisor, tvSalesRep, tvDate, tvPlan, tvDone, tvApproved;
    private LinearLayout llVisitCustomers;
    private ImageView imgPrize;
    /**
     * Receives taps on the prize image; when it is null, taps are ignored.
     */
    private RowListener listener;

    public RowListener getListener() {
        return listener;
    }

    public void setListener(RowListener listener) {
        this.listener = listener;
    }

    private TextView tvNoResult;

    private TrainingHistoryRow(Context context) {
        super(context);
        this.context = context;
    }

    public TrainingHistoryRow(Context context, RowListener listener) {
        this(context);
        this.listener = listener;
        LayoutInflater inflater;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's views directly to the row.
        View viewLayout = inflater.inflate(R.layout.layout_training_history_row, this);
        initView(viewLayout);
    }


    /**
     * @description: Khoi tao view cho class
     */
    private void initView(View view) {
        tvNpp = (TextView) view.findViewById(R.id.tvNPP);
        tvSupervisor = (TextView) view.findViewById(R.id.tvGSNPP);
        tvSalesRep = (TextView) view.findViewById(R.id.tvNVBH);
        // For role type 2 the supervisor column is hidden, and the sales-rep cell is widened to
        // 468 dp with a 2 dp right margin to fill the space.
        if (GlobalInfo.getInstance().getProfile().getUserData().getRoleType() == 2) {
            tvSupervisor.setVisibility(View.GONE);
            // New TableRow params replace the ones from the layout, so width, height and margins
            // are all set here.
            TableRow.LayoutParams lp = new TableRow.LayoutParams();
            lp.width = DialogUtils.dpToPx(468);
            lp.height = LayoutParams.MATCH_PARENT;
            lp.setMargins(DialogUtils.dpToPx(0), DialogUtils.dpToPx(0),
                    DialogUtils.dpToPx(2), DialogUtils.dpToPx(0));
            tvSalesRep.setLayoutParams(lp);
        }
        tvDate = (TextView) view.findViewById(R.id.tvNgay);
        tvPlan = (TextView) view.findViewById(R.id.tvPlan);
        tvDone = (TextView) view.findViewById(R.id.tvDone);
        tvApproved = (TextView) view.findViewById(R.id.tvApproved);
        llVisitCustomers = (LinearLayout) view.findViewById(R.id.llvisitCus);
        imgPrize = (ImageView) view.findViewById(R.id.imgPrize);
        imgPrize.setOnClickListener(this);
        tvNoResult = (TextView) view.findViewById(R.id.tvNoResultInfo);
    }

    /**
     * @description: gan du lieu tu controller len view
     */
    public void bindData(int position, TrainingPlan acHistoryItem) {
        // Kept so onClick can send the bound item.
        historyItem = acHistoryItem;
        tvNpp.setText(acHistoryItem.getShopCode());
        tvNpp.setTextColor(ColorUtils.getColor(R.color.COLOR_LINK));
        tvSupervisor.setText(acHistoryItem.getStaffNameGs());
        tvSalesRep.setText(acHistoryItem.getStaffName());
        tvDate.setText(acHistoryItem.getDate());
        // The cast binds before the division, so the amount is truncated to int and then
        // integer-divided: 12,345,678.9 becomes 12345678 and then 12345.
        int planValue =
                (int) acHistoryItem.getAmountPlan() / 1000;
        tvPlan.setText(StringUtils.formatNumber(String
                .valueOf(planValue)));
        int amountValue = (int) acHistoryItem.getAmount() / 1000;
        tvDone.setText(StringUtils.formatNumber(String
                .valueOf(amountValue)));
        // tvDone and tvApproved are both computed from getAmount.
        int approvedValue = (int) acHistoryItem.getAmount() / 1000;
        tvApproved.setText(StringUtils.formatNumber(String
                .valueOf(approvedValue)));
        // parsedDate is compared with today's date in yyyy-MM-dd form; the prize image is made
        // visible for any result other than 1, and this method never hides it.
        int dateCompare = DateUtils.compareDate(acHistoryItem.parsedDate, DateUtils.getNowDate("yyyy-MM-dd"));
        if (dateCompare != 1) {
            imgPrize.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @description: Show the no-data message instead of the row values
     */
    public void showNoResult() {
        // Hides every value cell, though not imgPrize, and then shows tvNoResult with the
        // not-found text.
        tvNpp.setVisibility(View.GONE);
        tvSupervisor.setVisibility(View.GONE);
        tvSalesRep.setVisibility(View.GONE);
        tvDate.setVisibility(View.GONE);
        tvPlan.setVisibility(View.GONE);
        tvDone.setVisibility(View.GONE);
        tvApproved.setVisibility(View.GONE);
        llVisitCustomers.setVisibility(View.GONE);
        tvNoResult.setVisibility(View.VISIBLE);
        tvNoResult.setText(StringUtils
                .getString(R.string.TEXT_LABLE_TBHV_CAN_NOT_FIND_DATA));
    }

    /**
     * Only taps on imgPrize are handled; they reach the listener with action code 371 and the last
     * item given to bindData, which is null if bindData was never called.
     */
    @Override
    public void onClick(View v) {
        if (v == imgPrize) {
            if (listener != null) {
                listener.onRowAction(371,
                        imgPrize, historyItem);
            }
        }
    }
}
