/*
 * Handles a callback URI that names a partner app ID, package and environment, and launches that
 * app. On each resume it first hands the WebView user agent to the Gaia SDK, then matches the
 * intent's data URI. On a match it sends an OAuth-signed GET to an SSO endpoint built from the app
 * ID and an MD5 of "appId,package". A non-empty reply makes it attach the iai_mtisess cookie,
 * AES-encrypted, to the launch. The environment is always passed, and unless an exception is
 * thrown the activity then finishes.
 */
package jp.ixtanor.android.app10078.sysactivity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;
import com.tellelio.gaia.android.sdk.util.GaiaUtil;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.ixtanor.android.app10078.common.LogUtils;
import jp.ixtanor.android.app10078.common.SigUtils;

import net.oauth.OAuth;
import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthMessage;
import net.oauth.ParameterStyle;
import net.oauth.client.OAuthClient;
import net.oauth.client.httpclient4.HttpClient4;

public class TopActivity extends Activity {
	
	/* インテント extra のキー */
	public static final String EXTRA_IAI_MTISESS = "jp.ixtanor.android.app10078.IAI_MTISESS";
	/**
	 * Extra key for the environment name, copied unchanged from the callback URI; the next key
	 * carries true on every launch made here.
	 */
	public static final String EXTRA_IAI_ENVIRONMENT = "jp.ixtanor.android.app10078.IAI_ENVIRONMENT";
	public static final String EXTRA_IAI_FROM_APP10078 = "jp.co.velmetia.sci.iai.IAI_FROM_APP10078";
	
    // Cookie 用キー
    public static final String COOKIE_IAI_MTISESS = "iai_mtisess";
    
    /* ハンドラーでの処理選定に使用する識別用 */
    private static final Pattern CALLBACK_WITH_SESSION_PATTERN = Pattern.compile( "ixtanor://app10078.mall.app.ixtanor.jp/CallbackWithSession/(.+)/(.+)/(.+)/");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No layout is ever set; the title bar is hidden, which requestWindowFeature allows only
		// before content exists.
		super.onCreate(savedInstanceState);
		//非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
	}
	
	@Override
	protected void onResume(){
		super.onResume();
    	// A throwaway WebView is built only to read the platform's default user agent for Gaia,
    	// then destroyed; this repeats on every resume.
    	Gaia gaia = GaiaFactory.getGaia();
    	/* gaia に設定するための UA を取得します。 */
    	WebView webView = new WebView(TopActivity.this);
		WebSettings webSettings = webView.getSettings();
		gaia.setUserAgent(webSettings.getUserAgentString());
		webView.destroy();
		
		String uri = getIntent().getDataString();
		if(isExtAplOperation(uri)){
		}
	}
	
	
	 /**
     * 拡張アプリ用処理 uri のオペレーションを実施する。
     * @param uri ハンドリングする uri
     * @return true: 拡張アプリ用 指定された オペレーションを実施した。 false: 拡張アプリ用 オペレーション無し。
     */
    private boolean isExtAplOperation( String uri ) {
    	GaiaLogUtil.d( getClass().getName() + "isExtAplOperation(uri:" + uri + ")" );
    	Matcher matcher;
    	boolean isExtAplOperation = false;

    	// matches() needs the whole URI, trailing slash included; the groups are greedy, so
    	// ".../CallbackWithSession/a/b/c/d/" gives "a/b", "c" and "d".
    	matcher = CALLBACK_WITH_SESSION_PATTERN.matcher(uri);
        if ( matcher.matches() ) {
        	GaiaLogUtil.d( getClass().getName() + "CALLBACK_WITH_SESSION_PATTERN" );
        	kickAplWithSession(
        			matcher.group(1),	// AppId
        			matcher.group(2),	// PackageName
        			matcher.group(3)	// Environment
        	);
        	isExtAplOperation = true;
        }
        return isExtAplOperation;
    }
    
    /**
     * 連携先アプリを I-AIセッションつきで起動処理
     */
    private void kickAplWithSession( final String extAppId, final String extPackage, final String environment ) {
        try {
        	// パッケージと、AppId のチェック
        	OAuthMessage response = validateSso( extAppId, extPackage );

        	// Both branches launch the same class; the SSO reply only decides whether the session
        	// is attached. readBodyAsString can throw, which lands in the catch below.
        	if (response != null && !GaiaUtil._isEmpty(response.readBodyAsString())){
            	startActivityByPackageNameWithSession(
            			this,
            			extPackage,
            			GaiaResourceManager._getInstance()._getString("gameMall_ext_class"),
            			getSessionId(),
            			environment 	// ブラウザから引き渡された環境名を渡す
            	);
        	} else {
        		startActivityByPackageNameWithSession(
        				this,
        				extPackage,
        				GaiaResourceManager._getInstance()._getString("gameMall_ext_class"),
        				null,
        				environment 	// ブラウザから引き渡された環境名を渡す
        		);
        	}
        	// Skipped when anything above throws, including encryption errors from the launcher,
        	// leaving this activity open.
        	finish();	// 連携先アプリを起動して、TopActivity 自身は終了。
        	
        } catch( Exception e ) {
        	GaiaLogUtil.e( getClass().getName() + LogUtils.getErrorMessage( e ) );
        }
    }
    
    /**
     * 外部(連携)アプリのアプリID 値を pkg に設定されたパッケージ名 pkg と照合して PackageName が一致することをチェックして返す。
     * @param appId   外部アプリのアプリID 値
     * @param pkg     外部アプリのパッケージ名
     * @return　チェック結果(存在無ければnull)
     */
    private OAuthMessage validateSso( final String appId, final String pkg ) {
        OAuthMessage response = null;
        
        // アプリID とパッケージ名の MD5
        String pname = null;

        // Hashes "appId,package" in the default charset; if MD5 is unavailable null is returned,
        // which the caller treats like a failed check.
        try {
        	MessageDigest md = MessageDigest.getInstance("MD5");
	       	md.update((appId + "," + pkg).getBytes());
	       	byte[] hash = md.digest();
	       	pname = hashByte2MD5(hash);
        } catch(NoSuchAlgorithmException e) {
        	return response;
        }
        
        String restful_url = GaiaResourceManager._getInstance()._getString("restful_api_url");
        String entryPoint = GaiaResourceManager._getInstance()._getString( "api_endpoint_sso" );
        String template = getTemplateString( appId, pname );
        String request_url = restful_url + entryPoint + template;
        GaiaLogUtil.d("Sso request url = " + request_url);
        // The application id is appended as xoauth_requestor_id after the path "appId/@self/<32
        // hex digits>".
        response = sendGetMethod(
                request_url
                + "?xoauth_requestor_id=" + GaiaFactory.getGaia().getApplicationId()
                , GaiaFactory.getGaia().getConsumerKey(), GaiaFactory.getGaia().getConsumerSecret()
        );
        return response;
	}    
    
    private String getTemplateString( final String appId, final String pname ) {
        String q_str = ( appId == null ) ? "" : Uri.encode( appId );
        q_str = q_str + "/@self";
        if ( pname != null ) {
            q_str = q_str + "/" + pname;
        }
        return q_str;
    }
    
	/**
	 * Signs a GET with HMAC-SHA1 from the consumer key and secret, sends the OAuth parameters in
	 * the Authorization header with Gaia's connect timeout, and turns any exception into a logged
	 * null.
	 */
	private OAuthMessage sendGetMethod( String sendUrl, String mConsumerKey, String mConsumerSecret ){
	    OAuthMessage response = null;
	    try {
	        URL url = new URL( sendUrl );
	        OAuthConsumer consumer = new OAuthConsumer( null, mConsumerKey, mConsumerSecret, null );
	        OAuthAccessor accessor = new OAuthAccessor( consumer );
	        accessor.consumer.setProperty(OAuth.OAUTH_SIGNATURE_METHOD, OAuth.HMAC_SHA1);
	        OAuthMessage oAuthMessage = accessor.newRequestMessage(
	                "GET", url.toString(),
	                null
	        );
	        
	        OAuthClient client = new OAuthClient(new HttpClient4());
	        Map<String, Object> parameters = client.getHttpParameters();
	        parameters.put( HttpClient4.CONNECT_TIMEOUT, Gaia.getTimeoutForInternalHTTPConnection() );
	        response = client.invoke( oAuthMessage, ParameterStyle.AUTHORIZATION_HEADER );
	        
	    } catch( Exception e ) {
	    	GaiaLogUtil.e( getClass().getName() + LogUtils.getErrorMessage( e ) );
	    }
	    return response;
	}

	    
	    /**
	     * Each byte becomes two lowercase hex digits: the 0xFF mask turns -1 into 255 ("ff") and
	     * values below 0x10 get a leading zero, so 0x0A gives "0a" and a 16-byte digest gives 32
	     * characters.
	     */
	    private static String hashByte2MD5(byte[] hash){
	        StringBuffer hexString = new StringBuffer();
	        for (int i=0; i<hash.length; i++) {
	            if ((0xFF & hash[i]) < 0x10) {
	                hexString.append("0" + Integer.toHexString((0xFF & hash[i])));
	            }
	            else {
	                hexString.append(Integer.toHexString(0xFF & hash[i]));
	            }
	        }
	        
	        return hexString.toString();
	    }
	    
    
    /**
     * Takes the iai_mtisess value up to the next semicolon from the cookies for the configured
     * domain; "a=1; iai_mtisess=XYZ; b=2" gives "XYZ". Because the leading .* is greedy, the last
     * occurrence wins, and null means no cookie or no match.
     */
    private String getSessionId() {
        String session_id = null;
        String domain = GaiaResourceManager._getInstance()._getString("qualefen_url");
        CookieManager cm = CookieManager.getInstance();
        String cookie = cm.getCookie( domain );
        
        if ( cookie != null ) {
            Pattern p = Pattern.compile( String.format( ".*%s=([^;]+).*", COOKIE_IAI_MTISESS ) );
            Matcher m;
            m = p.matcher( cookie );
            if ( m.matches() ) {
                session_id = m.group(1);
            }
        }
        return session_id;
    }
    
    /**
     * 連携先アプリを I-AIセッションつきで起動処理
     * @param context コンテキスト
     * @param packageName 連携先アプリのパッケージ名
     * @param className 連携先アプリのクラス名
     * @param mtisess I-AI セッション
     * @param environment 環境名
     */
    public static void startActivityByPackageNameWithSession(
    		final Context context,
    		final String packageName,
    		final String className,
    		final String mtisess,
    		final String environment
    ) throws NoSuchAlgorithmException, UnsupportedEncodingException, GeneralSecurityException {
    	Intent intent = new Intent( Intent.ACTION_VIEW );
    	
    	intent.setClassName( packageName, className );
    	// NEW_TASK lets any Context, not only an activity, start the target.
    	intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
    	// The session is encrypted with a key derived from the target package; the from-app flag
    	// and the environment, even if null, are always added.
    	if ( mtisess != null ) {
            byte[] extra = SigUtils.encryptAESasByte( mtisess, getKeyString( packageName ) );
    		intent.putExtra( EXTRA_IAI_MTISESS, extra );
    	}
    	intent.putExtra( EXTRA_IAI_FROM_APP10078, true );
    	intent.putExtra( EXTRA_IAI_ENVIRONMENT, environment );

    	// A missing target or refused permission is logged and swallowed, while encryption
    	// exceptions propagate to the caller.
    	try {
    		context.startActivity( intent );
    	} catch ( ActivityNotFoundException e ) {
    		GaiaLogUtil.e( TopActivity.class.getName() + LogUtils.getErrorMessage( e ) );
    	} catch ( SecurityException e ) {
    		GaiaLogUtil.e( TopActivity.class.getName() + LogUtils.getErrorMessage( e ) );
    	}
    }
    
    /**
     * Inputs under 16 characters are prefixed with the padding, then the last 16 characters are
     * read in reverse: "com.ex" becomes "xe.moc6543210987".
     */
    private static String getKeyString( final String src ) {
    	final String padding = "1234567890123456";
    	String myStr = ( src.length() < 16 ) ? padding + src : src;
    	char temp[] = new char[ 16 ];
    	for( int i = 0; i < 16; i++ ) {
    		temp[ i ] = myStr.charAt( myStr.length() - 1 - i );
    	}
    	return new String( temp );
    }
}
