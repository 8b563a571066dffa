/*
 * Scrapes one comic site with jsoup. loadDetail downloads the detail page, and parseDetailPage
 * fills the title, author, cover, description and a chapter list numbered from 1 in page order.
 * parseChapter turns a chapter page's HTML into a Chapter with its title, image urls, own url and
 * neighbour stubs that carry only a url. When no detail url is known it also takes one from the
 * page, so a parser started from a chapter link can load the detail later. Relative links are made
 * absolute by prefixing the site's https origin.
 */
package info.quanovan.superdownload.parse.comics;

import info.quanovan.superdownload.AppConfig;
import info.quanovan.superdownload.api.base.BaseApi;
import info.quanovan.superdownload.http.client.RetrofitManager;
import info.quanovan.superdownload.util.CollectionUtils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

import retrofit2.Response;

public class JmComicParser extends ComicsParser {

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

        // Site-specific prefix and suffix text is removed from the page title to leave the comic
        // name.
        setTitle(doc.selectFirst("title").text().replace("[禁漫漢化組]", "").replace(" Comics - 禁漫天堂",""));

        setAuthor(doc.selectFirst("span[data-type=author]").text());

        setCover(doc.selectFirst("div#album_photo_cover").selectFirst("img").attr("src"));

        setDescription(doc.selectFirst("div#intro-block").selectFirst("div.p-t-5").text());

        // Each link in the toolbar list becomes one chapter in document order, titled with the
        // text of the li inside the link. When there are no links, the chapter list is empty.
        ArrayList<Element> taglist = doc.selectFirst("ul.btn-toolbar").select("a");
        List<Chapter> chapters = new ArrayList<>();
        int index = 1;
        for (Element eps : taglist) {
            Chapter chapter = new Chapter();
            chapter.setIndex(index);
            chapter.setTitle(eps.selectFirst("li").ownText());
            // Hrefs are site-relative paths, so the origin is put in front; for example
            // "/photo/12" becomes the origin followed by "/photo/12".
            chapter.setUrl("https://jmcomic1.cc"+eps.attr("href"));

            chapters.add(chapter);
            index ++;
        }
        setChapters(chapters);

        return Observable.just(this);
    }

    @Override
    public Observable<Chapter> parseChapter(String html,String url) {
        // The lambda ignores s and uses html, which is the same string. Wrapping it in an
        // Observable runs the parse inside the stream under a 5-second timeout.
        return Observable.just(html).flatMap(s -> parseChapterPage(html,url,s)).timeout(5, TimeUnit.SECONDS);
    }

    private ObservableSource parseChapterPage(String html, String url, String s) throws Throwable {
        Chapter chapter = new Chapter();
        Element doc = Jsoup.parse(html);
        String title = doc.selectFirst("title").text();
        // split takes a regex, so the pipe is escaped. A title such as "Name|Site" gives two parts
        // and keeps "Name", while any other number of parts keeps the whole title.
        String[] split = title.split("\\|");
        if (split.length == 2) {
            chapter.setTitle(split[0]);
        }else {
            chapter.setTitle(title);
        }

        Element cp_img = doc.selectFirst("div[class=row thumb-overlay-albums]");
        ArrayList<Element> imgs = cp_img.select("img");
        List<ComicsImage> images = new ArrayList<>();
        for (Node img : imgs) {
            // Each img inside the album block gives one ComicsImage, read from its data-original
            // attribute.
            images.add(new ComicsImage(img.attr("data-original")));
        }
        chapter.setImages(images);
        // The detail url is derived only when the page gave images and none is set yet, so a known
        // detail url is never overwritten.
        if (CollectionUtils.isNotEmpty(images) && CollectionUtils.isBlank(getDetailUrl())) {
            setDetailUrl("https://jmcomic1.cc" + doc.selectFirst("div.timeline-ft").selectFirst("a").attr("href"));
        }
        if (CollectionUtils.isNotBlank(url)) {
            chapter.setUrl(url);
        }else {
            // With no url given, the canonical link is used with every "?" removed; for example
            // "/photo/5?" becomes "/photo/5" after the origin.
            chapter.setUrl(doc.selectFirst("link[rel=canonical]").attr("href").replace("?",""));
        }

        ArrayList<Element> lis = doc.selectFirst("ul.menu-bolock-ul").select("li");
        for (Element pageLi : lis) {
            // Menu items are matched by their span text against the next-chapter and
            // previous-chapter labels. The neighbour url has "?" removed in the same way as the
            // canonical fallback.
            if (pageLi.selectFirst("span").text().equals("下一話")) {
                Node atag = pageLi.selectFirst("a");
                Chapter next = new Chapter();
                next.setUrl("https://jmcomic1.cc" + (atag.attr("href").replace("?","")));
                chapter.setNext(next);
            }

            if (pageLi.selectFirst("span").text().equals("上一話")) {
                Node atag = pageLi.selectFirst("a");
                Chapter prev = new Chapter();
                prev.setUrl("https://jmcomic1.cc" + (atag.attr("href").replace("?","")));
                chapter.setPrev(prev);
            }
        }
        // Marks the chapter as parsed from its own page, while the neighbour stubs keep -1.
        chapter.setState(2);
        return Observable.just(chapter);
    }
}
