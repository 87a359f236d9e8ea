/*
 * Tests session sharing between games by broadcast. With no market app installed, platformLogin
 * broadcasts the SsoSender question, and the test answers as another game would, with a session
 * encrypted under that game's key. It then checks either the offer dialog and a login as member
 * 10002, or, for a session the server does not know, the plain login page and no session cookie.
 * The third test reverses the roles: the signed-in app receives a question and must broadcast its
 * own iai_mtisess cookie, which decrypts with this package and the SSO vector.
 */
package com.tellelio.gaia.android.platform.entagjp.login.boradcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.tellelio.gaia.android.platform.entagjp.sdk.util.GaiaEntagJpUtil;
import com.tellelio.gaia.android.sdk.KeyManager;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.util.CryptUtils;
import com.tellelio.gaia.android.sdk.util.SigUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.ixtanor.android.app10078.AppRun;
import jp.ixtanor.android.app10078.R;
import jp.ixtanor.android.app10078.RealSleepClock;
import standin.StandInServer;

/** Games share sessions: the app asks the other games (SsoSender), one answers to SsoReceiver. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class SsoReceiverTest {
	private static final String SENDER = "com.tellelio.gaia.android.platform.entagjp.login.boradcastreceiver.SsoSender";
	/** The other game, played by the test. */
	private static final String OTHER_GAME = "jp.example.othergame";

	private Context app;
	/**
	 * Written by the platformLogin callback; it stays null while no login has finished.
	 */
	private Integer[] result = new Integer[1];

	@Before
	public void setUp() throws Exception {
		AppRun.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void anotherGamesSessionIsOfferedAndTheAppSignsInWithIt() throws Exception {
		StandInServer.SESSIONS.put("other-game-session", StandInServer.MEMBERS.get("10002"));
		answerAsTheOtherGame(startLoginAndAwaitTheQuestion(), "other-game-session");

		AlertDialog offer = AppRun.await("the offer", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && !(d instanceof ProgressDialog) ? d : null;
		});
		assertEquals(app.getString(R.string.sso_entag_game_tilte), shadowOf(offer).getTitle().toString());
		// The offer message is formatted with the answering game's name, taken from the
		// from_application_name extra.
		assertEquals(app.getString(R.string.sso_entag_game_message, "Other Game"), shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		WebView login = AppRun.loginDialog();
		AppRun.hand(login, AppRun.authorize(login, null, null));
		AppRun.await("the login", () -> result[0] != null);
		assertEquals(Integer.valueOf(2), result[0]);
		assertEquals("10002", GaiaFactory.getGaia().getMemberId());
	}

	@Test
	public void aSessionTheServerDoesNotKnowIsRefusedAndTheLoginPageOffered() throws Exception {
		// No session is registered under this name, so the server does not recognise it.
		answerAsTheOtherGame(startLoginAndAwaitTheQuestion(), "unknown-session");

		WebView login = AppRun.loginDialog();
		assertTrue(AppRun.page(shadowOf(login).getLastLoadedUrl(), login).contains("name=\"login_id\""));
		// After the refusal, no game session cookie may exist for the portal host, and the login
		// callback must not have fired.
		assertNull(GaiaEntagJpUtil._getCookieFromCookieManager(app, "entagjp_game_session_id", "pf.gamehub.portal.example"));
		assertNull(result[0]);
	}

	@Test
	public void anotherGameAsksAndTheAppAnswersWithItsSession() throws Exception {
		AppRun.signIn("taro", "taro-pass");
		// The session cookie read after signing in is the value the answer must carry back.
		String session = GaiaEntagJpUtil._getCookieFromCookieManager(app, "iai_mtisess", "pf.gamehub.portal.example");
		Intent question = new Intent(SENDER).putExtra("application_id", "20002").putExtra("package", OTHER_GAME);
		app.sendBroadcast(question);

		Intent answer = AppRun.await("the answer", () -> {
			// Robolectric records every broadcast that is sent, so the answer is found by its
			// action: the asking game's package followed by .entagjp.SsoReceiver.
			for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				if ((OTHER_GAME + ".entagjp.SsoReceiver").equals(i.getAction())) {
					return i;
				}
			}
			return null;
		});
		assertEquals(app.getPackageName(), answer.getStringExtra("from_application_package"));
		// Decrypting with this app's package and the SSO vector must give back the same cookie
		// value, which shows the answer was sealed for this app.
		assertEquals(session, SigUtils.getIaiMtisess(answer, app.getPackageName(), KeyManager._getInstance()._goGetSsoVector()));
	}

	/** platformLogin on a device with no market app: the SsoSender broadcast to the other games. */
	private Intent startLoginAndAwaitTheQuestion() throws InterruptedException {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		GaiaFactory.getGaia().platformLogin(act, (code, params) -> result[0] = code);
		return AppRun.await("the SsoSender broadcast", () -> {
			for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				if (SENDER.equals(i.getAction())) {
					return i;
				}
			}
			return null;
		});
	}

	/** What the other game's SsoReceiver.doSendSession sends back: its session, encrypted under its package. */
	private void answerAsTheOtherGame(Intent question, String session) throws Exception {
		// The question must carry this app's package, because the answer's action is built from
		// it.
		assertEquals(app.getPackageName(), question.getStringExtra("package"));
		Intent answer = new Intent(question.getStringExtra("package") + ".entagjp.SsoReceiver");
		// This is the SDK's SigUtils, keyed by the other game's package, which matches how that
		// game seals its own session.
		answer.putExtra("jp.co.velmetia.sci.iai.IAI_MTISESS",
				SigUtils.encryptAESasByte(session, CryptUtils._getKeyString(OTHER_GAME)));
		answer.putExtra("from_application_package", OTHER_GAME);
		answer.putExtra("from_application_id", "20002");
		answer.putExtra("from_application_name", "Other Game");
		app.sendBroadcast(answer);
	}
}
