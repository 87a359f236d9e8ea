/*
 * Checked exception of the beacon SDK, made from a message or a wrapped cause; Engine.start
 * declares it.
 */
package com.qualefen.tap.sdk.android.exception;

public class BeaconException extends Exception {

	private static final long serialVersionUID = 1L;

	public BeaconException(String message) {
		super(message);
	}

	public BeaconException(Throwable cause) {
		super(cause);
	}
}
