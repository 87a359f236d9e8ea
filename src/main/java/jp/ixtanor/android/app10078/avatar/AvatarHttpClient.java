/*
 * Shared singleton that sends requests carrying the member ID and auth headers to the avatar
 * server: GET downloads of material files and JSON context documents, and form-encoded POST/PUT
 * uploads of movie JSON. init must run before any request, because every request reads gaia for
 * the user agent and the header values. getContextJson and executeMovie store their client's
 * cookie store in the shared cookie field, and each AvatarMaterialHttpClient created afterwards
 * starts with that store. shutdown clears the store and resets the error flag. Each failure
 * becomes an AvatarException with an "AHC" code chosen by method and cause, or an
 * AvatarServerException carrying 429 or 503.
 */
package jp.ixtanor.android.app10078.avatar;

import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import jp.ixtanor.android.app10078.avatar.exception.AvatarException;
import jp.ixtanor.android.app10078.avatar.exception.AvatarServerException;
import jp.ixtanor.android.app10078.avatar.utils.FileUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * タイムラインとアバター画面のHTTP通信・タイムアウトのエラーハンドリング共通クラス.
 * プロセス内のライフサイクルと不具合発生時のフラグを一括管理.
 *
 */
public class AvatarHttpClient {
    private static final String TAG = AvatarHttpClient.class.getName();

    /**
     * Appended to TAG only in the constructor's debug log.
     */
    private static final String CNUM = "AHC";
    
    /** Some HTTP response codes that we care about */
    private static final int SC_TOO_MANY_REQUESTS = 429;

    /**
     * Supplies the user agent, member ID, consumer key and consumer secret; it is null until init,
     * so a request before init throws NullPointerException while the client or headers are built.
     */
    private Gaia gaia;
    /**
     * Base parameters for every client made by getHttpClient and AvatarMaterialHttpClient;
     * postMovie and putMovie replace them with their own copy.
     */
    private HttpParams httpParms;

    // アバター画面のAPIの生存期間はレスポンス応答を受け取るまで、CookieStoreもresponseから取得、破棄する
    private CookieStore cookie;

    // エラーフラグ
    private boolean error = false;

    /**
     * Prefix of the local files written by getContextJson, e.g. appPath + "scripts.json".
     */
    private String appPath;
    /**
     * Base URL that the endpoint paths are appended to directly, so it needs a trailing slash:
     * with ".../avatar/", getEquipJson("123", "01") requests ".../avatar/equip/123/01".
     */
    private String avatarContextUri;

    // singleton
    private static AvatarHttpClient instance = new AvatarHttpClient();

    /**
     * Runs once, when the eager static instance below is created, before init has supplied gaia.
     * Connect and socket timeouts are both 20000 ms.
     */
    private AvatarHttpClient() {
        GaiaLogUtil.d(TAG + CNUM);
        httpParms = new BasicHttpParams();  // HTTPのパラメータのデフォルト値を上書き
        httpParms.setIntParameter("http.connection.timeout", 20000);
        httpParms.setIntParameter("http.socket.timeout", 20000);
    }

    /**
     * Every caller shares this one instance and its cookie, error flag and paths.
     */
    public static AvatarHttpClient getInstance() {
        return instance;
    }
    
    /**
     * インスタンス初期化.
     * 
     * @param avatarContextUri
     * @param appPath
     * @param gaia
     */
    public void init(final String avatarContextUri, final String appPath, final Gaia gaia) {
        this.gaia = gaia;
        this.appPath = appPath;
        this.avatarContextUri = avatarContextUri;
        // Drops the reference to the old cookie store without clearing it; shutdown is the method
        // that clears its contents.
        cookie = null;
        error = false;
    }
    
    /**
     * アバターエラーフラグ制御.
     * @param error bool
     */
    public void setError(boolean error){
        // While true, getMaterial returns 0 without sending anything, until init or shutdown
        // resets the flag.
        this.error = error;
    }

    /**
     * Avatar Server の各種データダウンロード用HTTPクライアントの取得.
     * 
     * @return
     */
    public AvatarMaterialHttpClient getAvatarMaterialHttpClient() {
        // A new instance per download is needed, because getMaterial shuts down and nulls its
        // client in its finally block.
        return new AvatarMaterialHttpClient();
    }

    /**
     * Avatar Server の各種データダウンロード用HTTPクライアント.
     * 
     *
     */
    public class AvatarMaterialHttpClient {

        /**
         * Set to null after the first getMaterial call, so one instance serves one download.
         */
        private DefaultHttpClient client;

        /**
         * Reads gaia and cookie when it is constructed, so it only carries cookies saved by a
         * getContextJson or executeMovie call that finished earlier.
         */
        AvatarMaterialHttpClient() {
            client = new DefaultHttpClient(httpParms);  // HTTPのパラメータを利用

            client.getParams().setParameter("http.useragent", gaia.getUserAgent()); // HTTPのUserAgent設定
            
            // 各種データ共通のCookie管理を行う
            client.setCookieStore(cookie);
        }
        
        /**
         * データファイル取得.
         * @param url http://server/path
         * @param file filename
         * @param outPath /data/data/pkg/files/user/setting/hair
         * @return サイズ
         * @throws AvatarException
         */
        public int getMaterial(final String url, final String file, final String outPath) throws AvatarException {
            // Stays 0 when the error flag short-circuits the call or no bytes are returned.
            int size = 0;

            // エラーの場合は、要求しない
            if (error) {
                return 0;
            }
            
            // The remote name and the local file name are the same: url ".../hair/" plus file
            // "a.zip" is saved as outPath + "a.zip".
            HttpGet request = getAvatarHttpGet(url + file);
            byte[] data = null;
            try {
                // Only status 200 yields bytes. Any other status throws ClientProtocolException
                // with the reason phrase, which becomes code "AHC000:" plus that phrase below.
                data = client.execute(request,
                        new ResponseHandler<byte[]>() {
                    public byte[] handleResponse(final HttpResponse response)
                    throws ClientProtocolException, IOException {
                        switch (response.getStatusLine().getStatusCode()) {
                        case HttpStatus.SC_OK: // 200
                            return EntityUtils.toByteArray(response.getEntity());

                        default:
                            throw new ClientProtocolException(response.getStatusLine().getReasonPhrase());
                        }
                    }
                });
                
            } catch (ClientProtocolException e) {
                // The two timeout catches must stay ahead of the IOException catch, because both
                // timeout types are IOException subclasses and would otherwise be reported as
                // AHC003.
                AvatarException ae = new AvatarException();
                ae.putCode("AHC000:" + e.getMessage());
                ae.putMessage(e.getMessage());
                throw ae;
            } catch (ConnectTimeoutException e) {
                AvatarException ae = new AvatarException();
                ae.putCode("AHC001");
                ae.putMessage(e.getMessage());
                throw ae;
            } catch (java.net.SocketTimeoutException e) {
                AvatarException ae = new AvatarException();
                ae.putCode("AHC002");
                ae.putMessage(e.getMessage());
                throw ae;
            } catch (IOException e) {
                AvatarException ae = new AvatarException();
                ae.putCode("AHC003");
                ae.putMessage(e.getMessage());
                throw ae;
            } finally {
                // Runs on success and failure, freeing the connection before the file is written.
                client.getConnectionManager().shutdown();
                client = null;
            }

            // When no bytes came back, nothing is written and 0 is returned.
            if (data != null) {
                GaiaLogUtil.d(TAG,  "file [" + outPath + file + "]");
                try {
                    size = FileUtil.writeFile(outPath + file, data);
                } catch (IOException e) {
                    AvatarException ae = new AvatarException();
                    ae.putCode("AHC004");
                    ae.putMessage(e.getMessage());
                    throw ae;
                }

                // 書き込みサイズが0以下ならエラー
                if (size <= 0) {
                    AvatarException ae = new AvatarException();
                    ae.putCode("AHC005");
                    throw ae;
                }
            }

            return size;
        }
    }
    
    /**
     * 任意HTTPクライアント.
     * @return Apache HTTPクライアント
     */
    public DefaultHttpClient getHttpClient() {
        // Returns a fresh client for each call; the caller must shut down its connection manager.
        // No cookie store is attached here, so context and movie requests do not send the saved
        // cookies.
        DefaultHttpClient client = new DefaultHttpClient(httpParms);  // HTTPのパラメータを利用
        client.getParams().setParameter("http.useragent", gaia.getUserAgent()); // HTTPのUserAgent設定
        return client;
    }

    /**
     * アバター 着脱情報取得.
     * @param userAvatarId string
     * @param activityId 01, 02
     * @return json
     * @throws AvatarException
     * @throws AvatarServerException
     */
    public String getEquipJson(String userAvatarId, String activityId) throws AvatarException, AvatarServerException {
        String url = avatarContextUri + "equip/" + userAvatarId + "/" + activityId;
        // Each getter overwrites its own fixed file under appPath with the latest response.
        return getContextJson(url, appPath + "equip.json");
    }

    /**
     * アバター アイテム情報取得.
     * 
     * @param userAvatarId string
     * @param itemId item_id(jewelry, nail, stamp)
     * @return json
     * @throws AvatarException
     * @throws AvatarServerException
     */
    @Deprecated
    public String getItemJson(String userAvatarId, String itemId) throws AvatarException, AvatarServerException {
        // Same pattern as getEquipJson, under "item/" and saved to item.json.
        String url = avatarContextUri + "item/" + userAvatarId + "/" + itemId;
        return getContextJson(url, appPath + "item.json");
    }

    /**
     * アバター ステージ情報取得.
     * @param userAvatarId string
     * @param stageId 1,2
     * @return json
     * @throws AvatarException
     * @throws AvatarServerException
     */
    public String getStageJson(String userAvatarId, String stageId) throws AvatarException, AvatarServerException {
        // Requests ".../stage/<userAvatarId>/<stageId>" and saves the response to stage.json.
        String url = avatarContextUri + "stage/" + userAvatarId + "/" + stageId;
        return getContextJson(url, appPath + "stage.json");
    }

    /**
     * アバター スクリプト一覧取得.
     * @param userAvatarId string
     * @return json
     * @throws AvatarException
     * @throws AvatarServerException
     */
    public String getScriptJson(String userAvatarId) throws AvatarException, AvatarServerException {
        // Takes no second path segment, unlike the other getters.
        String url = avatarContextUri + "script/" + userAvatarId;
        return getContextJson(url, appPath + "scripts.json");
    }

    /**
     * アバターコンテキスト情報をダウンロードしてファイルに保存し、内容を返却.
     * @param url
     * @param outputFile /data/.../mbga_10078/scripts.json
     * @return json
     * @throws AvatarException
     * @throws AvatarServerException
     */
    private String getContextJson(String url, final String outputFile) throws AvatarException, AvatarServerException {
        // Uses this method's own client; it is shut down in the finally block below.
        DefaultHttpClient client = getHttpClient();
        HttpGet request = getAvatarHttpGet(url);

        String ret = null;
        // Create a response handler
        try {
            // On 200 the body is written to outputFile before it is decoded as UTF-8, so the file
            // is updated even if the empty-body check below then fails. If writeFile throws
            // IOException, the result is AHC103.
            ret = client.execute(request, new ResponseHandler<String>() {
                public String handleResponse(final HttpResponse response) throws ClientProtocolException, IOException {
                    switch (response.getStatusLine().getStatusCode()) {
                    case HttpStatus.SC_OK:
                        byte[] data = EntityUtils.toByteArray(response.getEntity());

                        if (data != null) {
                    		FileUtil.writeFile(outputFile, data);
                        }
                        return new String(data, "UTF-8");

                    case HttpStatus.SC_SERVICE_UNAVAILABLE:
                        throw new ClientProtocolException(Integer.toString(response.getStatusLine().getStatusCode()));

                    default:
                        throw new ClientProtocolException(response.getStatusLine().getReasonPhrase());
                    }
                }
            });
        } catch (ClientProtocolException e) {
            // The handler puts the bare code "503" into the message only for status 503. Any other
            // failure carries a reason phrase and is reported as AHC100.
            if ("503".equals(e.getMessage())) {
                // Server is busy service.
                throw new AvatarServerException(Integer.parseInt(e.getMessage()));
            } else {
                // サーバーエラー
                AvatarException ae = new AvatarException();
                ae.putCode("AHC100:" + e.getMessage());
                ae.putMessage(e.getMessage());
                throw ae;
            }
        } catch (org.apache.http.conn.ConnectTimeoutException e) {
            // Both timeouts replace the library message with a fixed user-facing message.
            AvatarException ae = new AvatarException();
            ae.putCode("AHC101");
            ae.putMessage("アバターサーバに接続できません。");
            throw ae;
        } catch (java.net.SocketTimeoutException e) {
            AvatarException ae = new AvatarException();
            ae.putCode("AHC102");
            ae.putMessage("アバターサーバに接続できません。");
            throw ae;
        } catch (IOException e) {
            AvatarException ae = new AvatarException();
            ae.putCode("AHC103");
            ae.putMessage(e.getMessage());
            throw ae;
        } finally {
            // Saved even on failure, so the next AvatarMaterialHttpClient starts with whatever
            // cookies this exchange received.
            cookie = client.getCookieStore();
            // When HttpClient instance is no longer needed, shut down the connection manager to ensure
            // immediate deallocation of all system resources
            client.getConnectionManager().shutdown();
        }

        // A 200 response with an empty body is treated as a server error: the body "" gives code
        // AHC104.
        if (ret == null || ret.length() <= 0) {
            // 空のレスポンスはサーバーエラー
            AvatarException ae = new AvatarException();
            ae.putCode("AHC104");
            throw ae;
        }


        return ret;
    }

    /**
     * ムービー登録.
     * 
     * @param userAvatarId ユーザーID
     * @param uploadType アップロード種別
     * @param json ムービー
     * @return レスポンス.
     * @throws AvatarException
     * @throws AvatarServerException
     */
    public String postMovie(final String userAvatarId, final Integer uploadType, final String json) throws AvatarException, AvatarServerException {
        // These parameters repeat the shared 20000 ms timeouts and the user agent, because
        // setParams below replaces the parameters the client was built with.
        HttpParams params = new BasicHttpParams();  // HTTPのパラメータのデフォルト値を上書き
        params.setIntParameter("http.connection.timeout", 20000);
        params.setIntParameter("http.socket.timeout", 20000);
        params.setParameter("http.useragent", gaia.getUserAgent()); // HTTPのUserAgent設定

        DefaultHttpClient client = getHttpClient();
        client.setParams(params);

        // For example userAvatarId "123" and uploadType 2 give ".../script/123?upload=2"; a null
        // uploadType would be sent as "upload=null".
        final String url = avatarContextUri + "script/" + userAvatarId + "?upload=" + uploadType;
        HttpPost request = getAvatarHttpPost(url, json);

        // Returns the raw 200/201 body; failures are thrown, not returned.
        return executeMovie(client, request);
    }

    /**
     * ムービー更新.
     * 
     * @param userAvatarId ユーザーID
     * @param scriptId スクリプトID
     * @param uploadType アップロード種別
     * @param json ムービー
     * @return true 成功
     * @throws AvatarException
     * @throws AvatarServerException
     */
    public boolean putMovie(final String userAvatarId, final Integer scriptId, final Integer uploadType, final String json) throws AvatarException,
    AvatarServerException {
        HttpParams params = new BasicHttpParams();  // HTTPのパラメータのデフォルト値を上書き
        params.setIntParameter("http.connection.timeout", 20000);
        params.setIntParameter("http.socket.timeout", 20000);
        params.setParameter("http.useragent", gaia.getUserAgent()); // HTTPのUserAgent設定

        DefaultHttpClient client = getHttpClient();
        client.setParams(params);

        // Same endpoint as postMovie, with the script ID added: ".../script/123/45?upload=2".
        final String url = avatarContextUri + "script/" + userAvatarId + "/" + scriptId  + "?upload=" + uploadType;
        HttpPut request = getAvatarHttpPut(url, json);

        // Failures throw, so false only means the success response produced a null body string.
        return executeMovie(client, request) != null;
    }

    /**
     * Shared by postMovie and putMovie. Unlike getContextJson, it saves no file and returns an
     * empty body as it is.
     */
    private String executeMovie(final DefaultHttpClient client, final HttpEntityEnclosingRequestBase request) throws AvatarException, AvatarServerException {
        // Create a response handler
        String res = null;
        try {
            // 200 and 201 both count as success. For 429 and 503 the bare status code is put in
            // the message, and the catch below rethrows those as AvatarServerException.
            res = client.execute(request, new ResponseHandler<String>() {
                public String handleResponse(final HttpResponse response) throws ClientProtocolException, IOException {
                    switch (response.getStatusLine().getStatusCode()) {
                    case HttpStatus.SC_OK: // 200
                    case HttpStatus.SC_CREATED: // 201
                        return EntityUtils.toString(response.getEntity());

                    case SC_TOO_MANY_REQUESTS:  // 429
                        throw new ClientProtocolException(Integer.toString(response.getStatusLine().getStatusCode()));

                    case HttpStatus.SC_SERVICE_UNAVAILABLE:
                        throw new ClientProtocolException(Integer.toString(response.getStatusLine().getStatusCode()));

                    default:
                        throw new ClientProtocolException(response.getStatusLine().getReasonPhrase());
                    }
                }
            });
        } catch (ClientProtocolException e) {
            // Any other status, such as 404, arrives with its reason phrase and becomes AHC200
            // plus that phrase.
            if ("429".equals(e.getMessage()) || "503".equals(e.getMessage())) {
                throw new AvatarServerException(Integer.parseInt(e.getMessage()));
            } else {
                // Not Found and Others は サーバーエラー
                AvatarException ae = new AvatarException();
                ae.putCode("AHC200:" + e.getMessage());
                ae.putMessage(e.getMessage());
                throw ae;
            }
        } catch (org.apache.http.conn.ConnectTimeoutException e) {
            AvatarException ae = new AvatarException();
            ae.putCode("AHC201");
            ae.putMessage("アバターサーバに接続できません。");
            throw ae;
        } catch (java.net.SocketTimeoutException e) {
            AvatarException ae = new AvatarException();
            ae.putCode("AHC202");
            ae.putMessage("アバターサーバに接続できません。");
            throw ae;
        } catch (IOException e) {
            AvatarException ae = new AvatarException();
            ae.putCode("AHC203");
            ae.putMessage(e.getMessage());
            throw ae;
        } finally {
            // As in getContextJson, the cookies are kept even when the request failed.
            cookie = client.getCookieStore();
            client.getConnectionManager().shutdown();
        }

        return res;
    }

    /**
     * クライアント終了.
     */
    public void shutdown() {
        // Clears the store's contents before dropping it. The error flag is reset, and gaia and
        // the paths are kept, so requests can continue without calling init again.
        if (cookie != null) {
            cookie.clear();
        }
        cookie = null;
        error = false;
    }

    /**
     * Returns a string for X-AVATAR-AUTH.
     * @return 'auth' value of X-AVATAR-AUTH.
     */
    private String getAccessKey() {
        // The value is the MD5 digest of consumerKey + memberId + consumerSecret, encoded as UTF-8
        // and written as 32 lowercase hex digits.
        MessageDigest digest;
        byte[] keyHash = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            String s = gaia.getConsumerKey() + gaia.getMemberId() + gaia.getConsumerSecret();
            try {
                keyHash = digest.digest(s.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                GaiaLogUtil.e(TAG, e.getMessage());
            }
        } catch (NoSuchAlgorithmException e) {
            GaiaLogUtil.e(TAG, e.getMessage());
        }

        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < keyHash.length; i++) {
            // Java bytes are signed, so negative values are shifted into 0..255: byte -1 becomes
            // 255 and "ff", and byte 10 becomes "0a" through the zero pad below.
            int d = keyHash[i];
            if (d < 0) {
                d = d+256;
            }
            if (d < 16) {
                buf.append("0");
            }
            buf.append(Integer.toString(d, 16));
        }

        return buf.toString();
    }

    /**
     * Returns a Http get request as an instance of HttpGet.
     * @param url a String for AvatarServer Web API URL
     * @return a instance of HttpGet
     */
    private HttpGet getAvatarHttpGet(String url) {
        // Every GET carries the member ID and a freshly computed auth digest.
        HttpGet request = new HttpGet(url);
        request.setHeader("X-AVATAR-MEMBER-ID", gaia.getMemberId());
        request.setHeader("X-AVATAR-AUTH", getAccessKey());

        return request;
    }

    /**
     * Returns a Http post request as an instance of HttpPost.
     * @param sUrl a String for AvatarServer Web API URL
     * @param data a String for json data
     * @return a instance of HttpPost
     */
    private HttpPost getAvatarHttpPost(String sUrl, String data) {
        HttpPost request = new HttpPost(sUrl);
        request.setHeader("X-AVATAR-MEMBER-ID", gaia.getMemberId());
        request.setHeader("X-AVATAR-AUTH", getAccessKey());

        // The JSON is sent as one form field named "json": {"a":1} is sent as
        // json=%7B%22a%22%3A1%7D.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("json", data));
        try {
            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            GaiaLogUtil.e(TAG, e.getMessage());
        }

        return request;
    }

    /**
     * Returns a Http put request as an instance of HttpPut.
     * @param sUrl a String for AvatarServer Web API URL
     * @param data a String for json data
     * @return a instance of HttpPut
     */
    private HttpPut getAvatarHttpPut(String sUrl, String data) {
        // Builds the same headers and form body as getAvatarHttpPost, only as a PUT.
        HttpPut request = new HttpPut(sUrl);
        request.setHeader("X-AVATAR-MEMBER-ID", gaia.getMemberId());
        request.setHeader("X-AVATAR-AUTH", getAccessKey());

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("json", data));
        try {
            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            GaiaLogUtil.e(TAG, e.getMessage());
        }

        return request;
    }
}
