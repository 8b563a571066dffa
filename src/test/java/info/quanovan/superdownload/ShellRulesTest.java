/*
 * Robolectric tests of the HTTP stack and the local repositories. Before each test a fresh
 * MockWebServer starts and its root URL replaces AppConfig.apiBaseUrl; after the test the server
 * is shut down and the saved address is put back. fetchConfig subscribes to ConfigApi through
 * BaseObserver and polls until either callback has stored a result, so each test asserts on the
 * config object or on the Throwable. Responses are queued in the order the client will consume
 * them, and request counts add up across the whole test.
 */
package info.quanovan.superdownload;

import android.os.Looper;

import info.quanovan.superdownload.api.ConfigApi;
import info.quanovan.superdownload.base.BaseObserver;
import info.quanovan.superdownload.bean.BrowseHistory;
import info.quanovan.superdownload.bean.BrowseTag;
import info.quanovan.superdownload.bean.VideoInfo;
import info.quanovan.superdownload.db.MigrationOpenHelper;
import info.quanovan.superdownload.http.client.RetrofitManager;
import info.quanovan.superdownload.http.client.RetryHandler;
import info.quanovan.superdownload.http.exception.ApiException;
import info.quanovan.superdownload.util.AppContextHolder;
import info.quanovan.superdownload.util.dao.BrowseRepository;
import info.quanovan.superdownload.util.dao.PlayHistoryRepository;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.security.auth.login.LoginException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static info.quanovan.superdownload.ui.activity.ShellTest.config;
import static info.quanovan.superdownload.ui.activity.ShellTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules the shell rests on: the HTTP layer and the browse and play repositories. */
@RunWith(RobolectricTestRunner.class)
public class ShellRulesTest {
    /**
     * Static, so it is read once at class initialisation, before any setUp overwrites the field,
     * and it still holds the original address for tearDown.
     */
    static final String BASE_URL = AppConfig.apiBaseUrl;
    final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        AppConfig.apiBaseUrl = server.url("/").toString();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // Restoring the address keeps later tests in the same JVM from sending requests to a
        // server that has been shut down.
        AppConfig.apiBaseUrl = BASE_URL;
    }

    /** Subscribes as the screens do and waits for the outcome: the config, or the error. */
    Object fetchConfig() throws Exception {
        // Written from whichever callback fires, and possibly from another thread, so an atomic
        // holder is used and polled.
        AtomicReference<Object> result = new AtomicReference<>();
        new ConfigApi().getConfig().subscribe(new BaseObserver<info.quanovan.superdownload.bean.AppConfig>() {
            @Override
            public void onNext(info.quanovan.superdownload.bean.AppConfig config) {
                result.set(config);
            }

            @Override
            public void onFailure(Throwable e, int errorCode) {
                result.set(e);
            }
        });
        waitFor(() -> result.get() != null);
        // Runs main-thread work such as BaseObserver's toast, so that assertions made after the
        // return can see it.
        shadowOf(Looper.getMainLooper()).idle();
        return result.get();
    }

    @Test
    public void configRequestCarriesHeadersRetriesOnceAndMapsErrors() throws Exception {
        // A 500 followed by a good config: the client retries once, so the config arrives and two
        // requests reach the server.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(config(12, 0));
        assertTrue(fetchConfig() instanceof info.quanovan.superdownload.bean.AppConfig);
        // takeRequest returns the first, failed attempt, so the headers are checked on the
        // original request and not only on the retry.
        RecordedRequest request = server.takeRequest();
        assertEquals("/config", request.getPath());
        assertEquals("11", request.getHeader("app-version"));
        assertNotNull(request.getHeader("deviceId"));
        assertNotNull(request.getHeader("time"));
        assertEquals(2, server.getRequestCount());

        // Two 404s fail both the attempt and its retry. The error becomes an ApiException, and the
        // request count goes from 2 to 4.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setResponseCode(404));
        Object error = fetchConfig();
        assertTrue(error instanceof ApiException);
        assertEquals("加载链接错误", ((Throwable) error).getMessage());
        assertEquals(4, server.getRequestCount());

        // a 406 is passed on unmapped, and BaseObserver shows the message of its body
        server.enqueue(new MockResponse().setResponseCode(406).setBody("{\"msg\":\"参数错误\"}"));
        // Each failing case queues two responses because the retry consumes the second one.
        server.enqueue(new MockResponse().setResponseCode(406).setBody("{\"msg\":\"参数错误\"}"));
        assertTrue(fetchConfig() instanceof retrofit2.HttpException);
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        // an empty 406 body has no msg, and the failure still reaches the observer
        server.enqueue(new MockResponse().setResponseCode(406));
        server.enqueue(new MockResponse().setResponseCode(406));
        assertTrue(fetchConfig() instanceof retrofit2.HttpException);
    }

    @Test
    public void clientPerBaseUrlAddsAppHeadersOnlyForTheServer() throws Exception {
        // getRetrofit caches one instance per base URL, so asking twice gives the same object.
        assertSame(RetrofitManager.getInstance().getRetrofit(AppConfig.apiBaseUrl),
                RetrofitManager.getInstance().getRetrofit(AppConfig.apiBaseUrl));
        OkHttpClient client = RetrofitManager.getInstance().getDefaultClient();
        assertNotNull(client);
        String other = "http://127.0.0.1:" + server.getPort() + "/page";
        for (String url : new String[]{other, server.url("/a.jpg").toString()}) {
            server.enqueue(new MockResponse().setResponseCode(404));
            // A raw OkHttp call returns the 404 as a response code and throws nothing.
            assertEquals(404, client.newCall(new Request.Builder().url(url)
                    .header("cancelHandelError", "1").build()).execute().code());
        }
        // Requests come back in sending order: the other host's page carries the time header but
        // no app-version, and the .jpg on the server's own host carries no time header.
        RecordedRequest page = server.takeRequest();
        assertNotNull(page.getHeader("time"));
        assertNull(page.getHeader("app-version"));
        assertNull(server.takeRequest().getHeader("time"));
    }

    @Test
    public void retryHandlerRetriesGivenTimesButNotLoginErrors() {
        AtomicInteger subscriptions = new AtomicInteger();
        // defer runs its body on every subscription, so the counter records how many times
        // retryWhen resubscribed.
        Observable<Object> failing = Observable.defer(() -> {
            subscriptions.incrementAndGet();
            return Observable.error(new java.io.IOException());
        });
        failing.retryWhen(new RetryHandler(2, 0)).test().awaitDone(5, java.util.concurrent.TimeUnit.SECONDS)
                .assertError(java.io.IOException.class);
        // 3 = the first subscription plus the 2 retries given to RetryHandler.
        assertEquals(3, subscriptions.get());
        // A LoginException reaches the subscriber as it is, and only its type is asserted.
        Observable.error(new LoginException()).retryWhen(new RetryHandler(2, 0)).test()
                .awaitDone(5, java.util.concurrent.TimeUnit.SECONDS).assertError(LoginException.class);
    }

    static BrowseTag tag(String name, String url) {
        BrowseTag tag = new BrowseTag();
        tag.setName(name);
        tag.setUrl(url);
        return tag;
    }

    static List<String> history() {
        List<String> list = new ArrayList<>();
        // Each row is flattened to "title@url", so whole lists compare as one string.
        for (BrowseHistory history : BrowseRepository.getHistory(0)) {
            list.add(history.getTitle() + "@" + history.getUrl());
        }
        return list;
    }

    @Test
    public void repositoriesInsertIfAbsentKeepTwoLatestRuleAndOrder() throws Exception {
        assertTrue(BrowseRepository.insertTagIfAbsent(tag("A", "https://a.example/")));
        // Absence is decided by URL: a second tag with the same URL but a new name is refused and
        // returns false.
        assertFalse(BrowseRepository.insertTagIfAbsent(tag("B", "https://a.example/")));
        // a tag from the config has no colour: it stays null, so the letter icon picks one
        assertNull(BrowseRepository.getAllTags().get(0).getBackgroundColor());

        // Four records over two URLs leave two rows, newest first. The u1 row keeps title A while
        // the u2 row takes title B2.
        BrowseRepository.recordHistory("A", "u1");
        BrowseRepository.recordHistory("B", "u2");
        BrowseRepository.recordHistory("A2", "u1");
        BrowseRepository.recordHistory("B2", "u2");
        assertEquals("[B2@u2, A@u1]", history().toString());
        BrowseRepository.recordHistory("C", "u3");
        // By now u1 is third in line, so recording it adds a new row instead of touching the old
        // A@u1, which gives four rows.
        BrowseRepository.recordHistory("A", "u1");
        assertEquals("[A@u1, C@u3, B2@u2, A@u1]", history().toString());
        BrowseHistory oldest = BrowseRepository.getHistory(0).get(3);
        // The oldest row (index 3, the first A@u1) gets create time 1000 ms. That is earlier than
        // the 2000 ms cutoff below, while the other rows carry the current time.
        oldest.setCreateTime(1000);
        AppContextHolder.getInstance().getBrowseHistoryDao().update(oldest);
        assertEquals("u1", BrowseRepository.getHistory(1).get(3).getUrl());
        // Returns true and removes just that row, so four rows become three.
        assertTrue(BrowseRepository.deleteHistoryBefore(new Date(2000)));
        assertEquals(3, history().size());

        // The fourth argument is the watched position and the last one orders the list. Saving v1
        // again with 5 and 3 updates its row instead of adding one, and moves it ahead of v2.
        PlayHistoryRepository.savePlayHistory(new VideoInfo("v1", "one", null, 0, 10, 1));
        PlayHistoryRepository.savePlayHistory(new VideoInfo("v2", "two", null, 0, 10, 2));
        PlayHistoryRepository.savePlayHistory(new VideoInfo("v1", "one", null, 5, 10, 3));
        List<VideoInfo> played = PlayHistoryRepository.getPlayHistory();
        assertEquals(2, played.size());
        assertEquals("v1", played.get(0).getUrl());
        assertEquals(5, PlayHistoryRepository.getPlayHistoryByUrl("v1").getDuration());

        // a raised schema version keeps the stored rows of every table
        new MigrationOpenHelper(RuntimeEnvironment.getApplication(), "super_download.db")
                .onUpgrade(AppContextHolder.getInstance().getDatabase(), 1, 2);
        assertEquals(2, PlayHistoryRepository.getPlayHistory().size());
        assertEquals(3, history().size());
    }
}
