/*
 * Chooses which response engine handles a beacon, based on the config version and the "trans"
 * parameter. Each engine is given a ResponseURL built from the same ParameterBuilder.
 */
package com.qualefen.tap.sdk.android.response;

import com.qualefen.tap.sdk.android.exception.BeaconException;
import com.qualefen.tap.sdk.android.parameter.ParameterBuilder;
import com.qualefen.tap.sdk.android.task.AsyncTaskEngine;

public final class ResponseEngineFactory{

  private ResponseEngineFactory(){
  }

  /**
   * Version 1 always uses ResponseBeaconEngineV1. Any other version requires a "trans" parameter:
   * "0" selects the offline engine, and any other value selects the direct beacon engine. Building
   * the ResponseURL can throw BeaconException if the beacon URL cannot be parsed.
   */
  public static AsyncTaskEngine getInstance(ParameterBuilder builder) throws BeaconException{

    AsyncTaskEngine engine;

    if(builder.getConfig().getVersion() == 1){

      builder.getConfig().getLogger()
          .v("[ResponseEngineFactory] use ResponseBeaconEngineV1");

      engine = new ResponseBeaconEngineV1(new ResponseURL(builder));

    }else{

      // Checking for null first keeps the getValue call below from failing when "trans" was never
      // set.
      if(builder.get("trans") == null){
        throw new BeaconException("parameter trans was not set");
      }

      if(builder.get("trans").getValue().equals("0")){

        builder.getConfig().getLogger()
            .v("[ResponseEngineFactory] use ResponseOfflineEngine");

        engine = new ResponseOfflineEngine(new ResponseURL(builder));

      }else{

        builder.getConfig().getLogger()
            .v("[ResponseEngineFactory] use ResponseBeaconEngine");

        engine = new ResponseBeaconEngine(new ResponseURL(builder));

      }

    }

    return engine;
  }
}
