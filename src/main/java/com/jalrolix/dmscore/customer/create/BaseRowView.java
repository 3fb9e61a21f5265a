/*
 * Abstract LinearLayout row that inflates a layout without attaching it, then moves that layout's
 * children into itself and takes over its layout params and orientation, so the row stands in for
 * the layout's root. Subclasses must call the (Context, int) constructor, since the others are
 * private. They supply bind, label, value and active state, and can use setFormattedText for
 * prefixed number text.
 */
package com.jalrolix.dmscore.customer.create;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.FridgeGroup;
import com.jalrolix.dmscore.util.StringUtils;

import java.util.ArrayList;

/**
 * Base row view that takes over the children of an inflated LinearLayout.
 */
public abstract class BaseRowView extends LinearLayout {
    public long rowId;
    protected Context context;
    protected final ArrayList<View> childViews;

    private BaseRowView(Context context) {
        super(context);

        this.context = context;
        childViews = new ArrayList<>();
    }

    /**
     * Children are collected into childViews before the source is emptied, because a view that
     * still has a parent cannot be added to another. Reading them first also keeps the indices
     * stable during the loop. The 5 px top and bottom padding replaces the row's padding rather
     * than copying the source's.
     */
    protected void moveChildrenFrom(LinearLayout view) {
        setLayoutParams(view.getLayoutParams());
        setOrientation(view.getOrientation());
        setPadding(0, 5, 0, 5);

        for (int i = 0, size = view.getChildCount(); i < size; i++) {
            childViews.add(view.getChildAt(i));
        }
        view.removeAllViews();

        removeAllViews();
        for (View child : childViews) {
            addView(child);
        }
    }

    /**
     * The text is the infix, one space, then the value as returned by StringUtils.formatNumber for
     * digitCount, and the whole string then goes through formatDisplayText.
     */
    protected void setFormattedText(String value, String infix, int digitCount,
            TextView view) {
        StringBuilder sb = new StringBuilder(infix);
        sb.append(" ");
        String s = StringUtils.formatNumber(value, digitCount);
        sb.append(s);
        view.setText(StringUtils.formatDisplayText(sb.toString()));
    }

    /**
     * Rows are not removable unless a subclass overrides this.
     */
    public boolean isRemovable() {
        return false;
    }

    private BaseRowView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        childViews = new ArrayList<>();
    }

    private BaseRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        childViews = new ArrayList<>();
    }

    protected BaseRowView(Context context, int layoutId) {
        this(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this row as root with attachToRoot false lets the inflater build layout params
        // for the root element without adding it, and moveChildrenFrom then copies those params.
        LinearLayout view = (LinearLayout) inflater.inflate(layoutId, this,
                false);

        moveChildrenFrom(view);
    }

    public abstract boolean isActive();

    public abstract void bind(FridgeGroup group, boolean editable,
            String savedPhoto);

    public abstract String getLabel();

    public abstract Object getValue();
}
