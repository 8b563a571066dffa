package info.quanovan.superdownload.image.processor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.imagepipeline.request.BasePostprocessor;

import info.quanovan.superdownload.parse.comics.ComicsImage;

/**
 * Postprocessor of a comics page: optionally gray, inverted (night) or mirrored. With every flag
 * off the page is left as it is.
 */
public class ComicsImageProcessor extends BasePostprocessor {
    private final ComicsImage image;
    private final boolean gray;
    private final boolean night;
    private final boolean mirror;

    public ComicsImageProcessor(ComicsImage image, boolean gray, boolean night, boolean mirror) {
        this.image = image;
        this.gray = gray;
        this.night = night;
        this.mirror = mirror;
    }

    @Override
    public void process(Bitmap dest, Bitmap source) {
        if (!gray && !night && !mirror) {
            super.process(dest, source);
            return;
        }
        ColorMatrix matrix = new ColorMatrix();
        if (gray) {
            matrix.setSaturation(0);
        }
        if (night) {
            matrix.postConcat(new ColorMatrix(new float[]{
                    -1, 0, 0, 0, 255,
                    0, -1, 0, 0, 255,
                    0, 0, -1, 0, 255,
                    0, 0, 0, 1, 0}));
        }
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        dest.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(dest);
        if (mirror) {
            canvas.scale(-1, 1, dest.getWidth() / 2f, 0);
        }
        canvas.drawBitmap(source, 0, 0, paint);
    }

    @Override
    public String getName() {
        return "ComicsImageProcessor";
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        return new SimpleCacheKey(image.getUrl() + "#" + gray + night + mirror);
    }
}
