/*
 * Checks that an install event reaches StandInServer's beacon collector by two routes. The first
 * is a system INSTALL_REFERRER broadcast carrying a referrer query. The second is a direct call to
 * TlcPackageInstallReceiver with only a market id.
 */
package jp.ixtanor.android.app10078.tlc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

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
public class TlcInstallReceiverTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		AppRun.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void theReferrerBroadcastSendsTheInstallBeaconWithItsLsid() throws Exception {
		new ApplicationStartLogBeacon().setOptIn(app, true);
		// Sent as a broadcast so that the receiver registered for this action is found;
		// lsid=ad2041 in the referrer becomes the beacon's lsid field.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "lsid=ad2041&utm_source=mall"));

		Map<String, String> beacon = AppRun.await("the install beacon", () -> StandInServer.BEACONS.isEmpty() ? null : StandInServer.BEACONS.get(0));
		assertEquals("0", beacon.get("EVENT"));
		assertEquals("TapSdk/ApplicationInstallEvent", beacon.get("ktr_url"));
		assertEquals("ad2041", beacon.get("lsid"));
	}

	@Test
	public void aMarketIdWithoutLsidSendsTheInstallBeaconWithoutLsid() throws Exception {
		new ApplicationStartLogBeacon().setOptIn(app, true);
		// Called directly with no action and no referrer, so only apl_dl_market_id is present; 05
		// turns up as APPLI-KIND.
		new TlcPackageInstallReceiver().onReceive(app, new Intent().putExtra("apl_dl_market_id", "05"));

		Map<String, String> beacon = AppRun.await("the install beacon", () -> StandInServer.BEACONS.isEmpty() ? null : StandInServer.BEACONS.get(0));
		assertEquals("05", beacon.get("APPLI-KIND"));
		// With no referrer, no lsid key is sent at all, so get returns null.
		assertNull(beacon.get("lsid"));
	}
}
