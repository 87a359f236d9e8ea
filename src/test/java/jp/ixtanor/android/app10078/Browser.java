package jp.ixtanor.android.app10078;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * The browser's part of a login under Robolectric (whose WebView loads nothing): the login dialog's page
 * is fetched from the stand-in server with the WebView's cookies, submitted, the cookies received are
 * stored as the WebView would, and the redirect goes to the dialog's WebViewClient.
 */
public final class Browser {
	private static final String AUTHORIZE_PAGE = "http://pf.gamehub.portal.example/authenticate/verifyrequesttoken";
	private static final String AUTHORIZE = "http://pf.gamehub.portal.example/authenticate/authorize";

	private Browser() {
	}

	/** The WebView of the login dialog (GaiaDialogViewer) showing the authorise page, waiting for it. */
	public static WebView loginWebView() throws InterruptedException {
		return AppRun.await("the login dialog", () -> ShownDialogs.webView(url -> url.startsWith(AUTHORIZE_PAGE)));
	}

	/** The login dialog's page as the browser gets it. */
	public static String loginPage() throws Exception {
		return fetch(shadowOf(loginWebView()).getLastLoadedUrl(), null).body;
	}

	/**
	 * Submits the login dialog's page: with a login id and password, or (both null) as the member whose
	 * session cookie the browser holds; the redirect goes to the WebViewClient.
	 */
	public static void submitLogin(String loginId, String password) throws Exception {
		WebView web = loginWebView();
		String url = shadowOf(web).getLastLoadedUrl();
		String token = url.substring(url.indexOf("oauth_token=") + "oauth_token=".length()).split("&")[0];
		String form = "oauth_token=" + token + (loginId == null ? ""
				: "&login_id=" + URLEncoder.encode(loginId, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"));
		Reply r = fetch(AUTHORIZE, form);
		if (r.location == null) {
			throw new AssertionError("the login was refused: " + r.body);
		}
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, r.location);
	}

	private static final class Reply {
		String body;
		String location;
	}

	private static Reply fetch(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setConnectTimeout(5000);
		c.setReadTimeout(5000);
		String cookie = CookieManager.getInstance().getCookie(url);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		Reply r = new Reply();
		int status = c.getResponseCode();
		for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
			if ("Set-Cookie".equalsIgnoreCase(h.getKey())) {
				for (String each : h.getValue()) {
					CookieManager.getInstance().setCookie(url, each);
				}
			}
		}
		r.location = c.getHeaderField("Location");
		try (InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			if (in != null) {
				in.transferTo(b);
			}
			r.body = b.toString(StandardCharsets.UTF_8);
		}
		return r;
	}
}
