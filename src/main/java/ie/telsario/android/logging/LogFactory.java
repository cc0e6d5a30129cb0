/*
 * Static facade that holds one ProxyLogger and relays short level-named calls and crash-report
 * hooks to it. Nothing is logged until init has installed a logger; before that, or after
 * init(null), every call is dropped without error.
 */
package ie.telsario.android.logging;

/**
 * Usage: LogFactory.init(new AndroidLogger()); Then wherever you need to log something: LogFactory.d("message");
 * ... LogFactory.e("Something bad", exception);
 */
public abstract class LogFactory {

    /**
     * Process-wide sink shared by all callers; each init call replaces it for every later call.
     */
    private static ProxyLogger logger;

    public static void init(ProxyLogger _logger) {
        LogFactory.logger = _logger;
    }

    public static void d(String message) {
        if (logger != null) logger.debug(message);
    }

    public static void i(String message) {
        if (logger != null) logger.info(message);
    }

    public static void w(String message) {
        if (logger != null) logger.warning(message);
    }

    public static void v(String message) {
        if (logger != null) logger.verbose(message);
    }

    public static void e(String message) {
        if (logger != null) logger.error(message);
    }

    public static void e(String message, Throwable t) {
        if (logger != null) logger.error(message, t);
    }

    public static void logCrashlytics(String key, String value) {
        if (logger != null) logger.crashlytics(key, value);
    }

    public static void logCrashlytics(Throwable t){
        if (logger != null) logger.crashlyticsException(t);
    }
}
