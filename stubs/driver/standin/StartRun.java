package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: plays the device for the app, under Robolectric, against the stand-in server.
 * Robolectric creates the application (EntagJpApplication); this starts the entry activity
 * (the launcher StartUpActivity unless -Dstart.entry names another, with -Dstart.data as its data URI),
 * follows each activity the app starts, taps the views named in -Dstart.tap (view id names, in order,
 * on whatever screen shows them), and prints each screen reached: activity, dialog, visible texts,
 * WebView URL. A PNG of each goes to target/screens/. -Dstart.times=2 starts the entry twice,
 * as a second launch of the installed app.
 * Run it with: bash stubs/start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

	private final List<String> taps = new ArrayList<>();
	private int screen;

	@Test
	public void start() throws Exception {
		StandInServer.start();
		String entry = System.getProperty("start.entry", "");
		String data = System.getProperty("start.data", "");
		String tap = System.getProperty("start.tap", "");
		if (!tap.isEmpty()) {
			taps.addAll(Arrays.asList(tap.split(",")));
		}
		int times = Integer.parseInt(System.getProperty("start.times", "1"));
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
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

	/** Shows the activity, then each one it starts, until the app starts no more. */
	private void run(Intent intent) throws Exception {
		while (intent != null) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			intent = null;
			for (long end = System.currentTimeMillis() + 5000; intent == null && System.currentTimeMillis() < end; ) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
				show(activity);
				intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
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

	private void collect(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof WebView) {
			out.append("\n   web: ").append(shadowOf((WebView) view).getLastLoadedUrl());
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
