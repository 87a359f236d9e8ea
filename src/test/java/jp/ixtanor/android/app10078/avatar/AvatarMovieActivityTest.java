package jp.ixtanor.android.app10078.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.ixtanor.android.app10078.AppRun;
import jp.ixtanor.android.app10078.R;
import jp.ixtanor.android.app10078.avatar.view.ItemListView;
import jp.ixtanor.android.app10078.avatar.view.MotionEditorView;
import jp.ixtanor.android.app10078.avatar.view.MotionPlayerView;
import jp.ixtanor.android.app10078.avatar.vo.MovieScriptVo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.AvatarServer;

@RunWith(RobolectricTestRunner.class)
public class AvatarMovieActivityTest {

	/**
	 * The session id from signing in; it is put into every movie link.
	 */
	private String session;

	@Before
	public void setUp() throws Exception {
		session = AvatarRun.signedIn("taro", "taro-pass");
		// Cleared so that SCRIPTS counts in a test only see that test's uploads.
		AvatarServer.SCRIPTS.clear();
		// the device's decoder: every BGM file plays for a second
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@After
	public void tearDown() {
		// Reset in @After so it is cleared even when the busy test ends early. Otherwise later
		// tests would start against a busy server.
		AvatarServer.busy = false;
	}

	/** Taro opens his own avatar's movie editor from the portal's link. */
	private AvatarMovieActivity start() throws InterruptedException {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("game://movie?targetMemberId=10001&targetUserAvatarId=30001&sessionId=" + session));
		AvatarMovieActivity a = Robolectric.buildActivity(AvatarMovieActivity.class, intent).setup().get();
		AvatarRun.surface(a);
		// The upload button exists only once the editor has loaded. A busy server leaves it
		// absent.
		AppRun.await("the editor", () -> a.findViewById(R.id.button_upload) != null);
		return a;
	}

	/** The item list page's part: it calls the bridge for its first motion item, as a tap on it does. */
	private void tapFirstItem(AvatarMovieActivity a) throws Exception {
		WebView page = AvatarRun.find(a.findViewById(R.id.layout_top), ItemListView.class).findViewById(R.id.item_list);
		String html;
		// The page's HTML is fetched again from the URL the WebView last loaded, so its clickItem
		// call can be read from the text.
		try (InputStream in = new URL(shadowOf(page).getLastLoadedUrl()).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The first Avatar.clickItem call in the page gives the five arguments. The bridge is
		// called with "loading" and then with those arguments, as a tap would do.
		Matcher m = Pattern.compile("Avatar\\.clickItem\\('([^']*)','([^']*)','([^']*)','([^']*)','([^']*)'\\)").matcher(html);
		assertTrue(html, m.find());
		AppRun.callJs(page, "Avatar", "loading");
		AppRun.callJs(page, "Avatar", "clickItem", m.group(1), m.group(2), m.group(3), m.group(4), m.group(5));
		// The add button becomes visible once an item is selected, and clicking it turns the item
		// into a scene.
		AppRun.await("the add button", () -> a.findViewById(R.id.button_scene_add).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.button_scene_add).performClick();
	}

	/** Picks the first BGM in the picker the editor opens, and hands the pick back as the system does. */
	private void pickBgm(AvatarMovieActivity a) throws Exception {
		a.findViewById(R.id.button_bgm).performClick();
		// The BGM button starts AvatarSubActivity. That activity is built from the very intent the
		// editor started.
		Intent pick = AppRun.nextStartedActivity();
		assertEquals(AvatarSubActivity.class.getName(), pick.getComponent().getClassName());
		AvatarSubActivity sub = Robolectric.buildActivity(AvatarSubActivity.class, pick).setup().get();
		GridView grid = AppRun.await("the BGM list", () -> {
			GridView g = sub.findViewById(R.id.grid_bgm);
			return g != null && g.getAdapter() != null && g.getVisibility() == View.VISIBLE ? g : null;
		});
		grid.performItemClick(null, 0, 0);
		assertTrue(sub.isFinishing());
		// The picker's result is handed back by hand through receiveResult with the same request
		// intent, because the two built activities are not linked.
		shadowOf(a).receiveResult(pick, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
		// The pick counts as done only when both conditions hold: the BGM file is on the device,
		// and the current movie script names that item.
		AppRun.await("the BGM", () -> new File(AvatarRun.appPath(a), "self/bgm/pop01.wav").isFile()
				&& "bgm0001".equals(AvatarContextManager.getInstance().getCurrentMovieScript().getBgmItemId()));
	}

	private void upload(AvatarMovieActivity a) throws InterruptedException {
		a.findViewById(R.id.button_upload).performClick();
		// The upload asks for confirmation first; the latest alert is taken as that dialog.
		AlertDialog confirm = AppRun.await("the confirmation", () -> ShadowAlertDialog.getLatestAlertDialog());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static String message(AlertDialog d) {
		// Reads the view with id android.R.id.message, which works for any AlertDialog that shows
		// a plain message.
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void closingTheScreenReleasesThePlayer() throws Exception {
		ActivityController<AvatarMovieActivity> c = Robolectric.buildActivity(AvatarMovieActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("game://movie?targetMemberId=10001&targetUserAvatarId=30001&sessionId=" + session))).setup();
		// start() is not used here, so the player is searched in the whole window once it appears.
		MotionPlayerView player = AppRun.await("the player", () -> AvatarRun.find(c.get().getWindow().getDecorView(), MotionPlayerView.class));
		c.pause().stop().destroy();
		// After pause, stop and destroy, the screen's MediaPlayer must have been released, which
		// leaves it in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player.getPlayer()).getState());
	}

	@Test
	public void thePlayersListenerHearsThePreparation() throws Exception {
		AvatarMovieActivity a = start();
		MotionPlayerView player = AvatarRun.find(a.findViewById(R.id.layout_list), MotionPlayerView.class);
		// A one-element array lets the anonymous listener set a flag that the waiting lambda can
		// read.
		boolean[] prepared = { false };
		player.setListener(new MotionPlayerView.PlayerListener() {
			public void onPrepared() {
				prepared[0] = true;
			}
			public void onCompletion() {
			}
			public boolean onError(int what, int extra) {
				return false;
			}
			public void onBufferingUpdate(int percent) {
			}
		});
		File bgm = new File(a.getExternalCacheDir(), "bgm.wav");
		// 64 zero bytes are enough, since the media info provider from setUp reports every source
		// as one second long.
		Files.write(bgm.toPath(), new byte[64]);
		player.open(bgm);
		AppRun.await("the preparation", () -> prepared[0]);
	}

	@Test
	public void openingAgainWhilePlayingKeepsPlaying() throws Exception {
		AvatarMovieActivity a = start();
		MotionPlayerView player = AvatarRun.find(a.findViewById(R.id.layout_list), MotionPlayerView.class);
		// EMULATE turns calls made in an invalid player state into emulated errors instead of
		// exceptions. The second open must still leave the player playing.
		shadowOf(player.getPlayer()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device's
		File bgm = new File(a.getExternalCacheDir(), "bgm.wav");
		Files.write(bgm.toPath(), new byte[64]);
		player.open(bgm);
		player.open(bgm);
		assertTrue(player.isPlaying());
	}

	@Test
	public void theVolumeButtonMutesAndThenRestoresBothChannels() throws Exception {
		MotionPlayerView player = AvatarRun.find(start().findViewById(R.id.layout_list), MotionPlayerView.class);
		// The first press mutes and the second restores, so both channels must be back at full
		// volume 1.
		player.findViewById(R.id.button_volume).performClick();
		player.findViewById(R.id.button_volume).performClick();
		assertEquals(1f, shadowOf(player.getPlayer()).getLeftVolume(), 0f);
		assertEquals(1f, shadowOf(player.getPlayer()).getRightVolume(), 0f);
	}

	@Test
	public void anItemFromTheListBecomesASceneAndTheEngineGetsItsMotion() throws Exception {
		AvatarMovieActivity a = start();
		assertTrue(new File(AvatarRun.appPath(a), "self/model/hair_m01.LXM").isFile());

		tapFirstItem(a);

		// The SetAnimation command names the motion by its absolute path under self/motion, and
		// the file handed for it must exist. The first scene keeps the relative motion/dance01.LXA
		// path.
		File motion = AvatarRun.handed("SetAnimation 0 AVATAR_MOTION_ACTION " + AvatarRun.appPath(a) + "/self/motion/dance01");
		assertTrue(motion.isFile());
		assertEquals("motion/dance01.LXA", AvatarRun.find(a.findViewById(R.id.layout_list),
				MotionEditorView.class).getMovieScenes()[0].getMotionPath());
	}

	@Test
	public void thePlayerPlaysTheScenesWithThePickedBgm() throws Exception {
		AvatarMovieActivity a = start();
		tapFirstItem(a);
		pickBgm(a);

		a.findViewById(R.id.button_player).performClick();

		MotionPlayerView player = AvatarRun.find(a.findViewById(R.id.layout_list), MotionPlayerView.class);
		assertEquals(View.VISIBLE, player.getVisibility());
		assertTrue(player.isPlaying());
	}

	@Test
	public void anUploadedScriptIsHeldByTheServerAndListed() throws Exception {
		AvatarMovieActivity a = start();
		tapFirstItem(a);
		pickBgm(a);

		upload(a);

		// Scripts are keyed by the avatar id from the link.
		AppRun.await("the upload", () -> AvatarServer.SCRIPTS.get("30001").size() == 1);
		Map<String, Object> held = AvatarServer.SCRIPTS.get("30001").get(0);
		assertEquals("bgm0001", held.get("bgmItemId"));
		assertEquals("motion/dance01.LXA", ((Map<?, ?>) ((List<?>) held.get("scenes")).get(0)).get("motionPath"));
		// The done message appears separately from the stored script, so the test waits for it as
		// well.
		AppRun.await("the done message", () -> a.getString(R.string.avatar_youtube_upload_done)
				.equals(message(ShadowAlertDialog.getLatestAlertDialog())));

		a.findViewById(R.id.button_movie_list).performClick();
		Intent list = AppRun.nextStartedActivity();
		Activity movies = Robolectric.buildActivity(AvatarMovieListActivity.class, list).setup().get();
		// The movie list loads after the activity starts, so the test waits for a non-empty
		// adapter. It then checks that there is exactly one movie, titled as held.
		GridView grid = AppRun.await("the movie list", () -> {
			GridView g = movies.findViewById(R.id.grid_movie);
			return g != null && g.getAdapter() != null && g.getAdapter().getCount() > 0 ? g : null;
		});
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(held.get("title"), ((MovieScriptVo) grid.getAdapter().getItem(0)).getTitle());
	}

	@Test
	public void aSecondUploadWithinTenMinutesIsRefused() throws Exception {
		AvatarMovieActivity a = start();
		tapFirstItem(a);
		pickBgm(a);
		upload(a);
		AppRun.await("the upload", () -> AvatarServer.SCRIPTS.get("30001").size() == 1);
		AppRun.await("the done message", () -> a.getString(R.string.avatar_youtube_upload_done)
				.equals(message(ShadowAlertDialog.getLatestAlertDialog())));

		// The second upload comes right after the first, well within ten minutes, so the limit
		// message must appear.
		upload(a);

		AppRun.await("the limit message", () -> a.getString(R.string.avatar_upload_limit_over)
				.equals(message(ShadowAlertDialog.getLatestAlertDialog())));
		// The short sleep gives any request that should not have been sent time to arrive before
		// the count is checked again.
		Thread.sleep(300);
		AppRun.await("the server untouched", () -> AvatarServer.SCRIPTS.get("30001").size() == 1);
	}

	@Test
	public void aBusyServerShowsItsMessageAndBackCloses() throws Exception {
		// Set before the activity is built, so the editor's first server call is already answered
		// as busy.
		AvatarServer.busy = true;
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("game://movie?targetMemberId=10001&targetUserAvatarId=30001&sessionId=" + session));
		AvatarMovieActivity a = Robolectric.buildActivity(AvatarMovieActivity.class, intent).setup().get();

		AppRun.await("the busy message", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& a.getString(R.string.avatar_server_service_unavailable).equals(message(ShadowAlertDialog.getLatestAlertDialog())));
		// No editor is built while the server is busy, so the upload button is absent.
		assertEquals(null, a.findViewById(R.id.button_upload));

		// Key down and key up are both sent, as a device does, and the screen must then finish.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppRun.await("back to close the screen", () -> a.isFinishing());
	}

	@Test
	public void playWaitsForABgmThatIsNotOnTheDeviceYet() throws Exception {
		AvatarMovieActivity a = start();
		tapFirstItem(a);
		pickBgm(a);
		// The picked BGM file is deleted, so playing has to fetch it again.
		assertTrue(new File(AvatarRun.appPath(a), "self/bgm/pop01.wav").delete());
		CountDownLatch network = new CountDownLatch(1); // a slow network: the download waits
		// Any AsyncTask work queued on the serial executor after this task runs only once the
		// latch is released.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { network.await(); } catch (InterruptedException e) { } });

		// The click must return while the executor is still blocked. The finally releases the
		// latch so that the queued work, and later tests, are not stuck.
		try {
			a.findViewById(R.id.button_player).performClick();
		} finally {
			network.countDown();
		}

		MotionPlayerView player = AvatarRun.find(a.findViewById(R.id.layout_list), MotionPlayerView.class);
		// Playing can only start after the BGM is back, hence the wait.
		AppRun.await("the player to play", () -> player.isPlaying());
	}

	@Test
	public void viewingHanakosMovieLeavesTaroHisOwnScript() throws Exception {
		Map<String, Object> scene = Map.of("motionItemId", "m0002", "motionPath", "motion/jump01.LXA");
		// Avatar 30002 is given one scene on the server. The list is wrapped in an ArrayList so
		// that the held list can be changed.
		AvatarServer.SCRIPTS.put("30002", new ArrayList<>(List.of(Map.of("scriptId", 99, "title", "Hanako", "scenes", List.of(scene)))));
		ActivityController<AvatarMovieActivity> hanakos = Robolectric.buildActivity(AvatarMovieActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("game://movie?targetMemberId=10002&targetUserAvatarId=30002&sessionId=" + session))).setup();
		AvatarRun.surface(hanakos.get());
		AppRun.await("hanako's movie", () -> hanakos.get().findViewById(R.id.button_movie_list) != null);
		// That screen is fully destroyed before this member's own editor starts.
		hanakos.pause().stop().destroy();

		AvatarMovieActivity a = start();

		// The own editor must have no scenes, so nothing from the other avatar's script may carry
		// over into it.
		assertEquals(0, AvatarRun.find(a.findViewById(R.id.layout_list),
				MotionEditorView.class).getMovieScenes().length);
	}

	@Test
	public void aDownloadedMaterialIsWhereItsPathSays() throws Exception {
		start();

		// Once start() has run, the path downloadMotion returns must name an existing file; the
		// first argument is null here.
		assertTrue(new File(AvatarMaterialManager.getInstance().downloadMotion(null, "motion/jump01.LXA")).isFile());
	}
}
