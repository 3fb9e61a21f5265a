/*
 * Shows a labelled multi-select spinner for a FridgeGroup and turns the chosen items into
 * CustomerExtra rows. bind maps the group's item array into a SelectableSpinnerAdapter that
 * reports back through onSelectionListChanged. getValue resolves the stored indices against
 * fieldInfo.getItems(), so bind has to have run first.
 */
package com.jalrolix.dmscore.customer.create;

import android.content.Context;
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

public class SpinnerMultiChoiceExtraInfoView extends BaseRowView implements SelectableSpinnerAdapter.SelectionListener {
    private TextView titleView;
    private Spinner spinner;
    private FridgeGroup fieldInfo;
    /**
     * Null until the adapter reports a change; entries are one-based relative to
     * fieldInfo.getItems().
     */
    private List<Integer> selectedIndices;

    public SpinnerMultiChoiceExtraInfoView(Context context) {
        super(context, R.layout.layout_spinner_extra_info_view);
        titleView = (TextView) childViews.get(0);
        spinner = (Spinner) childViews.get(1);
    }

    @Override
    public Object getValue() {
        // Empty list, never null, when nothing has been reported yet.
        ArrayList<CustomerExtra> rows = new ArrayList<>();
        if (selectedIndices != null) {
            for (int i = 0; i < selectedIndices.size(); i++) {
                CustomerExtra customerExtra = new CustomerExtra();
                // Subtracting one turns a reported index into a list position: index 1 is the
                // first item. A reported 0 would throw IndexOutOfBoundsException.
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
        // Only kind 1 consults checkProvider; kind 0 gets the plain label and other kinds leave
        // the title as it was.
        if (fieldInfo.kind == 1) {
            Object object = null;
            try {
                // checkProvider names a class that is loaded and instantiated through its
                // no-argument constructor; the three caught failures are logged and leave object
                // null.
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

        // Converts each array element to an OperationResult showing the item's name, marked
        // pending when its selected value is above zero.
        ItemMapper mapper = item -> {
            FridgeItem fridgeItem = (FridgeItem) item;
            OperationResult result = new OperationResult(fridgeItem, fridgeItem.name);
            result.pending = fridgeItem.selected > 0;
            return result;
        };

        // The adapter gets this view as its listener, which is how selections reach
        // selectedIndices.
        List<OperationResult> list = SelectableSpinnerAdapter.createItemsFromArray(fieldInfo.getItemArray(), mapper);
        SelectableSpinnerAdapter adapter = new SelectableSpinnerAdapter(context, list, this);
        // Whenever the adapter triggers this callback, the spinner is put back on position 0.
        adapter.monitor = () -> spinner.setSelection(0);
        spinner.setAdapter(adapter);
        spinner.setSelection(0);
        spinner.setEnabled(enable);
        rowId = fieldInfo.id;
    }

    @Override
    public void onSelectionListChanged(List<Integer> indices) {
        // Replaces the previous selection wholesale; an empty list makes isActive false.
        selectedIndices = indices;
    }
}
