/*
 * Hosts the comparison map. It takes the CompareModel from saved state or, on first creation, from
 * the arguments CompareFragment sets, and on resume it places a CompareMapViewFragment holding
 * that model into the map container. The inner fragment is removed on every pause and added again
 * on the next resume, and the popups are shown each time.
 */
package ie.telsario.android.ui.garage.compare;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ie.telsario.android.ui.BaseFragment;
import ie.telsario.android.ui.actionbar.ActionBarConfiguration;
import ie.telsario.android.util.AndroidUtils;
import ie.telsario.android.util.FragmentHelper;

import merlin.search.android.R;

public class CompareMapFragment extends BaseFragment {

    private CompareModel compareModel;
    private CompareMapViewFragment mapFragment;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over the arguments, because the model is saved again on
        // every save.
        if(savedInstanceState != null){
            compareModel = (CompareModel) savedInstanceState.getSerializable(CompareFragment.COMPARE_MODEL_KEY);
        }else {
            final Bundle arguments = getArguments();

            if (arguments != null) {
                compareModel = (CompareModel) arguments.get(CompareFragment.COMPARE_MODEL_KEY);
            }
        }
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_compare_map_view, container,
                false);
    }


    @Override
    protected void doResume() {
        // doPause clears mapFragment, so this block runs on every resume that follows a pause.
        if(mapFragment == null) {
            //create or retrieve the map fragment
            mapFragment = FragmentHelper.findFragment(getFragmentManager(), CompareMapViewFragment.class);

            if (mapFragment != null) {
                mapFragment.setCompareModel(compareModel);
                FragmentHelper.addFragmentToContainer(getFragmentManager(), mapFragment, R.id.map);
                //show a message if adverts are missing
                if(compareModel != null && compareModel.isAdvertsMissing()){
                    // Warns that some dealers are not shown when the model reports missing
                    // adverts; the marker hint always follows.
                    AndroidUtils.displayPopUpMessage(getActivity(), R.string.dealersNotDisplayed, true);
                }

                AndroidUtils.displayPopUpMessage(getActivity(), R.string.select_a_marker, true);
            }
        }
    }

    @Override
    protected void doPause() {
        // Removes the inner map fragment by class so that the next doResume adds it again.
        FragmentHelper.removeFragment(getFragmentManager(), CompareMapViewFragment.class);
        mapFragment = null;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null) {
            outState.putSerializable(CompareFragment.COMPARE_MODEL_KEY, compareModel);
        }
    }

    @Override
    public ActionBarConfiguration getActionBarConfiguration() {
        return CompareFragment.buildActionBarConfiguration(false);
    }
}
