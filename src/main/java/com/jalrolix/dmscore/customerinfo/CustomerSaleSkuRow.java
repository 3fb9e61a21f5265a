/*
 * Row of the SKU table, with an index, product code, product name and a last column showing an
 * amount or a quantity. Both constructors inflate the same layout at screen width minus 30 dp and
 * register the row as its own click listener. bindSkuRow fills a data row. The two total methods
 * put the total label in the first three cells and the bold black total in the last.
 */
package com.jalrolix.dmscore.customerinfo;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.ProductAmount;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class CustomerSaleSkuRow extends TableRowView implements OnClickListener {

    TextView sttView;
    TextView productCodeView;
    TextView productNameView;
    TextView amountView;

    public CustomerSaleSkuRow(Context context){
        // Row width in pixels: the display width minus 30 dp converted to pixels.
        super(context, R.layout.layout_customer_sale_sku_row, DialogUtils.getDisplayInfo().getWidth() - DialogUtils.dpToPixels(30));
        setOnClickListener(this);
        sttView = (TextView) this.findViewById(R.id.tvSTT);
        productCodeView = (TextView) this.findViewById(R.id.tvProductCode);
        productNameView = (TextView) this.findViewById(R.id.tvProductName);
        amountView = (TextView) this.findViewById(R.id.tvAmount);
    }

    /**
     * A null r leaves the cells unchanged. Quantity uses the "#,###.##" pattern, and amount uses
     * StringUtils.formatAmount.
     */
    public void bindSkuRow(ProductAmount r, int idx, boolean hasQuantity) {
        if(r != null){
            sttView.setText("" + idx);
            productCodeView.setText(r.productCode);
            productNameView.setText(r.productName);
            if(hasQuantity) amountView.setText(StringUtils.formatPattern(r.quantity, "#,###.##", '.', ','));
            else amountView.setText(StringUtils.formatAmount(r.amount));
        }
    }

    /**
     * Used for the amount total.
     */
    public void bindTotalAmount(double totalAmount) {
        setCellTextsSimple(StringUtils.getString(R.string.TEXT_TOTAL), sttView, productCodeView, productNameView);
        SpannableTextBuilder b = new SpannableTextBuilder();
        b.appendColored(StringUtils.formatAmount(totalAmount), ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);
        amountView.setText(b.build());
    }

    /**
     * The parameter carries the quantity total when hasQuantity is true; with false it formats
     * like bindTotalAmount. CustomerSaleInfoPopup calls it only with true.
     */
    public void bindTotalQuantity(double totalAmount, boolean hasQuantity) {
        setCellTextsSimple(StringUtils.getString(R.string.TEXT_TOTAL), sttView, productCodeView, productNameView);
        SpannableTextBuilder b = new SpannableTextBuilder();
        if(hasQuantity) b.appendColored(StringUtils.formatPattern(totalAmount, "#,###.##", '.', ','), ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);
        else b.appendColored(StringUtils.formatAmount(totalAmount), ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);
        amountView.setText(b.build());
    }

    /**
     * Builds the same cells as the one-argument constructor; the popup uses it for the header row
     * and sets amountView's label itself.
     */
    public CustomerSaleSkuRow(Context context, boolean isHeader){
        super(context, R.layout.layout_customer_sale_sku_row, DialogUtils.getDisplayInfo().getWidth() - DialogUtils.dpToPixels(30));
        setOnClickListener(this);
        sttView = (TextView) this.findViewById(R.id.tvSTT);
        productCodeView = (TextView) this.findViewById(R.id.tvProductCode);
        productNameView = (TextView) this.findViewById(R.id.tvProductName);
        amountView = (TextView) this.findViewById(R.id.tvAmount);
    }


    /**
     * Handles clicks on the row with no action.
     */
    @Override
    public void onClick(View v) {}
}
