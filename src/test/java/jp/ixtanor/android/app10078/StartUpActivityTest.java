/*
 * Tests the start-up consent flow. The first start shows a dialog, and the answer is stored under
 * "haveshown" in the "dialoginfo" preferences. A yes opts into the start beacon that
 * StandInServer.BEACONS records, and all four tests end by opening the portal through
 * GameMainActivity and then GameWebViewer. The server is started before each test.
 * assertPortalOpens takes the two activity starts in order, so it must run after the consent
 * choice has been made.
 */
package jp.ixtanor.android.app10078;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.co.velmetia.beacon.ApplicationStartLogBeacon;
import jp.ixtanor.android.app10078.promotion.PromotionActivity;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		AppRun.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void firstStartAsksConsentAndYesSendsTheStartBeaconAndOpensThePortal() throws Exception {
		Robolectric.buildActivity(StartUpActivity.class).setup();
		Dialog consent = ShadowDialog.getLatestDialog();
		assertTrue(consent.isShowing());
		consent.findViewById(R.id.agreeButton).performClick();

		assertEquals("YES", app.getSharedPreferences("dialoginfo", Context.MODE_PRIVATE).getString("haveshown", null));
		assertTrue(new ApplicationStartLogBeacon().getOptIn(app));
		// The beacon arrives asynchronously, so the test waits for the first recorded one. EVENT
		// "1" together with the site id from resources marks it as the start event.
		Map<String, String> beacon = AppRun.await("the start beacon", () -> StandInServer.BEACONS.isEmpty() ? null : StandInServer.BEACONS.get(0));
		assertEquals("1", beacon.get("EVENT"));
		assertEquals(app.getString(R.string.SDK_SITE_ID), beacon.get("ktr_site"));

		assertPortalOpens();
	}

	@Test
	public void noStoresTheRefusalAndSendsNothing() throws Exception {
		Robolectric.buildActivity(StartUpActivity.class).setup();
		ShadowDialog.getLatestDialog().findViewById(R.id.notAgreeButton).performClick();

		assertEquals("NO", app.getSharedPreferences("dialoginfo", Context.MODE_PRIVATE).getString("haveshown", null));
		assertPortalOpens();
		// The refusal must leave the recorded beacons empty even after the portal has opened.
		assertTrue(StandInServer.BEACONS.isEmpty());
	}

	@Test
	public void aStoredAnswerGoesStraightToThePortal() throws Exception {
		// Both the stored answer and the beacon's own opt-in are set, as a yes at first start
		// leaves them. StartUpActivity should then skip the dialog.
		app.getSharedPreferences("dialoginfo", Context.MODE_PRIVATE).edit().putString("haveshown", "YES").commit();
		new ApplicationStartLogBeacon().setOptIn(app, true);
		Robolectric.buildActivity(StartUpActivity.class).setup();

		// Null because no dialog at all was shown in this test.
		assertNull(ShadowDialog.getLatestDialog());
		AppRun.await("the start beacon", () -> !StandInServer.BEACONS.isEmpty());
		assertPortalOpens();
	}

	@Test
	public void aYesAtTheReminderIsTheNextStartsAnswer() throws Exception {
		// The promotion reminder's positive button records the answer that the next
		// StartUpActivity reads. Idling the main looper runs whatever the click posted before
		// StartUpActivity is built.
		Robolectric.buildActivity(PromotionActivity.class).setup();
		AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
		reminder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildActivity(StartUpActivity.class).setup();

		// The reminder is still the latest dialog, so StartUpActivity showed no consent dialog of
		// its own.
		assertSame(reminder, ShadowDialog.getLatestDialog());
		Map<String, String> beacon = AppRun.await("the start beacon", () -> StandInServer.BEACONS.isEmpty() ? null : StandInServer.BEACONS.get(0));
		assertEquals("1", beacon.get("EVENT"));
		assertPortalOpens();
	}

	/**
	 * GameMainActivity is started first and itself starts GameWebViewer. Both starts are consumed
	 * here in that order, and the viewer's WebView must load the start-login page.
	 */
	private void assertPortalOpens() throws Exception {
		Intent main = AppRun.nextStartedActivity();
		assertEquals(GameMainActivity.class.getName(), main.getComponent().getClassName());
		Robolectric.buildActivity(GameMainActivity.class, main).setup();
		Intent viewer = AppRun.nextStartedActivity();
		assertEquals(GameWebViewer.class.getName(), viewer.getComponent().getClassName());
		GameWebViewer portal = Robolectric.buildActivity(GameWebViewer.class, viewer).setup().get();
		WebView web = portal.findViewById(R.id.mygamewebview);
		assertEquals("http://gamehub.portal.example/member/startapplogin", shadowOf(web).getLastLoadedUrl());
	}
}
