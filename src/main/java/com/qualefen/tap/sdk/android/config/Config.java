/*
 * Contract for the SDK's configuration: endpoints, site and license, the device and logger,
 * offline-queue limits, opt-in state and custom send parameters. Engine and the parameter and
 * response classes read everything through it, so an implementation decides what a beacon carries
 * and whether it is sent.
 */
package com.qualefen.tap.sdk.android.config;

import com.qualefen.tap.sdk.android.exception.BeaconException;
import com.qualefen.tap.sdk.android.logging.Logger;
import com.qualefen.tap.sdk.android.model.Device;

import java.util.Date;
import java.util.HashMap;

/**
 * configuration information.
 */
public interface Config {

	public void addParameter(String key, String value);

	public String dump();

	public String getBeaconUrl();

	public String getConversionUrl();

	public Device getDevice();

	public String getEncoding();

	public String getLicense();

	public Logger getLogger();

	public int getOfflineBeaconInterval();

	public int getOfflineLogMax();

	public int getOfflineLogPerRequest();

	public int getOfflineLogTimeout();

	/**
	 * Engine reads this for __optflg, and the response engines read it again to decide whether to
	 * send at all.
	 */
	public boolean getOptIn();

	public Date getOptedInDate();

	public Boolean getOptedInValue();

	public int getSendInternalTimeout();

	public HashMap<String, String> getSendParams();

	public String getSiteId();

	/**
	 * The only getter here declared to throw BeaconException.
	 */
	public String getUid() throws BeaconException;

	public String getUrl();

	/**
	 * DefaultParameter treats a version of 1 or less as query-string placement.
	 */
	public int getVersion();

	public boolean isUidGenerated();

	public boolean isValid();

	public void removeParameter(String key);

	public void setOptIn(boolean optin);

	public void setParameters(HashMap<String, String> params);

	public void setUrl(String url);
}
