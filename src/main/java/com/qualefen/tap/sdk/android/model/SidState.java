package com.qualefen.tap.sdk.android.model;

/**
 * Fixed set of session-id states stored as string codes in preferences: INITIAL '0', BROWSER '1',
 * OVERRIDDEN '2'.
 */
public final class SidState {
	
	private String state;

	public static final SidState INITIAL = new SidState(null);
	public static final SidState BROWSER = new SidState("1");
	public static final SidState OVERRIDDEN = new SidState("2");

	private SidState(String state) {
		this.state = (state == null ? "0": state);
	}

	/**
	 * Null, '0' and any unknown code all map to INITIAL. The same shared instances are returned
	 * each time, so states can be compared with ==.
	 */
	public static SidState getState(String state) {
		if (state == null || state.equals("0")) {
			return INITIAL;
		} else if (state.equals("1")) {
			return BROWSER;
		} else if (state.equals("2")) {
			return OVERRIDDEN;
		} else {
			return INITIAL;
		}
	}

	public String getId() {
		return this.state;
	}
    
	@Override
	public String toString() {
		return this.state;
	}
}
