/*
 * Checked exception whose message is always the same session-expired text.
 */
package ie.telsario.android.domain.exception;

public class CwsSessionExpiredException extends Exception {
	
	@Override
	public String getMessage() {
		return "Your session has expired.";
	}
	
}
