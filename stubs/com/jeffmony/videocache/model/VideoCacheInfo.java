package com.jeffmony.videocache.model;

import com.jeffmony.videocache.common.VideoCacheException;

import java.io.Serializable;

/**
 * Stand-in for the video-cache library's task record (not served): one download, keyed by its url,
 * stored by VideoCacheInfoDao. States: -1/0 waiting, 1 connecting, 2 started, 3 downloading,
 * 5 done, 6 failed, 7 paused, 8 no space. Video types: 0 not known yet, 1 plain file, 2 HLS
 * playlist, 3 HLS live stream (no end; it runs until finished by hand).
 */
public class VideoCacheInfo implements Serializable {
    private String url;
    private String taskName;
    private int taskState;
    private long createTime;
    private long updateTime;
    private long cachedSize;
    private long totalSize;
    private float percent;
    private int videoType;
    private String webSource;
    /** The downloaded file, or the local playlist of an HLS download. */
    private String savePath;
    private VideoCacheException error;
    private float speed;

    public VideoCacheException getError() {
        return error;
    }

    public long getCachedSize() {
        return cachedSize;
    }

    public float getPercent() {
        return percent;
    }

    public String getUrl() {
        return url;
    }

    /** Bytes per second over the last second. */
    public float getSpeed() {
        return speed;
    }

    public String getTaskName() {
        return taskName;
    }

    public int getTaskState() {
        return taskState;
    }

    /** 0 while the total is unknown. */
    public long getTotalSize() {
        return totalSize;
    }

    public int getVideoType() {
        return videoType;
    }

    public String getWebSource() {
        return webSource;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setTaskState(int taskState) {
        this.taskState = taskState;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setCachedSize(long cachedSize) {
        this.cachedSize = cachedSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public void setWebSource(String webSource) {
        this.webSource = webSource;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setError(VideoCacheException error) {
        this.error = error;
    }
}
