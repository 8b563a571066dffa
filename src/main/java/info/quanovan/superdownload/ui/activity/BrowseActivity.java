/*
 * Hosts an in-app web browser built on AgentWeb and collects the media URLs that each page
 * requests, so the user can play or download them. Every request the WebView makes goes through
 * shouldInterceptRequest, which hands it to parseVideoUrl and isMediaRequest; both feed
 * addVideoUrl, which keeps a per-page list in videoUrlMap. The play and download buttons read that
 * list for the current page URL, then either start the embedded BrowserPlayer or open AddActivity,
 * showing a chooser when there are several entries. A JavaScript bridge named sd_cons sends page
 * data back through the WebCallback methods, such as onImagesFound and onChapterFound. The user
 * agent, image loading mode and search engine are read from BrowseSettings when the activity is
 * created, and are written back and applied live when the user changes them.
 */
package info.quanovan.superdownload.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.inputmethod.EditorInfo;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.IAgentWebSettings;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebListenerManager;
import com.just.agentweb.WebViewClient;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.umeng.umcrash.UMCrash;

import info.quanovan.superdownload.R;
import info.quanovan.superdownload.api.ParseApi;
import info.quanovan.superdownload.base.BaseActivity;
import info.quanovan.superdownload.base.BaseObserver;
import info.quanovan.superdownload.bean.BaseResponse;
import info.quanovan.superdownload.bean.BrowseHistory;
import info.quanovan.superdownload.bean.ImageData;
import info.quanovan.superdownload.bean.vimeo.VimeoConfig;
import info.quanovan.superdownload.parse.comics.Chapter;
import info.quanovan.superdownload.parse.comics.ComicsParser;
import info.quanovan.superdownload.ui.adapter.SimpleBrowseHistoryAdapter;
import info.quanovan.superdownload.ui.fragment.PreviewImageFragment;
import info.quanovan.superdownload.ui.view.BrowserPlayer;
import info.quanovan.superdownload.ui.view.DiVideoPlayer;
import info.quanovan.superdownload.ui.view.floatUtil.FloatWindow;
import info.quanovan.superdownload.ui.view.floatUtil.FloatingPlayer;
import info.quanovan.superdownload.util.AppContextHolder;
import info.quanovan.superdownload.util.CollectionUtils;
import info.quanovan.superdownload.util.ColorUtil;
import info.quanovan.superdownload.util.DialogUtils;
import info.quanovan.superdownload.util.ImageSaver;
import info.quanovan.superdownload.util.JsInterface;
import info.quanovan.superdownload.util.PlayerErrorHandler;
import info.quanovan.superdownload.util.SearchEngines;
import info.quanovan.superdownload.util.TipBar;
import info.quanovan.superdownload.util.ToastUtils;
import info.quanovan.superdownload.util.UrlUtils;
import info.quanovan.superdownload.util.WebCallback;
import info.quanovan.superdownload.util.dao.BrowseRepository;
import info.quanovan.superdownload.util.prefs.BrowseSettings;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

import tv.danmaku.ijk.media.exo2.ExoMediaSourceInterceptListener;
import tv.danmaku.ijk.media.exo2.ExoSourceManager;

/**
 * Implements WebCallback so the JsInterface registered on the WebView can deliver page data, and
 * PopupMenu.OnMenuItemClickListener for the long-press image menu.
 */
public class BrowseActivity extends BaseActivity implements View.OnClickListener, WebCallback, PopupMenu.OnMenuItemClickListener {

    /**
     * The three image loading modes are stored in BrowseSettings as these strings; the image mode
     * dialog maps positions 0, 1 and 2 to AUTO, END and NOT.
     */
    private static final String IMAGE_NOT_LOAD = "IMAGE_NOT_LOAD";
    private static final String IMAGE_END_LOAD = "IMAGE_END_LOAD";
    private static final String IMAGE_AUTO_LOAD = "IMAGE_AUTO_LOAD";

    @BindView(R.id.topBar)
    QMUITopBarLayout topbar;
    @BindView(R.id.fl_parent)
    FrameLayout fl_parent;
    @BindView(R.id.et_input)
    EditText et_input;
    @BindView(R.id.iv_html_icon)
    ImageView iv_html_icon;
    @BindView(R.id.rv_history)
    RecyclerView rv_history;
    @BindView(R.id.fl_history)
    FrameLayout fl_history;
    @BindView(R.id.iv_right)
    ImageView iv_right;

    @BindView(R.id.iv_back)
    ImageView iv_back;
    @BindView(R.id.iv_go)
    ImageView iv_go;
    @BindView(R.id.iv_play)
    ImageView iv_play;
    @BindView(R.id.iv_download)
    ImageView iv_download;
    @BindView(R.id.iv_more)
    ImageView iv_more;
    @BindView(R.id.view_mark)
    View view_mark;
    @BindView(R.id.fl_web_bottom_layout)
    FrameLayout fl_web_bottom_layout;
    @BindView(R.id.ll_bottom_bar)
    LinearLayout ll_bottom_bar;

    /**
     * Inflated at most once, by updateBottomBar, the first time a matching page finishes loading;
     * after that only the visibility of its container changes.
     */
    LinearLayout bottomMenuLayout;

    /**
     * Set by onReceivedTitle; used for the history record, the address bar text when it is not
     * focused, and the title extra of every activity this one starts.
     */
    private String pageTitle;
    /**
     * Set to true in onStop and back to false in onResume; onConfigurationChanged only forwards
     * rotation to the player while this is false.
     */
    boolean stopped; //是否处于停止前台状态

    // 存储多个video url
    Map<String, List<String>> videoUrlMap = new HashMap<>();
    // 存储结果 key: 当前页面url, value： video url

    AgentWeb agentWeb; // webview管理器

    /**
     * Created on the first focus of the address bar and reused afterwards, with only its list
     * replaced.
     */
    SimpleBrowseHistoryAdapter historyAdapter;
    /**
     * Each dialog is built lazily on first use and reused, except sslErrorDialog, which is rebuilt
     * for every SSL error.
     */
    MaterialDialog userAgentDialog, sourceDialog, imageLoadDialog, noVideoDialog, sslErrorDialog, unsupportedPageDialog;
    QMUIBottomSheet bottomSheetMenu;

    /**
     * Holds the view id (iv_play or iv_download) of the button that opened the video chooser, so
     * the chosen URL is played or downloaded to match.
     */
    private int pendingActionId; //在选择需要操作的视频弹窗 选择要操作的地址 用于播放/下载

    /**
     * Created on the first playInPlayer call and then kept; it is hidden rather than removed when
     * playback ends.
     */
    BrowserPlayer player;
    PopupMenu popupMenu;

    /**
     * Coordinates of the last ACTION_DOWN, recorded in dispatchTouchEvent; a long-press moves
     * view_mark to this point so the image popup menu appears where the finger is.
     */
    float touchX, touchY;

    /**
     * Stored user agent string; toSetting applies it to the WebView only when it is non-empty,
     * otherwise the WebView keeps its default.
     */
    String userAgent = BrowseSettings.getUserAgent();
    private String imageLoadMode = BrowseSettings.getImageSetting();
    /**
     * Set to the current page URL when an image menu item is picked; passed along with images so
     * they can be fetched with that referer.
     */
    private String referer = null;
    /**
     * Index into SearchEngines for the home page and search URL template; changed through the
     * source dialog and persisted in BrowseSettings.
     */
    int selectedSourceIndex = BrowseSettings.getSearchEnginePosition();

    /**
     * 检查是否适合当前网站
     */
    private boolean isSupportedPage() {
        // Returns false while no WebView exists yet; otherwise checks the host of the WebView's
        // current URL by substring, and the play and download buttons show unsupportedPageDialog
        // instead of acting when this returns false.
        if (agentWeb == null) return false;
        String url = agentWeb.getWebCreator().getWebView().getUrl();
        String host = UrlUtils.getHost(url);
        if (host.contains("youtube.com")) {
            return false;
        }
        if (host.contains("")) {
            return false;
        }
        if (host.contains("")) {
            return false;
        }
        if (host.contains("")) {
            return false;
        }
        return true;
    }


    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        // Layout resource that contains every @BindView target used below.
        return R.layout.activity_browser;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // A URL passed as the "openUrl" extra is the fallback; the intent's data URI, if any,
        // replaces it below.
        String openUrl = getIntent().getStringExtra("openUrl");

        rv_history.setLayoutManager(new LinearLayoutManager(this));

        // Returns the full data URI string when the activity was opened with a URI, otherwise
        // null.
        String urlFromIntent = getUrlFromIntent(getIntent());


        if (CollectionUtils.isNotEmpty(urlFromIntent)) openUrl = urlFromIntent;


        // The first loadUrl call builds the AgentWeb instance; until then agentWeb stays null and
        // most handlers return early.
        if (CollectionUtils.isNotEmpty(openUrl)) loadUrl(openUrl);

        // The address bar's IME action runs onSearchAction, which turns the typed text into a URL
        // or a search query.
        et_input.setOnEditorActionListener((v, actionId, event) -> onSearchAction(v, actionId, event));


        // Focus changes swap the address bar between the editable URL with the history overlay and
        // the page title.
        et_input.setOnFocusChangeListener((v, hasFocus) -> onInputFocusChange(v, hasFocus));

        fl_history.setOnClickListener(v -> onHistoryMaskClick(v));

        iv_right.setOnClickListener(v -> onRightIconClick(v));

        // webicon click
        iv_html_icon.setOnClickListener(this);

        // With nothing to open there is no WebView yet; the address bar is focused so the user can
        // type, and if it later loses focus in that state onInputFocusChange finishes the
        // activity.
        if (CollectionUtils.isEmpty(openUrl)) { // 初始先关注输入框
            // Posted so that focus and the keyboard are requested after the view has been attached
            // and laid out.
            et_input.post(() -> focusInput());
        }
    }

    /**
     * Shows the soft keyboard and moves focus to the address bar.
     */
    private void focusInput() {
        KeyboardUtils.showSoftInput();
        et_input.requestFocus();
    }


    /**
     * 输入区域右边的图标点击
     */
    private void onRightIconClick(View v) {
        // The tag is always set by updateRightIcon: 0 reloads the page, 1 stops the load in
        // progress, 2 clears the typed text.
        int tag = (int) v.getTag();
        switch (tag) {
            case 0:
                agentWeb.getUrlLoader().reload();
                break;
            case 1:
                agentWeb.getUrlLoader().stopLoading();
                break;
            case 2:
                et_input.setText("");
                break;
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initListeners() {

    }

    /**
     * Builds WebView settings that send every download the WebView starts to openAddActivity,
     * enable pinch zoom without on-screen zoom buttons, and apply the stored user agent and image
     * loading mode.
     */
    public IAgentWebSettings createWebSettings() {
        return new AbsAgentWebSettings() {
            @Override
            public WebListenerManager setDownloader(WebView webView, final DownloadListener downloadListener) {
                // The downloadListener passed in is not used; a new listener is registered that
                // forwards to onDownloadStart, so the download goes to AddActivity instead of
                // AgentWeb's own handling.
                return super.setDownloader(webView, (url, userAgent, contentDisposition, mimetype, contentLength) -> this.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength));
            }

            private void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Only the MIME type is logged; the URL alone is passed on, and the page URL and
                // title are added by openAddActivity.
                LogUtils.a("mimetype", mimetype);
                openAddActivity(url);
            }

            @Override
            protected void bindAgentWebSupport(AgentWeb agentWeb) {

            }

            @Override
            public IAgentWebSettings toSetting(WebView view) {
                IAgentWebSettings settings = super.toSetting(view);
                // Built-in zoom enables pinch gestures, and hiding the display controls keeps the
                // on-screen zoom buttons off.
                settings.getWebSettings().setBuiltInZoomControls(true);
                settings.getWebSettings().setDisplayZoomControls(false);
                // An empty stored user agent leaves the WebView's default string in place.
                if (CollectionUtils.isNotEmpty(userAgent)) {
                    settings.getWebSettings().setUserAgentString(userAgent);
                }
                // Image loading is configured before the first page loads, so the chosen mode
                // already applies to it.
                applyImageLoadMode(settings.getWebSettings());

                return settings;
            }
        };
    }

    /**
     * 加载url
     */
    private void loadUrl(String url) {
        // Once the WebView exists, later URLs are loaded into it, so one AgentWeb instance lives
        // for the whole activity.
        if (agentWeb != null) {
            agentWeb.getUrlLoader().loadUrl(url);
            return;
        }
        // First call: AgentWeb is attached to fl_parent filling it (-1 is MATCH_PARENT), given the
        // custom settings, chrome client and WebView client, and pointed at the URL; an empty URL
        // opens the home page of the selected search engine instead.
        agentWeb = AgentWeb.
                with(this)
                .setAgentWebParent(fl_parent, new FrameLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setWebView(new WebView(this))
                .setAgentWebWebSettings(createWebSettings())
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK) //打开其他应用时，弹窗咨询用户是否前往其他应用
                .setWebChromeClient(new WebChromeClient() {
                    // Makes the work at full progress run once per load, because progress can
                    // report 100 several times; it is reset when a new load reports under 20.
                    boolean scriptsInjected = false;

                    @Override
                    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                        boolean handled = super.onJsAlert(view, url, message, result);
                        ToastUtils.showInfo(message);
                        return handled;
                    }

                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        super.onProgressChanged(view, newProgress);
                        // At full progress the page is asked through the sd_cons bridge for its
                        // HTML and for the src of one iframe; the results come back through the
                        // bridge, not through the empty ValueCallbacks.
                        if (newProgress >= 100){
                            if (!scriptsInjected){
                                //注入js代码
                                agentWeb.getWebCreator().getWebView().evaluateJavascript("javascript:window.sd_cons.getHtml(document.getElementsByTagName('html')[0].innerHTML);", value -> {
                                });

                                // 解析网站页面html，找到点击某些iframe才下载真正解析下载的东西
                                agentWeb.getWebCreator().getWebView().evaluateJavascript("javascript: \nvar iframe = document.getElementById('m_yh_playfram');\nsd_cons.getVideoIframe(iframe.src)", value -> {

                                });
                                scriptsInjected = true;

                                // When nothing was collected for the exact current URL, the whole
                                // map is cleared, which drops entries of earlier pages too, and
                                // the play and download icons are shown disabled; otherwise they
                                // are shown enabled.
                                if (CollectionUtils.isEmpty(videoUrlMap.get(view.getUrl()))){
                                    videoUrlMap.clear();
                                    iv_html_icon.setImageResource(R.mipmap.ic_logo);
                                    iv_play.setImageResource(R.mipmap.ic_play_disabled);
                                    iv_download.setImageResource(R.mipmap.ic_download_disabled);
                                }else{
                                    // Guards against the bound views already being gone when this
                                    // callback arrives late.
                                    if (iv_play == null) return;
                                    iv_play.setImageResource(R.mipmap.ic_play);
                                    iv_download.setImageResource(R.mipmap.ic_download);
                                }
                                //注入js代码
                                agentWeb.getJsAccessEntrace().callJs("javascript:window.sd_cons.getHeaderHeight(document.getElementsByTagName('header')[0].offsetHeight);", value -> {
                                });

                                // State 0 shows the reload icon and makes a tap on it reload the
                                // page.
                                updateRightIcon(0);

                                // The back and forward icons are refreshed from the WebView's own
                                // history at the end of each load.
                                if (agentWeb.getWebCreator().getWebView().canGoBack()){
                                    iv_back.setImageResource(R.mipmap.barback_active);
                                }else{
                                    iv_back.setImageResource(R.mipmap.barback);
                                }
                                if (agentWeb.getWebCreator().getWebView().canGoForward()){
                                    iv_go.setImageResource(R.mipmap.bargo_active);
                                }else{
                                    iv_go.setImageResource(R.mipmap.bargo);
                                }

                                // The visit is recorded here with the final URL, and again in
                                // onReceivedTitle, so the entry has the title once it is known.
                                BrowseRepository.recordHistoryAsync(pageTitle, view.getUrl());

                                // Shows or hides the extra bottom menu for the page that has just
                                // loaded.
                                updateBottomBar(view.getUrl());

                            }

                        }else if( newProgress < 20){
                            // A new load has started: the flag is cleared for the coming 100 and
                            // the right icon becomes stop (state 1); progress between 20 and 99
                            // changes nothing here.
                            scriptsInjected = false;
                            updateRightIcon(1);
                        }
                    }

                    @Override
                    public void onReceivedIcon(WebView view, Bitmap icon) {
                        super.onReceivedIcon(view, icon);
                        // Replaces the default logo with the page's favicon; it is reset to the
                        // logo when a page finishes without any collected media.
                        iv_html_icon.setImageBitmap(icon);
                    }

                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        super.onReceivedTitle(view, title);
                        pageTitle = title;
                        // The title is not written while the user is editing the address bar, so
                        // their typing is not overwritten.
                        if (! et_input.hasFocus()){
                            et_input.setText(pageTitle);
                        }
                        BrowseRepository.recordHistoryAsync(pageTitle, view.getUrl());
                    }
                })
                .setWebViewClient(new WebViewClient() {

                    // Uses the WebView's current page URL as the key, so collected media is stored
                    // under the page the request came from.
                    private void checkVideoUrl(WebView view, String url) {
                        parseVideoUrl(view.getUrl(), url);
                    }

                    // Skips the work if the view or the bound buttons are gone, then files the URL
                    // under the current page.
                    private void addMediaUrl(WebView view, String url) {
                        if (view == null || iv_play == null) return;
                        String pageUrl = view.getUrl();
                        addVideoUrl(pageUrl, url);
                    }

                    // Hands a non-http URI to the system; if starting the activity throws, for
                    // example because no app can handle it, an error toast is shown instead.
                    private void openExternalApp(Uri uri, View view) {
                        try{
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            startActivity(intent);
                        }catch (Exception e){
                            e.printStackTrace();
                            ToastUtils.showError("没有可打开应用!");
                        }
                    }

                    @Override
                    public void onLoadResource(WebView view, String url) {
                        super.onLoadResource(view, url);
                        LogUtils.i("onLoadResource : ", url);
                    }

                    // In END_LOAD mode images were held back during the load, and they are turned
                    // on here once the page has finished.
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);

                        if (IMAGE_END_LOAD.equals(imageLoadMode)){
                            view.getSettings().setLoadsImagesAutomatically(true);
                        }
                        LogUtils.i("onPageFinished : ", url);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                    }

                    // The handler must get exactly one proceed or cancel; each button of the
                    // dialog calls one of them on the handler of this error.
                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        // 每次都重新创建弹窗, 让按钮作用于本次的 handler
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(BrowseActivity.this);
                        builder.content("遇到SSL错误, 是否继续加载？");
                        builder.positiveText("");
                        builder.onPositive((dialog, which) -> {
                            handler.proceed();
                        });
                        builder.negativeText("");
                        builder.onNegative((dialog, which) -> {
                            handler.cancel();
                        });
                        sslErrorDialog = builder.build();
                        sslErrorDialog.show();
                    }

                    // Called off the UI thread for every request, so all WebView and view work is
                    // posted to the UI thread before it touches videoUrlMap or the icons.
                    @Override
                    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                        String url = request.getUrl().toString();
                        LogUtils.i("shouldInterceptRequest : ", url,request.getRequestHeaders().toString());
                        // Every request URL, even ones filtered out below, is checked against the
                        // site-specific rules in parseVideoUrl.
                        view.post(() -> checkVideoUrl(view, url));
                        // The default response is always returned unchanged; requests are only
                        // observed, never blocked or replaced.
                        WebResourceResponse resourceResponse = super.shouldInterceptRequest(view, request);
                        // 过滤掉不需要的资源
                        if (shouldIgnoreResource(url)) return resourceResponse;
                        // Requests that pass the extension filter and look like media are added to
                        // the current page's list.
                        if (isMediaRequest(url, request)) {
                            iv_play.post(() -> addMediaUrl(view, url));
                        }
                        return resourceResponse;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        LogUtils.i("shouldOverrideUrlLoading : ", request.getUrl().toString());
                        Uri uri = request.getUrl();
                        if (!uri.toString().startsWith("http://") && !uri.toString().startsWith("https://")) {
                            TipBar tipBuilder = TipBar.make(view);
                            tipBuilder.setMessage("该网页请求打开外部应用");
                            tipBuilder.setAction("", ColorUtil.getColor(R.color.bs_primary), v -> {
                                openExternalApp(uri, v);
                            });
                            tipBuilder.setAnchorView(ll_bottom_bar);
                            tipBuilder.setDuration(0);
                            tipBuilder.show();
                            // Returning true stops the WebView from trying to load the non-web URI
                            // itself.
                            return true;
                        }
                        return super.shouldOverrideUrlLoading(view, request);
                    }
                })
                .createAgentWeb()
                .ready()
                .go(CollectionUtils.isEmpty(url) ? SearchEngines.getInstance().getHomeUrl(selectedSourceIndex) : url);

        // The bridge name must stay "sd_cons", because every injected script calls window.sd_cons
        // or sd_cons.
        agentWeb.getWebCreator().getWebView().addJavascriptInterface(new JsInterface(this), "sd_cons"); //添加js交互桥

        agentWeb.getWebCreator().getWebView().setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // The hit test describes the element under the long-press; its extra holds the
                // image URL for image types.
                WebView.HitTestResult result = ((WebView) v).getHitTestResult();
                int type = result.getType();
                result.getExtra();
                // view_mark is moved to the touch point recorded in dispatchTouchEvent, so the
                // popup menu anchored to it appears at the finger.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view_mark.getLayoutParams();
                layoutParams.topMargin = (int) touchY;
                layoutParams.leftMargin = (int) touchX;
                view_mark.setLayoutParams(layoutParams);
                // The hit test result is kept in the view's tag for onMenuItemClick, which runs
                // later.
                view_mark.setTag(result);
                // Only images, or images inside links, open the menu; other long-presses get the
                // WebView's normal behaviour.
                if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    view_mark.post(() -> showMenu());
                }
                // Returning false leaves the long-press unconsumed, so the WebView's default
                // handling still runs.
                return false;
            }

            private void showMenu() {
                showPopup(view_mark);
            }
        });

    }

    /**
     * Plays in the embedded player; any floating window is closed first by playInPlayer.
     */
    private void playVideo(String url) {
        playInPlayer(url);
    }

    /**
     * Entries may be a URL followed by the marker "BrowseActivity.class" and a quality label; if
     * any entry has the marker, only marked entries are listed, showing the label with the URL as
     * tag, otherwise every raw URL is shown. Example: "uBrowseActivity.class720P" is listed as
     * "720P" with tag "u".
     */
    private void showVideoChooser(List<String> urls) {
        QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(this);
        builder.setGravityCenter(true);
        builder.setTitle("请选择视频链接（一般选中最上面的）");
        builder.setSkinManager(QMUISkinManager.defaultInstance(this));
        builder.setAddCancelBtn(false);
        builder.setAllowDrag(true);
        builder.setNeedRightMark(false);
        builder.setOnSheetItemClickListener((dialog, itemView, position, tag) -> {
            onBottomSheetItemClick(dialog, itemView, position, tag);
        });
        boolean findSuccess = false;
        for (String item : urls) {
            if (item.contains("BrowseActivity.class")) {
                findSuccess = true;
                break;
            }
        }
        // Walks the list from the end, so the most recently collected URL is at the top of the
        // sheet.
        for (int i = urls.size() - 1; i >= 0; i--) {
            if (findSuccess) {
                String url = urls.get(i);
                if (url.contains("BrowseActivity.class")) {
                    String sp[] = urls.get(i).split("BrowseActivity.class");
                    builder.addItem(sp[1], sp[0]);
                }
            } else {
                builder.addItem(urls.get(i), urls.get(i));
            }
        }
        builder.build().show();
    }

    /**
     * The sheet item's tag is the bare URL; pendingActionId decides whether it is played or sent
     * to AddActivity.
     */
    private void onBottomSheetItemClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
        dialog.dismiss();
        if (pendingActionId == R.id.iv_play) {
            playVideo(tag);
        } else if (pendingActionId == R.id.iv_download) {
            openAddActivity(tag);
        }
    }

    /**
     * Sends the current page URL and the feedback type to the server; the request is bound to the
     * activity lifecycle and only shows a toast when it succeeds.
     */
    private void submitFeedback(String feedbackType) {
        String url = agentWeb.getWebCreator().getWebView().getUrl();
        new ParseApi()
                .reportError(url, feedbackType)
                .compose(bindLifecycle())
                .subscribe(new BaseObserver<BaseResponse>() {

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        ToastUtils.showSuccess("");
                    }

                    @Override
                    public void onFinally() {

                    }
                });
    }

    /**
     * States 1 and 2 show the same close icon but keep different tags, so a tap stops loading in
     * state 1 and clears the text in state 2.
     */
    private void updateRightIcon(int status) {
        iv_right.setTag(status);
        switch (status) {
            case 0:
                iv_right.setImageResource(R.mipmap.ic_reload);
                break;
            case 1:
                iv_right.setImageResource(R.mipmap.ic_close);
                break;
            case 2:
                iv_right.setImageResource(R.mipmap.ic_close);
                break;
        }
    }

    /**
     * Passes the media URL, the page title and the current page URL as "webSource"; used by the
     * download listener, the chooser and the single-URL download path.
     */
    private void openAddActivity(String url) {
        Intent intent = new Intent(this, AddActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", pageTitle);
        intent.putExtra("webSource", agentWeb.getWebCreator().getWebView().getUrl());
        startActivity(intent);
    }

    /**
     * Keeps one list per page URL in first-seen order, skips duplicates (adding the same URL twice
     * leaves one entry), and enables the play and download icons; callers run on the UI thread.
     */
    private void addVideoUrl(String pageUrl, String url) {
        List<String> videoUrls = videoUrlMap.get(pageUrl);
        if (CollectionUtils.isEmpty(videoUrls)) {
            videoUrls = new ArrayList<>();
            videoUrls.add(url);
        } else {
            if (!videoUrls.contains(url)) {
                videoUrls.add(url);
            }
        }
        videoUrlMap.put(pageUrl, videoUrls);
        iv_play.setImageResource(R.mipmap.ic_play);
        iv_download.setImageResource(R.mipmap.ic_download);
    }

    /**
     * AUTO loads images normally; END leaves network images unblocked but holds automatic loading
     * until onPageFinished turns it on; NOT disables both. Any other value leaves the settings
     * unchanged.
     */
    private void applyImageLoadMode(WebSettings webSettings) {
        switch (imageLoadMode) {
            case IMAGE_AUTO_LOAD:
                webSettings.setBlockNetworkImage(false);
                webSettings.setLoadsImagesAutomatically(true);
                break;
            case IMAGE_END_LOAD:
                webSettings.setLoadsImagesAutomatically(false);
                webSettings.setBlockNetworkImage(false);
                break;
            case IMAGE_NOT_LOAD:
                webSettings.setLoadsImagesAutomatically(false);
                webSettings.setBlockNetworkImage(true);
                break;
        }
    }


    /**
     * The menu is inflated once, anchored to the view passed on the first call, and then reused;
     * each show vibrates for 100 ms.
     */
    public void showPopup(View v) {
        if (popupMenu == null) {
            popupMenu = new PopupMenu(this, v);
            popupMenu.setGravity(Gravity.CENTER);
            popupMenu.setOnMenuItemClickListener(this);
            MenuInflater inflater = popupMenu.getMenuInflater();
            inflater.inflate(R.menu.menu_image_action_select, popupMenu.getMenu());
        }
        com.blankj.utilcode.util.VibrateUtils.vibrate(100L);
        popupMenu.show();
    }

    /**
     * 选择浏览设置UA
     */
    private boolean onUserAgentSelected(List<String> uaList, MaterialDialog dialog, View itemView, int position, CharSequence text) {
        // Position 0 appends the chosen entry to the system's default user agent; other positions
        // replace the "Android" and "Mobile" tokens of the default with the entry and also append
        // it.
        String defaultUa = WebSettings.getDefaultUserAgent(BrowseActivity.this);
        LogUtils.i(defaultUa + uaList.get(position));
        final String newUa;
        if (position == 0) {
            newUa = defaultUa + uaList.get(position);
        } else
            newUa = defaultUa.replace("Android", uaList.get(position))
                    .replace("Mobile", uaList.get(position)) + uaList.get(position);
        // With a live WebView the new string is applied and the page reloaded; otherwise it is
        // only stored and toSetting applies it when the WebView is created.
        if (agentWeb != null) {
            agentWeb.getAgentWebSettings().getWebSettings().setUserAgentString(newUa);
            agentWeb.getUrlLoader().reload();
        }
        userAgent = newUa;
        // The chosen position is appended to the stored string, and the UA dialog reads it back to
        // preselect its item.
        userAgent = userAgent + "" + position;
        BrowseSettings.setUserAgent(userAgent);
        return false;
    }

    /**
     * 历史item点击
     */
    private void onHistoryItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Opening a history entry hides the overlay and the keyboard and loads the URL, creating
        // the WebView if needed.
        BrowseHistory history = historyAdapter.getItem(position);
        if (history == null) return;
        fl_history.setVisibility(View.GONE);
        loadUrl(history.getUrl());
        et_input.clearFocus();
        KeyboardUtils.hideSoftInput(BrowseActivity.this);
    }

    /**
     * 历史遮罩点击
     */
    private void onHistoryMaskClick(View v) {
        // Tapping the dark area around the history list closes it and drops focus, which also puts
        // the page title back.
        fl_history.setVisibility(View.GONE);
        et_input.clearFocus();
        KeyboardUtils.hideSoftInput(BrowseActivity.this);
    }

    /**
     * 当地址栏焦点改变事件
     */
    private void onInputFocusChange(View v, boolean hasFocus) {
        // On focus the current URL replaces the title and is fully selected, so typing overwrites
        // it, and up to 50 history entries are shown under it.
        if (hasFocus) { // 获取到焦点
            if (agentWeb != null) {
                String url = agentWeb.getWebCreator().getWebView().getUrl();
                if (CollectionUtils.isNotEmpty(url)) {
                    et_input.setText(url);
                    et_input.selectAll();
                }
            }
            updateRightIcon(2);
            List<BrowseHistory> browseHistories = BrowseRepository.getHistory(50);
            // The adapter and its click listener are created once; later focus changes only
            // replace its list.
            if (historyAdapter == null) {
                historyAdapter = new SimpleBrowseHistoryAdapter(browseHistories);
                historyAdapter.setOnItemClickListener((adapter, view, position) -> onHistoryItemClick(adapter, view, position));
            } else {
                historyAdapter.setList(browseHistories);
            }
            rv_history.setAdapter(historyAdapter);
            fl_history.setVisibility(View.VISIBLE);
        } else {
            // With no WebView, nothing was ever opened, so leaving the address bar closes the
            // browser.
            if (agentWeb == null) {
                finish();
                return;
            }
            if (CollectionUtils.isNotEmpty(pageTitle)) et_input.setText(pageTitle);
            updateRightIcon(0);
        }
    }

    /**
     * 地址栏按钮回车
     */
    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO) {
            String inputStr = et_input.getText().toString().trim();
            if (inputStr.startsWith("http://") || inputStr.startsWith("https://"))
                loadUrl(inputStr);
            else {
                if (UrlUtils.isUrl(inputStr)) {
                    if (inputStr.contains("baidu"))
                        loadUrl("https://" + inputStr);
                    else
                        loadUrl("http://" + inputStr);
                } else
                    loadUrl(SearchEngines.getInstance().getSearchUrl(selectedSourceIndex).replace("{key}", inputStr));
            }
            et_input.clearFocus();
            fl_history.setVisibility(View.GONE);
            KeyboardUtils.hideSoftInput(BrowseActivity.this);
            // GO returns false after handling the input; any other IME action returns true.
            return false;
        }
        return true;
    }

    @Override
    public void onUrlSelected(String queryStr) {
        int searchEnginePosition = Integer.valueOf(queryStr);
    }

    /**
     * 底部按钮栏点击
     */
    private void onBottomLayoutClick(View v) {
        // Each child of the bottom menu carries the URL to open in its tag; an empty tag does
        // nothing.
        String extra = v.getTag().toString();
        if (CollectionUtils.isEmpty(extra)) return;
        loadUrl(extra);
    }

    /**
     * 根据页面地址显示或隐藏网页底部按钮栏
     */
    private void updateBottomBar(String url) {
        // The extra bottom menu is shown only when the URL starts with one fixed site prefix, and
        // hidden for every other page; any exception is sent to UMCrash as a custom log.
        if (CollectionUtils.isEmpty(url) || fl_web_bottom_layout == null) return;
        try {
            if (url.startsWith("https://web.age-spa.com")) {
                if (bottomMenuLayout == null) {
                    bottomMenuLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_web_bottom_menu, null);
                    fl_web_bottom_layout.addView(bottomMenuLayout);
                    // Every child of the inflated menu gets the same handler, which reads the
                    // target URL from the clicked child's tag.
                    for (int i = 0; i < bottomMenuLayout.getChildCount(); i++) {
                        bottomMenuLayout.getChildAt(i).setOnClickListener(v -> onBottomLayoutClick(v));
                    }
                }
                fl_web_bottom_layout.setVisibility(View.VISIBLE);
            } else {
                fl_web_bottom_layout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            UMCrash.generateCustomLog(e, "UmengException");
            e.printStackTrace();
        }
    }

    /**
     * 从intent中获取url
     */
    private String getUrlFromIntent(Intent intent) {
        // Only the intent's data URI is read; the whole URI string is returned unchanged.
        Uri data = intent.getData();
        if (data != null) {
            try {
                String scheme = data.getScheme();
                String host = data.getHost();
                String path = data.getPath();
                String text = "" + scheme + "\nhost: " + host + "\npath: " + path;
                String url = scheme + "://" + host + path;
                return data.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void finish() {
        // Passing 0 and 0 removes the exit animation.
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the down position is stored; the event is always passed on to the normal dispatch.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = ev.getX();
                touchY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 在网页上筛选到的图片
     */
    @Override
    public void onImagesFound(String images) {
        // Parses the string built by the show-all script: entries split on '|', each
        // "src^width^height". Example: "a.jpg^100^80|b.png^50^50|" gives two images of 100x80 and
        // 50x50; empty pieces are skipped.
        List<ImageData> imageList = new ArrayList<>();
        String[] split = images.split("\\|");
        for (String item : split) {
            if (CollectionUtils.isEmpty(item)) continue;
            String[] sp = item.split("\\^");
            String url = sp[0];
            int w = Integer.valueOf(sp[1]);
            int h = Integer.valueOf(sp[2]);
            ImageData imageData = new ImageData(url);
            imageData.setW(w);
            imageData.setH(h);
            // The referer is the page URL stored when the image menu was used, so the image viewer
            // can request the images with that referer.
            imageData.setReferer(referer);
            imageList.add(imageData);
        }
        Intent intent = new Intent(this, ShowAllImagesActivity.class);
        if (CollectionUtils.isNotEmpty(pageTitle))
            intent.putExtra("title", pageTitle);
        intent.putExtra("url", referer);
        intent.putExtra("images", (ArrayList<ImageData>) imageList);
        startActivity(intent);
    }


    /**
     * 打开漫画的章节
     */
    private void openComicChapter(String url) {
        // The parser is chosen from the current page URL; without a WebView, a page URL or a
        // matching parser, nothing happens.
        if (agentWeb == null || agentWeb.getWebCreator().getWebView() == null) return;
        String pageUrl = agentWeb.getWebCreator().getWebView().getUrl();
        if (CollectionUtils.isEmpty(pageUrl)) return;
        ComicsParser parser = ComicsParser.forUrl(pageUrl);
        if (parser == null) return;
        parser
                .parseChapter(url, null)
                .compose(bindLifecycle())
                .subscribe(new BaseObserver<Chapter>() {

                    @Override
                    public void onNext(Chapter chapter) {
                        ToastUtils.showSuccess("");
                        Intent intent = new Intent(BrowseActivity.this, ComicsReadActivity.class);
                        if (CollectionUtils.isNotEmpty(pageTitle))
                            intent.putExtra("title", pageTitle);
                        intent.putExtra("url", pageUrl);
                        intent.putExtra("chapter", chapter);
                        intent.putExtra("detailUrl", parser.getDetailUrl());
                        startActivity(intent);
                    }

                    @Override
                    public void onFinally() {

                    }
                });
    }

    /**
     * 漫画的章节地址被找到
     */
    @Override
    public void onChapterFound(String url) {
        // Switches to the UI thread before opening the chapter, because it reads the WebView's URL
        // and starts an activity.
        runOnUiThread(() -> {
            openComicChapter(url);
        });
    }

    /**
     * 是否该忽略当前资源
     */
    private boolean shouldIgnoreResource(String url) {
        // The query string is stripped before extensions are tested, so "s.css?v=2" ends in ".css"
        // and is ignored; the .html test uses the full URL.
        String urlWithoutQuery = url.split("\\?")[0]; // 链接中 ? 之后的要忽略
        if (url.endsWith(".html")) return true;
        else if (urlWithoutQuery.endsWith("")) return true;
        else if (urlWithoutQuery.endsWith(".css")) return true;
        else if (urlWithoutQuery.endsWith(".gif")) return true;
        else if (urlWithoutQuery.endsWith(".png")) return true;
        else if (urlWithoutQuery.endsWith(".jpg")) return true;
        else if (urlWithoutQuery.endsWith(".jpeg")) return true;
        else if (url.startsWith("https://api.bilibili.com/x/player/hls/master.m3u8")) return true; // 这个 url 不处理
        return false;
    }

    private boolean isMediaRequest(String url, WebResourceRequest request) {
        Map<String, String> map = request.getRequestHeaders();
        // A Range header starting with "bytes", such as "bytes=0-", marks a streamed media request
        // whatever the URL looks like.
        String range = map.get("Range");
        if (CollectionUtils.isNotEmpty(range) && range.startsWith("bytes")) { // 视频流
            return true;
        }
        String urlWithoutQuery = url.split("\\?")[0]; // 链接中 ? 之后的要忽略
        if (urlWithoutQuery.endsWith("")) return true;
        else if (urlWithoutQuery.endsWith("")) return true;
        else if (urlWithoutQuery.endsWith("")) return true;
        else if (urlWithoutQuery.endsWith("")) return true;
        return false;
    }

    /**
     * The positive button of the no-video dialog reports that no video was found on this page.
     */
    private void onNotGetClick(MaterialDialog dialog, DialogAction which) {
        submitFeedback("NOT_GET");
    }

    /**
     * The negative button of the no-video dialog reports that the video could not be downloaded.
     */
    private void onNotDownloadClick(MaterialDialog dialog, DialogAction which) {
        submitFeedback("NOT_DOWNLOAD");
    }

    @OnClick({R.id.iv_more, R.id.iv_go, R.id.iv_back, R.id.iv_play, R.id.iv_download})
    public void onBottomClick(View v) {
        switch (v.getId()) {
            case R.id.iv_more:
                // The more-actions sheet and its content are built once; every button in it is
                // routed to onClick.
                if (bottomSheetMenu == null) {
                    bottomSheetMenu = new QMUIBottomSheet.BottomGridSheetBuilder(this).build();
                    View view = LayoutInflater.from(this).inflate(R.layout.layout_browse_more_action, null);
                    view.findViewById(R.id.btn_bookmark).setOnClickListener(this);
                    view.findViewById(R.id.btn_history).setOnClickListener(this);
                    view.findViewById(R.id.btn_refresh).setOnClickListener(this);
                    view.findViewById(R.id.btn_downloadList).setOnClickListener(this);
                    view.findViewById(R.id.btn_user_agent).setOnClickListener(this);
                    view.findViewById(R.id.btn_close_browse).setOnClickListener(this);
                    view.findViewById(R.id.btn_img_load_mode).setOnClickListener(this);
                    view.findViewById(R.id.btn_select_source).setOnClickListener(this);
                    bottomSheetMenu.addContentView(view);
                }
                // Showing is skipped if the sheet is already open or the activity is finishing or
                // destroyed.
                if (bottomSheetMenu.isShowing() || isFinishing() || isDestroyed())
                    return;
                bottomSheetMenu.show();
                break;
            case R.id.iv_go:
                if (agentWeb != null && agentWeb.getWebCreator().getWebView().canGoForward()){
                    agentWeb.getWebCreator().getWebView().goForward();
                }
                break;
            case R.id.iv_back:
                // agentWeb.back goes back in the WebView's history.
                if (agentWeb != null) agentWeb.back();
                break;
            case R.id.iv_play:
            case R.id.iv_download:
                // Play and download share one path: refuse on unsupported hosts, then act on the
                // media URLs collected for the current page.
                if (!isSupportedPage()) {
                    if (unsupportedPageDialog == null) {
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                        builder.content("");
                        builder.positiveText("");

                        unsupportedPageDialog = builder.build();
                    }
                    unsupportedPageDialog.show();
                    break;
                }
                List<String> urls = getVideoUrls();
                // With nothing collected, a dialog asks the user to start playback first and
                // offers the two feedback reports.
                if (CollectionUtils.isEmpty(urls)) { //  未发现任何url
                    if (noVideoDialog == null) {
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                        builder.title("");
                        builder.content("未识别到视频地址, 请先尝试点击播放按钮! \n" + "若无法获取到该网站视频或者无法成功下载请点击下面按钮反馈给我！");
                        builder.positiveText("");
                        builder.onPositive((dialog, which) -> onNotGetClick(dialog, which));
                        builder.neutralText("");
                        builder.negativeText("");
                        builder.onNegative((dialog, which) -> onNotDownloadClick(dialog, which));
                        noVideoDialog = builder.build();
                    }
                    noVideoDialog.show();
                    break;
                } else if (urls.size() == 1) {
                    // A single entry is used directly after dropping any quality label:
                    // "uBrowseActivity.class720P" becomes "u".
                    String url = urls.get(0);
                    if (url.contains("BrowseActivity.class")){
                        url = url.split("BrowseActivity.class")[0];
                    }
                    if (v.getId() == R.id.iv_play) {
                        playVideo(url);
                    } else {
                        openAddActivity(url);
                        break;
                    }
                } else { // 有多个视频链接 选择
                    // The pressed button is remembered so the choice made in the sheet plays or
                    // downloads to match.
                    pendingActionId = v.getId();
                    showVideoChooser(urls);
                }
                break;
        }

    }

    /**
     * Returns null when there is no WebView or page URL; lookups use the exact current URL string,
     * the same key addVideoUrl stored entries under.
     */
    private List<String> getVideoUrls() {
        if (videoUrlMap == null) return null;
        if (agentWeb == null || agentWeb.getWebCreator().getWebView() == null) return null;
        String pageUrl = agentWeb.getWebCreator().getWebView().getUrl();
        if (CollectionUtils.isEmpty(pageUrl)) return null;
        return videoUrlMap.get(pageUrl);
    }

    @Override
    public void onClick(View v) {
        // Handles the more-actions sheet buttons and the favicon tap; whatever was tapped, an open
        // sheet is dismissed at the end.
        switch (v.getId()) {
            case R.id.btn_bookmark:
                if (agentWeb == null) break;
                Intent addIntent = new Intent(this, AddBrowseTagActivity.class);
                addIntent.putExtra("url", agentWeb.getWebCreator().getWebView().getUrl());
                addIntent.putExtra("title", pageTitle);
                startActivity(addIntent);
                break;
            case R.id.btn_select_source:
            case R.id.iv_html_icon:
                // The engine list dialog is built once; the selected index is set again before
                // each show, and a choice is stored both in the field and in BrowseSettings.
                if (sourceDialog == null) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                    builder.items(SearchEngines.getInstance().getNames());
                    builder.itemsCallbackSingleChoice(selectedSourceIndex, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                            selectedSourceIndex = position;
                            BrowseSettings.setSearchEnginePosition(position);
                            return false;
                        }
                    });
                    sourceDialog = builder.build();
                }
                sourceDialog.setSelectedIndex(selectedSourceIndex);
                sourceDialog.show();
                break;
            case R.id.btn_history:
                startActivity(new Intent(this, HistoryActivity.class));
                break;
            case R.id.btn_downloadList:
                startActivity(new Intent(this, DownloadListActivity.class));
                break;
            case R.id.btn_user_agent:
                if (userAgentDialog == null) {
                    // Each UA array entry is "label|agent", split on '|'; the labels are shown as
                    // items and the agents are passed to onUserAgentSelected by position.
                    String[] items = getResources().getStringArray(R.array.UA);
                    List<String> icons = new ArrayList<>();
                    List<String> uas = new ArrayList<>(); // ua
                    for (String item : items) {
                        String[] parts = item.split("\\|");
                        icons.add(parts[0]);
                        uas.add(parts[1]);
                    }

                    MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                    builder.content("提示：部分网站视频只能看前几分钟并提示打开APP看全片，这种情况一般切换到电脑UA即可完整播放(还可以换清晰度~)");

                    builder.items(icons);
                    builder.itemsCallbackSingleChoice(0, (dialog, itemView, position, text) -> onUserAgentSelected(uas, dialog, itemView, position, text));
                    userAgentDialog = builder.build();
                }
                // The preselected item comes from the number after "&&" in the stored string;
                // without that part, item 0 is selected.
                if (CollectionUtils.isEmpty(userAgent)) {
                    userAgentDialog.setSelectedIndex(0);
                } else {
                    String[] parts = userAgent.split("&&");
                    if (parts.length > 1) {
                        userAgentDialog.setSelectedIndex(Integer.valueOf(parts[1]));
                    } else {
                        userAgentDialog.setSelectedIndex(0);
                    }
                }
                userAgentDialog.show();
                break;
            case R.id.btn_close_browse:
                finish();
                break;
            case R.id.btn_img_load_mode:
                if (imageLoadDialog == null) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(BrowseActivity.this);
                    builder.title("");
                    builder.items("", "网页加载成功后",
                            "");
                    builder.itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                            // Positions 0, 1 and 2 map to AUTO, END and NOT; the mode is stored,
                            // applied to the live WebView and the page reloaded so it takes
                            // effect.
                            switch (position) {
                                case 0:
                                    imageLoadMode = IMAGE_AUTO_LOAD;
                                    break;
                                case 1:
                                    imageLoadMode = IMAGE_END_LOAD;
                                    break;
                                case 2:
                                    imageLoadMode = IMAGE_NOT_LOAD;
                                    break;
                            }
                            BrowseSettings.setImageSetting(imageLoadMode);
                            if (agentWeb == null) return false;
                            applyImageLoadMode(agentWeb.getAgentWebSettings().getWebSettings());

                            agentWeb.getUrlLoader().reload();
                            return false;
                        }
                    });

                    imageLoadDialog = builder.build();
                }
                // The selection is set again from the current mode each time; any mode that is not
                // AUTO or END shows position 2.
                imageLoadDialog.setSelectedIndex(IMAGE_AUTO_LOAD.equals(imageLoadMode) ? 0 : (IMAGE_END_LOAD.equals(imageLoadMode) ? 1 : 2));
                imageLoadDialog.show();
                break;
            case R.id.btn_refresh:
                if (agentWeb != null) agentWeb.getUrlLoader().reload();
                break;
        }
        if (bottomSheetMenu != null && bottomSheetMenu.isShowing()) {
            bottomSheetMenu.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rotation is handed to the player only when it has prepared a video and the activity is
        // in the foreground.
        super.onConfigurationChanged(newConfig);

        //如果旋转了就全屏
        if (player != null && player.getPrepared() && !stopped) {
            player.handleConfigurationChanged(this, newConfig, true, true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled in order: the player (fullscreen), a GSY fullscreen window, the history
        // overlay, WebView history, and only then finishing.
        if (player != null && player.handleBackPressed()) {
            return;
        }

        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }

        if (fl_history.getVisibility() == View.VISIBLE) {
            fl_history.setVisibility(View.GONE);
            et_input.clearFocus();
            return;
        }

        if (agentWeb != null && agentWeb.back()) {
            return;
        }

        finish();
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onHtmlReceived(String html) {

    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed, the WebView destroyed and the player released; the global
        // ExoSourceManager listener is cleared because the anonymous one set in setupPlayer holds
        // a reference to this activity.
        DialogUtils.dismissAll(userAgentDialog, sourceDialog, imageLoadDialog, bottomSheetMenu, sslErrorDialog);
        if (agentWeb != null) agentWeb.destroy();
        if (player != null) player.releasePlayer();
        ExoSourceManager.setExoMediaSourceInterceptListener(null);
        super.onDestroy();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The hit test stored in view_mark's tag by the long-press handler gives the image URL,
        // and the current page URL is stored as the referer.
        WebView.HitTestResult hitTestResult = (WebView.HitTestResult) view_mark.getTag();

        referer = agentWeb.getWebCreator().getWebView().getUrl();
        switch (item.getItemId()) {
            case R.id.save:
                ImageSaver.downloadImage(this, hitTestResult.getExtra(), referer);
                break;
            case R.id.preview:
                PreviewImageFragment.newInstance( new ImageData(hitTestResult.getExtra(), referer)).showIn(this);
                break;
            case R.id.showAll:
                // The script joins every img as "src^naturalWidth^naturalHeight|" and passes the
                // string to sd_cons.getAllImages, in the format onImagesFound parses.
                agentWeb.getWebCreator().getWebView().evaluateJavascript("javascript: \n" +
                        "var images = document.getElementsByTagName('img');\n" +
                        "    var str = ''\n" +
                        "for (var i=0; i<images.length; i++){\n" +
                        "        str = str + images[i].src + '^'+images[i].naturalWidth+ '^'+images[i].naturalHeight + '|'\n" +
                        "    }" +
                        "sd_cons.getAllImages(str)",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                            }
                        });
                break;
        }
        return false;
    }

    @Override
    protected void onPause() {
        if (agentWeb != null) {
            // Pauses the WebView while the activity is in the background.
            agentWeb.getWebCreator().getWebView().onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (agentWeb != null) {
            agentWeb.getWebCreator().getWebView().onResume();
        }
        // Clearing the flag lets rotation reach the player again, and playback is resumed.
        stopped = false;
        if (player != null) {
            player.onVideoResume(false);
        }
    }


    @Override
    protected void onStop() {
        // A playing video is paused when the activity leaves the screen; the flag is set after the
        // superclass call.
        if (player != null && player.isInPlayingState()) {
            player.onVideoPause();
        }
        super.onStop();
        stopped = true;
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "PLAY_ERROR")
    public void playError(ExoPlaybackException e) {
        // Playback errors posted on the event bus with tag "PLAY_ERROR" are handled on the main
        // thread.
        PlayerErrorHandler.handle(e, false);
    }

    /**
     * 选择历史记录,打开网页
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "SELECT_BROWSE_TAG")
    public void selectHistoryItem(BrowseHistory item) {
        // A bookmark or history entry chosen elsewhere arrives on the event bus and is opened
        // here.
        loadUrl(item.getUrl());
    }


    private void playInPlayer(String url) {
        // The floating window is closed first so only one player is active; the embedded player is
        // as wide as the screen and 0.5625 as tall (16:9, e.g. 1080 px wide gives 607 px), added
        // on top of the web content.
        FloatWindow.destroy();
        if (player == null) {
            player = new BrowserPlayer(this);
            FrameLayout.LayoutParams coverLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    (int) (com.blankj.utilcode.util.ScreenUtils.getScreenWidth() * 0.5625));
            fl_parent.addView(player, coverLp);
            setupPlayer(player);
        } else {
            player.setVisibility(View.VISIBLE);
        }
        LogUtils.d("playUrl:" + url);
        // The same URL is passed as both play arguments, together with the page title and the
        // lifecycle binding.
        player.play(url, url, pageTitle, bindLifecycle());

    }

    private void setupPlayer(BrowserPlayer player) {
        // Installs a process-wide source interceptor, so every ExoPlayer source built by GSY gets
        // a data source with a Chrome user agent and cross-protocol redirects allowed, choosing an
        // HLS or progressive source from the URL.
        ExoSourceManager.setExoMediaSourceInterceptListener(new ExoMediaSourceInterceptListener() {

            private DataSource.Factory createDataSourceFactory() {
                DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory();
                httpDataSourceFactory.setUserAgent(Util.getUserAgent(AppContextHolder.getContext(), "Chrome"));
                httpDataSourceFactory.setAllowCrossProtocolRedirects(true);

                return new DefaultDataSourceFactory(AppContextHolder.getContext(), httpDataSourceFactory);
            }

            @Override
            public MediaSource getMediaSource(String dataSource, boolean preview, boolean cacheEnable, boolean isLooping, File cacheDir) {
                if (dataSource.contains("")){
                    return new HlsMediaSource.Factory(createDataSourceFactory()).createMediaSource(MediaItem.fromUri(Uri.parse(dataSource)));
                }else {
                    return new ProgressiveMediaSource.Factory(createDataSourceFactory()).createMediaSource(MediaItem.fromUri(Uri.parse(dataSource)));
                }
            }

            @Override
            public DataSource.Factory getHttpDataSourceFactory(String userAgent, TransferListener transferListener, int connectTimeout, int readTimeout, Map<String, String> headers, boolean allowCrossProtocolRedirects) {
                return null;
            }

        });

        // Show type 0 is GSY's default video scaling.
        GSYVideoType.setShowType(0);

        player.setShowFullAnimation(false);
        player.setFullHideStatusBar(false);
        // The seek ratio scales how far a swipe seeks; touch gestures are enabled only in
        // fullscreen.
        player.setSeekRatio(10);
        player.setIsTouchWiget(false);
        player.setIsTouchWigetFull(true);
        player.setReleaseWhenLossAudio(false);
        player.setDismissControlTime(4000); // 4秒
        player.setNeedShowWifiTip(false);
        // Entering fullscreen pauses the WebView so the page does not keep running behind the
        // video; leaving fullscreen resumes it.
        player.setEventListener(new DiVideoPlayer.EventListener() {
            @Override
            public void onFullscreenChange(boolean fullscreen) {
                if (agentWeb == null ||  agentWeb.getWebCreator() == null || agentWeb.getWebCreator().getWebView() == null) return;
                if (fullscreen){
                    agentWeb.getWebCreator().getWebView().onPause();
                }else{
                    agentWeb.getWebCreator().getWebView().onResume();
                }
            }

            @Override
            public void onComplete() {
            }
        });

        player.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In fullscreen the back button exits fullscreen through onBackPressed; otherwise
                // playback stops, the player is released and hidden, and any floating window is
                // closed.
                if (player == null) return;
                if (player.isIfCurrentIsFullscreen()) {
                    onBackPressed();
                } else {
                    player.stopPlayback(false);
                    player.releasePlayer();
                    player.setVisibility(View.GONE);
                    FloatWindow.destroy();
                }
            }
        });

    }

    /**
     *画中画
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "ENTER_PIP")
    public void smallPlayer(String empty) {
        // Moves playback to a floating window: a FloatingPlayer set up the same way plays the
        // current URL, and the embedded player is released and hidden.
        FloatingPlayer floatingPlayer = new FloatingPlayer(this);
        setupPlayer(floatingPlayer);

        floatingPlayer.play(player.getCurrentPlayUrl(), player.getCurrentPlayUrl(), pageTitle, bindLifecycle());

        player.releasePlayer();
        player.setVisibility(View.GONE);
        FloatWindow.Builder builder = FloatWindow.with(AppContextHolder.getContext());
        builder.setView(floatingPlayer);
        builder.setWidth(0, 0.7f);
        // 0.39374998 equals 0.7 × 0.5625, so with the same first argument as the width the
        // floating window keeps the 16:9 shape of the embedded player.
        builder.setHeight(0, 0.39374998f);
        builder.setX(0, 0.5f);
        builder.setY(1, 0.6f);
        builder.setMoveType(3);
        builder.setDesktopShow(false);
        builder.setMoveStyle(500L, new BounceInterpolator());
        builder.build();
        FloatWindow.get().show();

    }


    private void parseVideoUrl(String pageUrl, String url) {
        // Applies site-specific rules chosen by the page host; empty inputs are ignored.
        if (CollectionUtils.isEmpty(pageUrl) || CollectionUtils.isEmpty(url)) return;

        // For the first host branch, a URL containing "master.m3u8" is split around it and rebuilt
        // into labelled quality entries, from 240P up to 1080P depending on which condition
        // matches.
        if (pageUrl.contains("pornhub.com")){
            if ( url.contains("master.m3u8")){
                String[] strings = url.split("master.m3u8");
                if (url.contains("")){
                    addVideoUrl(pageUrl, strings[0] + "" +strings[1]+ "BrowseActivity.class" + "240P");
                    addVideoUrl(pageUrl, strings[0] + "" +strings[1]+ "BrowseActivity.class" + "480P");
                    addVideoUrl(pageUrl, strings[0] + "" +strings[1]+ "BrowseActivity.class" + "720P");
                    addVideoUrl(pageUrl, strings[0] + "" +strings[1]+ "BrowseActivity.class" + "1080P");
                }else if (url.contains("")){
                    addVideoUrl(pageUrl, strings[0] + "" +strings[1]+ "BrowseActivity.class" + "240P");
                    addVideoUrl(pageUrl, strings[0] + "" +strings[1]+ "BrowseActivity.class" + "480P");
                    addVideoUrl(pageUrl, strings[0] + "" +strings[1]+ "BrowseActivity.class" + "720P");
                }else if (url.contains("")){
                    addVideoUrl(pageUrl, strings[0] + "" +strings[1]+ "BrowseActivity.class" + "240P");
                    addVideoUrl(pageUrl, strings[0] + "" +strings[1]+ "BrowseActivity.class" + "480P");
                }else if (url.contains("")){
                    addVideoUrl(pageUrl, strings[0] + "" +strings[1]+ "BrowseActivity.class" + "240P");
                }
            }
        }else if (pageUrl.contains("vimeo.com")){
            // For vimeo pages, a player config request is fetched again through ParseApi on an IO
            // thread; the result is handled on the main thread, where each progressive file is
            // added.
            if (url.contains("https://player.vimeo.com/video") && url.contains("/config?")) {
                new ParseApi()
                        .parseUrl(url)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(vimeoConfig -> {
                            addProgressiveVideos(pageUrl, vimeoConfig);
                        })
                        .subscribeOn(Schedulers.io())
                        .compose(lifecycleProvider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(new BaseObserver<VimeoConfig>() {
                            @Override
                            public void onNext(VimeoConfig vimeoConfig) {

                            }

                            @Override
                            public void onFinally() {

                            }
                        });
            }
        }else{
            // For other pages, only requests whose URL contains a fixed media API path are added
            // directly.
            if (pageUrl.contains("") && url.contains("api/app/media/m3u8/av")){
                addVideoUrl(pageUrl, url);
            }
        }
    }

    /**
     * Declared to throw Throwable so it can be called inside the doOnNext consumer.
     */
    private void addProgressiveVideos(String pageUrl, VimeoConfig vimeoConfig) throws Throwable{
        for (VimeoConfig.VimeoRequest.VimeoFiles.VimeoProgressiveFile file : vimeoConfig.getRequest().getFiles().getProgressive()){
            // Each file is stored as URL + marker + quality, e.g. "u" with "720p" gives
            // "uBrowseActivity.class720p", which the chooser lists as "720p".
            String videoUrl = file.getUrl() + "BrowseActivity.class" + file.getQuality();
            addVideoUrl(pageUrl, videoUrl);
        }
    }
}
