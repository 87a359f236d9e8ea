/*
 * Wraps an Android Context to give the SDK facts about the device and app: package, version, app
 * name, network type, IP address, a MAC-derived user id and a User-Agent string. The app name is
 * read by reflection on the app's generated R$string class. String settings live in a private
 * SharedPreferences file, which is how redirectTo records the SidState that getSidState reads
 * back. The public constructor resolves the R class at once, so it needs a usable context and
 * logger.
 */
package com.qualefen.tap.sdk.android.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.AndroidRuntimeException;

import com.qualefen.tap.sdk.android.database.DatabaseHelper;
import com.qualefen.tap.sdk.android.exception.BeaconException;
import com.qualefen.tap.sdk.android.logging.Logger;
import com.qualefen.tap.util.DigestUtil;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;

public class DeviceImpl implements Device {

	private Context context;

	protected Logger logger;
	
	/**
	 * String resource class found by loadR; it stays null with the empty constructor, and getFromR
	 * then returns empty strings.
	 */
	private Class<?> rClass;

	/**
	 * コンストラクタ
	 * 
	 * @param context コンテキスト
	 * @param logger ロガーオブジェクト
	 * @throws BeaconException 例外スロー
	 */
	public DeviceImpl(Context context, Logger logger) throws BeaconException {
		this.context = context;
		this.logger = logger;
		// Must follow the context assignment, since loadR asks the context for its package name
		// and class loader.
		this.rClass = loadR();
	}

	/**
	 * 空のコンストラクタ
	 */
	protected DeviceImpl() {
	}

	/**
	 * R.java をロード
	 * 
	 * @return Class
	 * @throws BeaconException 読み込み失敗
	 */
	private Class<?> loadR() throws BeaconException {
		String pkg = null;
		// Builds a name such as com.example.app.R$string from the context's package, or plain
		// R$string when the package name is null.
		if (getActivityPackageName() == null) {
			pkg = "R";
		} else {
			pkg = getActivityPackageName() + ".R";
		}
		Class<?> r = null;
		try {
			r = context.getClassLoader().loadClass(pkg + "$string");
		} catch (ClassNotFoundException e) {
			// With LoggerImpl this logs and throws a BeaconException, so construction fails when
			// the class cannot be loaded.
			logger.throwBeaconException("[Device] failed to load class '" + pkg + "' : " + e.getMessage());
			r = null;
		}
		return r;
	}

	public boolean calledFromBrowser() {
		boolean called_from_browser = false;
		// True only for an Activity context whose launching intent has ACTION_VIEW, as when a
		// browser link opens the app.
		if (context instanceof Activity) {
			if (Intent.ACTION_VIEW.equals(((Activity)context).getIntent().getAction())) {
				called_from_browser = true;
			}
		}
		return called_from_browser;
	}

	public String getActivityName() {
		return context != null ? context.getClass().getName() : null;
	}

	public String getActivityPackageName() {
		return context.getPackageName();
	}

	public String getApplicationName() {
		return getFromR("app_name");
	}

	public String getApplicationVersion() {
		PackageManager manager = context.getPackageManager();
		String version = null;
		// On NameNotFoundException the exception message is returned in place of a version name.
		try {
			version = manager.getPackageInfo(getActivityPackageName(), PackageManager.GET_META_DATA).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			logger.e(e.getMessage());
			version = e.getMessage();
		}
		return version;
	}

	public String getCurrentNetwork() {
		ConnectivityManager cm = null;
		NetworkInfo active_info = null;
		try {
			cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			active_info = cm.getActiveNetworkInfo();
		} catch (SecurityException e) {
			logger.e("[Device] permission 'android.permission.CONNECTIVITY_SERVICE' not set. check your AndroidManifest.xml");
		}
		String network = null;
		// Maps the active network to a code: '0' for none or not connected, '1' for Wi-Fi, '2' for
		// mobile, and '0' for any other type.
		if (active_info == null || !active_info.isConnected()) {
			network = "0";
		} else if (active_info.getType() == ConnectivityManager.TYPE_WIFI && active_info.isConnected()) {
			network = "1";
		} else if (active_info.getType() == ConnectivityManager.TYPE_MOBILE && active_info.isConnected()) {
			network = "2";
		} else {
			network = "0";
		}
		return network;
	}

	public DatabaseHelper getDatabaseHelper() {
		return DatabaseHelper.getInstance(context);
	}

	public String getFromR(String name) {
		String value = "";
		try {
			// Reads the int resource id from the named static field of rClass and resolves it to
			// text; any failure, including a missing field or a null rClass, yields an empty
			// string rather than null.
			value = context.getText(rClass.getField(name).getInt(null)).toString();
		} catch (Exception e) {
			// ignore exceptions
		}
		return value;
	}

	public String getIPAddress() throws BeaconException {
		String ip = "";
		Enumeration<NetworkInterface> en;
		try {
			en = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {
			return ip;
		}
		// Returns the first address that is neither loopback nor the wildcard address, in
		// enumeration order, so it may be IPv6; returns the empty string when none qualifies or
		// listing the interfaces fails.
		while (en.hasMoreElements()) {
			NetworkInterface intf = en.nextElement();
			for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
				InetAddress inetAddress = enumIpAddr.nextElement();
				ip = inetAddress.getHostAddress();
				// skip loopback and unspecified addresses
				if (!inetAddress.isLoopbackAddress() && !inetAddress.isAnyLocalAddress()) {
					return ip;
				}
			}
		}
		return "";
	}

	public String getParameter(String name) {
		String value = null;
		// Only an Activity launched with ACTION_VIEW is consulted. The value must be exactly 32
		// ASCII letters or digits, so a 31-character or hyphenated value is logged and dropped to
		// null.
		if (calledFromBrowser()) {
			value = ((Activity)context).getIntent().getData().getQueryParameter(name);
			if (value == null) {
				logger.d(name + " was null");
			} else if (!value.matches("^[a-zA-Z0-9]{32}$")) {
				logger.w(name + " was invalid format : " + value);
				value = null;
			} else {
				// NOP
			}
		}
		return value;
	}

	public String getPreferences(String key) {
		// All settings share the private file SDK_SDK_for_Android; a missing key reads as null.
		SharedPreferences prefs = context.getSharedPreferences("SDK_SDK_for_Android", Context.MODE_PRIVATE);
		return prefs.getString(key, null);
	}
	
	public SidState getSidState() {
		// A sid_state that was never written reads as null, which SidState maps to INITIAL.
		return SidState.getState(getPreferences("sid_state"));
	}

	public Object getSystemService(String name) throws SecurityException {
		return context.getSystemService(name);
	}

	public String getUid() {
		String ktr_uid = null;
		WifiManager wifi = null;
		WifiInfo wifi_info = null;
		try {
			wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			wifi_info = wifi.getConnectionInfo();
		} catch (SecurityException e) {
			logger.e("[Device] permission 'android.permission.ACCESS_WIFI_STATE' not set. check your AndroidManifest.xml");
		}
		if (wifi_info == null || wifi_info.getMacAddress() == null) {
			logger.i("[Device] MAC Address is null. maybe used with emulator");
		} else {
			if (wifi_info.getMacAddress() != null) {
				logger.v("[Device] MAC Address : " + wifi_info.getMacAddress());
				// The uid is the DigestUtil.toMD5 result for the MAC address followed by a fixed
				// suffix, so it stays the same for one device.
				ktr_uid = DigestUtil.toMD5(wifi_info.getMacAddress() + "UID_SEED_PLACEHOLDER");
			}
		}
		return ktr_uid;
	}

	public String getUserAgent(String encoding) {
		String applicationName = getApplicationName();
		// getApplicationName yields an empty string, not null, when app_name is missing, so the
		// prefix is then '/' plus the version. With app name 'My App', UTF-8 and version 1.0, the
		// result starts 'My+App/1.0 (Linux; U; Android '.
		if (applicationName != null) {
			try {
				applicationName = URLEncoder.encode(applicationName, encoding);
			} catch (UnsupportedEncodingException e) {
				applicationName = null;
			}
		}
		StringBuffer ua = new StringBuffer();
		ua.append(applicationName != null ? applicationName + "/" + getApplicationVersion() + " " : "");
		ua.append("(Linux; U; Android " + Build.VERSION.RELEASE + "; ");
		ua.append(Build.DEVICE + "; ");
		ua.append("Build/" + Build.DISPLAY + "; ");
		ua.append("SDK/" + Build.VERSION.SDK_INT + ") ");
		ua.append(Build.MODEL + "/");
		ua.append("SDK4A/2.3.2012020101");
		logger.d("[Device] User-Agent : " + ua.toString());
		return ua.toString();
	}

	public boolean redirectTo(String url, String redirect_key) {
		logger.d("[Device] key is " + redirect_key);
		String key = "";
		// If encoding fails, key stays empty and the URL ends with '?key='.
		try {
			key = URLEncoder.encode(redirect_key, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Nop
		}
		logger.d("[Device] redirect to " + url + "?key=" + key);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url + "?key=" + key));

		// The state is saved as BROWSER before the launch is attempted, so it stays set even when
		// startActivity fails.
		setPreferences("sid_state", SidState.BROWSER.toString());

		if (!(context instanceof Activity)) {
			// Activity 以外では FLAG_ACTIVITY_NEW_TASK を付ける。これを付けないと例外が発生する
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		boolean redirect = false;
		// Returns false only when startActivity throws AndroidRuntimeException.
		try {
			context.startActivity(intent);
			redirect = true;
		} catch (AndroidRuntimeException e) {
			logger.e(e.getMessage());
			redirect = false;
		}
		return redirect;
	}

	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	public void setPreferences(String key, String value) {
		SharedPreferences prefs = context.getSharedPreferences("SDK_SDK_for_Android", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}
}
