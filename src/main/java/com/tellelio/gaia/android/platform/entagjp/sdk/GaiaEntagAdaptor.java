/*
 * An abstract Gaia base that gives fixed answers to the Gaia methods this platform does not use,
 * and leaves the rest to subclasses. The Jibe, login and init methods do nothing. All six
 * service-state getters return GaiaConstants.INIT_STATE, all six service-object getters return
 * null, and getJibeCheckOutAsync returns false. The login check goes to isLoggedIn, and the icon
 * is the only state this class keeps.
 */
package com.tellelio.gaia.android.platform.entagjp.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.tellelio.gaia.android.constants.GaiaConstants;
import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.restful.extension.jco.JibeCheckOutData;

/**
 * Gaiaの抽象メソッドのうち、entag.jpプラットフォームが使わないもの(Jibe接続・決済、
 * サービス状態、旧ログイン)を空で実装するアダプタ。
 */
public abstract class GaiaEntagAdaptor extends Gaia {

	/**
	 * Null until setIcon runs; getIcon returns whatever was last set.
	 */
	private Bitmap icon;

	@Override
	public boolean getJibeCheckOutAsync(JibeCheckOutData checkOutData, Handler mHandler) {
		// Returns false without touching checkOutData or the handler, so nothing is ever posted to
		// mHandler from here.
		return false;
	}

	@Override
	public void finishPlatformLogin() {
	}

	@Override
	public boolean checkPlatformLoginState() {
		// Answers from isLoggedIn, inherited from Gaia, instead of asking any platform service.
		return isLoggedIn();
	}

	@Override
	public void connectToJibe(Context context) {
	}

	@Override
	public void disconnectFromJibe() {
	}

	@Override
	public void reConnectToJibe(Context context, Handler responsHandler, String action) {
	}

	@Override
	public int getAuthenticationServiceState() {
		// Nothing in this class changes service state, so this and the other five state getters
		// report INIT_STATE whatever calls came before.
		return GaiaConstants.INIT_STATE;
	}

	@Override
	public int getSessionServiceState() {
		return GaiaConstants.INIT_STATE;
	}

	@Override
	public int getChatServiceState() {
		return GaiaConstants.INIT_STATE;
	}

	@Override
	public int getCallServiceState() {
		return GaiaConstants.INIT_STATE;
	}

	@Override
	public int getVideoSharingServiceState() {
		return GaiaConstants.INIT_STATE;
	}

	@Override
	public int getJibeEventServiceState() {
		return GaiaConstants.INIT_STATE;
	}

	@Override
	public Object getmAuthService() {
		// Null here, as from the other five service getters, so callers must handle a missing
		// service object.
		return null;
	}

	@Override
	public Object getmSessionService() {
		return null;
	}

	@Override
	public Object getmChatService() {
		return null;
	}

	@Override
	public Object getmCallService() {
		return null;
	}

	@Override
	public Object getmVideoSharingService() {
		return null;
	}

	@Override
	public Object getmEventService() {
		return null;
	}

	@Override
	public void platformLogin(Activity activity, Integer serviceType, Handler responceHandler) {
	}

	@Override
	public void platformLogin(Context context, Integer serviceType, Handler responceHandler) {
	}

	/**
	 * initAll does nothing here, so a subclass that needs setup must override it or do the setup
	 * elsewhere.
	 */
	@Override
	public void initAll(Context mContext, Integer authState, Integer sessionState, Integer serviceType, String psid, String eventUrlValue, String eventUrlKey) {
	}

	@Override
	public Bitmap getIcon() {
		return icon;
	}

	@Override
	public void setIcon(Bitmap image) {
		icon = image;
	}
}
