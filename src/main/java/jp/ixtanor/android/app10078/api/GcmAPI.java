/*
 * Registers app data with the GCM endpoint of the REST API. It joins the configured base URL and
 * endpoint path, turns the caller's map into a JSON string with Gson, and starts an asynchronous
 * POST bound to the caller's Handler.
 */
package jp.ixtanor.android.app10078.api;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tellelio.gaia.android.sdk.restful.Restful;
import com.tellelio.gaia.android.sdk.util.GaiaAsyncRequest;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;

import java.util.Map;

/**
 * Gcm API
 */
public class GcmAPI extends Restful {
	/**
	 * constructor
	 */
	public GcmAPI() {
	}
	
	/**
	 * POST api/restful/v1/gcm/@me/@self/@app/
	 * Sends the given map as a JSON body; the response goes to the handler.
	 */
	public void postRid(Handler handler, Map<String, String> app_map) {

		String restful_url = GaiaResourceManager._getInstance()._getString("restful_api_url");
		// The base is joined as is, so it must end with a slash.
		String request_url = restful_url + "api/restful/v1/gcm/@me/@self/@app/";

		GaiaLogUtil.d("Gcmapi request url = " + request_url);

		Gson gson = new GsonBuilder().create();
		// An empty map becomes {}.
		String str = gson.toJson(app_map);


		GaiaLogUtil.d("str = " + str);

		new GaiaAsyncRequest(handler)._apiRequestPost(request_url, str);
	}

}
