/*
 * Displays one row of a staff training result table: a customer's number, code, name and address,
 * a 1/0 split between the TT and NT columns by customer type, the score, and a check mark or a
 * distance. bindRow decides the check mark from the row's checkedValue or, when checkExists allows
 * it, from the distance between the current position and the customer. bindTotal turns the same
 * row into a totals line. A tap on a checked icon is passed to the row listener as action 157
 * together with the bound row.
 */
package com.jalrolix.dmscore.staff.trainreport;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.StaffTrainResult;
import com.jalrolix.dmscore.model.report.StaffTrainResult.StaffTrainRow;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.GeoPoint;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

import java.text.DecimalFormat;

public class TrainResultRowView extends TableRowView implements View.OnClickListener {
    private TextView sttView, customerCodeView, customerNameView, customerAddressView;
    private TextView ttView, ntView, pointView, distanceView;
    private ImageView checkIcon;
    private StaffTrainRow rowData;
    /**
     * Set by bindRow and read by onClick; only a checked row reports a tap.
     */
    private boolean isChecked = false;

    public TrainResultRowView(Context context) {
        super(context, R.layout.layout_staff_train_result_report_row);
        sttView = (TextView) findViewById(R.id.tvSTT);
        customerCodeView = (TextView) findViewById(R.id.tvMaKH);
        customerNameView = (TextView) findViewById(R.id.tvTenKH);
        customerAddressView = (TextView) findViewById(R.id.tvDcKH);
        pointView = (TextView) findViewById(R.id.tvPoint);
        ttView = (TextView) findViewById(R.id.tvTT);
        ntView = (TextView) findViewById(R.id.tvNT);

        // setupView can give null for this action code, so each use of checkIcon below is guarded.
        checkIcon = (ImageView) ViewAccessController.getInstance().setupView(this, R.id.ivCheck, AccessCodes.ActionCode.GSNPP_HUANLUYEN_CHITIETHUANLUYEN_GHETHAM);
        distanceView = (TextView) findViewById(R.id.tvDistance);

        if (checkIcon != null) {
            ViewAccessController.getInstance().bindClickListener(checkIcon, this);
        }
    }

    /**
     * Works in metres. A value of 1000 or more prints kilometres with two decimals, e.g. 1534.2
     * gives "1.53 km". From 0 up to 1000 it prints the raw double, e.g. "250.5 m". A negative
     * value clears the text.
     */
    private void showDistance(double distance) {
        if (distance >= 1000.0) {
            DecimalFormat df = new DecimalFormat("0.00");
            String s = df.format(distance / 1000);
            distanceView.setText(s + " km");

        } else if (distance >= 0) {
            distanceView.setText(distance + " m");
        } else {
            distanceView.setText("");
        }
    }

    /**
     * Binds a customer row and marks whether the current position is close enough to it.
     */
    public void bindRow(StaffTrainRow data, double maxDistance, double curLat, double curLng, boolean checkExists) {
        rowData = data;
        sttView.setText("" + rowData.stt);
        customerCodeView.setText(rowData.customerCode == null ? "" : rowData.customerCode);
        customerNameView.setText(rowData.customerName);
        customerAddressView.setText(rowData.address);
        // customerType 0 puts the 1 in the TT column; any other value puts it in NT.
        if (rowData.customerType == 0) {
            ttView.setText("1");
            ntView.setText("0");
        } else {
            ttView.setText("0");
            ntView.setText("1");
        }

        // bind point
        if (rowData.score > 0) {
            pointView.setText(StringUtils.formatNumber(StringUtils.roundNumber(rowData.score, 2, 3)));
        } else {
            pointView.setText("");
        }

        GeoPoint cur = new GeoPoint(curLat, curLng);
        GeoPoint customer = new GeoPoint(data.lat, data.lng);

        //check icon
        if (checkIcon == null) {
            isChecked = false;
            return;
        }
        // A positive checkedValue marks the row checked whatever the position.
        if (data.checkedValue > 0) {
            checkIcon.setImageResource(R.drawable.icon_check);
            isChecked = true;
        } else if (data.checkedValue <= 0 && checkExists) {
            //no usable coordinates for the current position or the customer
            if (!(cur.latitude > 0 && cur.longitude > 0 && customer.latitude > 0 && customer.longitude > 0)) {
                checkIcon.setImageBitmap(null);
                isChecked = false;
            } else {
                //both positions are known
                double distance = DialogUtils.calculateDistance(cur, customer);
                // The computed distance is compared with maxDistance directly. Within range, the
                // checkpoint icon shows and the distance text is hidden; beyond it, the icon is
                // hidden and showDistance prints the value in metres or kilometres.
                if (distance <= maxDistance) {
                    checkIcon.setVisibility(View.VISIBLE);
                    distanceView.setVisibility(View.GONE);
                    checkIcon.setImageResource(R.drawable.icon_checkpoint);
                    isChecked = true;
                } else {
                    checkIcon.setVisibility(View.GONE);
                    distanceView.setVisibility(View.VISIBLE);
                    showDistance(distance);
                    checkIcon.setImageBitmap(null);
                    isChecked = false;
                }
            }
        } else {
            checkIcon.setImageBitmap(null);
            isChecked = false;
        }
    }

    /**
     * Turns the row into the totals line. The label and the first four cells go to
     * setCellTextsSimple, and the counts fill the TT and NT columns. The icon is made invisible,
     * so it still takes its space.
     */
    public void bindTotal(StaffTrainResult data, double totalPoint) {
        setCellTextsSimple(StringUtils.getString(R.string.TEXT_TOTAL), sttView,
                customerCodeView, customerNameView, customerAddressView);
        ttView.setText(String.valueOf(data.ttCount));
        ntView.setText(String.valueOf(data.ntCount));
        if (checkIcon != null) {
            checkIcon.setVisibility(View.INVISIBLE);
        }

        pointView.setText(StringUtils.formatNumber(totalPoint));
    }

    @Override
    public void onClick(View v) {
        // Fires only for the check icon while the row is checked; 157 and the bound StaffTrainRow
        // go to the inherited listener, and nothing is sent when it is unset.
        if (v == checkIcon && isChecked) {
            if (listener != null) {
                listener.onRowAction(157, this, rowData);
            }
        }
    }
}
