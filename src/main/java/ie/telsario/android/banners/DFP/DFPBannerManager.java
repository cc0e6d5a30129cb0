/*
 * Stand-in: part of the banner advertising integration, which in the app sits on an ad-serving SDK
 * (DFP banners). The SDK is not part of this build, so no advert is ever loaded or shown.
 */
package ie.telsario.android.banners.DFP;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import androidx.recyclerview.widget.RecyclerView;

import ie.telsario.android.banners.AbstractBannerManager;
import ie.telsario.android.banners.BannerAdListener;
import ie.telsario.android.domain.fpa.FullPageAd;
import ie.telsario.android.domain.search.SearchCriteria;

/**
 * Banner manager for the DFP banner service, for the results list ("searchresults") or the advert
 * page ("advertdetails"). Without the ad SDK it never loads a banner: the results' banner cells
 * stay empty and every advert-page request reports ERROR_CODE_NO_FILL.
 */
public class DFPBannerManager extends AbstractBannerManager {

    private BaseAdapter baseAdapter;

    /**
     * For the advert page.
     */
    public DFPBannerManager(String pageName, Context context) {
    }

    /**
     * For the results list, given the search's total result count and its criteria.
     */
    public DFPBannerManager(int count, int firstPage, Context context, String pageName,
                            SearchCriteria searchCriteria, boolean isTablet) {
        setCurrentCount(count);
        updateSearchCriteria(searchCriteria);
    }

    /**
     * The list adapter to refresh once banners arrive; none arrive here.
     */
    public void setBaseAdapter(BaseAdapter baseAdapter) {
        this.baseAdapter = baseAdapter;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, float scale) {
        return new DFPBannerViewHolder(view);
    }

    @Override
    public void loadBannerAtPosition(int position, RecyclerView.ViewHolder viewHolder) {
        // No ad service: the cell keeps its empty container.
    }

    @Override
    public void loadBannerAdWithAdvert(FullPageAd fullPageAd, int position, String slotName,
                                       boolean isMpu, BannerAdListener listener) {
        if (listener != null) {
            listener.adFailed(null, ERROR_CODE_NO_FILL);
        }
    }
}
