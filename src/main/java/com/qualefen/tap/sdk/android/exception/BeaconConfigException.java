/*
 * A BeaconException for configuration problems, so any catch of BeaconException also catches it.
 */
package com.qualefen.tap.sdk.android.exception;

public class BeaconConfigException extends BeaconException {

	private static final long serialVersionUID = 1L;

	public BeaconConfigException(String message) {
		super(message);
	}
}
