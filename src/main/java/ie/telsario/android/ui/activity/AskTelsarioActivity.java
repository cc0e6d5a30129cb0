/*
 * Screen that shows one fixed page in a WebView with JavaScript and DOM storage on, under an
 * action bar with the remove button off and no title. On a fresh start it loads the page. After
 * recreation it restores the WebView history that doSaveInstanceState wrote into the same Bundle.
 */
package ie.telsario.android.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import ie.telsario.android.ui.actionbar.ActionBarConfiguration;
import ie.telsario.android.ui.sell.ATWebViewClient;

import merlin.search.android.R;

public class AskTelsarioActivity extends BaseEventActivity {
	private WebView webView;

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.web_activity);

		webView = (WebView)findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);

        if (savedInstanceState == null){
            webView.loadUrl("https://native.motors.example/ask");
        }else{
        	webView.restoreState(savedInstanceState);
        }
		
		webView.setWebViewClient(new ATWebViewClient(getEventBus()));

		ActionBarConfiguration configuration = new ActionBarConfiguration();
		// Set before configureActionBar, and applied to the menu items when BaseEventActivity
		// builds the options menu.
		configuration.removeEnabled = false;
		setActionBarConfiguration(configuration);
		configureActionBar();
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
            	// This finish is the base override, so Up also plays the fade transition; the
            	// event still falls through to super.
            	finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

	protected void setActionBarTitle() {
		//no title
	}

	@Override
	protected void doSaveInstanceState(Bundle outState) {
		super.doSaveInstanceState(outState);
		
		if(outState != null && webView != null){
			// Written into the activity's own Bundle, which doCreate passes to restoreState on
			// recreation.
			webView.saveState(outState);
		}
	}
}
