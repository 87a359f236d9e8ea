package jp.ixtanor.android.app10078;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.tellelio.gaia.android.sdk.base.GaiaFactory;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** What the tests share: the stand-in server and waiting for the app's background work. */
public final class AppRun {

	private AppRun() {
	}

	public static void startServer() throws Exception {
		StandInServer.start();
		StandInServer.BEACONS.clear();
		StandInServer.REQUESTS.clear();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void await(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity the app starts, waiting for it. */
	public static Intent nextStartedActivity() throws InterruptedException {
		Intent[] next = new Intent[1];
		await("an activity to start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The intent of the last service of this class that the app started (services started before it are passed over). */
	public static Intent startedService(Class<?> service) {
		Intent found = null;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			if (i.getComponent().getClassName().equals(service.getName())) {
				found = i;
			}
		}
		return found;
	}

	public static <T> T await(String what, Supplier<T> value) throws InterruptedException {
		Object[] got = new Object[1];
		await(what, () -> (got[0] = value.get()) != null);
		@SuppressWarnings("unchecked")
		T t = (T) got[0];
		return t;
	}

	/**
	 * Signs the member in through the app's own login (Gaia.platformLogin, LoginManager), doing the
	 * browser's part: the login form of the authorise page is submitted, the session cookie kept and
	 * the redirect handed to the login dialog's WebViewClient.
	 */
	public static void signIn(String loginId, String password) throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Integer[] code = new Integer[1];
		GaiaFactory.getGaia().platformLogin(activity, (c, extra) -> code[0] = c);
		WebView web = await("the login page", () -> loginWebView());
		String authorizeUrl = shadowOf(web).getLastLoadedUrl();

		HttpURLConnection c = (HttpURLConnection) new URL(new URL(authorizeUrl), "/authenticate/authorize").openConnection();
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		String form = "oauth_token=" + enc(Uri.parse(authorizeUrl).getQueryParameter("oauth_token"))
				+ "&login_id=" + enc(loginId) + "&password=" + enc(password);
		try (OutputStream os = c.getOutputStream()) {
			os.write(form.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(302, c.getResponseCode());
		List<String> cookies = c.getHeaderFields().get("Set-Cookie");
		if (cookies != null) {
			for (String cookie : cookies) {
				CookieManager.getInstance().setCookie(new URL(authorizeUrl).getHost(), cookie);
			}
		}
		String callback = c.getHeaderField("Location");
		c.disconnect();

		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback);
		await("the sign-in result", () -> code[0] != null);
		assertEquals("sign-in result", 2, code[0].intValue());
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/** The WebView of the latest dialog once it has loaded the authorise page, else null. */
	private static WebView loginWebView() {
		Dialog d = ShadowDialog.getLatestDialog();
		WebView web = d == null || d.getWindow() == null ? null : findWebView(d.getWindow().getDecorView());
		String url = web == null ? null : shadowOf(web).getLastLoadedUrl();
		return url != null && url.contains("oauth_token=") ? web : null;
	}

	private static WebView findWebView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = findWebView(((ViewGroup) v).getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}
}
