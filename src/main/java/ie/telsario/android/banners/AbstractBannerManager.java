/*
 * Stand-in: part of the banner advertising integration, which in the app sits on an ad-serving SDK
 * (DFP banners). The SDK is not part of this build, so no advert is ever loaded or shown.
 */
package ie.telsario.android.banners;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ie.telsario.android.domain.fpa.FullPageAd;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.SearchCriteria;

import java.util.Collections;
import java.util.NavigableSet;
import java.util.TreeSet;

/**
 * Places banner cells among search results and fills banner slots on the advert page.
 *
 * In this build there is no ad service: the results of a car search get their banner cells, which
 * stay empty, and every banner request reports ERROR_CODE_NO_FILL.
 */
public abstract class AbstractBannerManager {

    /**
     * The request was fine, but there was no advert to show.
     */
    public static final int ERROR_CODE_NO_FILL = 3;

    /**
     * Banner cells sit at these offsets of every run of 19 list positions; the results list keeps
     * each 19th position (19, 38, ...) for its featured dealer cell.
     */
    private static final int BANNER_RUN = 19;
    private static final int[] BANNER_OFFSETS = {5, 12};

    private final TreeSet<Integer> bannerCellIndices = new TreeSet<>();
    private SearchCriteria searchCriteria;
    private int currentCount;

    /**
     * List positions that hold a banner cell rather than a result, in ascending order: with 21 car
     * results, 5 and 12. Only car searches get banners, and only between results.
     */
    public NavigableSet<Integer> getBannerCellIndices() {
        return Collections.unmodifiableNavigableSet(bannerCellIndices);
    }

    private void placeBannerCells() {
        bannerCellIndices.clear();
        if (searchCriteria == null || searchCriteria.getChannel() != Channel.CARS) {
            return;
        }
        int results = 0;
        for (int position = 0; results < currentCount; position++) {
            if (isBannerSlot(position)) {
                bannerCellIndices.add(position);
            } else if (position == 0 || position % BANNER_RUN != 0) {
                results++;
            }
        }
    }

    private static boolean isBannerSlot(int position) {
        for (int offset : BANNER_OFFSETS) {
            if (position % BANNER_RUN == offset) {
                return true;
            }
        }
        return false;
    }

    /**
     * The search whose results the banners are shown among.
     */
    public void updateSearchCriteria(SearchCriteria searchCriteria) {
        this.searchCriteria = searchCriteria;
        placeBannerCells();
    }

    public boolean hasSearchCriteria() {
        return searchCriteria != null;
    }

    /**
     * The total number of results of the current search.
     */
    public void setCurrentCount(int count) {
        this.currentCount = count;
        placeBannerCells();
    }

    /**
     * Wraps a banner cell view.
     *
     * @param scale how much the banner may be scaled up to fill the cell
     */
    public abstract RecyclerView.ViewHolder createViewHolder(View view, float scale);

    /**
     * Fills the banner cell at the given list position.
     */
    public abstract void loadBannerAtPosition(int position, RecyclerView.ViewHolder viewHolder);

    /**
     * Requests a banner targeted at the given advert and reports the result to the listener.
     */
    public abstract void loadBannerAdWithAdvert(FullPageAd fullPageAd, int position, String slotName,
                                                boolean isMpu, BannerAdListener listener);

    /**
     * Shows a banner view in the given container in place of whatever it held.
     */
    public void addBannerView(View bannerView, ViewGroup container) {
        if (bannerView.getParent() == container) {
            return;
        }
        if (bannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        container.removeAllViews();
        container.addView(bannerView);
    }
}
