package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import jp.ixtanor.android.app10078.AppRun;
import jp.ixtanor.android.app10078.avatar.ShadowScanningMediaScanner;

/**
 * The start: plays the device for the app, under Robolectric, against the stand-in server.
 * Robolectric creates the application (EntagJpApplication); this starts the entry activity
 * (the launcher StartUpActivity unless -Dstart.entry names another, with -Dstart.data as its data URI),
 * follows each activity the app starts, runs each service it starts, destroys each activity that finishes,
 * taps the views named in -Dstart.tap (view id names, in order, on whatever screen shows them), and prints
 * each screen reached (activity, dialog, visible texts, WebView URL) and each notification posted (title
 * and text). A PNG of each screen goes to target/screens/. -Dstart.times=2 starts the entry twice, as a
 * second launch of the installed app. -Dstart.login=id:password signs that member in on the platform's
 * authorise page when it shows (the browser's part), -Dstart.notice sets the stand-in's maintenance notice.
 * As on a device, the storage is mounted, GL views get their surface and the media scanner scans.
 * Run it with: bash stubs/start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowScanningMediaScanner.class)
public class StartRun {

	private final List<String> taps = new ArrayList<>();
	private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
	private final Set<Object> surfaced = new HashSet<>();
	private final Set<String> notified = new HashSet<>();
	private Class<? extends Service>[] services;
	private String login;
	private int screen;

	@Test
	public void start() throws Exception {
		StandInServer.start();
		StandInServer.maintenanceNotice = System.getProperty("start.notice", "");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		login = System.getProperty("start.login", "");
		String entry = System.getProperty("start.entry", "");
		String data = System.getProperty("start.data", "");
		String tap = System.getProperty("start.tap", "");
		if (!tap.isEmpty()) {
			taps.addAll(Arrays.asList(tap.split(",")));
		}
		int times = Integer.parseInt(System.getProperty("start.times", "1"));
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		ServiceInfo[] declared = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(pkg, PackageManager.GET_SERVICES).services;
		@SuppressWarnings("unchecked")
		Class<? extends Service>[] all = new Class[declared.length];
		for (int i = 0; i < declared.length; i++) {
			all[i] = Class.forName(declared[i].name).asSubclass(Service.class);
		}
		services = all;
		for (int i = 0; i < times; i++) {
			Intent intent = entry.isEmpty()
					? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg)
					: new Intent(Intent.ACTION_VIEW).setClassName(pkg, entry);
			if (!data.isEmpty()) {
				intent.setData(Uri.parse(data));
			}
			System.out.println("== start " + (i + 1) + ": " + intent.getComponent().getClassName());
			run(intent);
		}
		System.out.println("== beacons received by the collector: " + StandInServer.BEACONS);
	}

	/**
	 * Shows the activity, then each one it starts, running the services started on the way and destroying
	 * each activity that finishes, until five seconds pass with no activity started or finished.
	 */
	private void run(Intent intent) throws Exception {
		for (long end = System.currentTimeMillis() + 5000; !activities.isEmpty() || intent != null; ) {
			if (intent != null) {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				activities.push(Robolectric.buildActivity(type, intent).setup());
				end = System.currentTimeMillis() + 5000;
			}
			if (System.currentTimeMillis() >= end) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idle();
			AppRun.runServices(services);
			Thread.sleep(100);
			for (ActivityController<? extends Activity> a : new ArrayList<>(activities)) {
				if (a.get().isFinishing()) {
					System.out.println("   finished " + a.get().getClass().getName());
					a.pause().stop().destroy();
					activities.remove(a);
					end = System.currentTimeMillis() + 5000;
				}
			}
			if (!activities.isEmpty()) {
				show(activities.peek().get());
			}
			notifications();
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
	}

	private void notifications() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			String text = "\n   title: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + "\n   text: " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
			if (notified.add(text)) {
				System.out.println("-- notification" + text);
			}
		}
	}

	private String last = "";

	private void show(Activity activity) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		String now = activity.getClass().getName() + (root != activity.getWindow().getDecorView() ? " + dialog" : "") + texts;
		if (!now.equals(last)) {
			last = now;
			System.out.println("-- screen " + (++screen) + ": " + now);
			save(root);
		}
		if (!taps.isEmpty()) {
			int id = activity.getResources().getIdentifier(taps.get(0), "id", activity.getPackageName());
			View target = id == 0 ? null : root.findViewById(id);
			if (target != null && target.isShown()) {
				System.out.println("   tap " + taps.remove(0));
				target.performClick();
			}
		}
	}

	private void collect(View view, StringBuilder out) throws Exception {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof WebView) {
			String url = shadowOf((WebView) view).getLastLoadedUrl();
			out.append("\n   web: ").append(url);
			String authorize = GaiaResourceManager._getInstance()._getString("verifyrequest_token");
			if (!login.isEmpty() && url != null && url.startsWith(authorize)) {
				String[] member = login.split(":", 2);
				System.out.println("   sign in as " + member[0]);
				login = "";
				String callback = AppRun.authorize((WebView) view, member[0], member[1]);
				shadowOf((WebView) view).getWebViewClient().shouldOverrideUrlLoading((WebView) view, callback);
			}
		} else if (view instanceof GLSurfaceView && view instanceof GLSurfaceView.Renderer && surfaced.add(view)) {
			((GLSurfaceView.Renderer) view).onSurfaceCreated(null, null);
			((GLSurfaceView.Renderer) view).onSurfaceChanged(null, view.getWidth(), view.getHeight());
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("\n   text: ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	private void save(View root) throws Exception {
		if (root.getWidth() == 0 || root.getHeight() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File png = new File(dir, "screen" + screen + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   saved " + png);
	}
}
