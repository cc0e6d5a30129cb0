/*
 * Defines the search form's behaviour behind one interface: initView sets up the form and its
 * options fragment, startLoading and stopLoading bracket a search, handleNoResultsFound reports an
 * empty result and onSaveInstanceState persists options state.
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

import java.io.Serializable;

/**
 * Extends Serializable, so every non-transient field of an implementation must itself be
 * serializable.
 */
public interface SearchFormDelegate extends Serializable {

	void initView(View rootView, SearchFormListAdapter adapter, Bundle extras, FragmentManager fragmentManager, EventBus eventBus);

    void startLoading(View rootView, String source);

    void stopLoading(View rootView, String source, NavigationRoute targetNavigationRoute, Resources resources);

	void handleNoResultsFound(AppCompatActivity appCompatActivity, View view);

	void onSaveInstanceState(Bundle outState, FragmentManager fragmentManager);

}
