/*
 * Shows a labelled spinner for picking several items of a FridgeGroup and returns the picks as
 * CustomerExtra rows. bind builds a SelectableSpinnerAdapter from the group's items and passes
 * this view as its SelectionListener. The adapter pushes index lists into onSelectionListChanged,
 * and getValue later maps those indices back to items in fieldInfo. bind must run before getValue
 * or getLabel, since both read fieldInfo.
 */
package com.jalrolix.dmscore.customer.create;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.dmscore.handler.SyncRequest;
import com.jalrolix.dmscore.model.report.CustomerExtra;
import com.jalrolix.dmscore.model.report.FridgeGroup;
import com.jalrolix.dmscore.model.report.FridgeItem;
import com.jalrolix.dmscore.model.report.ItemMapper;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.OperationResult;
import com.jalrolix.dmscore.util.SelectableSpinnerAdapter;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.List;

public class SpinnerFridgeExtraInfoView extends BaseRowView implements SelectableSpinnerAdapter.SelectionListener {
    private TextView titleView;
    private TextView hintView;
    private Spinner spinner;
    private FridgeGroup fieldInfo;
    /**
     * Latest index list from the adapter, or null until the first change. Each entry is one more
     * than the item's position in fieldInfo.getItems().
     */
    private List<Integer> selectedIndices;
    private LinearLayout containerView;

    public SpinnerFridgeExtraInfoView(Context context) {
        super(context, R.layout.layout_spinner_extra_fridge);
        titleView = (TextView) childViews.get(0);
        spinner = (Spinner) childViews.get(1);
        hintView = (TextView) childViews.get(2);

    }

    @Override
    public Object getValue() {
        // One row per selected index, all sharing the group's id and code; with no selection yet
        // the result is an empty list, not null.
        ArrayList<CustomerExtra> rows = new ArrayList<>();
        if (selectedIndices != null) {
            for (int i = 0; i < selectedIndices.size(); i++) {
                CustomerExtra customerExtra = new CustomerExtra();
                // Indices are shifted by one: index 3 reads getItems().get(2). An index of 0 would
                // give position -1 and throw IndexOutOfBoundsException.
                int data = ((FridgeItem) fieldInfo.getItems().get(selectedIndices.get(i) - 1)).id;
                customerExtra.groupId = fieldInfo.id;
                customerExtra.itemId = data;
                customerExtra.code = fieldInfo.code;
                rows.add(customerExtra);
            }
        }
        return rows;
    }

    @Override
    public String getLabel() {
        return fieldInfo.label;
    }

    @Override
    public boolean isActive() {
        return selectedIndices != null && !selectedIndices.isEmpty();
    }

    @Override
    public void bind(FridgeGroup fieldInfo, boolean enable, String checkProvider) {
        this.fieldInfo = fieldInfo;
        // kind 1 decides the required marker by loading checkProvider by name, kind 0 shows the
        // plain label, and any other kind leaves the title untouched.
        if (fieldInfo.kind == 1) {
            Object object = null;
            try {
                // If loading or constructing fails with one of the three caught exceptions, the
                // error is logged and object stays null, so the plain label is shown.
                object = Class.forName(checkProvider).newInstance();
            } catch (ClassNotFoundException e) {
                DebugLog.errorWithThrowable("SpinnerMultiChoiceExtraInfoView", "ClassNotFoundException", e);
            } catch (InstantiationException e) {
                DebugLog.errorWithThrowable("SpinnerMultiChoiceExtraInfoView", "InstantiationException", e);
            } catch (IllegalAccessException e) {
                DebugLog.errorWithThrowable("SpinnerMultiChoiceExtraInfoView", "IllegalAccessException", e);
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

        // Each FridgeItem is displayed by name; pending is set when its selected value is
        // positive, so selected 2 gives true and 0 gives false.
        ItemMapper mapper = item -> {
            FridgeItem fridgeItem = (FridgeItem) item;
            OperationResult result = new OperationResult(fridgeItem, fridgeItem.name);
            result.pending = fridgeItem.selected > 0;
            return result;
        };

        List<OperationResult> list = SelectableSpinnerAdapter.createItemsFromArray(fieldInfo.getItemArray(), mapper);
        SelectableSpinnerAdapter adapter = new SelectableSpinnerAdapter(context, list, this);
        // Callback handed to the adapter; each time the adapter runs it, the spinner returns to
        // position 0.
        adapter.monitor = () -> spinner.setSelection(0);
        spinner.setAdapter(adapter);
        spinner.setSelection(0);
        spinner.setEnabled(enable);
        rowId = fieldInfo.id;
    }

    @Override
    public void onSelectionListChanged(List<Integer> indices) {
        // Stores the adapter's list reference as given, so getValue and isActive read it as it
        // stands when they are called.
        selectedIndices = indices;
    }
}
