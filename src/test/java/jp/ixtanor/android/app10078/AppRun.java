package jp.ixtanor.android.app10078;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

	/**
	 * The host's part for started services: runs (onCreate, onStartCommand) each service of the given
	 * classes that the app has started, in order, until none is left; others it started are passed over.
	 */
	@SafeVarargs
	public static void runServices(Class<? extends Service>... which) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			ComponentName c = i.getComponent();
			if (c == null) {
				ResolveInfo r = app.getPackageManager().resolveService(i, 0);
				c = r == null ? null : new ComponentName(r.serviceInfo.packageName, r.serviceInfo.name);
			}
			for (Class<? extends Service> s : which) {
				if (c != null && s.getName().equals(c.getClassName())) {
					Robolectric.buildService(s, i).create().startCommand(0, 1);
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * The page calls a method of a JavaScript interface the app added to the WebView; as in a browser it
	 * runs on another thread (the JavaScript bridge's), which this waits for; returns what the method returns.
	 * As a WebView does, it finds every public method of the bridge, and from target 17 on only those marked
	 * {@code @JavascriptInterface}.
	 */
	public static Object callJs(WebView web, String name, String method, String... args) throws Exception {
		Object bridge = shadowOf(web).getJavascriptInterface(name);
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		Method m = bridge.getClass().getMethod(method, types);
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 17) {
			assertTrue(method + " is a JavascriptInterface", m.isAnnotationPresent(JavascriptInterface.class));
		}
		m.setAccessible(true);
		Object[] result = new Object[1];
		Throwable[] failed = new Throwable[1];
		Thread t = new Thread(() -> {
			try {
				result[0] = m.invoke(bridge, (Object[]) args);
			} catch (Throwable e) {
				failed[0] = e;
			}
		}, "JavaBridge");
		t.start();
		t.join(10000);
		if (failed[0] != null) {
			throw new AssertionError(method + " failed", failed[0]);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return result[0];
	}

	public static <T> T await(String what, Supplier<T> value) throws InterruptedException {
		Object[] got = new Object[1];
		await(what, () -> (got[0] = value.get()) != null);
		@SuppressWarnings("unchecked")
		T t = (T) got[0];
		return t;
	}

	// ---- signing in as the program does, the test doing the browser's part

	/**
	 * Opens the portal (GameWebViewer at startapplogin, as GameMainActivity starts it), follows the
	 * page's entag://login, logs in on the authorise page with the given member and hands the
	 * callback to the login dialog; returns the viewer once the login has ended (listener code 2).
	 */
	public static GameWebViewer signIn(String loginId, String password) throws Exception {
		GameWebViewer viewer = openPortal();
		WebView login = loginDialog(viewer, "entag://login");
		hand(login, authorize(login, loginId, password));
		return viewer;
	}

	public static GameWebViewer openPortal() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameWebViewer.class)
				.putExtra("url", "http://gamehub.portal.example/member/startapplogin");
		return Robolectric.buildActivity(GameWebViewer.class, intent).setup().get();
	}

	/** The page navigates to url (an entag://login link); waits for the login dialog and returns its WebView. */
	public static WebView loginDialog(GameWebViewer viewer, String url) throws InterruptedException {
		WebView page = viewer.findViewById(R.id.mygamewebview);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
		return loginDialog();
	}

	/** Waits for the login dialog (GaiaDialogViewer with the authorise page) and returns its WebView. */
	public static WebView loginDialog() throws InterruptedException {
		return await("the login dialog", () -> ShownDialogs.webView(url -> true));
	}

	/**
	 * The browser's part on the authorise page the login WebView loaded: fetches it, submits its form
	 * with the login id and password (none: as the member whose session the browser holds), keeps the
	 * cookies it sets, and returns where it redirects.
	 */
	public static String authorize(WebView login, String loginId, String password) throws Exception {
		String authorizeUrl = shadowOf(login).getLastLoadedUrl();
		HttpURLConnection get = open(authorizeUrl);
		String page = new String(readAll(get.getInputStream()), StandardCharsets.UTF_8);
		Matcher action = Pattern.compile("action=\"([^\"]*)\"").matcher(page);
		Matcher token = Pattern.compile("name=\"oauth_token\" value=\"([^\"]*)\"").matcher(page);
		assertTrue("an authorise form in " + page, action.find() && token.find());
		HttpURLConnection post = open(new URL(new URL(authorizeUrl), action.group(1)).toString());
		post.setRequestMethod("POST");
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			out.write(("oauth_token=" + URLEncoder.encode(token.group(1), "UTF-8") + (loginId == null ? "" : "&login_id="
					+ URLEncoder.encode(loginId, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"))).getBytes(StandardCharsets.UTF_8));
		}
		assertTrue("redirect from the authorise form", post.getResponseCode() == 302);
		for (Map.Entry<String, List<String>> h : post.getHeaderFields().entrySet()) {
			if ("Set-Cookie".equalsIgnoreCase(h.getKey())) {
				for (String c : h.getValue()) {
					CookieManager.getInstance().setCookie(post.getURL().toString(), c);
				}
			}
		}
		return post.getHeaderField("Location");
	}

	/** The login WebView navigates to url (the callback); waits until the login dialog has closed. */
	public static void hand(WebView login, String url) throws InterruptedException {
		Dialog dialog = ShadowDialog.getLatestDialog();
		shadowOf(login).getWebViewClient().shouldOverrideUrlLoading(login, url);
		await("the login to end", () -> !dialog.isShowing());
	}

	/**
	 * The browser's part: fetches a portal page at url with the WebView's User-Agent and the portal
	 * session cookie, which a browser sends to every host of its Domain (.portal.example); Robolectric's
	 * CookieManager keeps cookies by host only, so it is read where the login set it.
	 */
	public static String page(String url, WebView web) throws Exception {
		HttpURLConnection get = open(url);
		if (get.getRequestProperty("Cookie") == null && CookieManager.getInstance().getCookie("http://pf.gamehub.portal.example/") != null) {
			get.setRequestProperty("Cookie", CookieManager.getInstance().getCookie("http://pf.gamehub.portal.example/"));
		}
		get.setRequestProperty("User-Agent", web.getSettings().getUserAgentString());
		return new String(readAll(get.getInputStream()), StandardCharsets.UTF_8);
	}

	/** The first offer of a coin shop page: the order id and product id it hands to the bridge call (e.g. "jsEventHandler.doInAppBilling"). */
	public static String[] offer(String shopUrl, WebView page, String bridgeCall) throws Exception {
		String shop = page(shopUrl, page);
		Matcher m = Pattern.compile(Pattern.quote(bridgeCall) + "\\('([^']*)','([^']*)'\\)").matcher(shop);
		assertTrue("an offer on the shop page " + shop, m.find());
		return new String[] { m.group(1), m.group(2) };
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setConnectTimeout(5000);
		c.setReadTimeout(5000);
		String cookie = CookieManager.getInstance().getCookie(url);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		return c;
	}

	private static byte[] readAll(InputStream in) throws Exception {
		try (InputStream i = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			i.transferTo(out);
			return out.toByteArray();
		}
	}
}
