/*
 * Backs a list of owner reviews that loads more pages as the user scrolls. Rows are built and
 * filled by a pluggable OwnerReviewRowBinder, and one extra footer row is appended while fewer
 * reviews are loaded than the total last reported. When getView draws the last review while the
 * footer shows, requestMoreReviews advances the page number in the shared OwnerReviewsRequest and
 * posts REQUEST_OWNER_REVIEWS on the event bus. New results come in through addReviews, after
 * which displayFooterPosition decides again whether the footer stays. The requestedAtSize guard
 * keeps one request per list size, and the selected position is passed to the binder for styling.
 */
package ie.telsario.android.ui.fpa.ownerreviews.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.fpa.ownerreviews.OwnerReview;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.sss.network.ownerreviews.OwnerReviewsRequest;
import ie.telsario.android.service.sss.network.ownerreviews.OwnerReviewsWrapper;
import ie.telsario.android.ui.fpa.ownerreviews.adapter.binder.OwnerReviewRowBinder;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import merlin.search.android.R;

public class OwnerReviewsListAdapter extends BaseAdapter {

    /**
     * When true, getCount reports one more position than there are reviews, that last position is
     * the footer, and drawing the last review can trigger a page request. It is changed only by
     * displayFooterPosition.
     */
    protected boolean displayFooter;
    protected EventBus eventBus;
    /**
     * Shared request whose page number each requestMoreReviews call increments in place before
     * sending it as event metadata.
     */
    protected OwnerReviewsRequest ownerReviewsRequest;
    protected final LayoutInflater inflater;
    /**
     * Month names for the default locale, passed to the binder for writing review dates.
     */
    protected DateFormatSymbols dateFormatter;
    protected List<OwnerReview> ownerReviews;

    private final OwnerReviewRowBinder binder;
    /**
     * Defaults to 0, so the first row counts as selected until setSelectedPosition is called.
     */
    private int selectedPosition;

    /**
     * Number of loaded reviews when the next page was last requested, or -1 if none is pending.
     */
    private int requestedAtSize = -1;

    public OwnerReviewsListAdapter(OwnerReviewsRequest ownerReviewsRequest, Context context, TelsarioSearchApplication merlinSearchApplication, OwnerReviewRowBinder binder) {
        this.displayFooter = false;
        this.binder = binder;
        this.eventBus = merlinSearchApplication.getEventBus();
        this.ownerReviewsRequest = ownerReviewsRequest;
        this.inflater = LayoutInflater.from(context);
        this.dateFormatter = new DateFormatSymbols();
        this.ownerReviews = new ArrayList<OwnerReview>();
    }

    public View getView(int position, View itemContainer, ViewGroup viewGroup) {

        View itemView = itemContainer;
        // getViewTypeCount is 2 and footers are type 1, so a recycled footer only ever comes back
        // for a footer position, and a non-null itemView here already has the footer layout.
        if (isFooterPosition(position)) {
            if(itemView == null) {  // if it's not recycled, initialize some attributes
                itemView = inflater.inflate(R.layout.search_results_footer, viewGroup, false);
                itemView.setBackgroundColor(Color.WHITE);
            }
        } else {
            OwnerReview ownerReview = getItem(position);
            if (ownerReview != null) {
                // A recycled row already carries the ViewHolder tag set by binder.inflate, and
                // bind reads that tag back, so both calls must come from the same binder.
                if (itemContainer == null) {
                    itemView = binder.inflate(inflater, viewGroup);
                }
                binder.bind(itemView.getTag(), ownerReview, dateFormatter);

                // Every bind applies one of the two styles, so a recycled row never keeps the
                // styling of its previous position.
                if (isSelected(position)) {
                    binder.setViewAsSelected(itemView);
                } else {
                    binder.setViewAsUnselected(itemView);
                }
                if (displayFooter) {
                    // Within this branch, position >= getCount() - 2 matches only the last review,
                    // the slot just before the footer. With 20 reviews the count is 21, so drawing
                    // position 19 records 20 and requests once. Redrawing position 19 does nothing
                    // more until addReviews grows the list past 20.
                    if (position >= (getCount() - 2) && ownerReviews.size() != requestedAtSize) {
                        requestedAtSize = ownerReviews.size();
                        requestMoreReviews();
                    }
                }
            }
        }
        return itemView;
    }

    private void requestMoreReviews() {
        Map<EventKey, Object> metaData = new HashMap<EventKey, Object>();
        // The page is advanced before posting, so the event carries the next page and the request
        // object keeps that number for the following call.
        ownerReviewsRequest.setPageNumber(ownerReviewsRequest.getPageNumber() + 1);
        metaData.put(EventKey.OWNER_REQUEST, ownerReviewsRequest);
        eventBus.activateSystemEvent(SystemEvent.REQUEST_OWNER_REVIEWS, metaData);
    }

    public int getCount() {
        if (displayFooter) {
            return ownerReviews.size() + 1; //add one for the footer
        } else {
            return ownerReviews.size();
        }
    }

    /**
     * Returns null for the footer and for an empty list. Otherwise it indexes directly, so a
     * position past the end of the list throws IndexOutOfBoundsException.
     */
    public OwnerReview getItem(int position) {
        if (!isFooterPosition(position) && ownerReviews != null && !ownerReviews.isEmpty()) {
            return ownerReviews.get(position);
        } else {
            return null;
        }
    }

    /**
     * Every row reports id 0.
     */
    public long getItemId(int position) {
        return 0;
    }

    public int getItemViewType(int position) {
        return isFooterPosition(position) ? 1 : 0;
    }

    public int getViewTypeCount() {
        return 2;     //normal item and footer
    }

    /**
     * Only the final position can be the footer, and only while displayFooter is set.
     */
    protected boolean isFooterPosition(int position) {
        return displayFooter && (position == (getCount() - 1));
    }

    /**
     * Reads the current list size, so call it after addReviews. With 20 loaded out of 45 the
     * footer stays; with 45 out of 45 it is removed and no more pages are requested.
     */
    public void displayFooterPosition(OwnerReviewsWrapper ownerReviewsWrapper) {
        int totalResultsCount = ownerReviewsWrapper.getReviewCount();
        displayFooter = (ownerReviews.size() < totalResultsCount);
    }

    public void addReviews(List<OwnerReview> ownerReviewList) {
        ownerReviews.addAll(ownerReviewList);
    }

    /**
     * Resetting requestedAtSize to -1 lets the next draw of the last row request again, even if
     * the refilled list ends up the same size as before.
     */
    public void clearReviews() {
        ownerReviews.clear();
        requestedAtSize = -1;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public boolean isSelected(int position) {
        return position == selectedPosition;
    }

    /**
     * Returns the adapter's own list, so changes made through it change what the adapter shows.
     */
    public List<OwnerReview> getOwnerReviews() {
        return ownerReviews;
    }
}
