package com.qualefen.tap.sdk.android.response;

import com.qualefen.tap.sdk.android.config.Config;
import com.qualefen.tap.sdk.android.task.AsyncTaskEngine;
import com.qualefen.tap.sdk.android.util.BeaconUtil;

import org.apache.http.client.methods.HttpGet;

/**
 * Version 1: every parameter is in the query of the URL, which is fetched by GET.
 */
class ResponseBeaconEngineV1 implements AsyncTaskEngine{

  private ResponseURL url;

  ResponseBeaconEngineV1(ResponseURL url){

    this.url = url;
  }

  @Override
  public Void doInBackground(Void... params){

    Config config = url.getParameterBuilder().getConfig();

    // Without opt-in nothing is sent, as in ResponseBeaconEngine.
    if(config.getOptIn()){
      BeaconUtil.send(new HttpGet(url.getUrl()),
          config.getDevice().getUserAgent(config.getEncoding()),
          config.getSendInternalTimeout(), config.getLogger());
    }

    return null;
  }

  @Override
  public void onPostExecute(Void result){

    url.getParameterBuilder().getConfig().getLogger().d("[ResponseBeaconEngineV1] finished");
  }

  @Override
  public void onPreExecute(){

    url.getParameterBuilder().getConfig().getLogger().d("[ResponseBeaconEngineV1] started");
  }
}
