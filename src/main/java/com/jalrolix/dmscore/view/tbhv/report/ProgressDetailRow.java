/*
 * Shows one shop's monthly figures (plan, done, approved, progress and remaining, for both amount
 * and quantity) as a table row, or a bold total row. The constructor picks the row weight from the
 * show-price setting, and passes the llDoanhSo id to the superclass only when prices are hidden.
 * Summary rows left-align the two name cells in black and register no click handlers, while detail
 * rows centre the shop name and make both name cells clickable. bindRow keeps the bound record so
 * onClick can hand it to the RowListener. In both bind methods a progress value below the given
 * ratio turns red.
 */
package com.jalrolix.dmscore.view.tbhv.report;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.report.NppMonthSummary;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class ProgressDetailRow extends TableRowView implements View.OnClickListener {

    TextView shopNameView;
    TextView supervisorNameView;

    TextView planAmountView;
    TextView doneAmountView;
    TextView approvedAmountView;
    TextView progressAmountView;
    TextView remainAmountView;

    TextView planQuantityView;
    TextView doneQuantityView;
    TextView approvedQuantityView;
    TextView progressQuantityView;
    TextView remainQuantityView;

    /**
     * Set only by bindRow, so a detail row clicked before bindRow reports null to the listener;
     * bindTotalRow never sets it.
     */
    NppMonthSummary currentRow;

    boolean isSummary = false;

    public ProgressDetailRow(Context context, RowListener listener, boolean summary) {
        // With prices shown the weight is 1.2 and no id array is passed; with prices hidden the
        // weight is 1 and the array holds R.id.llDoanhSo.
        super(context, R.layout.layout_tbhv_report_progress_month_detail_row,
                GlobalInfo.getInstance().isShowPrice() ? 1.2 : 1, GlobalInfo.getInstance().isShowPrice() ? null
                        : new int[]{R.id.llDoanhSo});
        isSummary = summary;
        // The listener field is inherited from TableRowView; onClick reads it, and setListener can
        // replace it later.
        this.listener = listener;

        shopNameView = (TextView) findViewById(R.id.tvNameNPP);
        // Only non-summary rows register this class as click handler, so taps on a total row's
        // names never reach onClick.
        if (!summary) {
            shopNameView.setGravity(Gravity.CENTER);
            shopNameView.setOnClickListener(this);
        } else {
            shopNameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            shopNameView.setTextColor(ColorUtils.getColor(R.color.BLACK));
        }

        supervisorNameView = (TextView) findViewById(R.id.tvNameGSNPP);
        if (!summary) {
            supervisorNameView.setOnClickListener(this);
        } else {
            supervisorNameView.setTextColor(ColorUtils.getColor(R.color.BLACK));
        }

        planAmountView = (TextView) findViewById(R.id.tvAmountPLAN);
        doneAmountView = (TextView) findViewById(R.id.tvAmountDONE);
        approvedAmountView = (TextView) findViewById(R.id.tvDuyet);
        progressAmountView = (TextView) findViewById(R.id.tvAmountProgress);
        remainAmountView = (TextView) findViewById(R.id.tvAmountRemain);

        planQuantityView = (TextView) findViewById(R.id.tvQuantityPLAN);
        doneQuantityView = (TextView) findViewById(R.id.tvQuantityDONE);
        approvedQuantityView = (TextView) findViewById(R.id.tvQuantityDuyet);
        progressQuantityView = (TextView) findViewById(R.id.tvQuantityProgress);
        remainQuantityView = (TextView) findViewById(R.id.tvQuantityRemain);
    }

    /**
     * Writes the total label into both name cells and bolds all ten numeric cells. Amounts go
     * through setNumberText, quantities through setLongText, and progress values through
     * setDecimalText.
     */
    public void bindTotalRow(NppMonthSummary r, double ratio) {
        setCellTextsSimple(StringUtils
                .getString(R.string.TEXT_TOTAL), shopNameView, supervisorNameView);
        setTextAppearance(android.graphics.Typeface.BOLD, planAmountView, doneAmountView,
                approvedAmountView, progressAmountView, remainAmountView, planQuantityView, doneQuantityView,
                approvedQuantityView, progressQuantityView, remainQuantityView);

        setNumberText(planAmountView, r.amountPlan);
        setNumberText(doneAmountView, r.amountDone);
        setNumberText(approvedAmountView, r.amountApproved);
        setDecimalText(progressAmountView, r.amountProgress);
        // The comparison is strict: with ratio 80, a progress of 79.5 turns red while exactly 80
        // keeps the default colour.
        if (r.amountProgress < ratio) {
            setTextColorValue(ColorUtils.getColor(R.color.RED), progressAmountView);
        }
        setNumberText(remainAmountView, r.amountRemain);

        setLongText(planQuantityView, r.quantityPlan);
        setLongText(doneQuantityView, r.quantityDone);
        setLongText(approvedQuantityView, r.quantityApproved);
        setDecimalText(progressQuantityView, r.quantityProgress);
        if (r.quantityProgress < ratio) {
            progressQuantityView.setTextColor(ColorUtils.getColor(R.color.RED));
        }
        setLongText(remainQuantityView, r.quantityRemain);
    }

    public void bindRow(NppMonthSummary r, double ratio) {
        // Stored first so that later clicks on either name cell report this record.
        currentRow = r;
        setTextValue(shopNameView, r.shopName);
        setTextValue(supervisorNameView, r.supervisorName);

        setNumberText(planAmountView, r.amountPlan);
        setNumberText(doneAmountView, r.amountDone);
        setNumberText(approvedAmountView, r.amountApproved);
        setDecimalText(progressAmountView, r.amountProgress);
        // Red is applied only here and never reset in this method, and the view is checked for
        // null before colouring.
        if (r.amountProgress < ratio && progressAmountView != null) {
            progressAmountView.setTextColor(ColorUtils.getColor(R.color.RED));
        }
        setNumberText(remainAmountView, r.amountRemain);

        setLongText(planQuantityView, r.quantityPlan);
        setLongText(doneQuantityView, r.quantityDone);
        setLongText(approvedQuantityView, r.quantityApproved);
        setDecimalText(progressQuantityView, r.quantityProgress);
        if (r.quantityProgress < ratio && progressQuantityView != null) {
            progressQuantityView.setTextColor(ColorUtils.getColor(R.color.RED));
        }
        setLongText(remainQuantityView, r.quantityRemain);
    }

    @Override
    public void onClick(View v) {
        // Code 0 means the shop name was tapped and 1 the supervisor name; with no listener the
        // tap does nothing.
        if (v == shopNameView && listener != null) {
            listener.onRowAction(0, v, currentRow);
        } else if (v == supervisorNameView && listener != null) {
            listener.onRowAction(1, v, currentRow);
        }
    }

    @Override
    public void setListener(RowListener listener) {
        this.listener = listener;
    }

}
