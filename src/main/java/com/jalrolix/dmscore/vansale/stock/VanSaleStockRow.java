/*
 * Table row for one SaleProductRow. bind shows the row number, product code and name, the stock as
 * packs/remainder, and the price and amount rounded through StringUtils.round with the system
 * rounding setting.
 */
package com.jalrolix.dmscore.vansale.stock;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.report.SaleProductRow;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class VanSaleStockRow extends TableRowView implements View.OnClickListener {
    TextView tvContent;

    /**
     * Field initializers run after the super constructor, so these lookups find views in the row
     * layout.
     */
    TextView numText = findViewById(R.id.tvNum);
    TextView codeText = findViewById(R.id.tvMaSP);
    TextView nameText = findViewById(R.id.tvTenSP);
    TextView stockText = findViewById(R.id.tvTonKho);
    TextView priceText = findViewById(R.id.tvDonGia);
    TextView amountText = findViewById(R.id.tvThanhTien);

    SaleProductRow item;

    public VanSaleStockRow(Context context) {
        super(context, R.layout.layout_vansale_list_row);
    }

    public void bind(int pos, SaleProductRow item) {
        this.item = item;
        setTextValue(numText, pos + "");
        setTextValue(codeText, item.getProductCode() + "");
        setTextValue(nameText, item.getProductName() + "");
        setTextValue(stockText, formatStock(item.getQuantity(), item.getConvfact()) + "");
        setNumberText(priceText, formatAmount(item.getPrice()));
        setNumberText(amountText, formatAmount(item.getAmount()));
    }

    /**
     * Formats a quantity as "packs/remainder" for the given pack size.
     */
    private String formatStock(int num, int packSize) {

        // A pack size of 0 is treated as 1, which avoids division by zero and shows the whole
        // quantity as packs.
        if (packSize == 0)
            packSize = 1;

        // For example, 5 units with pack size 12 give "0/5", and 25 units with pack size 12 give 2
        // packs with 1 left, "2/1".
        if (packSize > num) {
            return "0" + "/" + String.valueOf(num);
        } else {
            int box = num / packSize;
            int left = num % packSize;
            return String.valueOf(box) + "/" + String.valueOf(left);
        }
    }


    private double formatAmount(long amount) {
        double amt = 0;
        // Any failure is logged and the amount shows as 0.
        try {
            amt = StringUtils.round(amount, 1, GlobalInfo.getInstance().getSysNumRounding());
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
        }
        return amt;
    }

    @Override
    public void onClick(View view) {

    }
}
