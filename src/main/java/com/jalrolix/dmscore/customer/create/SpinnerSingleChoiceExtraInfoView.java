/*
 * Shows a labelled single-choice spinner over a FridgeGroup's labels and returns the chosen item
 * as one CustomerExtra. bind and rebind fill the spinner from getLabels(), restore a preselected
 * entry, and set rowId. getValue reads the spinner's current position at call time and looks the
 * item up in getItems(), so both lists have to share one order.
 */
package com.jalrolix.dmscore.customer.create;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.dmscore.handler.SyncRequest;
import com.jalrolix.dmscore.model.report.CustomerExtra;
import com.jalrolix.dmscore.model.report.FridgeGroup;
import com.jalrolix.dmscore.model.report.FridgeItem;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.kirin.R;

public class SpinnerSingleChoiceExtraInfoView extends BaseRowView implements AdapterView.OnItemSelectedListener {
    private TextView titleView;
    private Spinner spinner;
    private FridgeGroup fieldInfo;

    public SpinnerSingleChoiceExtraInfoView(Context context) {
        super(context, R.layout.layout_spinner_extra_info_view);
        titleView = (TextView) childViews.get(0);
        spinner = (Spinner) childViews.get(1);
        // Registered here, but the callbacks do nothing; the selection is read from the spinner in
        // getValue.
        spinner.setOnItemSelectedListener(this);
    }

    @Override
    public Object getValue() {
        CustomerExtra customerExtra = new CustomerExtra();
        // The spinner position is used directly as an index into getItems(), with no offset:
        // position 2 reads the third item. With no selection, getSelectedItemPosition returns -1
        // and get(-1) throws.
        int data = ((FridgeItem) fieldInfo.getItems().get(spinner.getSelectedItemPosition())).id;
        customerExtra.groupId = fieldInfo.id;
        customerExtra.itemId = data;
        customerExtra.code = fieldInfo.code;
        return customerExtra;
    }

    @Override
    public String getLabel() {
        return fieldInfo.label;
    }

    @Override
    public void bind(FridgeGroup fieldInfo, boolean enable, String checkProvider) {
        this.fieldInfo = fieldInfo;
        // Only kind 1 checks checkProvider for the required marker; kinds other than 0 and 1 leave
        // the title unchanged.
        if (fieldInfo.kind == 1) {
            Object object = null;
            try {
                // A failure to load or construct the named class is logged and leaves object null,
                // so the label is shown without the asterisk.
                object = Class.forName(checkProvider).newInstance();
            } catch (ClassNotFoundException e) {
                DebugLog.errorWithThrowable("SpinnerSingleChoiceExtraInfoView", "ClassNotFoundException", e);
            } catch (InstantiationException e) {
                DebugLog.errorWithThrowable("SpinnerSingleChoiceExtraInfoView", "InstantiationException", e);
            } catch (IllegalAccessException e) {
                DebugLog.errorWithThrowable("SpinnerSingleChoiceExtraInfoView", "IllegalAccessException", e);
            }

            // The required marker is shown only when the given class is a SyncRequest
            if (object != null && object instanceof SyncRequest) {
                setFormattedText("*", fieldInfo.label, ColorUtils.getColor(R.color.RED), titleView);
            } else {
                titleView.setText(fieldInfo.label);
            }
        } else if (fieldInfo.kind == 0) {
            titleView.setText(fieldInfo.label);
        }
        // Spinner entries come from getLabels(), so a label's position is also the index getValue
        // uses in getItems().
        StringSpinnerAdapter adapter = new StringSpinnerAdapter(context, R.layout.simple_spinner_item, fieldInfo.getLabels());
        spinner.setAdapter(adapter);
        // Resets to the first entry before any preselection, so the first label is chosen when
        // nothing matches.
        spinner.setSelection(0);
        spinner.setEnabled(enable);
        // An item counts as preselected when its selected value is positive and equals its own id;
        // if several match, the last one wins. A null list is skipped.
        if (fieldInfo.preselected != null && fieldInfo.preselected.size() > 0) {
            for (int i = 0; i < fieldInfo.preselected.size(); i++) {
                if (fieldInfo.preselected.get(i).selected > 0 && fieldInfo.preselected.get(i).selected == fieldInfo.preselected.get(i).id) {
                    // The loop index i becomes the spinner position, so preselected has to follow
                    // the label order. With (selected, id) pairs (0,5), (7,7), (9,9), positions 1
                    // then 2 are set and 2 remains.
                    spinner.setSelection(i);
                }
            }
        }
        rowId = fieldInfo.id;
    }

    /**
     * Same steps as bind, except that the spinner is always enabled and the enable argument is not
     * applied to it.
     */
    public void rebind(FridgeGroup fieldInfo, boolean enable, String checkProvider) {
        this.fieldInfo = fieldInfo;
        if (fieldInfo.kind == 1) {
            Object object = null;
            try {
                object = Class.forName(checkProvider).newInstance();
            } catch (ClassNotFoundException e) {
                DebugLog.errorWithThrowable("SpinnerSingleChoiceExtraInfoView", "ClassNotFoundException", e);
            } catch (InstantiationException e) {
                DebugLog.errorWithThrowable("SpinnerSingleChoiceExtraInfoView", "InstantiationException", e);
            } catch (IllegalAccessException e) {
                DebugLog.errorWithThrowable("SpinnerSingleChoiceExtraInfoView", "IllegalAccessException", e);
            }

            if (object != null && object instanceof SyncRequest) {
                setFormattedText("*", fieldInfo.label, ColorUtils.getColor(R.color.RED), titleView);
            } else {
                titleView.setText(fieldInfo.label);
            }
        } else if (fieldInfo.kind == 0) {
            titleView.setText(fieldInfo.label);
        }
        StringSpinnerAdapter adapter = new StringSpinnerAdapter(context, R.layout.simple_spinner_item, fieldInfo.getLabels());
        spinner.setAdapter(adapter);
        spinner.setSelection(0);
        // Unlike bind, the spinner is enabled whatever enable says.
        spinner.setEnabled(true);
        if (fieldInfo.preselected != null && fieldInfo.preselected.size() > 0) {
            for (int i = 0; i < fieldInfo.preselected.size(); i++) {
                if (fieldInfo.preselected.get(i).selected > 0 && fieldInfo.preselected.get(i).selected == fieldInfo.preselected.get(i).id) {
                    spinner.setSelection(i);
                }
            }
        }
        rowId = fieldInfo.id;
    }

    @Override
    public boolean isActive() {
        // Always true, because a spinner with at least one entry always has a position selected.
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
