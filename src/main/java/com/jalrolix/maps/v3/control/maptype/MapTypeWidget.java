/*
 * Inflates the maptype_control layout into itself and holds its image, card and title so that
 * callers can change the map type icon and label. The widget copies the card's size and margins as
 * its own placement, pinned to the top end of its parent. setMargins later overwrites those
 * margins. Its setEnabled ties alpha to visibility.
 */
package com.jalrolix.maps.v3.control.maptype;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.jalrolix.maps.v3.R;

public final class MapTypeWidget extends FrameLayout {
    /**
     * After inflation this field refers to the widget itself, since inflate returns the root it
     * was given.
     */
    View view;
    private ImageView mapTypeView;
    private CardView parentLayout;
    private TextView tvTitle;

    public MapTypeWidget(Context context) {
        super(context);
        initialize(context);
    }

    public MapTypeWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public MapTypeWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        // Enable this view by default
        setEnabled(true);

        // Inflate this view
        view = LayoutInflater.from(context).inflate(R.layout.maptype_control, this);
        mapTypeView = view.findViewById(R.id.mapTypeView);
        parentLayout = view.findViewById(R.id.parentLayout);
        tvTitle = view.findViewById(R.id.tvTitle);

        // The params are taken from the inflated CardView, so the layout root must sit inside a
        // FrameLayout. The gravity is set on a copy of that object.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                (ViewGroup.MarginLayoutParams) parentLayout.getLayoutParams());
        // The margin constructor copies only width, height and margins, so the card's own gravity
        // is dropped and replaced here.
        layoutParams.gravity = Gravity.TOP | Gravity.END;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Returns the image's source drawable; setMapTypeViewImage sets the background, so that change
     * does not show up here.
     */
    public Drawable getMapTypeViewImage() {
        return mapTypeView.getDrawable();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Set this view's visibility
        if (enabled) {
            setAlpha(1.0f);
            setVisibility(VISIBLE);
        } else {
            setAlpha(0.0f);
            setVisibility(INVISIBLE);
        }
    }

    public void setMapTypeTitle(String title) {
        tvTitle.setText(title);
    }

    public void setMapTypeViewImage(int image) {
        mapTypeView.setBackgroundResource(image);
    }

    public void setMargins(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(left, top, right, bottom);

        // Left and right also become start and end margins on API 17+, which take precedence over
        // left and right once set.
        if (Build.VERSION.SDK_INT >= 17) {
            layoutParams.setMarginStart(left);
            layoutParams.setMarginEnd(right);
        }

        view.setLayoutParams(layoutParams);
    }
}
