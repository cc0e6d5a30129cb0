/*
 * Checked exception whose getMessage returns a fixed service-unavailable text, unless a different
 * message is passed to the constructor.
 */
package ie.telsario.android.domain.exception;

public class CwsErrorResponseException extends Exception {
	
	private String message = "Our data service is temporarily unavailable - please try again later";

	public CwsErrorResponseException() { }
	public CwsErrorResponseException(String message) { this.message = message; }
	
	@Override
	public String getMessage() {
		return this.message;
	}
}
