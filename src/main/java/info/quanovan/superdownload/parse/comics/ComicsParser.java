/*
 * Base class for the per-site comic scrapers. forUrl picks a concrete parser from a url's host.
 * loadDetail fills the title, author, cover, description and chapter list from the detail page,
 * and both subclasses need detailUrl set before calling it. fetchChapters downloads one chapter
 * page and passes its HTML to the subclass's parseChapter. The parsed metadata lives in public
 * fields on the parser instance, so one parser holds the state of one comic.
 */
package info.quanovan.superdownload.parse.comics;

import android.net.Uri;

import info.quanovan.superdownload.AppConfig;
import info.quanovan.superdownload.api.base.BaseApi;
import info.quanovan.superdownload.http.client.RetrofitManager;
import info.quanovan.superdownload.http.client.RetryHandler;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Response;

public abstract class ComicsParser {

    /**
     * Keyed by a string chosen by whoever adds the parser; nothing in this class adds entries.
     */
    public static Map<String, ComicsParser> parsers = new HashMap<>();

    public String title;
    public String detailUrl;
    public String author;
    public String cover;
    public String tag;
    public String description;
    public List<Chapter> chapters;

    public static ComicsParser forUrl(String url) {
        // Matching uses contains on the host, so a host with a subdomain prefix still selects the
        // same parser; any other host gives null.
        String host = Uri.parse(url).getHost();
        if (host.contains("mangabz.com")) {
            return new MangabzParser();
        } else if (host.contains("jmcomic1.cc")) {
            return new JmComicParser();
        }
        return null;
    }

    private ObservableSource parseChapterResponse(String url, Response response) throws Throwable {
        // Reads the whole body as a string and parses it with the requested url, so the resulting
        // Chapter can keep the url it was fetched from.
        return parseChapter(((ResponseBody) response.body()).string(), url);
    }

    public static void unregister(ComicsParser parser) {
        // Removing through values() deletes one entry whose value equals this parser. No parser
        // here overrides equals, so that means the entry holding this exact instance.
        parsers.values().remove(parser);
    }

    public abstract Observable<ComicsParser> loadDetail();

    public abstract Observable<Chapter> parseChapter(String html, String url);

    /**
     * Defaults to false; MangabzParser returns true.
     */
    public boolean isPaged() {
        return false;
    }

    public String getAuthor() {
        return author;
    }

    public List<Chapter> getChapters() {
        return chapters;
    }

    public String getCover() {
        return cover;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getTitle() {
        return title;
    }

    public Observable<Chapter> fetchChapters(String url) {
        // The request gives up after 5 seconds without a result, and RetryHandler(1, 1) decides
        // whether to resubscribe on error. Each subclass's parseChapter adds its own 5-second
        // timeout on the parse step.
        return RetrofitManager.getInstance().getRetrofit(AppConfig.apiBaseUrl).create(BaseApi.GetService.class).fetchUrl(url).flatMap(response -> parseChapterResponse(url, response)).timeout(5, TimeUnit.SECONDS).retryWhen(new RetryHandler(1, 1));
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setChapters(List<Chapter> chapters) {
        this.chapters = chapters;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDescription(String desc) {
        this.description = desc;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // The title is printed under the key name.
        return "ComicsInfo{" + "name='" + title + '\'' + ", detailUrl='" + detailUrl + '\'' + ", author='" + author + '\'' + ", cover='" + cover + '\'' + ", tag='" + tag + '\'' + ", desc='" + description + '\'' + ", chapters=" + chapters + '}';
    }
}
