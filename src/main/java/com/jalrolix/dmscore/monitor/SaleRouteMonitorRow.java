/*
 * Shows one staff row of the route monitoring table and passes taps on its cells to the table's
 * listener. The constructor finds the cells, some through ViewAccessController so that access
 * rules apply, and binds clicks on the code, visit-count and icon cells. bindStaff fills the row
 * from a ShopItem and must run before any tap, because onClick passes that item on.
 */
package com.jalrolix.dmscore.monitor;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.ShopItem;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

public class SaleRouteMonitorRow extends TableRowView implements android.view.View.OnClickListener {
    /**
     * Set by bindStaff and sent as the data of every row action.
     */
    ShopItem routeStaff;

    public TextView staffCodeView;
    public TextView staffNameView; //tvNVBH
    public TextView visitCountView; //tvSoDiemBan
    public TextView routeMatchView; //tvDungTuyen
    public TextView minutes230View; //tv230Phut
    public TextView totalMinutesView; //tvTongPhut
    public ImageView visitIcon;

    /**
     * control becomes the listener that receives each onRowAction call.
     */
    public SaleRouteMonitorRow(Context context, SaleRoadmapMonitorFragment control) {
        super(context, R.layout.layout_sale_road_map_monitor_row);

        this.setListener(control);
        // Ma NVBH
        staffCodeView = (TextView) ViewAccessController.getInstance().setupHiddenView(this, R.id.tvMaNVBH, AccessCodes.ActionCode.GSNPP_GIAMSATLOTRING_MANVBH);
        // Ten NVBH
        staffNameView = (TextView) findViewById(R.id.tvNVBH);

        // So diem ban
        visitCountView = (TextView) ViewAccessController.getInstance().setupHiddenView(this, R.id.tvSoDiemBan, AccessCodes.ActionCode.GSNPP_GIAMSATLOTRINH_SODIEMBAN);

        // Dung tuyen
        routeMatchView = (TextView) findViewById(R.id.tvDungTuyen);

        // 230 phut
        minutes230View = (TextView) findViewById(R.id.tv230Phut);

        // Tong phut
        totalMinutesView = (TextView) findViewById(R.id.tvTongPhut);

        // view báo cáo lộ trình
        visitIcon = (ImageView) ViewAccessController.getInstance().setupView(this, R.id.visitCus, AccessCodes.ActionCode.GSNPP_GIAMSATLOTRINH_LOTRINHBANHANG);

        // Only these three cells report taps to onClick; the name, route, 230-minute and total
        // cells don't.
        ViewAccessController.getInstance().bindClickListener(staffCodeView, this);
        ViewAccessController.getInstance().bindClickListener(visitCountView, this);
        ViewAccessController.getInstance().bindClickListener(visitIcon, this);
    }

    public void bindStaff(ShopItem staff) {
        this.routeStaff = staff;

        staffCodeView.setText(staff.staff.staffCode); // Ma NVBH
        staffNameView.setText(staff.staff.staffName); // Ten NVBH
        // Shown as visited over total, so 3 visits out of 10 customers reads "3/10"; any count
        // above zero also changes the text colour.
        visitCountView.setText(staff.numVisited + "/" + staff.numCustomers); // So diem ban
        routeMatchView.setText("" + staff.numRightRoute); // Dung tuyen
        minutes230View.setText("" + staff.minutes230); // 230-phut
        totalMinutesView.setText("" + staff.totalMinutes); // tong-phut

        if (staff.numVisited > 0) {
            visitCountView.setTextColor(ColorUtils.getColor(R.color.COLOR_USER_NAME));
        } else {
            visitCountView.setTextColor(ColorUtils.getColor(R.color.BLACK));
        }

        // A warning or a violation paints every cell in the closed-store colour; the else branch
        // resets each cell to the default style, so binding a staff member without either restores
        // the normal look.
        if (staff.numWarnings > 0 || staff.numViolations > 0) {
            staffCodeView.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
            staffNameView.setPadding(DialogUtils.dpToPx(15), 0, DialogUtils.dpToPx(15), 0);
            staffNameView.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
            visitCountView.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
            routeMatchView.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
            minutes230View.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
            totalMinutesView.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
            visitIcon.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
        } else {
            staffCodeView.setBackgroundResource(R.drawable.style_row_default);
            staffNameView.setBackgroundResource(R.drawable.style_row_default);
            staffNameView.setPadding(DialogUtils.dpToPx(15), 0, DialogUtils.dpToPx(15), 0);
            visitCountView.setBackgroundResource(R.drawable.style_row_default);
            routeMatchView.setBackgroundResource(R.drawable.style_row_default);
            minutes230View.setBackgroundResource(R.drawable.style_row_default);
            totalMinutesView.setBackgroundResource(R.drawable.style_row_default);
            visitIcon.setBackgroundResource(R.drawable.style_row_default);
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the row itself hides the keyboard; the cell checks below still run on every tap.
        if (v == this && this.context != null) {
            DialogUtils.hideKeyboard((GlobalBaseActivity) this.context);
        }
        //view bao cao lo trinh
        if (v == visitIcon) {
            // The listener gets code 127 for the icon, 140 for the staff code and 318 for the
            // visit count, with the tapped cell and the bound staff item.
            listener.onRowAction(127, visitIcon, routeStaff);
        } else if (v == staffCodeView) {
            listener.onRowAction(140, staffCodeView, routeStaff);
        } else if (v == visitCountView) {
            // A tap on the visit count is ignored until the staff member has at least one visit,
            // the same condition that colours the count in bindStaff.
            if (routeStaff.numVisited > 0) {//da ghe tham
                listener.onRowAction(318, visitCountView, routeStaff);
            }
        }
    }

}
