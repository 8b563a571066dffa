/*
 * Holds process-wide storage paths, the API base address and a mutable download counter as static
 * fields. The video and image cache paths stay null, and videoDir stays empty, until
 * SdApplication.onCreate fills them.
 */
package info.quanovan.superdownload;

import android.os.Environment;

import com.jeffmony.videocache.model.VideoCacheInfo;

public class AppConfig {

    /**
     * 图片下载位置
     */
    public final static String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/SD_IMAGES";

    public final static String downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/SuperDownload";

    /**
     * 视频文件缓存位置
     */
    public static String videoCachePath = null;
    public static VideoCacheInfo videoCacheInfo = null;
    public static String glideCachePath = null;
    public static String videoDir = "";

    private static String serverUrl = "http://203.0.113.10:8083/";

    /**
     * When the superdownload.apiBaseUrl system property is set, it replaces the default address
     * once, at class load.
     */
    public static String apiBaseUrl = System.getProperty("superdownload.apiBaseUrl", "http://203.0.113.10:8083/");

    public static int downloadCount = 0;
}
