/*
 * Checks the action-log beacon as it reaches StandInServer: which fields the SDK sets over the
 * caller's, and how offline dispatches wait in the OfflineQueue table. The offline test also
 * checks that the next online dispatch sends the queued beacon first and then empties the queue.
 * The last test calls OfflineQueue.deleteOldData directly on inserted rows. setUp opts in before
 * each test, and every sent beacon is expected to carry __optflg "1".
 */
package jp.co.velmetia.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.qualefen.tap.sdk.android.database.DatabaseHelper;
import com.qualefen.tap.sdk.android.database.OfflineQueue;
import com.qualefen.tap.sdk.android.logging.LoggerImpl;

import jp.ixtanor.android.app10078.AppRun;
import jp.ixtanor.android.app10078.R;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ApplicationActionLogBeaconTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		AppRun.startServer();
		app = RuntimeEnvironment.getApplication();
		new ApplicationActionLogBeacon().setOptIn(app, true);
	}

	@Test
	public void actionLogSendsItsUrlAndTheCallersParameters() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("stage", "3");
		// The caller passes its own ktr_site, yet the sent beacon must carry the SDK's site id, so
		// the SDK's value wins over the parameter.
		params.put("ktr_site", "XXXXXX");
		new ApplicationActionLogBeacon().actionLogDispatch(app, "game/stage/clear", params);

		// Returns the first beacon the server received, waiting up to ten seconds while the main
		// looper runs.
		Map<String, String> beacon = AppRun.await("the action beacon", () -> StandInServer.BEACONS.isEmpty() ? null : StandInServer.BEACONS.get(0));
		assertEquals("game/stage/clear", beacon.get("ktr_url"));
		assertEquals("3", beacon.get("stage"));
		assertEquals(app.getString(R.string.SDK_SITE_ID), beacon.get("ktr_site"));
		assertEquals("1", beacon.get("__optflg"));
		assertFalse(beacon.get("ktr_uid").isEmpty());
		// The action log carries no EVENT field, unlike the package-replaced beacon, which sends
		// EVENT "2".
		assertNull(beacon.get("EVENT"));
	}

	@Test
	public void withoutNetworkTheBeaconWaitsInMobylogDbAndTheNextDispatchSendsIt() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored once the offline dispatch is queued.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network makes the device look offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		new ApplicationActionLogBeacon().actionLogDispatch(app, "offline/one");

		// The beacon must be stored as one queued row, and nothing may reach the server.
		AppRun.await("the queued beacon", () -> queued() == 1);
		assertTrue(StandInServer.BEACONS.isEmpty());

		shadowOf(cm).setActiveNetworkInfo(online);
		new ApplicationActionLogBeacon().actionLogDispatch(app, "online/two");

		// Both beacons arrive, the queued one at index 0, so the queue is sent before the new
		// beacon.
		AppRun.await("both beacons", () -> StandInServer.BEACONS.size() == 2);
		Map<String, String> resent = StandInServer.BEACONS.get(0);
		assertEquals("offline/one", resent.get("ktr_url"));
		// The resent beacon carries __trans "0".
		assertEquals("0", resent.get("__trans"));
		assertEquals("online/two", StandInServer.BEACONS.get(1).get("ktr_url"));
		AppRun.await("the emptied queue", () -> queued() == 0);
	}

	@Test
	public void queuedRowsOlderThanTheCutoffAreDeletedBeyondTheKeepCount() throws Exception {
		DatabaseHelper helper = DatabaseHelper.getInstance(app);
		// Three rows, with add_date values 1600000000000, 1600000000001 and 1600000000002, are all
		// older than the cutoff below.
		for (long date = 1600000000000L; date < 1600000000003L; date++) {
			ContentValues row = new ContentValues();
			row.put("url", "old");
			row.put("data", "{}");
			row.put("user_agent", "ua");
			row.put("add_date", date);
			helper.getWritableDatabase().insert(OfflineQueue.TABLE_NAME, null, row);
		}
		// Keep count 1 and cutoff 1650000000000.0; the test expects all three rows to be gone.
		OfflineQueue.deleteOldData(helper, 1, 1650000000000.0, new LoggerImpl(false, false));
		assertEquals(0, queued());
	}

	private long queued() {
		// Counts every row of the offline queue table, queued beacons and inserted rows alike.
		return DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance(app).getReadableDatabase(), OfflineQueue.TABLE_NAME);
	}
}
