/*
 * Shows one dealer on an embedded map inside a larger screen. onCreateView reads the dealer
 * provider and view origin from the arguments Bundle, attaches a DealerMapViewFragment to the map
 * container, then hands off to the subclass through postCreateView; without a provider it pops
 * itself off the back stack. The child map fragment is removed in doPause and attached again in
 * doResume, and onDestroyView clears the provider. Subclasses supply the MapDelegate that
 * configures the map and can use getReferrer for tracking.
 */
package ie.telsario.android.ui.nearme;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ie.telsario.android.service.tracking.ViewOrigin;
import ie.telsario.android.service.tracking.ods.Referrer;
import ie.telsario.android.ui.BaseFragment;
import ie.telsario.android.ui.actionbar.ActionBarConfiguration;
import ie.telsario.android.util.FragmentHelper;

import merlin.search.android.R;

public abstract class AbstractDealerMapFragment extends BaseFragment {
    /**
     * Null means no child map is attached; addMapFragment uses it as a guard and doPause resets
     * it.
     */
    private DealerMapViewFragment mapViewFragment;
    protected DealerDataProvider dealerDataProvider;
    protected ViewOrigin viewOrigin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dealer_map, container, false);
        Bundle args = getArguments();

        // Only the provider key is checked, so viewOrigin may still be null, in which case
        // getReferrer falls back to DEALER_MAP_VIEW.
        if (args != null && args.containsKey("keyDataProvider")) {
            dealerDataProvider = (DealerDataProvider) args.getSerializable("keyDataProvider");
            viewOrigin = (ViewOrigin) args.getSerializable("keyViewOrigin");

            addMapFragment();

            // Runs after the provider and origin are set, so the subclass can read both.
            postCreateView(view, savedInstanceState);
        } else {
            // The inflated view is still returned even though the fragment removes itself.
            getFragmentManager().popBackStack();
        }

        return view;
    }

    @Override
    protected void doResume() {
        // Re-attaches the map that doPause removed; does nothing after onDestroyView, because the
        // provider is then null.
        addMapFragment();
    }

    @Override
    protected void doPause() {
        FragmentHelper.removeFragment(getFragmentManager(), DealerMapViewFragment.class);
        // Clearing the field lets the next addMapFragment look up and attach the map again.
        mapViewFragment = null;
    }

    private void addMapFragment() {
        if (mapViewFragment == null && dealerDataProvider != null) {
            // Only a DealerMapViewFragment the fragment manager already holds is used; if the
            // lookup returns null, nothing is attached.
            mapViewFragment = FragmentHelper.findFragment(getFragmentManager(), DealerMapViewFragment.class);

            if (mapViewFragment != null) {
                // Dealer and delegate are set before attaching, so onMapReady can read them.
                mapViewFragment.setDealer(dealerDataProvider.getDealer());
                mapViewFragment.setDelegate(getMapDelegate());
                FragmentHelper.addFragmentToContainer(getFragmentManager(), mapViewFragment, R.id.map);
            }
        }
    }

    protected abstract void postCreateView(View view, Bundle savedInstanceState);

    protected Referrer getReferrer() {
        Referrer referrer = Referrer.DEALER_MAP_VIEW;
        // For example, an FPA origin reports FULL_PAGE_AD, while any other origin, or null,
        // reports DEALER_MAP_VIEW.
        if (viewOrigin == ViewOrigin.FPA) {
            referrer = Referrer.FULL_PAGE_AD;
        }
        return referrer;
    }

    @Override
    public ActionBarConfiguration getActionBarConfiguration() {
        ActionBarConfiguration config = new ActionBarConfiguration();
        config.saveEnabled = false;
        return config;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once these are cleared, doResume will not attach a map again until onCreateView runs.
        dealerDataProvider = null;
        viewOrigin = null;
    }

    protected abstract MapDelegate getMapDelegate();
}
