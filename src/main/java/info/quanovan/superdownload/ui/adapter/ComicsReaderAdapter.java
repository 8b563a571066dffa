/*
 * A reader list that mixes chapter title items (type 0) with comic page images (type 1). A chapter
 * is shown as a title placeholder until addChapter replaces it with that chapter's images. The
 * chapters field holds the loaded chapters, and page lookups search only that list. addChapters
 * inserts placeholders for chapters not yet loaded, placed by counting the images of loaded ones.
 * markChapterFailed switches a placeholder to the error view with a refresh button. Images load
 * through Fresco with a ComicsImageProcessor postprocessor and take their decoded proportions.
 */
package info.quanovan.superdownload.ui.adapter;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilderSupplier;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import info.quanovan.superdownload.R;
import info.quanovan.superdownload.fresco.FrescoImageFactory;
import info.quanovan.superdownload.image.processor.ComicsImageProcessor;
import info.quanovan.superdownload.parse.comics.Chapter;
import info.quanovan.superdownload.parse.comics.ComicsImage;
import info.quanovan.superdownload.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ComicsReaderAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * Loaded chapters in the order they were added; getChapterAt, getPageIndex and
     * findLoadedChapter search only this list.
     */
    private List<Chapter> chapters = new ArrayList<>();
    // item type 0: chapter title, 1: comics image
    public ComicsReaderAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(0, R.layout.item_comics_chapter);
        addItemType(1, R.layout.item_comics_image);
        ScreenUtils.getScreenWidth();
        // Registers the placeholder's refresh button for child-click callbacks.
        addChildClickViewIds(R.id.btn_refresh);
    }

    public void addChapter(Chapter chapter) {
        // With an empty list, the images are appended directly, because there is no placeholder to
        // replace.
        if (CollectionUtils.isEmpty(getData())) {
                addData(chapter.getImages());
            chapters.add(chapter);
        } else {
            for (int i = 0; i < getData().size(); i++) {
                // Example: a placeholder at index 4 and a chapter with 3 images give image 1 at
                // index 4 and images 2 and 3 at indexes 5 and 6. If no placeholder equals the
                // chapter, nothing is added and the chapter is not recorded.
                if (getData().get(i).getItemType() == 0 && getData().get(i).equals(chapter)) {
                    // Guards against recording the same chapter twice when it is loaded again.
                    if (!chapters.contains(chapter)) {
                        chapters.add(chapter);
                    }
                    // the chapter's title item is replaced by its first image, the rest follow it
                    List<MultiItemEntity> list = new ArrayList<>();
                    for (ComicsImage image : chapter.getImages()) {
                        list.add(image);
                    }
                    setData(i, list.get(0));
                    list.remove(0);
                    addData(i + 1, list);
                    return;
                }
            }
        }
    }
    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()){
            case 0:
                LinearLayout container = helper.getView(R.id.ll_chapter);
                TextView txt_err = helper.getView(R.id.txt_err);
                QMUIRoundButton btnRefresh = helper.getView(R.id.btn_refresh);
                Chapter ch = (Chapter) item;
                helper.setText(R.id.tv_chapter_title, ch.getTitle()+ch.getName());
                // state 1: loading the chapter failed
                if (ch.getState() == 1) {
                    txt_err.setVisibility(View.VISIBLE);
                    btnRefresh.setVisibility(View.VISIBLE);
                    container.setVisibility(View.GONE);
                } else {
                    txt_err.setVisibility(View.GONE);
                    btnRefresh.setVisibility(View.GONE);
                    container.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                ComicsImage image = (ComicsImage) item;
                final SimpleDraweeView simpleDraweeView = (SimpleDraweeView) helper.itemView;
                // A new controller builder is created on each bind, with no extra headers.
                PipelineDraweeControllerBuilder controllerBuilder = new PipelineDraweeControllerBuilderSupplier(getContext(), FrescoImageFactory.create(getContext(), null, false), null)
                        .get();
                controllerBuilder.setControllerListener(new BaseControllerListener<ImageInfo>(){

                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                        if (imageInfo != null) {
                            // After decoding, the height wraps and the aspect ratio comes from the
                            // image; an 800×2400 page gives about 0.333, so the view is three
                            // times as tall as it is wide.
                            simpleDraweeView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            simpleDraweeView.setAspectRatio((float) imageInfo.getWidth()/imageInfo.getHeight());
                        }
                    }
                });
                ComicsImageProcessor postprocessor = new ComicsImageProcessor(image, false, false, false);
                ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(image.getUrl()));
                imageRequestBuilder.setProgressiveRenderingEnabled(true);
                imageRequestBuilder.setPostprocessor(postprocessor);
                // Passing the recycled view's old controller lets Fresco reuse it instead of
                // starting fresh.
                controllerBuilder.setOldController(simpleDraweeView.getController());
                controllerBuilder.setTapToRetryEnabled(true);
                // A failed load keeps the last image on screen, and tapping the view retries the
                // request.
                controllerBuilder.setRetainImageOnFailure(true);
                controllerBuilder.setImageRequest(imageRequestBuilder.build());
                simpleDraweeView.setController(controllerBuilder.build());
                break;
        }
    }

    public int getChapterPosition(Chapter ch) {
       // Meaningful only after addChapter has put this chapter's images into the list.
       return getItemPosition(ch.getImages().get(0));
    }

    public int findChapterPosition(String url) {
        for (int i = 0; i < getData().size(); i++) {
            // Only placeholders are matched, and by exact URL, so a chapter already expanded into
            // images is not found here.
            if(getData().get(i).getItemType() == 0&&((Chapter)getData().get(i)).getUrl().equals(url)) {
                return i;
            }
        }
        return -1;
    }

    public Chapter findLoadedChapter(String chapterUrl) {
        for (Chapter ch: chapters) {
            // Matches by substring, so a partial URL returns the first loaded chapter whose URL
            // contains it.
            if (ch.getUrl().contains(chapterUrl)) {
                return ch;
            }
        }
        return null;
    }

    public Chapter getChapterAt(int position) {
        MultiItemEntity item = getItem(position);
        if (CollectionUtils.isEmpty(item)) return null;
        if(item instanceof ComicsImage) {
            ComicsImage img = (ComicsImage) item;
            for (Chapter chapter:chapters) {
                if (chapter.getImages().contains(img)) {
                    return chapter;
                }
            }
        }
        // Items that are not images are chapter placeholders and are returned as the chapter
        // itself.
        return (Chapter) item;
    }

    /**
     * Returns {1-based page number, page count} within the image's chapter. For example, the third
     * image of a 20-image chapter gives {3, 20}. Placeholders, and images found in no loaded
     * chapter, fall back to {1, total item count}.
     */
    public int[] getPageIndex(int position) {
        int[] idx = new int[2];
        MultiItemEntity item = getItem(position);
        if(item instanceof ComicsImage) {
            ComicsImage img = (ComicsImage) item;
            if (CollectionUtils.isNotEmpty(img)) {
                for (Chapter chapter:chapters) {
                    int index = chapter.getImages().indexOf(img);
                    if (index >= 0) {
                        idx[0] = ++index;
                        idx[1] = chapter.getImages().size();
                        return idx;
                    }
                }
            }
        }
        idx[0] = 1;
        idx[1] = getItemCount();
        return idx;
    }

    public void addChapters(List<Chapter> chapterList) {
        // marked is the next insertion index: a loaded chapter moves it forward by its image
        // count, and an unloaded one is inserted there and moves it forward by 1. Example: A is
        // loaded with 10 images, B is not loaded, C is loaded with 5; B is inserted at 10 and
        // marked ends at 16. The positions line up only when the list already holds the loaded
        // chapters' images in chapterList order from the start.
        int marked = 0;
        for(int i=0;i<chapterList.size();i++) {
            int idx = chapters.indexOf(chapterList.get(i));
            if (idx >= 0) {
                marked+=chapters.get(idx).getImages().size();
            } else {
                addData(marked, chapterList.get(i));
                marked++;
            }
        }
    }

    public void markChapterFailed(String chapterUrl) {
        int position = findChapterPosition(chapterUrl);
        if (position < 0) return;
        Chapter ch = (Chapter) getItem(position);
        // State 1 is the error state; setData rebinds the item, so convert shows the error text
        // and refresh button.
        ch.setState(1);
        setData(position, ch);
    }
}
