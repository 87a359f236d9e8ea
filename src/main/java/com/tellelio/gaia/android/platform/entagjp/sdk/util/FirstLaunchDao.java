/*
 * Keeps a first-launch flag in a private SharedPreferences file: _isFirstLaunch reads it, and
 * _launched stores false through _updateFirstLaunch.
 */
package com.tellelio.gaia.android.platform.entagjp.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 初回起動判定　データアクセスクラス
 */
public class FirstLaunchDao {
	
	private static final String FIRST_LAUNCH = "FIRST_LAUNCH";
	private static final String KEY = "FIRST_LAUNCH_KEY";
	private SharedPreferences sharedPreferences = null;
	
	public FirstLaunchDao(Context context) {
		sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
	}

	public void _updateFirstLaunch(boolean first_launch){
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(FIRST_LAUNCH, first_launch);
		editor.commit();
	}
	
	public void _launched(){
		_updateFirstLaunch(false);
	}
	
	public boolean _isFirstLaunch(){
		// Defaults to true, so while no flag is stored this reports a first launch, until
		// _launched commits false.
		return sharedPreferences.getBoolean(FIRST_LAUNCH, true);
	}

}
