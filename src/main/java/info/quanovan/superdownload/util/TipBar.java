package info.quanovan.superdownload.util;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * A tip shown at the bottom of the screen on material's Snackbar, with one optional action.
 */
public class TipBar {

    private final Snackbar snackbar;

    private TipBar(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    public static TipBar make(View view) {
        return new TipBar(Snackbar.make(view, "", Snackbar.LENGTH_SHORT));
    }

    public void setMessage(CharSequence message) {
        snackbar.setText(message);
    }

    public void setAction(CharSequence text, int color, View.OnClickListener listener) {
        snackbar.setAction(text, listener);
        snackbar.setActionTextColor(color);
    }

    /** Shows the tip above the given view instead of at the very bottom. */
    public void setAnchorView(View anchor) {
        snackbar.setAnchorView(anchor);
    }

    /** Snackbar.LENGTH_LONG (0), LENGTH_SHORT (-1), LENGTH_INDEFINITE (-2) or milliseconds. */
    public void setDuration(int duration) {
        snackbar.setDuration(duration);
    }

    public void show() {
        snackbar.show();
    }
}
