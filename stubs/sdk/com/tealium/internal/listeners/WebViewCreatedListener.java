// Stand-in for com.tealium.internal.listeners.WebViewCreatedListener (Tealium library, not served
// here).
package com.tealium.internal.listeners;

import android.webkit.WebView;

public interface WebViewCreatedListener {

    void onWebViewCreated(WebView webView);
}
