/*
 * Treats a connection as available when its level exceeds -1, so of the shown types only UNKNOWN
 * counts as unavailable.
 */
package ie.telsario.android.util;

public class NetworkUtils {
	
	private final static int MIN_LEVEL = -1;
	
	public static boolean isNetworkAvailable(final NetworkConnectionType networkType) {
		return (networkType.getLevel() > MIN_LEVEL);
	}

}
