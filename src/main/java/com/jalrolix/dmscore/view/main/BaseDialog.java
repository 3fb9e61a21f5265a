/*
 * A Dialog that keeps its context, the owning activity when the context is one, and the fragment
 * that receives its results through sendResult and onItemAction. Subclasses inflate one layout
 * with inflateContent or its aliases and override the empty onClick and onShow hooks; the
 * constructor already registers this dialog as its own show listener. To sort, a subclass fills
 * sortLabels, or sortHeaders when it calls sortByColumn, and passes the tapped header to sortBy.
 * sortBy redraws the arrows and sends a StatusResult holding the column and direction.
 */
package com.jalrolix.dmscore.view.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.StatusResult;

/**
 * Base of the app's pop-up dialogs: a titled dialog over a screen (its fragment), whose content
 * is one layout and whose results go back to the fragment's onItemAction. Sortable columns are
 * headers in sortLabels / sortHeaders; a tap on one sends the new order to the fragment.
 */
public class BaseDialog extends Dialog implements View.OnClickListener, DialogInterface.OnShowListener,
        View.OnTouchListener {

    /** Action sent to the fragment with the new sort order (a StatusResult). */
    public static final int ACTION_SORT = 437;

    protected Context context;
    /**
     * Null when the dialog was given a context that is not a GlobalBaseActivity.
     */
    protected GlobalBaseActivity activity;
    protected BaseFragment fragment;
    /**
     * Starts as the same fragment. Results go here, so changing it sends them elsewhere without
     * changing fragment.
     */
    protected BaseFragment listener;
    protected TextView[] sortLabels;
    protected TextView[] sortHeaders;

    public BaseDialog(Context context, BaseFragment fragment, CharSequence title) {
        super(context);
        this.context = context;
        if (context instanceof GlobalBaseActivity) {
            this.activity = (GlobalBaseActivity) context;
        }
        this.fragment = fragment;
        this.listener = fragment;
        setTitle(title);
        // Registered here, so a subclass only overrides onShow to act when the dialog appears.
        setOnShowListener(this);
    }

    /** Inflates the layout as the dialog's content and returns it. */
    public View inflateContent(int layoutId) {
        // With a null parent the layout's root layout parameters are not applied; setContentView
        // sizes the root itself.
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        setContentView(view);
        return view;
    }

    /** Inflates the layout as the dialog's content, width pixels wide. */
    public View inflateContent(int layoutId, int width) {
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        // The width is in pixels and the height wraps the content.
        setContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    public View inflateLayout(int layoutId) {
        return inflateContent(layoutId);
    }

    public View setContentLayout(int layoutId) {
        return inflateContent(layoutId);
    }

    /** Hands a result of the dialog to its fragment. */
    public void sendResult(int action, View view, Object data) {
        // With no listener the result is dropped without notice.
        if (listener != null) {
            listener.onItemAction(action, view, data);
        }
    }

    /**
     * Marks the header as the sorted column (an arrow for the direction, the other headers
     * cleared) and sends the order to the fragment.
     */
    public void sortBy(TextView header, boolean ascending, String column) {
        // The headers are marked before the fragment is told, so the arrow already shows when it
        // reloads.
        markSorted(sortLabels, header, ascending);
        StatusResult order = new StatusResult();
        order.orderBy = column;
        order.isAscending = ascending;
        sendResult(ACTION_SORT, header, order);
    }

    public void sortByColumn(TextView header, boolean ascending, String column) {
        // Fills sortLabels only while it is unset. Once sortLabels is set, sortHeaders is ignored.
        if (sortLabels == null) {
            sortLabels = sortHeaders;
        }
        sortBy(header, ascending, column);
    }

    private static void markSorted(TextView[] headers, TextView header, boolean ascending) {
        if (headers != null) {
            for (TextView view : headers) {
                if (view != null) {
                    // Zeros remove every compound drawable of each header, including any it had on
                    // another side.
                    view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        }
        // Example: ascending true puts arrow_up_float to the right of the tapped header. The
        // header is marked even when it isn't in the array.
        header.setCompoundDrawablesWithIntrinsicBounds(0, 0, ascending
                ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float, 0);
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onShow(DialogInterface dialog) {
    }

    /** A touch on the dialog hides the keyboard; the touch is left to the view. */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hideKeyboard();
        // Runs on every touch event, down, move and up alike. Returning false lets taps still
        // reach buttons and fields.
        return false;
    }
}
