/*
 * Supplies the ktr_url request parameter: the Config's URL when one is set, otherwise the device's
 * activity class name.
 */
package com.qualefen.tap.sdk.android.parameter;

import com.qualefen.tap.sdk.android.config.Config;
import com.qualefen.tap.sdk.android.exception.BeaconException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Url implements Parameter {

    private Config config;
    private String value;

    /**
     * コンストラクタ
     *
     */
	public Url() {
		super();
    }

	public void build(Config config) throws BeaconException {
        // Only a configured URL is URL-encoded, and only for version 1; the activity-name fallback
        // goes out unencoded.
        this.value = config.getDevice().getActivityName();
        if (config.getUrl() != null && !config.getUrl().equals("")) {
            this.value = config.getUrl();
	        if (config.getVersion() == 1) {
		        	try {
						this.value = URLEncoder.encode(value, config.getEncoding());
					} catch (UnsupportedEncodingException e) {
						config.getLogger().e(e.getMessage());
						throw new BeaconException(e);
					}
	        }
        }
        // config is assigned last, so a build that throws on encoding leaves it unchanged.
        this.config = config;
    }

	public String getName() {
		return "ktr_url";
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
