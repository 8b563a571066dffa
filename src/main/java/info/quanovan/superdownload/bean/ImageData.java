/*
 * Carries one image's address, optional Referer, MediaStore uri, local flag, pixel size and byte
 * size between screens. Only url is given at construction; width, height and size stay 0 and local
 * stays false until their setters run.
 */
package info.quanovan.superdownload.bean;

import android.net.Uri;

import java.io.Serializable;

/**
 * An image of a page or of the local images folder. It travels in Intent and fragment arguments,
 * so the MediaStore uri is kept as text.
 */
public class ImageData implements Serializable {
    private String url;
    /**
     * getUri parses this text again on each call, so each call returns a new Uri; a null uri stays
     * null in both directions.
     */
    private String uri;
    private String referer;
    private boolean local;
    private int w;
    private int h;
    private long size;

    public ImageData(String url) {
        this.url = url;
    }

    public ImageData(String url, String referer) {
        this.url = url;
        this.referer = referer;
    }

    public String getUrl() {
        return url;
    }

    public Uri getUri() {
        return uri == null ? null : Uri.parse(uri);
    }

    public String getReferer() {
        return referer;
    }

    public boolean isLocal() {
        return local;
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }

    public long getSize() {
        return size;
    }

    public void setUri(Uri uri) {
        this.uri = uri == null ? null : uri.toString();
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setW(int w) {
        this.w = w;
    }

    public void setH(int h) {
        this.h = h;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
