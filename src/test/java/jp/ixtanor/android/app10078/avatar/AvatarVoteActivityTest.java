package jp.ixtanor.android.app10078.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import jp.ixtanor.android.Avatar3D.SMS.ShadowSMS;
import jp.ixtanor.android.app10078.AppRun;
import jp.ixtanor.android.app10078.R;
import jp.ixtanor.android.app10078.UploadPicturePreviewActivity;
import jp.ixtanor.android.app10078.avatar.view.AbstractAvatarGLSurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AvatarServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowScanningMediaScanner.class })
public class AvatarVoteActivityTest {

	// The iai_mtisess cookie value from sign-in, passed as sessionId in the URIs built by hand
	// below.
	private String session;

	@Before
	public void setUp() throws Exception {
		session = AvatarRun.signedIn("taro", "taro-pass");
		// Cleared for each test so that VOTES.size() == 1 means exactly this test's vote.
		AvatarServer.VOTES.clear();
	}

	private AvatarVoteActivity start(Intent intent) {
		return Robolectric.buildActivity(AvatarVoteActivity.class, intent).setup().get();
	}

	/** Taro follows his portal page's link to Hanako's avatar (30002); the OS hands it to the vote screen. */
	private AvatarVoteActivity startOnHanako() throws Exception {
		WebView web = AppRun.openPortal().findViewById(R.id.mygamewebview);
		// The link is taken from the member page's HTML; [^"]* runs up to the attribute's closing
		// quote, so link.group() is the whole URI with its query.
		Matcher link = Pattern.compile("game://vote\\?targetMemberId=10002[^\"]*").matcher(AppRun.page("http://gamehub.portal.example/member", web));
		assertTrue(link.find());
		// Handing the URL to the page's own WebViewClient is what a tap on the link does; the
		// client is expected to start an activity with it as data.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group());
		Intent intent = AppRun.nextStartedActivity();
		assertEquals(Uri.parse(link.group()), intent.getData());
		assertEquals(AvatarVoteActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
		AvatarVoteActivity a = start(intent);
		AvatarRun.surface(a);
		AppRun.await("the vote panel", () -> a.findViewById(R.id.button_vote_kawaii).isShown());
		return a;
	}

	@Test
	public void aSecondVoteSendsOnlyItsOwnType() throws Exception {
		AvatarVoteActivity a = startOnHanako();
		a.findViewById(R.id.button_vote_unique).performClick();
		AppRun.await("the vote", () -> AvatarServer.VOTES.size() == 1);

		a.findViewById(R.id.button_vote_kawaii).performClick();
		String second = AppRun.await("the second vote", () -> {
			// Raw request lines are scanned rather than VOTES, so the second vote request is
			// caught whether or not the server records it; the filtering runs on a copy of
			// REQUESTS.
			List<String> votes = new ArrayList<>(StandInServer.REQUESTS).stream().filter(r -> r.contains("/avatar/vote?")).collect(Collectors.toList());
			return votes.size() < 2 ? null : votes.get(1);
		});
		// The second request must name only kawaii; a leftover unique from the first click fails
		// the contains check.
		assertTrue(second, second.endsWith("&voteType=kawaii") && !second.contains("unique"));
	}

	@Test
	public void comeOnSetsTheSecondAvatarUp() throws Exception {
		startOnHanako().findViewById(R.id.button_comeon).performClick();
		AppRun.await("the second avatar's setup", () -> !ShadowSMS.calls("SetupAvatar 1").isEmpty());
	}

	@Test
	public void theShakeListenerFollowsPausesBeforeAndAfterTheSurface() throws Exception {
		ActivityController<AvatarVoteActivity> c = Robolectric.buildActivity(AvatarVoteActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("game://vote?targetMemberId=10002&targetUserAvatarId=30002&tokenId=t1&sessionId=" + session))).setup();
		AppRun.await("the avatar view", () -> AvatarRun.find(c.get().getWindow().getDecorView(), AbstractAvatarGLSurfaceView.class));
		// The test pauses and resumes once before the surface exists and once after it. It then
		// creates the surface a second time while resumed. After the final pause no sensor
		// listener may remain, in whatever order the shake listener was registered.
		c.pause().resume();

		AbstractAvatarGLSurfaceView gl = AvatarRun.surface(c.get());
		c.pause().resume();
		gl.onSurfaceCreated(null, null);
		c.pause();
		assertTrue(shadowOf((SensorManager) c.get().getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
	}

	@Test
	public void thePortalsLinkOpensTheTargetWhoseEquipAndMaterialsGoToTheEngine() throws Exception {
		AvatarVoteActivity a = startOnHanako();

		// The logged call splits on spaces, e.g. [ChangeItem, 0, ITEM_TYPE_HAR,
		// <files>/self/model/hair_f01.LXM, <files>/self/texture/hair_f01.dds], so index 3 is the
		// model and index 4 the texture; this holds only while the storage path has no spaces.
		String[] hair = ShadowSMS.calls("ChangeItem 0 ITEM_TYPE_HAR").get(0).split(" ");
		File self = new File(AvatarRun.appPath(a), "self");
		assertEquals(new File(self, "model/hair_f01.LXM").getPath(), hair[3]);
		assertEquals(new File(self, "texture/hair_f01.dds").getPath(), hair[4]);
		assertTrue(new File(hair[3]).isFile() && new File(hair[4]).isFile());
		assertTrue(AvatarRun.handed("ChangeBody 0").isFile());
		assertTrue(AvatarRun.handed("SetAnimation 0 AVATAR_MOTION_ACTION").isFile());
	}

	@Test
	public void aVoteReachesTheServerAndASecondOneIsWarned() throws Exception {
		AvatarVoteActivity a = startOnHanako();

		a.findViewById(R.id.button_vote_unique).performClick();
		AppRun.await("the vote", () -> AvatarServer.VOTES.size() == 1);
		// A recorded vote has three fields; when joined, 10002 is the target from the link and
		// unique comes from the button.
		assertEquals("10001 10002 unique", String.join(" ", AvatarServer.VOTES.get(0)));
		// handed matches on a prefix, so this requires an action animation taken from the material
		// directory under the app's external files dir.
		assertTrue(AvatarRun.handed("SetAnimation 0 AVATAR_MOTION_ACTION " + a.getExternalFilesDir(null) + "/material/").isFile());

		a.findViewById(R.id.button_vote_kawaii).performClick();
		AppRun.await("the warning", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& a.getString(R.string.avatar_avavote_done_warn).equals(((TextView) ShadowAlertDialog.getLatestAlertDialog()
						.findViewById(android.R.id.message)).getText().toString()));
		// Still one recorded vote, so the warned click added none.
		assertEquals(1, AvatarServer.VOTES.size());
	}

	@Test
	public void comeOnShowsTheMembersOwnAvatarBeside() throws Exception {
		AvatarVoteActivity a = startOnHanako();

		a.findViewById(R.id.button_comeon).performClick();
		// Slot 1's hair is hair_m01, unlike the target's hair_f01 in slot 0, which tells the
		// member's own avatar apart.
		String[] hair = AppRun.await("taro's avatar", () -> ShadowSMS.calls("ChangeItem 1 ITEM_TYPE_HAR").isEmpty() ? null
				: ShadowSMS.calls("ChangeItem 1 ITEM_TYPE_HAR").get(0)).split(" ");
		assertEquals(new File(AvatarRun.appPath(a), "self/model/hair_m01.LXM").getPath(), hair[3]);
		assertTrue(new File(hair[3]).isFile());
	}

	@Test
	public void thePictureGoesToThePreview() throws Exception {
		AvatarVoteActivity a = startOnHanako();

		a.findViewById(R.id.button_picture).performClick();
		Intent preview = AppRun.nextStartedActivity();
		assertEquals(UploadPicturePreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals("image/jpeg", preview.getType());
		assertEquals(preview.getData().getLastPathSegment(), preview.getStringExtra("file_name"));
		// ShadowSMS writes a real image at the path TakePicture was given, so isFile shows the app
		// asked for a writable location.
		assertTrue(AvatarRun.handed("TakePicture").isFile());
	}

	@Test
	public void aMissingParameterShowsTheMessageAndReportsIt() throws Exception {
		AvatarServer.REPORTS.clear();
		AvatarVoteActivity a = start(new Intent(Intent.ACTION_VIEW, Uri.parse("game://vote?targetMemberId=10002&sessionId=" + session)));

		AlertDialog error = AppRun.await("the error", () -> ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(((TextView) error.findViewById(android.R.id.message)).getText().toString()
				.contains(a.getString(R.string.avatar_not_found_intent_data)));
		assertEquals(null, AvatarRun.find(a.getWindow().getDecorView(), android.opengl.GLSurfaceView.class));

		error.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppRun.await("the report", () -> AvatarServer.REPORTS.size() == 1);
		// Only the report's two ends are fixed: the leading error tag, and the trailing 10001 with
		// the code naming the missing targetUserAvatarId.
		assertTrue(AvatarServer.REPORTS.get(0), AvatarServer.REPORTS.get(0).startsWith("error ")
				&& AvatarServer.REPORTS.get(0).endsWith(" 10001 AAA300:targetUserAvatarId,"));
	}
}
