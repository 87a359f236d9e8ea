/*
 * Access to the Android device and app: network type, app version, user agent, preferences,
 * redirects and the database helper that offline queue entries are saved through. Engine reads the
 * network and version for each beacon, and the response engines take the user agent and database
 * helper from here.
 */
package com.qualefen.tap.sdk.android.model;

import com.qualefen.tap.sdk.android.database.DatabaseHelper;
import com.qualefen.tap.sdk.android.logging.Logger;

/**
 * android device information.
 */
public interface Device {

	public boolean calledFromBrowser();

	public String getActivityName();

	public String getApplicationVersion();

	public String getCurrentNetwork();

	public DatabaseHelper getDatabaseHelper();

	public String getFromR(String name);

	public String getParameter(String name);

	public String getPreferences(String key);

	public SidState getSidState();

	public Object getSystemService(String name) throws SecurityException;

	public String getUid();

	public String getUserAgent(String encoding);

	public boolean redirectTo(String url, String redirect_key);

	public void setLogger(Logger logger);

	public void setPreferences(String key, String value);
}
