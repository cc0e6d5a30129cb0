/*
 * Sends the app's HTTP requests through a shared client and turns each reply's status into either
 * a returned response or a specific exception. Each request method builds its URL, usually by
 * prefixing a production or QA root chosen at call time, then gathers a header set and wraps the
 * client call in an anonymous HttpExecutable. The private execute method runs that call, saves any
 * returned user token, and clears the stored access token on an authorisation failure. It also
 * keeps a timeout counter shared by all instances, so repeated socket timeouts are reported
 * differently from a single one.
 */
package ie.telsario.android.service.merlin.network.manager;

import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.CwsUnauthorisedResponseException;
import ie.telsario.android.domain.exception.ForbiddenResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.domain.exception.ResourceGoneException;
import ie.telsario.android.helpers.EnvironmentSwitch;
import ie.telsario.android.helpers.EnvironmentTypes;
import ie.telsario.android.http.ATHeader;
import ie.telsario.android.http.AutotraderHttpClient;
import ie.telsario.android.http.AutotraderHttpResponse;
import ie.telsario.android.http.LiveAutotraderHttpResponse;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.manager.ConnectionManager;
import ie.telsario.android.preferences.AppPreferences;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class HttpConnectionManager implements ConnectionManager {

    private static final String PLATFORM_VERSION = "platform-version";
    private final String MERLIN_URL_ROOT = "https://api.motors.example/";
    private final String MERLIN_QA_URL_ROOT = "https://api-qa.motors.example/";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String USER_AGENT = "User-Agent";
    private static final String ACCEPT_ENCODING = "Accept-Encoding";
    private static final String ACCEPT = "Accept";
    private static final String PLATFORM = "platform";
    private static final String ANDROID = "android";
    private static final String CONTENT_TYPE_MULTIPART = "multipart/form-data";
    public static final String CONTENT_TYPE_JSON = "application/json";
    public static final String CONTENT_TYPE_XML = "text/xml";
    private final AppPreferences appPreferences;
    private final AutotraderHttpClient httpClient;
    private final String version;
    /**
     * Static, so consecutive timeouts are counted across every instance. It is read and written
     * only in blocks locked on the class, and only a successful response resets it to zero.
     */
    private static int numTimeouts = 0;

    public HttpConnectionManager(final AutotraderHttpClient httpClient, final String version, final AppPreferences appPreferences) {
        this.appPreferences = appPreferences;
        this.httpClient = httpClient;
        this.version = version;
    }

    @Override
    public String getAccessToken() {
        return null;
    }

    @Override
    public AutotraderHttpResponse executeXmlGet(final String uri) throws NetworkCommunicationException, CwsUnauthorisedResponseException, CwsErrorResponseException {
        // createUrl runs first even for an absolute uri, so uri must not be null. A uri starting
        // with "http:" then replaces the built URL and is used without the space and plus
        // encoding.
        String URL = createUrl(uri);

        if (uri.startsWith("http:")) {
            URL = uri;
        }

        // XML GETs send only the base headers, with no content type, accept or platform headers.
        final HttpExecutable httpExecutable = new HttpExecutable(URL, getBaseHeaders()) {
            @Override
            public AutotraderHttpResponse execute() throws IOException {
                return httpClient.get(url, getHeaders());
            }
        };

        return execute(httpExecutable);
    }


    @Override
    public AutotraderHttpResponse executeJsonGet(final String uri, final Set<ATHeader> extraHeaders) throws NetworkCommunicationException, CwsUnauthorisedResponseException, CwsErrorResponseException {
        String URL = createUrl(uri);
        Set<ATHeader> headers = getStandardHeaders(extraHeaders);

        // Both "http:" and "https:" uris are taken as they are here, and the merged JSON headers
        // still apply either way.
        if (uri.startsWith("http:") || uri.startsWith("https:")) {
            URL = uri;
        }

        final HttpExecutable httpExecutable = new HttpExecutable(URL, headers) {
            @Override
            public AutotraderHttpResponse execute() throws IOException {
                return httpClient.get(url, getHeaders());
            }
        };

        return execute(httpExecutable);
    }


    @Override
    public AutotraderHttpResponse executeJsonDelete(final String uri, final Set<ATHeader> extraHeaders) throws CwsUnauthorisedResponseException, NetworkCommunicationException, CwsErrorResponseException {
        // DELETE always prefixes the environment root, since there is no absolute-URL check here.
        final String URL = createUrl(uri);
        final Set<ATHeader> headers = getStandardHeaders(extraHeaders);

        final HttpExecutable httpExecutable = new HttpExecutable(URL, headers) {
            @Override
            public AutotraderHttpResponse execute() throws IOException {
                return httpClient.delete(url, getHeaders());
            }
        };

        return execute(httpExecutable);
    }

    @Override
    public AutotraderHttpResponse executeXmlPost(final String uri, final String postData) throws CwsUnauthorisedResponseException, NetworkCommunicationException, CwsErrorResponseException {
        String URL = createUrl(uri);
        // Only the XML content type and the base headers are sent; the JSON accept and platform
        // headers are left out.
        Set<ATHeader> headers = new HashSet<>();
        headers.add(new ATHeader(CONTENT_TYPE, CONTENT_TYPE_XML));
        headers.addAll(getBaseHeaders());

        final HttpExecutable httpExecutable = new HttpExecutable(URL, headers) {
            @Override
            public AutotraderHttpResponse execute() throws IOException {
                return httpClient.post(url, postData, getHeaders());
            }
        };

        return execute(httpExecutable);
    }

    @Override
    public AutotraderHttpResponse executeJsonPost(final String uri, final String postData, final Set<ATHeader> extraHeaders) throws CwsUnauthorisedResponseException, NetworkCommunicationException, CwsErrorResponseException {
        String URL = createUrl(uri);
        Set<ATHeader> headers = getStandardHeaders(extraHeaders);

        final HttpExecutable httpExecutable = new HttpExecutable(URL, headers) {
            @Override
            public AutotraderHttpResponse execute() throws IOException {
                return httpClient.post(url, postData, getHeaders());
            }
        };

        return execute(httpExecutable);
    }

    @Override
    public AutotraderHttpResponse executeJsonPut(final String uri, final String postData, final Set<ATHeader> extraHeaders) throws CwsUnauthorisedResponseException, NetworkCommunicationException, CwsErrorResponseException {
        String URL = createUrl(uri);
        Set<ATHeader> headers = getStandardHeaders(extraHeaders);

        final HttpExecutable httpExecutable = new HttpExecutable(URL, headers) {
            @Override
            public AutotraderHttpResponse execute() throws IOException {
                return httpClient.put(url, postData, getHeaders());
            }
        };

        return execute(httpExecutable);
    }

    @Override
    public AutotraderHttpResponse executeMultiPartPost(final String uri, final File multiPartData, final Set<ATHeader> headers) throws CwsUnauthorisedResponseException, NetworkCommunicationException, CwsErrorResponseException {
        final String URL = createUrl(uri);
        // Caller headers go in first, then the base and multipart headers. headers must not be
        // null, since HashSet.addAll throws on a null collection.
        Set<ATHeader> allHeaders = new HashSet<ATHeader>();
        allHeaders.addAll(headers);
        allHeaders.addAll(getBaseHeaders());
        allHeaders.addAll(getMultiPartHttpHeaders());

        final HttpExecutable httpExecutable = new HttpExecutable(URL, allHeaders) {
            @Override
            public AutotraderHttpResponse execute() throws IOException {
                return httpClient.executeMultiPartPost(url, multiPartData, getHeaders());
            }
        };

        return execute(httpExecutable);
    }

    /**
     * Runs one prepared request and maps the outcome. A 2xx or 3xx reply yields a fresh response
     * whose open stream the caller must close. Every other outcome closes the stream and throws,
     * except an interrupted read, which returns null. The header check comes before the status
     * checks, so a reply flagged by ATResponseStatus counts as unauthorised even with status 200.
     */
    private AutotraderHttpResponse execute(HttpExecutable httpExecutable) throws CwsUnauthorisedResponseException, NetworkCommunicationException, CwsErrorResponseException {
        AutotraderHttpResponse httpResponse;
        // Stays 0 when the client returns null. The log line then shows 0, and isCwsError turns
        // the null into an unauthorised failure.
        int statusCode = 0;
        try {
            httpResponse = httpExecutable.execute();
            if (httpResponse != null) {
                statusCode = httpResponse.getStatusCode();
            }

            LogFactory.d("Got response: " + httpExecutable.getRequestURI() + " with a " + statusCode);

            if (isCwsError(httpResponse)) {
                // Both unauthorised branches close the body, drop the stored access token and
                // throw the same exception.
                closeInputStream(httpResponse);
                clearTheAccessToken();
                LogFactory.e("Failed to authorize against CWS");
                throw new CwsUnauthorisedResponseException();
            } else if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                closeInputStream(httpResponse);
                clearTheAccessToken();
                LogFactory.e("Failed to authorize against CWS");
                throw new CwsUnauthorisedResponseException();
            } else if (statusCode >= HttpURLConnection.HTTP_OK && statusCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                updateUserToken(httpResponse);
                synchronized (HttpConnectionManager.class) {
                    numTimeouts = 0;
                }
                // The body stream is handed over open, so the caller must close it, as
                // GetExpertReviewsTask does.
                return new LiveAutotraderHttpResponse(httpResponse.getInputStream(), statusCode, null);
            }
            else if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                // A 400 reply's body is read in full with the platform default charset and becomes
                // the exception message. finally closes the stream even if reading fails, and such
                // a read failure surfaces as NetworkCommunicationException through the IOException
                // catch.
                InputStream inputStream = httpResponse.getInputStream();
                try {
                    throw new CwsErrorResponseException(IOUtils.toString(inputStream));
                } finally {
                    closeInputStream(httpResponse);
                }
            } else if (statusCode == HttpURLConnection.HTTP_GONE) {
                closeInputStream(httpResponse);
                throw new ResourceGoneException();
            } else if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                closeInputStream(httpResponse);
                throw new ForbiddenResponseException();
            } else {
                // Any remaining status, such as 404 or 500, ends here as a
                // CwsErrorResponseException with no body.
                LogFactory.e("Error status code: " + statusCode + " HttpConnectionManager.execute()");
                closeInputStream(httpResponse);
                throw new CwsErrorResponseException();
            }
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException extends InterruptedIOException, so this catch must come
            // before that one; in the reverse order the compiler rejects it as unreachable.
            LogFactory.e(e.getMessage(), e);
            boolean multipleTimeouts;
            // The increment and the check share one lock, so the count tested is the one this
            // timeout produced. The first and second timeouts in a row give TIMEOUT. The third,
            // which makes the count 3, and every later one give MULTIPLE_TIMEOUTS until a success
            // resets the count.
            synchronized (HttpConnectionManager.class) {
                numTimeouts++;
                multipleTimeouts = numTimeouts > 2;
            }
            if (multipleTimeouts) {
                throw new NetworkCommunicationException(NetworkCommunicationException.NetworkCommunicationExceptionType.MULTIPLE_TIMEOUTS);
            }
            throw new NetworkCommunicationException(NetworkCommunicationException.NetworkCommunicationExceptionType.TIMEOUT);
        } catch (InterruptedIOException interruptedIOException) {
            // Other interrupted reads are not reported as failures: the caller gets null instead
            // of an exception.
            LogFactory.e("Interrupted thread", interruptedIOException);
            return null;
        } catch (IOException e) {
            LogFactory.e(e.getMessage(), e);
            throw new NetworkCommunicationException();
        } catch (NullPointerException e) {
            // A NullPointerException anywhere in the try, for example from a response whose
            // headers map is null, is reported as a network failure that wraps the cause.
            LogFactory.e(e.getMessage(), e);
            throw new NetworkCommunicationException(e);
        }
    }

    /**
     * A null response counts as an error. Otherwise only the first ATResponseStatus value is read:
     * "1000" parses to 1000, which is at least 999, so it is an error. "200", a missing header, or
     * a non-digit value such as "-1" or "abc" is not an error.
     */
    private boolean isCwsError(AutotraderHttpResponse httpResponse) {
        boolean cwsError = false;
        if (httpResponse == null) {

            cwsError = true;
        } else {
            List<String> cwsErrorValues = httpResponse.getHeaders().get("ATResponseStatus");
            if (cwsErrorValues != null && !cwsErrorValues.isEmpty()) {
                String status = cwsErrorValues.get(0);
                if (NumberUtils.isDigits(status)) {
                    int statusOfCwsResponse = Integer.parseInt(status);
                    cwsError = statusOfCwsResponse >= 999;
                }
            }
        }

        return cwsError;
    }

    /**
     * Only the first User-Token value is saved, and a reply without one leaves the stored token
     * unchanged.
     */
    private void updateUserToken(final AutotraderHttpResponse autotraderHttpResponse) {
        List<String> userTokens = null;
        userTokens = autotraderHttpResponse.getHeaders().get("User-Token");
        if (userTokens != null && !userTokens.isEmpty()) {
            String token = userTokens.get(0);
            appPreferences.saveUserToken(token);
        }
    }

    /**
     * Builds the JSON request header set from the caller's headers, the base headers and the JSON
     * headers. extraHeaders must not be null.
     */
    private Set<ATHeader> getStandardHeaders(final Set<ATHeader> extraHeaders) {
        final Set<ATHeader> headers = new HashSet<>();
        headers.addAll(extraHeaders);
        headers.addAll(getBaseHeaders());
        headers.addAll(getHttpHeaders());
        return headers;
    }


    /**
     * Declares JSON for both the body and the reply, and tags the request with the platform name
     * and the version passed to the constructor.
     */
    private Set<ATHeader> getHttpHeaders() {
        final Set<ATHeader> headers = new HashSet<>();
        headers.add(new ATHeader(CONTENT_TYPE, CONTENT_TYPE_JSON));
        headers.add(new ATHeader(ACCEPT, CONTENT_TYPE_JSON));
        headers.add(new ATHeader(PLATFORM, ANDROID));
        headers.add(new ATHeader(PLATFORM_VERSION, version));
        return headers;
    }

    /**
     * Matches the JSON set except for the multipart content type, so uploads still carry the JSON
     * accept and platform tags.
     */
    private Set<ATHeader> getMultiPartHttpHeaders() {
        final Set<ATHeader> headers = new HashSet<>();
        headers.add(new ATHeader(CONTENT_TYPE, CONTENT_TYPE_MULTIPART));
        headers.add(new ATHeader(ACCEPT, CONTENT_TYPE_JSON));
        headers.add(new ATHeader(PLATFORM, ANDROID));
        headers.add(new ATHeader(PLATFORM_VERSION, version));
        return headers;
    }

    /**
     * Added by every request method here except simplePost and simpleGetIgnoringErrors. The user
     * agent embeds the constructor's version, so a version of "5.2" gives a value ending in
     * "/v5.2".
     */
    private Set<ATHeader> getBaseHeaders() {
        final Set<ATHeader> headers = new HashSet<>();
        headers.add(new ATHeader(USER_AGENT, "Consumer_Android/v" + version));
        headers.add(new ATHeader(ACCEPT_ENCODING, "gzip"));
        return headers;
    }


    /**
     * Encodes only spaces and plus signs, so "cars?q=a b+c" becomes "cars?q=a%20b%2Bc", while
     * other reserved characters pass through unchanged. The root is picked on every call, so an
     * environment switch affects the next request without rebuilding this object.
     */
    private String createUrl(final String uri) {
        final String preparedUri = uri.replace(" ", "%20").replace("+", "%2B");

        if (EnvironmentSwitch.getInstance().getServerEnvironment() == EnvironmentTypes.kEnvironmentQA) {
            return MERLIN_QA_URL_ROOT + preparedUri;
        } else {
            return MERLIN_URL_ROOT + preparedUri;
        }
    }

    @Override
    public AutotraderHttpResponse simpleGetIgnoringErrors(final String url, final int timeout) {
        try {
            AutotraderHttpResponse httpResponse = httpClient.get(url, timeout, new ATHeader[]{new ATHeader(ACCEPT_ENCODING, "gzip")});
            if (httpResponse != null && httpResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
                return httpResponse;
            }
            closeInputStream(httpResponse);
        } catch (Exception e) {
            // errors are ignored; null is returned
        }
        return null;
    }

    @Override
    public AutotraderHttpResponse simplePost(final String url, final String postData, final Set<ATHeader> headers) throws CwsUnauthorisedResponseException, NetworkCommunicationException, CwsErrorResponseException {
        // The url is used as given, with only the caller's headers. The reply still goes through
        // execute, so status mapping, token saving and timeout counting all apply.
        final HttpExecutable httpExecutable = new HttpExecutable(url, headers) {
            @Override
            public AutotraderHttpResponse execute() throws IOException {
                return httpClient.simplePost(url, postData, getHeaders());
            }
        };
        return execute(httpExecutable);
    }

    private void clearTheAccessToken() {
        appPreferences.removeAccessToken();
    }

    /**
     * Accepts a null response or a null stream and ignores a failed close, so every error path can
     * call it before throwing.
     */
    private static void closeInputStream(AutotraderHttpResponse resp) {
        if (resp != null) {
            InputStream is = resp.getInputStream();
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // no point in handling
                }
            }
        }
    }


    /**
     * Holds one request's target and headers. Each request method subclasses it anonymously to
     * choose the client call, and execute works with it only through this type.
     */
    private static abstract class HttpExecutable {
        final String url;
        final Set<ATHeader> headers;

        HttpExecutable(final String url, final Set<ATHeader> headers) {
            this.url = url;
            this.headers = headers;
        }

        /**
         * Builds a new array from the set on each call, so header order follows HashSet iteration
         * rather than the order the headers were added.
         */
        protected ATHeader[] getHeaders() {
            return headers.toArray(new ATHeader[headers.size()]);
        }

        abstract AutotraderHttpResponse execute() throws IOException;

        String getRequestURI() {
            return url;
        }
    }

}
