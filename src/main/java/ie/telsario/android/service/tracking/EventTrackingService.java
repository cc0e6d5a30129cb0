/*
 * Listens for system events and, for each one, runs the tracks registered for that event on a
 * background executor, with the delegate for each task chosen by the track's tracking type. The
 * constructor indexes the supplied tracks by event into eventTrackers. That map then decides both
 * which events the listener subscribes to and which tracks run in onEvent. Four result events also
 * update the view origin through TrackingUtil before any task for them is submitted.
 */
package ie.telsario.android.service.tracking;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.service.analytics.FirebaseTrackerDelegate;
import ie.telsario.android.service.analytics.SnowplowTrackerDelegate;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.event.SelfRegisteringSystemEventListener;
import ie.telsario.android.service.merlin.network.LowPriorityTask;
import ie.telsario.android.service.tracking.dashboard.DashboardTrackerDelegate;
import ie.telsario.android.service.tracking.ods.ODSTrackBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

public class EventTrackingService implements SelfRegisteringSystemEventListener {

    /**
     * These are the same four events that ViewOrigin maps to origins; they are listened for even
     * when no track is registered for them.
     */
    private static final List<SystemEvent> VIEW_ORIGIN_UPDATE_EVENTS = Arrays.asList(SystemEvent.SEARCH_RESULTS_RETRIEVED, SystemEvent.DEALER_SEARCH_RESULTS_RETRIEVED, SystemEvent.DEALERS_RETRIEVED, SystemEvent.SAVED_VEHICLES_RETRIEVED);

    private final TrackerDelegate<TrackingItem> tealiumTrackerDelegate;
    private final DashboardTrackerDelegate dashboardTrackerDelegate;
    private final TrackerDelegate<TrackingItem> snowplowTrackerDelegate;
    private final TrackerDelegate<TrackingItem> firebaseTrackerDelegate;
    private final TrackerDelegate<ODSTrackBuilder> odsDelegate;

    private final ThreadPoolExecutor backgroundExecutor;
    /**
     * Maps each event to its tracks in the order they were supplied; filled only in the
     * constructor.
     */
    private final Map<SystemEvent, List<EventTrack>> eventTrackers;


    public EventTrackingService(
            Collection<EventTrack> eventTracks,
            TrackerDelegate<TrackingItem> tealiumDelegate,
            SnowplowTrackerDelegate snowplowTrackerDelegate,
            FirebaseTrackerDelegate firebaseTrackerDelegate,
            TrackerDelegate<ODSTrackBuilder> odsDelegate,
            DashboardTrackerDelegate dashboardDelegate,
            ThreadPoolExecutor backgroundExecutor) {
        this.tealiumTrackerDelegate = tealiumDelegate;
        this.dashboardTrackerDelegate = dashboardDelegate;
        this.snowplowTrackerDelegate = snowplowTrackerDelegate;
        this.firebaseTrackerDelegate = firebaseTrackerDelegate;
        this.odsDelegate = odsDelegate;
        this.backgroundExecutor = backgroundExecutor;
        this.eventTrackers = new HashMap<>();
        for (EventTrack eventTrack : eventTracks) {
            addTrackEvent(eventTrack);
        }
    }

    /**
     * Appends to an existing list so several tracks can share one event, for example OPEN_WEB_PAGE
     * from the page, link and ODS groups of EventTrackFactory.
     */
    private void addTrackEvent(EventTrack eventTrack) {
        SystemEvent eventToTrack = eventTrack.getEventToTrack();
        if (this.eventTrackers.containsKey(eventToTrack)) {
            this.eventTrackers.get(eventToTrack).add(eventTrack);
        } else {
            List<EventTrack> list = new ArrayList<>(1);
            list.add(eventTrack);
            this.eventTrackers.put(eventToTrack, list);
        }
    }

    @Override
    public Collection<SystemEvent> getEventsToListenFor() {
        // Copies the key set first, because HashMap's key set view does not support adding
        // elements.
        Set<SystemEvent> events = new HashSet<>(eventTrackers.keySet());
        events.addAll(VIEW_ORIGIN_UPDATE_EVENTS);
        return events;
    }

    @Override
    public void onEvent(SystemEvent event, Map<EventKey, Object> eventParams) {
        if (VIEW_ORIGIN_UPDATE_EVENTS.contains(event)) {
            TrackingUtil.updateViewOrigin(event);
        }

        if (this.eventTrackers.keySet().contains(event)) {

            for (EventTrack eventTrack : this.eventTrackers.get(event)) {

                TrackingTask trackingTask = null;

                // INSTALL tracks reach the default branch and submit nothing.
                switch (eventTrack.getTrackingType()) {
                    case TEALIUM_SNOWPLOW:
                        new TrackingTask<>(eventTrack, eventParams, tealiumTrackerDelegate);
                        new TrackingTask<>(eventTrack, eventParams, snowplowTrackerDelegate);
                        trackingTask = new TrackingTask<>(eventTrack, eventParams, firebaseTrackerDelegate);
                        break;
                    case ODS:
                        // An ODS track needs ODS_TRACK_DATA in the parameters; without it the
                        // track is skipped entirely and never run.
                        if (eventParams.containsKey(EventKey.ODS_TRACK_DATA)) {
                            trackingTask = new TrackingTask<>(eventTrack, eventParams, odsDelegate);
                        }
                        break;
                    case DASHBOARD:
                        trackingTask = new TrackingTask<>(eventTrack, eventParams, dashboardTrackerDelegate);
                        break;
                    default:
                        break;
                }

                // Tasks run asynchronously, so trackEvent is called on an executor thread,
                // possibly after onEvent has returned.
                if (trackingTask != null) {
                    backgroundExecutor.submit(trackingTask);
                }

            }

        }

    }

    /**
     * Runs one track on the executor: it builds the payload from the event parameters and forwards
     * it to the delegate unless the track returned null.
     */
    private static class TrackingTask<T> extends LowPriorityTask {
        private final EventTrack<T> track;
        private final Map<EventKey, Object> eventParams;
        private final TrackerDelegate<T> delegate;

        TrackingTask(EventTrack<T> track, Map<EventKey, Object> eventParams, final TrackerDelegate<T> delegate) {
            super(null, null);
            this.track = track;
            // The map is stored as passed, not copied, so it is read later on the executor thread.
            this.eventParams = eventParams;
            this.delegate = delegate;
        }

        @Override
        public void run() {
            T t = track.trackEvent(eventParams);
            if(t != null) {
                delegate.track(t);
            }
        }
    }

}
