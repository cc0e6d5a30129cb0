/*
 * Wraps android.util.Log under one fixed tag and swallows any Throwable raised while logging, so a
 * logging call never throws to its caller. Debug and info messages are prefixed with the current
 * thread name and "::".
 */
package ie.telsario.android.util;

import android.util.Log;

public class TMGLog {
	
	private static final String TAG = "Autotrader";

	public static void d(String msg) {
		try {
			Log.d(TAG, Thread.currentThread().getName() + "::" + msg);
		}
		// Logging failures are ignored
		catch (Throwable t) {
		}
	}
	
	public static void i(String msg) {
		try {
			Log.i(TAG, Thread.currentThread().getName() + "::" + msg);
		}
		// Logging failures are ignored
		catch (Throwable t) {
		}
	}
	
	public static void e(String msg) {
		e(msg, null);
	}

	public static boolean isLoggableAtDebug() {
		return Log.isLoggable(TAG, Log.DEBUG);
	}
	
	/**
	 * The message is written at error level; the throwable's class, message and stack trace follow
	 * at verbose level, and only when a throwable is given.
	 */
	public static void e(String msg, Throwable e) {
		try {
			Log.e(TAG, msg);
			if (e != null) {
				Log.v(TAG, String.format("%s: %s", e.getClass().getSimpleName(), e.getMessage()));
				Log.v(TAG, "Original error: ", e);
			}
		}
		// Logging failures are ignored
		catch (Throwable t) {
		}
	}

	public static void w(String msg) {
		try {
			Log.w(TAG, msg);
		}
		// Logging failures are ignored
		catch (Throwable t) {
		}
	}

	public static void v(String msg) {
		try {
			Log.v(TAG, msg);
		}
		// Logging failures are ignored
		catch (Throwable t) {
		}
	}

	public static void v(String msg, Exception e) {
		try {
			Log.v(TAG, msg, e);
		}
		// Logging failures are ignored
		catch (Throwable t) {
		}
	}
}
