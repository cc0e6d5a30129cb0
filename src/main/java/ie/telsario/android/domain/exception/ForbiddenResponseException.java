package ie.telsario.android.domain.exception;

/**
 * Indicates that a request has failed because access to the resource requested is forbidden.
 *
 */
public class ForbiddenResponseException extends CwsErrorResponseException {
	
	/**
	 * No constructor sets a message, so the parent's default text is always reported.
	 */
	private static final long serialVersionUID = 944136361967788723L;
	
}
