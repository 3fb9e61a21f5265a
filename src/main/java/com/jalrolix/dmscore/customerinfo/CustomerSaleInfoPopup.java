/*
 * Popup that lists a customer's SKUs for one month in a table, with a header, numbered rows and a
 * total row. The constructor inflates the layout, titles it with the month and then builds the
 * header and rows. hasQuantity decides whether the last column and the total show quantities or
 * amounts. The close button forwards its click to the CustomerInfoView fragment found by tag.
 */
package com.jalrolix.dmscore.customerinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.ProductAmount;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.List;

public class CustomerSaleInfoPopup extends ScrollView implements OnClickListener {
    public View popupView;
    private TextView titleView;
    List<TableRow> rows = new ArrayList<TableRow>();

    Context context;
    public int month;
    private GlobalBaseActivity activity;
    CustomerInfoView clickListener;
    private DMSTableView tableView;

    private Button closeButton;


    public CustomerSaleInfoPopup(Context context, ArrayList<ProductAmount> skuList, boolean hasQuantity, int titleMonth) {
        super(context);
        this.context = context;
        activity = ((GlobalBaseActivity)context);
        this.month = titleMonth;

        // Looked up by class tag at construction; onClick calls it directly, so that fragment must
        // be attached under this tag.
        clickListener = (CustomerInfoView) activity.getFragmentByTag(DialogUtils
                .getClassTag(CustomerInfoView.class));
        LayoutInflater layoutInflater
                = (LayoutInflater) activity.getLayoutInflater();
        // Inflated with no parent and not added to this ScrollView in the constructor.
        popupView = layoutInflater.inflate(R.layout.layout_cus_sale_info_popup_view, null);
        tableView = (DMSTableView) popupView.findViewById(R.id.tbList);
        closeButton = (Button) popupView.findViewById(R.id.btClose);
        titleView = (TextView) popupView.findViewById(R.id.tvTitle);
        titleView.setText(StringUtils.getString(R.string.TEXT_SKU_IN_MONTH) + " " + titleMonth);
        closeButton.setOnClickListener(this);

        buildHeader(hasQuantity);
        buildRows(skuList, hasQuantity);
    }

    /**
     * The header uses the same row type as the data rows; only the last column's label changes,
     * between amount and quantity.
     */
    private void buildHeader(boolean hasQuantity) {
        CustomerSaleSkuRow row = new CustomerSaleSkuRow(context, true);
        if(!hasQuantity) {
            row.amountView.setText(StringUtils.getString(R.string.TEXT_AMOUNT_BS));
        } else row.amountView.setText(StringUtils.getString(R.string.TEXT_HEADER_QUANTITY));
        tableView.setHeader(row);
    }

    /**
     * Rows are numbered from 1 and the total sums only the chosen measure. Example: two SKUs with
     * amounts 100 and 250 and hasQuantity false give rows 1 and 2 and a total of 350. A null or
     * empty list adds neither rows nor a total.
     */
    private void buildRows(ArrayList<ProductAmount> skuList, boolean hasQuantity) {
        if (skuList != null && skuList.size() > 0) {
            double totalAmount = 0;
            double totalQuantity = 0;
            for (int i = 0, n = skuList.size(); i < n; i++) {
                CustomerSaleSkuRow row = new CustomerSaleSkuRow(context);
                ProductAmount r = skuList.get(i);
                row.bindSkuRow(r, (i + 1), hasQuantity);
                if(hasQuantity) totalQuantity += skuList.get(i).quantity;
                else totalAmount += skuList.get(i).amount;
                tableView.addRow(row);
            }
            CustomerSaleSkuRow sumRow = new CustomerSaleSkuRow(context);
            if(hasQuantity) sumRow.bindTotalQuantity(totalQuantity, hasQuantity);
            else sumRow.bindTotalAmount(totalAmount);
            tableView.addRow(sumRow);
        }
    }


    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            clickListener.onClick(v);
        }
    }
}
