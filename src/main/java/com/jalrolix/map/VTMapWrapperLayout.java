/*
 * Wraps the map in a RelativeLayout that sees every touch before its children do. setMap supplies
 * the map and a vertical offset, and setInfoWindow supplies the marker and view currently shown.
 * While that marker's window is open, dispatchTouchEvent maps the screen point to coordinates
 * relative to the window view and, if the point is inside, hands a copy of the event to the view's
 * OnTouchListener. The map underneath still receives every touch.
 */
package com.jalrolix.map;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalrolix.vtmsdk.annotations.Marker;
import com.jalrolix.vtmsdk.maps.VTMap;

/**
 * Overlays an info window on a map and forwards touches that land inside it to the window view,
 * since that view is drawn by the map and gets no touch events of its own.
 */
public class VTMapWrapperLayout extends RelativeLayout {

    private VTMap map ;
    private Marker infoWindowMarker ;
    private View infoWindowView ;
    /**
     * The distance in pixels from the marker's screen point up to the bottom of the info window,
     * as used by the vertical shift in dispatchTouchEvent.
     */
    private int yOffset ;

    public VTMapWrapperLayout(Context context) {
        super(context);
    }

    /**
     * yOffset is added to the vertical shift in dispatchTouchEvent, so it must match how far the
     * info window is drawn above the marker's screen point.
     */
    public void setMap(VTMap map, int yOffset) {
        this.map = map;
        this.yOffset = yOffset;
    }

    public void setInfoWindow (Marker marker, View view) {
        // Both fields are replaced together, and passing null for either one turns forwarding off.
        this.infoWindowMarker = marker;
        this.infoWindowView = view;
    }

    public VTMapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VTMapWrapperLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Forwarding happens only while a marker's info window is shown and map and view are set; the
     * original event always still goes to the children unchanged.
     */
    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        if (infoWindowMarker != null && infoWindowMarker.isInfoWindowShown()
                && map != null && infoWindowView != null) {
            // get InfoWindow position on the map screen
            PointF wOffset = map.getProjection().toScreenLocation(infoWindowMarker.getPosition());

            // transform passed MotionEvent: get a new MotionEvent relative to infoWindow
            final MotionEvent transformedEv = MotionEvent.obtain(ev);
            // Moves the origin to the window's top-left corner: e.g. marker at (300, 500) with a
            // 200x100 view and yOffset 0 puts it at (200, 400).
            transformedEv.offsetLocation(
                    -wOffset.x + infoWindowView.getWidth() / 2,
                    -wOffset.y + infoWindowView.getHeight()
                            + yOffset
                   );

            // Pass passed MotionEvent to infoWindow if MotionEvent is its bounds
            float x = transformedEv.getX();
            float y = transformedEv.getY();
            // Bounds are exclusive on every side, so touches on the window's edge pixels are not
            // forwarded.
            if (x > 0 && y > 0 && x < infoWindowView.getWidth()
                    && y < infoWindowView.getHeight()) {
                // The view gets the event only if it implements OnTouchListener, and is passed a
                // null view argument.
                if (infoWindowView instanceof View.OnTouchListener) {
                    ((View.OnTouchListener) infoWindowView).onTouch(null, transformedEv);
                }
            }
        }
        // The transformed copy is never recycled.
        return super.dispatchTouchEvent(ev);
    }
}
