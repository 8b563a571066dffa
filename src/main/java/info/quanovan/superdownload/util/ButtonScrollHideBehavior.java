package info.quanovan.superdownload.util;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * The add button's behaviour in its CoordinatorLayout: the button slides away while a list
 * scrolls down and back on scroll up; TransportFragment slides it up on a page switch.
 */
public class ButtonScrollHideBehavior extends HideBottomViewOnScrollBehavior<FloatingActionButton> {

    public ButtonScrollHideBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
