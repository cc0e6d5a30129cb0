/*
 * Adapts ProxyLogger to TMGLog, forwarding each level call to the TMGLog method of the same level
 * so it can be installed through LogFactory.init.
 */
package ie.telsario.android.logging;

import ie.telsario.android.util.TMGLog;

public class AndroidLogger implements ProxyLogger {

    @Override
    public void debug(String message) {
        TMGLog.d(message);
    }

    @Override
    public void error(String message) {
        // Passes a null throwable so both error overloads reach the same two-argument TMGLog.e
        // call.
        TMGLog.e(message, null);
    }

    @Override
    public void error(String message, Throwable throwable) {
        TMGLog.e(message, throwable);
    }

    @Override
    public void info(String message) {
        TMGLog.i(message);
    }

    @Override
    public void warning(String message) {
        TMGLog.w(message);
    }

    @Override
    public void verbose(String message) {
        TMGLog.v(message);
    }

    @Override
    public boolean isLoggableAtDebug() {
        return TMGLog.isLoggableAtDebug();
    }

    @Override
    public void crashlytics(String key, String value) {
    }

    @Override
    public void crashlyticsException(Throwable t) {
    }

}
