/*
 * One row of the month progress table, binding an NppMonthSummary's amount and quantity figures
 * (plan, done, approved, progress, remain) to text cells. The constructor looks up the cells and
 * records the layout colours of the progress cells. The npp flag chooses between a left-aligned
 * black name and a centred clickable one. bindRowWithPercent, bindRow and bindTotalRow are
 * alternative fillers; each paints a progress figure red when it is below the given percent.
 * bindTotalRow reads the summary's total fields and draws its figures in bold.
 */
package com.jalrolix.dmscore.view.tbhv.report;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.NppMonthSummary;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class ProgressMonthRowView extends TableRowView implements View.OnClickListener {
    TextView nppNameView;
    TextView gsnppNameView;
    NppMonthSummary rowData;
    boolean showFullNames = false;
    TextView dateView;
    TextView amountPlanView;
    TextView amountDoneView;
    TextView amountApprovedView;
    TextView amountProgressView;
    ColorStateList amountProgressDefaultColors;
    TextView amountRemainView;
    TextView quantityPlanView;
    TextView quantityDoneView;
    TextView quantityApprovedView;
    TextView quantityProgressView;
    ColorStateList quantityProgressDefaultColors;
    TextView quantityRemainView;

    /**
     * With prices shown the row gets weight 1.2 instead of 1.0; only when prices are hidden is the
     * llDoanhSo id passed to TableRowView.
     */
    public ProgressMonthRowView(Context context, RowListener rowListener, boolean npp) {
        super(context, R.layout.layout_tbhv_report_progress_month_row, (GlobalInfo.getInstance().isShowPrice() ? 1.2 : 1.0),
                GlobalInfo.getInstance().isShowPrice() ? null : new int[]{R.id.llDoanhSo});

        this.listener = rowListener;
        this.showFullNames = npp;

        // With npp false the name is centred and clickable and is reported as action 0 through
        // onClick; with npp true it is left-aligned and black.
        nppNameView = (TextView) ViewAccessController.getInstance().setupHiddenView(this, R.id.tvNameNPP, AccessCodes.ActionCode.TBHV_BAOCAOLUYKE_TVMANPP);
        if (!npp) {
            nppNameView.setGravity(Gravity.CENTER);
            ViewAccessController.getInstance().bindClickListener(nppNameView, this);
        } else {
            nppNameView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            nppNameView.setTextColor(ColorUtils.getColor(R.color.BLACK));
        }

        gsnppNameView = (TextView) ViewAccessController.getInstance().setupHiddenView(this, R.id.tvNameGSNPP, AccessCodes.ActionCode.TBHV_BAOCAOLUYKE_MAGSNPP);
        if (npp) {
            gsnppNameView.setTextColor(ColorUtils.getColor(R.color.BLACK));
        }
        this.dateView = (TextView) findViewById(R.id.tvDoanhSo);
        this.amountPlanView = (TextView) findViewById(R.id.tvAmountPLAN);
        this.amountDoneView = (TextView) findViewById(R.id.tvAmountDONE);
        this.amountApprovedView = (TextView) findViewById(R.id.tvDuyet);
        this.amountProgressView = (TextView) findViewById(R.id.tvAmountProgress);
        // Captured before any binding so that bindRowWithPercent can restore the layout colour
        // after a red value; stays null if the layout lacks the cell.
        if (amountProgressView != null) amountProgressDefaultColors = amountProgressView.getTextColors();
        this.amountRemainView = (TextView) findViewById(R.id.tvAmountRemain);
        this.quantityPlanView = (TextView) findViewById(R.id.tvQuantityPLAN);
        this.quantityDoneView = (TextView) findViewById(R.id.tvQuantityDONE);
        this.quantityApprovedView = (TextView) findViewById(R.id.tvQuantityDuyet);
        this.quantityProgressView = (TextView) findViewById(R.id.tvQuantityProgress);
        if (quantityProgressView != null) quantityProgressDefaultColors = quantityProgressView.getTextColors();
        this.quantityRemainView = (TextView) findViewById(R.id.tvQuantityRemain);

    }

    /**
     * A progress value below the target percent is shown in red; otherwise the cell gets its layout
     * colour back, so a recycled row does not keep its red.
     */
    public void bindRowWithPercent(NppMonthSummary rowData, double percent) {
        this.rowData = rowData;
        // showFullNames selects fullName or shortName for the NPP cell.
        if (showFullNames) nppNameView.setText(rowData.fullName);
        else nppNameView.setText(rowData.shortName);
        gsnppNameView.setText(rowData.nppNames);

        StringUtils.displayAmount(amountPlanView, rowData.planAmount);
        StringUtils.displayAmount(amountDoneView, rowData.doneAmount);
        StringUtils.displayAmount(amountApprovedView, rowData.approvedAmount);
        StringUtils.displayPercent(amountProgressView, rowData.progressAmount);
        // Example: with percent 90, a progressAmount of 85.5 is painted red, and 90 or more
        // restores the default.
        if (rowData.progressAmount < percent) {
            if (amountProgressView != null) amountProgressView.setTextColor(ColorUtils.getColor(R.color.RED));
        } else if (amountProgressView != null) {
            amountProgressView.setTextColor(amountProgressDefaultColors);
        }
        StringUtils.displayAmount(amountRemainView, rowData.remainAmount);

        StringUtils.displayQuantity(quantityPlanView, rowData.planQuantity);
        StringUtils.displayQuantity(quantityDoneView, rowData.doneQuantity);

        StringUtils.displayQuantity(quantityApprovedView, rowData.approvedQuantity);
        StringUtils.displayPercent(quantityProgressView, rowData.progressQuantity);

        StringUtils.displayQuantity(quantityRemainView, rowData.remainQuantity);
        if (rowData.progressQuantity < percent) {
            if (quantityProgressView != null) quantityProgressView.setTextColor(ColorUtils.getColor(R.color.RED));
        } else if (quantityProgressView != null) {
            quantityProgressView.setTextColor(quantityProgressDefaultColors);
        }
    }

    /**
     * Fills the same cells through TableRowView's setters and always uses fullName. Unlike
     * bindRowWithPercent, it only turns cells red and never restores their colour, and it colours
     * both progress cells without a null check. The int percent is widened for the comparison, so
     * 89.9 against 90 is red.
     */
    public void bindRow(NppMonthSummary rowData, int percent) {
        this.rowData = rowData;
        setTextValue(nppNameView, rowData.fullName);
        setTextValue(gsnppNameView, rowData.nppNames);

        setNumberText(amountPlanView, rowData.planAmount);
        setNumberText(amountDoneView, rowData.doneAmount);
        setNumberText(amountApprovedView, rowData.approvedAmount);
        setDecimalText(amountProgressView, rowData.progressAmount);
        if (rowData.progressAmount < percent) {
            amountProgressView.setTextColor(ColorUtils.getColor(R.color.RED));
        }
        setNumberText(amountRemainView, rowData.remainAmount);

        setLongText(quantityPlanView, rowData.planQuantity);
        setLongText(quantityDoneView, rowData.doneQuantity);
        setLongText(quantityApprovedView, rowData.approvedQuantity);
        setDecimalText(quantityProgressView, rowData.progressQuantity);
        setLongText(quantityRemainView, rowData.remainQuantity);
        if (rowData.progressQuantity < percent) {
            quantityProgressView.setTextColor(ColorUtils.getColor(R.color.RED));
        }
    }

    /**
     * Labels both name cells with the total text and sets every figure to bold. It reads the
     * summary's total-side fields, such as amountPlan and quantityDone, rather than the per-row
     * ones.
     */
    public void bindTotalRow(NppMonthSummary rowData, double percent) {
        setCellTextsSimple(StringUtils.getString(R.string.TEXT_HEADER_TABLE_RESULT_TOTAL),
                nppNameView,
                gsnppNameView);
        setTextAppearance(Typeface.BOLD, amountPlanView, amountDoneView, amountApprovedView, amountProgressView, amountRemainView,
                quantityPlanView, quantityDoneView, quantityApprovedView, quantityProgressView, quantityRemainView);
        setNumberText(amountPlanView, rowData.amountPlan);
        setNumberText(amountDoneView, rowData.amountDone);
        setNumberText(amountApprovedView, rowData.amountApproved);
        setDecimalText(amountProgressView, rowData.amountProgress);
        if (rowData.amountProgress < percent) {
            if (amountProgressView != null) amountProgressView.setTextColor(ColorUtils.getColor(R.color.RED));
        }
        setNumberText(amountRemainView, rowData.amountRemain);
        setLongText(quantityPlanView, rowData.quantityPlan);
        setLongText(quantityDoneView, rowData.quantityDone);
        setLongText(quantityApprovedView, rowData.quantityApproved);
        setDecimalText(quantityProgressView, rowData.quantityProgress);
        if (rowData.quantityProgress < percent) {
            if (quantityProgressView != null) quantityProgressView.setTextColor(ColorUtils.getColor(R.color.RED));
        }
        setLongText(quantityRemainView, rowData.quantityRemain);
    }


    /**
     * Writes the current date into tvDoanhSo when the layout contains it.
     */
    public void showCurrentDate() {
        if (dateView != null)
            dateView.setText(StringUtils.getCurrentDateText());
    }

    @Override
    public void onClick(View v) {
        // Reports action 0 for the NPP name and 1 for the GSNPP name, each with the bound rowData;
        // nothing is sent when no listener is set.
        if (v == nppNameView && listener != null) listener.onRowAction(0, nppNameView, rowData);
        if (v == gsnppNameView && listener != null) listener.onRowAction(1, gsnppNameView, rowData);

    }


}
