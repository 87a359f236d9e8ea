/*
 * Checks that a package-replaced broadcast for this app reaches exactly one manifest receiver. It
 * also checks that the receiver sends the replaced-event beacon with EVENT "2". The test resolves
 * the broadcast through the PackageManager and delivers it itself.
 */
package jp.co.velmetia.receiver;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.velmetia.beacon.ApplicationStartLogBeacon;
import jp.ixtanor.android.app10078.AppRun;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TLCPackageReplacedReceiverTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		AppRun.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void replacingThisPackageSendsTheUpdateBeacon() throws Exception {
		// The beacon is sent only after opting in, and the test waits for a beacon at the server.
		new ApplicationStartLogBeacon().setOptIn(app, true);
		// Robolectric hands manifest receivers only action filters, so the test does the system's part:
		// it resolves the broadcast against the manifest and delivers it.
		Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName()));
		// The data URI names this app's package, so only receivers that filter on it can match.
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(replaced, 0);
		assertEquals(1, receivers.size());
		// Builds the receiver from the resolved class name through its public no-argument
		// constructor.
		BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getConstructor().newInstance();
		receiver.onReceive(app, replaced);

		Map<String, String> beacon = AppRun.await("the update beacon", () -> StandInServer.BEACONS.isEmpty() ? null : StandInServer.BEACONS.get(0));
		// EVENT "2" and this ktr_url tell the replaced event apart from the action log, which
		// carries no EVENT.
		assertEquals("2", beacon.get("EVENT"));
		assertEquals("TapSdk/ApplicationReplacedEvent", beacon.get("ktr_url"));
	}
}
