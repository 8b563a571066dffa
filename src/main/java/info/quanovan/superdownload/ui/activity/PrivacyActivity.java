package info.quanovan.superdownload.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import info.quanovan.superdownload.R;
import info.quanovan.superdownload.base.BaseActivity;
import info.quanovan.superdownload.util.prefs.PermissionSettings;

/**
 * Shown after the splash until the privacy text is agreed: agreeing stores it and opens the home
 * screen, disagreeing closes the app.
 */
public class PrivacyActivity extends BaseActivity {

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_privacy;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        findViewById(R.id.btn_agree).setOnClickListener(v -> {
            PermissionSettings.setAgreePrivacy(true);
            startActivity(new Intent(this, MainActivity.class));
            finish();
        });
        findViewById(R.id.btn_disagree).setOnClickListener(v -> finish());
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initListeners() {

    }
}
