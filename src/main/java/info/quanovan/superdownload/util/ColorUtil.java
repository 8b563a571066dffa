package info.quanovan.superdownload.util;

import androidx.core.content.ContextCompat;

public class ColorUtil {

    /**
     * The colour value of a colour resource.
     */
    public static int getColor(int colorRes) {
        return ContextCompat.getColor(AppContextHolder.getContext(), colorRes);
    }
}
