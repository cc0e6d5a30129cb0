/*
 * Implements ConnectionManager by wrapping each request in an HttpExecutable whose execute method
 * calls the shared AutotraderHttpClient, then running it through the private execute method, which
 * maps status codes to a response or an exception. Paths are appended to a fixed root after
 * escaping spaces and plus signs, and header sets are merged from base, JSON or multipart groups.
 * AppPreferences holds the state shared between calls: the access token and the last-auth time it
 * is aged against, plus a user token refreshed from successful responses. A static timeout
 * counter, shared by all instances, is cleared by any 2xx response.
 */
package ie.telsario.android.manager;

import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.CwsUnauthorisedResponseException;
import ie.telsario.android.domain.exception.ForbiddenResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.domain.exception.ResourceGoneException;
import ie.telsario.android.http.ATHeader;
import ie.telsario.android.http.AutotraderHttpClient;
import ie.telsario.android.http.AutotraderHttpResponse;
import ie.telsario.android.http.LiveAutotraderHttpResponse;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.preferences.AppPreferences;
import ie.telsario.android.util.UrlBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Http Connection Manager This class is the main class responsible for doing the connection across the HTTP Protocol
 */
public class HttpConnectionManager implements ConnectionManager {

    public static final String CONTENT_TYPE = "Content-Type";
    public static final String CONTENT_TYPE_XML = "text/xml";
    public static final String CONTENT_TYPE_JSON = "application/json";
    public static final String CONTENT_TYPE_MULTIPART = "multipart/form-data";
    public static final String ANDROID = "android";
    public static final String PLATFORM = "platform";
    public static final String PLATFORM_VERSION = "platform-version";
    public static final String USER_AGENT = "User-Agent";
    public static final String ACCEPT = "Accept";
    public static final String ACCEPT_ENCODING = "Accept-Encoding";
    /**
     * Counts consecutive socket timeouts across all instances; it is updated under the class lock
     * in execute and cleared by resetNumTimeouts.
     */
    private static int numTimeouts = 0;
    /**
     * One day: 24 × 60 × 60 × 1000 = 86,400,000 ms; a stored token older than this is fetched
     * again.
     */
    private final long AUTH_PERIOD_IN_MILLIS = 86400000;
    private final String CWS_USERNAME = "";
    private final String CWS_PASSWORD = "";
    private final String CWS_URL_ROOT = "://:443/";
    /**
     * App version, sent in the User-Agent and platform-version headers and passed to the connect
     * URL builder.
     */
    private final String version;
    private final AutotraderHttpClient httpClient;
    private final AppPreferences appPreferences;

    public HttpConnectionManager(AutotraderHttpClient httpClient, String version, AppPreferences appPreferences) {
        this.appPreferences = appPreferences;
        this.httpClient = httpClient;
        this.version = version;
    }

    /**
     * Returns the stored token unless it is blank or older than one day, in which case a new one
     * is fetched from CWS and saved before being returned. If the fetch throws, nothing is saved
     * and the exception reaches the caller.
     */
    @Override
    public String getAccessToken() throws NetworkCommunicationException, CwsErrorResponseException {
        String accessToken = appPreferences.getAccessToken();

        if (StringUtils.isBlank(accessToken)) {
            LogFactory.d("DefaultHttpConnectionManager getAccessToken no token in persistent store");
            accessToken = connectToCwsAndGetAccessToken();
            storeTokenInPreferences(accessToken);
        } else if (theTokenIsTooOld()) {
            LogFactory.d("DefaultHttpConnectionManager getAccessToken retrieved from persistent store but too old");
            accessToken = connectToCwsAndGetAccessToken();
            storeTokenInPreferences(accessToken);
        } else {
            LogFactory.d("DefaultHttpConnectionManager getAccessToken retrieved from persistent store");
        }
        return accessToken;
    }

    private void storeTokenInPreferences(String accessToken) {
        appPreferences.saveAccessToken(accessToken);
    }


    /**
     * Compares elapsed time with AUTH_PERIOD_IN_MILLIS using a strict greater-than. Example: last
     * auth at 1,000 and now 86,401,001 gives 86,400,001, so true; exactly 86,400,000 ms elapsed is
     * still fresh.
     */
    private boolean theTokenIsTooOld() {
        long currentTime = System.currentTimeMillis();
        long lastAuthTime = appPreferences.getLastAuthTime();
        return (currentTime - lastAuthTime) > AUTH_PERIOD_IN_MILLIS;
    }

    /**
     * Sends the connect URL through executeXmlGet and reads the whole body as UTF-8; that text is
     * the token. A null response from an interrupted request, a missing stream, an unauthorised
     * reply or a read failure all become CwsErrorResponseException, while
     * NetworkCommunicationException passes through; the stream is closed in finally in every case.
     */
    private String connectToCwsAndGetAccessToken() throws NetworkCommunicationException, CwsErrorResponseException {
        String auth = UrlBuilder.getConnectUrl(CWS_USERNAME, CWS_PASSWORD, version);
        InputStream is = null;

        try {
            AutotraderHttpResponse response = executeXmlGet(auth);

            if (response != null) {
                is = response.getInputStream();
            }

            if (is == null) {
                LogFactory.e("Null input stream in response from CWS");
                throw new CwsErrorResponseException();
            }

            return IOUtils.toString(is, "UTF-8");
        } catch (CwsUnauthorisedResponseException e) {
            throw new CwsErrorResponseException();
        } catch (IOException e) {
            LogFactory.e("Error reading input stream in response from CWS");
            throw new CwsErrorResponseException();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {

                }
            }
        }
    }

    /**
     * Executes a new XML Get Request to the API with the base HTTP headers.
     *
     * @param path The partial path of the request.
     * @return The Response of the Request or null if the request was interrupted.
     * @throws NetworkCommunicationException    Thrown if there was a problem communicating with the server
     * @throws CwsErrorResponseException        Thrown if the CWS Response Sent back an error status.
     * @throws CwsUnauthorisedResponseException Thrown if the request was not authorised.
     */
    public AutotraderHttpResponse executeXmlGet(String path) throws NetworkCommunicationException,
            CwsUnauthorisedResponseException, CwsErrorResponseException {
        final String url = createUrl(path);
        // Sends only the base headers, with no Content-Type, Accept or platform headers.
        return execute(new HttpExecutable(url, getBaseHeaders()) {
            @Override
            protected AutotraderHttpResponse execute() throws IOException {
                return httpClient.get(url, getHeaders());
            }
        });
    }

    /**
     * Sends a GET with the caller headers merged into the base and JSON groups; the anonymous
     * HttpExecutable defers the client call so execute can apply status and timeout handling
     * around it.
     */
    public AutotraderHttpResponse executeJsonGet(String path, Set<ATHeader> httpHeaders)
            throws NetworkCommunicationException,
            CwsUnauthorisedResponseException, CwsErrorResponseException {
        final String url = createUrl(path);
        final Set<ATHeader> headers = getStandardHeaders(httpHeaders);
        return execute(new HttpExecutable(url, headers) {
            @Override
            protected AutotraderHttpResponse execute() throws IOException {
                return httpClient.get(url, getHeaders());
            }
        });
    }

    /**
     * Same flow and headers as executeJsonGet, sent as an HTTP DELETE.
     */
    @Override
    public AutotraderHttpResponse executeJsonDelete(String path, Set<ATHeader> httpHeaders) throws
            CwsUnauthorisedResponseException, NetworkCommunicationException, CwsErrorResponseException {
        final String url = createUrl(path);
        final Set<ATHeader> headers = getStandardHeaders(httpHeaders);
        return execute(new HttpExecutable(url, headers) {

            @Override
            public AutotraderHttpResponse execute() throws IOException {
                return httpClient.delete(url, getHeaders());
            }
        });
    }

    /**
     * Posts with an XML Content-Type plus the base headers; unlike the JSON calls it accepts no
     * caller headers and sends no Accept or platform headers.
     */
    public AutotraderHttpResponse executeXmlPost(String path, final String postData)
            throws CwsUnauthorisedResponseException,
            NetworkCommunicationException, CwsErrorResponseException {
        final String url = createUrl(path);
        final Set<ATHeader> headers = new HashSet<ATHeader>();
        headers.add(new ATHeader(CONTENT_TYPE, CONTENT_TYPE_XML));
        headers.addAll(getBaseHeaders());
        return execute(new HttpExecutable(url, headers) {
            @Override
            protected AutotraderHttpResponse execute() throws IOException {
                return httpClient.post(url, postData, getHeaders());
            }
        });
    }

    /**
     * Sends a POST with the same merged header set as executeJsonGet; postData is final so the
     * anonymous executable can capture it.
     */
    public AutotraderHttpResponse executeJsonPost(String path, final String postData, Set<ATHeader> inHeaders)
            throws CwsUnauthorisedResponseException,
            NetworkCommunicationException, CwsErrorResponseException {
        final String url = createUrl(path);
        final Set<ATHeader> headers = getStandardHeaders(inHeaders);
        return execute(new HttpExecutable(url, headers) {
            @Override
            protected AutotraderHttpResponse execute() throws IOException {
                return httpClient.post(url, postData, getHeaders());
            }
        });
    }

    public AutotraderHttpResponse executeJsonPut(String path, final String postData, Set<ATHeader> inHeaders)
            throws CwsUnauthorisedResponseException,
            NetworkCommunicationException, CwsErrorResponseException {
        final String url = createUrl(path);
        final Set<ATHeader> headers = getStandardHeaders(inHeaders);
        return execute(new HttpExecutable(url, headers) {

            @Override
            protected AutotraderHttpResponse execute() throws IOException {
                return httpClient.put(url, postData, getHeaders());
            }
        });
    }

    /**
     * Merges the caller, base and multipart groups, so Content-Type is multipart/form-data rather
     * than JSON; inHeaders must not be null, since addAll throws NullPointerException before any
     * request is sent.
     */
    @Override
    public AutotraderHttpResponse executeMultiPartPost(String path, final File file, Set<ATHeader> inHeaders)
            throws CwsUnauthorisedResponseException,
            NetworkCommunicationException, CwsErrorResponseException {
        final String url = createUrl(path);
        final Set<ATHeader> headers = new HashSet<>();
        headers.addAll(inHeaders);
        headers.addAll(getBaseHeaders());
        headers.addAll(getMultiPartHttpHeaders());
        return execute(new HttpExecutable(url, headers) {
            @Override
            protected AutotraderHttpResponse execute() throws IOException {
                return httpClient.executeMultiPartPost(url, file, getHeaders());
            }
        });
    }

    /**
     * Execute the Request.
     *
     * @return The Response of the Request or null if the request was interrupted.
     * @throws NetworkCommunicationException    If there was a timeout or another I/O problem.
     * @throws CwsUnauthorisedResponseException If the request was not authorised.
     * @throws CwsErrorResponseException        If the HTTP Response code is not successful.
     */
    private AutotraderHttpResponse execute(HttpExecutable httpExecutable) throws CwsUnauthorisedResponseException,
            NetworkCommunicationException, CwsErrorResponseException {
        try {
            // Runs the deferred client call; the catch blocks below sort any IOException
            // subclasses it throws.
            AutotraderHttpResponse response = httpExecutable.execute();
            int statusCode = response.getStatusCode();

            LogFactory.d("Got response: " + httpExecutable.getRequestURI() + " with a " + statusCode);

            // Checked before the status so an ATResponseStatus error header counts as unauthorised
            // even on a 2xx reply; the stored access token is then removed from preferences.
            if (isCwsError(response) || (statusCode == 401)) {
                closeInputStream(response);
                clearTheAccessToken();
                LogFactory.e("Failed to authorize against CWS");
                throw new CwsUnauthorisedResponseException();
            } else if (statusCode >= 200 && statusCode < 300) {
                // On success the User-Token header is saved and the timeout streak reset; the body
                // stream is handed on open in a new response, so the caller must close it.
                updateUserToken(response);
                resetNumTimeouts();
                return new LiveAutotraderHttpResponse(response.getInputStream(), statusCode, null);
            } else if (statusCode == 400) {
                try {
                    throw new CwsErrorResponseException(IOUtils.toString(response.getInputStream()));
                } finally {
                    closeInputStream(response);
                }
            } else if (statusCode == 410) {
                closeInputStream(response);
                throw new ResourceGoneException();
            } else if (statusCode == 403) {
                closeInputStream(response);
                throw new ForbiddenResponseException();
            } else {
                LogFactory.e("Error status code: " + statusCode + " HttpConnectionManager.execute()");
                closeInputStream(response);
                throw new CwsErrorResponseException();
            }
        } catch (SocketTimeoutException e) {
            LogFactory.e(e.getMessage(), e);
            boolean multipleTimeouts;
            // The increment and test run under the class lock so concurrent timeouts each count
            // once. Example: with no success between them, the first two timeouts give 1 and 2 and
            // throw TIMEOUT; the third gives 3 and throws MULTIPLE_TIMEOUTS.
            synchronized (HttpConnectionManager.class) {
                numTimeouts++;
                multipleTimeouts = numTimeouts > 2;
            }
            if (multipleTimeouts) {
                throw new NetworkCommunicationException(
                        NetworkCommunicationException.NetworkCommunicationExceptionType.MULTIPLE_TIMEOUTS);
            }
            throw new NetworkCommunicationException(
                    NetworkCommunicationException.NetworkCommunicationExceptionType.TIMEOUT);
        } catch (InterruptedIOException e) {
            LogFactory.e("Interrupted thread", e);
        } catch (IOException e) {
            LogFactory.e(e.getMessage(), e);
            throw new NetworkCommunicationException();
        } catch (NullPointerException e) {
            LogFactory.e(e.getMessage(), e);
            throw new NetworkCommunicationException(e);
        }
        return null;
    }

    /**
     * Reads the first ATResponseStatus value; only an all-digit value of 999 or more counts as an
     * error. Example: "1001" is an error, "200" is not, and "-5" or "abc" fail isDigits and are
     * ignored.
     */
    private boolean isCwsError(AutotraderHttpResponse response) {
        List<String> responseHeaderList = response.getHeaders().get("ATResponseStatus");
        boolean isCwsError = false;
        if (responseHeaderList != null && !responseHeaderList.isEmpty()) {
            String errorCodeStr = responseHeaderList.get(0);

            if (NumberUtils.isDigits(errorCodeStr)) {
                int errorCode = Integer.parseInt(errorCodeStr);

                if (errorCode >= 999) {
                    isCwsError = true;
                }
            }
        }
        return isCwsError;
    }

    /**
     * Saves the first User-Token value, so the stored user token follows the latest successful
     * response; a missing or empty header leaves it unchanged.
     */
    private void updateUserToken(AutotraderHttpResponse response) {
        List<String> responseHeaderList = response.getHeaders().get("User-Token");
        if (responseHeaderList != null && !responseHeaderList.isEmpty()) {
            String token = responseHeaderList.get(0);
            appPreferences.saveUserToken(token);
        }
    }

    /**
     * Builds a fresh set from the caller, base and JSON groups; whether a caller header with the
     * same name replaces or sits beside a standard one depends on ATHeader equality.
     * additionalHeaders must not be null.
     */
    private Set<ATHeader> getStandardHeaders(Set<ATHeader> additionalHeaders) {
        Set<ATHeader> headers = new HashSet<>();
        headers.addAll(additionalHeaders);
        headers.addAll(getBaseHeaders());
        headers.addAll(getHttpHeaders());
        return headers;
    }

    private Set<ATHeader> getHttpHeaders() {
        Set<ATHeader> headers = new HashSet<>();
        headers.add(new ATHeader(CONTENT_TYPE, CONTENT_TYPE_JSON));
        headers.add(new ATHeader(ACCEPT, CONTENT_TYPE_JSON));
        headers.add(new ATHeader(PLATFORM, ANDROID));
        headers.add(new ATHeader(PLATFORM_VERSION, version));
        return headers;
    }

    /**
     * Same as getHttpHeaders except for Content-Type, so multipart uploads still ask for JSON
     * replies.
     */
    private Set<ATHeader> getMultiPartHttpHeaders() {
        Set<ATHeader> headers = new HashSet<>();
        headers.add(new ATHeader(CONTENT_TYPE, CONTENT_TYPE_MULTIPART));
        headers.add(new ATHeader(ACCEPT, CONTENT_TYPE_JSON));
        headers.add(new ATHeader(PLATFORM, ANDROID));
        headers.add(new ATHeader(PLATFORM_VERSION, version));
        return headers;
    }

    /**
     * Added to every request sent through execute: a User-Agent of Consumer_Android/v followed by
     * the version string, and a request for gzip-encoded bodies.
     */
    private Set<ATHeader> getBaseHeaders() {
        Set<ATHeader> baseHeaders = new HashSet<>();
        baseHeaders.add(new ATHeader(USER_AGENT, "Consumer_Android/v" + version));
        baseHeaders.add(new ATHeader(ACCEPT_ENCODING, "gzip"));
        return baseHeaders;
    }

    /**
     * Escapes only spaces and plus signs before appending to the root. Example: "find?q=a b+c"
     * becomes "find?q=a%20b%2Bc"; other reserved characters pass unchanged, and a null path throws
     * NullPointerException.
     */
    private String createUrl(String path) {
        String encodedPath = path.replace(" ", "%20").replace("+", "%2B");
        return CWS_URL_ROOT + encodedPath;
    }

    /**
     * Bypasses execute: takes a full URL and timeout with only a gzip header, returns the response
     * only on status 200, closes the stream otherwise, and turns every exception into null,
     * leaving tokens and the timeout counter untouched.
     */
    public AutotraderHttpResponse simpleGetIgnoringErrors(String url, int timeout) {
        try {
            AutotraderHttpResponse response = httpClient.get(url, timeout,
                    new ATHeader[]{new ATHeader(ACCEPT_ENCODING, "gzip")});
            if (response != null && response.getStatusCode() == 200) {
                return response;
            }
            closeInputStream(response);
        } catch (Exception e) {

        }
        return null;
    }

    @Override
    public AutotraderHttpResponse simplePost(String url, String body, Set<ATHeader> headers) {
        return null;
    }

    private void clearTheAccessToken() {
        appPreferences.removeAccessToken();
    }

    private static synchronized void resetNumTimeouts() {
        HttpConnectionManager.numTimeouts = 0;
    }

    /**
     * Accepts a null response or stream and ignores close failures, so the caller's own result or
     * exception is what surfaces.
     */
    private static void closeInputStream(AutotraderHttpResponse response) {
        if (response != null) {
            InputStream is = response.getInputStream();

            if (is != null) {
                try {
                    is.close();
                } catch (final IOException ex) {

                }
            }
        }
    }

    /**
     * Pairs a URL and header set with one deferred client call, letting execute apply the same
     * status and error handling to every HTTP verb.
     */
    private static abstract class HttpExecutable {

        protected final String url;

        protected final Set<ATHeader> headers;

        protected HttpExecutable(String url, Set<ATHeader> headers) {
            this.url = url;
            this.headers = headers;
        }

        /**
         * Converts the set to the array form the client methods take; order follows HashSet
         * iteration, so header order is not fixed.
         */
        protected ATHeader[] getHeaders() {
            return headers.toArray(new ATHeader[headers.size()]);
        }

        protected String getRequestURI() {
            return url;
        }

        protected abstract AutotraderHttpResponse execute() throws IOException;

    }
}
