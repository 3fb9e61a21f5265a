/*
 * A header showing a route's NP code, GSNPP and NVBH in three text views. bind writes each one
 * from a RouteItem: the code alone, or code and name joined by a hyphen. A field gets empty text
 * whenever StringUtils.isEmpty reports its code empty, so a value from an earlier bind is cleared.
 * Only the codes are checked, not the names, so a present code is shown with whatever name the
 * item holds.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.RouteData.RouteItem;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.kirin.R;

public class SupervisionHeaderView extends LinearLayout {
    private TextView npCodeText;
    private TextView gsnppText;
    private TextView nvbhText;

    public SupervisionHeaderView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.layout_tbhv_map_route_supervision_header, this);
        npCodeText = (TextView) v.findViewById(R.id.tvMaNPP);
        gsnppText = (TextView) v.findViewById(R.id.tvGSNPP);
        nvbhText = (TextView) v.findViewById(R.id.tvNVBH);
    }

    public void bind(RouteItem data) {
        if (!StringUtils.isEmpty(data.npCode)) {
            npCodeText.setText(data.npCode);
        } else {
            npCodeText.setText("");
        }
        if (!StringUtils.isEmpty(data.gsnppCode)) {
            gsnppText.setText(data.gsnppCode + "-" + data.gsnppName);
        } else {
            gsnppText.setText("");
        }

        if (!StringUtils.isEmpty(data.nvbhCode)) {
            nvbhText.setText(data.nvbhCode + "-" + data.nvbhName);

        } else {
            nvbhText.setText("");
        }
    }
}
