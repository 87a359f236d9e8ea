package com.qualefen.tap.sdk.android.response;

import com.qualefen.tap.sdk.android.config.Config;
import com.qualefen.tap.sdk.android.database.OfflineQueue;
import com.qualefen.tap.sdk.android.database.OfflineQueueContainer;
import com.qualefen.tap.sdk.android.parameter.Parameter;
import com.qualefen.tap.sdk.android.parameter.SendParams;
import com.qualefen.tap.sdk.android.task.AsyncTaskEngine;
import com.qualefen.tap.sdk.android.util.BeaconUtil;
import com.qualefen.tap.sdk.android.util.DateUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs the beacon now. A beacon that is not sent is kept in the offline queue, which
 * SendOfflineTaskEngine sends later.
 */
class ResponseBeaconEngine implements AsyncTaskEngine{

  private ResponseURL url;

  ResponseBeaconEngine(ResponseURL url){

    this.url = url;
  }

  /**
   * One JSON object of every non-query parameter with a value, plus the custom parameters.
   */
  static OfflineQueue createQueue(ResponseURL url){

    Config config = url.getParameterBuilder().getConfig();
    JSONObject json = new JSONObject();

    try{
      for(Parameter p : url.getParameters().values()){

        if(p instanceof SendParams){
          for(Map.Entry<String, String> entry : ((SendParams) p).getAsMap().entrySet()){
            json.put(entry.getKey(), entry.getValue());
          }
        }else if(!p.isQueryString() && p.getValue() != null && !p.getValue().equals("")){
          json.put(p.getName(), p.getValue());
        }
      }
    }catch(JSONException e){
      config.getLogger().e("[ResponseBeaconEngine] " + e.getMessage());
    }

    return new OfflineQueue(url.getUrl(), json.toString(),
        config.getDevice().getUserAgent(config.getEncoding()),
        DateUtil.now().getTimeInMillis(), config.getLogger());
  }

  @Override
  public Void doInBackground(Void... params){

    Config config = url.getParameterBuilder().getConfig();
    OfflineQueue queue = createQueue(url);
    OfflineQueueContainer container = new OfflineQueueContainer();
    container.add(queue);

    // Without opt-in nothing is sent, as in SendOfflineTaskEngine: the beacon waits in the queue
    // like a failed one, until an opted-in run sends it or the timeout prunes it.
    if(!(config.getOptIn()
        && BeaconUtil.send(container, config.getSendInternalTimeout(), config.getLogger()))){

      config.getLogger().d("[ResponseBeaconEngine] beacon not sent, saved to offline queue");
      queue.save(config.getDevice().getDatabaseHelper());
    }

    return null;
  }

  @Override
  public void onPostExecute(Void result){

    url.getParameterBuilder().getConfig().getLogger().d("[ResponseBeaconEngine] finished");
  }

  @Override
  public void onPreExecute(){

    url.getParameterBuilder().getConfig().getLogger().d("[ResponseBeaconEngine] started");
  }
}
