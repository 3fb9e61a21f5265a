/*
 * An AutoCompleteTextView that puts a clear icon in the right compound-drawable slot whenever it
 * holds text and clearEnabled is set, and empties the text when a touch lands in that icon's area.
 * A TextWatcher calls updateClearIcon on every change. clearShown records whether the icon is
 * attached, so showClearIcon does not set the drawables again.
 */
package com.jalrolix.dmscore.view.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

import com.jalrolix.kirin.R;

/**
 * VNMEditTextClearable
 * 
 */

public class VNMEditTextClearable extends  AutoCompleteTextView {

    public String hintText = "";
    /** is call base onTouchEvent */
    private boolean touchEnabled = true;
    /** clear icon */
    final Drawable clearIcon = getResources().getDrawable(R.drawable.icon_clear);
    /**
     * control enable or disable event trigger clear text
     */
    private boolean clearEnabled = true;
    /**
     * Mirrors whether clearIcon is in the right drawable slot; only showClearIcon and
     * hideClearIcon change it.
     */
    private boolean clearShown = false;

    public VNMEditTextClearable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClearIcon();
    }

    public VNMEditTextClearable(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClearIcon();
    }

    public VNMEditTextClearable(Context context) {
        super(context);
        initClearIcon();
    }

    void showClearIcon() {
        if (!clearShown) {
            // The left, top and bottom drawables are kept; only the right slot is replaced.
            setCompoundDrawables(getCompoundDrawables()[0],
                    getCompoundDrawables()[1],
                    clearIcon,
                    getCompoundDrawables()[3]);
        }
        clearShown = true;
    }

    void initClearIcon() {
        // setCompoundDrawables needs drawables with bounds, so the icon is sized to its intrinsic
        // width and height here.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(),
                clearIcon.getIntrinsicHeight());
        // Field initialisers run before the constructor body, so clearIcon and clearEnabled are
        // ready when this is called.
        if (!clearEnabled) {
            hideClearIcon();
        } else {
            updateClearIcon();
        }
        addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (clearEnabled) {
                    updateClearIcon();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    void updateClearIcon() {
        if ("".equals(this.getText().toString())) {
            hideClearIcon();
        } else {
            showClearIcon();
        }
    }

    void hideClearIcon() {
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                null,
                getCompoundDrawables()[3]);
        clearShown = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean res = true;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The hit area is an icon-wide strip just inside the right padding: with width 300,
            // right padding 10 and a 24-px icon, a down at x above 266 clears the text. It is
            // checked whether or not the icon is showing, and the event is consumed by returning
            // true.
            if (event.getX() > (this.getWidth() - this.getPaddingRight()
                    - clearIcon.getIntrinsicWidth())
                    && clearEnabled) {
                this.setText("");
                hideClearIcon();
            } else if (touchEnabled) {
                res = super.onTouchEvent(event);
            } else {
                // With touch disabled, down events outside the clear area return false, so the
                // view does not take the gesture; other actions still reach super.
                res = false;
            }
        } else {
            res = super.onTouchEvent(event);
        }

        return res;
    }

    public void setClearEnabled(boolean isEnabled) {
        clearEnabled = isEnabled;
        // Disabling removes the icon at once; enabling shows it only if the field has text.
        if (!isEnabled) {
            hideClearIcon();
        } else {
            updateClearIcon();
        }
    }

    public void setTouchEnabled(boolean isEnabled) {
        touchEnabled = isEnabled;
    }
}
