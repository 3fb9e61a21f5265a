/*
 * Table row that shows one sale order lot: product code and name, lot, quantity, the expiry date
 * reformatted for display, and a promo icon for free items.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.dmscore.model.SaleOrderLotDetail;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class LotDetailRowView extends TableRowView {
    private TextView productCodeText;
    private TextView productNameText;
    private TextView lotText;
    private TextView expiryDateText;
    private TextView quantityText;
    private ImageView promoIcon;

    public LotDetailRowView(Context context) {
        // The row width is the screen width less 30 dp, converted to pixels.
        super(context, R.layout.layout_sale_order_lot_detail_row,
                DialogUtils.getInstance().getScreenWidth() - DialogUtils.dpToPx(30));
        setOnClickListener(this);
        productCodeText = (TextView) findViewById(R.id.tvProductCode);
        productNameText = (TextView) findViewById(R.id.tvProductName);
        lotText = (TextView) findViewById(R.id.tvLot);
        expiryDateText = (TextView) findViewById(R.id.tvExpiryDate);
        quantityText = (TextView) findViewById(R.id.tvNum);
        promoIcon = (ImageView) findViewById(R.id.ivPromo);
    }

    public void bind(SaleOrderLotDetail item) {
        productCodeText.setText(item.productCode);
        productNameText.setText(item.productName);
        lotText.setText(item.lot);
        quantityText.setText(String.valueOf(item.quantity));
        // Expiry dates arrive as "yyyy-MM-dd HH:mm:ss" and are shown as day/month/year only, so
        // the time part is dropped.
        String date = DateUtils.convertDateFormat(item.expiryDate, "yyyy-MM-dd HH:mm:ss",
                "dd/MM/yyyy");
        expiryDateText.setText(date);
        if (item.isFreeItem) {
            promoIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so cells in rows with and without
            // a free item stay aligned.
            promoIcon.setVisibility(View.INVISIBLE);
        }
    }
}
