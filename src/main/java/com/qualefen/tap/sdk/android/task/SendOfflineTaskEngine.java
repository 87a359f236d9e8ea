/*
 * Sends stored offline beacons in batches and then prunes the offline database. The day cutoff is
 * computed once and used both to select data to send and to delete old data. The sending step runs
 * only when the user has opted in, but pruning, an optional vacuum and a memory release always
 * run.
 */
package com.qualefen.tap.sdk.android.task;

import com.qualefen.tap.sdk.android.config.Config;
import com.qualefen.tap.sdk.android.database.DatabaseHelper;
import com.qualefen.tap.sdk.android.database.OfflineQueue;
import com.qualefen.tap.sdk.android.database.OfflineQueueContainer;
import com.qualefen.tap.sdk.android.util.BeaconUtil;
import com.qualefen.tap.sdk.android.util.DateUtil;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class SendOfflineTaskEngine implements AsyncTaskEngine{

  private Config config;

  public SendOfflineTaskEngine(Config config){

    this.config = config;
  }

  /**
   * A batch is deleted from the database only after BeaconUtil reports HTTP 200. A failed batch
   * stays stored for a later run.
   */
  private boolean sendBeacon(OfflineQueueContainer container){

    boolean result = false;

    if(BeaconUtil.send(container, config.getSendInternalTimeout(),
        config.getLogger())){

      config.getLogger().d(
          "[SendOfflineTaskEngine] remove sent offline data : "
          + container.size());

      container.delete(config.getDevice().getDatabaseHelper());
      result = true;
    }

    return result;
  }

  @Override
  public Void doInBackground(Void... params){

    Calendar calendar = DateUtil.now();
    // Cutoff is now minus getOfflineLogTimeout days. For example, a timeout of 7 keeps rows from
    // the last seven days.
    calendar.add(Calendar.DATE, -1 * config.getOfflineLogTimeout());

    config.getLogger().v(
        "[SendOfflineTaskEngine] start_time : "
        + calendar.getTimeInMillis() + " "
        + DateUtil.getFormat().format(calendar.getTime()));

    config.getLogger()
        .v("[SendOfflineTaskEngine] optin : " + config.getOptIn());

    boolean updated = false;

    if(config.getOptIn()){

      // Rows newer than the cutoff are grouped into containers of up to getOfflineLogPerRequest
      // entries each, and each container becomes one request.
      List<OfflineQueueContainer> queues =
          OfflineQueueContainer.convertToContainer(
              OfflineQueue.getOfflineData(
                  config.getDevice().getDatabaseHelper(),
                  calendar.getTimeInMillis(),
                  config.getLogger()),
              config.getOfflineLogPerRequest());

      Iterator<OfflineQueueContainer> it = queues.iterator();

      config.getLogger().d(
          "[SendOfflineTaskEngine] offline beacon count : " + queues.size());

      while(it.hasNext()){

        OfflineQueueContainer container = it.next();
        // The non-short-circuit | makes sendBeacon run for every container. With ||, sending would
        // stop being attempted after the first success.
        updated = updated | sendBeacon(container);

        try{

          // The pause after each batch spaces requests out. An interrupt only cuts that pause
          // short and the loop continues.
          Thread.sleep(config.getOfflineBeaconInterval());

        }catch(InterruptedException ex){
        }

      }

    }

    config.getLogger().d(
        "[SendOfflineTaskEngine] remove old offline data");

    // Runs even without opt-in, so stored data is still trimmed by the cutoff and
    // getOfflineLogMax.
    int oldLogCount =
        OfflineQueue.deleteOldData(config.getDevice().getDatabaseHelper(),
            config.getOfflineLogMax(), calendar.getTimeInMillis(),
            config.getLogger());

    if(oldLogCount > 0){
      updated = updated | true;
    }

    // Vacuum only runs when rows were deleted, either by a successful send or by pruning.
    if(updated){
      config.getDevice().getDatabaseHelper()
          .vacuum(config.getLogger());
    }

    DatabaseHelper.releaseMemory(config.getLogger());

    return null;
  }

  @Override
  public void onPostExecute(Void result){

    config.getLogger().d("[SendOfflineTaskEngine] finished");
  }

  @Override
  public void onPreExecute(){

    config.getLogger().d("[SendOfflineTaskEngine] started");
  }
}
