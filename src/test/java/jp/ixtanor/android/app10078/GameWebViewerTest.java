/*
 * Drives GameWebViewer through sign-in and page navigation, with AppRun doing the browser's part
 * against StandInServer. Each test opens the portal, follows a login link or header button, and
 * hands the authorise callback to the login dialog. It then checks what the viewer loads and what
 * the SDK posts. setUp resets the SDK's access-token flag, since the Gaia object outlives each
 * test's application.
 */
package jp.ixtanor.android.app10078;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.urbanairship.push.PushManager;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GameWebViewerTest {

	private static final String TOP = "http://gamehub.portal.example";
	private static final String MYPAGE = "http://gamehub.portal.example/member";

	@Before
	public void setUp() throws Exception {
		AppRun.startServer();
		// a new process: the SDK object outlives the test's application
		GaiaFactory.getGaia().setGotAccessToken(false);
	}

	@Test
	public void signInLoadsTheProfileTagsPushPostsTheApidAndOpensThePage() throws Exception {
		// A member born 27 years ago; the push tags expected after sign-in include "25", not "27".
		StandInServer.addMember(new StandInServer.Member("10003", "jiro", "jiro-pass", "Jiro", "male",
				LocalDate.now().minusYears(27).toString()));
		GameWebViewer viewer = AppRun.openPortal();
		// The login link names gaia_mypage_url, so after sign-in the viewer must load the my page.
		WebView login = AppRun.loginDialog(viewer, "entag://login?url=gaia_mypage_url");
		AppRun.hand(login, AppRun.authorize(login, "jiro", "jiro-pass"));

		assertEquals("Jiro", GaiaFactory.getGaia().getNickname());
		assertEquals(MYPAGE, shadowOf(page(viewer)).getLastLoadedUrl());
		// Waits until PushManager holds any tags and returns them.
		Set<String> tags = AppRun.await("the push tags", () -> PushManager.shared().getTags().isEmpty() ? null : PushManager.shared().getTags());
		assertEquals(Set.of("member", "male", "25"), tags);
		// Registrations are keyed by member id, so the wait ends once this member's APID post
		// arrives.
		Map<String, String> reg = AppRun.await("the APID post", () -> StandInServer.GCM_REGISTRATIONS.get("10003"));
		assertEquals(PushManager.shared().getAPID(), reg.get("registrationid"));
		// The expected market is the dl.market system property, or "android" when it is unset.
		assertEquals(System.getProperty("dl.market", "android"), reg.get("market"));
	}

	@Test
	public void aRefusedSignInShowsTheErrorDialog() throws Exception {
		GameWebViewer viewer = AppRun.openPortal();
		WebView login = AppRun.loginDialog(viewer, "entag://login");
		String callback = AppRun.authorize(login, "taro", "taro-pass");
		// Swapping in a wrong verifier makes the callback fail while keeping its other parameters.
		AppRun.hand(login, callback.replaceAll("oauth_verifier=[^&]*", "oauth_verifier=wrong"));

		assertFalse(GaiaFactory.getGaia().isLoggedIn());
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		assertEquals(viewer.getString(R.string.access_token_fail), shadowOf(error).getMessage().toString());
		// Confirming the error dialog must finish the viewer.
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.await("the viewer to finish", viewer::isFinishing);
	}

	@Test
	public void aHeaderButtonSignsInFirstAndAfterwardsLoadsAtOnce() throws Exception {
		GameWebViewer viewer = AppRun.openPortal();
		// Not yet signed in, the header button first opens the login dialog, and the my page loads
		// after sign-in.
		viewer.findViewById(R.id.btn_mypage).performClick();
		WebView login = AppRun.loginDialog();
		AppRun.hand(login, AppRun.authorize(login, "hanako", "hanako-pass"));
		assertEquals(MYPAGE, shadowOf(page(viewer)).getLastLoadedUrl());

		Dialog loginDialog = ShadowDialog.getLatestDialog();
		viewer.findViewById(R.id.btn_top).performClick();
		AppRun.await("the top page", () -> TOP.equals(shadowOf(page(viewer)).getLastLoadedUrl()));
		// The latest dialog is still the login dialog, so a signed-in button loads the page
		// without asking again.
		assertSame(loginDialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void theMenuAndTheBackKeyLoadWhatTheCodeSays() throws Exception {
		GameWebViewer viewer = AppRun.signIn("taro", "taro-pass");
		WebView page = page(viewer);
		// A baseline, since the reload count may already be above zero after sign-in.
		int reloads = shadowOf(page).getReloadInvocations();

		// Menu item 3 loads the top page, item 2 reloads and item 1 goes back.
		shadowOf(viewer).clickMenuItem(3);
		assertEquals(TOP, shadowOf(page).getLastLoadedUrl());
		shadowOf(viewer).clickMenuItem(2);
		assertEquals(reloads + 1, shadowOf(page).getReloadInvocations());
		shadowOf(page).setCanGoBack(true); // the browser's history, which the WebView keeps
		shadowOf(viewer).clickMenuItem(1);
		assertEquals(1, shadowOf(page).getGoBackInvocations());

		viewer.findViewById(R.id.btn_mypage).performClick();
		assertEquals(MYPAGE, shadowOf(page).getLastLoadedUrl());
		// true means the viewer consumed the back key, and it went back a second time.
		assertTrue(viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(2, shadowOf(page).getGoBackInvocations());
	}

	@Test
	public void aValidSessionIsCheckedAndSkipsTheSsoSearch() throws Exception {
		// Removing the entry means the wait below ends only on a fresh APID post for member 10001.
		StandInServer.GCM_REGISTRATIONS.remove("10001");
		GameWebViewer viewer = AppRun.signIn("taro", "taro-pass");
		AppRun.await("the APID post", () -> StandInServer.GCM_REGISTRATIONS.get("10001"));
		GaiaFactory.getGaia().setGotAccessToken(false); // a new process, the session cookie kept
		// The requests and broadcasts recorded by the first sign-in are cleared, so the checks
		// below see only the second one.
		StandInServer.REQUESTS.clear();
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();

		viewer.findViewById(R.id.btn_top).performClick();
		WebView login = AppRun.loginDialog();
		AppRun.hand(login, AppRun.authorize(login, "taro", "taro-pass"));
		// The kept session is checked first, before any other request of this sign-in.
		assertEquals("GET https://pf.gamehub.portal.example/authenticate/checkuid", StandInServer.REQUESTS.get(0));
		assertTrue(StandInServer.REQUESTS.contains("POST https://pf.gamehub.portal.example/authenticate/accesstoken"));
		// No broadcast is sent during this sign-in.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
		assertEquals(TOP, shadowOf(page(viewer)).getLastLoadedUrl());
	}

	@Test
	public void aFileInputStartsThePickerAndHandsThePageThePickedFileOrNull() throws Exception {
		GameWebViewer viewer = AppRun.openPortal();
		// A page's file input, as the WebView calls the viewer for it at this target (below 21).
		WebChromeClient chrome = shadowOf(page(viewer)).getWebChromeClient();
		List<Uri> handed = new ArrayList<Uri>();
		Uri picked = Uri.parse("content://media/external/images/media/7");

		// The callback adds whatever the viewer hands back to the list, a picked URI or null.
		chrome.openFileChooser(handed::add, "image/*", "");
		Intent chooser = shadowOf(viewer).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		// Returning RESULT_OK with a data URI hands that URI to the first callback.
		shadowOf(viewer).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));

		chrome.openFileChooser(handed::add, "image/*", "");
		// A cancelled pick returns no intent, and the page must receive null.
		shadowOf(viewer).receiveResult(shadowOf(viewer).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList(picked, null), handed);
	}

	private static WebView page(GameWebViewer viewer) {
		return viewer.findViewById(R.id.mygamewebview);
	}
}
