/*
 * Shows one customer's sales line in a report table and forwards taps on the customer code. The
 * constructor inflates the row layout and caches its cells. bind stores a CustomerSaleInfo, fills
 * the cells, shades them when visitCount is 0 and writes an attained or not-attained status.
 * showNotify instead hides every data cell and leaves one message cell. onClick hands the last
 * bound data to the listener given to setListener.
 */
package com.jalrolix.dmscore.view.tbhv.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.CustomerSaleInfo;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.kirin.R;

/**
 * định dạng 1 dòng cho 1 khách hàng
 */
public class CustomerSaleRow extends TableRow implements
        View.OnClickListener {

    // row view
    private View rowView;

    //Ma khach hang
    public TextView tvCustomerCode;
    //Ten khach han
    public TextView tvCustomerName;
    //Dia chi khach hang
    public TextView tvCustomerAddress;
    // con phai ban
    public TextView tvRemainSale;
    //Muc
    public TextView tvTarget;
    //Dinh muc
    public TextView tvQuota;
    //Trang thai
    public TextView tvResult;
    //Hiển thị thông báo rỗng nếu ko có KH
    public TextView tvNotifyNull;

    //CustomerSaleInfo
    private CustomerSaleInfo data;

    //Handler sự kiện
    protected RowListener listener;

    public RowListener getListener() {
        return listener;
    }

    public CustomerSaleRow(Context context, boolean isFreeze) {
        super(context);
        LayoutInflater vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this row as the root attaches the inflated layout to it, so the cells found
        // below are children of this row and are looked up only once.
        rowView = vi.inflate(R.layout.layout_tbhv_prog_report_pro_disp_detail_sale_row, this);

        TableRow row = (TableRow) rowView.findViewById(R.id.row);
        // Both the inner row and the code cell report to onClick, but onClick reacts only to the
        // code cell, so a tap elsewhere on the row sends nothing.
        row.setOnClickListener(this);

        tvCustomerCode = (TextView) rowView.findViewById(R.id.tvCustomerCode);
        tvCustomerCode.setOnClickListener(this);

        tvCustomerName = (TextView) rowView.findViewById(R.id.tvCustomerName);
        tvCustomerAddress = (TextView) rowView.findViewById(R.id.tvCustomerAddress);
        tvRemainSale = (TextView) rowView.findViewById(R.id.tvRemainSale);
        tvTarget = (TextView) rowView.findViewById(R.id.tvMuc);
        tvQuota = (TextView) rowView.findViewById(R.id.tvDinhMuc);
        tvResult = (TextView) rowView.findViewById(R.id.tvResult);
        tvNotifyNull = (TextView) rowView.findViewById(R.id.tvNotifyNull);
    }

    /**
     * Bind dữ liệu vào dòng
     */
    public void bind(CustomerSaleInfo data) {
        this.data = data;
        tvCustomerCode.setText(data.customerCode);
        tvCustomerName.setText(data.customerName);
        tvCustomerAddress.setText(data.customerAddress);
        // Amounts are shown in thousands, rounded half up: a remainSale of 1234567 becomes
        // 1234.567, rounds to 1235 and goes to formatNumber as the string "1235". Quota below
        // follows the same steps.
        tvRemainSale.setText(StringUtils.formatNumber(Math.round(data.remainSale / 1000.0) + ""));
        tvTarget.setText(data.target);
        tvQuota.setText(StringUtils.formatNumber(Math.round(data.quota / 1000.0) + ""));

        //Đổi màu các khách hàng có visitCount = 0
        if (data.visitCount == 0) {
            tvCustomerCode.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
            tvCustomerName.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
            tvCustomerAddress.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
            tvRemainSale.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
            tvResult.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
            tvTarget.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
            tvQuota.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
        }

        //Hiển thị trạng thái, để xem kết quả, dựa vào attainCount
        if (data.attainedCount > 0) {
            tvResult.setText(StringUtils.getString(R.string.ATTAIN));
        } else {
            tvResult.setText(StringUtils.getString(R.string.TEXT_NOT_ATTAIN));
        }
    }

    /**
     * Hiển thị thông báo
     */
    public void showNotify(String message) {
        // The message cell is shown and every data cell is set to GONE; bind does not make them
        // visible again, so such a row keeps showing only the message.
        tvNotifyNull.setVisibility(View.VISIBLE);
        tvNotifyNull.setText(message);

        tvCustomerCode.setVisibility(View.GONE);
        tvCustomerName.setVisibility(View.GONE);
        tvCustomerAddress.setVisibility(View.GONE);
        tvRemainSale.setVisibility(View.GONE);
        tvResult.setVisibility(View.GONE);
        tvTarget.setVisibility(View.GONE);
        tvQuota.setVisibility(View.GONE);
    }

    /**
     * Sét sự kiện cho từng dòng
     */
    public void setListener(RowListener eventListener) {
        this.listener = eventListener;
    }

    @Override
    public void onClick(View v) {
        // Nothing is sent until setListener has been called. The action code is 0 and the data is
        // whatever bind last stored, which is null if bind was never called.
        if (listener != null) {
            if (v == tvCustomerCode) {
                listener.onRowAction(0, v, data);
            }
        }
    }
}
