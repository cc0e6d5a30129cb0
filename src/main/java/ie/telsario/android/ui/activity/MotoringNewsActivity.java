/*
 * Shows a fixed motoring-news web page in a WebView with JavaScript enabled and an ATWebViewClient
 * wired to the event bus. No WebView state is saved, so each creation, including recreation, loads
 * the page again. The action bar has remove disabled, and home finishes the activity.
 */
package ie.telsario.android.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import ie.telsario.android.ui.actionbar.ActionBarConfiguration;
import ie.telsario.android.ui.sell.ATWebViewClient;

import merlin.search.android.R;

public class MotoringNewsActivity extends BaseEventActivity
{


    @Override
    protected void doCreate(final Bundle savedInstanceState)
    {
        setContentView(R.layout.web_activity);
        WebView webView = (WebView)this.findViewById(R.id.webview);
        webView.setWebViewClient(new ATWebViewClient(getEventBus()));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://mobile.site.example/news");

        final ActionBarConfiguration config = new ActionBarConfiguration();
        // Turns off the remove action before configureActionBar applies the configuration.
        config.removeEnabled = false;
        setActionBarConfiguration(config);
        configureActionBar();

    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        final int menuItemId = item.getItemId();
        if (menuItemId == android.R.id.home)
        {
            // Home finishes this activity; the item is still passed to the superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
