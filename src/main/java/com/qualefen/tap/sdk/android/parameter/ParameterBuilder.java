package com.qualefen.tap.sdk.android.parameter;

import com.qualefen.tap.sdk.android.config.Config;
import com.qualefen.tap.sdk.android.exception.BeaconException;

import java.util.HashMap;

/**
 * Holds the built parameters of one beacon by key.
 */
public class ParameterBuilder {

	private Config config;
	private HashMap<String, Parameter> parameters = new HashMap<String, Parameter>();

	public ParameterBuilder(Config config) {
		this.config = config;
	}

	/**
	 * builds the parameter from config and keeps it under key.
	 */
	public void add(String key, Parameter parameter) throws BeaconException {
		parameter.build(config);
		parameters.put(key, parameter);
	}

	public Parameter get(String key) {
		return parameters.get(key);
	}

	public Config getConfig() {
		return config;
	}

	public HashMap<String, Parameter> getParameters() {
		return parameters;
	}
}
