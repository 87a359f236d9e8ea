package jp.ixtanor.android.app10078;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.tellelio.gaia.android.sdk.base.GaiaFactory;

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
	 * Signs in through the app's own login (Gaia.platformLogin, LoginManager's authorise dialog),
	 * doing the browser's part: the member submits the authorise form, the browser keeps the session
	 * cookie and hands the redirect to the dialog's WebViewClient.
	 */
	public static void signIn(String loginId, String password) throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Integer[] code = new Integer[1];
		GaiaFactory.getGaia().platformLogin(activity, (c, params) -> code[0] = c);
		WebView web = await("the authorise page", () -> ShownDialogs.webView(url -> url.contains("/authenticate/verifyrequesttoken")));
		String token = android.net.Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("oauth_token");

		HttpURLConnection c = (HttpURLConnection) new URL("http://pf.gamehub.portal.example/authenticate/authorize").openConnection();
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("oauth_token=" + enc(token) + "&login_id=" + enc(loginId) + "&password=" + enc(password)).getBytes(StandardCharsets.UTF_8));
		}
		String location = c.getHeaderField("Location");
		assertTrue("authorise refused: " + c.getResponseCode(), c.getResponseCode() == 302);
		String cookie = c.getHeaderField("Set-Cookie");
		if (cookie != null) {
			CookieManager.getInstance().setCookie("http://pf.gamehub.portal.example/", cookie);
		}
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location);
		int result = await("the login result", () -> code[0]);
		assertTrue("login failed: " + result, result == 2);
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
