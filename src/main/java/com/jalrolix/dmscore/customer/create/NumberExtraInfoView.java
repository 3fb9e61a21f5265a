/*
 * Shows one row with a fixed red-starred title and a clearable input, and reports what was typed.
 * bind must run before getLabel, because fieldInfo is only assigned there, while getValue and
 * isActive read the input directly.
 */
package com.jalrolix.dmscore.customer.create;

import android.content.Context;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.CustomerExtra;
import com.jalrolix.dmscore.model.report.FridgeGroup;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

public class NumberExtraInfoView extends BaseRowView {
    private TextView titleView;
    private VNMEditTextClearable inputView;
    private FridgeGroup fieldInfo;
    private final BaseFragment listener;

    public NumberExtraInfoView(Context context, BaseFragment listener) {
        super(context, R.layout.layout_number_extra);
        this.listener = listener;
        // childViews comes from BaseRowView; position 0 has to be the title and 1 the input, or
        // these casts throw ClassCastException.
        titleView = (TextView) childViews.get(0);
        inputView = (VNMEditTextClearable) childViews.get(1);
    }

    @Override
    public Object getValue() {
        // Only value is filled in here; the group id and code are left unset.
        CustomerExtra customerExtra = new CustomerExtra();
        customerExtra.value = inputView.getText().toString();
        return customerExtra;
    }

    @Override
    public String getLabel() {
        return fieldInfo.label;
    }

    @Override
    public boolean isActive() {
        String value = inputView.getText().toString();
        return !StringUtils.isEmpty(value);
    }

    @Override
    public void bind(FridgeGroup fieldInfo, boolean enable, String checkProvider) {
        this.fieldInfo = fieldInfo;

        // The title ignores fieldInfo.label and always shows the fixed string resource with a red
        // asterisk, while getLabel still reports fieldInfo.label.
        setFormattedText("*", StringUtils.getString(R.string.TEXT_NUMBER_FRIDGE), ColorUtils.getColor(R.color.RED), titleView);
        inputView.setClearEnabled(enable);
        inputView.setFocusable(enable);
        rowId = fieldInfo.id;
    }

    @Override
    public boolean isRemovable() {
        // Reports whether the input accepted focus, and requests that focus as a side effect of
        // the query.
        return inputView.requestFocus();
    }

    public void setValue(String value) {
        inputView.setText(value);
    }
}
