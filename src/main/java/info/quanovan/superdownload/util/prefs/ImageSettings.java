/*
 * Keeps one int under FILTER in the SPUtils file named IMAGE, read back as 100 until setFilter
 * stores another value.
 */
package info.quanovan.superdownload.util.prefs;

import com.blankj.utilcode.util.SPUtils;

public class ImageSettings
{
    private static final String KEY_IMAGE = "IMAGE";
    private static final String KEY_FILTER = "FILTER";

    public static int getFilter()
    {
        return SPUtils.getInstance(KEY_IMAGE).getInt(KEY_FILTER, 100);
    }

    public static void setFilter(int filter)
    {
        SPUtils.getInstance(KEY_IMAGE).put(KEY_FILTER, filter);
    }
}
