package com.jeffmony.videocache.listener;

/**
 * Stand-in for the video-cache library's cache listener (not served); the app calls none of its
 * callbacks, so it declares none.
 */
public interface IVideoCacheListener {
}
