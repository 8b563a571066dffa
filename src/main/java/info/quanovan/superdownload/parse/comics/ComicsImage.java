package info.quanovan.superdownload.parse.comics;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * 漫画的一页图片, travels inside its Chapter (Serializable) to the reader.
 */
public class ComicsImage implements Serializable, MultiItemEntity {
    /**
     * 图片地址
     */
    private String url;

    public ComicsImage(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int getItemType() {
        // item type 1: comics image
        return 1;
    }
}
