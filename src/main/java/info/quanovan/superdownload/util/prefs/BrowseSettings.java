/*
 * Stores browser options in the SPUtils file named BROWSE: an image-loading mode string that
 * defaults to IMAGE_AUTO_LOAD, a search engine position that defaults to 0, and a user agent
 * string.
 */
package info.quanovan.superdownload.util.prefs;

import com.blankj.utilcode.util.SPUtils;

public class BrowseSettings
{
    private static final String KEY_BROWSE = "BROWSE";
    private static final String KEY_SEARCH_ENGINE_POSITION = "SEARCH_ENGINE_POSITION";
    private static final String KEY_IMAGE_SETTING = "IMAGE_SETTING";
    private static final String KEY_USER_AGENT = "USER_AGENT";

    public static String getImageSetting()
    {
        return SPUtils.getInstance(KEY_BROWSE)
                .getString(KEY_IMAGE_SETTING, "IMAGE_AUTO_LOAD");
    }

    public static int getSearchEnginePosition()
    {
        return SPUtils.getInstance(KEY_BROWSE).getInt(KEY_SEARCH_ENGINE_POSITION, 0);
    }

    public static String getUserAgent()
    {
        // No default is passed, so when nothing was saved the result is SPUtils' own default for
        // getString; callers must handle that case before using it as a user agent.
        return SPUtils.getInstance(KEY_BROWSE).getString(KEY_USER_AGENT);
    }

    public static void setImageSetting(String imageSetting)
    {
        SPUtils.getInstance(KEY_BROWSE).put(KEY_IMAGE_SETTING, imageSetting);
    }

    public static void setSearchEnginePosition(int position)
    {
        SPUtils.getInstance(KEY_BROWSE).put(KEY_SEARCH_ENGINE_POSITION, position);
    }

    public static void setUserAgent(String uaString)
    {
        SPUtils.getInstance(KEY_BROWSE).put(KEY_USER_AGENT, uaString);
    }
}
