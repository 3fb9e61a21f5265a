/*
 * Builds a dialog from the dialog layout with the Dialog theme, optionally swapping the layout's
 * content container children for a caller-supplied view. The Builder collects the content view,
 * and create assembles the dialog. create also sets a fully transparent window background, so only
 * the inflated layout's own drawing shows.
 */
package com.jalrolix.dmscore.view.control;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalrolix.kirin.R;

/**
 * Lop Dialog tuy bien
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Nested Builder class.
     */
    public static class Builder {

        private Context context;
        private View contentView;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Call setContentView before create, since a view set afterwards is not used by a dialog
         * already built. Each call to create inflates a new layout and returns a new dialog.
         */
        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CustomDialog dialog = new CustomDialog(context,
                    R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Without a custom view, the layout's own children in the content container stay in
            // place.
            if (contentView != null) {
                // replace the default content with the custom view
                ((LinearLayout) layout.findViewById(R.id.content))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(
                        contentView,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Alpha 0 makes the window background invisible whatever the RGB values are.
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.argb(0, 255, 255, 255)));
            return dialog;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }
    }

}
