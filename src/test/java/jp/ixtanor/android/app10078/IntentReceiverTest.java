/*
 * Checks that opening a push with a url starts UANoticeActivity, whose dialog loads that url in a
 * WebView and finishes the activity when its close control is clicked. The push is delivered, the
 * activity start it causes is taken from AppRun, and that intent is used to build the activity.
 * The shown dialog's views are then walked by position.
 */
package jp.ixtanor.android.app10078;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.urbanairship.push.PushManager;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.ixtanor.android.app10078.uanotice.UANoticeActivity;

@RunWith(RobolectricTestRunner.class)
public class IntentReceiverTest {

	@Test
	public void anOpenedPushShowsItsUrlInTheNoticeDialogUntilClosed() throws Exception {
		String url = "http://gamehub.portal.example/info/notice?id=7";
		PushManager.shared().deliver(PushManager.ACTION_NOTIFICATION_OPENED, Map.of("url", url));

		Intent started = AppRun.nextStartedActivity();
		assertEquals(UANoticeActivity.class.getName(), started.getComponent().getClassName());
		UANoticeActivity notice = Robolectric.buildActivity(UANoticeActivity.class, started).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The content holds one viewer layout: child 0 is the close control and child 1 the
		// WebView. The casts and indexes here break if that order changes.
		ViewGroup layout = (ViewGroup) dialog.findViewById(android.R.id.content);
		ViewGroup viewer = (ViewGroup) layout.getChildAt(0);
		assertEquals(url, shadowOf((WebView) viewer.getChildAt(1)).getLastLoadedUrl());

		viewer.getChildAt(0).performClick(); // close
		assertTrue(notice.isFinishing());
	}
}
