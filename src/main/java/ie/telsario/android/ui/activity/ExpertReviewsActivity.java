/*
 * Shows the expert car reviews web page in a WebView with JavaScript enabled. It uses the app's
 * web view client, which is given the event bus, and closes when the action bar home button is
 * pressed.
 */
package ie.telsario.android.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import ie.telsario.android.ui.actionbar.ActionBarConfiguration;
import ie.telsario.android.ui.sell.ATWebViewClient;

import merlin.search.android.R;

public class ExpertReviewsActivity extends BaseEventActivity {

    @Override
    protected void doCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.web_activity);

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new ATWebViewClient(getEventBus()));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://reviews-site.example/car-reviews");

        ActionBarConfiguration actionBarConfiguration = new ActionBarConfiguration();
        // Switches off the remove option before the configuration is installed and the action bar
        // is configured from it.
        actionBarConfiguration.removeEnabled = false;
        setActionBarConfiguration(actionBarConfiguration);

        configureActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home: {
                finish();
                break;
            }

        }

        return super.onOptionsItemSelected(item);
    }
}
