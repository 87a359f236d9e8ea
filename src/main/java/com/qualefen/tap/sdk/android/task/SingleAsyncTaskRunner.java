/*
 * Hands out one shared runner: a new one is created only when none exists or the previous one has
 * reached FINISHED. While a runner is pending or running, the same instance is returned and the
 * engine passed in is not used.
 */
package com.qualefen.tap.sdk.android.task;

import android.os.AsyncTask;

public class SingleAsyncTaskRunner extends AsyncTaskRunner{

  private static AsyncTaskRunner instance;

  private SingleAsyncTaskRunner(AsyncTaskEngine engine){
    super(engine);
  }

  public static AsyncTaskRunner getInstance(AsyncTaskEngine engine){

    if(instance == null
        || instance.getStatus().equals(AsyncTask.Status.FINISHED)){

      instance = new SingleAsyncTaskRunner(engine);
    }

    return instance;
  }
}
