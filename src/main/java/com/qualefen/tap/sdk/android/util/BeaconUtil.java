/*
 * Posts offline beacon batches over HTTP and reports success as a boolean, logging failures
 * instead of throwing.
 */
package com.qualefen.tap.sdk.android.util;

import com.qualefen.tap.sdk.android.database.OfflineQueueContainer;
import com.qualefen.tap.sdk.android.logging.Logger;

import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class BeaconUtil{

  public static boolean send(OfflineQueueContainer container, int timeout,
                             Logger logger){

    // Builds a POST whose body is the container's JSON encoded as UTF-8, with a JSON content type,
    // and sends it with the container's user agent.
    HttpPost request = new HttpPost(container.getUrl());

    logger.d("[BeaconUtil] beacon will sent to " + container.getUrl());
    logger.d("[BeaconUtil] data : " + container.getJson());

    try{
      request.setEntity(new StringEntity(container.getJson(),
          "UTF-8"));
    }catch(UnsupportedCharsetException e){
      logger.e(e.getMessage());
      return false;
    }

    request.setHeader("Content-type", "application/json");

    return send(request, container.getUserAgent(), timeout, logger);
  }

  /**
   * Uses a new DefaultHttpClient for each call and shuts its connection manager down in finally,
   * even on failure. Only the connection timeout is set from timeout. Only status 200 returns
   * true, so other 2xx codes count as failures, and any exception during execution also gives
   * false.
   */
  public static boolean send(HttpUriRequest request, String userAgent,
                             int timeout, Logger logger){

    boolean result = false;
    SchemeRegistry schemeRegistry = new SchemeRegistry();
    SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
    schemeRegistry.register(new Scheme("https", socketFactory, 443));
    HttpClient httpClient = new DefaultHttpClient();
    HttpParams params = httpClient.getParams();
    HttpConnectionParams.setConnectionTimeout(params, timeout);
    params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);

    try{

      HttpResponse resp = httpClient.execute(request);
      StatusLine statusLine = resp.getStatusLine();

      if(statusLine.getStatusCode() != HttpStatus.SC_OK){
        logger.e("[BeaconUtil] beacon failed : status code "
            + statusLine.getStatusCode());
      }else{
        logger.d("[BeaconUtil] beacon has sent successfully : "
            + request.getURI());
        logger.v("[BeaconUtil] status code : " + statusLine.getStatusCode());
        logger.v("[BeaconUtil] response body : " + resp.toString());

        result = true;
      }

    }catch(Exception e){
      logger.e("[BeaconUtil] offline beacon failed : " + e.getMessage());
    }finally{
      httpClient.getConnectionManager().shutdown();
    }

    return result;
  }
}
