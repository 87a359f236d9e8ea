/*
 * Builds a URL for the people endpoint and fetches it either asynchronously or synchronously. The
 * URL joins two resource strings with a path from getTemplateString and a query from
 * getQueryString. Both read getters inherited from Restful, so those values must be set before a
 * call. getPeople hands the URL to GaiaAsyncRequest, which delivers the outcome through the
 * caller's Handler. getPeopleDirect blocks while it sends an OAuth-signed GET, then parses a 200
 * body into PeopleData with Gson.
 */
package com.tellelio.gaia.android.sdk.restful.core.people;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.tellelio.gaia.android.exception.GaiaSdkException;
import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.restful.Restful;
import com.tellelio.gaia.android.sdk.util.GaiaAsyncRequest;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;

public class PeopleAPI extends Restful{

	/**
	 * Builds the same URL as getPeopleDirect, but does no network work on the calling thread.
	 */
	public boolean getPeople(Handler handler) {
		/**
		 * get Request URL
		 */
		String restful_url = GaiaResourceManager._getInstance()._getString("restful_api_url");
		String entryPoint = GaiaResourceManager._getInstance()._getString("api_endpoint_people");
		
		String template = this.getTemplateString();
        String query = this.getQueryString();
		// For example, if template is "@me/@self" and query is "?format=json", those are appended
		// in that order after the base URL and entry point.
		String request_url = restful_url + entryPoint + template + query;
		
		/**
		 * get Requested PeopleData
		 */
		GaiaLogUtil.d("People request url = " + request_url);
		// Always returns true, because the result is delivered later through handler rather than
		// returned here.
		new GaiaAsyncRequest(handler)._apiRequestGet(request_url);
		return true;
	}
	
	/**
	 * Blocks the calling thread for the whole request. The method returns parsed data only on HTTP
	 * 200 and returns null for any other status. Each caught failure is rethrown as a
	 * GaiaSdkException with its own numeric code, and the cause is kept.
	 */
	public PeopleData getPeopleDirect() throws GaiaSdkException {
		/**
		 * get Request URL
		 */
		String restful_url = GaiaResourceManager._getInstance()._getString("restful_api_url");
		String entryPoint = GaiaResourceManager._getInstance()._getString("api_endpoint_people");
		
		String template = this.getTemplateString();
        String query = this.getQueryString();
		String request_url = restful_url + entryPoint + template + query;
		
		
		/**
		 * get Requested PeopleData
		 */
		Gaia gaia = GaiaFactory.getGaia();
		
		DefaultHttpClient oHttpClient = new DefaultHttpClient(); 
		HttpConnectionParams.setConnectionTimeout(oHttpClient.getParams(), Gaia.getTimeoutForInternalHTTPConnection());
		oHttpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, gaia.getUserAgent());
				
		HttpGet httpGet = new HttpGet(request_url);

		try {
			// Signing has to happen before execute, because it adds the OAuth authorization to the
			// request that is then sent.
			gaia.getmOAuthConsumer().sign(httpGet);
	          
			HttpResponse response = oHttpClient.execute(httpGet);
			
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// The body is decoded with the platform default charset.
				BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

				String stringResult = "";
				String tempString = "";
				// readLine drops line terminators, so the lines are joined with no newlines
				// between them; JSON parsing does not depend on them.
				while ((tempString = br.readLine()) != null) {
					stringResult += tempString;
				}

				// This pattern is used to parse any Date fields in PeopleData.
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				return gson.fromJson(stringResult, PeopleData.class);
			}
			
		} catch (OAuthMessageSignerException oamsE) {
			throw new GaiaSdkException(
                    "E",
                    0,
                    0,
                    101,  // 101
                    oamsE
            );
		} catch (OAuthExpectationFailedException oaefE) {
			throw new GaiaSdkException(
                    "E",
                    0,
                    0,
                    102,  // 102
                    oaefE
            );
		} catch (OAuthCommunicationException oacE) {
			throw new GaiaSdkException(
                    "E",
                    0,
                    0,
                    103,  // 103
                    oacE
            );
		} catch (JsonSyntaxException jsE) {
			throw new GaiaSdkException(
                    "E",
                    0,
                    0,
                    200,  // 200
                    jsE
            );
		} catch (ClientProtocolException cpE) {
			// ClientProtocolException is a subclass of IOException, so it has to be caught before
			// the IOException clause below it or that clause would swallow it.
			throw new GaiaSdkException(
                    "E",
                    0,
                    0,
                    301,  // 301
                    cpE
            );
		} catch (IOException ioE) {
			throw new GaiaSdkException(
                    "E",
                    0,
                    0,
                    90001,  // 90001
                    ioE
            );
		}
			
		// Reached only when the status is not 200.
		return null;
	}
	
	
	public String getTemplateString() {
		String q_str = "";
		
        String guid = this.getGuid();
        q_str += ((guid == null) ? "@me" : guid );
        
        String selector = this.getSelector();
        q_str += ((selector == null) ? "/@self" : "/" + selector );
        
        String pid = this.getPid();
        if (pid != null) q_str += "/" + pid ;

        return q_str;
    }
	
	/**
	 * Always starts with format; other parameters are added only when non-null, and values are
	 * concatenated as given, without encoding. With format null and count "10", the result is
	 * "?format=json&count=10".
	 */
	public String getQueryString() {
		String q_str = "";
		
        String format = this.getFormat();
        q_str += ((format == null) ? "?format=json" : "?format=" + format );
        
        String fields = this.getFields();
        if (fields != null) 
        	q_str += "&fields=" + fields ;
        
        String count = this.getCount();
        if (count != null) 
        	q_str += "&count=" + count ;
        
        String startIndex = this.getStartIndex();
        if (startIndex != null) 
        	q_str += "&startIndex=" + startIndex ;
        
        String filterBy = this.getFilterBy();
        if (filterBy != null) 
        	q_str += "&filterBy=" + filterBy ;
        
        String filterOp = this.getFilterOp();
        if (filterOp != null) 
        	q_str += "&filterOp=" + filterOp ;
        
        String filterValue = this.getFilterValue();
        if (filterValue != null) 
        	q_str += "&filterValue=" + filterValue ;
        
        return q_str;
    }
}
