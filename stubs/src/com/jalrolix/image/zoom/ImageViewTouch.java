// Stands in for the maker's zoomable image view com.jalrolix.image.zoom.ImageViewTouch: an
// ImageView that shows its bitmap fitted to the view and zooms it with a pinch or a double tap
// (drags pan while zoomed in). setImageBitmapReset(bitmap, reset) shows a bitmap, back at the
// fitted size when reset; setOwner keeps the fragment that shows it.
package com.jalrolix.image.zoom;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class ImageViewTouch extends ImageView {
    private static final float MAX_SCALE = 4f;

    private Fragment owner;
    private Bitmap bitmap;
    private float scale = 1f;
    private float panX, panY;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ImageViewTouch(Context context) {
        this(context, null);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(scale * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomTo(scale > 1f ? 1f : 2f);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!isZoomed()) {
                    return false;
                }
                panX -= dx;
                panY -= dy;
                applyMatrix();
                return true;
            }
        });
    }

    public void setOwner(Fragment owner) {
        this.owner = owner;
    }

    public void setImageBitmapReset(Bitmap bitmap, boolean reset) {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
        if (reset) {
            scale = 1f;
            panX = panY = 0;
        }
        applyMatrix();
    }

    public boolean isZoomed() {
        return scale > 1.01f;
    }

    private void zoomTo(float next) {
        scale = Math.max(1f, Math.min(MAX_SCALE, next));
        if (!isZoomed()) {
            panX = panY = 0;
        }
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    /** Fits the bitmap in the view, centred, then applies the zoom and pan (kept inside the image). */
    private void applyMatrix() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float fit = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float s = fit * scale;
        float w = bitmap.getWidth() * s, h = bitmap.getHeight() * s;
        float maxPanX = Math.max(0, (w - getWidth()) / 2), maxPanY = Math.max(0, (h - getHeight()) / 2);
        panX = Math.max(-maxPanX, Math.min(maxPanX, panX));
        panY = Math.max(-maxPanY, Math.min(maxPanY, panY));
        Matrix m = new Matrix();
        m.postScale(s, s);
        m.postTranslate((getWidth() - w) / 2 + panX, (getHeight() - h) / 2 + panY);
        setImageMatrix(m);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        boolean handled = gestureDetector.onTouchEvent(event);
        return handled || isZoomed() || super.onTouchEvent(event);
    }
}
