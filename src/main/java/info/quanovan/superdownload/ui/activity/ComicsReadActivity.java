/*
 * A comic reader screen that shows chapter images in a vertical zoomable list and loads further
 * chapters as the reader scrolls or picks them. initData seeds the adapter with the chapter passed
 * in the intent, picks a ComicsParser for the url and loads the chapter directory. openChapter
 * then either fetches the chapter straight from the parser or, for paged parsers, loads the page
 * into a hidden 1x1 WebView; onWebFinished hands HTML to parser.parseChapter. Both paths end in
 * subscribeChapter, which appends the result to the adapter or marks the chapter failed.
 * currentChapter and currentUrl are shared by the scroll listener, taps, buttons and callbacks,
 * and currentUrl keeps the same url from being requested again.
 */
package info.quanovan.superdownload.ui.activity;

import android.graphics.Point;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.LogUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;

import info.quanovan.superdownload.R;
import info.quanovan.superdownload.base.BaseActivity;
import info.quanovan.superdownload.base.BaseObserver;
import info.quanovan.superdownload.parse.comics.Chapter;
import info.quanovan.superdownload.parse.comics.ComicsImage;
import info.quanovan.superdownload.parse.comics.ComicsParser;
import info.quanovan.superdownload.ui.adapter.ComicsReaderAdapter;
import info.quanovan.superdownload.ui.view.DirectoryView;
import info.quanovan.superdownload.ui.view.ZoomableRecyclerView;
import info.quanovan.superdownload.ui.view.TapListener;
import info.quanovan.superdownload.util.JsInterface;
import info.quanovan.superdownload.util.ActivityActions;
import info.quanovan.superdownload.util.WebCallback;
import info.quanovan.superdownload.util.CollectionUtils;
import info.quanovan.superdownload.util.ToastUtils;
import info.quanovan.superdownload.util.AppContextHolder;
import info.quanovan.superdownload.util.prefs.ImageSettings;

import io.reactivex.rxjava3.core.Observable;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 漫画阅读器
 */

public class ComicsReadActivity extends BaseActivity implements TapListener, WebCallback {

    /**
     * Top control bar; its isShown() state is what hideControls, toggleControls, onTap and
     * onBackPressed use to decide whether the controls are open.
     */
    @BindView(R.id.ll_top)
    LinearLayout         ll_top;
    /**
     * Bottom control bar, always animated and shown or hidden together with ll_top.
     */
    @BindView(R.id.rl_bottom)
    RelativeLayout       rl_bottom;
    @BindView(R.id.mRecyclerView)
    ZoomableRecyclerView mRecyclerView;
    @BindView(R.id.tv_title)
    TextView             tv_title;
    /**
     * Shows the reading position, written by updateProgress as the chapter title followed by
     * current/total.
     */
    @BindView(R.id.tv_info)
    TextView             tv_info;
    /**
     * Chapter list overlay; while it is showing it takes taps and back presses before anything
     * else.
     */
    @BindView(R.id.directory_view)
    DirectoryView        directoryView;

    ComicsReaderAdapter      adapter;
    ComicsParser             parser;
    LinearLayoutManager      layoutManager;

    /**
     * Chapter the reader is in. The scroll listener, subscribeChapter and showChapter reassign it,
     * while updateProgress, viewClick and the scroll listener dereference it without a null check,
     * so it must be non-null from initData on.
     */
    Chapter currentChapter = null;
    /**
     * Url last requested through openChapter or loadUrl; the scroll listener compares against it
     * to avoid requesting the same chapter twice, and onWebFinished parses under it.
     */
    private String currentUrl;

    /**
     * Both flags are read in getLayoutId; fullScreen hides the navigation bar and hideStatusBar
     * decides whether FLAG_FULLSCREEN starts on.
     */
    boolean fullScreen = true;
    boolean hideStatusBar = true;

    public ComicsReadActivity() {
        ImageSettings.getFilter();
    }

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        // The system UI flags are applied as a side effect of supplying the layout id.
        if (fullScreen){
            // SDK 19 起才支持 IMMERSIVE_STICKY
            int uiOption = getWindow().getDecorView().getSystemUiVisibility();
            uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (android.os.Build.VERSION.SDK_INT >= 19) {
                uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            getWindow().getDecorView().setSystemUiVisibility(uiOption);
        }

        // With hideStatusBar true the status bar starts hidden; afterwards showControls clears
        // FLAG_FULLSCREEN and hideControls adds it again.
        if (hideStatusBar) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        return R.layout.activity_comics_read;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * AgentWeb wrapper and its WebView, created lazily by the first paged chapter load; agentWeb
     * is destroyed in onDestroy.
     */
    AgentWeb agentWeb;
    @BindView(R.id.fl_parent)
    FrameLayout fl_parent;
    WebView webView;
    /**
     * Returns at once when webView already exists. The WebView sits in fl_parent at 1x1 pixels, so
     * pages load for their HTML without being seen. If creation fails before the WebView is
     * obtained, webView stays null and loadUrl returns without loading; a toast appears only when
     * the exception message contains "webview".
     */
    private void createWebView() {
        if (webView != null) {
            return;
        }

        try {
            agentWeb = AgentWeb.with(this)
                    .setAgentWebParent(fl_parent, new FrameLayout.LayoutParams(1, 1))
                    .closeIndicator()
                    .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
                    .createAgentWeb()
                    .ready().get();

            webView = agentWeb.getWebCreator().getWebView();

            configureWebView();

        }
        catch (Exception e){
            e.printStackTrace();
            if (e.getMessage() != null && e.getMessage().contains("webview")){
                Toast.makeText(this, "系统WebView组件异常, 请到google play或其他市场搜索WebView进行更新!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 订阅分页加载
     */
    private void subscribeChapter(Observable<Chapter> chapterOb, String url){
        // The subscription is tied to the activity lifecycle through bindLifecycle. On error the
        // chapter row is marked failed through adapter.markChapterFailed with the observer's
        // original value.
        chapterOb.compose(bindLifecycle())
                .subscribe(new BaseObserver<Chapter>(url) {
                    @Override
                    public void onErrorMessage(String original, Throwable throwable) {
                        super.onErrorMessage(original, throwable);
                        adapter.markChapterFailed(original);
                    }

                    @Override
                    public void onNext(Chapter chapter) {
                        // Each emitted chapter becomes current, is appended, and progress resets
                        // to its first page: a chapter with 24 images shows its title with 1/24.
                        currentChapter = chapter;
                        adapter.addChapter(chapter);
                        updateProgress(1, chapter.getImages().size());
                    }

                    @Override
                    public void onFinally() {
                    }
                });
    }

    /**
     * 分页按钮点击事件
     */
    private void onChildClick(BaseQuickAdapter adapter, View view, int position){
        // Only the refresh button inside a chapter row is handled. A chapter in state 1 is
        // switched to -1 and redrawn before showChapter reloads it; after the first tap, further
        // taps do nothing until the state is 1 again.
        switch (view.getId()){
            case R.id.btn_refresh:
                Object item = adapter.getItem(position);
                if (!(item instanceof Chapter)){
                    return;
                }
                Chapter chapter = (Chapter) item;
                if (chapter.getState() == 1){
                    chapter.setState(-1);
                    adapter.setData(position, chapter);
                    showChapter(chapter.getUrl());
                }
                break;
        }
    }

    /**
     * Paged parsers need the page rendered in the WebView, and loadUrl sets currentUrl itself;
     * other parsers fetch the chapter directly after currentUrl is set here.
     */
    private void openChapter(String url){
        if (parser.isPaged()) {
            loadUrl(url);
        }
        else{
            currentUrl = url;
            subscribeChapter(parser.fetchChapters(url), url);
        }
    }

    /**
     * 切换章节, 滚动RecyclerView
     */
    private void showChapter(String url){
        // Controls and directory are closed first so the target chapter is visible after the jump.
        hideControls();
        directoryView.hide();

        // An already loaded chapter is only scrolled to and made current; nothing is fetched
        // again.
        Chapter chapter = adapter.findLoadedChapter(url);
        if (CollectionUtils.isNotNull(chapter)) {
            mRecyclerView.scrollToPosition(adapter.getChapterPosition(chapter));
            currentChapter = chapter;
            return;
        }

        // Only a non-negative position counts as an existing row for this url; that row is
        // scrolled to and then loaded.
        int pos = adapter.findChapterPosition(url);
        if (pos >= 0){
            mRecyclerView.scrollToPosition(pos);
        }
        else{
            //未找到章节, 在列表头部或尾部插入空章节并执行...加载
            chapter = new Chapter();
            chapter.setUrl(url);
            // With no row yet, a placeholder Chapter holding just the url goes at the end when
            // moving forward and at index 0 otherwise, so forward must be set by the caller before
            // this runs.
            if (forward) {
                adapter.addData(chapter);
                mRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
            }
            else{
                adapter.addData(0, chapter);
                mRecyclerView.scrollToPosition(0);
            }
        }
        openChapter(url);

    }

    /**
     * Direction of the last chapter change; set by switchChapter and by directory clicks, read by
     * showChapter to place placeholders.
     */
    boolean forward = false;
    /**
     * Assumes the requested neighbour exists; viewClick checks getNext or getPrev for null before
     * calling.
     */
    private void switchChapter(boolean forward){
        this.forward = forward;
        Chapter chapter;
        if (forward) {
            chapter = currentChapter.getNext();
        }
        else{
            chapter = currentChapter.getPrev();
        }
        showChapter(chapter.getUrl());
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // Reads the extras title, url, chapter (a serialized Chapter) and, below, detailUrl; the
        // list starts out holding just the passed chapter.
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        currentChapter = (Chapter) getIntent().getSerializableExtra("chapter");

        tv_title.setText(title);

        adapter = new ComicsReaderAdapter(null);
        adapter.addChapter(currentChapter);
        adapter.setOnItemChildClickListener((adapter, view, position) -> onChildClick(adapter, view, position));
        mRecyclerView.setAdapter(adapter);

        // Initial text is 1 over the adapter's item count, e.g. 21 rows gives 1/21, until
        // updateProgress replaces it with the titled form.
        tv_info.setText("1/"+adapter.getItemCount());

        // forUrl selects the parser for this url; onDestroy passes the same instance to
        // ComicsParser.unregister.
        parser = ComicsParser.forUrl(url);
        parser.setDetailUrl(getIntent().getStringExtra("detailUrl"));

        // Called once directly with a null tag; the same method also runs on every LOAD_DIRECTORY
        // event.
        loadDirectory(null);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        com.qmuiteam.qmui.util.QMUIStatusBarHelper.setStatusBarDarkMode(this);

        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        // Taps on the list reach onTap through TapListener.
        mRecyclerView.setTapListener(this);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // First visible position last reported, so progress only changes when the top row
            // changes.
            int lastFirstVisible = 0;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any drag hides the controls.
                if (RecyclerView.SCROLL_STATE_DRAGGING == newState){
                    hideControls();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // When the list cannot scroll further down, progress comes from the last row, so
                // the final page is shown at the end; otherwise the first visible row decides
                // chapter and page.
                if (!recyclerView.canScrollVertically(1)){
                    int[] page = adapter.getPageIndex(adapter.getItemCount() - 1);
                    currentChapter = adapter.getChapterAt(adapter.getItemCount() - 1);
                    updateProgress(page[0], page[1]);
                }
                else {
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    if (firstVisibleItem != lastFirstVisible) {
                        lastFirstVisible = firstVisibleItem;
                        int[] page = adapter.getPageIndex(firstVisibleItem);
                        currentChapter = adapter.getChapterAt(lastFirstVisible);
                        updateProgress(page[0], page[1]);
                    }
                }

                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Prefetches images from the last visible row onward on every scroll event.
                preloadImages(lastVisibleItem);

                // While scrolling down, the chapter of the last visible row becomes current, so a
                // placeholder chapter reached at the bottom triggers its load below.
                if (dy > 0){
                    currentChapter = adapter.getChapterAt(lastVisibleItem);
                }

                //上拉加载
                if (currentChapter.getState() == -1
                        || currentChapter.getState() == 1){
                    // States -1 and 1 start a load, but only for a url other than currentUrl;
                    // since openChapter sets currentUrl, a chapter is requested once here until
                    // another url has been requested.
                    if (!currentChapter.getUrl().equals(currentUrl)){
                        LogUtils.d("onScrolled: 开始加载："+currentChapter.getUrl());
                        openChapter(currentChapter.getUrl());
                    }
                }
            }
        });

    }

    /**
     * 预加载后续连续的图片
     */
    private void preloadImages(int lastVisibleItem){
        // Recurses through consecutive image rows (item type 1) and stops at the first non-image
        // row or the end of the list: last visible row 10, images at 11 to 14 and a chapter row at
        // 15 prefetches rows 10 to 14.
        if (adapter.getItemOrNull(lastVisibleItem) == null){
            return;
        }
        if (adapter.getItem(lastVisibleItem).getItemType() != 1){
            return;
        }
        ComicsImage image = (ComicsImage) adapter.getItem(lastVisibleItem);
        // 对远程图片进行预加载
        Fresco.getImagePipeline().prefetchToBitmapCache(
                ImageRequest.fromUri(image.getUrl()),
                AppContextHolder.getCallerContext());

        preloadImages(lastVisibleItem+1);
    }

    @Override
    protected void initListeners() {
    }

    /**
     * Only acts when the top bar is shown; both bars slide out by their own height over 300 ms and
     * the status bar is hidden again.
     */
    protected void hideControls(){
        if (ll_top.isShown()) {
            Animation animTop = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1);
            animTop.setDuration(300);

            Animation animBottom = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1);
            animBottom.setDuration(300);

            ll_top.startAnimation(animTop);
            ll_top.setVisibility(View.INVISIBLE);
            rl_bottom.startAnimation(animBottom);
            rl_bottom.setVisibility(View.INVISIBLE);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Unlike hideControls it runs without a visibility check, sliding both bars in from off-screen
     * and showing the status bar.
     */
    protected void showControls(){
        Animation animBottom = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);
        animBottom.setDuration(300);

        Animation animTop = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0);
        animTop.setDuration(300);

        rl_bottom.startAnimation(animBottom);
        rl_bottom.setVisibility(View.VISIBLE);
        ll_top.startAnimation(animTop);
        ll_top.setVisibility(View.VISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    protected void toggleControls() {
        if (ll_top.isShown()) {
            hideControls();
        }
        else{
            showControls();
        }
    }

    /**
     * Writes the current chapter's title, two spaces, then current/total: page 3 of 18 shows the
     * title followed by 3/18.
     */
    public void updateProgress(int current, int total){
        tv_info.setText(currentChapter.getTitle() + "  "+current+"/"+total);
    }

    @Override
    public void onTap(float x, float y) {
        // Splits the screen height into thirds. An open directory takes the tap first, and
        // shown controls are hidden next. The middle third toggles the controls. The outer thirds
        // scroll 4/5 of the display height over 200 ms: a 2000 px display moves 1600 px up or
        // down.
        int thirdHeight = com.blankj.utilcode.util.ScreenUtils.getScreenHeight()/3;
        if (directoryView.isShowing()){
            directoryView.hide();
            return;
        }
        if (ll_top.isShown()) {
            hideControls();
        }
        else if (y > thirdHeight && y < thirdHeight * 2){
            toggleControls();
        }
        else if (y < thirdHeight){
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
            mRecyclerView.smoothScrollBy(0, -size.y + size.y / 5, null, 200);
        }
        else if (y >= thirdHeight * 2){
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
            mRecyclerView.smoothScrollBy(0, size.y - size.y / 5, null, 200);
        }
    }

    /**
     * Wired through ComicsReadActivity_ViewBinding with debounced listeners.
     */
    @OnClick({R.id.btn_back, R.id.btn_prev, R.id.btn_next, R.id.btn_chapters})
    void viewClick(View v){
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_chapters:
                hideControls();
                // The directory is told the current chapter before it opens so it can mark the
                // reading position.
                directoryView.setCurrentReadChapter(currentChapter);
                directoryView.show();
                break;
            case R.id.btn_next:
                // Next and prev only show a toast when the neighbour is null, which keeps
                // switchChapter from dereferencing a missing chapter.
                if (CollectionUtils.isNull(currentChapter.getNext())){
                    ToastUtils.showShort("没有更新啦!");
                    return;
                }
                switchChapter(true);
                break;
            case R.id.btn_prev:
                if (CollectionUtils.isNull(currentChapter.getPrev())){
                    ToastUtils.showLong("正在阅读第一章!");
                    return;
                }
                switchChapter(false);
                break;
        }
    }

    /**
     * Runs on the main thread for LOAD_DIRECTORY events and once from initData. Without a detail
     * observable the directory shows its empty state; otherwise the chapter list is added to the
     * reader adapter and handed to directoryView with a click handler.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "LOAD_DIRECTORY")
    public void loadDirectory(String tag){
        if (parser.loadDetail() == null){
            directoryView.showEmpty();
            return;
        }
        parser.loadDetail().compose(bindLifecycle()).subscribe(new BaseObserver<ComicsParser>() {
            private void onChapterClick(BaseQuickAdapter adapter, View view, int position) {
                Chapter chapter = (Chapter) adapter.getItem(position);

                if (chapter == null){
                    return;
                }
                // Picking the chapter already being read does nothing.
                if (chapter.getUrl().equals(currentChapter.getUrl())){
                    return;
                }
                // Direction comes from chapter indexes: picking index 7 while reading index 3 puts
                // the placeholder at the end of the list, picking index 1 puts it at the start.
                forward = chapter.getIndex() > currentChapter.getIndex();
                showChapter(chapter.getUrl());
            }

            @Override
            public void onNext(ComicsParser parser) {
                // tv_title becomes null once the view binding's unbind has run, so a result
                // arriving after that is dropped.
                if (tv_title == null){
                    return;
                }
                tv_title.setText(parser.getTitle());
                adapter.addChapters(parser.getChapters());
                directoryView.set(parser, (adapter, view, position) -> onChapterClick(adapter, view, position));
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                directoryView.showEmpty();
            }

            @Override
            public void onFinally() {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes the directory, then hides the controls, and only then leaves the
        // screen.
        if (directoryView.isShowing()){
            directoryView.hide();
            return;
        }
        if (ll_top.isShown()){
            hideControls();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ComicsParser.unregister(parser);
        // agentWeb exists only if a paged chapter was opened.
        if (agentWeb != null) agentWeb.destroy();
    }

    /**
     * currentUrl is set before the WebView is created, so even if creation fails the scroll
     * listener does not request this url again.
     */
    private void loadUrl(String url) {
        currentUrl = url;
        createWebView();
        if (webView == null) {
            return;
        }
        webView.loadUrl(url);
    }

    /**
     * Must run after webView exists. Exposes this activity to page scripts as sd_cons, swaps
     * Android for iPhone and Mobile for an iOS identifier in the user agent, and stops the WebView
     * fetching network images; images are loaded by the reader through Fresco.
     */
    public void configureWebView() {
        webView.addJavascriptInterface(new JsInterface(this), "sd_cons");
        String newUserAgent = webView.getSettings().getUserAgentString();
        newUserAgent = newUserAgent.replace("Android", "iPhone")
                .replace("Mobile", "CPU iPhone OS 11_4_1 like Mac OS X");
        webView.getSettings().setUserAgentString(newUserAgent);
        webView.getSettings().setBlockNetworkImage(true);
        webView.setWebChromeClient(new WebChromeClient(){
            // Makes the HTML callback fire once per page load: set when progress first reaches
            // 100, cleared only when a later load reports under 80; progress from 80 to 99 leaves
            // it unchanged.
            boolean jsInjected = false;
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress >= 100){
                    if (!jsInjected){
                        jsInjected = true;
                        // The script passes the inner HTML of the html element to sd_cons.getHtml;
                        // the evaluateJavascript result callback does nothing.
                        agentWeb.getWebCreator().getWebView().evaluateJavascript("javascript:window.sd_cons.getHtml(document.getElementsByTagName('html')[0].innerHTML);", s -> {
                        });
                    }
                }
                else if (newProgress < 80){
                    jsInjected = false;
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failure of the chapter page itself shows a toast; errors from other
                // resources only go to LogUtils.e.
                if (currentUrl.equals(request.getUrl().toString())) {
                    ToastUtils.showShort("加载失败");
                }
                LogUtils.e("onReceivedError:" + request.getUrl().toString());
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load, so such a page never produces HTML.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Urls starting with intent or youku return false, so the WebView handles them
                // itself; all others take the default AgentWeb handling.
                if (url.startsWith("intent") || url.startsWith("youku")) {

                    return false;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    /**
     * Returns early when parser is null; otherwise the HTML is parsed under the currentUrl held at
     * the time of the call.
     */
    @Override
    public void onWebFinished(String html) {
        if (parser == null){
            return;
        }
        subscribeChapter(parser.parseChapter(html, currentUrl), currentUrl);
    }

    @Override
    public void onDrag(float dx, float dy) {

    }

    /**
     * The WebCallback actions below forward to ActivityActions with this activity as the context.
     */
    @Override
    public void openLink(String link) {
        ActivityActions.openLink(this, link);
    }

    @Override
    public void closeWindow() {
        ActivityActions.close(this);
    }

    @Override
    public void showMessage(String message) {
        ActivityActions.showToast(this, message);
    }

    @Override
    public void copyText(String text) {
        ActivityActions.copyToClipboard(this, text);
    }
}
