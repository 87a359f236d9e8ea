package com.qualefen.tap.sdk.android.parameter;

import com.qualefen.tap.sdk.android.config.Config;
import com.qualefen.tap.sdk.android.exception.BeaconException;

/**
 * One beacon parameter, sent as name + separator + value.
 */
public interface Parameter {

	public void build(Config config) throws BeaconException;

	public String getName();

	public String getSeparator();

	public String getValue();

	public boolean isQueryString();
}
