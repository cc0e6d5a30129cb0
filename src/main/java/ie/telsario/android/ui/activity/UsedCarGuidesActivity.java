/*
 * Shows a used-car buying guides web page in a WebView with JavaScript on. The page state is not
 * saved, so the page is loaded again on every creation. The action bar is configured with
 * removeEnabled off, and the home button closes the activity.
 */
package ie.telsario.android.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import ie.telsario.android.ui.actionbar.ActionBarConfiguration;
import ie.telsario.android.ui.sell.ATWebViewClient;

import merlin.search.android.R;

public class UsedCarGuidesActivity extends BaseEventActivity {

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.web_activity);
		
		// Held only locally because no state is saved; loadUrl below runs on every doCreate,
		// rotation included.
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.setWebViewClient(new ATWebViewClient(getEventBus()));
		
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);

		webView.loadUrl("https://guides.vehicle-market.example/buying-guides");


		// The configuration is set before configureActionBar runs, and it turns removeEnabled off
		// for this screen.
		ActionBarConfiguration configuration = new ActionBarConfiguration();
		configuration.removeEnabled = false;
		setActionBarConfiguration(configuration);
		
		configureActionBar();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home closes the guides screen outright, with no back-stack handling.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
