/*
 * Shows a table comparing one route's NVBH visits with its GSNPP visits, with a close button and a
 * button to show all rows. The constructor inflates the layout, builds saleData from the RouteItem
 * according to type, and shows it. Type 252 gives one row for the last GSNPP visit, 254 only the
 * mismatched visits and 253 all visits; any other value gives no rows. The view-all button refills
 * saleData with all rows from the kept routeDetail and then hides itself, while the close button
 * sends ACTION_CLOSE with saleData to the listener.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.RouteData;
import com.jalrolix.dmscore.model.report.RouteData.RouteItem;
import com.jalrolix.dmscore.model.report.RouteData.RouteItem.RouteVisitInfo;
import com.jalrolix.dmscore.model.report.RouteData.RouteStatus;
import com.jalrolix.dmscore.model.report.RouteSaleReport;
import com.jalrolix.dmscore.model.report.RouteSaleReport.RouteSaleItem;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.view.control.VinamilkTableView;
import com.jalrolix.dmscore.view.main.TBHVActivity;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.List;

public class RouteSaleListView extends ScrollView implements View.OnClickListener {
    public static final int ACTION_SHOW_DETAIL = 333;
    public static final int ACTION_CLOSE = 444;
    private TBHVActivity activity;
    protected ItemClickListener listener;
    public View rootView;
    private TextView gsnppText;
    private TextView nvbhText;

    private VinamilkTableView saleTable;
    private Button viewAllButton;
    private Button closeButton;
    private RouteSaleReport saleData;

    private RouteItem routeDetail;

    /**
     * The context must be a TBHVActivity, or the cast throws ClassCastException.
     */
    public RouteSaleListView(Context context, RouteItem routeDetail, ItemClickListener listener, int type) {
        super(context);
        this.activity = (TBHVActivity) context;
        this.listener = listener;
        rootView = activity.getLayoutInflater().inflate(R.layout.layout_tbhv_route_sale_list_view, null);
        gsnppText = (TextView) rootView.findViewById(R.id.tvGSNPP);
        nvbhText = (TextView) rootView.findViewById(R.id.tvNVBH);
        saleTable = (VinamilkTableView) rootView.findViewById(R.id.tbSaleList);
        closeButton = (Button) rootView.findViewById(R.id.btClose);
        closeButton.setOnClickListener(this);
        viewAllButton = (Button) rootView.findViewById(R.id.btXemTatCa);
        viewAllButton.setOnClickListener(this);
        this.routeDetail = routeDetail;
        // fillSaleRows must run before showData because showData reads the saleData it creates.
        fillSaleRows(routeDetail, type);
        showData(saleData);

    }

    private void fillSaleRows(RouteItem routeData, int statusValue) {
        saleData = new RouteSaleReport();
        saleData.gsnppName = routeData.gsnppName;
        saleData.nvbhName = routeData.nvbhName;
        saleData.items.clear();

        // Needs at least one GSNPP visit; an empty list makes get(size - 1) throw.
        if (statusValue == 252) {
            // only the last GSNPP visit
            RouteSaleItem saleRow = saleData.createItem();
            ArrayList<RouteVisitInfo> gsnppItems = routeData.gsnppVisits;
            RouteVisitInfo lastGSNPP = gsnppItems.get(gsnppItems.size() - 1);
            saleRow.startTime = lastGSNPP.startTime;
            saleRow.endTime = lastGSNPP.endTime;
            // A matchIndex above 0 is used as a one-based position: the NVBH visit at matchIndex -
            // 1 supplies customer and address. A value of 0 or less leaves both unset.
            saleRow.matchIndex = routeData.indexOfCustomer(routeData.gsnppVisits.get(routeData.gsnppVisits.size() - 1).customerId, routeData.nvbhVisits);
            // visitCount is the GSNPP visit count, so visitCount - 1 below is the last visit's
            // index.
            saleRow.visitCount = routeData.gsnppVisits.size();
            if (saleRow.matchIndex > 0) {
                saleRow.nvbhCustomer = routeData.nvbhVisits.get(saleRow.matchIndex - 1).customerName;
                saleRow.address = routeData.getVisitAt(saleRow.matchIndex - 1, routeData.nvbhVisits).address;
            }
            saleRow.gsnppCustomer = routeData.gsnppVisits.get(saleRow.visitCount - 1).customerName;
            saleRow.hasVisit = true;
            // Both WRONG_PLAN and GSNPP_VISITED_BUT_NVBH mark the row as wrongPlan.
            if (lastGSNPP.status == RouteData.RouteStatus.WRONG_PLAN
                    || lastGSNPP.status == RouteData.RouteStatus.GSNPP_VISITED_BUT_NVBH) {
                saleRow.wrongPlan = true;
            }
            saleData.items.add(saleRow);
        } else if (statusValue == 254) {
            // only the visits that do not match between NVBH and GSNPP
            for (int i = 0; i < routeData.nvbhVisits.size(); i++) {
                RouteVisitInfo nvbhVisit = routeData.nvbhVisits.get(i);
                RouteVisitInfo matchGSNPPVisit = findSameItem(nvbhVisit, routeData.gsnppVisits);
                // An NVBH visit is listed when it is marked NVBH_VISITED_BUT_GSNPP, or when the
                // GSNPP visit for the same customer is WRONG_PLAN; that match may be null.
                if (nvbhVisit.status == RouteStatus.NVBH_VISITED_BUT_GSNPP || (matchGSNPPVisit != null && matchGSNPPVisit.status == RouteStatus.WRONG_PLAN)) {
                    RouteSaleItem saleRow = saleData.createItem();
                    saleRow.setVisits(nvbhVisit, matchGSNPPVisit);
                    saleData.items.add(saleRow);
                }
            }
            // GSNPP-only visits follow the NVBH-based rows and have no NVBH side.
            for (int j = 0; j < routeData.gsnppVisits.size(); j++) {
                RouteVisitInfo gsnppVisit = routeData.gsnppVisits.get(j);
                if (gsnppVisit.status == RouteStatus.GSNPP_VISITED_BUT_NVBH) {
                    RouteSaleItem saleRow = saleData.createItem();
                    saleRow.setVisits(null, gsnppVisit);
                    saleData.items.add(saleRow);
                }
            }
        } else if (statusValue == 253) {
            fillAllRows(routeData);
            // All rows are already shown, so the view-all button is hidden.
            viewAllButton.setVisibility(View.GONE);
        }


    }

    /**
     * Clears saleData, then adds one row per NVBH visit with its matching GSNPP visit or null,
     * followed by the GSNPP visits marked GSNPP_VISITED_BUT_NVBH. Take NVBH visits for customers 1
     * and 2 and GSNPP visits for 2 and 3, with 3 so marked: they give rows (1, none), (2, 2) and
     * (none, 3).
     */
    private void fillAllRows(RouteItem routeData) {
        saleData.items.clear();
        for (int i = 0; i < routeData.nvbhVisits.size(); i++) {
            RouteVisitInfo nvbhVisit = routeData.nvbhVisits.get(i);
            RouteVisitInfo matchGSNPPVisit = findSameItem(nvbhVisit, routeData.gsnppVisits);
            RouteSaleItem saleRow = saleData.createItem();
            saleRow.setVisits(nvbhVisit, matchGSNPPVisit);
            saleData.items.add(saleRow);
        }
        for (int j = 0; j < routeData.gsnppVisits.size(); j++) {
            RouteVisitInfo gsnppVisit = routeData.gsnppVisits.get(j);
            if (gsnppVisit.status == RouteStatus.GSNPP_VISITED_BUT_NVBH) {
                RouteSaleItem saleRow = saleData.createItem();
                saleRow.setVisits(null, gsnppVisit);
                saleData.items.add(saleRow);
            }
        }
    }

    /**
     * Sets the two names and builds one table row per item. setRows runs only when there are
     * items, so an empty list leaves the table's current rows in place, and a null report changes
     * nothing.
     */
    private void showData(RouteSaleReport data) {
        if (data != null) {
            gsnppText.setText(data.gsnppName);
            nvbhText.setText(data.nvbhName);
            List<TableRow> rows = new ArrayList<>();
            if (data.items.size() > 0) {
                for (int i = 0, size = data.items.size(); i < size; i++) {
                    RouteSaleRow row = new RouteSaleRow(activity);
                    row.bind(data.items.get(i));
                    rows.add(row);
                }
                saleTable.setRows(rows);
            }
        }

    }

    /**
     * Linear search that returns the first GSNPP visit whose customerId matches the NVBH visit's
     * under ==, or null; when customers repeat, later visits are never returned.
     */
    public RouteVisitInfo findSameItem(RouteVisitInfo nvbhVisit, ArrayList<RouteVisitInfo> gsnppList) {
        for (int i = 0; i < gsnppList.size(); i++) {
            RouteVisitInfo gsnppVisit = gsnppList.get(i);
            if (gsnppVisit.customerId == nvbhVisit.customerId) {
                return gsnppVisit;
            }
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        // Close hands the current saleData to the listener with ACTION_CLOSE; this view does not
        // remove itself.
        if (view == closeButton) {
            listener.onItemAction(ACTION_CLOSE, this, saleData);
        } else if (view == viewAllButton) {
            // Rebuilds from routeDetail rather than saleData, since saleData may hold only the
            // filtered rows.
            fillAllRows(routeDetail);
            showData(saleData);
            viewAllButton.setVisibility(View.GONE);
        }
    }
}
