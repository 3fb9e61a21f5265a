/*
 * Draws one row of a per-customer sales detail table: sequence number, customer code, name and
 * address, then amount and quantity values for target, done and approved. The constructor chooses
 * the TableRowView arguments from the price-display setting and caches the cells. bindRow fills a
 * customer row, adding a grey background for rowType 1 and red text for in-plan customers with
 * nothing done. bindTotalRow fills the summary row, putting a total label in the leading cells.
 */
package com.jalrolix.dmscore.view.sale.statistic;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.CustomerSaleDetailItem;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class StaffSaleDetailRowView extends TableRowView {
    CustomerSaleDetailItem staffDetail;
    TextView numberText;
    public TextView customerCodeText;
    TextView customerNameText;
    TextView addressText;

    TextView targetText;
    TextView doneText;
    TextView approvalText;
    private TextView groupAmountText;
    private TextView quantityTargetText;
    private TextView quantityDoneText;
    private TextView quantityApprovalText;

    public StaffSaleDetailRowView(Context context, RowListener rowListener) {
        // With price display on, TableRowView receives 1.3 and a null id array. With it off, it
        // receives 1.0 and an array holding R.id.groupAmount.
        super(context, R.layout.layout_report_staff_sale_detail_row, GlobalInfo.getInstance().isShowPrice() ? 1.3 : 1.0,
                GlobalInfo.getInstance().isShowPrice() ? null :
                        new int[]{R.id.groupAmount});
        numberText = (TextView) findViewById(R.id.tvNum);
        customerCodeText = (TextView) findViewById(R.id.tvCusCode);
        customerNameText = (TextView) findViewById(R.id.tvCusName);
        addressText = (TextView) findViewById(R.id.tvAdd);
        targetText = (TextView) findViewById(R.id.tvTarget);
        doneText = (TextView) findViewById(R.id.tvDone);
        approvalText = (TextView) findViewById(R.id.tvDuyet);
        groupAmountText = (TextView) findViewById(R.id.tvGroupAmount);
        // The group amount label is set once here from a formatted string resource, and neither
        // bind method changes it.
        setTextValue(groupAmountText, StringUtils.formatLabel(StringUtils.getString(R.string.TEXT_SALES_)));
        quantityTargetText = (TextView) findViewById(R.id.tvQuantityTarget);
        quantityDoneText = (TextView) findViewById(R.id.tvQuantityDone);
        quantityApprovalText = (TextView) findViewById(R.id.tvQuantityDuyet);

        // Stores the caller's listener in the field inherited from TableRowView.
        listener = rowListener;
    }

    /**
     * sno is shown as given, so the caller controls the numbering. The item is kept in
     * staffDetail.
     */
    public void bindRow(int sno, CustomerSaleDetailItem item) {
        this.staffDetail = item;
        setIntText(numberText, sno);
        setTextValue(customerCodeText, item.customerCode);
        setTextValue(customerNameText, item.customerName);
        setTextValue(addressText, item.address);

        setNumberText(targetText, item.saleInfo.amountPlan);
        setNumberText(doneText, item.saleInfo.amountDone);
        setNumberText(approvalText, item.saleInfo.amountApproved);
        // Quantities go through setLongText, while amounts above go through setNumberText.
        setLongText(quantityTargetText, item.saleInfo.quantityPlan);
        setLongText(quantityDoneText, item.saleInfo.quantityDone);
        setLongText(quantityApprovalText, item.saleInfo.quantityApproved);


        // The grey background covers the ten data cells but not groupAmountText.
        if (item.saleInfo.rowType == 1) {
            setViewsBackgroundRes(R.color.LIGHT_GRAY_BG, numberText,
                    customerCodeText, customerNameText, targetText,
                    addressText,
                    doneText, approvalText, quantityTargetText,
                    quantityDoneText,
                    quantityApprovalText);
        }

        // Only an amount done of exactly zero turns the text red, and it can combine with the grey
        // background. For example, an in-plan customer with 0.5 done stays in the default color.
        if (item.isInPlan && item.saleInfo.amountDone == 0) {
            setTextColorRes(R.color.RED, numberText,
                    customerCodeText, customerNameText, targetText,
                    addressText,
                    doneText, approvalText, quantityTargetText,
                    quantityDoneText,
                    quantityApprovalText);
        }
    }

    public void bindTotalRow(CustomerSaleDetailItem item) {
        // The total label is applied with the four leading cells. No sequence number is set, and
        // no color is applied whatever the row type.
        setCellTextsSimple(StringUtils.getString(R.string.TEXT_TOTAL), numberText,
                customerCodeText, customerNameText, addressText);
        this.staffDetail = item;

        setNumberText(targetText, item.saleInfo.amountPlan);
        setNumberText(doneText, item.saleInfo.amountDone);
        setNumberText(approvalText, item.saleInfo.amountApproved);
        setLongText(quantityTargetText, item.saleInfo.quantityPlan);
        setLongText(quantityDoneText, item.saleInfo.quantityDone);
        setLongText(quantityApprovalText, item.saleInfo.quantityApproved);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
