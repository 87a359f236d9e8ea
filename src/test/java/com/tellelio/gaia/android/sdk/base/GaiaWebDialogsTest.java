/*
 * Follows taro through each web dialog a game can open: a score and an achievement are posted
 * first through answered, then the leaderboard, category ranking, achievement, notice, invitation
 * and play-friends dialogs are opened. Each step idles the main looper, finds the dialog's WebView
 * by URL through ShownDialogs and fetches its page with AppRun.page. Links pulled from each page
 * by regex drive the next step: the category link, the mailto link handed to the WebViewClient,
 * the Done link, and each p2pHandler call replayed in page order. The nanoTime-based category and
 * task keep data from earlier runs out of the matched text.
 */
package com.tellelio.gaia.android.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.entag.android.p2p.core.service.IDataSessionManager;
import com.tellelio.gaia.android.sdk.p2p.FriendsListMaker;
import com.tellelio.gaia.android.sdk.service.invitation.InviteFriend;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.ixtanor.android.app10078.AppRun;
import jp.ixtanor.android.app10078.ShownDialogs;
import standin.GameDialogPages;

/** The Gaia web dialogs a game opens after sign-in: the browser's part fetches each page and follows where it leads. */
@RunWith(RobolectricTestRunner.class)
public class GaiaWebDialogsTest {

	/**
	 * Base of the dialog URLs; relative links on the pages are joined to or resolved against it.
	 */
	private static final String PF = "http://pf.gamehub.portal.example";

	@Test
	public void eachDialogPageShowsTheMembersStateAndLeadsOn() throws Exception {
		AppRun.startServer();
		Gaia gaia = GaiaFactory.getGaia();
		String app = gaia.getApplicationId();
		String category = "stage" + System.nanoTime();
		String task = "a" + System.nanoTime();
		// The notice text is keyed by the app id and shown on the sapinfo page.
		GameDialogPages.NOTICES.put(app, "Maintenance on Sunday.");
		AppRun.signIn("taro", "taro-pass");
		answered(h -> gaia.postScoreAsync("4321", category, h));
		answered(h -> gaia.setAchievementTaskAsync(task, "3", h));
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();

		gaia.showLeaderBoard(game);
		String top = page(shown(PF + "/game/leaderboardRanking/top/" + app));
		// The top ranking lists each category as a link followed by the leader and score; group 1
		// captures the link's path.
		Matcher categoryLink = Pattern.compile("<a href=\"([^\"]*)\">" + category + "</a>: Taro 4321").matcher(top);
		assertTrue(top, categoryLink.find());
		gaia.showLeaderBoardCategory(game, category);
		// The category dialog must open exactly the page the top ranking linked to, otherwise
		// shown finds no dialog.
		assertTrue(page(shown(PF + categoryLink.group(1))).contains("<tr><td>1</td><td>Taro</td><td>4321</td></tr>"));

		gaia.showAchievement(game);
		assertTrue(page(shown(PF + "/game/achievement/" + app)).contains(task + ": task 3 cleared"));
		gaia.showSapInfo(game);
		assertTrue(page(shown(PF + "/game/notice?type=sapinfo&appid=" + app)).contains("Maintenance on Sunday."));

		// The invitation with the game's own words: its mail link hands them to a mail app.
		gaia.showInviteFriendDialog(game, "url=http%3A%2F%2Fgamehub.portal.example%2F", "subject=Join%20me", "body=Play%20with%20me");
		WebView mailing = shown(gaia.getFriendInviteUrl() + "?url=http%3A%2F%2Fgamehub.portal.example%2F&subject=Join%20me&body=Play%20with%20me");
		Matcher mailto = Pattern.compile("href=\"(mailto:[^\"]*)\"").matcher(page(mailing));
		assertTrue(mailto.find());
		// The href is taken from HTML, so "&amp;" is turned back into "&" before the WebViewClient
		// sees the mailto URL.
		shadowOf(mailing).getWebViewClient().shouldOverrideUrlLoading(mailing, mailto.group(1).replace("&amp;", "&"));
		Intent mail = AppRun.nextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Join me", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The mail body is the invitation body, then CRLF, then the decoded game URL.
		assertEquals("Play with me\r\nhttp://gamehub.portal.example/", mail.getStringExtra(Intent.EXTRA_TEXT));

		// The invitation as shipped, with a listener: its finish link reports 12 and the game closes it.
		InviteFriend invite = new InviteFriend();
		// A one-element array so the lambda can record the code it receives.
		Integer[] code = new Integer[1];
		invite.startInviteFriendDialog(game, (c, params) -> {
			code[0] = c;
			invite.stopInviteFriendDialog();
		});
		// Only the URL prefix is matched, since the query this dialog builds is not fixed by the
		// test.
		WebView inviting = shown(url -> url.startsWith(gaia.getFriendInviteUrl() + "?url="));
		Matcher finish = Pattern.compile("<a href=\"([^\"]*)\">Done</a>").matcher(page(inviting));
		assertTrue(finish.find());
		// The Done link is relative, so it is resolved against PF before the WebViewClient handles
		// it.
		shadowOf(inviting).getWebViewClient().shouldOverrideUrlLoading(inviting, new URL(new URL(PF), finish.group(1)).toString());
		// The finish link reports code 12, and the listener's stop call leaves no dialog showing.
		assertEquals(Integer.valueOf(12), code[0]);
		assertFalse(invite.isDialogShowing());

		// The friends for play: each p2pHandler call on the page, in order, with its arguments.
		List<String> calls = new ArrayList<String>();
		new FriendsListMaker(game, new IDataSessionManager() {
			@Override
			public void isOpponentReady(String memberId, String nickName) {
				calls.add("ready? " + memberId + " " + nickName);
			}

			@Override
			public void openDataSession(String memberId, String nickName, int payload) {
				calls.add("open " + memberId + " " + nickName);
			}
		}).showFriendsList();
		WebView friends = shown(PF + "/game/playfriends");
		// Captures each p2pHandler method name and its raw argument text, in page order.
		Matcher call = Pattern.compile("p2pHandler\\.(\\w+)\\(([^)]*)\\)").matcher(page(friends));
		List<String> called = new ArrayList<String>();
		while (call.find()) {
			called.add(call.group(1));
			// Arguments are single-quoted and separated by ", ", so quotes are dropped before
			// splitting; empty parentheses give no arguments.
			AppRun.callJs(friends, "p2pHandler", call.group(1), call.group(2).isEmpty() ? new String[0] : call.group(2).replace("'", "").split(", "));
		}
		assertEquals(List.of("initP2pHandler", "getChallengeStatus", "startCheckPresence", "getPresence", "startChallenge"), called);
		// The page's presence check and challenge reach the session manager as one readiness query
		// and one open for Hanako.
		assertEquals(List.of("ready? 10002 Hanako", "open 10002 Hanako"), calls);
	}

	private static WebView shown(String url) {
		return shown(url::equals);
	}

	private static WebView shown(Predicate<String> url) {
		// The looper is idled first so a dialog posted by the last call is showing before the
		// lookup.
		shadowOf(Looper.getMainLooper()).idle();
		WebView web = ShownDialogs.webView(url);
		assertNotNull("no dialog on that page", web);
		return web;
	}

	/** The page the dialog's WebView loaded, fetched as it would. */
	private static String page(WebView web) throws Exception {
		// The page is fetched from the URL the WebView last loaded, so it reflects where the
		// dialog ended up.
		return AppRun.page(shadowOf(web).getLastLoadedUrl(), web);
	}

	/** Runs a Gaia REST call and waits for its status 200 answer. */
	private static void answered(Consumer<Handler> call) throws InterruptedException {
		// An array holder, because the Handler needs an effectively final reference to record the
		// answer.
		String[][] answer = new String[1][];
		call.accept(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Only the answer (what 2) is kept, and START is ignored.
				if (msg.what == 2) {
					answer[0] = (String[]) msg.obj;
				}
			}
		});
		AppRun.await("the answer", () -> answer[0] != null);
		// The status must be "200"; a failure reports the body.
		assertEquals(answer[0][1], "200", answer[0][0]);
	}
}
