/*
 * Inflates the location_control layout into itself and keeps the my-location button and image from
 * it for the control to wire up. It places itself at the bottom right of its parent. Its own
 * setEnabled switches alpha and visibility together, and setMargins rewrites its placement.
 */
package com.jalrolix.maps.v3.control.maptype;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.jalrolix.maps.v3.R;

public final class LocationWidget extends FrameLayout {
    private ImageButton btnMyLocation;
    private View view;

    private ImageView imvLocation;

    public LocationWidget(Context context) {
        super(context);
        initialize(context);
    }

    public LocationWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public LocationWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        // Enable this view by default
        setEnabled(true);

        // Inflate this view
        view = LayoutInflater.from(context).inflate(R.layout.location_control, this);
        // Because inflate is given this widget as root, it attaches the layout and returns this
        // widget, so view and this are the same object.
        btnMyLocation = view.findViewById(R.id.btnMyLocation);
        imvLocation = view.findViewById(R.id.imvLocation);

        // Apply the layout params to this view
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        // Margins are raw pixels, 60 from the right and 150 from the bottom, with no density
        // scaling.
        params.rightMargin = 60;
        params.bottomMargin = 150;
        view.setLayoutParams(params);
    }

    public ImageButton getBtnMyLocation() {
        return btnMyLocation;
    }

    public ImageView getLocationImage() {
        return imvLocation;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Set this view's visibility
        if (enabled) {
            setAlpha(1.0f);
            setVisibility(VISIBLE);

        } else {
            // Disabling hides the widget with zero alpha and INVISIBLE, which keeps its layout
            // space, unlike the GONE that LocationControl.setEnabled uses.
            setAlpha(0.0f);
            setVisibility(INVISIBLE);
        }
    }

    public void setImageColorTint(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imvLocation.getBackground().mutate().setTint(color);
        }
    }

    public void setMargins(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(left, top, right, bottom);

        // On API 17+ left and right are also stored as start and end margins, which take
        // precedence, so under right-to-left layout the left value ends up on the right edge.
        if (Build.VERSION.SDK_INT >= 17) {
            layoutParams.setMarginStart(left);
            layoutParams.setMarginEnd(right);
        }

        view.setLayoutParams(layoutParams);
    }
}
