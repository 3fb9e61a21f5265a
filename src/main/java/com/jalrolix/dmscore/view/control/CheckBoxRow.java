/*
 * Wraps a label and a check box inflated from one layout into a single row view. Check state, its
 * change listener and the single-argument view tag all live on the inner check box, so callers use
 * the row's methods rather than the children. A tap on the label goes through the same setChecked
 * path as a tap on the box.
 */
package com.jalrolix.dmscore.view.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrolix.kirin.R;

public class CheckBoxRow extends RelativeLayout {


    private TextView textView = null;
    private CheckBox checkBox = null;

    public CheckBoxRow(Context context) {
        super(context);
        this.initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the returned view is this row itself, so the lookups below search
        // the freshly inflated children.
        View o = inflater.inflate(R.layout.control_vnm_checkbox, this, true);
        checkBox = o.findViewById(R.id.checkbox);
        textView = o.findViewById(R.id.textView);
        // tapping the label toggles the check box
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggling through setChecked means a listener from setCheckListener also fires
                // for label taps.
                checkBox.setChecked(!checkBox.isChecked());
            }
        });
    }

    public String getText() {
        return textView.getText().toString();
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setChecked(boolean isChecked) {
        checkBox.setChecked(isChecked);
    }

    public void setCheckListener(CompoundButton.OnCheckedChangeListener listener) {
        // The check box keeps one change listener, so a later call replaces the earlier one.
        checkBox.setOnCheckedChangeListener(listener);
    }

    public void setText(String s) {
        textView.setText(s);
    }

    /**
     * The tag is kept on the inner check box.
     */
    @Override
    public Object getTag() {
        return checkBox.getTag();
    }

    /**
     * res is a color resource id resolved against this view's context, not a color value.
     */
    public void setTextColorRes(int res) {
        textView.setTextColor(ContextCompat.getColor(getContext(), res));
    }

    /**
     * Paired with getTag, so the row's single-argument tag round-trips through the check box,
     * while keyed tags still go to the row.
     */
    @Override
    public void setTag(Object o) {
        checkBox.setTag(o);
    }

}
