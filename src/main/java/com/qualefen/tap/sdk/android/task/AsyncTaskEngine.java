package com.qualefen.tap.sdk.android.task;

/**
 * The work of one AsyncTaskRunner: doInBackground runs off the main thread, the other two on it.
 */
public interface AsyncTaskEngine{

  public Void doInBackground(Void... params);

  public void onPostExecute(Void result);

  public void onPreExecute();
}
