package ie.telsario.android.domain.exception;

/**
 * Intended for reporting unauthorised responses from the CWS API.
 *
 */
public class CwsUnauthorisedResponseException extends Exception {
	/**
	 * Fixed serial version keeps the serialized form stable when the class changes.
	 */
	private static final long serialVersionUID = -7495449885737362068L;
}
