/*
 * An AsyncTaskEngine that sends nothing: on the worker thread it builds the same queue entry as
 * ResponseBeaconEngine, through that class's createQueue, and saves it with the device's database
 * helper. The pre- and post-execute hooks only log, on the main thread.
 */
package com.qualefen.tap.sdk.android.response;

import com.qualefen.tap.sdk.android.config.Config;
import com.qualefen.tap.sdk.android.task.AsyncTaskEngine;

/**
 * With no network the beacon is only saved to the offline queue.
 */
class ResponseOfflineEngine implements AsyncTaskEngine{

  private ResponseURL url;

  ResponseOfflineEngine(ResponseURL url){

    this.url = url;
  }

  @Override
  public Void doInBackground(Void... params){

    Config config = url.getParameterBuilder().getConfig();
    // Unlike ResponseBeaconEngine, this never consults the opt-in flag, so the entry is saved
    // either way.
    ResponseBeaconEngine.createQueue(url).save(config.getDevice().getDatabaseHelper());

    return null;
  }

  @Override
  public void onPostExecute(Void result){

    url.getParameterBuilder().getConfig().getLogger().d("[ResponseOfflineEngine] finished");
  }

  @Override
  public void onPreExecute(){

    url.getParameterBuilder().getConfig().getLogger().d("[ResponseOfflineEngine] started");
  }
}
