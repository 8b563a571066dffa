/*
 * Builds a Fresco image pipeline factory, letting the caller trade image quality for memory and
 * optionally add request headers.
 */
package info.quanovan.superdownload.fresco;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

import info.quanovan.superdownload.http.client.RetrofitManager;

import okhttp3.Headers;

public class FrescoImageFactory {

    public static ImagePipelineFactory create(Context context, Headers headers, boolean lowMemory){
        // Using the application context keeps the pipeline from holding an Activity.
        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(context.getApplicationContext());
        builder.setDownsampleEnabled(lowMemory);
        // RGB_565 stores 2 bytes per pixel instead of 4, so a 1000x1000 bitmap takes about 2 MB
        // rather than 4 MB.
        builder.setBitmapsConfig(lowMemory ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888);
        // With null headers, Fresco's own network fetcher stays in place.
        if (null != headers) {
            builder.setNetworkFetcher(new HeaderInterceptor(RetrofitManager.getInstance().getDefaultClient(), headers));
        }
        return new ImagePipelineFactory(builder.build());
    }
}
