/*
 * Contract for calls to the CWS server: an access-token lookup plus XML and JSON GET, POST, PUT,
 * DELETE and multipart requests, each built from a path under the server root and returning an
 * AutotraderHttpResponse. The checked exceptions separate transport failures from rejected
 * authorisation and from other error responses.
 */
package ie.telsario.android.manager;

import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.CwsUnauthorisedResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.http.ATHeader;
import ie.telsario.android.http.AutotraderHttpResponse;

import java.io.File;
import java.util.Set;

public interface ConnectionManager {

    /**
     * May need a network round trip to obtain a fresh token, which is why it throws network and
     * error exceptions.
     */
    String getAccessToken() throws NetworkCommunicationException, CwsErrorResponseException;

    AutotraderHttpResponse executeXmlGet(String path) throws NetworkCommunicationException,
            CwsUnauthorisedResponseException, CwsErrorResponseException;

    AutotraderHttpResponse executeJsonGet(String path, Set<ATHeader> headers) throws NetworkCommunicationException,
            CwsUnauthorisedResponseException, CwsErrorResponseException;

    AutotraderHttpResponse executeJsonPost(String path, String postData, Set<ATHeader> headers)
            throws CwsUnauthorisedResponseException,
            NetworkCommunicationException, CwsErrorResponseException;

    AutotraderHttpResponse executeJsonPut(String path, String postData, Set<ATHeader> headers)
            throws CwsUnauthorisedResponseException,
            NetworkCommunicationException, CwsErrorResponseException;

    AutotraderHttpResponse executeMultiPartPost(String path, File file, Set<ATHeader> headers)
            throws CwsUnauthorisedResponseException,
            NetworkCommunicationException, CwsErrorResponseException;

    /**
     * Takes a full URL and a timeout instead of a path and declares no checked exceptions, so
     * failures can only show up in the returned value.
     */
    AutotraderHttpResponse simpleGetIgnoringErrors(String url, int timeout);

    /**
     * Also takes a complete URL rather than a path relative to the server root.
     */
    AutotraderHttpResponse simplePost(String url, String body, Set<ATHeader> headers)
            throws CwsUnauthorisedResponseException, NetworkCommunicationException, CwsErrorResponseException;

    AutotraderHttpResponse executeXmlPost(String path, String postData)
            throws CwsUnauthorisedResponseException, NetworkCommunicationException, CwsErrorResponseException;

    AutotraderHttpResponse executeJsonDelete(String path, Set<ATHeader> headers)
            throws CwsUnauthorisedResponseException, NetworkCommunicationException, CwsErrorResponseException;
}
