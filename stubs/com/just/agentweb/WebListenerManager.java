// Stand-in for AgentWeb's WebListenerManager (com.just.agentweb): hands the WebView's downloads to a listener.
package com.just.agentweb;

import android.webkit.DownloadListener;
import android.webkit.WebView;

public interface WebListenerManager {

    WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener);
}
