// Stands in for the map SDK's com.jalrolix.vtmsdk.maps.MapView: the view that shows a VTMap. This
// plain map host draws a light background, the map's lines, its markers (their icons, bottom
// centre on the point) and the device location; a tap goes to the map's listeners, a drag pans and
// a double tap zooms in. An open info window is a child view placed above its marker.
package com.jalrolix.vtmsdk.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalrolix.vtmsdk.annotations.Marker;
import com.jalrolix.vtmsdk.annotations.Polyline;
import com.jalrolix.vtmsdk.camera.CameraPosition;
import com.jalrolix.vtmsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private static final float DOT_RADIUS = 12f;

    private final VTMap map = new VTMap(this);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private View infoWindow;
    private Marker infoWindowMarker;
    private boolean destroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setClickable(true);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                map.onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                CameraPosition c = map.getCameraPosition();
                map.moveCamera(com.jalrolix.vtmsdk.camera.CameraUpdateFactory.zoomTo(c.zoom + 1));
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                PointF centre = new PointF(getWidth() / 2f + dx, getHeight() / 2f + dy);
                map.moveCamera(com.jalrolix.vtmsdk.camera.CameraUpdateFactory.newLatLng(
                        map.getProjection().fromScreenLocation(centre)));
                return true;
            }
        });
    }

    /** The map this view shows. */
    public VTMap getMap() {
        return map;
    }

    // ---- lifecycle (the host's activity or fragment forwards these) ----

    public void onCreate(Bundle savedInstanceState) {
        destroyed = false;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        destroyed = true;
        pending.clear();
    }

    /** The callback gets the map on the main thread once this view is ready, after the current work. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        pending.add(callback);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && pending.remove(callback)) {
                    callback.onMapReady(map);
                }
            }
        });
    }

    // ---- drawing ----

    void refresh() {
        placeInfoWindow();
        invalidate();
    }

    /** Where a marker's icon is drawn, in view pixels. */
    RectF markerBounds(Marker marker) {
        PointF p = map.getProjection().toScreenLocation(marker.getPosition());
        Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
        if (icon == null) {
            return new RectF(p.x - DOT_RADIUS, p.y - DOT_RADIUS, p.x + DOT_RADIUS, p.y + DOT_RADIUS);
        }
        return new RectF(p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), p.x + icon.getWidth() / 2f, p.y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(0xEE, 0xEC, 0xE4));
        Projection projection = map.getProjection();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (Polyline line : map.getPolylines()) {
            Path path = new Path();
            boolean first = true;
            for (LatLng point : line.getPoints()) {
                PointF p = projection.toScreenLocation(point);
                if (first) {
                    path.moveTo(p.x, p.y);
                    first = false;
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : map.getMarkers()) {
            if (marker.getPosition() == null) {
                continue;
            }
            RectF r = markerBounds(marker);
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
            if (icon != null) {
                canvas.drawBitmap(icon, r.left, r.top, null);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(r.centerX(), r.centerY(), DOT_RADIUS, paint);
            }
        }
        Location location = map.getLocationComponent().isLocationComponentEnabled()
                ? map.getLocationComponent().getLastKnownLocation() : null;
        if (location != null) {
            PointF p = projection.toScreenLocation(new LatLng(location.getLatitude(), location.getLongitude()));
            paint.setColor(Color.WHITE);
            canvas.drawCircle(p.x, p.y, DOT_RADIUS + 3, paint);
            paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
            canvas.drawCircle(p.x, p.y, DOT_RADIUS, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    // ---- info window ----

    void showInfoWindow(Marker marker, View window) {
        hideInfoWindow();
        infoWindowMarker = marker;
        infoWindow = window;
        if (window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        addView(window, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        placeInfoWindow();
    }

    void hideInfoWindow() {
        if (infoWindow != null) {
            removeView(infoWindow);
        }
        infoWindow = null;
        infoWindowMarker = null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeInfoWindow();
    }

    /** Puts the info window's bottom centre on the top centre of its marker's icon. */
    private void placeInfoWindow() {
        if (infoWindow == null || infoWindowMarker == null || infoWindowMarker.getPosition() == null) {
            return;
        }
        RectF r = markerBounds(infoWindowMarker);
        infoWindow.setX(r.centerX() - infoWindow.getWidth() / 2f);
        infoWindow.setY(r.top - infoWindow.getHeight());
    }
}
