/*
 * Shows a popup whose close button and per-entry buttons report clicks to an ItemClickListener.
 * The constructor inflates the popup layout and wires the close button, and fillRateButtons then
 * builds one full-width button per CustomerProperties.DayStatus, labelled with its name. Every
 * button shares onClick, which sends ACTION_CLOSE with no data for the close button, or
 * ACTION_CONFIRM with the clicked entry.
 */
package com.jalrolix.dmscore.staff.trainreport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalrolix.dmscore.model.CustomerProperties;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

public class RateGroupPopup extends LinearLayout implements View.OnClickListener {
    private GlobalBaseActivity activity;
    private ItemClickListener listener;
    public View popupView;
    LinearLayout buttonLayout;
    Button closeButton;

    public RateGroupPopup(Context context, ItemClickListener listener) {
        super(context);
        // The context must be a GlobalBaseActivity, or this cast throws ClassCastException.
        activity = (GlobalBaseActivity) context;
        this.listener = listener;
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with no parent and never added to this LinearLayout, so callers must display
        // popupView themselves.
        popupView = inflater.inflate(R.layout.layout_staff_training_popup, null);
        buttonLayout = (LinearLayout) popupView.findViewById(R.id.llButton);
        closeButton = (Button) popupView.findViewById(R.id.btClose);

        closeButton.setOnClickListener(this);
    }

    public void fillRateButtons(ArrayList<CustomerProperties.DayStatus> rateGroups) {
        // Clearing first makes a repeated call replace the buttons instead of appending to them.
        buttonLayout.removeAllViews();
        for (int i = 0, s = rateGroups.size(); i < s; i++) {
            Button b = new Button(activity);
            b.setBackgroundResource(R.drawable.vnm_button_selector);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(DialogUtils.dpToPx(5), DialogUtils.dpToPx(5), DialogUtils.dpToPx(5), DialogUtils.dpToPx(5));
            b.setLayoutParams(params);
            b.setText(rateGroups.get(i).name);
            b.setTextColor(this.getResources().getColor(R.color.BLACK));
            // The tag carries the DayStatus so onClick can hand it to the listener without an
            // index lookup.
            b.setTag(rateGroups.get(i));
            b.setOnClickListener(this);
            buttonLayout.addView(b);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == closeButton) {
            listener.onItemAction(TrainPlanResultFragment.ACTION_CLOSE, view, null);
        } else {
            listener.onItemAction(TrainPlanResultFragment.ACTION_CONFIRM, view, view.getTag());
        }
    }
}
