/*
 * Renders one product line of the in-day presale sales statistics table, or its total line.
 * bindRow fills product identity, conversion factor, ordered and approved quantities and their
 * amounts from a CustomerProductItem. bindTotal writes the total label across the identity cells
 * and reads the summed fields of the same item type. The ids of the two amount cells are handed to
 * TableRowView only when prices are hidden.
 */
package com.jalrolix.dmscore.sale.statistic.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.CustomerProductItem;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

/**
 * Dong row trong table thong ke ban hang trong ngay presale
 *
 */
public class PreSalesRowView extends TableRowView {
    TextView sttText;
    TextView productCodeText;
    TextView productNameText;
    TextView industryText;
    TextView convfactText;
    TextView numberText;
    TextView totalAmountText;
    TextView numberApprovedText;
    TextView totalAmountApprovedText;

    public PreSalesRowView(Context context, RowListener listener) {
        super(
                context,
                R.layout.layout_sale_statistics_in_day_pre_sales_row,
                GlobalInfo.getInstance().isShowPrice() ? null : new int[] { R.id.tvTotalAmount, R.id.tvTotalAmountApproved });
        // The RowListener is kept in the field inherited from TableRowView.
        this.listener = listener;
        sttText = (TextView) findViewById(R.id.tvSTT);
        productCodeText = (TextView) findViewById(R.id.tvProductCode);
        productNameText = (TextView) findViewById(R.id.tvProductName);
        industryText = (TextView) findViewById(R.id.tvIndustryProduct);
        convfactText = (TextView) findViewById(R.id.tvConvfact);
        numberText = (TextView) findViewById(R.id.tvNumberProduct);
        totalAmountText = (TextView) findViewById(R.id.tvTotalAmount);
        numberApprovedText = (TextView) findViewById(R.id.tvNumberProductApproved);
        totalAmountApprovedText = (TextView) findViewById(R.id.tvTotalAmountApproved);
    }

    public void bindRow(int rowNumber, CustomerProductItem item) {
        setIntText(sttText, rowNumber);
        setTextValue(productCodeText, item.product.productCode);
        setTextValue(productNameText, item.product.productName);
        setTextValue(industryText, item.product.categoryCode);
        setIntText(convfactText, item.product.convFact);
        // Quantities go through setTextValue without number formatting, while amounts use
        // setNumberText.
        setTextValue(numberText, item.quantity);
        setNumberText(totalAmountText, item.totalAmount);
        setTextValue(numberApprovedText, item.approvedQuantity);
        setNumberText(totalAmountApprovedText, item.approvedTotalAmount);
    }

    public void bindTotal(CustomerProductItem item) {
        // The total label is spread over the five identity cells, from row number to conversion
        // factor.
        setCellTextsSimple(
                StringUtils.getString(R.string.TEXT_TOTAL),
                sttText,
                productCodeText,
                productNameText,
                industryText,
                convfactText);
        // Totals read totalQuantity and totalApprovedQuantity and format them with formatNumber,
        // unlike the quantity fields of a data row; the amount fields are the same ones bindRow
        // uses.
        setTextValue(numberText, StringUtils.formatNumber(item.totalQuantity));
        setTextValue(numberApprovedText, StringUtils.formatNumber(item.totalApprovedQuantity));
        setNumberText(totalAmountText, item.totalAmount);
        setNumberText(totalAmountApprovedText, item.approvedTotalAmount);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
