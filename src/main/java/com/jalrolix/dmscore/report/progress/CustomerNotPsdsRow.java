/*
 * Renders one customer row with number, code, name, address, order count, last order date and
 * previous-month amount; the amount cell is styled only when prices are shown. bindCustomer fills
 * the cells and picks text color and background from the customer's status and the focus flag. A
 * click reports the constructor's position value and the bound item to the row listener.
 */
package com.jalrolix.dmscore.report.progress;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.report.CustomerList.CusItem;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class CustomerNotPsdsRow extends TableRowView
        implements View.OnClickListener {

    public TextView sttText;
    public TextView customerCodeText;
    public TextView customerNameText;
    public TextView addressText;
    public int customerStatus;
    public TextView orderCountText;
    public TextView lastOrderDateText;
    public TextView prevMonthAmountText;
    /**
     * Item from the last bindCustomer call, handed back to the listener on click.
     */
    CusItem customerData;
    /**
     * Sent to the listener as the action type on click; it is separate from the display number
     * passed to bindCustomer.
     */
    private int position = 0;

    public CustomerNotPsdsRow(Context context, int position, int showHeaderPosition) {
        // The previous-month amount view id is passed to the base class only when prices are not
        // shown.
        super(context, R.layout.layout_customer_not_psds_in_month_report_row,
                GlobalInfo.getInstance().isShowPrice() ? null : new int[]{R.id.tvDsThangTruoc});
        this.position = position;
        setOnClickListener(this);

        sttText = (TextView) findViewById(R.id.tvStt);
        customerCodeText = (TextView) findViewById(R.id.tvMaKh);
        customerNameText = (TextView) findViewById(R.id.tvTenKh);
        addressText = (TextView) findViewById(R.id.tvDiaChi);
        orderCountText = (TextView) findViewById(R.id.tvSlgt);
        prevMonthAmountText = (TextView) findViewById(R.id.tvDsThangTruoc);
        lastOrderDateText = (TextView) findViewById(R.id.tvNgayDhCuoi);

        if (showHeaderPosition == 1) {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) this.addressText.getLayoutParams();
            this.addressText.setLayoutParams(param);
        }
    }

    /**
     * Sets every cell to the same background resource. The amount cell is styled and padded only
     * when prices are shown; name and address get 10 dp horizontal and 5 dp vertical padding on
     * every call.
     */
    private void applyRowBackground(int cm) {
        this.sttText.setBackgroundResource(cm);
        this.customerCodeText.setBackgroundResource(cm);
        this.customerNameText.setBackgroundResource(cm);
        this.addressText.setBackgroundResource(cm);

        this.orderCountText.setBackgroundResource(cm);
        this.lastOrderDateText.setBackgroundResource(cm);

        if (GlobalInfo.getInstance().isShowPrice()) {
            this.prevMonthAmountText.setBackgroundResource(cm);
            this.prevMonthAmountText.setPadding(DialogUtils.dpToPx(10), DialogUtils.dpToPx(5),
                    DialogUtils.dpToPx(10), DialogUtils.dpToPx(5));
        }

        this.customerNameText.setPadding(DialogUtils.dpToPx(10), DialogUtils.dpToPx(5)
                , DialogUtils.dpToPx(10), DialogUtils.dpToPx(5));

        this.addressText.setPadding(DialogUtils.dpToPx(10), DialogUtils.dpToPx(5)
                , DialogUtils.dpToPx(10), DialogUtils.dpToPx(5));
    }

    /**
     * Status 1 sets red text and status 2 sets white text. The background is decided by the last
     * block: status 2 gives dark red when focused and red otherwise, and any other status gives
     * the focus drawable or white. An empty customer name leaves the name cell's current text in
     * place.
     */
    public void bindCustomer(int num, CusItem cusItem, boolean isFocus) {
        customerData = cusItem;
        customerStatus = cusItem.status;
        sttText.setText("" + num);
        customerCodeText.setText(cusItem.customerCode);
        if (!StringUtils.isNullOrEmpty(cusItem.customerName)) {
            customerNameText.setText(cusItem.customerName);
        }

        if (customerData.status == 1) {
            setHeaderTextColor(Color.RED);
        }

        if (customerData.status == 2) {
            applyRowBackground(R.color.RED);
            setHeaderTextColor(Color.WHITE);
        }

        addressText.setText("" + cusItem.address);
        orderCountText.setText("" + cusItem.orderCount);
        setTextValue(prevMonthAmountText, StringUtils.formatNumber(cusItem.lastMonthAmount,
                "#,###.##", '.', ','));
        lastOrderDateText.setText("" + cusItem.lastOrderDate);

        if (isFocus) {
            if (customerData.status == 2) {
                applyRowBackground(R.color.DARK_RED);
            } else {
                applyRowBackground(R.drawable.bg_item_focus);
            }
        } else {
            if (customerData.status == 2) {
                applyRowBackground(R.color.RED);
            } else {
                applyRowBackground(R.color.WHITE);
            }
        }
    }

    public void setRowBackground(int cm) {
        applyRowBackground(cm);
    }

    public void reset() {
    }

    @Override
    public void onClick(View v) {
        // listener is used from the base class and may be absent, so clicks on an unattached row
        // are ignored.
        if (listener != null) {
            listener.onRowAction(position, this, customerData);
        }
    }
}
