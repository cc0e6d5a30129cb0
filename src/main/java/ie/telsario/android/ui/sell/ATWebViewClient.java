/*
 * Drives page-load feedback for a WebView and catches one kind of link. A link whose host contains
 * a marker domain raises a global navigation event instead of being loaded. Each load shows a
 * spinner and hides the retry button. A load error shows a toast and the retry button, and SSL
 * errors cancel the load. The spinner and retry views are looked up by id through the WebView's
 * parent, so they only react when that parent holds them.
 */
package ie.telsario.android.ui.sell;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.service.event.EventBus;

import merlin.search.android.R;

import org.apache.commons.lang3.StringUtils;

public class ATWebViewClient extends WebViewClient {

    /**
     * Used only to raise the global navigation event for intercepted links.
     */
    private EventBus eventBus;

    public ATWebViewClient(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Blank URLs fall through to false, so the WebView loads them itself.
        if (StringUtils.isNotBlank(url)) {
            String host = Uri.parse(url).getHost();
            if (StringUtils.contains(host, "backtoapp.com")) {
                eventBus.activateSystemEvent(SystemEvent.OPEN_GLOBAL_NAV);
                // Returning true marks the URL as handled, so the WebView does not load it.
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        setSpinnerVisibility(view, View.VISIBLE);
        // A new load hides any retry button left over from an earlier error.
        setRetryButtonVisibility(view, View.GONE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        setSpinnerVisibility(view, View.GONE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Context context = view.getContext();
        if (context != null) {
            Toast.makeText(context, getErrorMessage(errorCode), Toast.LENGTH_SHORT).show();
            // The retry button stays visible until the next onPageStarted hides it.
            setRetryButtonVisibility(view, View.VISIBLE);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Never load a page whose certificate failed validation.
        handler.cancel();
    }

    private void setRetryButtonVisibility(WebView view, int visibility) {
        // The cast assumes the parent is a View. A detached WebView, or a parent without the view,
        // makes this a no-op.
        View parent = (View) view.getParent();
        if (parent != null) {
            View retryView = parent.findViewById(R.id.retryView);
            if (retryView != null) {
                retryView.setVisibility(visibility);
            }
        }
    }

    private void setSpinnerVisibility(WebView view, int visibility) {
        View parent = (View) view.getParent();
        if (parent != null) {
            View spinner = parent.findViewById(R.id.searchPerformSpinner);
            if (spinner != null) {
                spinner.setVisibility(visibility);
            }
        }
    }

    /**
     * Host lookup failures get the no-connection message. Every other error code gets the general
     * connection message.
     */
    private int getErrorMessage(int errorCode) {
        switch (errorCode) {
            case ERROR_HOST_LOOKUP:
                return R.string.no_connection_message;
            default:
                return R.string.webview_general_connection_error;
        }
    }
}
