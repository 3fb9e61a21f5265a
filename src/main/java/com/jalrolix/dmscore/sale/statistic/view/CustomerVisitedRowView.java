/*
 * Shows one visited-customer line: customer code and name, address, visit start, end and duration,
 * sales and quantity. bindVisit fills the cells, tints the whole row when the store was closed,
 * and colours the duration red when the visit length falls outside the allowed range.
 * setSalesTitle turns an instance into the table header. The sales cell id is passed to
 * TableRowView only when prices are hidden.
 */
package com.jalrolix.dmscore.sale.statistic.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.report.ShopPage;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

/**
 * Dong row trong table ds khach hang da ghe tham
 */
public class CustomerVisitedRowView extends TableRowView {

    public TextView sttText;
    public TextView customerText;
    public TextView addressText;
    public TextView startTimeText;
    public TextView endTimeText;
    public TextView durationText;
    public TextView salesText;
    public TextView quantityText;

    public CustomerVisitedRowView(Context context) {
        super(context, R.layout.layout_customer_visited_sale_row,
                GlobalInfo.getInstance().isShowPrice() ? null : new int[] { R.id.tvDoanhSo });
        sttText = (TextView) findViewById(R.id.tvSTT);
        customerText = (TextView) findViewById(R.id.tvKhachHang);
        addressText = (TextView) findViewById(R.id.tvDiaChi);
        startTimeText = (TextView) findViewById(R.id.tvBatDau);
        endTimeText = (TextView) findViewById(R.id.tvKetThuc);
        durationText = (TextView) findViewById(R.id.tvThoiGian);
        salesText = (TextView) findViewById(R.id.tvDoanhSo);
        quantityText = (TextView) findViewById(R.id.tvSanLuong);
    }

    public void setSalesTitle() {
        // Used on the header row, where the sales column title is set from a string resource
        // through formatHeaderText.
        setTextValue(salesText, StringUtils.formatHeaderText(StringUtils.getString(R.string.TEXT_SALES_)));
    }

    public void bindVisit(ShopPage.VisitedCustomer visitedCustomer, int rowNumber) {
        sttText.setText(String.valueOf(rowNumber));
        customerText.setText(visitedCustomer.customer.customerCode + " - " + visitedCustomer.customer.customerName);
        // Null or empty fields are written as empty strings, so the cell shows nothing for them.
        if (!StringUtils.isNullOrEmpty(visitedCustomer.customer.address)) {
            addressText.setText(visitedCustomer.customer.address);
        } else {
            addressText.setText("");
        }
        if (!StringUtils.isNullOrEmpty(visitedCustomer.startTime)) {
            startTimeText.setText(visitedCustomer.startTime);
        } else {
            startTimeText.setText("");
        }
        if (!StringUtils.isNullOrEmpty(visitedCustomer.endTime)) {
            endTimeText.setText(visitedCustomer.endTime);
        } else {
            endTimeText.setText("");
        }
        if (!StringUtils.isNullOrEmpty(visitedCustomer.visitTime)) {
            durationText.setText(visitedCustomer.visitTime);
        } else {
            durationText.setText("");
        }

        setNumberText(salesText, visitedCustomer.amount);
        setLongText(quantityText, visitedCustomer.quantity);
        // The closed-store background is applied here but never cleared; in
        // CustomerVisitedDetailView every visit gets a new row, so no earlier colour carries over.
        if (visitedCustomer.closeStatus == 1) {
            setRowBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED)); // màu ghé cửa hàng khi không mở cửa
        }
        // thoi gian ghe tham ngoai khoang 2 - 30 to mau do
        long days = DateUtils.getTimeDiff(visitedCustomer.startDateTime, visitedCustomer.endDateTime);
        // Both bounds are checked on the whole difference returned by getTimeDiff, so 1 is red
        // while 2 is not.
        if (days < 2 || days > 30) {
            durationText.setTextColor(ColorUtils.getColor(R.color.RED));
        } else if (days == 30) {
            if (DateUtils.getTimeDiffRemainder(visitedCustomer.startDateTime, visitedCustomer.endDateTime) > 0)
                durationText.setTextColor(ColorUtils.getColor(R.color.RED));
        }
    }

    public void setRowBackgroundColor(int color) {
        // Applies one colour to every cell, which is how the row as a whole is tinted.
        setViewsBackground(color, sttText, customerText, addressText, startTimeText, endTimeText,
                durationText, salesText, quantityText);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
