/*
 * Uploads an image as a signed multipart POST and then checks a feed URL until the server reports
 * the image as finished, reporting each stage in a notification. onStartCommand performs the
 * upload and, on success, adds a map of polling settings to a queue that holds at most MAX_QUEUE
 * entries. A Handler runnable calls polling() every INTERVAL milliseconds. polling() sends a GET
 * to each entry's feed URL through isUploadEnd and removes the entry on success, on error or when
 * its attempt count runs out. The service stops itself when the queue becomes empty after such a
 * removal, and onDestroy clears the queue and cancels the poller.
 */
package jp.ixtanor.android.app10078;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPictureService extends Service {

    private static final String TAG = UploadPictureService.class.getName();

    public static final String INTENT_TITLE = "title";
    public static final String INTENT_PRI_DATA = "pri_data";
    public static final String INTENT_IMAGE_TYPE = "image_type";
    public static final String INTENT_FILE_NAME = "file_name";
    public static final String INTENT_POLLING_URI = "polling_uri";
    public static final String INTENT_POLLING_ETERNAL = "polling_eternal";
    public static final String INTENT_POLLING_MAX = "polling_max";
    public static final String INTENT_POLLING_INTERVAL = "polling_interval";
    public static final String INTENT_HTTP_STATUS_OK= "http_status_ok";
    public static final String INTENT_HTTP_STATUS_WAIT= "http_status_wait";
    public static final String INTENT_SHOW_URI= "shwo_uri";

    /**
     * At most 4 entries can be pending; onStartCommand refuses an upload while the queue is full.
     */
    private static final int MAX_QUEUE = 4;
    /**
     * 30,000 ms. It is both the period of the poller and the starting countdown stored in each
     * queued entry.
     */
    private static final int INTERVAL = 1000*30;

    /**
     * Each map holds one upload's polling state, keyed by the INTENT_ constants and read back with
     * casts in polling().
     */
    private Queue<Map<String, Object>> queue = null;
    private NotificationManager notificationManager = null;

    /**
     * Created when the service is constructed, so the poller runs on that thread's looper.
     */
    private Handler handler = new Handler();
    private Runnable poller = new Runnable() {

        @Override
        public void run() {
            polling();
            // The runnable reposts itself, so polling repeats every 30 seconds until onDestroy
            // removes it.
            handler.postDelayed(this, INTERVAL);
        }
    };
    
    @Override
    public void onCreate() {
        queue = new ArrayBlockingQueue<Map<String, Object>>(MAX_QUEUE);
        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        
        // The first poll happens 30 seconds after the service is created.
        handler.postDelayed(poller, INTERVAL);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every notification here uses the same id, so this start notice replaces any earlier one
        // from this service.
        notification(getString(R.string.upload_image_notify_start),
                null,
                getString(R.string.upload_image_notify_start),
                Notification.FLAG_AUTO_CANCEL);
        
        // A full queue could not track the upload, so it is refused before anything is sent.
        if (queue.size() >= MAX_QUEUE) {
            notification(getString(R.string.upload_image_notify_end_failed),
                    null,
                    getString(R.string.upload_image_notify_end_failed),
                    Notification.FLAG_AUTO_CANCEL);
            return 0;
        }

        String response = null;
        try {
            // Any exception from upload or post, including a 400 response or another non-201
            // status, ends here with a failure notice and nothing is queued.
            response = upload(intent);
        } catch (Exception e) {
            notification(getString(R.string.upload_image_notify_end_failed),
                    null,
                    e.getMessage(),
                    Notification.FLAG_AUTO_CANCEL);
            return 0;
        } 
        
        Map<String, Object> map = new HashMap<String, Object>();
        // feedurl and showurl come from the JSON body of the 201 response returned by post.
        map.put(INTENT_POLLING_URI, Uri.parse(getJsonValue(response, "feedurl")));
        map.put(INTENT_POLLING_ETERNAL, false);
        // Five polls at most. polling() lowers this by one after each poll that is not finished
        // and drops the entry when it reaches 0.
        map.put(INTENT_POLLING_MAX, 5);
        // Starting at INTERVAL means the first tick computes 30000 - 30000 = 0, which is not above
        // zero, so the entry is polled on the first tick after it is queued.
        map.put(INTENT_POLLING_INTERVAL, INTERVAL);
        // A 200 from the feed means the upload is finished, and a 202 means it is still being
        // processed.
        map.put(INTENT_HTTP_STATUS_OK, Integer.valueOf(HttpStatus.SC_OK));
        map.put(INTENT_HTTP_STATUS_WAIT, Integer.valueOf(HttpStatus.SC_ACCEPTED));
        map.put(INTENT_SHOW_URI, Uri.parse(getJsonValue(response, "showurl")));
        
        // The check above leaves room for this entry.
        queue.add(map);
        
        return 0;
    }

    @Override
    public void onDestroy() {
        // polling stops the service only once the queue is empty. The poller is also unscheduled.
        queue.clear();
        // Removing the callbacks stops the self-reposting poller before the fields are cleared.
        handler.removeCallbacks(poller);
        handler = null;
        poller = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private String upload(final Intent intent) throws Exception {
        // BROWSER_COMPATIBLE mode is used for the multipart body that holds the four UTF-8 text
        // parts and the file part.
        final MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            multipartEntity.addPart(
                    "title", 
                    new StringBody(intent.getStringExtra(INTENT_TITLE), Charset.forName("UTF-8")));
            multipartEntity.addPart(
                    "pridata", 
                    new StringBody(intent.getStringExtra(INTENT_PRI_DATA), Charset.forName("UTF-8")));
            multipartEntity.addPart(
                    "imagetype", 
                    new StringBody(intent.getStringExtra(INTENT_IMAGE_TYPE), Charset.forName("UTF-8")));
            multipartEntity.addPart(
                    "filename", 
                    new StringBody(intent.getStringExtra(INTENT_FILE_NAME), Charset.forName("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            GaiaLogUtil.e(TAG, e.toString());
            throw e;
        }

        InputStream is;
        try {
            is = getContentResolver().openInputStream(intent.getData());
        }catch (FileNotFoundException e) {
            GaiaLogUtil.e(TAG, e.toString());
            // The exception is rethrown so that onStartCommand shows the failure notice.
            throw e;
        }
        // The part uses the intent's MIME type and the file name extra.
        final InputStreamBody isb = new InputStreamBody(is, intent.getType(), intent.getStringExtra(INTENT_FILE_NAME));
        multipartEntity.addPart("upload", isb);
        
        try {
            // The stream is closed in finally, whether post returns or throws.
            return post(multipartEntity);
        } finally {
            is.close();
        }
    }

    private String post(final MultipartEntity multipartEntity) throws OAuthMessageSignerException, OAuthExpectationFailedException, OAuthCommunicationException, ClientProtocolException, IOException {
        final Gaia gaia = GaiaFactory.getGaia();
        // The base URL comes from the resource "restful_api_url". The path then adds the member id
        // and a fixed "1".
        String url = GaiaResourceManager._getInstance()._getString("restful_api_url");
        url += "api/restful/v1/image/" + gaia.getMemberId() + "/" + "1";
        final DefaultHttpClient httpClient = new DefaultHttpClient();
        // Only the connection timeout is set. The read timeout keeps the client default.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), Gaia.getTimeoutForInternalHTTPConnection());
        httpClient.getParams().setParameter("http.useragent", gaia.getUserAgent());
        final HttpPost request = new HttpPost(url);
        request.setHeader(multipartEntity.getContentType());
        request.setHeader("Time-Zone", TimeZone.getDefault().getID());
        request.setEntity(multipartEntity);
        // Signing happens after the URL, headers and entity are set and before the request is
        // executed.
        gaia.getmOAuthConsumer().sign(request);
        try {
            return httpClient.execute(request, new ResponseHandler<String>() {
                    public String handleResponse(HttpResponse response) throws ClientProtocolException,
                            IOException {
                        // Only 201 counts as success, and its body is the JSON that onStartCommand
                        // reads feedurl and showurl from.
                        if (HttpStatus.SC_CREATED == response.getStatusLine().getStatusCode()) {
                            return EntityUtils.toString(response.getEntity());
                        } else if (HttpStatus.SC_BAD_REQUEST == response.getStatusLine().getStatusCode()) {
                            final String result = EntityUtils.toString(response.getEntity());
                            // On 400 the JSON "reason" value is turned into a display message by
                            // getMessage and carried in the exception.
                            throw new ClientProtocolException(getMessage(getJsonValue(result, "reason")));
                        } else {
                            // Any other status throws with the HTTP reason phrase.
                            throw new ClientProtocolException(response.getStatusLine().getReasonPhrase());
                        }
                    }
                });
        } catch (ClientProtocolException e) {
            GaiaLogUtil.e(TAG, e.getMessage());
            throw e;
        } catch (IOException e) {
            GaiaLogUtil.e(TAG, e.toString());
            throw e;
        } finally {
            // The connection manager is shut down after every call, so each upload uses a new
            // client.
            httpClient.getConnectionManager().shutdown();
        }
    }
    
    private void polling() {
        // ArrayBlockingQueue iterators are weakly consistent, so the queue.remove(map) calls
        // inside this loop do not break the iteration.
        Iterator<Map<String, Object>> iterator = queue.iterator();
        while (iterator.hasNext()) {
            Map<String, Object> map = iterator.next();
            
            Uri feedUri = (Uri)map.get(INTENT_POLLING_URI);
            boolean isEternal = ((Boolean)map.get(INTENT_POLLING_ETERNAL)).booleanValue();
            int max = ((Integer)map.get(INTENT_POLLING_MAX)).intValue();
            int interval = ((Integer)map.get(INTENT_POLLING_INTERVAL)).intValue();
            int ok= ((Integer)map.get(INTENT_HTTP_STATUS_OK)).intValue();
            int wait= ((Integer)map.get(INTENT_HTTP_STATUS_WAIT)).intValue();
            Uri showUri = ((Uri)map.get(INTENT_SHOW_URI));
            
            // The countdown is written back only while it stays positive. For example, a stored
            // 60000 becomes 30000 and waits one more tick. A stored 30000 is never changed, so
            // such an entry is polled on every tick.
            interval -= INTERVAL;
            if (interval > 0) {
                map.put(INTENT_POLLING_INTERVAL, Integer.valueOf(interval));
                continue;
            }
            
            boolean isEnd = false;
            try {
                // A network error or an unexpected status makes isUploadEnd throw, and the entry
                // is dropped with a failure notice.
                isEnd = isUploadEnd(feedUri, ok, wait);
            } catch (Exception e) {
                notification(getString(R.string.upload_image_notify_end_failed),
                        null,
                        e.getMessage(),
                        Notification.FLAG_AUTO_CANCEL);
                // The failed entry leaves the queue; the service stops once no entry is left.
                queue.remove(map);
                if (queue.isEmpty()) {
                    stopSelf();
                }
                continue;
            }
            if (isEnd) {
                queue.remove(map);
                notification(getString(R.string.upload_image_notify_end_success),
                        showUri,
                        getString(R.string.upload_image_notify_end_success),
                        Notification.FLAG_AUTO_CANCEL);
                // stopSelf is reached only from polling(), and only when a removal leaves the
                // queue empty.
                if (queue.isEmpty()) {
                    stopSelf();
                }
                continue;
            }
            // Trace with max 5: polls that are not finished leave 4, 3, 2, 1 and then 0, so the
            // fifth such poll removes the entry. Entries with isEternal set are never dropped by
            // this count.
            max--;
            if (!isEternal && max <= 0) {
                queue.remove(map);
                notification(getString(R.string.upload_image_notify_end_failed),
                        null,
                        getString(R.string.upload_image_notify_end_failed),
                        Notification.FLAG_AUTO_CANCEL);
                if (queue.isEmpty()) {
                    stopSelf();
                }
            }
            
            // The lowered count is stored in the map, so the next tick continues from it.
            map.put(INTENT_POLLING_MAX, Integer.valueOf(max));
        }
    }

    private boolean isUploadEnd(final Uri uri, final int ok, final int wait) throws Exception {
        final HttpClient httpClient = new DefaultHttpClient();
        final HttpGet request = new HttpGet(uri.toString());
        // A 400 is returned as a value instead of thrown, so it is neither finished nor a failure
        // and only uses up one attempt.
        Integer result = 0;
        try {
            result = httpClient.execute(request, new ResponseHandler<Integer>() {
                public Integer handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
                    if (ok == response.getStatusLine().getStatusCode()) {
                        return ok;
                    } else if (wait == response.getStatusLine().getStatusCode()) {
                        return wait;
                    } else if (HttpStatus.SC_BAD_REQUEST == response.getStatusLine().getStatusCode()) {
                        return HttpStatus.SC_BAD_REQUEST;
                    } else {
                        // Statuses other than ok, wait or 400 throw, and polling() then removes
                        // the entry as failed.
                        throw new ClientProtocolException(response.getStatusLine().getReasonPhrase());
                    }
                }
            });
        } catch (ClientProtocolException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        // Only the ok status means finished. Both wait and 400 return false.
        return (result == ok);
    }

    private void notification(String tickerText, Uri uri, String contentText, int flag) {
        final Notification notification = new Notification(
                R.drawable.avatar_logo_avapochiplus, 
                tickerText, 
                System.currentTimeMillis());
        
        final Intent intent;
        // Without a URI, tapping the notification uses an intent with no action. With the show
        // URL, it opens the page through ACTION_VIEW with type text/html.
        if (uri == null) {
            intent = new Intent();
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(
                    uri, "text/html");
        }
        
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        notification.setLatestEventInfo(
                getApplicationContext(),
                getString(R.string.app_name_avapochiplus),
                contentText,
                pendingIntent);
        notification.flags = flag;
        // The fixed id R.string.app_name makes each notice replace the previous one, so only the
        // latest stage is shown.
        notificationManager.notify(R.string.app_name, notification);
    }

    private String getJsonValue(String response, String key) {
        // If the response is not valid JSON or lacks the key, the error is logged and the initial
        // value is returned.
        String value = "";
        try {
            JSONObject jo = new JSONObject(response);
            value = jo.getString(key);
        } catch (JSONException e) {
            GaiaLogUtil.e(TAG, e.toString());
        }
        return value;
    }
    
    private String getMessage(String reason) {
        // The resource is read as comma-separated "key:text" pairs. For example, "a:x,b:y" with
        // reason "b" gives "y". The last matching pair wins, and with no match the initial value
        // of r is returned.
        final String message = getString(R.string.upload_image_reasons);
        String r = "";
        for (final String s : message.split(",")) {
            final String[] vv = s.split(":");
            if (reason.equals(vv[0])) {
                r = vv[1];
            }
        }
        return r;
    }
}
