package com.jeffmony.videocache.utils;

/**
 * Stand-in for the video-cache library's url helper (not served).
 */
public class UrlUtils {
    /**
     * The scheme and host part of a url with a trailing slash, e.g. "https://a.com/x?y" gives
     * "https://a.com/".
     */
    public static String getBaseUrl(String url) {
        int start = url.indexOf("://");
        int end = url.indexOf('/', start < 0 ? 0 : start + 3);
        return end < 0 ? url + "/" : url.substring(0, end + 1);
    }
}
