/*
 * Zooms a RecyclerView's drawing and its touch input together around a scale and an offset (tx,
 * ty). dispatchDraw applies them to the canvas, and dispatchTouchEvent maps each touch back
 * through the inverse, so children and scrolling work in unzoomed coordinates. Pinch and double
 * tap change the scale about the focus point; a drag while zoomed changes only tx. clamp keeps the
 * zoomed content covering the view after every change.
 */
package info.quanovan.superdownload.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView whose content is pinch- or double-tap-zoomed (1x to 3x) and panned sideways while
 * zoomed; the list keeps scrolling vertically. Single taps go to the TapListener.
 */
public class ZoomableRecyclerView extends RecyclerView {
    private static final float MAX_SCALE = 3f;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Reused for every touch event to map screen points back to content points.
     */
    private final Matrix inverse = new Matrix();
    private TapListener tapListener;
    /**
     * Screen position = content position × scale + (tx, ty). After clamp, tx lies in [width × (1 −
     * scale), 0], and likewise ty with height.
     */
    private float scale = 1f;
    private float tx;
    private float ty;

    public ZoomableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onTap(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap toggles between 2x and 1x; any scale above 1, such as 1.5x, goes back
                // to 1x.
                zoom(scale > 1f ? 1f : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Only tx moves, so vertical movement stays with the RecyclerView's own scrolling;
                // distanceY is only reported to the listener. Returning false doesn't consume the
                // gesture.
                if (scale > 1f && !scaleDetector.isInProgress()) {
                    tx -= distanceX;
                    clamp();
                    if (tapListener != null) {
                        tapListener.onDrag(-distanceX, -distanceY);
                    }
                }
                return false;
            }
        });
    }

    public void setTapListener(TapListener tapListener) {
        this.tapListener = tapListener;
    }

    /**
     * Scales about the focus point, which stays where it is on screen.
     */
    private void zoom(float newScale, float focusX, float focusY) {
        // Clamps to the 1x–3x range first, so the offset math below uses the scale that is
        // actually applied.
        newScale = Math.max(1f, Math.min(MAX_SCALE, newScale));
        // Keeps the content point under the focus fixed. For example, scale 1, tx 0, focus 100 and
        // new scale 2 give tx = 100 − 100 × 2 = −100, and content point 100 is then drawn at 100 ×
        // 2 − 100 = 100.
        tx = focusX - (focusX - tx) * newScale / scale;
        ty = focusY - (focusY - ty) * newScale / scale;
        scale = newScale;
        clamp();
    }

    private void clamp() {
        // At width 1000 and scale 2, tx must lie in [−1000, 0]. At scale 1 both bounds are 0, so
        // zooming out fully resets the offset.
        tx = Math.max(getWidth() * (1 - scale), Math.min(0, tx));
        ty = Math.max(getHeight() * (1 - scale), Math.min(0, ty));
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Both detectors get the raw screen event before it is transformed.
        scaleDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        // Children and scrolling see the touch where it falls on the unzoomed content. The whole
        // gesture is kept, so the detectors above see its end.
        MotionEvent event = MotionEvent.obtain(ev);
        // Maps a screen point to (x − tx) / scale. With tx −100 and scale 2, a touch at 300
        // reaches the children at 200.
        inverse.setTranslate(-tx, -ty);
        inverse.postScale(1 / scale, 1 / scale);
        event.transform(inverse);
        super.dispatchTouchEvent(event);
        event.recycle();
        // Always returns true, so this view keeps receiving the rest of each gesture.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // Translating before scaling gives the same mapping that the inverse in dispatchTouchEvent
        // undoes.
        canvas.translate(tx, ty);
        canvas.scale(scale, scale);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
