/*
 * Hosts a web-based sell-your-car flow in a WebView with JavaScript and DOM storage turned on. On
 * first creation it loads the entry page. After recreation it restores the WebView from the bundle
 * that doSaveInstanceState wrote, and the action bar home button closes the activity.
 */
package ie.telsario.android.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import ie.telsario.android.ui.sell.ATWebViewClient;

import merlin.search.android.R;

public class SellMyCarActivity extends BaseEventActivity {
	
	/**
	 * Kept as a field so doSaveInstanceState can write the WebView's state into the outgoing
	 * bundle.
	 */
	private WebView webView;
	
	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.web_activity);
		
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// DOM storage gives the page localStorage and sessionStorage, which it would otherwise
		// lack.
		webView.getSettings().setDomStorageEnabled(true);

		// Only a fresh start loads the entry page; otherwise restoreState brings back the page and
		// back/forward history, so a rotation does not restart the flow.
		if(savedInstanceState == null) {
			webView.loadUrl("https://sell.vehicle-market.example/sell-your-car?noheader=true#/edit");
		}
		else {
			webView.restoreState(savedInstanceState);

		}



		webView.setWebViewClient(new ATWebViewClient(getEventBus()));


		configureActionBar();
	}
	
	@Override
	protected void doSaveInstanceState(Bundle outState) {
		// saveState writes into the same bundle that doCreate later passes to restoreState.
		if (webView != null) {
			webView.saveState(outState);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
