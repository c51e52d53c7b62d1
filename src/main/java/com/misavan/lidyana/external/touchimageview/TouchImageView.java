/*
 * Keeps one Matrix that maps the drawable into the view, and a zoom factor relative to the fitted
 * size. A new drawable or view size resets both through fitImage. Pinch and double tap go through
 * zoomBy and drags through onScroll, and each change ends in keepImageInView, which shifts the
 * matrix so the image stays centred or covers the view.
 */
package com.misavan.lidyana.external.touchimageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image in the centre, zooms it on pinch and on double tap, and pans
 * it while zoomed. It keeps the image over the view and reports horizontal scrolling, so that
 * ExtendedViewPager pages only once the image's edge is reached.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_ZOOM = 3f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    private final Matrix imageMatrix = new Matrix();
    private float zoom = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // When zoomed, the factor 1/zoom brings the image back to 1 (at 2.5 the factor is
                // 0.4). At 1, a double tap doubles the zoom around the tap point.
                zoomBy(zoom > 1f ? 1f / zoom : DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At zoom 1 the image already fits, so drags do not move it.
                if (zoom > 1f) {
                    imageMatrix.postTranslate(-distanceX, -distanceY);
                    keepImageInView();
                }
                return true;
            }
        });
    }

    /**
     * The image is always fitted to the centre first (FIT_CENTER); zooming and panning need the
     * MATRIX scale type, so that is kept.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // During a pinch the gesture detector is skipped, so a two-finger move does not also pan
        // or count as a double tap.
        if (!scaleDetector.isInProgress())
            gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF bounds = imageBounds();
        if (zoom <= 1f || bounds == null)
            return false;
        // A negative direction asks whether the image extends past the view's left edge. The
        // 1-pixel slack stops rounding from reporting scroll room at an edge the image has already
        // reached.
        return direction < 0 ? bounds.left < -1f : bounds.right > getWidth() + 1f;
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        zoom = 1f;
        // Before layout the width is 0. onSizeChanged calls this again once the size is known.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0 || getWidth() == 0)
            return;
        imageMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(imageMatrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Only the ratio of the new zoom to the old one is applied to the matrix. At 2.5, a pinch
        // factor of 1.5 asks for 3.75, which is clamped to 3, so the matrix scales by 1.2 about
        // the focus point.
        float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        imageMatrix.postScale(newZoom / zoom, newZoom / zoom, focusX, focusY);
        zoom = newZoom;
        keepImageInView();
    }

    /**
     * A side smaller than the view is centred; a larger one may not leave a gap at either edge.
     */
    private void keepImageInView() {
        RectF bounds = imageBounds();
        if (bounds == null)
            return;
        imageMatrix.postTranslate(correction(bounds.left, bounds.right, getWidth()),
                correction(bounds.top, bounds.bottom, getHeight()));
        setImageMatrix(imageMatrix);
    }

    /**
     * Returns the shift along one axis. With size 1000 and the image from -50 to 700, the image is
     * narrower than the view, so the shift is 125 + 50 = 175, which places it at 125 to 875.
     */
    private static float correction(float start, float end, int size) {
        if (end - start <= size)
            return (size - (end - start)) / 2 - start;
        if (start > 0)
            return -start;
        if (end < size)
            return size - end;
        return 0;
    }

    private RectF imageBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null)
            return null;
        // Mapping the drawable's own rectangle through the matrix gives where it is drawn in view
        // coordinates.
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        imageMatrix.mapRect(bounds);
        return bounds;
    }
}
