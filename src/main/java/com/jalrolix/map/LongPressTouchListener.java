/*
 * Fires a delayed callback for touches on a view. A DOWN inside the view's bounds marks a press
 * pending, and an UP inside posts a task 150 ms later. That task calls onLongPress with the
 * current marker only if the press is still pending, while a CANCEL or any event outside the
 * bounds clears it. The pending flag and the handler's queue are the shared state, and events are
 * never consumed.
 */
package com.jalrolix.map;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.jalrolix.vtmsdk.annotations.Marker;

public abstract class LongPressTouchListener implements View.OnTouchListener {

    /**
     * Built with no Looper argument, so it binds to the constructing thread's Looper; construct
     * this on the UI thread, where the task then runs.
     */
    private final Handler handler = new Handler();
    private final View view;
    private Drawable normalDrawable;
    private Drawable pressedDrawable;

    private Marker marker;

    public LongPressTouchListener(View view) {
        this.view = view;
    }

    public LongPressTouchListener(View v, Drawable normalDrawable, Drawable pressedDrawable) {
        this.view = v;
        this.normalDrawable = normalDrawable;
        this.pressedDrawable = pressedDrawable;
    }

    private boolean pressPending = false;

    /**
     * Returns true only when a press was pending, which lets the task fire at most once per press.
     */
    private boolean cancelPress() {
        if (pressPending) {
            pressPending = false;
            handler.removeCallbacks(longPressTask);
            return true;
        }
        return false;
    }

    private void beginPress() {
        if (!pressPending) {
            pressPending = true;
        }
        // Drops any task posted by an earlier release so a new press can't trigger the old one.
        handler.removeCallbacks(longPressTask);
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only deal with events that lie within the bounds of the view
        if ((0 <= event.getX() && event.getX() <= view.getWidth())
                && (0 <= event.getY() && event.getY() <= view.getHeight())) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    beginPress();
                    break;

                case MotionEvent.ACTION_UP:
                    // Run the callback shortly after release
                    handler.postDelayed(longPressTask, 150);
                    break;

                case MotionEvent.ACTION_CANCEL:
                    cancelPress();
                    break;
            }
        } else {
            // Any event outside the bounds, a MOVE included, clears the press, so dragging off the
            // view before the task runs stops the callback.
            cancelPress();
        }

        // Do not consume the event.
        // Let the click/longclick actions happen.
        return false;
    }

    private final Runnable longPressTask = new Runnable() {
        @Override
        public void run() {
            if (cancelPress()) {
                onLongPress(view, marker);
            }
        }
    };

    protected abstract void onLongPress(View view, Marker marker);


}
