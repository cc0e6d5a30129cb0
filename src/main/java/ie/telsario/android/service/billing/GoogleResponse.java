package ie.telsario.android.service.billing;

import android.util.SparseArray;

/**
 * When a response is received from Google Play it will return with an integer value.
 * Currently this is used to determine the reason for a failed connection so that the user
 * can be notified accordingly.
 */
public enum GoogleResponse {
    /**
     * User has voluntarily cancelled a purchase.
     */
    USER_CANCELED(1, "Purchase cancelled."),
    /**
     * Billing is currently unsupported (most likely not logged in to Google Play account).
     */
    BILLING_UNSUPPORTED(3, "Google Play billing is unsupported on this device."),
    /**
     * Requested Product is currently unavailable from Google Play.
     */
    ITEM_UNAVAILABLE(4, "This item is currently unavailable."),
    /**
     * Problem with Google Play to the point the item has been declared owned.
     */
    ALREADY_OWNED(7, "You have already purchased this item."),
    /**
     * Google Play encountered an error.
     */
    RESULT_ERROR(6, "Google Play Store encountered an error."),
    /**
     * Problem with Google Play to the point the item has been declared unowned.
     */
    NOT_OWNED(8, "You must purchase this item first.");
    /**
     * An array of all possible response types depending on the number of values
     * available in the enumeration
     */
    private static final SparseArray<GoogleResponse> intToTypeArray =
            new SparseArray<>(GoogleResponse.
                    values().length);

    static {
        // Lookup table from Google Play response code to constant; codes must be unique, as a
        // repeated code would overwrite the earlier entry. Declaration order does not matter.
        for (GoogleResponse type : GoogleResponse.values()) {
            intToTypeArray.put(type.code, type);
        }
    }

    /**
     * The default output string if the requested enumeration does not exist
     */
    private static final String NO_CONNECTION = "Could not connect to Google Play Store";
    /**
     * The associated code to this enumeration
     */
    private final int code;
    /**
     * The message that will be displayed should the enumeration be retrieved
     */
    private final String message;

    /**
     * Imbues an enumeration with code from the server and it's associated message/
     *
     * @param code    The code received from Google Play
     * @param message The message associated with the code
     */
    GoogleResponse(int code, String message) {
        // The code is the integer Google Play returns, not the ordinal, so reordering constants is
        // harmless.
        this.code = code;
        this.message = message;
    }

    /**
     * Gets the message based on the provided code.
     *
     * @param i the typecode
     * @return the message string
     */
    public static String getMessage(int i) {
        // Any code without a constant, such as 0, 2 or 5, gets the no-connection message rather
        // than null.
        GoogleResponse googleResponse = intToTypeArray.get(i);
        if (googleResponse != null) {
            return googleResponse.message;
        } else {
            return NO_CONNECTION;
        }
    }

    /**
     * Gets the associated code value for this enumeration
     *
     * @return An integer representing the code for the enumeration
     */
    public int getCode() {
        return code;
    }
}
