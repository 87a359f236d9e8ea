/*
 * Wraps an AsyncTaskEngine in an AsyncTask by forwarding each callback, so the engine's
 * doInBackground runs on a worker thread and its other two hooks run on the main thread.
 */
package com.qualefen.tap.sdk.android.task;

import android.os.AsyncTask;

public class AsyncTaskRunner extends AsyncTask<Void, Void, Void>{

  private AsyncTaskEngine engine;

  public AsyncTaskRunner(AsyncTaskEngine engine){

    this.engine = engine;
  }

  @Override
  protected Void doInBackground(Void... params){

    return engine.doInBackground(params);
  }

  @Override
  protected void onPostExecute(Void result){

    engine.onPostExecute(result);
  }

  @Override
  protected void onPreExecute(){

    engine.onPreExecute();
  }
}
