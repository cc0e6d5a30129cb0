// Stand-in for IabResult of the Google Play In-App Billing helper (missing from the project): the
// outcome of a billing operation, as a Google Play response code and a message.
package ie.telsario.android.google.billing;

public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    /** Response 0 is Google Play's BILLING_RESPONSE_RESULT_OK. */
    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
