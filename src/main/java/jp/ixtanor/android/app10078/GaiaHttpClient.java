package jp.ixtanor.android.app10078;

import android.webkit.CookieManager;

import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

public class GaiaHttpClient {
    private static final String TAG = GaiaHttpClient.class.getName();
    /**
     * Created eagerly when the class loads, and the private constructor keeps it the only instance
     * handed out by getInstance.
     */
    private static GaiaHttpClient instance = new GaiaHttpClient();
    private Gaia gaia;

    private GaiaHttpClient() {
        GaiaLogUtil.d(TAG);
    }

    public static GaiaHttpClient getInstance() {
        return instance;
    }

    public void init(Gaia gaia) {
        this.gaia = gaia;
    }

    public boolean getAvatarVote(String voteUrl) {
        // Each call builds a new client, and the finally block shuts down its connection manager
        // whatever the outcome, so no connections are kept between calls.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
                gaia.getUserAgent());
        // Cookies the WebView stored for that host go into the request's Cookie header.
        String cookie = CookieManager.getInstance().getCookie("qualefen.com");

        HttpGet httpGet = new HttpGet(voteUrl);
        httpGet.setHeader("Cookie", cookie);

        Boolean returnValue = false;
        try {
            returnValue = httpClient.execute(httpGet,
                    new ResponseHandler<Boolean>() {
                        public Boolean handleResponse(HttpResponse response)
                                throws ClientProtocolException, IOException {
                            // A 404 or any other non-200 status throws ClientProtocolException
                            // carrying the reason phrase; the catch below logs it and returns
                            // false.
                            switch (response.getStatusLine().getStatusCode()) {
                                case HttpStatus.SC_OK:
                                    String result = EntityUtils.toString(response
                                            .getEntity());
                                    if (result.indexOf("avatar://") < 0) {
                                        return false;
                                    } else {
                                        return true;
                                    }
                                case HttpStatus.SC_NOT_FOUND:
                                    throw new ClientProtocolException(response
                                            .getStatusLine().getReasonPhrase());
                                default:
                                    throw new ClientProtocolException(response
                                            .getStatusLine().getReasonPhrase());
                            }
                        }
                    });
        } catch (ClientProtocolException e) {
            GaiaLogUtil.e(TAG, e.getMessage());
            returnValue = false;
        } catch (IOException e) {
            GaiaLogUtil.e(TAG, e.getMessage());
            returnValue = false;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return returnValue;
    }
}
