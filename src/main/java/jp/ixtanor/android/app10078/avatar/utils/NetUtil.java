/*
 * Sends plain HTTP GET requests to a URI given as a string. One method decodes the response body
 * into a Bitmap, and the other only sends the request and checks the status. Both log the server's
 * response message through GaiaLogUtil when the status is not 200, and both disconnect afterwards.
 * Malformed URIs and connection failures propagate as IOException.
 */
package jp.ixtanor.android.app10078.avatar.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network関連Utilityクラス.
 */
public class NetUtil {

    private static final String TAG = NetUtil.class.getName();
    
    /**
     * コンストラクタ
     */
    private NetUtil() {
        //none
    }
    
    /**
     * 指定URIの画像をbitmapとして取得する.
     * @param uri URI
     * @return bitmap画像
     */
    public static Bitmap getServerRequestImage(final String uri) throws IOException {
        // Returns null when the status is not 200, after logging the server's message.
        // decodeStream also returns null for data it cannot decode.
        Bitmap b = null;
        URL url = new URL(uri);
        HttpURLConnection http = (HttpURLConnection)url.openConnection();
        http.setRequestMethod("GET");
        http.connect();
        if( HttpURLConnection.HTTP_OK != http.getResponseCode() ){
            GaiaLogUtil.e(TAG, http.getResponseMessage());
            http.disconnect();
        }else{
           InputStream in = http.getInputStream();
           // The bitmap is decoded from the open stream before disconnecting, because the body is
           // read through the live connection.
           b = BitmapFactory.decodeStream(in, null, null);
           if ( http != null )
           {
               try {
                   http.disconnect();
               } catch (Exception e) {
                   GaiaLogUtil.e(TAG, e.getMessage());
               }
           }
        }
        return b;
    }
        
    /**
     * URIにアクセスする.
     * @param uri URI
     */
    public static void sendServerRequestCodes(final String uri) throws IOException {
        URL url = new URL(uri);
        HttpURLConnection http = (HttpURLConnection)url.openConnection();
        http.setRequestMethod("GET");
        http.connect();
        // The response body is never read; a status other than 200 is logged and not thrown, and
        // the connection is disconnected either way.
        if( HttpURLConnection.HTTP_OK != http.getResponseCode() ){
            GaiaLogUtil.e(TAG, http.getResponseMessage());
        }
        http.disconnect();
    }    

}
