/*
 * Loads the privacy policy web page into a WebView with JavaScript enabled and an ATWebViewClient
 * wired to the event bus; MainActivity starts it on LAUNCH_PRIVACY_POLICY. Each creation loads the
 * page again, and the home button finishes the activity.
 */
package ie.telsario.android.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import ie.telsario.android.ui.actionbar.ActionBarConfiguration;
import ie.telsario.android.ui.sell.ATWebViewClient;

import merlin.search.android.R;

public class PrivacyPolicyActivity extends BaseEventActivity
{


    @Override
    protected void doCreate(final Bundle savedInstanceState)
    {
        setContentView(R.layout.web_activity);
        WebView webView = (WebView)this.findViewById(R.id.webview);
        // Link handling in the page is routed through ATWebViewClient, which gets the event bus.
        webView.setWebViewClient(new ATWebViewClient(getEventBus()));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://mobile.site.example/index.cfm?fuseaction=privacy");
        final ActionBarConfiguration config = new ActionBarConfiguration();
        config.setTitle("Privacy Policy");

    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        final int menuItemId = item.getItemId();
        if (menuItemId == android.R.id.home)
        {
            // Home finishes this activity, returning to MainActivity; the item is still passed to
            // the superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
