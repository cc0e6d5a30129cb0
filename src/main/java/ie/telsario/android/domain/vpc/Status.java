/*
 * Colour status of a check or item. getEnum converts a name to a constant, using NONE for any name
 * it does not recognise.
 */
package ie.telsario.android.domain.vpc;

import java.util.HashMap;
import java.util.Map;

public enum Status {
	GREEN, 
	AMBER, 
	RED, 
	NONE; 
	
	/**
	 * Keyed by the exact constant name, so the lookup is case-sensitive.
	 */
	private static final Map<String, Status> lookup = new HashMap<String, Status>();
	
	static {
		for (Status stat : Status.values()) {
			lookup.put(stat.name(), stat);
		}
	}
	
	/**
	 * Unlike valueOf, this never throws. An unknown name or null gives NONE; "green" in lower
	 * case, for example, gives NONE.
	 */
	public static Status getEnum(String statusName) {
		Status status = lookup.get(statusName);
		
		return (status == null) ? NONE: status;
	}
}
