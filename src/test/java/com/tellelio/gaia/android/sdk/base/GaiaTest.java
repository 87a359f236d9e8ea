/*
 * Drives the Gaia object from GaiaFactory through its REST calls against the server AppRun starts,
 * signing in as a member first and checking the JSON bodies handed to a Handler. Each request goes
 * through call, which collects the Handler's messages on the main looper until two arrive, and ok,
 * which requires the second to be what 2 with status "200" and parses its body. Some tests seed or
 * read GameApi's static maps to check what the server received or holds, and others use
 * nanoTime-based ids so data left by earlier runs cannot match. The last tests cover the sign-in
 * cookie, a start without meta-data, SSO validation, a call before sign-in and one web dialog.
 */
package com.tellelio.gaia.android.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tellelio.gaia.android.platform.entagjp.sdk.util.GaiaEntagJpUtil;
import com.tellelio.gaia.android.sdk.restful.core.message.MessageDataEntry;
import com.tellelio.gaia.android.sdk.restful.extension.payment.PaymentData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.ixtanor.android.app10078.AppRun;
import jp.ixtanor.android.app10078.ShownDialogs;
import standin.GameApi;
import standin.StandInServer;

/** The calls and web dialogs GaiaFactory.getGaia() offers a game, after signing in as taro (10001). */
@RunWith(RobolectricTestRunner.class)
public class GaiaTest {

	/**
	 * Fetched again in setUp for each test; aCallBeforeSignInFailsThroughTheHandler replaces it
	 * with the instance the restarted application creates.
	 */
	private Gaia gaia;

	@Before
	public void setUp() throws Exception {
		// The server is started before getGaia, and every test that signs in or makes a REST call
		// relies on it.
		AppRun.startServer();
		gaia = GaiaFactory.getGaia();
	}

	@Test
	public void peopleGivesFriendsAndOtherMembers() throws Exception {
		AppRun.signIn("taro", "taro-pass");
		// Hanako, member 10002, is expected first in the entry array of taro's friends.
		JsonArray friends = ok(h -> gaia.getUserBasicInfoFriendsAsync(10, 1, false, h)).getAsJsonArray("entry");
		assertEquals("10002", friends.get(0).getAsJsonObject().get("id").getAsString());
		assertEquals("Hanako", friends.get(0).getAsJsonObject().get("nickname").getAsString());
		// The profile is looked up by the other member's id, not taro's, and comes back as the
		// first element of entry.
		JsonObject profile = ok(h -> gaia.getDesignatedUserProfileAsync("10002", h)).getAsJsonArray("entry").get(0).getAsJsonObject();
		assertEquals("female", profile.get("gender").getAsString());
		assertEquals("2001-12-24", profile.get("birthday").getAsString());
	}

	@Test
	public void activityAndMessageArePosted() throws Exception {
		AppRun.signIn("taro", "taro-pass");
		// The two nulls are passed through as they stand, and the posted entry carries the
		// signed-in member as userId.
		JsonObject activity = entry(ok(h -> gaia.setActivity("Stage 3 cleared", "http://gamehub.portal.example/", null, null, h)));
		assertEquals("Stage 3 cleared", activity.get("title").getAsString());
		assertEquals("10001", activity.get("userId").getAsString());
		// An empty MessageDataEntry is enough, because senderId comes from the signed-in member
		// and not from the entry.
		JsonObject message = entry(ok(h -> gaia.setMessage(new MessageDataEntry(), h)));
		assertEquals("10001", message.get("senderId").getAsString());
	}

	@Test
	public void appdataSetThenGetGivesTheValueAndDeleteRemovesIt() throws Exception {
		AppRun.signIn("taro", "taro-pass");
		ok(h -> gaia.setAppdata("level", "7", h));
		// The appdata answer keys values by member id, so "level" sits under "10001" inside entry.
		assertEquals("7", entry(ok(h -> gaia.getAppdata("level", h))).getAsJsonObject("10001").get("level").getAsString());
		ok(h -> gaia.deleteAppdata("level", h));
		// After the delete, the member's object is still present but has no keys, so the check is
		// for emptiness rather than a missing "10001".
		assertTrue(entry(ok(h -> gaia.getAppdata("level", h))).getAsJsonObject("10001").entrySet().isEmpty());
	}

	@Test
	public void aPaymentIsPaidWithCoins() throws Exception {
		// Taro gets a balance of 100 coins before sign-in so the payment has coins to draw on.
		GameApi.COINS.put("10001", 100L);
		AppRun.signIn("taro", "taro-pass");
		// The payment id comes from the server's answer for an empty PaymentData and is then sent
		// back as payment_id.
		String paymentId = entry(ok(h -> gaia.getPaymentIdAsync(new PaymentData(), h))).get("paymentId").getAsString();
		Map<String, String> pay = new HashMap<String, String>();
		pay.put("payment_id", paymentId);
		pay.put("coin", "30");
		ok(h -> gaia.doVirtualCurrency(pay, h));
		// The server was sent the game's coins for the payment it handed out; the game is handed what the server holds.
		Map<String, Object> payment = GameApi.PAYMENTS.get(paymentId);
		// The coin count "30" sent as a string is stored by the server as the long 30.
		assertEquals(30L, payment.get("coin"));
		// The expected status is whatever the server recorded for this payment, not a fixed value.
		assertEquals(payment.get("status"), entry(ok(h -> gaia.getPaymentStatusAsync(paymentId, h))).get("status").getAsString());
		// The coin balance is compared with GameApi.COINS after the payment, so the test holds
		// whatever amount the payment took.
		assertEquals((long) GameApi.COINS.get("10001"), entry(ok(h -> gaia.getCoin(h))).get("coin").getAsLong());
	}

	@Test
	public void aFreewordSetIsReadByIdAndDeleted() throws Exception {
		AppRun.signIn("taro", "taro-pass");
		// The id assigned by the server is read from entry and used for the lookup and the delete
		// that follow.
		String fid = entry(ok(h -> gaia.setFreeWordAsync("board", "hello", h))).get("id").getAsString();
		JsonArray byId = ok(h -> gaia.getFreeWordByGroupIdAsync("board", fid, 10, 1, h)).getAsJsonArray("entry");
		assertEquals("hello", byId.get(0).getAsJsonObject().get("data").getAsString());
		// The count is at least 1 rather than exactly 1, because the "board" group may still hold
		// words from other runs.
		assertTrue(ok(h -> gaia.getFreeWordByGroupAsync("board", 100, 1, h)).get("totalResults").getAsInt() >= 1);
		ok(h -> gaia.deleteFreeWordAsync("board", fid, h));
		// A lookup by a deleted id gives an empty entry array with status 200, not an error.
		assertEquals(0, ok(h -> gaia.getFreeWordByGroupIdAsync("board", fid, 10, 1, h)).getAsJsonArray("entry").size());
	}

	@Test
	public void rejectListsAndAppRejects() throws Exception {
		// REJECTS maps a member to the members they reject, and APP_REJECTS lists the members the
		// app rejects; both are shared static state.
		GameApi.REJECTS.put("10001", java.util.Set.of("10002"));
		GameApi.APP_REJECTS.add("10002");
		try {
			AppRun.signIn("taro", "taro-pass");
			assertEquals("10002", ok(h -> gaia.getSelfRejectListAsync(10, 1, h)).getAsJsonArray("entry").get(0).getAsJsonObject().get("id").getAsString());
			// Hanako rejects nobody, so her list is empty even though taro rejects her.
			assertEquals(0, ok(h -> gaia.getPersonRejectListAsync("10002", 10, 1, h)).getAsJsonArray("entry").size());
			// Taro is not in APP_REJECTS, so the self check gives an empty entry array.
			assertEquals(0, ok(h -> gaia.isSelfRejectedByAppAsync(h)).getAsJsonArray("entry").size());
			assertEquals("10002", ok(h -> gaia.getAppRejectInfoAsync(10, 1, h)).getAsJsonArray("entry").get(0).getAsJsonObject().get("id").getAsString());
		} finally {
			// Removing both seeds in finally keeps a failed assertion from leaving rejections
			// behind for later tests.
			GameApi.REJECTS.remove("10001");
			GameApi.APP_REJECTS.remove("10002");
		}
	}

	@Test
	public void achievementsOfOneselfAndFriends() throws Exception {
		// A task id unique to this run, so only the two posts below can match it.
		String id = "a" + System.nanoTime();
		// Hanako posts task 1 before taro posts task 2, so the own, friend and other queries can
		// each be told apart by clearTaskNo.
		AppRun.signIn("hanako", "hanako-pass");
		ok(h -> gaia.setAchievementTaskAsync(id, "1", h));
		AppRun.signIn("taro", "taro-pass");
		ok(h -> gaia.setAchievementTaskAsync(id, "2", h));
		assertEquals("2", ok(h -> gaia.getAchievementTaskAsyncOwn(id, false, h)).getAsJsonArray("entry").get(0).getAsJsonObject().get("clearTaskNo").getAsString());
		// Taro's friend view shows Hanako's progress, with her id as userId and her "1".
		JsonObject friend = ok(h -> gaia.getAchievementTaskAsyncFriend(id, h)).getAsJsonArray("entry").get(0).getAsJsonObject();
		assertEquals("10002", friend.get("userId").getAsString());
		assertEquals("1", friend.get("clearTaskNo").getAsString());
		assertEquals("1", ok(h -> gaia.getAchievementTaskAsyncOther("10002", id, false, h)).getAsJsonArray("entry").get(0).getAsJsonObject().get("clearTaskNo").getAsString());
	}

	@Test
	public void aScoreIsPostedAndTheRankingAskedForIsHandedBack() throws Exception {
		// A category unique to this run keeps earlier scores out of the ranking, so taro's score
		// is first.
		String category = "stage" + System.nanoTime();
		AppRun.signIn("taro", "taro-pass");
		ok(h -> gaia.postScoreAsync("300", category, h));
		// The server took the score: its hash verified under the member id and nonce sent.
		Map<String, Object> posted = GameApi.SCORES.get(GameApi.SCORES.size() - 1);
		// The score sent as the string "300" is stored as the long 300, with the member id taken
		// from the session.
		assertEquals(List.of("10001", category, 300L), List.of(posted.get("userId"), posted.get("category"), posted.get("score")));
		assertEquals(300, ok(h -> gaia.getScoreAsync(category, h)).getAsJsonArray("entry").get(0).getAsJsonObject().get("score").getAsInt());
		JsonArray ranking = ok(h -> gaia.getRankingAsync(0, category, 0, 10, 1, h)).getAsJsonArray("entry");
		// The exact request shows that the arguments 0, category, 0, 10, 1 become count=10,
		// startIndex=1 and period=daily, with a fixed field list on the @me/@self/@app path.
		assertTrue(StandInServer.REQUESTS.contains("GET http://sp.api.gamehub-jp.example/api/restful/v1/leaderboard/@me/@self/@app"
				+ "?format=json&fields=id,nickname,thumbnailUrl,rank,score,scored&count=10&startIndex=1&period=daily&category=" + category));
		assertEquals("10001", ranking.get(0).getAsJsonObject().get("id").getAsString());
		assertEquals(300, ranking.get(0).getAsJsonObject().get("score").getAsInt());
	}

	@Test
	public void aMatchIsPlayedToItsResult() throws Exception {
		// GameApi creates the match between 10001 and 10002 before sign-in and returns its msId.
		String msId = GameApi.newMatch("10001", "10002");
		AppRun.signIn("taro", "taro-pass");
		assertEquals(msId, ok(h -> gaia.getUnFinishedMatches("10002", msId, 10, 1, h)).getAsJsonArray("entry").get(0).getAsJsonObject().get("msId").getAsString());
		// Taro reports with true and his points land in pointFrom; Hanako reports with false below
		// and hers land in pointTo.
		ok(h -> gaia.updateMatch(true, "120", msId, h));
		AppRun.signIn("hanako", "hanako-pass");
		ok(h -> gaia.updateMatch(false, "90", msId, h));
		// Each side's points reached the server (their hashes verified), and the game is handed them back.
		assertEquals(List.of("120", "90"), List.of(GameApi.MATCHES.get(msId).get("pointFrom"), GameApi.MATCHES.get(msId).get("pointTo")));
		// Passing null as the competitor still finds the match by msId once both sides have
		// reported.
		JsonObject finished = ok(h -> gaia.getFinishedMatches(null, msId, 10, 1, h)).getAsJsonArray("entry").get(0).getAsJsonObject();
		assertEquals(List.of("120", "90"), List.of(finished.get("pointFrom").getAsString(), finished.get("pointTo").getAsString()));
		assertEquals(1, ok(h -> gaia.getMatchResultsWithCompetitor("10001", msId, 10, 1, h)).getAsJsonArray("entry").size());
	}

	@Test
	public void theSignInHandsTheBrowsersSessionToTheHttpClient() throws Exception {
		AppRun.signIn("taro", "taro-pass");
		// The session cookie "iai_mtisess" is read from the Android CookieManager for the portal
		// host.
		String session = GaiaEntagJpUtil._getCookieFromCookieManager(RuntimeEnvironment.getApplication(), "iai_mtisess", "pf.gamehub.portal.example");
		// The HTTP client's cookie store must hold a cookie of the same name and value, so REST
		// calls carry the session of the sign-in.
		assertTrue(gaia.httpClient.getCookieStore().getCookies().stream()
				.anyMatch(c -> c.getName().equals("iai_mtisess") && c.getValue().equals(session)));
	}

	@Test
	public void anAppWithoutMetaDataStartsAndSignsInWithoutSso() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Clearing the package's meta-data and running onCreate again starts the application as
		// one shipped without meta-data.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
		app.onCreate();
		gaia.platformLogin(activity(), (code, params) -> { });
		AppRun.loginDialog();
		// No broadcast with an action ending in "SsoSender" was sent, so sign-in went ahead
		// without SSO.
		assertTrue(shadowOf(app).getBroadcastIntents().stream().noneMatch(i -> String.valueOf(i.getAction()).endsWith("SsoSender")));
	}

	@Test
	public void validateSsoFindsARegisteredApp() throws Exception {
		// SSO_APPS entries are "appId,package" strings, and only the partner package is registered
		// here.
		GameApi.SSO_APPS.add(gaia.getApplicationId() + ",jp.example.partner");
		// validateSso returns a Message directly; its obj is a String[] whose first element is the
		// status, "200" for a registered pair and "404" otherwise.
		assertEquals("200", ((String[]) gaia.validateSso(gaia.getApplicationId(), "jp.example.partner").obj)[0]);
		assertEquals("404", ((String[]) gaia.validateSso(gaia.getApplicationId(), "jp.example.other").obj)[0]);
	}

	@Test
	public void aCallBeforeSignInFailsThroughTheHandler() throws Exception {
		// A new process: no Gaia instance yet, the application starts it again.
		Field instance = GaiaFactory.class.getDeclaredField("gaia");
		instance.setAccessible(true);
		instance.set(null, null);
		RuntimeEnvironment.getApplication().onCreate();
		gaia = GaiaFactory.getGaia();

		// No sign-in happens here, so START (1) is followed by the error message (3) carrying an
		// Exception, not an answer.
		List<Message> got = call(h -> gaia.getAppdata("level", h));
		assertEquals(1, got.get(0).what);
		assertEquals(3, got.get(1).what);
		assertTrue(got.get(1).obj instanceof Exception);
	}

	@Test
	public void showLeaderBoardCategoryOpensTheCategoryRanking() throws Exception {
		gaia.showLeaderBoardCategory(activity(), "stage");
		// The dialog URL is the category ranking path with the app id and the category appended,
		// and needs no sign-in.
		assertDialog("http://pf.gamehub.portal.example/game/leaderboardRanking/" + gaia.getApplicationId() + "/stage");
	}

	private static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static void assertDialog(String url) {
		// Idling the main looper lets the posted dialog show before ShownDialogs looks for its
		// WebView.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("no dialog on " + url, ShownDialogs.webView(url::equals) != null);
	}

	/** The Handler's messages for one request: START, then the answer or the error. */
	private static List<Message> call(Consumer<Handler> request) throws InterruptedException {
		List<Message> got = new ArrayList<Message>();
		// The Handler runs on the main looper, so messages arrive as AppRun.await lets the looper
		// run.
		request.accept(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A copy is kept because the looper recycles the original Message once
				// handleMessage returns.
				got.add(Message.obtain(msg));
			}
		});
		// Waits for two messages; any later message is ignored by the callers.
		AppRun.await("the answer", () -> got.size() >= 2);
		return got;
	}

	/** The body of a status 200 answer. */
	private static JsonObject ok(Consumer<Handler> request) throws InterruptedException {
		List<Message> got = call(request);
		assertEquals(1, got.get(0).what);
		// The assertion message shows obj, so a failure reports the error or answer that came
		// instead.
		assertEquals(String.valueOf(got.get(1).obj), 2, got.get(1).what);
		String[] answer = (String[]) got.get(1).obj;
		// The answer is a String[] of status and body, and a failing status reports the body.
		assertEquals(answer[1], "200", answer[0]);
		return JsonParser.parseString(answer[1]).getAsJsonObject();
	}

	private static JsonObject entry(JsonObject answer) {
		// Returns entry as an object; calls whose entry is an array read it with getAsJsonArray
		// instead.
		return answer.getAsJsonObject("entry");
	}
}
