/*
 * Describes one video by URL, display name, source site, duration, total and update time, using
 * long fields for the numeric values. The empty constructor lets an instance be created blank and
 * filled through setters; the full constructor sets every field at once.
 */
package info.quanovan.superdownload.bean;

public class VideoInfo {
    private long duration;

    private String url;

    private String name;

    private String webSource;

    private long total;

    private long updateTime;

    public VideoInfo() {
    }

    /**
     * The parameter order differs from the field order: pass url, name and webSource first, then
     * duration, total and updateTime.
     */
    public VideoInfo(String url, String name, String webSource, long duration, long total, long updateTime) {
        this.url = url;
        this.name = name;
        this.webSource = webSource;
        this.duration = duration;
        this.total = total;
        this.updateTime = updateTime;
    }

    public long getDuration() {
        return duration;
    }

    public String getName() {
        return name;
    }

    public long getTotal() {
        return total;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUrl() {
        return url;
    }

    public String getWebSource() {
        return webSource;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWebSource(String webSource) {
        this.webSource = webSource;
    }
}
