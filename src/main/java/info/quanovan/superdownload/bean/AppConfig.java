/*
 * Holds the app's remote configuration: a list of default browse tags, a list of tag categories
 * stored under the recommended-tags field, and optional update information. Values arrive through
 * the setters or through Gson reflection. In UpdateInfo, three fields carry @SerializedName so
 * that snake_case keys fill them, while the other fields match keys by their Java names. The
 * getters return stored references unchanged, so a list or UpdateInfo is null when the source
 * omitted it.
 */
package info.quanovan.superdownload.bean;

import com.google.gson.annotations.SerializedName;

import info.quanovan.superdownload.util.CollectionUtils;

import java.util.List;

public class AppConfig {

    private List<BrowseTag> defaultBrowseTags;
    /**
     * Despite the name, this holds BrowseCategory groups, each with its own list of BrowseTag, not
     * plain tags.
     */
    private List<BrowseCategory> recommendBrowseTags;
    private UpdateInfo updateInfo;

    public List<BrowseTag> getDefaultBrowseTags() {
        return defaultBrowseTags;
    }

    public List<BrowseCategory> getRecommendBrowseTags() {
        return recommendBrowseTags;
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public void setDefaultBrowseTags(List<BrowseTag> defaultBrowseTags) {
        this.defaultBrowseTags = defaultBrowseTags;
    }

    public void setRecommendBrowseTags(List<BrowseCategory> recommendBrowseTags) {
        this.recommendBrowseTags = recommendBrowseTags;
    }

    public void setUpdateInfo(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    public static class UpdateInfo {
        private String downloadUrl;
        @SerializedName("update_description")
        private String updateDescription;
        @SerializedName("version_code")
        private int versionCode;
        @SerializedName("version_name")
        private String versionName;
        private String webAddress;
        /**
         * Defaults to 0, so a missing value means not forced.
         */
        private int force = 0;

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getUpdateDescription() {
            return updateDescription;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getWebAddress() {
            // When webAddress is empty as judged by CollectionUtils.isEmpty, a fixed default
            // address is returned instead, so callers get a fallback rather than an empty address.
            if (CollectionUtils.isEmpty(webAddress)) {
                return "http://www.update-site.example";
            }
            return webAddress;
        }

        public boolean isForce() {
            // Only the exact value 1 counts as forced; for example, 2 or -1 yields false.
            return force == 1;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public void setForce(int force) {
            this.force = force;
        }

        public void setUpdateDescription(String updateDescription) {
            this.updateDescription = updateDescription;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public void setWebAddress(String webAddress) {
            this.webAddress = webAddress;
        }
    }

}
