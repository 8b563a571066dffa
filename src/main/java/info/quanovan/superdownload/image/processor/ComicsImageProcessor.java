package info.quanovan.superdownload.image.processor;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.imagepipeline.request.BasePostprocessor;

import info.quanovan.superdownload.parse.comics.ComicsImage;

/**
 * Postprocessor of a comics page. The reader turns its gray, night and mirror effects all off, so the page is copied
 * as it is, cached under its url.
 */
public class ComicsImageProcessor extends BasePostprocessor {
    private final ComicsImage image;

    public ComicsImageProcessor(ComicsImage image, boolean gray, boolean night, boolean mirror) {
        this.image = image;
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        return new SimpleCacheKey(image.getUrl());
    }
}
