/*
 * Shows a label beside a check box and reports every check change, together with the row that
 * changed, to one OnItemCheckListener. The row registers itself as the box's change listener
 * during inflation. State set by a tap on the box, a tap on the label or setChecked all reach
 * onCheckedChanged. The row's single-argument tag is kept on the inner check box.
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

public class RadioCheckRow extends RelativeLayout implements CompoundButton.OnCheckedChangeListener {


private TextView textView = null;
private CheckBox checkBox = null;

public RadioCheckRow(Context context) {
        super(context);
        this.initView(context);
        }

private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View o = inflater.inflate(R.layout.control_vnm_radio_button, this, true);
        checkBox = o.findViewById(R.id.checkbox);
        // Registered before any listener is supplied; onCheckedChanged tolerates a null listener
        // until setListener is called.
        checkBox.setOnCheckedChangeListener(this);
        textView = o.findViewById(R.id.textView);
        // tapping the label toggles the check box
        textView.setOnClickListener(new View.OnClickListener() {

@Override
public void onClick(View v) {
        // Going through setChecked routes label taps through onCheckedChanged just like taps on
        // the box.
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

        /**
         * Null until setListener is called; a later call replaces it, and passing null stops
         * notifications.
         */
        private OnItemCheckListener listener;
public void setListener(OnItemCheckListener listener) {
        this.listener = listener;
        }
@Override
public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(listener != null) {
        // Passes this row rather than buttonView, so the receiver can read the row's text or tag.
        listener.onItemChecked(this, isChecked);
        }
        }

public interface OnItemCheckListener {

    void onItemChecked(RadioCheckRow row, boolean isChecked);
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
 * Expects a color resource id and resolves it with this view's context.
 */
public void setTextColorRes(int res) {
        textView.setTextColor(ContextCompat.getColor(getContext(), res));
        }

@Override
public void setTag(Object o) {
        checkBox.setTag(o);
        }

        }
