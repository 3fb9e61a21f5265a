/*
 * A table row that shows one staff member's attendance: order number, code, name, and check-in and
 * check-out times with distances. bind fills the views from an AttendanceItem and turns the row
 * text red when the staff member did not visit or the check-in distance is negative. The visit
 * icon is created through ViewAccessController under an access action code, and tapping it sends
 * action 469 with the item to the row listener.
 */
package com.jalrolix.dmscore.monitor;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.AttendanceItem;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

import java.text.DecimalFormat;

public class SupervisorAttendanceRow extends TableRowView implements View.OnClickListener {
    public static final int TYPE_ROW = 1;
    TextView tvSTT, tvStaffCode, tvStaffName, tvTimeAttendace, tvAfterAttendace;
    TextView tvNoResultInfo;
    ImageView ivVisitCus;
    /**
     * Kept by bind so that onClick can pass it to the listener.
     */
    AttendanceItem item;

    public SupervisorAttendanceRow(Context context) {
        super(context, R.layout.layout_supervisor_attendance_row);
        this.setOnClickListener(this);
        tvSTT = (TextView) this.findViewById(R.id.tvSTT);
        tvStaffCode = (TextView) this.findViewById(R.id.tvStaffCode);
        tvStaffName = (TextView) this.findViewById(R.id.tvStaffName);
        tvTimeAttendace = (TextView) this.findViewById(R.id.tvTimeAttendace);
        tvAfterAttendace = (TextView) this.findViewById(R.id.tvAfterAttendace);
        tvNoResultInfo = (TextView) this.findViewById(R.id.tvNoResultInfo);
        // The icon is set up and wired through the access controller, so its presence and click
        // handling depend on the configured action rights.
        ivVisitCus = (ImageView) ViewAccessController.getInstance().setupView(this, R.id.ivVisitCus, AccessCodes.ActionCode.GSNPP_GIAMSATLOTRINH_LOTRINHBANHANG);

        ViewAccessController.getInstance().bindClickListener(ivVisitCus, this);
    }

    public void bind(int position, AttendanceItem item) {
        this.item = item;
        tvSTT.setText(position + "");
        tvStaffCode.setText(item.staffCode);
        tvStaffName.setText(item.staffName);
        // With an empty check-in time the text view is not touched and keeps whatever text it
        // already had.
        if (!StringUtils.isEmpty(item.checkinTime)) {
            StringBuilder time = new StringBuilder();
            time.append(DateUtils.convertDateFormat(item.checkinTime, "yyyy-MM-dd HH:mm", "HH:mm"));
            // From 1000 upward the distance is divided by 1000 and shown with two decimals in km;
            // below that it is shown in m; a negative distance adds nothing.
            if (item.checkinDistance >= 1000) {
                time.append(" - (" + new DecimalFormat("0.00").format(item.checkinDistance / 1000) + " km)");
            } else {
                if (item.checkinDistance >= 0)
                    time.append(" - (" + item.checkinDistance + " m)");
            }
            tvTimeAttendace.setText(time.toString());
        }

        // Check-out time is shown whenever the row has one.
        if (item.checkoutTime != null && !StringUtils.isEmpty(item.checkoutTime)) {
            StringBuilder time = new StringBuilder();
            time.append(DateUtils.convertDateFormat(item.checkoutTime, "yyyy-MM-dd HH:mm", "HH:mm"));
            if (item.checkoutDistance >= 1000) {
                time.append(" - (" + new DecimalFormat("0.00").format(item.checkoutDistance / 1000) + " km)");
            } else {
                if (item.checkoutDistance >= 0)
                    time.append(" - (" + item.checkoutDistance + " m)");
            }
            tvAfterAttendace.setText(time.toString());
        }
        // Red marks a row that was not visited or that has a negative check-in distance; bind
        // never sets any other color.
        if (!item.visited || item.checkinDistance < 0) {
            this.setRowTextColor(ColorUtils.getColor(R.color.RED));
        }
        // The icon is hidden, but still takes up space, only when both times are empty.
        if (StringUtils.isEmpty(item.checkinTime) && StringUtils.isEmpty(item.checkoutTime)) {
            ivVisitCus.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only taps on the icon are reported; the row's own click does nothing here.
        if (v == ivVisitCus && listener != null) {
            listener.onRowAction(469, v, item);
        }
    }

    /**
     * Colors the five data columns but not tvNoResultInfo.
     */
    public void setRowTextColor(int color) {
        tvSTT.setTextColor(color);
        tvStaffCode.setTextColor(color);
        tvStaffName.setTextColor(color);
        tvTimeAttendace.setTextColor(color);
        tvAfterAttendace.setTextColor(color);
    }
}
