/*
 * Pinch, drag and double tap all edit one shared Matrix, and onDraw applies that matrix to the
 * canvas before the drawee draws. Every change ends in limitTransform, which moves the image back
 * over the view's bounds and invalidates. The scale is read back from the matrix, never stored
 * separately, so it is taken from MSCALE_X alone. That works because every scale goes through
 * zoomBy with equal x and y factors.
 */
package info.quanovan.superdownload.ui.view.zoomable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.GenericDraweeView;

/**
 * A drawee view whose image zooms with a pinch (1x to 4x), pans while zoomed and toggles 2x with a
 * double tap; a single tap is a click.
 */
public class ZoomableDraweeView extends GenericDraweeView {
    /**
     * Upper bound of the total zoom; the lower bound, 1x, is applied in zoomBy.
     */
    private static final float MAX_SCALE = 4f;

    private final Matrix transform = new Matrix();
    /**
     * Scratch array that getScale reuses for Matrix.getValues, so reading the scale allocates
     * nothing.
     */
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                transform.postTranslate(-distanceX, -distanceY);
                limitTransform();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // When zoomed, the factor 1/scale returns to 1x (at 3x it is 1/3); at 1x it
                // doubles the zoom around the tapped point.
                zoomBy(getScale() > 1f ? 1f / getScale() : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    private float getScale() {
        transform.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        // Clamps the factor so the result stays within 1x to 4x. For example, at 3x a factor of 2
        // becomes 4/3, landing on 4x, and at 1.5x a factor of 0.5 becomes 2/3, landing on 1x.
        factor = Math.max(1f / scale, Math.min(factor, MAX_SCALE / scale));
        transform.postScale(factor, factor, focusX, focusY);
        limitTransform();
    }

    /**
     * Keeps the zoomed view covering its own bounds, so no edge shows a gap.
     */
    private void limitTransform() {
        RectF bounds = new RectF(0, 0, getWidth(), getHeight());
        transform.mapRect(bounds);
        // If the image's left edge lies inside the view, it shifts left by that amount; otherwise
        // it shifts right by any gap at the right edge. For example, width 100 and mapped left 10,
        // right 210 gives -10.
        float dx = bounds.left > 0 ? -bounds.left : Math.max(0, getWidth() - bounds.right);
        float dy = bounds.top > 0 ? -bounds.top : Math.max(0, getHeight() - bounds.bottom);
        transform.postTranslate(dx, dy);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Pan and tap detection are skipped while a pinch runs, so pinch moves don't also scroll
        // the image.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // While zoomed, a drag pans the image instead of reaching the parent.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
        }
        // Claims every event, so the view keeps getting the rest of each gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.concat(transform);
        super.onDraw(canvas);
        // Restoring the saved state keeps the zoom matrix from reaching anything drawn after this
        // view.
        canvas.restoreToCount(saveCount);
    }
}
