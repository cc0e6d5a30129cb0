/*
 * Wires up the phone search form. initView stores the event bus, either adds a fresh options
 * fragment or restores the existing one from extras, and hooks the search button so a click
 * publishes SEARCH_BTN_CLICK. The loading calls show or hide a loading overlay. A no-results call
 * shows a popup. Saving state is forwarded to the options fragment found under its class-name tag.
 */
package ie.telsario.android.ui.search.delegate;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.ui.navigation.NavigationRoute;
import ie.telsario.android.ui.search.adapter.SearchFormListAdapter;
import ie.telsario.android.ui.search.options.PhoneSearchOptionsFragment;
import ie.telsario.android.util.AndroidUtils;
import ie.telsario.android.util.FragmentHelper;

import merlin.search.android.R;

public class PhoneSearchFormDelegate implements SearchFormDelegate {

	private static final long serialVersionUID = 8687421904510672271L;
	/**
	 * Transient, so a deserialized delegate has a null bus until initView runs again; until then
	 * runNewSearch does nothing.
	 */
	private transient EventBus eventBus;

	@Override
	public void initView(View view, SearchFormListAdapter adapter, Bundle extras, FragmentManager fragmentManager, EventBus eventBus) {
		this.eventBus = eventBus;
		addSearchOptionsFragment(fragmentManager, extras);
		setupClickHandlers(view);
	}

	private void setupClickHandlers(View view) {
		View searchButton = view.findViewById(R.id.textSearchBtn);
		// A layout without a textSearchBtn view simply gets no click handler.
		if (searchButton != null) {
			searchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					runNewSearch();
				}
			});
		}
	}

	private void addSearchOptionsFragment(FragmentManager fragmentManager, Bundle extras) {
		// With no extras, any existing options fragment is removed before a new one is added, so
		// the container never holds two. With extras, the fragment is looked up and dereferenced
		// directly, so this branch expects it to be attached already.
		if (extras == null) {
			FragmentHelper.removeFragment(fragmentManager, PhoneSearchOptionsFragment.class);
			FragmentHelper.addFragmentToContainer(fragmentManager, new PhoneSearchOptionsFragment(), R.id.search_options_fragment);
		} else {
			PhoneSearchOptionsFragment phoneSearchOptionsFragment =
					FragmentHelper.findFragment(fragmentManager, PhoneSearchOptionsFragment.class);
			phoneSearchOptionsFragment.restoreInstanceState(extras);
		}
	}

	private void runNewSearch() {
		if (eventBus != null) {
			eventBus.activateSystemEvent(SystemEvent.SEARCH_BTN_CLICK);
		}
	}

	@Override
	public void startLoading(View view, String source) {
		// A null root view makes both loading calls no-ops; a missing overlay view is skipped in
		// setVisibility.
		if (view != null) {
			setVisibility(view, R.id.loading_overlay, View.VISIBLE);
		}
	}

	@Override
	public void stopLoading(View view, String source, NavigationRoute targetNavigationRoute, Resources resources) {
		if (view != null) {
			setVisibility(view, R.id.loading_overlay, View.GONE);
		}
	}

	private void setVisibility(View view, int id, int visibility) {
		View v = view.findViewById(id);
		if (v != null) {
			v.setVisibility(visibility);
		}

	}

	@Override
	public void handleNoResultsFound(AppCompatActivity appCompatActivity, View view) {
		AndroidUtils.displayPopUpMessage(appCompatActivity,
				"No results found - please reconfigure your search parameters and try again", true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState, FragmentManager fragmentManager) {
		Fragment searchOptionsFragment = fragmentManager
				.findFragmentByTag(PhoneSearchOptionsFragment.class.getName());
		// When no fragment is registered under the class-name tag, nothing is written to outState.
		if (searchOptionsFragment != null) {
			searchOptionsFragment.onSaveInstanceState(outState);
		}
	}

}
