package ie.telsario.android.ui.activity;

import android.os.Bundle;

import ie.telsario.android.ui.search.save.SaveSearchFormFragment;
import ie.telsario.android.util.FragmentHelper;

/**
 * Hosts the save-search form, which finishes this activity once the search is saved.
 */
public class SaveSearchActivity extends BaseEventActivity {

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        configureActionBar();
        if (savedInstanceState == null) {
            FragmentHelper.launchFragmentFullScreen(getSupportFragmentManager(), new SaveSearchFormFragment(), false);
        }
    }
}
