/*
 * Registers purchases reported by a purchase-state-change intent. onStartCommand first makes sure
 * the Gaia SDK is initialized. A worker thread then posts the signed data and signature to the
 * Qualefen API and, on a non-empty reply, asks IabLocalService to confirm the notifications. The
 * thread stops the service when that work ends. The user agent sent with the call comes from the
 * Gaia instance, which initSdk fills when the SDK was not yet set up.
 */
package com.tellelio.gaia.android.platform.entagjp.iab;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tellelio.gaia.android.platform.entagjp.sdk.util.GaiaEntagJpUtil;
import com.tellelio.gaia.android.platform.entagjp.sdk.util.qualefen.HttpRequest;
import com.tellelio.gaia.android.platform.entagjp.sdk.util.qualefen.IABResponse;
import com.tellelio.gaia.android.sdk.KeyManager;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.iab.IabLocalService;
import com.tellelio.gaia.android.sdk.iab.InAppBillingJson;
import com.tellelio.gaia.android.sdk.iab.InAppBillingOrderJson;
import com.tellelio.gaia.android.sdk.util.GaiaCipher;
import com.tellelio.gaia.android.sdk.util.GaiaHex;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class IabClientService extends Service{
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service is only started, never bound.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		GaiaLogUtil.d("IabClientService onCreate");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		GaiaLogUtil.d("IabClientService onStartCommand");
		// initSdk runs here on the calling thread, not on the worker, because it constructs a
		// WebView to read the default user agent.
		initSdk(getApplicationContext());
		// Both extras are read before the thread starts, so the Runnable captures only the two
		// strings.
		final String inappSigD = intent.getStringExtra("inapp_signed_data");
		final String inappSig = intent.getStringExtra("inapp_signature");
		new Thread(new Runnable() {
			public void run() {
				GaiaLogUtil.d("IabClientService processIabPurchaseStateChanged");
				processIabPurchaseStateChanged(inappSigD, inappSig);
				// The service stops itself once processing returns, whether or not the API
				// answered.
				stopSelf();
			}
		}).start();
		// START_STICKY asks the system to recreate the service if its process is killed while the
		// service is started.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		GaiaLogUtil.d("IabClientService onDestroy");
		super.onDestroy();
	}
	
	private void processIabPurchaseStateChanged(String inappSigD, String inappSig) {
		/*
		 * 1. Exec Qualefen API Call
		 * 2. Request confirmation of the notifications from IabLocalService
		 */
		//parse inapp-signed-data.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		// The signed data is parsed as JSON, and the builder's date format applies to any date
		// fields in it.
		final InAppBillingJson signedData = gson.fromJson(inappSigD, InAppBillingJson.class);
		final InAppBillingOrderJson[] iabOrders = signedData.getOrders();
		// Collects the notification id of every order in the signed data, in order; these ids are
		// the ones later sent for confirmation.
		ArrayList<String> notificationIdList = new ArrayList<String>();
		for(InAppBillingOrderJson order : iabOrders) {
			notificationIdList.add(order.getNotificationId());
			GaiaLogUtil.d("getNotificationId:"+order.getNotificationId()
						+" getOrderId:"+order.getOrderId()
						+" getPackageName:"+order.getPackageName()
						+" getProductId:"+order.getProductId()
						+" getDeveloperPayload:"+order.getDeveloperPayload()
						+" getPurchaseState:"+order.getPurchaseState()
						+" getPurchaseTime:"+order.getPurchaseTime()
			);
		}

		//call qualefen
		ArrayList<String> successNotificationIdList = new ArrayList<String>();
		final HttpRequest qualefenReq = new HttpRequest(getApplicationContext());
		// The key and secret are stored hex-encoded and are decrypted through GaiaCipher together
		// with the application id, while the application id for the API is taken as stored.
		qualefenReq.setKey(GaiaCipher._decryptByAES(GaiaFactory.getGaia().getApplicationId(), GaiaHex._decodeHex(KeyManager._getInstance()._goGetQualefenKey())));
		qualefenReq.setSecret(GaiaCipher._decryptByAES(GaiaFactory.getGaia().getApplicationId(), GaiaHex._decodeHex(KeyManager._getInstance()._goGetQualefenSecret())));
		qualefenReq.setAplId(KeyManager._getInstance()._goGetQualefenAplId());
		qualefenReq.setApiUrl(GaiaResourceManager._getInstance()._getString("gaia_settle_am_qualefen_api_url"));
		
		//get cookie from CookieManager
		String sesInfo = "iai_mtisess=" + GaiaEntagJpUtil._getCookieFromCookieManager(getApplicationContext(), "iai_mtisess", GaiaResourceManager._getInstance()._getString("gaia_cookie_full_domain"));
		qualefenReq.setSessionKeyValue(sesInfo);

		qualefenReq.setUserAgent(GaiaFactory.getGaia().getUserAgent());
		// The request body carries the signed data, its signature and the action "reg".
		Map<String,Object> parMap = new HashMap<String,Object>();
		parMap.put("iai_inapp_sig_d", inappSigD);
		parMap.put("iai_inapp_sig", inappSig);
		parMap.put("iai_act", "reg");

		String response = qualefenReq._callQualefenApi(parMap);
		// A null or empty reply skips the confirmation request, so none of the notifications is
		// confirmed on this pass.
		if(response != null &&! "".equals(response)) {
			IABResponse res = gson.fromJson(response, IABResponse.class);
			IABResponse.OrderInfo[] list = res.getPurchaselist();
			if(list != null) {
				for(IABResponse.OrderInfo order : list) {
					// Only reception types 0 and 2 count as success; for example, an order whose
					// receptiontype is 1 is logged but not added.
					if(order.getPurchaseinfo().getReceptiontype() == 0 || 
							order.getPurchaseinfo().getReceptiontype() == 2)
						successNotificationIdList.add(order.getPurchaseinfo().getNotificationid());
					GaiaLogUtil.d("   orderId = "+ order.getPurchaseinfo().getOrderid() +
								" notificationId="+ order.getPurchaseinfo().getNotificationid() +
								" receptiontype="+ order.getPurchaseinfo().getReceptiontype() +
								" resultCode="+ order.getPurchaseinfo().getResult().getCode());
				}
			}
			GaiaLogUtil.d("========Qualefen ALL Response Code ="+res.getResult().getCode());
			// The confirmation intent is sent to IabLocalService with the ids in
			// notificationIdList, which holds every order parsed from the signed data.
			Intent in = new Intent("com.tellelio.android.sdk.iab.CONFIRM_NOTIFICATION");
			in.setClass(getApplicationContext(), IabLocalService.class);
			in.putExtra("notification_id", notificationIdList.toArray(new String[notificationIdList.size()]));
			startService(in);
		}
		else {
			GaiaLogUtil.d("===========call qualefen api response = null");
		}
	}
	
	private void initSdk(Context context) {
		// Initialization happens only while the environment is null, for example when the service
		// starts in a process where the app has not set Gaia up.
		if(GaiaFactory.getGaia().getEnvironment() == null) {
			GaiaLogUtil.d("====IabClientServuce init SDK");
			ApplicationInfo appliInfo = null;
			try {
				appliInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				GaiaLogUtil.e("IabClientService initSdk NameNotFoundException : "+e.getMessage());
			}
			// The meta-data values are read as ints, so a missing key yields 0; an
			// application_siteid of 0 is passed on as null.
			int envId = appliInfo.metaData.getInt("environment");
			int appId = appliInfo.metaData.getInt("application_id");
			int appFullname = appliInfo.metaData.getInt("application_fullname");
			int appSiteId = appliInfo.metaData.getInt("application_siteid");
			GaiaFactory.getGaia().initAll(context, envId, appId, appFullname, appSiteId == 0? null : appSiteId);
			// The user agent is taken from the default settings of a freshly built WebView.
			GaiaFactory.getGaia().setUserAgent(new WebView(getApplicationContext()).getSettings().getUserAgentString());
		}
	}
}
