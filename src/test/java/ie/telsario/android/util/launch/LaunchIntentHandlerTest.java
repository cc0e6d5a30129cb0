/*
 * Feeds LaunchIntentHandler intents built from URLs, without launching any screen, and checks the
 * launch event it returns and that event's parameters. Advert links must give the full-page advert
 * event. Every other link here gives the main activity event with no parameters, and a search link
 * also changes the application's cars search criteria and stored navigation route.
 */
package ie.telsario.android.util.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchParameter;
import ie.telsario.android.domain.search.SearchRefinement;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.ui.navigation.NavigationRoute;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchIntentHandlerTest {

    /**
     * The Robolectric application, whose search manager and preferences the handler changes and
     * the tests then read.
     */
    private final TelsarioSearchApplication app = (TelsarioSearchApplication) RuntimeEnvironment.getApplication();

    @Test
    public void anAdvertLinkGivesItsIdAndChannelMakeModelFromThePathOrTheQuery() {
        // The path form reads id, channel, make and model from the segments after advert, in that
        // order.
        Map<EventKey, Object> path = advert("http://www.listings.example/classified/advert/1007/bikes/honda/cbr");
        assertEquals("1007", path.get(EventKey.ADVERT_ID));
        assertEquals(Channel.BIKES, path.get(EventKey.CHANNEL));
        assertEquals("honda", path.get(EventKey.MAKE));
        assertEquals("cbr", path.get(EventKey.MODEL));

        // Four parts with a query are read as a query; an unknown search target sets no channel.
        Map<EventKey, Object> query = advert("http://www.listings.example/classified/advert/1002?make=ford&model=fiesta&search-target=x");
        assertEquals("1002", query.get(EventKey.ADVERT_ID));
        assertEquals("ford", query.get(EventKey.MAKE));
        assertEquals("fiesta", query.get(EventKey.MODEL));
        assertFalse(query.containsKey(EventKey.CHANNEL));
        assertEquals(Channel.BIKES, advert("http://www.listings.example/classified/advert/1003?search-target=usedbikes").get(EventKey.CHANNEL));
        // Vans have no channel case of their own and search cars.
        assertEquals(Channel.CARS, advert("http://www.listings.example/classified/advert/1003?search-target=usedvans").get(EventKey.CHANNEL));
    }

    @Test
    public void linksWithoutAnAdvertOrSearchOpenTheMainScreen() {
        // A null URL stands for a plain ACTION_MAIN intent without data, as the launcher sends.
        assertMainActivity(null);
        assertMainActivity("http://www.listings.example/classified/advert/");
        // Only separators: the split is empty and reading the id fails.
        assertMainActivity("http://www.listings.example/classified/advert//");
        assertMainActivity("https://www.listings.example/classified/advert/1001");
    }

    @Test
    public void aSearchLinkSetsTheCarsSearchToItsMakeAndModel() {
        // Underscores in the path become spaces, the segment after the model is ignored, and a
        // minimum price of 500 is set as well.
        assertMainActivity("http://listings.example/used-cars/land_rover/range_rover/extra");

        SearchCriteria criteria = app.getSearchManager().getSearchCriteria(NavigationRoute.SEARCH_CARS);
        assertEquals("land rover", value(criteria, SearchRefinement.MAKE));
        assertEquals("range rover", value(criteria, SearchRefinement.MODEL));
        assertEquals("500", value(criteria, SearchRefinement.MIN_PRICE));
        assertEquals(NavigationRoute.SEARCH_CARS, app.getApplicationPreferences().getNavigationRoute());
    }

    @Test
    public void aSearchLinkForUkConfiguresNothing() {
        // With UK in the make's place nothing is set, though the main screen still opens.
        assertMainActivity("http://listings.example/used-cars/UK/ford");

        assertNull(app.getSearchManager().getSearchCriteria(NavigationRoute.SEARCH_CARS).getSearchParameter(SearchRefinement.MAKE));
        assertNull(app.getApplicationPreferences().getNavigationRoute());
    }

    private Map<EventKey, Object> advert(String url) {
        LaunchAction action = handle(url);
        // Checking the event first makes a link that falls back to the main screen fail here, not
        // on a missing parameter.
        assertEquals(SystemEvent.LAUNCH_FPA_VIA_DEEP_LINK, action.getSystemEvent());
        return action.getEventParams();
    }

    private void assertMainActivity(String url) {
        LaunchAction action = handle(url);
        assertEquals(SystemEvent.LAUNCH_MAIN_ACTIVITY, action.getSystemEvent());
        // The main screen event carries no parameters at all, not an empty map.
        assertNull(action.getEventParams());
    }

    private LaunchAction handle(String url) {
        // A new handler is made for each URL, over the same application.
        Intent intent = url == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        return new LaunchIntentHandler(app).configureAppFromLaunchingIntent(intent);
    }

    private static String value(SearchCriteria criteria, SearchRefinement refinement) {
        SearchParameter parameter = criteria.getSearchParameter(refinement);
        // Gives null when the criteria hold no parameter for the refinement.
        return parameter != null ? parameter.getValue() : null;
    }
}
