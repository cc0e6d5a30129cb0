/*
 * Enumerates connection kinds, each pairing a display label with a level that runs from -1 for
 * UNKNOWN up to 5 for WIFI.
 */
package ie.telsario.android.util;

public enum NetworkConnectionType
{
	UNKNOWN("unknown", -1), 
	GPRS("GPRS", 0), 
	EDGE("EDGE", 1), 
	TWO_G("2G", 2), 
	THREE_G("3G", 3), 
	FOUR_G("4G", 4), 
	WIFI("wifi", 5);
	
	private final String type;
	private final int level;
	
	private NetworkConnectionType(String type, int level) {
		this.type = type;
		this.level = level;
	}
	
	public String getType() {
		return this.type;
	}
	
	public int getLevel() {
		return this.level;
	}
}
