// Stand-in for AgentWeb's WebViewClient (com.just.agentweb): the platform client; with
// OpenOtherPageWays.ASK a link to another app (not http/https) asks before leaving.
package com.just.agentweb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public class WebViewClient extends android.webkit.WebViewClient {

    Activity activity;
    DefaultWebClient.OpenOtherPageWays openOtherPageWays;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        String scheme = uri.getScheme();
        if (openOtherPageWays != DefaultWebClient.OpenOtherPageWays.ASK || activity == null
                || "http".equals(scheme) || "https".equals(scheme)) {
            return super.shouldOverrideUrlLoading(view, request);
        }
        new AlertDialog.Builder(activity)
                .setMessage("是否打开其他应用?")
                .setPositiveButton("打开", (dialog, which) -> {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
        return true;
    }
}
