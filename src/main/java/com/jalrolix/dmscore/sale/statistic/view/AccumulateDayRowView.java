/*
 * Renders one product line of the accumulated daily sales summary table, and also serves as that
 * table's header and total row. The constructor inflates the row layout and looks up every cell.
 * bindRow then fills counts, quantities and progress from an AddressRecord.Summary, and bindTotal
 * reuses bindRow before overwriting the leading cells with the total label. The ignoreAmount flag
 * is read twice: at construction it picks the layout weight and the id array handed to
 * TableRowView, and at binding it decides whether the remaining values come from the summary or
 * are computed.
 */
package com.jalrolix.dmscore.sale.statistic.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.AddressRecord;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

/**
 * Dong row trong table tong ket doanh so luy ke ngay
 */
public class AccumulateDayRowView extends TableRowView implements View.OnClickListener {

    public TextView sttText;
    public TextView productCodeText;
    public TextView productNameText;
    public TextView industryText;
    public TextView planText;
    public TextView doneText;
    public TextView approvedText;
    public TextView remainText;
    public TextView progressText;
    public TextView planAmountText;
    public TextView doneAmountText;
    public TextView approvedAmountText;
    public TextView remainAmountText;
    public TextView progressAmountText;
    private TextView amountTitleText;

    /**
     * Last summary passed to bindRow; it is replaced on every bind, including through bindTotal.
     */
    AddressRecord.Summary rowData;

    public AccumulateDayRowView(Context context, boolean ignoreAmount) {
        // When ignoreAmount is true the row gets weight 1.5 and no id array; when it is false it
        // gets weight 1.0 and R.id.llAmount is passed in the array.
        super(context, R.layout.layout_sale_statistics_accumulate_day_row,
                ignoreAmount ? 1.5 : 1.0,
                ignoreAmount ? null : new int[] { R.id.llAmount });
        setOnClickListener(this);
        sttText = (TextView) findViewById(R.id.tvStt);
        productCodeText = (TextView) findViewById(R.id.tvMaHang);
        productNameText = (TextView) findViewById(R.id.tvTenMatHang);
        industryText = (TextView) findViewById(R.id.tvNH);
        planText = (TextView) findViewById(R.id.tvKeHoach);
        doneText = (TextView) findViewById(R.id.tvThucHien);
        approvedText = (TextView) findViewById(R.id.tvDuyet);
        remainText = (TextView) findViewById(R.id.tvConLai);
        progressText = (TextView) findViewById(R.id.tvTienDo);
        planAmountText = (TextView) findViewById(R.id.tvKeHoachSanLuong);
        doneAmountText = (TextView) findViewById(R.id.tvThucHienSanLuong);
        approvedAmountText = (TextView) findViewById(R.id.tvDuyetSanLuong);
        remainAmountText = (TextView) findViewById(R.id.tvConLaiSanLuong);
        progressAmountText = (TextView) findViewById(R.id.tvTienDoSanLuong);

        amountTitleText = (TextView) findViewById(R.id.tvAmountTitle);
        // The amount block title is set in the constructor, so header, data and total rows all
        // carry the same formatted text.
        setTextValue(amountTitleText, StringUtils.formatHeaderText(StringUtils.getString(R.string.TEXT_SALES_INFO)));
    }

    public void bindRow(int rowNumber, AddressRecord.Summary s, boolean ignoreAmount) {
        rowData = s;
        setIntText(sttText, rowNumber);
        setTextValue(productCodeText, s.productCode);
        setTextValue(productNameText, s.productName);
        setTextValue(industryText, s.industry);
        setNumberText(planText, s.planAmount);
        setNumberText(doneText, s.doneAmount);
        setNumberText(approvedText, s.approvedAmount);
        // With ignoreAmount the remaining count is plan minus approved, e.g. plan 120 and approved
        // 90 give 30; otherwise the summary's remainAmount is shown as is.
        if (ignoreAmount) {
            setNumberText(remainText, s.planAmount - s.approvedAmount);
        } else {
            setNumberText(remainText, s.remainAmount);
        }
        setDecimalText(progressText, s.progressAmount);

        setTextValue(planAmountText, StringUtils.formatDecimal(s.planQuantity, "#,###.##", '.', ','));
        setTextValue(doneAmountText, StringUtils.formatDecimal(s.doneQuantity, "#,###.##", '.', ','));
        setTextValue(approvedAmountText, StringUtils.formatDecimal(s.approvedQuantity, "#,###.##", '.', ','));
        // The same choice applies to quantities: plan 12.5 minus approved 10 shows 2.5 when
        // ignoreAmount is true, else remainQuantity is used.
        if (ignoreAmount) {
            setTextValue(remainAmountText, StringUtils.formatDecimal(s.planQuantity - s.approvedQuantity, "#,###.##", '.', ','));
        } else {
            setTextValue(remainAmountText, StringUtils.formatDecimal(s.remainQuantity, "#,###.##", '.', ','));
        }

        setDecimalText(progressAmountText, s.progressQuantity);
    }

    public void bindTotal(AddressRecord.Summary rowData) {
        // Passing true makes the total row compute remaining values from the summed plan and
        // approved figures rather than from summed remain fields; row number 0 is then overwritten
        // by the total label.
        bindRow(0, rowData, true);
        setCenteredCellTexts(
                StringUtils.getString(R.string.TEXT_TOTAL),
                sttText,
                productCodeText,
                productNameText,
                industryText);
        setTextAppearance(1, planText, doneText, approvedText, remainText, progressText);
    }
}
