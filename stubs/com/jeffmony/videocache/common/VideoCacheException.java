package com.jeffmony.videocache.common;

/**
 * Stand-in for the video-cache library's error (not served): why a download failed, with the HTTP
 * status code (getErrorCode(); 0 when the failure was not an HTTP answer, then the cause tells).
 */
public class VideoCacheException extends Exception {
    private final int code;

    public VideoCacheException(int code, String message) {
        super(message);
        this.code = code;
    }

    public VideoCacheException(int code, Throwable cause) {
        super(cause.getMessage(), cause);
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }
}
