/*
 * A mostly static advice screen whose only behaviour is one button that sends the user to the
 * system battery-optimisation list. If no activity on the device handles that settings action, a
 * toast is shown instead of letting startActivity throw.
 */
package info.quanovan.superdownload.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import info.quanovan.superdownload.R;
import info.quanovan.superdownload.base.BaseActivity;
import info.quanovan.superdownload.util.ToastUtils;

/**
 * Advice for keeping downloads running in the background, with a way to the system's
 * battery-optimisation settings.
 */
public class DownloadOptimizationActivity extends BaseActivity {

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_download_optimization;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        QMUITopBarLayout topBar = findViewById(R.id.topBar);
        topBar.setTitle("下载优化");
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
    }

    /**
     * The screen has no data to load; all its content comes from the layout.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.btn_battery).setOnClickListener(v -> {
            try {
                // A settings action that some devices may not support, hence the catch below.
                startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
            } catch (ActivityNotFoundException e) {
                // ActivityNotFoundException is caught so a device without this settings screen
                // gets a message rather than a crash.
                ToastUtils.showError("无法打开系统设置");
            }
        });
    }
}
