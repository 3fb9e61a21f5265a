/*
 * Shows one editable row of a FridgeGroup as plain text, a number or a date, and turns the typed
 * value back into a CustomerExtra. bind configures the input from the group's maxLength, inputType
 * and stored value and sets rowId; rebind repeats this without changing focusability or enabled
 * state. Date fields aren't typed: touches go to onTouch, which asks the owning BaseFragment to
 * act on this row, and the result comes back through setValue. Dates are shown as dd/MM/yyyy and
 * stored as yyyy-MM-dd HH:mm:ss, with getValue and the bind methods converting each way.
 */
package com.jalrolix.dmscore.customer.create;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.handler.SyncRequest;
import com.jalrolix.dmscore.model.report.CustomerExtra;
import com.jalrolix.dmscore.model.report.FridgeGroup;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

public class TextExtraInfoView extends BaseRowView implements View.OnTouchListener {
    private TextView titleView;
    private VNMEditTextClearable inputView;
    private FridgeGroup fieldInfo;
    private final BaseFragment listener;
    /**
     * Row position handed back to the listener in onItemAction so it can tell which row was
     * touched.
     */
    private final int index;

    public TextExtraInfoView(Context context, BaseFragment listener, int index) {
        super(context, R.layout.layout_text_extra_info_view);
        this.listener = listener;
        this.index = index;
        titleView = (TextView) childViews.get(0);
        inputView = (VNMEditTextClearable) childViews.get(1);
    }

    @Override
    public Object getValue() {
        CustomerExtra customerExtra = new CustomerExtra();
        customerExtra.groupId = fieldInfo.id;
        // inputType 3 is a date: the displayed dd/MM/yyyy text is rewritten into the yyyy-MM-dd
        // HH:mm:ss pattern used for storage. Every other type is sent as typed.
        if (fieldInfo.inputType == 3) {
            String dateInput = inputView.getText().toString();
            customerExtra.value = DateUtils.convert(dateInput, "dd/MM/yyyy",
                    "yyyy-MM-dd HH:mm:ss");
        } else {
            customerExtra.value = inputView.getText().toString();
        }
        customerExtra.code = fieldInfo.code;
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
        // kind 1 shows the red asterisk only when checkProvider names a loadable SyncRequest; kind
        // 0 shows the plain label; other kinds leave the title unchanged.
        if (fieldInfo.kind == 1) {
            Object object = null;
            try {
                // Any of the three caught failures is logged and leaves object null, so the plain
                // label is used.
                object = Class.forName(checkProvider).newInstance();
            } catch (ClassNotFoundException e) {
                DebugLog.errorWithThrowable("TextExtraInfoView", "ClassNotFoundException", e);
            } catch (InstantiationException e) {
                DebugLog.errorWithThrowable("TextExtraInfoView", "InstantiationException", e);
            } catch (IllegalAccessException e) {
                DebugLog.errorWithThrowable("TextExtraInfoView", "IllegalAccessException", e);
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
        inputView.setClearEnabled(enable);
        inputView.setFocusable(enable);
        if (!StringUtils.isEmpty(fieldInfo.maxLength)) {
            // A maxLength that is not a whole number makes parseInt throw NumberFormatException,
            // which is not caught here. A value of "20" limits input to 20 characters.
            int maxLength = Integer.parseInt(fieldInfo.maxLength);
            InputFilter[] filterArray = {new InputFilter.LengthFilter(maxLength)};
            inputView.setFilters(filterArray);
        }
        // Type 1 is left-aligned text, type 2 right-aligned digits; any other type keeps the
        // input's existing settings.
        if (fieldInfo.inputType == 1) {
            inputView.setInputType(InputType.TYPE_CLASS_TEXT);
            inputView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        } else if (fieldInfo.inputType == 2) {
            inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
            inputView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        } else if (fieldInfo.inputType == 3) {
            // Dates are picked through the touch handler instead of typed
            inputView.setTouchEnabled(false);
            inputView.setOnTouchListener(this);
        }
        // Applied after the input type, so a disabled row stays disabled whatever type it is.
        inputView.setEnabled(enable);
        // An empty stored value leaves the input as it is. A stored date is converted back to
        // dd/MM/yyyy for display; types other than 1, 2 and 3 get no text.
        if (!StringUtils.isEmpty(fieldInfo.value)) {
            if (fieldInfo.inputType == 3) {
                inputView.setText(DateUtils.convert(fieldInfo.value, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy"));
            } else if (fieldInfo.inputType == 2 || fieldInfo.inputType == 1) {
                inputView.setText(fieldInfo.value);
            }
        }
        rowId = fieldInfo.id;
    }

    /**
     * Repeats bind, but only the clear button follows enable; focusability and enabled state stay
     * as they were.
     */
    public void rebind(FridgeGroup fieldInfo, boolean enable, String checkProvider) {
        this.fieldInfo = fieldInfo;
        if (fieldInfo.kind == 1) {
            Object object = null;
            try {
                object = Class.forName(checkProvider).newInstance();
            } catch (ClassNotFoundException e) {
                DebugLog.errorWithThrowable("TextExtraInfoView", "ClassNotFoundException", e);
            } catch (InstantiationException e) {
                DebugLog.errorWithThrowable("TextExtraInfoView", "InstantiationException", e);
            } catch (IllegalAccessException e) {
                DebugLog.errorWithThrowable("TextExtraInfoView", "IllegalAccessException", e);
            }

            if (object != null && object instanceof SyncRequest) {
                setFormattedText("*", fieldInfo.label, ColorUtils.getColor(R.color.RED), titleView);
            } else {
                titleView.setText(fieldInfo.label);
            }
        } else if (fieldInfo.kind == 0) {
            titleView.setText(fieldInfo.label);
        }
        inputView.setClearEnabled(enable);
        if (!StringUtils.isEmpty(fieldInfo.maxLength)) {
            int maxLength = Integer.parseInt(fieldInfo.maxLength);
            InputFilter[] filterArray = {new InputFilter.LengthFilter(maxLength)};
            inputView.setFilters(filterArray);
        }
        if (fieldInfo.inputType == 1) {
            inputView.setInputType(InputType.TYPE_CLASS_TEXT);
            inputView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        } else if (fieldInfo.inputType == 2) {
            inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
            inputView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        } else if (fieldInfo.inputType == 3) {
            inputView.setTouchEnabled(false);
            inputView.setOnTouchListener(this);
        }
        // Prefills the input exactly as bind does, including the date conversion for type 3.
        if (!StringUtils.isEmpty(fieldInfo.value)) {
            if (fieldInfo.inputType == 3) {
                inputView.setText(DateUtils.convert(fieldInfo.value, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy"));
            } else if (fieldInfo.inputType == 2 || fieldInfo.inputType == 1) {
                inputView.setText(fieldInfo.value);
            }
        }
        rowId = fieldInfo.id;
    }

    @Override
    public boolean isRemovable() {
        // Reports whether the input accepted focus, and requests that focus while doing so.
        return inputView.requestFocus();
    }

    /**
     * Writes text straight into the input; for a date row it should already be in dd/MM/yyyy,
     * since getValue converts from that pattern.
     */
    public void setValue(String value) {
        inputView.setText(value);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only touches on this input that its own onTouchEvent does not handle are passed on, with
        // the row index, the input view and the field id.
        if (v == inputView && !inputView.onTouchEvent(event)) {
            listener.onItemAction(index, inputView, fieldInfo.id);
        }
        // Returning true consumes every touch, so nothing beyond the onTouchEvent call above
        // reacts to it.
        return true;
    }
}
