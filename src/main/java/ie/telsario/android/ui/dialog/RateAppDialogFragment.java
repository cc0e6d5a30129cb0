/*
 * A plain fragment, not a DialogFragment, that offers three rating choices. Each choice logs a
 * tracking event, updates the rate-the-app preference and removes this fragment from the back
 * stack. Only the rate-now choice also asks the event bus to open the store page.
 */
package ie.telsario.android.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.preferences.AppPreferences;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.link.LinkTracker;
import ie.telsario.android.ui.BaseFragment;
import ie.telsario.android.util.FragmentHelper;

import merlin.search.android.R;

public class RateAppDialogFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_rate_app_dialog, container, false);

        v.findViewById(R.id.rate_now_dialog_rate_now).setOnClickListener(this);
        v.findViewById(R.id.rate_now_dialog_remind_later).setOnClickListener(this);
        v.findViewById(R.id.rate_now_dialog_dont_ask_me_again).setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View view) {
        if(view != null) {
            // Fetched once per click and shared by the tracking call and, for rate now, by the
            // web-page event.
            EventBus eventBus = getEventBus();
            AppPreferences applicationPreferences = getApplication().getApplicationPreferences();

            switch (view.getId()) {
                case R.id.rate_now_dialog_rate_now:
                    // The page is opened through the event bus rather than directly, so whatever
                    // handles OPEN_WEB_PAGE decides how it is shown.
                    eventBus.activateSystemEvent(SystemEvent.OPEN_WEB_PAGE,
                            EventBus.createEventParam(EventKey.URL,
                            "https://play.google.com/store/apps/details?id=merlin.search.android&reviewId=0"));
                    LinkTracker.trackRateAppRateNow(eventBus);
                    // Rate now and don't-ask both disable future prompts; only remind later resets
                    // the preference, so the prompt can come back.
                    applicationPreferences.disableRateTheApp();
                    closeDialog();
                    break;
                case R.id.rate_now_dialog_remind_later:
                    LinkTracker.trackRateAppRemindLater(eventBus);
                    applicationPreferences.resetRateTheApp();
                    closeDialog();
                    break;
                case R.id.rate_now_dialog_dont_ask_me_again:
                    LinkTracker.trackRateAppNever(eventBus);
                    applicationPreferences.disableRateTheApp();
                    closeDialog();
                    break;
                // Clicks from any other view do nothing.
                default:
                    break;
            }
        }
    }

    private void closeDialog() {
        FragmentHelper.removeFragmentAndPopStack(getFragmentManager(), RateAppDialogFragment.class);
    }
}
