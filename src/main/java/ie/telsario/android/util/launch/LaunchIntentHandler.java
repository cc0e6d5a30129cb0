package ie.telsario.android.util.launch;

import android.content.Intent;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchTarget;
import ie.telsario.android.seo.SeoSearchHelper;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.link.LinkTracker;
import ie.telsario.android.ui.navigation.NavigationRoute;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Class used to manage deep linking into the application and track accepted SEO deep links.
 * 
 * Each type of deep link is handled separately, i.e. FPA vs SEO.
 */
public class LaunchIntentHandler {

	/** SEO deep linking trigger URL. */
	public static final String DEEP_LINKING_SEO_CARS_URL = "http://listings.example/used-cars/";
	/** FPA deep linking trigger URL. */
	public static final String FPA_URL = "http://www.listings.example/classified/advert/";
	
	private final TelsarioSearchApplication application;
	
	/**
	 * Constructor, initialises fields.
	 * @param application the TelsarioSearchApplication
	 */
	public LaunchIntentHandler(TelsarioSearchApplication application) {
		this.application = application;
	}
	
	/**
	 * Perform any configuration required - returns a LaunchAction whose event MUST be published for the
	 * application to behave correctly.
	 *
	 * @param intent The launching intent for the app
	 * @return the action to perform, launching the main activity if the intent holds no usable link
	 */
	public LaunchAction configureAppFromLaunchingIntent(Intent intent) {

		// This method never returns null. Anything unusable falls back to launching the main
		// activity.
		LaunchAction launchAction = null;

		if (intent != null) {

			// Null when the intent carries no data. The blank check covers that case.
			String uri = intent.getDataString();

			if (StringUtils.isNotBlank(uri)) {
				// This also catches failures inside the SEO and FPA handling. For example, a
				// remainder of only separators such as "/" splits to an empty array, and reading
				// its first element throws.
				try {
					launchAction = configureAppFromUri(uri);
				} catch (Exception e) {
					// A link that cannot be parsed falls back to the main activity.
					launchAction = null;
				}
			}
		}

		return launchAction == null ? new LaunchAction(SystemEvent.LAUNCH_MAIN_ACTIVITY) : launchAction;
	}
	
	/**
	 * Performs any configuration required from looking at the URI - returns a LaunchAction for FPA links,
	 * otherwise null.
	 */
	private LaunchAction configureAppFromUri(String uri) {

		LaunchAction launchAction = null;
		
		// SEO links only apply side effects and return null, so the caller still launches the main
		// activity. Matching is case-sensitive on the full prefix, so an https link matches
		// neither branch.
		if (uri.startsWith(DEEP_LINKING_SEO_CARS_URL)) {
			
			applySeoDeepLinking(uri);
		} else if (uri.startsWith(FPA_URL)) {
			
			launchAction = applyFpaLinking(uri);	
		}
		
		return launchAction;
	}
	
	/**
	 * Configure the application to handle deep linking to FPA.
	 * 
	 * @param rawUrl the raw URL to parse
	 * @return the LaunchAction containing an event and parameters
	 */
	private LaunchAction applyFpaLinking(String rawUrl) {
	
		// e.g. the remainder "123/cars/ford/focus" gives ["123", "cars", "ford", "focus"].
		String[] parameters = getParameters(rawUrl, FPA_URL);
		Map<EventKey, Object> eventParams = new HashMap<EventKey, Object>();

        LaunchAction action = null;
		
		if (parameters != null) {
		    
	        // The first parameter will always be the advert id.
			eventParams.put(EventKey.ADVERT_ID, parameters[0]);

            // The "?" check is needed because "123?make=ford&model=focus&search-target=x" also
            // splits into four parts.
            if (parameters.length == 4 && !StringUtils.contains(rawUrl, "?")) {
                // Path form: advert id, channel, make, model.
                eventParams.put(EventKey.CHANNEL, Channel.translate(parameters[1]));
                eventParams.put(EventKey.MAKE, parameters[2]);
                eventParams.put(EventKey.MODEL, parameters[3]);
            } else {
			    // Query form: make, model and search-target given as key=value pairs.
			    for (String param : parameters) {
			        // The advert id is also scanned but matches no key. An unknown search target
			        // leaves the channel unset, and a repeated key keeps its last value.
			        if (StringUtils.startsWith(param, "search-target=")) {
			            String target = StringUtils.substringAfter(param, "=");
			            SearchTarget searchTarget = SearchTarget.from(target);
			            if (searchTarget != null) {
			                Channel channel = searchTarget.getChannel();
			                eventParams.put(EventKey.CHANNEL, channel);
			            }
			        } else if (StringUtils.startsWith(param, "make=")) {
			            String make = StringUtils.substringAfter(param, "=");
			            eventParams.put(EventKey.MAKE, make);
			        } else if (StringUtils.startsWith(param, "model=")) {
			            String model = StringUtils.substringAfter(param, "=");
			            eventParams.put(EventKey.MODEL, model);
			        }
			    }
			    
			}

			action = new LaunchAction(SystemEvent.LAUNCH_FPA_VIA_DEEP_LINK, eventParams);
		}
		
		return action;
	}
	
	/**
	 * Sets up SEO deep linking - the make and model in the URL become the search criteria for the cars
	 * search route, which is saved as the current navigation route.
	 */
	private void applySeoDeepLinking(String rawUrl) {
		
		String[] parameters = getParameters(rawUrl, DEEP_LINKING_SEO_CARS_URL);
		
		if (parameters != null) {
			
			String make = parameters[0];
			
			// A first segment of "uk", in any case, is ignored, and nothing is configured.
			if (!"uk".equalsIgnoreCase(make)) {
				
				// The model is optional, and segments after the second are ignored.
				String model = parameters.length > 1 ? parameters[1] : null;
				SearchCriteria criteria = SeoSearchHelper.getSeoSearchCriteria(application, make, model);
				
				// Inject the SEO criteria into the cars search route.
				application.getSearchManager().injectNewCriteriaForRoute(NavigationRoute.SEARCH_CARS, criteria);

				// Update Application Preferences to reflect a view change to Cars Route Search Tab. 
				application.getApplicationPreferences().saveNavigationRoute(NavigationRoute.SEARCH_CARS);
				
				// Tracking happens only after the criteria and route have been saved.
				LinkTracker.trackSEODeepLinkOpenApp(application.getEventBus());
			}
		}
	}
	
	/**
	 * Extracts any parameters from the supplied Url passed in. e.g. the Url: http://host/resource/param1/param2
	 * would return [param1, param2]. Returns null if nothing found.
	 * @param rawUrl the raw URL to parse
	 * @param prefixToRemove prefix to parse out
	 * @return the URL parameters
	 */
	private String[] getParameters(String rawUrl, String prefixToRemove) {
		
		// rawUrl must start with the prefix. Both callers check this with startsWith first.
		String carUrlPath = rawUrl.substring(prefixToRemove.length());

		// Path separators and query separators are split together into one flat array.
		// String.split drops trailing empty strings but keeps inner ones, so "a//b" gives ["a",
		// "", "b"].
		return StringUtils.isNotBlank(carUrlPath) ? carUrlPath.split("[/?&]") : null;
	}

}
