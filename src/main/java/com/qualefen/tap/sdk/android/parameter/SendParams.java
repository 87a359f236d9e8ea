/*
 * Turns the Config's send-parameter map into one '&'-joined query fragment, plus a map of the same
 * pairs for the host application. Null and empty values are dropped, and values are URL-encoded
 * only for protocol version 1.
 */
package com.qualefen.tap.sdk.android.parameter;

import com.qualefen.tap.sdk.android.config.Config;
import com.qualefen.tap.sdk.android.exception.BeaconException;
import com.qualefen.tap.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SendParams implements Parameter {

    private Config config;
    private String value;
    private Map<String, String> parameters_in_map;

    /**
     * コンストラクタ
     *
     */
	public SendParams() {
		super();
    }

	public void build(Config config) throws BeaconException {
		this.config = config;
        // Rebuilt on each call; getAsMap returns null until build has run.
        parameters_in_map = new HashMap<String, String>();
        ArrayList<String> parameters = new ArrayList<String>();
        HashMap<String, String> sendparams = config.getSendParams();
        config.getLogger().v("[SendParams] sendparams : " + sendparams);
        // HashMap iteration order decides the order of pairs in the fragment. Example: {a='x y',
        // b=''} with version 1 and UTF-8 gives 'a=x+y'.
        for (Map.Entry<String, String> entry : sendparams.entrySet()) {
	        String key = entry.getKey();
	        String val = entry.getValue();
	        if (val == null || val.equals("")) {
	        	// NOP
	        } else {
		        if (config.getVersion() == 1) {
			        	try {
							val = URLEncoder.encode(val, config.getEncoding());
						} catch (UnsupportedEncodingException e) {
							config.getLogger().e(e.getMessage());
							throw new BeaconException(e);
						}
			    }
		        // for service request
		        parameters.add(key + "=" + val);
		        // for application
		        parameters_in_map.put(key, val);
	        }
        }
        // With no pairs, value stays null and getValue reports an empty string.
        if (parameters.size() > 0) {
        	value = StringUtil.join("&", parameters.toArray(new String[parameters.size()]));
        }
        config.getLogger().v("[SendParams] sendparams : " + getAsMap());
    }

	public Map<String, String> getAsMap() {
		return parameters_in_map;
	}

	/**
	 * Name and separator are empty because the value already holds whole key=value pairs.
	 */
	public String getName() {
		return "";
	}

	public String getSeparator() {
		return "";
	}

	public String getValue() {
		return this.value == null ? "" : this.value;
	}

	/**
	 * True before build, while config is still null, and for version 1 or lower.
	 */
	public boolean isQueryString() {
		return (this.config == null || this.config.getVersion() <= 1) ? true : false;
	}
}
