/*
 * Holds two booleans in the SPUtils file named PERMISSION. The privacy-agreement flag defaults to
 * false, so a fresh install reads as not agreed, while the storage prompt flag defaults to true
 * until set.
 */
package info.quanovan.superdownload.util.prefs;

import com.blankj.utilcode.util.SPUtils;

public class PermissionSettings
{
    private static final String KEY_PERMISSION = "PERMISSION";
    private static final String KEY_AGREE_PRIVACY = "AGREE_PRIVACY";
    private static final String KEY_STORAGE_PROMPT = "STORAGE_PROMPT";

    public static boolean isAgreePrivacy()
    {
        return SPUtils.getInstance(KEY_PERMISSION).getBoolean(KEY_AGREE_PRIVACY, false);
    }

    public static void setAgreePrivacy(boolean agree)
    {
        SPUtils.getInstance(KEY_PERMISSION).put(KEY_AGREE_PRIVACY, agree);
    }

    public static void setStoragePrompt(boolean prompt)
    {
        SPUtils.getInstance(KEY_PERMISSION).put(KEY_STORAGE_PROMPT, prompt);
    }

    public static boolean isStoragePrompt()
    {
        return SPUtils.getInstance(KEY_PERMISSION).getBoolean(KEY_STORAGE_PROMPT, true);
    }
}
