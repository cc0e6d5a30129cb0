/*
 * Shows a fixed motoring-advice web page in a WebView with JavaScript and DOM storage enabled. On
 * recreation it restores the WebView from saved state rather than loading again, and
 * doSaveInstanceState writes that state. The home button finishes the activity.
 */
package ie.telsario.android.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import ie.telsario.android.ui.actionbar.ActionBarConfiguration;
import ie.telsario.android.ui.sell.ATWebViewClient;

import merlin.search.android.R;

public class MotoringAdviceActivity extends BaseEventActivity
{
    /**
     * Kept as a field so doSaveInstanceState can save the page state that doCreate restores.
     */
    private WebView webView;

    @Override
    protected void doCreate(final Bundle savedInstanceState)
    {
        setContentView(R.layout.web_activity);
        webView = (WebView)this.findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        if(savedInstanceState == null)
        {
            webView.loadUrl("https://mobile.site.example/motoringadvice");
        } else
        {
            // Restores the WebView's saved history and current page instead of starting over at
            // the first URL.
            webView.restoreState(savedInstanceState);
        }
        // ATWebViewClient gets the event bus so that link handling in the page can raise app
        // events.
        webView.setWebViewClient(new ATWebViewClient(getEventBus()));

        final ActionBarConfiguration config = new ActionBarConfiguration();
        // Disables the remove action in this screen's action bar before configureActionBar applies
        // the configuration.
        config.removeEnabled = false;
        setActionBarConfiguration(config);
        configureActionBar();

    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        final int menuItemId = item.getItemId();
        if (menuItemId == android.R.id.home)
        {
            // Home closes this activity, returning to whatever launched it; the item is still
            // passed to the superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void doSaveInstanceState(final Bundle outState)
    {
        super.doSaveInstanceState(outState);

        // Both are checked because the WebView is assigned only in doCreate.
        if(outState != null && webView != null)
        {
            webView.saveState(outState);
        }
    }

}
