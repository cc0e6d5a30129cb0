/*
 * Drives the compare panel, where the user gathers vehicles and then opens a side-by-side
 * comparison. The constructor wires every listener at once. The first press of the compare button
 * opens compare mode, and later presses go to handleCompare, which checks the selection size
 * against min and max values from resources before tracking and navigating. The inCompareMode flag
 * is shared by the compare button, the close button and the public setters. A host Callback hears
 * when the mode opens and closes and when the panel animations run. A stored full-page ad can open
 * compare mode with that ad already selected.
 */
package ie.telsario.android.ui.garage.compare;

import android.content.res.Resources;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.fpa.FullPageAd;
import ie.telsario.android.domain.garage.compare.ComparableVehicle;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.helpers.NavigationHelper;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.link.LinkTracker;
import ie.telsario.android.ui.navigation.NavigationRoute;
import ie.telsario.android.util.AndroidUtils;

import java.util.List;

import merlin.search.android.R;

/**
 * Deals with the selection of items to compare.
 */
public class CompareController {

    private final View comparePanel;
    private final View compareButton;
    private final AbsListView compareSelectionView;
    private final Callback callback;
    private final Channel channel;
    private CompareSelectionAdapter compareAdapter;
    /**
     * Set true by startCompareMode and false by closeCompareMode; setIsInCompareMode changes it
     * without animating, clearing the selection or calling the host.
     */
    private boolean inCompareMode;
    /**
     * Kept until clearFullPageAd runs. The close button clears it after closing the mode, so
     * openCompareWithFullPageAd does nothing afterwards until setCompareFullPageAd supplies
     * another ad.
     */
    private FullPageAd compareFullPageAd;
    private NavigationRoute navRoute;


    public CompareController(View comparePanel,
                             View compareButton,
                             AbsListView compareItems,
                             Callback callback,
                             Channel channel,
                             NavigationRoute navigationRoute) {

        this.comparePanel = comparePanel;
        this.compareButton = compareButton;
        this.compareSelectionView = compareItems;
        this.callback = callback;
        this.channel = channel;
        this.navRoute = navigationRoute;
        // init runs last so that all final view fields are assigned before the listeners that read
        // them are attached.
        init();
    }


    private void init() {
        comparePanel.setVisibility(View.VISIBLE);
        compareButton.setVisibility(View.VISIBLE);

        ((TextView) comparePanel.findViewById(R.id.compare_help))
                .setText(getResources().getString(R.string.compare_help, channel.getPluralisedName()));

        // The adapter is created once here, so the selection it holds lasts across opening and
        // closing until closeCompareMode clears it.
        compareAdapter = new CompareSelectionAdapter(comparePanel.getContext(), getResources(), getApplication());

        compareSelectionView.setAdapter(compareAdapter);

        compareSelectionView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on a filled slot sends UNSELECT_ITEM before removal, because the item must
                // still be read from the adapter at that position. A tap on an empty slot only
                // shows a hint to add items.
                if (compareAdapter.hasItem(position)) {
                    getEventBus().activateSystemEvent(SystemEvent.UNSELECT_ITEM, EventBus.createEventParam(EventKey.COMPARE_ADVERT, compareAdapter.getItem(position)));
                    compareAdapter.remove(position);
                }
                else {
                    AndroidUtils.displayPopUpMessage(getApplication().getCurrentActivity(), getResources().getString(R.string.add_to_compare, channel.getPluralisedName()), false);
                }
            }

        });

        compareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button acts only while callback.isBusy() returns false. The first press
                // opens compare mode, and presses made while it is open try to launch the
                // comparison.
                if (!callback.isBusy()) {
                    if (!inCompareMode) {
                        startCompareMode();
                    }
                    else {
                        handleCompare();
                    }
                }
            }
        });

        // The close button acts only in compare mode. After closing, it also drops the stored
        // full-page ad.
        comparePanel.findViewById(R.id.closeCompareBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (inCompareMode) {
                    closeCompareMode();
                    clearFullPageAd();
                }
            }
        });
    }


    private Resources getResources() {
        return comparePanel.getResources();
    }


    private TelsarioSearchApplication getApplication() {
        // This cast throws ClassCastException if the application context is not a
        // TelsarioSearchApplication.
        return (TelsarioSearchApplication) comparePanel.getContext().getApplicationContext();
    }


    private EventBus getEventBus() {
        return getApplication().getEventBus();
    }


    /**
     * The selection is emptied before callback.onClose, so the host sees an empty selection when
     * it is told. The collapse animation starts last.
     */
    public void closeCompareMode() {
        inCompareMode = false;
        compareAdapter.clear();
        callback.onClose();
        animateOut();
    }


    /**
     * Unlike closing, starting keeps whatever the adapter already holds, such as an ad added by
     * openCompareWithFullPageAd.
     */
    public void startCompareMode() {
        inCompareMode = true;
        callback.onStart();
        animateIn();
    }


    private void handleCompare() {
        List<ComparableVehicle> compareList = compareAdapter.getVehicles();
        Resources res = getResources();
        // Both bounds are inclusive. For example, with min 2 and max 3, a selection of 1 or 4
        // shows the error popup, while a selection of 2 or 3 is tracked and opened.
        if (compareList.size() >= res.getInteger(R.integer.compare_min) && compareList.size() <= res.getInteger(R.integer.compare_max)) {
            LinkTracker.trackCompare(getEventBus(), navRoute, compareList.size());
            // The comparison is opened in the current activity's support fragment manager with the
            // selected vehicles.
            NavigationHelper.Companion.launchCompareCarsfragment(getApplication().getCurrentActivity().getSupportFragmentManager(), compareList);
        }
        else {
            AndroidUtils.displayPopUpMessage(getApplication().getCurrentActivity(), getResources().getString(R.string.compare_error, channel.getPluralisedName()), true);
        }
    }


    /**
     * The list and panel become visible and opaque as the expansion starts, and the host is told
     * only once it ends.
     */
    private void animateIn() {
        Animation expandIn = AnimationUtils.loadAnimation(comparePanel.getContext(), R.anim.expand_bottom_in);
        expandIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                compareSelectionView.setVisibility(View.VISIBLE);
                comparePanel.setAlpha(1f);
            }


            @Override
            public void onAnimationRepeat(Animation animation) {
            }


            @Override
            public void onAnimationEnd(Animation animation) {
                callback.onAnimationIn();
            }
        });

        comparePanel.startAnimation(expandIn);
    }


    /**
     * This mirrors animateIn. The host is told as the collapse starts, and the panel turns
     * transparent and the list GONE only at the end, so the animation stays visible while it
     * plays.
     */
    private void animateOut() {
        Animation expandOut = AnimationUtils.loadAnimation(comparePanel.getContext(), R.anim.expand_bottom_out);
        expandOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                callback.onAnimationOut();
            }


            @Override
            public void onAnimationRepeat(Animation animation) {
            }


            @Override
            public void onAnimationEnd(Animation animation) {
                comparePanel.setAlpha(0f);
                compareSelectionView.setVisibility(View.GONE);
            }
        });

        comparePanel.startAnimation(expandOut);
    }


    public boolean isInCompareMode() {
        return inCompareMode;
    }


    public boolean isFull() {
        return compareAdapter.isFull();
    }


    public void selectItem(ComparableVehicle item) {
        compareAdapter.selectItem(item);
    }


    /**
     * Only the compare button is affected; the panel and list keep their own visibility.
     */
    public void toggleVisibility(int visibility) {
        compareButton.setVisibility(visibility);
    }


    public void setIsInCompareMode(boolean isInCompareMode) {
        this.inCompareMode = isInCompareMode;
    }


    public boolean isEmpty() {
        return compareAdapter.getSize() == 0;
    }


    /**
     * Without a stored ad nothing happens. Otherwise the ad is added to the selection as a
     * ComparableVehicle before the mode opens, so the panel starts with it in place.
     */
    public void openCompareWithFullPageAd() {
        if (compareFullPageAd != null) {
            selectItem(compareFullPageAd);
            startCompareMode();
        }
    }


    public FullPageAd getCompareFullPageAd() {
        return compareFullPageAd;
    }


    public void setCompareFullPageAd(FullPageAd compareFullPageAd) {
        this.compareFullPageAd = compareFullPageAd;
    }


    public void clearFullPageAd() {
        this.compareFullPageAd = null;
    }


    /**
     * Lets the host react to the mode opening and closing and to the panel animations. It also
     * decides through isBusy() whether the compare button responds.
     */
    public interface Callback {
        void onAnimationIn();

        void onAnimationOut();

        /**
         * Called from startCompareMode before the expand animation starts.
         */
        void onStart();

        /**
         * Called from closeCompareMode after the selection has been cleared and before the
         * collapse animation.
         */
        void onClose();

        boolean isBusy();
    }
}
