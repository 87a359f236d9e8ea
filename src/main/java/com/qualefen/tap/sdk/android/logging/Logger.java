/*
 * Logging contract of the SDK: the level methods v to e return an int, print writes a plain
 * message, and the two throw methods are declared to raise a BeaconConfigException or a
 * BeaconException carrying the message.
 */
package com.qualefen.tap.sdk.android.logging;

import com.qualefen.tap.sdk.android.exception.BeaconConfigException;
import com.qualefen.tap.sdk.android.exception.BeaconException;

public interface Logger {

	public int d(String message);

	public int e(String message);

	public int i(String message);

	public void print(String message);

	public void throwBeaconConfigException(String message) throws BeaconConfigException;

	public void throwBeaconException(String message) throws BeaconException;

	public int v(String message);

	public int w(String message);
}
