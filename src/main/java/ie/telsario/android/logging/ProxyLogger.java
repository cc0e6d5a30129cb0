/*
 * Logging contract behind LogFactory: one method per level, a debug-level check, and two
 * crash-report hooks taking a key/value pair or a throwable.
 */
package ie.telsario.android.logging;

public interface ProxyLogger {
    void debug(String message);

    void error(String message);

    void error(String message, Throwable throwable);

    void info(String message);

    void warning(String message);

    void verbose(String message);

    boolean isLoggableAtDebug();

    void crashlytics(String key, String value);

    void crashlyticsException(Throwable t);
}
