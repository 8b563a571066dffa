package info.quanovan.superdownload.fresco;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.imagepipeline.c.i;
import com.facebook.imagepipeline.c.l;

import info.quanovan.superdownload.http.client.RetrofitManager;

import okhttp3.Headers;

public class FrescoImageFactory {

    public static l create(Context context, Headers headers, boolean lowMemory){
        i.b_2 b = i.J(context.getApplicationContext());
        b.M(lowMemory);
        // RGB_565 uses 2 bytes per pixel and ARGB_8888 uses 4, so a 1000x1000 bitmap takes 2 MB
        // instead of 4 MB, with no alpha channel.
        b.L(lowMemory ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888);
        // With null headers, no HeaderInterceptor is added.
        if (null != headers) {
            b.N(new HeaderInterceptor(RetrofitManager.getInstance().getDefaultClient(), headers));
        }
        return new l(b.K());
    }
}
