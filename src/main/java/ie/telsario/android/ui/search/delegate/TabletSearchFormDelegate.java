/*
 * Gives the search form a minimal behaviour. initView only resets the options fragment hosted in
 * the search_options_fragment container and ignores the adapter, extras and event bus. Loading and
 * state saving do nothing, and the no-results popup matches the phone delegate's. Because nothing
 * is saved here, the options fragment's state does not pass through this delegate.
 */
package ie.telsario.android.ui.search.delegate;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.ui.navigation.NavigationRoute;
import ie.telsario.android.ui.search.adapter.SearchFormListAdapter;
import ie.telsario.android.ui.search.options.TabletSearchOptionsFragment;
import ie.telsario.android.util.AndroidUtils;

import merlin.search.android.R;

public class TabletSearchFormDelegate implements SearchFormDelegate {

	private static final long serialVersionUID = -907414280941620999L;

	@Override
	public void initView(View view, SearchFormListAdapter adapter, Bundle extras, FragmentManager fragmentManager, EventBus eventBus) {
		TabletSearchOptionsFragment tabletSearchOptionsFragment =
				(TabletSearchOptionsFragment) fragmentManager.findFragmentById(R.id.search_options_fragment);
		if (tabletSearchOptionsFragment != null) {
			tabletSearchOptionsFragment.reset();
		}
	}

	/**
	 * No overlay is toggled, so a search shows no loading indicator through this delegate.
	 */
	@Override
	public void startLoading(View rootView, String source) {}

	@Override
	public void stopLoading(View rootView, String source, NavigationRoute targetNavigationRoute, Resources resources) {}

	@Override
	public void handleNoResultsFound(AppCompatActivity appCompatActivity, View view) {
		AndroidUtils.displayPopUpMessage(appCompatActivity,
				"No results found - please reconfigure your search parameters and try again", true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState, FragmentManager fragmentManager) {}

}
