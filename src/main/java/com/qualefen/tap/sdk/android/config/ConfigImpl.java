/*
 * Reads SDK settings by key through device.getFromR and keeps user state (uid, sid state, opt-in)
 * through the device's preferences. The constructor sets the device first, builds a logger if none
 * was given, then runs validate. Only after validate succeeds does it set is_valid and pass the
 * logger to the device. Numeric getters parse their setting on every call and fall back to a fixed
 * default when parsing fails. getUid and getOptIn resolve their values in layers from in-memory
 * state, stored preferences and configured defaults.
 */
package com.qualefen.tap.sdk.android.config;

import com.qualefen.tap.sdk.android.exception.BeaconConfigException;
import com.qualefen.tap.sdk.android.exception.BeaconException;
import com.qualefen.tap.sdk.android.logging.Logger;
import com.qualefen.tap.sdk.android.logging.LoggerImpl;
import com.qualefen.tap.sdk.android.model.Device;
import com.qualefen.tap.sdk.android.model.SidState;
import com.qualefen.tap.sdk.android.util.DateUtil;
import com.qualefen.tap.sdk.android.validator.LicenseValidator;

import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * configuration information class.
 */
public class ConfigImpl implements Config {

	/**
	 * Used by dump to end each line.
	 */
	protected static final String LINE_SEPARATOR = System.getProperty("line.separator");
	protected Device device;
	protected Logger logger;

	/**
	 * Custom parameters; setParameters replaces this map with the caller's own map object rather
	 * than copying entries into it.
	 */
	private HashMap<String, String> sendparams = new HashMap<String, String>();
	private String url;
	/**
	 * Null until setOptIn is called on this instance, so getOptIn falls back to the stored
	 * preference and then the configured default.
	 */
	private Boolean opt_in = null;
	/**
	 * Set only at the end of the constructor, after validate has returned without throwing.
	 */
	private boolean is_valid = false;

//-- public method	
	
	/**
	 * creates configuration.
	 * 
	 * @throws BeaconException
	 * 
	 */
	public ConfigImpl(Device device) throws BeaconException {
		// A null logger makes the other constructor build one from the configured debug flags.
		this(device, null);
	}
	
	/**
	 * creates configuration.
	 * 
	 * @throws BeaconException
	 * 
	 */
	public ConfigImpl(Device device, Logger logger) throws BeaconException {
		this.device = device;
		this.logger = logger;
		
		// isDebug and isMaintenanceDebug read through device, so the device must be assigned
		// before this point.
		if (this.logger == null) {
			this.logger = new LoggerImpl(isDebug(), isMaintenanceDebug());
		}
		
		// Rethrowing makes construction fail, which skips both setting is_valid and giving the
		// logger to the device.
		try {
			this.validate();
		} catch(BeaconException e) {
			throw e;
		}
		
		is_valid = true;
		this.device.setLogger(this.logger);

		this.logger.d("[Config] configured");
	}
	
	public void addParameter(String key, String value) {
		sendparams.put(key, value);
	}
	
	/**
	 * The lines prefixed with two underscores are included only when __SDK_MAINTENANCE_DEBUG is
	 * "1". SDK_UID_RULE is always printed as UUID, whatever the stored setting is.
	 */
	public String dump() {
		StringBuffer buffer = new StringBuffer();

		buffer.append("SDK_SITE_ID -> " + getSiteId() + LINE_SEPARATOR);
		buffer.append("SDK_LICENSE_KEY -> " + getLicense() + LINE_SEPARATOR);
		buffer.append("SDK_BEACON_URL -> " + getBeaconUrl() + LINE_SEPARATOR);
		buffer.append("SDK_UID_RULE -> UUID" + LINE_SEPARATOR);
		buffer.append("SDK_OFFLINE_LOG -> " + getOfflineLogMax() + LINE_SEPARATOR);
		buffer.append("SDK_DEFAULT_OPTIN -> " + String.valueOf(getDefaultOptIn()) + LINE_SEPARATOR);
		buffer.append("  -> current value -> " + String.valueOf(getOptIn()) + LINE_SEPARATOR);
		buffer.append("SDK_DEBUG -> " + isDebug() + LINE_SEPARATOR);
		buffer.append("SDK_ENGINE_VERSION -> " + getVersion() + LINE_SEPARATOR);
		buffer.append("SDK_CONVERSION_URL -> " + getConversionUrl() + LINE_SEPARATOR);
		
		if (isMaintenanceDebug()) {
			buffer.append("__SDK_DISABLED_LICENSE_VALIDATION -> " + isDisabledLicenseValidation() + LINE_SEPARATOR);
			buffer.append("__SDK_ENCODING -> " + getEncoding() + LINE_SEPARATOR);
			buffer.append("__SDK_OFFLINE_BEACON_INTERVAL -> " + getOfflineBeaconInterval() + LINE_SEPARATOR);
			buffer.append("__SDK_OFFLINE_LOG_PER_REQUEST -> " + getOfflineLogPerRequest() + LINE_SEPARATOR);
			buffer.append("__SDK_OFFLINE_LOG_TIMEOUT -> " + getOfflineLogTimeout() + LINE_SEPARATOR);
			buffer.append("__SDK_PREFER_GPS -> " + useGps() + LINE_SEPARATOR);
			buffer.append("__SDK_SENDINTERNAL_TIMEOUT -> " + getSendInternalTimeout() + LINE_SEPARATOR);
			buffer.append("__SDK_SENDIPADDR -> " + sendIPAddress() + LINE_SEPARATOR);
		}
		
		return buffer.toString();
	}
	
	public String getBeaconUrl() {
		return this.device.getFromR("SDK_BEACON_URL");
	}
	
	public String getConversionUrl() {
		return this.device.getFromR("SDK_CONVERSION_URL");
	}
	
	/**
	 * True only for the exact string "1"; a value such as "true" gives false.
	 */
	public boolean getDefaultOptIn() {
		return this.device.getFromR("SDK_DEFAULT_OPTIN").equals("1");
	}
	
	/**
	 * 
	 * @return Device
	 */
	public Device getDevice() {
		return this.device;
	}
	
	public String getEncoding() {
		// An empty setting falls back to UTF-8.
		return (this.device.getFromR("__SDK_ENCODING").equals("") ? "UTF-8" : this.device.getFromR("__SDK_ENCODING"));
	}

	public String getLicense() {
		return this.device.getFromR("SDK_LICENSE_KEY");
	}
	
	/**
	 * 
	 * @return Logger
	 */
	public Logger getLogger() {
		return this.logger;
	}
	
	public int getOfflineBeaconInterval() {
		
		// Default used when the setting is absent or not an integer; Integer.parseInt throws
		// NumberFormatException for null as well, so "abc" or a missing key both give 1000.
		int ret = 1000;
		
		try {
			ret = Integer.parseInt(this.device.getFromR("__SDK_OFFLINE_BEACON_INTERVAL"));
		} catch (NumberFormatException e) {
			// nop
		}

		return ret;
	}
	
	public int getOfflineLogMax() {
		
		// Default 5000, which is also the upper bound that validateOfflineLogMax accepts.
		int ret = 5000;
		
		try {
			ret = Integer.parseInt(this.device.getFromR("SDK_OFFLINE_LOG"));
		} catch (NumberFormatException e) {
			// nop
		}

		return ret;
	}
	
	public int getOfflineLogPerRequest() {
		
		int ret = 10;
		
		try {
			ret = Integer.parseInt(this.device.getFromR("__SDK_OFFLINE_LOG_PER_REQUEST"));
		} catch (NumberFormatException e) {
			// nop
		}

		return ret;
	}
	
	public int getOfflineLogTimeout() {
		
		int ret = 1;
		
		try {
			ret = Integer.parseInt(this.device.getFromR("__SDK_OFFLINE_LOG_TIMEOUT"));
		} catch (NumberFormatException e) {
			// nop
		}

		return ret;
	}
	
	/**
	 * Precedence is the in-memory value from setOptIn, then the stored "optedin" preference, then
	 * SDK_DEFAULT_OPTIN. Example: default "1", stored "false" and no setOptIn call gives false.
	 */
	public boolean getOptIn() {
		boolean defaultOptIn = getDefaultOptIn();
		boolean buildin = (getOptedInValue() != null ? getOptedInValue() : defaultOptIn);
		
		return (opt_in != null ? Boolean.valueOf(opt_in) : buildin);
	}
	
	public Date getOptedInDate() {
		// setOptIn writes this value as epoch milliseconds. A missing, empty or non-numeric value
		// yields null.
		String dateStr = this.device.getPreferences("optedin_date");

		Date ret = null;
		if (dateStr != null && !dateStr.equals("")) {
			try {
				long time = Long.parseLong(dateStr);
				ret = new Date(time);
			} catch (NumberFormatException e) {}
		}
		
		return ret;
	}
	
	/**
	 * @return Boolean
	 */
	public Boolean getOptedInValue() {
		// Boolean.valueOf(String) gives true only for "true" in any case, so any other non-empty
		// stored value reads as false. An absent or empty preference gives null.
		return (this.device.getPreferences("optedin") != null && !this.device.getPreferences("optedin").equals("") ? Boolean.valueOf(this.device.getPreferences("optedin")) : null);
	}
	
	public int getSendInternalTimeout() {
		
		int ret = 10000;
		
		try {
			ret = Integer.parseInt(this.device.getFromR("__SDK_SENDINTERNAL_TIMEOUT"));
		} catch (NumberFormatException e) {
			// nop
		}

		return ret;
	}
	
	public HashMap<String, String> getSendParams() {
		return this.sendparams;
	}

	public String getSiteId() {
		return this.device.getFromR("SDK_SITE_ID");
	}
	
	public String getUid() throws BeaconException {
		
		String uid = null;
		
		// getInitialUid is consulted only while the device's sid state is not OVERRIDDEN. It
		// returns null in this class, so the stored or generated uid is used.
		if (this.getDevice().getSidState() != SidState.OVERRIDDEN) {
			uid = getInitialUid();
		}

		if (uid == null || uid.equals("")) {
			uid = this.device.getPreferences("uid");
			logger.v("[Config] uid from SharedPreferences : " + uid);
			if (uid == null || uid.equals("")) {
				logger.v("[Config] generate unique id");
				// A new random UUID is saved so that later calls and isUidGenerated see the same
				// id.
				uid = UUID.randomUUID().toString();
				logger.v("[Config] generated unique id : " + uid);
				this.device.setPreferences("uid", uid);
				logger.d("[Config] generated unique id");
			} else {
				logger.d("[Config] use generated and saved unique id");
			}
		} else {
			logger.v("[Config] uid from MAC Address : " + uid);
		}
		
		String ktr_sid = this.device.getParameter("ktr_sid");
		String key = this.device.getParameter("key");
		// This reads the sid state stored in preferences, whereas the check above asks the device
		// directly.
		SidState sid_state = SidState.getState(this.device.getPreferences("sid_state"));
		logger.v("[Config] ktr_sid : " + ktr_sid);
		logger.v("[Config] key : " + key);
		logger.v("[Config] sid_state : " + sid_state);

		// The uid is replaced by ktr_sid only when a conversion URL is configured, ktr_sid and key
		// are both non-empty, the stored sid state is BROWSER, and key equals the uid resolved so
		// far. Storing OVERRIDDEN then makes later calls skip getInitialUid.
		if (getConversionUrl() != null && !getConversionUrl().equals("") && 
			ktr_sid != null && !ktr_sid.equals("") &&
			key != null && !key.equals("") &&
			sid_state == SidState.BROWSER &&
			key.equals(uid)
			) {

				this.device.setPreferences("uid", ktr_sid);
				this.device.setPreferences("sid_state", SidState.OVERRIDDEN.toString());
				logger.d("[Config] use from ktr_sid parameter");
				logger.v("[Config] use from ktr_sid parameter : " + ktr_sid);
				uid = ktr_sid;
		}
		
		return uid;
	}
	
	public String getUrl() {
		return this.url;
	}
	
	public int getVersion() {
		
		// Default engine version 2 is used when the setting is missing or not numeric.
		int version = 2;
				
		try{
			version = Integer.parseInt(this.device.getFromR("SDK_ENGINE_VERSION"));
		} catch(NumberFormatException e){
		}
		return version;
	}
	
	public boolean isDebug() {
		// Debug logging is on only when SDK_DEBUG is exactly "1".
		return ((this.device.getFromR("SDK_DEBUG") != null && this.device.getFromR("SDK_DEBUG").equals("1")) ? true : false);
	}
	
	public boolean isDisabledLicenseValidation() {
		// Returning true makes validateLicense return at once, so LicenseValidator never runs
		// unless a subclass overrides this method.
		return true;
	}
		
	public boolean isMaintenanceDebug() {
		return ((this.device.getFromR("__SDK_MAINTENANCE_DEBUG") != null && this.device.getFromR("__SDK_MAINTENANCE_DEBUG").equals("1")) ? true : false);
	}
	
	/**
	 * True once any non-empty uid is stored, including one that getUid generated or took from
	 * ktr_sid.
	 */
	public boolean isUidGenerated() {
		return (this.device.getPreferences("uid") != null && !this.device.getPreferences("uid").equals("") ? true : false);
	}
	
	public boolean isValid() {
		return this.is_valid;
	}
	
	public void removeParameter(String key) {
		sendparams.remove(key);
	}
	
	public boolean sendIPAddress() {
		return this.device.getFromR("__SDK_SEND_IPADDR").equals("1") ? true : false;
	}
	

	public void setOptIn(boolean optin) {

		// Both the value and the time it was set are persisted; getOptedInValue and getOptedInDate
		// read them back.
		opt_in = Boolean.valueOf(optin);
		this.device.setPreferences("optedin", opt_in.toString());
		this.device.setPreferences("optedin_date", String.valueOf(DateUtil.now().getTime().getTime()));
	}	

	public void setParameters(HashMap<String, String> params) {
		this.sendparams = params;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public boolean useGps() {
		return this.device.getFromR("__SDK_PREFER_GPS").equals("1") ? true : false;
	}
	
	
//-- protected method

	
	protected boolean useMacAddress() {
		// True only when SDK_UID_RULE is exactly "1".
		return this.device.getFromR("SDK_UID_RULE").equals("1") ? true : false;
	}
	
	/**
	 * Checks run in this fixed order, and each failure is reported through
	 * logger.throwBeaconConfigException. The site id, beacon URL and license are checked first.
	 */
	protected void validate() throws BeaconConfigException {
		this.validateSiteId();
		this.validateBeaconUrl();
		this.validateLicense();
		
		this.validateUidRule();
		this.validateSendParams();
		this.validateSendInternalTimeout();
		this.validateDebug();
		this.validateMaintenanceDebug();
		this.validateSendIPAddress();
		this.validateDisabledLicenseValidation();
		this.validateUseLocation();
		this.validateOfflineLogMax();
		this.validateOfflineLogTimeout();
		this.validateOfflineLogPerRequest();
		this.validateOfflineBeaconInterval();
		this.validateConversionUrl();
	}
	
	/**
	 * Hook for subclasses to supply a uid; null or empty means getUid falls back to the stored or
	 * generated id.
	 */
	protected String getInitialUid() throws BeaconException {
		return null;
	}
	
	
//-- private method

	private void validateBeaconUrl() throws BeaconConfigException {
		
		// SDK_BEACON_URL is required and must parse as a java.net.URL.
		if (getBeaconUrl() == null || getBeaconUrl().equals("")) {
			logger.throwBeaconConfigException("SDK_BEACON_URL is required. check your beacon.xml");
		}
		
		try{
			new URL(getBeaconUrl());
			if (getBeaconUrl().matches("^https?://[^/]+\\.mobylog\\.jp/.*")) {
				throw new BeaconConfigException("cannot use 'mobylog.jp' domain");
			}			
		} catch(Exception e) {
			logger.throwBeaconConfigException("SDK_BEACON_URL is invalid : " + e.getMessage() + ". check your beacon.xml");
		}
	}
	
	private void validateConversionUrl() throws BeaconConfigException {
		
		// The conversion URL is optional and is parsed only when it is non-empty.
		if (getConversionUrl() != null && !getConversionUrl().equals("")) {
			try{
				new URL(getConversionUrl());
			} catch(Exception e) {
				logger.throwBeaconConfigException("SDK_CONVERSION_URL is invalid : " + e.getMessage() + ". check your beacon.xml");
			}
		}
	}
	
	private void validateDebug() throws BeaconConfigException {
		// nop
	}

	private void validateDisabledLicenseValidation() throws BeaconConfigException {
		// nop
	}

	private void validateLicense() throws BeaconConfigException {

		if (this.isDisabledLicenseValidation()) {
			return;	
		}
		
		LicenseValidator validator = new LicenseValidator();
		validator.validate(this);
	}

	private void validateMaintenanceDebug() throws BeaconConfigException {
		// nop
	}
	
	private void validateOfflineBeaconInterval() throws BeaconConfigException {
		
		try{
			// Accepted range is 1 to 10000 inclusive; the default 1000 passes.
			if (this.getOfflineBeaconInterval() <= 0 || this.getOfflineBeaconInterval() > 10000) {
				logger.throwBeaconConfigException("_SDK_OFFLINE_BEACON_INTERVAL is invalid : " + this.getOfflineBeaconInterval() + ". check your beacon.xml");
			}
		} catch(NumberFormatException e) {
			logger.throwBeaconConfigException("_SDK_OFFLINE_BEACON_INTERVAL is invalid : " + e.getMessage() + ". check your beacon.xml");
		}
	}
	
	private void validateOfflineLogMax() throws BeaconConfigException {
		
		try{
			// Accepted range is 0 to 5000 inclusive.
			if (this.getOfflineLogMax() < 0 || this.getOfflineLogMax() > 5000) {
				logger.throwBeaconConfigException("SDK_OFFLINE_LOG is invalid : " + this.getOfflineLogMax() + ". check your beacon.xml");
			}
		} catch(NumberFormatException e) {
			logger.throwBeaconConfigException("SDK_OFFLINE_LOG is invalid : " + e.getMessage() + ". check your beacon.xml");
		}
	}

	private void validateOfflineLogPerRequest() throws BeaconConfigException {
		
		try{
			// Must be at least 1 and no more than the offline log maximum. Example:
			// SDK_OFFLINE_LOG set to 5 with no per-request setting gives the default 10, which is
			// greater than 5 and so rejected.
			if (this.getOfflineLogPerRequest() <= 0 || this.getOfflineLogPerRequest() > this.getOfflineLogMax()) {
				logger.throwBeaconConfigException("_SDK_OFFLINE_LOG_PER_REQUEST is invalid : " + this.getOfflineLogPerRequest() + ". check your beacon.xml");
			}
		} catch(NumberFormatException e) {
			logger.throwBeaconConfigException("_SDK_OFFLINE_LOG_PER_REQUEST is invalid : " + e.getMessage() + ". check your beacon.xml");
		}
	}

	private void validateOfflineLogTimeout() throws BeaconConfigException {
		
		try{
			// Accepted range is 0 to 120 inclusive.
			if (this.getOfflineLogTimeout() < 0 || this.getOfflineLogTimeout() > 120) {
				logger.throwBeaconConfigException("_SDK_OFFLINE_LOG_TIMEOUT is invalid : " + this.getOfflineLogTimeout() + ". check your beacon.xml");
			}
		} catch(NumberFormatException e) {
			logger.throwBeaconConfigException("_SDK_OFFLINE_LOG_TIMEOUT is invalid : " + e.getMessage() + ". check your beacon.xml");
		}
	}

	private void validateSendIPAddress() throws BeaconConfigException {
		// nop
	}

	private void validateSendInternalTimeout() throws BeaconConfigException {
		
		try{
			// Accepted range is 1000 to 10000 inclusive; the default 10000 is exactly at the upper
			// bound.
			if (this.getSendInternalTimeout() < 1000 || this.getSendInternalTimeout() > 10000) {
				logger.throwBeaconConfigException("__SDK_SENDINTERNAL_TIMEOUT is invalid : " + this.getSendInternalTimeout() + ". check your beacon.xml");
			}
		} catch(NumberFormatException e) {
			logger.throwBeaconConfigException("__SDK_SENDINTERNAL_TIMEOUT is invalid : " + e.getMessage() + ". check your beacon.xml");
		}
	}

	private void validateSendParams() throws BeaconConfigException {
		// nop
	}

	private void validateSiteId() throws BeaconConfigException {
		
		// Requires exactly six ASCII letters or digits, for example "abc123"; "abc12" or "abc-12"
		// fail.
		if (!getSiteId().matches("^[a-zA-Z0-9]{6}$")){
			logger.throwBeaconConfigException("SDK_SITE_ID is invalid : " + getSiteId() + ". check your beacon.xml");
		}
	}

	private void validateUidRule() throws BeaconConfigException {
		// nop
	}
	
	private void validateUseLocation() throws BeaconConfigException {
		// nop
	}
}
