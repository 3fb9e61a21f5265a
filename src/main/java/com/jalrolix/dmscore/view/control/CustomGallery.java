/*
 * A Gallery with the three standard view constructors, so it can be built in code or inflated from
 * a layout. It adds two setters that store the photo count and the manager-mode flag a screen
 * gives it.
 */
package com.jalrolix.dmscore.view.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The photo strip of a screen: a Gallery told how many photos it shows and whether the manager
 * layout is on.
 */
public class CustomGallery extends Gallery {
    private int itemCount;
    private boolean managerMode;

    /**
     * These mirror Gallery's constructors; layout inflation uses the two- and three-argument
     * forms.
     */
    public CustomGallery(Context context) {
        super(context);
    }

    public CustomGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setManagerMode(boolean managerMode) {
        this.managerMode = managerMode;
    }
}
