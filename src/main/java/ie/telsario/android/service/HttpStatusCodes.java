package ie.telsario.android.service;

/**
 * Constants for the various HTTP response codes that can be received when
 * making HTTP connections.
 */
public interface HttpStatusCodes {

    /**
     * HTTP Status-Code 200: OK.
     */
    int SC_OK = 200;

    /**
     * HTTP Status Code 204: No Content
     */
    int NO_CONTENT = 204;
    /**
     * HTTP Status-Code 403: Forbidden.
     */
    int FORBIDDEN = 403;
}
