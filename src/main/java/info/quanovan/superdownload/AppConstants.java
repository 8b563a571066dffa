package info.quanovan.superdownload;

/**
 * maxRetryCount is not final, so any code can change it at runtime.
 */
public class AppConstants {


    /**
     * 最大重试下载次数
     */
    public static int maxRetryCount = 3;


}
