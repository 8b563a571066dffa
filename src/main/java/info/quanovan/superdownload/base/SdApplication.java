/*
 * Application entry point that sets up shared libraries once per process. It runs Fresco,
 * permission debug mode, the context holder, the HTTP config, toasts and the app initializer in
 * order. It then chooses the ExoPlayer-based play manager and writes the cache paths into
 * AppConfig. Last, it configures the video cache manager.
 */
package info.quanovan.superdownload.base;

import android.app.Application;

import com.jeffmony.videocache.VideoCacheManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.hjq.permissions.XXPermissions;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;

import info.quanovan.superdownload.AppConfig;
import info.quanovan.superdownload.http.client.RetrofitManager;
import info.quanovan.superdownload.http.config.DefaultHttpConfig;
import info.quanovan.superdownload.util.AppContextHolder;
import info.quanovan.superdownload.util.ExoPlayerManager;
import info.quanovan.superdownload.util.ToastUtils;
import info.quanovan.superdownload.util.AppInitializer;

/**
 * 应用主入口
 */
public class SdApplication extends Application {


    @Override
    public void onCreate() {
        super.onCreate();

        //初始化Fresco
        Fresco.initialize(this);

        XXPermissions.setDebugMode(true);
        // AppContextHolder is initialised before the HTTP provider and ToastUtils are set up, and
        // postInit runs only after both.
        AppContextHolder.init(this);

        RetrofitManager.getInstance().setProvider(new DefaultHttpConfig());
        ToastUtils.init(this);
        AppContextHolder.postInit(this);

        // 初始化应用App的内容
        AppInitializer.init(this);


        // 设置 GSYVideoPlayer 使用的管理类
        PlayerFactory.setPlayManager(ExoPlayerManager.class);

        // videoCachePath and videoDir both point at the same app-specific external "Video"
        // directory.
        AppConfig.videoCachePath = AppConfig.videoDir = getExternalFilesDir("Video").getAbsolutePath();
        AppConfig.glideCachePath = getExternalCacheDir().getAbsolutePath() + "/GLIDE";


        VideoCacheManager.Config config = new VideoCacheManager.Config();
        // 60 * 1000 gives 60000 milliseconds, a 60-second timeout for both connecting and reading.
        config.setConnectTimeout(60 * 1000);
        config.setReadTimeout(60 * 1000);
        config.setReserveSize(216000000L);
        config.setRetryCount(Integer.MIN_VALUE);
        VideoCacheManager.getInstance().initConfig(config.build());
    }

}
