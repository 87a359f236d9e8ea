package com.qualefen.tap.sdk.android;

import android.content.Context;
import android.os.AsyncTask;

import com.qualefen.tap.sdk.android.config.Config;
import com.qualefen.tap.sdk.android.config.ConfigImpl;
import com.qualefen.tap.sdk.android.exception.BeaconException;
import com.qualefen.tap.sdk.android.logging.Logger;
import com.qualefen.tap.sdk.android.logging.LoggerImpl;
import com.qualefen.tap.sdk.android.model.DeviceImpl;
import com.qualefen.tap.sdk.android.model.SidState;
import com.qualefen.tap.sdk.android.task.AsyncTaskRunner;
import com.qualefen.tap.sdk.android.task.SendOfflineTaskEngine;
import com.qualefen.tap.sdk.android.task.SingleAsyncTaskRunner;

import java.util.Date;
import java.util.HashMap;

/**
 * Entry point of the SDK.
 */
public class Beacon {
	
	/**
	 * current sdk name
	 */
    public static final String SDK_NAME = "SDK4A";
    
    /**
     * current sdk version
     */
    public static final String SDK_VERSION = "2.3.2012020101";
	
    /**
     * instance of Config
     */
	private Config config;
	
	/**
	 * creates beacon.
	 * requires android context.
	 * context is used at confguration for getting android device infomation.
	 * 
	 * @param context android context
	 */
	public Beacon(Context context){
		// If configuration fails, config stays null. Every public method then only logs an error,
		// and the getters return false or null.
		try {
			config = new ConfigImpl(new DeviceImpl(context, new LoggerImpl(false, false)));
			config.getLogger().d("[Beacon] Beacon instanciated");
		} catch (BeaconException e) {
			// config.getLogger() is unavailable here because config was never assigned, so a
			// separate non-debug logger reports the failure.
			Logger logger = new LoggerImpl(false, false);
			logger.e("[Beacon] initialization failed : " + e.getMessage());
		}
	}
	
	/**
	 * validate config.
	 * returns true if config is usable.
	 * 
	 * @return
	 */
	private boolean validateConfig() {
		// Any ConfigImpl that gets built reports valid, so null is the case this check exists for.
		if (config == null || !config.isValid()) {
			return false;
		}
		return true;
	}
	
	/**
	 * add custom parameter.
	 * adds item to 'sendparams' property.
	 * 
	 * @param key
	 * @param value
	 */
	public void addParameter(String key, String value) {
		if (validateConfig()) {
			config.addParameter(key, value);
		}
	}
	
	
	/**
	 * dispatch.
	 * 
	 */
	public void dispatch() {
		if (!validateConfig()) {
			Logger logger = new LoggerImpl(false, false);
			logger.e("[Beacon] config is invalid. dispatch canceled");
			return;
		}

		config.getLogger().d("[Beacon] dispatch start");

		try {
			
			String url = config.getConversionUrl();
			// The && chain short-circuits, so getUid(), which can create and store a uid, runs
			// only when every earlier test passes. Once a uid is stored, isUidGenerated() is true,
			// so this redirect is tried at most once per stored uid. If redirectTo returns true,
			// nothing is sent on this call.
			if(config.getDevice().calledFromBrowser() == false && 
                    !(url == null || url.equals("")) && 
					config.getDevice().getSidState() == SidState.INITIAL &&
					!config.isUidGenerated() &&
					config.getDevice().redirectTo(url, config.getUid())){
				return;
			}
			
            if (config.getVersion() > 1) {
				// The runner is obtained through getInstance, so repeated dispatch calls reach the
				// same runner. The offline send is kicked off before the engine runs.
				AsyncTaskRunner runner = SingleAsyncTaskRunner.getInstance(new SendOfflineTaskEngine(config));
				config.getLogger().v("[Beacon] getStatus() : " + runner.getStatus().toString());
				// Skips execute() while a send is still running, so dispatching again does not
				// start the same task twice.
				if (!runner.getStatus().equals(AsyncTask.Status.RUNNING)) {
					runner.execute();
				}
            }
			
			Engine engine = new Engine(config);
			config.getLogger().d("[Beacon] engine start");
			engine.start();
		} catch (BeaconException e) {
			config.getLogger().e(this.getClass().getName() + "#dispatch failed : " + e.getMessage());
		} catch (Exception e2) {
			config.getLogger().e(this.getClass().getName() + "#dispatch failed cause of " + e2.getClass().getName() + " : " + e2.getMessage());
		}
		
		config.getLogger().d("[Beacon] dispatch finished");
	}

	
	/**
	 * dump config to log stream and output console.
	 * 
	 */
	public void dump() {
		if (!validateConfig()) {
			Logger logger = new LoggerImpl(false, false);
			logger.e("dump canceled");
			return;
		}

		config.getLogger().v("[Beacon] dump start");
		config.getLogger().print(config.dump());
		config.getLogger().v("[Beacon] dump finish");
	}
	
	/**
	 * 
	 * @return opt in
	 */
	public boolean getOptIn() {
		
		// The log text names dispatch here and in the two getters below, but only this getter
		// returns early.
		if (!validateConfig()) {
			Logger logger = new LoggerImpl(false, false);
			logger.e("dispatch canceled");
			return false;
		}
		
		return config.getOptIn();
	}
	
	/**
	 * 
	 * @return opted in date
	 */
	public Date getOptInDate() {
		
		if (!validateConfig()) {
			Logger logger = new LoggerImpl(false, false);
			logger.e("dispatch canceled");
			return null;
		}
		
		return config.getOptedInDate();
	}

	/**
	 * 
	 * @return optedin preperence value
	 */
	public Boolean getOptedInValue() {
		
		if (!validateConfig()) {
			Logger logger = new LoggerImpl(false, false);
			logger.e("dispatch canceled");
			return null;
		}
		
		return config.getOptedInValue();
	}	
	
	/**
	 * remove custom parameter.
	 * remove item from 'sendparams' property.
	 * 
	 * @param key
	 */
	public void removeParameter(String key) {
		if (validateConfig()) {
			config.removeParameter(key);
		}
	}
	
	/**
	 * set opted in
	 * 
	 * @param optin
	 */
	public void setOptIn(boolean optin) {

        if (validateConfig()) {
        	config.setOptIn(optin);
        }
	}
	
	/**
	 * set parameters all
	 * 
	 * @param params
	 */
	public void setParameters(HashMap<String, String> params) {
		// config keeps this map itself, so later addParameter or removeParameter calls change the
		// caller's map.
		if (validateConfig()) {
			config.setParameters(params);
		}
	}
 	
	/**
	 * set custom url
	 * 
	 * @param url
	 */
	public void setUrl(String url) {
		if (validateConfig()) {
			config.setUrl(url);
		}
	}
	
}
