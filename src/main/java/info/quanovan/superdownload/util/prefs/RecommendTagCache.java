/*
 * Caches a list of BrowseCategory as one JSON string under RECOMMEND in the SPUtils file named
 * BROWSE_TAG, written and read with Gson.
 */
package info.quanovan.superdownload.util.prefs;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import info.quanovan.superdownload.bean.BrowseCategory;
import info.quanovan.superdownload.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class RecommendTagCache {
    private static final String KEY_BROWSE_TAG = "BROWSE_TAG";
    private static final String KEY_RECOMMEND = "RECOMMEND";

    public static List<BrowseCategory> getRecommendTags() {
        String tagsJson = SPUtils.getInstance(KEY_BROWSE_TAG).getString(KEY_RECOMMEND);
        // An absent or empty string yields a new empty list instead of being passed to Gson.
        if (CollectionUtils.isEmpty(tagsJson)) {
            return new ArrayList<>();
        }
        // The TypeToken subclass keeps the List<BrowseCategory> type, so Gson builds
        // BrowseCategory elements.
        return new Gson().fromJson(tagsJson, new TypeToken<List<BrowseCategory>>() {
        }.getType());
    }

    public static void setRecommendTags(List<BrowseCategory> recommendTags) {
        SPUtils.getInstance(KEY_BROWSE_TAG).put(KEY_RECOMMEND, new Gson().toJson(recommendTags));
    }
}
