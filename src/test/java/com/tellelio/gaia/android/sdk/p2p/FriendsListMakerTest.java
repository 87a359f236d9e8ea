/*
 * Drives FriendsListMaker's play-friends WebView by calling its p2pHandler methods as the page
 * would, and by feeding it the readiness and response events. The first test follows one
 * challenge: a presence check, a ready event, presence 1, challenge status 1 and then 2, with the
 * session manager told isOpponentReady and then openDataSession with payload 96, and the dialog
 * closed at the end. The second test starts two presence checks and shows that readiness answers
 * go to them in the order they were started, true giving 1 and false giving 2.
 */
package com.tellelio.gaia.android.sdk.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import com.entag.android.p2p.core.service.IDataSessionManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.ixtanor.android.app10078.AppRun;
import jp.ixtanor.android.app10078.ShownDialogs;

@RunWith(RobolectricTestRunner.class)
public class FriendsListMakerTest {

	@Test
	public void thePlayFriendsPageChecksPresenceAndChallenges() throws Exception {
		List<String> calls = new ArrayList<String>();
		IDataSessionManager sessions = new IDataSessionManager() {
			@Override
			public void isOpponentReady(String memberId, String nickName) {
				calls.add("ready? " + memberId);
			}

			@Override
			public void openDataSession(String memberId, String nickName, int payload) {
				calls.add("open " + memberId + " " + payload);
			}
		};
		FriendsListMaker maker = new FriendsListMaker(Robolectric.buildActivity(Activity.class).setup().get(), sessions);
		maker.showFriendsList();
		WebView web = ShownDialogs.webView("http://pf.gamehub.portal.example/game/playfriends"::equals);
		// The dialog is captured now so the test can check it has closed once the challenge is
		// answered.
		Dialog dialog = ShadowDialog.getLatestDialog();

		// What the page does through its "p2pHandler" object.
		AppRun.callJs(web, "p2pHandler", "initP2pHandler");
		AppRun.callJs(web, "p2pHandler", "startCheckPresence", "10002", "Hanako");
		// The ready event answers the pending presence check, so getPresence then gives 1.
		maker.doWhenOpponentReadyEvent(true);
		assertEquals(1, AppRun.callJs(web, "p2pHandler", "getPresence", "10002", "Hanako"));
		AppRun.callJs(web, "p2pHandler", "startChallenge", "10002", "Hanako");
		assertEquals(1, AppRun.callJs(web, "p2pHandler", "getChallengeStatus"));
		// An accepted challenge moves the status from 1 to 2 and opens the data session with
		// payload 96.
		maker.doWhenOpponentResponsed(true);
		assertEquals(2, AppRun.callJs(web, "p2pHandler", "getChallengeStatus"));
		assertEquals(List.of("ready? 10002", "open 10002 96"), calls);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void eachReadinessAnswerGoesToTheMemberCheckedInThatOrder() throws Exception {
		FriendsListMaker maker = new FriendsListMaker(Robolectric.buildActivity(Activity.class).setup().get(), new IDataSessionManager() {
			@Override
			public void isOpponentReady(String memberId, String nickName) {
			}

			@Override
			public void openDataSession(String memberId, String nickName, int payload) {
			}
		});
		maker.showFriendsList();
		WebView web = ShownDialogs.webView("http://pf.gamehub.portal.example/game/playfriends"::equals);
		AppRun.callJs(web, "p2pHandler", "startCheckPresence", "10002", "Hanako");
		AppRun.callJs(web, "p2pHandler", "startCheckPresence", "10003", "Jiro");
		// The first answer goes to Hanako, whose check started first, and the second to Jiro.
		maker.doWhenOpponentReadyEvent(true);
		maker.doWhenOpponentReadyEvent(false);
		assertEquals(1, AppRun.callJs(web, "p2pHandler", "getPresence", "10002", "Hanako"));
		assertEquals(2, AppRun.callJs(web, "p2pHandler", "getPresence", "10003", "Jiro"));
	}
}
