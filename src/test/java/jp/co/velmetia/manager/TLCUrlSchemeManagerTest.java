/*
 * Checks that TLCUrlSchemeManager.setCookieFromUrl stores the lsid and mktid of a scheme URL in
 * the CookieManager. The next action beacon must report them as lsid and APPLI-KIND. The second
 * test sets an unrelated cookie afterwards and expects the market id to survive.
 */
package jp.co.velmetia.manager;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.velmetia.beacon.ApplicationActionLogBeacon;
import jp.ixtanor.android.app10078.AppRun;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TLCUrlSchemeManagerTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		AppRun.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void lsidAndMktidOfTheSchemeUrlGoIntoTheCookieTheBeaconsRead() throws Exception {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("entag://open?lsid=ls77&mktid=05"));
		// Writes the scheme URL's query values into the shared CookieManager, where the beacon
		// later reads them.
		TLCUrlSchemeManager.setCookieFromUrl(view, CookieManager.getInstance());

		ApplicationActionLogBeacon beacon = new ApplicationActionLogBeacon();
		// Opting in is needed here because this test has no setUp that does it.
		beacon.setOptIn(app, true);
		beacon.actionLogDispatch(app, "scheme/open");

		Map<String, String> sent = AppRun.await("the action beacon", () -> StandInServer.BEACONS.isEmpty() ? null : StandInServer.BEACONS.get(0));
		assertEquals("ls77", sent.get("lsid"));
		// mktid "05" reappears as APPLI-KIND with its leading zero, so it travels as text.
		assertEquals("05", sent.get("APPLI-KIND"));
	}

	@Test
	public void anotherCookieAfterTheSchemeCookieLeavesTheMarketIdAsItIs() throws Exception {
		TLCUrlSchemeManager.setCookieFromUrl(new Intent(Intent.ACTION_VIEW, Uri.parse("entag://open?lsid=ls77&mktid=05")), CookieManager.getInstance());
		// A further cookie for another host must not replace or drop the market id the scheme
		// cookie stored.
		CookieManager.getInstance().setCookie("tlc.qualefen.com", "theme=dark");

		ApplicationActionLogBeacon beacon = new ApplicationActionLogBeacon();
		beacon.setOptIn(app, true);
		beacon.actionLogDispatch(app, "scheme/open");

		Map<String, String> sent = AppRun.await("the action beacon", () -> StandInServer.BEACONS.isEmpty() ? null : StandInServer.BEACONS.get(0));
		assertEquals("05", sent.get("APPLI-KIND"));
	}
}
