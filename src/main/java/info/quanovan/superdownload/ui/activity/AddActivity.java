/*
 * Takes a link that another screen passes in as intent extras and queues it as a download task.
 * initData fills the two text fields from the extras, so it needs initViews to have looked them up
 * first. A click on the add button runs add(), which reads the possibly edited fields, checks the
 * scheme and builds a VideoCacheInfo. It then either hands the task to DownloadService straight
 * away or first sends a header request through HeadApi and saves only on a successful answer.
 */
package info.quanovan.superdownload.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.jeffmony.videocache.model.VideoCacheInfo;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import info.quanovan.superdownload.R;
import info.quanovan.superdownload.api.base.HeadApi;
import info.quanovan.superdownload.base.BaseActivity;
import info.quanovan.superdownload.base.BaseObserver;
import info.quanovan.superdownload.service.DownloadService;
import info.quanovan.superdownload.util.CollectionUtils;
import info.quanovan.superdownload.util.ToastUtils;

import retrofit2.Response;

/**
 * Adds a download: the url and name (extras "url", "title", "webSource") can be edited; with
 * "isCheckUrl" the url is first asked for its headers and refused unless it answers.
 */
public class AddActivity extends BaseActivity {
    EditText et_url;
    EditText et_name;
    /**
     * Kept from the intent and copied into every task this screen builds; it is never shown for
     * editing.
     */
    String webSource;
    /**
     * When false, add() skips the network check and saves at once.
     */
    boolean checkUrl;

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_add;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        QMUITopBarLayout topBar = findViewById(R.id.topBar);
        topBar.setTitle("添加下载");
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
        et_url = findViewById(R.id.et_url);
        et_name = findViewById(R.id.et_name);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        webSource = intent.getStringExtra("webSource");
        checkUrl = intent.getBooleanExtra("isCheckUrl", false);
        et_url.setText(url);
        // An empty or missing title falls back to the last path segment of the url, so the name
        // field is rarely blank.
        et_name.setText(CollectionUtils.isEmpty(title) ? nameOf(url) : title);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.btn_add).setOnClickListener(v -> add());
    }

    /** The last path segment of the url, e.g. "a.mp4" for "http://x/a.mp4?t=1". */
    private static String nameOf(String url) {
        // A null or empty url gives an empty name instead of failing in split().
        if (CollectionUtils.isEmpty(url)) {
            return "";
        }
        String[] split = url.split("\\?")[0].split("/");
        return split[split.length - 1];
    }

    private void add() {
        String url = et_url.getText().toString().trim();
        String name = et_name.getText().toString().trim();
        if (!(url.startsWith("http://") || url.startsWith("https://"))) {
            ToastUtils.showError("下载链接格式不正确");
            return;
        }
        VideoCacheInfo info = new VideoCacheInfo();
        info.setUrl(url);
        // A blank name falls back to nameOf(url). The chosen name then has "/" turned into "_" and
        // "|" into "!", so "a/b|c" is stored as "a_b!c".
        info.setTaskName((name.isEmpty() ? nameOf(url) : name).replace("/", "_").replace("|", "!"));
        info.setWebSource(webSource);
        if (!checkUrl) {
            save(info);
            return;
        }
        // The dialog stays up during the request and is closed in onFinally below, whichever way
        // the request ends.
        showLoadingDialog("正在检查链接...");
        new HeadApi().checkUrl(url)
                .compose(bindLifecycle())
                .subscribe(new BaseObserver<Response<Void>>() {
                    @Override
                    public void onNext(Response<Void> response) {
                        // Retrofit counts only 2xx codes as successful; a 404, for example, shows
                        // the code in the toast and keeps the screen open.
                        if (response.isSuccessful()) {
                            save(info);
                        } else {
                            ToastUtils.showError("下载链接无法访问: " + response.code());
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, int errorCode) {
                        ToastUtils.showError("下载链接无法访问");
                    }

                    @Override
                    public void onFinally() {
                        dismissLoadingDialog();
                    }
                });
    }

    private void save(VideoCacheInfo info) {
        // On false this method shows nothing and the screen stays open; any message is left to
        // DownloadService.add.
        if (DownloadService.add(this, info)) {
            ToastUtils.showSuccess("已添加到下载列表");
            finish();
        }
    }
}
