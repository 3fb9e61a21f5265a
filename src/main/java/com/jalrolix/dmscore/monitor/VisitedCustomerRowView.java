/*
 * Renders one row, or the header, of the visited-customer table. The constructor builds the row
 * through TableRowView, passing the revenue cell's id as extra ids when prices are not shown, and
 * caches the cells. bindVisitedCustomer fills the cells and picks the revenue and quantity pair by
 * the global unapproved-calculation setting. It also recolors the row for visit status 1 and turns
 * the time cell red when the span between the start and end dates is outside a range.
 */
package com.jalrolix.dmscore.monitor;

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

public class VisitedCustomerRowView extends TableRowView implements View.OnClickListener {
    public TextView sttView;
    public TextView customerNameView;
    public TextView streetView;
    public TextView timeView;
    public TextView startTimeView;
    public TextView endTimeView;
    public TextView revenueView;
    public TextView quantityView;

    public VisitedCustomerRowView(Context context) {
        // When isShowPrice is true the third argument is null; otherwise it is a one-element array
        // holding the revenue cell's id.
        super(context, R.layout.layout_cus_visited_row, GlobalInfo.getInstance().isShowPrice() ? null
                : new int[] {
            R.id.tvRevenue
        });
        setOnClickListener(this);
        sttView = (TextView) findViewById(R.id.tvSTT);
        customerNameView = (TextView) findViewById(R.id.tvCusName);
        streetView = (TextView) findViewById(R.id.tvCusStreet);
        timeView = (TextView) findViewById(R.id.tvTime);
        startTimeView = (TextView) findViewById(R.id.tvStartTime);
        endTimeView = (TextView) findViewById(R.id.tvEndTime);
        revenueView = (TextView) findViewById(R.id.tvRevenue);
        quantityView = (TextView) findViewById(R.id.tvQuantity);
    }

    /**
     * Applies the same color resource to every cell's background. The revenue cell goes through
     * setViewsBackground, while the others are set directly.
     */
    private void setRowColor(int idColor) {
        sttView.setBackgroundColor(ColorUtils.getColor(idColor));
        customerNameView.setBackgroundColor(ColorUtils.getColor(idColor));
        streetView.setBackgroundColor(ColorUtils.getColor(idColor));
        timeView.setBackgroundColor(ColorUtils.getColor(idColor));
        startTimeView.setBackgroundColor(ColorUtils.getColor(idColor));
        endTimeView.setBackgroundColor(ColorUtils.getColor(idColor));
        setViewsBackground(ColorUtils.getColor(idColor), revenueView);
        quantityView.setBackgroundColor(ColorUtils.getColor(idColor));
    }

    public void showSalesHeader() {
        // Only the revenue cell's text is set here; the header's other cells keep the text from
        // the layout.
        setTextValue(revenueView, StringUtils.capitalize(StringUtils.getString(R.string.TEXT_SALES_)));
    }

    @Override
    public void onClick(View v) {
    }

    public void bindVisitedCustomer(ShopPage.VisitedCustomer customer, int position) {
        // The position is 0-based, so the first customer shows 1.
        sttView.setText(String.valueOf(position + 1));
        customerNameView.setText(customer.customerName);
        streetView.setText(customer.customer.getStreet());
        timeView.setText(customer.visitTime);
        startTimeView.setText(customer.startTime);
        endTimeView.setText(customer.endTime);

        Double revenue;
        long quantity;
        // The setting selects the figures: 1 uses the mode-1 pair, 3 uses the mode-3 pair, and any
        // other value uses the plain revenue and quantity.
        if (GlobalInfo.getInstance().getSysCalUnapproved() == 1) {
            revenue = customer.revenueMode1;
            quantity = customer.quantityMode1;
        } else if (GlobalInfo.getInstance().getSysCalUnapproved() == 3) {
            revenue = customer.revenueMode3;
            quantity = customer.quantityMode3;
        } else {
            revenue = customer.revenue;
            quantity = customer.quantity;
        }
        setNumberText(revenueView, revenue);
        setLongText(quantityView, quantity);

        // Only status 1 recolors the row; any other status keeps the layout's default background.
        if (customer.visitStatus == 1) {
            setRowColor(R.color.COLOR_VISIT_STORE_CLOSED);
        }
        // highlight visit durations outside the expected range
        long time = DateUtils.getDaysBetween(customer.startDate, customer.endDate);
        // Values from 2 to 29 keep the default color. At exactly 30 the text turns red only if
        // getMinutesBetween is positive. Any value below 2 or above 30 is always red. For example,
        // 1 and 31 turn red, while 15 is unchanged.
        if (time >= 2 && time <= 30) {
            if (time == 30 && DateUtils.getMinutesBetween(customer.startDate, customer.endDate) > 0) {
                timeView.setTextColor(ColorUtils.getColor(R.color.RED));
            }
        } else {
            timeView.setTextColor(ColorUtils.getColor(R.color.RED));
        }
    }
}
