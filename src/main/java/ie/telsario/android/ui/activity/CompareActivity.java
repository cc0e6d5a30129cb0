/*
 * Hosts the advert comparison screens in a layout set up once on create. Both the action bar home
 * button and the hardware back key go through one back handler. That handler pops the fragment
 * back stack while it has entries, broadcasts that owner reviews were closed, and asks any
 * CompareDetailsFragment still present to refresh the action bar. With an empty stack it finishes
 * the activity. The highlight-differences menu item only broadcasts a system event for listeners
 * to act on.
 */
package ie.telsario.android.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.ui.garage.compare.CompareDetailsFragment;
import ie.telsario.android.util.FragmentHelper;

import merlin.search.android.R;

/**
 * Activity used to house all the various screens used to compare adverts
 */
public class CompareActivity extends BaseEventActivity {

    public static final String COMPARE_LIST_KEY = "compareListKey";

    @Override
    protected void doCreate(final Bundle savedInstanceState) {

        setContentView(R.layout.activity_compare);

        configureActionBar();

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home: {
                handleBackClick();
                break;
            }
            case R.id.highlight_differences: {
                getEventBus().activateSystemEvent(SystemEvent.HIGHLIGHT_DIFFERENCES);
                break;
            }

        }

        // Both handled items still fall through to the superclass, so any handling it has for
        // these ids also runs.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {

        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyUp(keyCode, event);
        }

        // Every back key up event is consumed, since handleBackClick always returns true.
        return handleBackClick();
    }

    private boolean handleBackClick() {

        FragmentManager fragmentManager = getSupportFragmentManager();

        if (fragmentManager.getBackStackEntryCount() > 0) {
            FragmentHelper.popBackStack(fragmentManager);

            getEventBus().activateSystemEvent(SystemEvent.OWNER_REVIEWS_CLOSED);

            // Looked up after popping, so the refresh reaches a details fragment that is still
            // attached; with none present the action bar is left as it is.
            CompareDetailsFragment detailsFragment = FragmentHelper.findFragment(getSupportFragmentManager(), CompareDetailsFragment.class);

            if (detailsFragment != null) {
                detailsFragment.updateActionBarConfig();
            }

        } else {
            finish();
        }
        return true;
    }
}
