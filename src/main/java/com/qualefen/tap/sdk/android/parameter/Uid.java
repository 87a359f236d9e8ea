/*
 * Supplies the ktr_uid request parameter, taking its value from the Config during build.
 */
package com.qualefen.tap.sdk.android.parameter;

import com.qualefen.tap.sdk.android.config.Config;
import com.qualefen.tap.sdk.android.exception.BeaconException;

public class Uid implements Parameter {

    private Config config;
    private String value;

    /**
     * コンストラクタ
     *
     */
	public Uid() {
		super();
    }

	public void build(Config config) throws BeaconException {
        this.value = config.getUid();
        this.config = config;
    }

	public String getName() {
		return "ktr_uid";
	}

	public String getSeparator() {
		return "=";
	}

	public String getValue() {
		return this.value;
	}

	/**
	 * True before build and for protocol version 1 or lower.
	 */
	public boolean isQueryString() {
		return (this.config == null || this.config.getVersion() <= 1) ? true : false;
	}
}
