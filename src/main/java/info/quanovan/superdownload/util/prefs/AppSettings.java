/*
 * Reads and writes app-wide settings as typed values in the SPUtils preferences file named
 * SETTING, with one key constant per setting. Each getter passes its own default, which is
 * returned until the key has been written, and each setter stores the value as given with no range
 * check. setMaxDownloadCount alone also updates the in-memory AppConstants.maxDownloadCount, while
 * its getter reads only the stored value.
 */
package info.quanovan.superdownload.util.prefs;

import com.blankj.utilcode.util.SPUtils;

import info.quanovan.superdownload.AppConstants;

public class AppSettings
{
    /**
     * Name of the preferences file that holds every key below; changing it leaves previously saved
     * settings unread.
     */
    private static final String KEY_SETTING = "SETTING";
    private static final String KEY_NOT_WIFI_PROMPT = "NOT_WIFI_PROMPT";
    private static final String KEY_HOME_POSITION = "HOME_POSITION";
    private static final String KEY_ADD_BUTTON_POSITION = "ADD_BUTTON_POSITION";
    private static final String KEY_OPEN_NOTIFY = "OPEN_NOTIFY";
    private static final String KEY_VIDEO_SAVE_PATH = "VIDEO_SAVE_PATH";
    private static final String KEY_VIDEO_DIRECTION = "VIDEO_DIRECTION";
    private static final String KEY_VIDEO_CORE = "VIDEO_CORE";
    private static final String KEY_PLAYER_LONG_PRESS_SPEED = "PLAYER_LONG_PRESS_SPEED";
    private static final String KEY_FLOAT_PLAYER = "FLOAT_PLAYER";
    private static final String KEY_MAX_DOWNLOAD_COUNT = "MAX_DOWNLOAD_COUNT";
    private static final String KEY_IGNORE_TS_ERROR = "IGNORE_TS_ERROR";

    /**
     * Defaults to 2 until setAddButtonPosition stores a value.
     */
    public static int getAddButtonPosition()
    {
        return SPUtils.getInstance(KEY_SETTING).getInt(KEY_ADD_BUTTON_POSITION, 2);
    }

    public static int getHomePosition()
    {
        return SPUtils.getInstance(KEY_SETTING).getInt(KEY_HOME_POSITION, 0);
    }

    /**
     * Written as a float by setPlayerLongPressSpeed. Each key must keep one type, since
     * SharedPreferences throws ClassCastException when a value is read as a different type.
     * Defaults to 3.0.
     */
    public static float getPlayerLongPressSpeed()
    {
        return SPUtils.getInstance(KEY_SETTING).getFloat(KEY_PLAYER_LONG_PRESS_SPEED, 3.0f);
    }

    /**
     * Defaults to 2. Reading does not update AppConstants.maxDownloadCount; only the setter writes
     * that field.
     */
    public static int getMaxDownloadCount()
    {
        return SPUtils.getInstance(KEY_SETTING).getInt(KEY_MAX_DOWNLOAD_COUNT, 2);
    }

    public static boolean isNotWifiPrompt()
    {
        // Defaults to true, so this prompt setting stays on until switched off.
        return SPUtils.getInstance(KEY_SETTING).getBoolean(KEY_NOT_WIFI_PROMPT, true);
    }

    public static int getVideoCore()
    {
        // Defaults to 1, whereas direction and save path default to 0.
        return SPUtils.getInstance(KEY_SETTING).getInt(KEY_VIDEO_CORE, 1);
    }

    public static int getVideoDirection()
    {
        return SPUtils.getInstance(KEY_SETTING).getInt(KEY_VIDEO_DIRECTION, 0);
    }

    /**
     * The stored value is an int, not a path string.
     */
    public static int getVideoSavePath()
    {
        return SPUtils.getInstance(KEY_SETTING).getInt(KEY_VIDEO_SAVE_PATH, 0);
    }

    public static boolean isFloatPlayer()
    {
        return SPUtils.getInstance(KEY_SETTING).getBoolean(KEY_FLOAT_PLAYER, false);
    }

    public static boolean isOpenNotify()
    {
        return SPUtils.getInstance(KEY_SETTING).getBoolean(KEY_OPEN_NOTIFY, false);
    }

    public static boolean isIgnoreTsError()
    {
        return SPUtils.getInstance(KEY_SETTING).getBoolean(KEY_IGNORE_TS_ERROR, false);
    }

    public static void setAddButtonPosition(int position)
    {
        SPUtils.getInstance(KEY_SETTING).put(KEY_ADD_BUTTON_POSITION, position);
    }

    public static void setFloatPlayer(boolean floatPlayer)
    {
        SPUtils.getInstance(KEY_SETTING).put(KEY_FLOAT_PLAYER, floatPlayer);
    }

    public static void setHomePosition(int position)
    {
        SPUtils.getInstance(KEY_SETTING).put(KEY_HOME_POSITION, position);
    }

    public static void setPlayerLongPressSpeed(float speed)
    {
        SPUtils.getInstance(KEY_SETTING).put(KEY_PLAYER_LONG_PRESS_SPEED, speed);
    }

    public static void setMaxDownloadCount(int maxCount)
    {
        // The static field is set before the value is persisted, so code that reads
        // AppConstants.maxDownloadCount sees the new count at once without calling
        // getMaxDownloadCount.
        AppConstants.maxDownloadCount = maxCount;
        SPUtils.getInstance(KEY_SETTING).put(KEY_MAX_DOWNLOAD_COUNT, maxCount);
    }

    public static void setNotWifiPrompt(boolean prompt)
    {
        SPUtils.getInstance(KEY_SETTING).put(KEY_NOT_WIFI_PROMPT, prompt);
    }

    public static void setOpenNotify(boolean openNotify)
    {
        SPUtils.getInstance(KEY_SETTING).put(KEY_OPEN_NOTIFY, openNotify);
    }

    public static void setIgnoreTsError(boolean ignore)
    {
        SPUtils.getInstance(KEY_SETTING).put(KEY_IGNORE_TS_ERROR, ignore);
    }

    public static void setVideoCore(int core)
    {
        SPUtils.getInstance(KEY_SETTING).put(KEY_VIDEO_CORE, core);
    }

    public static void setVideoDirection(int direction)
    {
        SPUtils.getInstance(KEY_SETTING).put(KEY_VIDEO_DIRECTION, direction);
    }

    public static void setVideoSavePath(int path)
    {
        SPUtils.getInstance(KEY_SETTING).put(KEY_VIDEO_SAVE_PATH, path);
    }
}
