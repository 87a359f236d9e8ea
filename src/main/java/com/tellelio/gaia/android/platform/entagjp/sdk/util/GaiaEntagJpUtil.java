package com.tellelio.gaia.android.platform.entagjp.sdk.util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.tellelio.gaia.android.exception.GaiaSdkException;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.ClientCookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * entagjp用のユーティリティクラス
 *
 */
public class GaiaEntagJpUtil{

	/**
	 * 現在のWEBビューのURLがInner用URL群（リダイレクトも含む）に該当するかの判定処理
	 *
	 * @param _page_url
	 * @return Inner用URLである場合 true
	 */
	static public boolean _isForWebViewerUrl(String _page_url) {
		// Inner URLs are the resource URLs gathered in isForInnerURL, matched by prefix.
		return isForInnerURL(_page_url);
	}

	/**
	 * 現在のWEBビューのURLが内部のSubWebViewre用URLでないかの判定
	 *
	 * @param _page_url
	 * @return SubWebViewre用URLでない（外部のURLである）場合 true
	 */
	static public boolean _isForSubWebViewerUrl(String _page_url) {
		// The exact inverse of _isForWebViewerUrl, so every URL falls into exactly one of the two
		// viewers.
		return !isForInnerURL(_page_url);
	}

	/**
	 * 内部URLに該当するかをチェックする。
	 * 
	 * @param _page_url
	 * @return 内部URLに該当する場合 true
	 */
	static private boolean isForInnerURL(String _page_url){
		// _page_url must not be null. The resource list is rebuilt on every call, so changed
		// resource values take effect at once.
		boolean match = false;
	  //-----------------------------------------------------
    // 内部URL用リスト作成
    //-----------------------------------------------------
    ArrayList <String> internal_url_list = new ArrayList <String>();
    internal_url_list.add(GaiaResourceManager._getInstance()._getString("gaia_top_url"));
    internal_url_list.add(GaiaResourceManager._getInstance()._getString("gaia_top_url_legacy"));
    
    //Settle URL
    internal_url_list.add(GaiaResourceManager._getInstance()._getString("settle_url"));
    internal_url_list.add(GaiaResourceManager._getInstance()._getString("settle_url_legacy"));

    //jso URL
    internal_url_list.add(GaiaResourceManager._getInstance()._getString("jso_url"));
    internal_url_list.add(GaiaResourceManager._getInstance()._getString("jso_url_legacy"));

    //mopita用URL
    internal_url_list.add(GaiaResourceManager._getInstance()._getString("qualefen_url"));
    
    internal_url_list.add(GaiaResourceManager._getInstance()._getString("inner_site_url"));

    //前方一致で比較するためport=80の指定を削除
    String _filterPage = _page_url;
    _filterPage = _filterPage.replace(":80", "");
    for (String internal_url:internal_url_list){
      // Empty entries are skipped because startsWith("") is true for every string and would make
      // every URL inner. An entry without a closing "/" matches only up to the end of its host or
      // path, so another host that merely begins with the same name is not inner.
      if(!internal_url.equals("") && _filterPage.startsWith(internal_url)
          && (internal_url.endsWith("/") || _filterPage.length() == internal_url.length()
              || "/?#".indexOf(_filterPage.charAt(internal_url.length())) >= 0)) {
        match = true;
        break;
      }
    }
	  return match;
	}
	
	/**
	 * cookieの取得
	 * 
	 * @param _ctx
	 * @param _cookie_id
	 * @param url_str
	 * @return
	 */
	static public String _getCookieFromCookieManager(Context _ctx, String _cookie_id, String url_str){
		// Returns null when the URL has no cookies or none is named _cookie_id.
		String result = null;
    CookieManager cm = CookieManager.getInstance();
    CookieSyncManager.createInstance(_ctx);
    String _cookie_str = cm.getCookie(url_str);
    if (_cookie_str != null) {
      String [] _cookies = _cookie_str.split(";");
      for (String _cook:_cookies) {
        // For "a=1; b=2" and id "b" this returns "2". A pair whose value contains '=' splits into
        // more than two parts and is not matched.
        String _cook_kv[] = _cook.split("=");
        if ((_cook_kv.length == 2) && (_cookie_id.equals(_cook_kv[0].trim()))) {
          result = _cook_kv[1].trim();
          break;
        }
      }
    }
    return result;
	}

  /**
   * Mopitaセッションがまだ有効かどうかを返す。
   *
   * @param _ctx
   * @param _qualefen_session
   * @return
   */
  static public boolean _isQualefenSessionIdValid(Context _ctx, String _qualefen_session) {
    // The WebView is built only to read the default User-Agent string of this device.
    WebView webview = new WebView(_ctx);
    return _isQualefenSessionIdValid(webview.getSettings().getUserAgentString(), _qualefen_session);
  }

  /**
   * Mopitaセッションがまだ有効かどうかを返す。
   *
   * @param _userAgent
   * @return
   */
  static public boolean _isQualefenSessionIdValid(String _userAgent, String _qualefen_session) {
    boolean _ret = false;
    // A null or empty session returns false without any network request.
    if(_qualefen_session ==null || "".equals(_qualefen_session)){
      return _ret;
    }

    DefaultHttpClient httpClient = new DefaultHttpClient();

    // The session goes out as cookie iai_mtisess, and only if the check_uid host falls under
    // gaia_cookie_domain.
    BasicClientCookie cookie = new BasicClientCookie("iai_mtisess", _qualefen_session);
    cookie.setDomain(GaiaResourceManager._getInstance()._getString("gaia_cookie_domain"));
    cookie.setAttribute(ClientCookie.DOMAIN_ATTR, cookie.getDomain());
    cookie.setPath("/");
    httpClient.getCookieStore().addCookie(cookie);

    // Make a request
    HttpGet get = new HttpGet(GaiaResourceManager._getInstance()._getString("check_uid"));
    try {
      HttpParams _params = new BasicHttpParams();
      //set User-Agent
      GaiaFactory.getGaia().setUserAgent(_userAgent);
      // The header uses the value read back from Gaia after storing _userAgent, not the argument
      // itself.
      _params.setParameter(CoreProtocolPNames.USER_AGENT, GaiaFactory.getGaia().getUserAgent());
      httpClient.setParams(_params);
      HttpResponse response = httpClient.execute(get);
      String result = EntityUtils.toString(response.getEntity(), "UTF-8");
      // Only a body of exactly "OK" counts as valid. Any other body or a failed request leaves the
      // result false.
      if(result != null && !("".equals(result)) && ("OK".equals(result))){
        _ret = true;
      }
    } catch (ClientProtocolException cpE) {
      // Request errors are only logged, and the method then returns false.
      GaiaLogUtil.d(new GaiaSdkException("E",
            1,
            0,
            301, cpE));
    } catch (IOException ioE) {
      GaiaLogUtil.d(new GaiaSdkException("E",
          1,
          0,
          90001, ioE));
    } finally {
      // When HttpClient instance is no longer needed,
      // shut down the connection manager to ensure
      // immediate deallocation of all system resources
      httpClient.getConnectionManager().shutdown();
    }
    return _ret;
  }
}
