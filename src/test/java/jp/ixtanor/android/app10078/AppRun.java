package jp.ixtanor.android.app10078;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.apache.http.impl.client.DefaultHttpClient;
import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;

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

	/**
	 * Signs the member in as the platform login does (LoginManager.retrieveAccessToken): request token,
	 * the authorise form submitted as the browser would, access token, profile. Answers the portal
	 * session (cookie iai_mtisess) the authorise step gave the browser.
	 */
	public static String signIn(String loginId, String password) throws Exception {
		Gaia gaia = GaiaFactory.getGaia();
		gaia.setHttpClient(new DefaultHttpClient());
		gaia.setUserAgent(new WebView(RuntimeEnvironment.getApplication()).getSettings().getUserAgentString());
		String authorize = gaia.getAuthorizedUrl();
		HttpURLConnection c = (HttpURLConnection) new URL(new URL(authorize), "/authenticate/authorize").openConnection();
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("oauth_token=" + URLEncoder.encode(Uri.parse(authorize).getQueryParameter("oauth_token"), "UTF-8")
					+ "&login_id=" + URLEncoder.encode(loginId, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"))
					.getBytes(StandardCharsets.UTF_8));
		}
		String callback = c.getHeaderField("Location");
		String cookie = c.getHeaderField("Set-Cookie");
		c.disconnect();
		gaia.retrieveAccessToken(callback);
		gaia.setGotAccessToken(true);
		gaia.getPeopleDataDirect();
		return cookie.substring(cookie.indexOf('=') + 1, cookie.indexOf(';'));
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

	public static <T> T await(String what, Supplier<T> value) throws InterruptedException {
		Object[] got = new Object[1];
		await(what, () -> (got[0] = value.get()) != null);
		@SuppressWarnings("unchecked")
		T t = (T) got[0];
		return t;
	}
}
