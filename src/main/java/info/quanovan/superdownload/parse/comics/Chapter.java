/*
 * Holds one chapter of a comic: its position, labels, page url, image list and links to the
 * neighbouring chapters. It also serves as a list item with a single view type. Two chapters are
 * equal when their urls match, so a neighbour stub built with only a url equals the full chapter
 * with the same url. The name and title getters return an empty string in place of a blank value,
 * while the other getters return fields as stored.
 */
package info.quanovan.superdownload.parse.comics;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import info.quanovan.superdownload.util.CollectionUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class Chapter implements Serializable, MultiItemEntity {
    /**
     * 页数从 1开始 排序号
     */
    private int index;
    /**
     * 章节标题
     */
    private String title;
    /**
     * 章节名字 第一章/vol1 第二章/vol2
     */
    private String name;
    /**
     * 详情连接
     */
    private String url;
    /**
     * 上一页章节
     */
    private Chapter prev;
    /**
     * 下一页章节
     */
    private Chapter next;
    /**
     * 图片列表url
     */
    private List<ComicsImage> images;
    /**
     * The parsers in this package set 2 after parsing a chapter page. Chapters built from a detail
     * list, and neighbour stubs, keep -1.
     */
    private int state = -1; //状态，默认 -1

    public String getName() {
        return CollectionUtils.isBlank(name)?"":name;
    }

    public List<ComicsImage> getImages() {
        return images;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return CollectionUtils.isBlank(title)?"":title;
    }

    public Chapter getNext() {
        return next;
    }

    public int getIndex() {
        return index;
    }

    public Chapter getPrev() {
        return prev;
    }

    public int getState() {
        return state;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass instead of using instanceof means an instance of a subclass never
        // equals a Chapter.
        if (o == null || o.getClass() != Chapter.class) return false;
        Chapter chapter = (Chapter) o;
        // Only url takes part, so index, title and images are ignored, and two chapters whose url
        // is null are equal.
        return Objects.equals(url, chapter.url);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only the url, which gives 0 when url is null.
        return Objects.hashCode(url);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImages(List<ComicsImage> images) {
        this.images = images;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNext(Chapter next) {
        this.next = next;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPrev(Chapter prev) {
        this.prev = prev;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int getItemType() {
        // Every chapter reports view type 0, so the adapter shows all chapters with the same
        // layout.
        return 0;
    }
}
