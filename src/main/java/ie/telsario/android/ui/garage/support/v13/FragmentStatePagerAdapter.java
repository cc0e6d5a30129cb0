package ie.telsario.android.ui.garage.support.v13;

import androidx.fragment.app.FragmentManager;

/**
 * Pager adapter that keeps one fragment per page and saves the state of pages that leave the
 * pager, for pagers that show a page per fragment (compare sections). Subclasses supply getItem,
 * getCount and getPageTitle.
 *
 * Built on the AndroidX adapter with its original behaviour: every page the pager keeps alive is
 * resumed, and the current one is marked with setUserVisibleHint.
 */
public abstract class FragmentStatePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    @SuppressWarnings("deprecation")
    public FragmentStatePagerAdapter(final FragmentManager fm) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
    }
}
