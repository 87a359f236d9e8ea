/*
 * Writes SDK messages to the Android log under the tag SDK4A. Debug output is gated on two flags
 * fixed at construction, and error logging is paired with exception throwing.
 */
package com.qualefen.tap.sdk.android.logging;

import android.util.Log;
import android.util.LogPrinter;

import com.qualefen.tap.sdk.android.exception.BeaconConfigException;
import com.qualefen.tap.sdk.android.exception.BeaconException;

public class LoggerImpl implements Logger {

	private boolean is_debug;

	private boolean is_maintenance_debug;

	public LoggerImpl(boolean debug, boolean maintenance_debug) {
		this.is_debug = debug;
		this.is_maintenance_debug = maintenance_debug;
	}

	/**
	 * Logs only when either debug flag is set; otherwise it returns 0 instead of the byte count
	 * from Log.d.
	 */
	public int d(String message) {
		if (this.is_debug || this.is_maintenance_debug) return Log.d("SDK4A", message);
		return 0;
	}

	public int e(String message) {
		return Log.e("SDK4A", message);
	}

	public int i(String message) {
		return Log.i("SDK4A", message);
	}

	/**
	 * Writes at DEBUG level through LogPrinter with no flag check, so it prints even when d() is
	 * suppressed.
	 */
	public void print(String message) {
		LogPrinter printer = new LogPrinter(Log.DEBUG, "SDK4A");
		printer.println(message);
	}

	public void throwBeaconConfigException(String message) throws BeaconConfigException {
		e(message);
		throw new BeaconConfigException(message);
	}

	public void throwBeaconException(String message) throws BeaconException {
		e(message);
		throw new BeaconException(message);
	}

	/**
	 * Logs only when maintenance debugging is on and the platform also allows VERBOSE for the tag;
	 * otherwise it returns 0.
	 */
	public int v(String message) {
		if (this.is_maintenance_debug && Log.isLoggable("SDK4A", Log.VERBOSE))
			return Log.v("SDK4A", message);
		return 0;
	}

	public int w(String message) {
		return Log.w("SDK4A", message);
	}
}
