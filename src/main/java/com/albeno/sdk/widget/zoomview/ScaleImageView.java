/*
 * ImageView that adds pinch zoom: every touch goes to a ScaleGestureDetector, and each scale step
 * is applied to the image matrix. Single-finger touches fall through to the ImageView's own
 * handling, so click listeners keep working.
 */
package com.albeno.sdk.widget.zoomview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that zooms its picture with two fingers; a plain tap still clicks.
 */
public class ScaleImageView extends ImageView {
    private final Matrix zoomMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each step starts from the matrix now shown, so factors compound: 1.1 followed by
                // 1.1 gives 1.21, each step around its own focus point.
                zoomMatrix.set(getImageMatrix());
                zoomMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                // Without the MATRIX scale type the view ignores setImageMatrix and keeps fitting
                // the picture.
                setScaleType(ScaleType.MATRIX);
                setImageMatrix(zoomMatrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // The event is consumed while scaling or when two or more fingers are down, so a pinch
        // never fires a click; super sees only single-finger gestures.
        return scaleDetector.isInProgress() || event.getPointerCount() > 1 || super.onTouchEvent(event);
    }
}
