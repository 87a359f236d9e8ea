/*
 * Holds a fixed name and value given at construction, and build only records the config.
 * isQueryString is true before build or when the config version is 1 or lower, and false from
 * version 2, which is when ResponseBeaconEngine copies the value into the JSON body.
 */
package com.qualefen.tap.sdk.android.parameter;

import com.qualefen.tap.sdk.android.config.Config;
import com.qualefen.tap.sdk.android.exception.BeaconException;

/**
 * A reserved parameter (ktr_site, __trans, __optflg, __timestamp, __appver) whose value the
 * Engine reads from config.
 */
public class DefaultParameter implements Parameter {

    private Config config;
    private String name;
    private String value;

	public DefaultParameter(String name, String value) {
		this.name = name;
		this.value = value;
    }

	public void build(Config config) throws BeaconException {
        this.config = config;
    }

	public String getName() {
		return this.name;
	}

	public String getSeparator() {
		return "=";
	}

	public String getValue() {
		return this.value;
	}

	public boolean isQueryString() {
		return (this.config == null || this.config.getVersion() <= 1) ? true : false;
	}
}
