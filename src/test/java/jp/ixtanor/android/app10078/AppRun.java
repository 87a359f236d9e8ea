package jp.ixtanor.android.app10078;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;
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
}
