/*
 * Scrapes a second comic site with jsoup, following the same flow as JmComicParser. The detail
 * page gives the metadata and a chapter list that is reversed before numbering from 1. A chapter
 * page gives its title, images read from data-src, its own url and neighbour stubs. When no detail
 * url or chapter url is known, both are rebuilt from path segments of the first image's url.
 * isPaged reports true for this site.
 */
package info.quanovan.superdownload.parse.comics;

import info.quanovan.superdownload.AppConfig;
import info.quanovan.superdownload.api.base.BaseApi;
import info.quanovan.superdownload.http.client.RetrofitManager;
import info.quanovan.superdownload.util.CollectionUtils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

import retrofit2.Response;

public class MangabzParser extends ComicsParser {


    @Override
    public Observable<ComicsParser> loadDetail() {
        // detailUrl must be set first, either directly or by an earlier parseChapter.
        if (CollectionUtils.isBlank(getDetailUrl())) {
            return null;
        }
        return RetrofitManager.getInstance()
                .getRetrofit(AppConfig.apiBaseUrl)
                .create(BaseApi.GetService.class)
                .fetchUrl(getDetailUrl())
                .flatMap(this::parseDetailPage);
    }

    private ObservableSource parseDetailPage(Response response) throws Throwable {
        String html = ((ResponseBody) response.body()).string();
        Element doc = Jsoup.parse(html);

        setTitle(doc.selectFirst("p.detail-info-title").text());

        // The author is the text of the first link inside the info tip paragraph.
        setAuthor(doc.selectFirst("p.detail-info-tip").selectFirst("a").text());

        setCover(doc.selectFirst("div.detail-info").selectFirst("img").attr("src"));

        setDescription(doc.selectFirst("p.detail-info-content").text());

        ArrayList<Element> tagList = doc.selectFirst("div#chapterlistload").select("a");
        // Reversing puts the page's last link first, so links A, B, C get indexes C=1, B=2, A=3.
        Collections.reverse(tagList);
        List<Chapter> chapters = new ArrayList<>();
        int index = 1;
        for (Element eps : tagList) {
            Chapter chapter = new Chapter();
            chapter.setIndex(index);
            // ownText leaves out the text of the span, which is stored separately as the name.
            chapter.setTitle(eps.ownText());
            chapter.setUrl("https://mangabz.com"+eps.attr("href"));
            chapter.setName(eps.selectFirst("span").text());

            chapters.add(chapter);
            index ++;
        }
        setChapters(chapters);

        return Observable.just(this);
    }

    @Override
    public Observable<Chapter> parseChapter(String html,String url) {
        return Observable.just(html).flatMap(s -> parseChapterPage(html,url,s)).timeout(5, TimeUnit.SECONDS);
    }

    private ObservableSource parseChapterPage(String html, String url, String s) throws Throwable {
        Chapter chapter = new Chapter();
        Element doc = Jsoup.parse(html);
        String title = doc.selectFirst("title").text();
        // A title that splits on "_" into exactly three parts keeps the middle one, so "X_Y_Z"
        // gives "Y"; any other count keeps the whole title.
        String[] split = title.split("_");
        if (split.length == 3) {
            chapter.setTitle(split[1]);
        }else {
            chapter.setTitle(title);
        }

        Element cp_img = doc.selectFirst("div#cp_img");
        ArrayList<Element> imgs = cp_img.select("img");
        List<ComicsImage> images = new ArrayList<>();
        for (Node img : imgs) {
            // Each img inside the page block gives one ComicsImage, read from its data-src
            // attribute.
            images.add(new ComicsImage(img.attr("data-src")));
        }
        chapter.setImages(images);
        if (CollectionUtils.isNotEmpty(images) && CollectionUtils.isBlank(getDetailUrl())) {
            setDetailUrl("https://mangabz.com/" + images.get(0).getUrl().split("/")[4] + "bz/");
        }
        if (CollectionUtils.isNotBlank(url)) {
            chapter.setUrl(url);
        }else {
            // Element 5 is the third path segment of the first image's url. This branch
            // requires at least one image.
            chapter.setUrl("https://mangabz.com/m" + images.get(0).getUrl().split("/")[5] + "/");
        }

        // One link counts as next when its text is the next-chapter label and as previous
        // otherwise. Two or more links are read as previous then next, and any further links are
        // ignored. With no links, neither neighbour is set.
        ArrayList<Element> atags = doc.selectFirst("div.bottom-bar-tool").select("a");
        if (CollectionUtils.isNotEmpty(atags)) {
            if (atags.size() == 1) {
                Chapter prevOrNext = new Chapter();
                prevOrNext.setUrl("https://mangabz.com" + atags.get(0).attr("href"));
                if (atags.get(0).text().equals("下一章")) {
                    chapter.setNext(prevOrNext);
                }else {
                    chapter.setPrev(prevOrNext);
                }
            }else {
                Chapter prev = new Chapter();
                prev.setUrl("https://mangabz.com" + atags.get(0).attr("href"));
                chapter.setPrev(prev);
                Chapter next = new Chapter();
                next.setUrl("https://mangabz.com" + atags.get(1).attr("href"));
                chapter.setNext(next);
            }
        }
        // Marks the chapter as parsed from its own page, while the neighbour stubs keep -1.
        chapter.setState(2);
        return Observable.just(chapter);
    }

    @Override
    public boolean isPaged() {
        return true;
    }
}
