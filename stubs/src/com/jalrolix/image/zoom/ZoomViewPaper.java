// Stands in for the maker's zoom-gallery pager com.jalrolix.image.zoom.ZoomViewPaper: a ViewPager
// over a ZoomPagerBase. The touch listener set with setTouchListener sees every touch first; the
// page-selected listener hears each page change. While the page's zoomable image is zoomed in,
// drags pan the image instead of turning the page.
package com.jalrolix.image.zoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

public class ZoomViewPaper extends ViewPager {
    public interface OnPageSelectedListener {
        void onPageSelected(int position);
    }

    private View.OnTouchListener touchListener;
    private OnPageSelectedListener pageSelectedListener;

    public ZoomViewPaper(Context context) {
        this(context, null);
    }

    public ZoomViewPaper(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (pageSelectedListener != null) {
                    pageSelectedListener.onPageSelected(position);
                }
            }
        });
    }

    public void setTouchListener(View.OnTouchListener listener) {
        this.touchListener = listener;
    }

    public void setOnPageSelectedListener(OnPageSelectedListener listener) {
        this.pageSelectedListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            touchListener.onTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ImageViewTouch image = currentImage();
        if (image != null && image.isZoomed()) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private ImageViewTouch currentImage() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (getAdapter() != null && getAdapter().getCount() > 0) {
                ImageViewTouch image = find(child);
                if (image != null && child.getLeft() - getScrollX() == 0) {
                    return image;
                }
            }
        }
        return null;
    }

    private static ImageViewTouch find(View v) {
        if (v instanceof ImageViewTouch) {
            return (ImageViewTouch) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ImageViewTouch found = find(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
