package ie.telsario.android.domain.vpc;

public enum BillingStatus {
	ADDED, // vpc report was added by the user 
	PURCHASED, // in-app purchase is done but the report remains to be downloaded 
	DOWNLOADING, // downloading the report
	DOWNLOADED; // the report has been downloaded and is viewable 
	
	/**
	 * Matches exact constant names, case-sensitive; unknown or null input returns null instead of
	 * throwing as valueOf would.
	 */
	public static BillingStatus fromString(String billingStatus) { 
		for (BillingStatus status : BillingStatus.values()) {
			if (status.toString().equals(billingStatus)) {
				return status;
			}
		}
		return null;
	}
}
