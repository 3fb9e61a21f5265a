/*
 * Wraps a paged table of the customers visited by a shop, plus a close button, inside an inflated
 * layout exposed as rootView. The owning statistics fragment is set as the table's listener. The
 * close button is reported back through the ItemClickListener with the position given at
 * construction. bindData rebuilds the header and rows for each page of a ShopPage.
 */
package com.jalrolix.dmscore.sale.statistic.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.model.report.ShopPage;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.sale.statistic.GeneralStatisticsFragment;
import com.jalrolix.kirin.R;

public class CustomerVisitedDetailView extends LinearLayout implements View.OnClickListener {
    // control chung
    int listenerPosition;
    Context context;
    public View rootView;

    public ItemClickListener listener; // su dung de trao doi du lieu voi fragment
    public DMSTableView visitedTable;
    GeneralStatisticsFragment statisticFragment;
    Button closeButton;

    /**
     * Stays -1 until the first bindData, which is the signal to initialize paging from the shop's
     * item count starting at page 1.
     */
    public int pageCount = -1;

    public CustomerVisitedDetailView(GeneralStatisticsFragment f, Context context, ItemClickListener listener, int listenerPosition) {
        super(context);
        this.statisticFragment = f;
        this.context = context;
        this.listener = listener;
        this.listenerPosition = listenerPosition;
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false, so it is not added as a child of this layout; rootView
        // is the handle to it.
        rootView = vi.inflate(R.layout.layout_custom_customer_visited_detail_nvbh_view, this, false);
        visitedTable = (DMSTableView) rootView.findViewById(R.id.tbCustomerVisitedList);
        visitedTable.setListener(f);
        closeButton = (Button) rootView.findViewById(R.id.btClose);
        closeButton.setOnClickListener(this);
    }

    public void bindData(ShopPage shop) {
        if (pageCount == -1) {
            visitedTable.updatePaging(shop.totalItem, 1);
            pageCount = visitedTable.getPagingControl().getCurrentPage();
        }
        // Numbering assumes ten rows per page: page 3 starts at (3 - 1) * 10 + 1 = 21.
        int rowNumber = (visitedTable.getPagingControl().getCurrentPage() - 1) * 10
                + 1;
        // The header row is created and set again on every bind, after the table is cleared.
        visitedTable.clearAll();

        // set header
        CustomerVisitedRowView header = new CustomerVisitedRowView(context);
        header.setSalesTitle();
        visitedTable.setHeader(header);

        // add row
        for (ShopPage.VisitedCustomer vc : shop.visitedList) {
            CustomerVisitedRowView row = new CustomerVisitedRowView(context);
            row.bindVisit(vc, rowNumber);
            rowNumber++;
            visitedTable.addRow(row);
        }
    }


    @Override
    public void onClick(View v) {
        if (listener != null) {
            if (v == closeButton) {
                // Only the close button is reported, with null data, and only when a listener was
                // supplied.
                listener.onItemAction(listenerPosition, v, null);
            }
        }
    }
}
