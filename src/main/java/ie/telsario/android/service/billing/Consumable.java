package ie.telsario.android.service.billing;

/**
 * Product id strings for In-App Billing, including Google's reserved test ids.
 */
public class Consumable {

    public static final String VPC_CHECK = "vpc_check";
    /**
     * A special value that Google specifically sets the response to as a response for a cancellation test
     */
    public static final String TEST_CANCELED = "android.test.canceled";
    /**
     * A special value that Google specifically sets the response to as a response for a purchase test
     */
    public static final String TEST_PURCHASED = "android.test.purchased";

}
