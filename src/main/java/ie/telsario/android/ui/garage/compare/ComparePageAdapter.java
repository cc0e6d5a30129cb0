/*
 * Supplies one ComparePageFragment per section of a ComparePage for a pager. Each fragment
 * receives the whole page, its section index and the highlight flag through its arguments.
 */
package ie.telsario.android.ui.garage.compare;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ie.telsario.android.domain.garage.compare.ComparePage;
import ie.telsario.android.ui.garage.support.v13.FragmentStatePagerAdapter;

public class ComparePageAdapter extends FragmentStatePagerAdapter {

    /**
     * Package-visible so that ComparePageFragment reads the index with the same key it is written
     * under.
     */
    final static String COMPARE_SECTION_INDEX_KEY = "compareSectionIndexKey";

    private final boolean highlight;
    private final ComparePage comparePage;

    public ComparePageAdapter(final FragmentManager fm, final ComparePage comparePage, final boolean highlight) {

        super(fm);
        this.comparePage = comparePage;
        this.highlight = highlight;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = new ComparePageFragment();
        Bundle args = new Bundle();
        // The whole page is passed rather than a single section, and the fragment picks its own
        // section using the index.
        args.putSerializable("comparePageKey", comparePage);
        args.putInt(COMPARE_SECTION_INDEX_KEY, position);
        args.putBoolean("highlightKey", highlight);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {

        // A null page or null section list gives zero pages, and getPageTitle returns an empty
        // title in the same case.
        return comparePage != null && comparePage.getSections() != null ? comparePage.getSections().size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        return comparePage != null && comparePage.getSections() != null ? comparePage.getSections().get(position)
                .getTitle() : "";
    }
}
