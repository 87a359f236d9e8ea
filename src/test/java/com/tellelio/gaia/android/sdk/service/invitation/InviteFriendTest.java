/*
 * Checks that the invite dialog's WebView client takes over the portal's finish URL. It reports
 * code 12 to the listener and shows the sent toast.
 */
package com.tellelio.gaia.android.sdk.service.invitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jp.ixtanor.android.app10078.R;
import jp.ixtanor.android.app10078.ShownDialogs;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendTest {

	private final Gaia gaia = GaiaFactory.getGaia();

	@Test
	public void theInviteDialogReportsCode12OnItsFinishUrl() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array lets the listener lambda store the code it receives.
		Integer[] code = new Integer[1];
		new InviteFriend().startInviteFriendDialog(activity, (c, params) -> code[0] = c);
		// Finds the shown dialog whose WebView loaded the invite URL with a query string.
		WebView web = ShownDialogs.webView(url -> url.startsWith(gaia.getFriendInviteUrl() + "?"));

		// The finish URL carries this application's id and the invite_member query.
		String finish = "http://pf.gamehub.portal.example/application/" + gaia.getApplicationId() + "?invite_member";
		// true means the client handled the URL itself instead of letting the WebView load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, finish));
		assertEquals(Integer.valueOf(12), code[0]);
		TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
		assertEquals(activity.getString(R.string.invite_friend_has_been_sent_message), text.getText().toString());
	}
}
