package info.quanovan.superdownload;

/**
 * maxDownloadCount is not final, so any code can change it at runtime.
 */
public class AppConstants {


    /**
     * 同时下载的最大任务数
     */
    public static int maxDownloadCount = 3;


}
