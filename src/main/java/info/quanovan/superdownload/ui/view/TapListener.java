package info.quanovan.superdownload.ui.view;

/**
 * Gestures reported by ZoomableRecyclerView, in view coordinates.
 */
public interface TapListener {

    void onTap(float x, float y);

    /**
     * The zoomed content was dragged by dx, dy.
     */
    void onDrag(float dx, float dy);
}
