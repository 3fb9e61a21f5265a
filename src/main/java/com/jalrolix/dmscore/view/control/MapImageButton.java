/*
 * A map control that inflates layout_image_button_on_map directly into itself and exposes its
 * ivImageButton view, so callers set the picture on imageView. Both constructors run the same
 * inflation.
 */
package com.jalrolix.dmscore.view.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalrolix.kirin.R;

/**
 * custom layout image button on map
 */
public class MapImageButton extends LinearLayout {

    public ImageView imageView;

    public MapImageButton(Context context) {
        super(context);
        init(context);
    }

    public MapImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the layout, and the returned view is this layout itself.
        View view = inflater.inflate(R.layout.layout_image_button_on_map, this);
        imageView = (ImageView) view.findViewById(R.id.ivImageButton);
    }
}
