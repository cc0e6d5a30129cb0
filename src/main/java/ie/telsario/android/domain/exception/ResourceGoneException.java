/*
 * Subtype of CwsErrorResponseException, so it reports that class's default service-unavailable
 * message.
 */
package ie.telsario.android.domain.exception;

public class ResourceGoneException extends CwsErrorResponseException {
	
}
