/*
 * Displays one row of the top-three SKU report table. The TableRowView superclass is built with
 * this row's layout, and the view registers itself as its own click listener. The constructor then
 * caches the four text views, and bind fills them from an InventoryItem plus the caller's position
 * number.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.content.Context;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.InventoryItem;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

/**
 *
 *  View hien thi 1 dong trong bang top 3 SKU
 */
public class Top3SkuRow extends TableRowView {

    // view
    TextView numberView;
    TextView productIdView;
    TextView productNameView;
    TextView quantityView;

    public Top3SkuRow(Context context) {
        super(context, R.layout.layout_report_top_3_sku_row);
        // Passing this compiles only because TableRowView is itself a click listener, so clicks on
        // the row reach the superclass handling.
        this.setOnClickListener(this);
        // Must come after the super call, because the views are looked up inside the layout the
        // superclass receives.
        findViews();
    }

    private void findViews() {
        numberView = (TextView) this.findViewById(R.id.tvNumber);
        productIdView = (TextView) this.findViewById(R.id.tvProductID);
        productNameView = (TextView) this.findViewById(R.id.tvProductName);
        quantityView = (TextView) this.findViewById(R.id.tvQuantity);
    }

    /**
     * Bind data to graphical view
     *
     * @param itemData
     * @param numOrder
     */
    public void bind(InventoryItem itemData, int numOrder) {
        // The position is shown exactly as passed, so the caller decides whether numbering starts
        // at 0 or 1.
        numberView.setText("" + numOrder);
        productIdView.setText(String.valueOf(itemData.productId));
        productNameView.setText(itemData.productName);
        // Quantity goes through StringUtils with the "#,###.##" pattern and the '.' and ','
        // characters.
        String str = StringUtils.formatDecimal(itemData.quantity, "#,###.##", '.', ',');
        quantityView.setText(str);
    }

}
