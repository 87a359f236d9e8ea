/*
 * Runs the single sign-on path in which the market app hands over its session. A market package at
 * the minimum version is installed, so platformLogin starts SsoActivity, which asks the market app
 * through a callback URI. The test then answers as the market app would, with the session
 * encrypted under this package's key and the shop initial vector, delivered to GaiaLoginViewer.
 * The forwarded intent reaches the running SsoActivity, an offer dialog appears, and accepting it
 * completes a login as member 10001 with partner site P001.
 */
package com.tellelio.gaia.android.platform.entagjp.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.content.pm.PackageInfo;
import android.util.Base64;

import com.qualefen.tap.util.CipherUtil;
import com.tellelio.gaia.android.platform.entagjp.sdk.util.QualefenUtils;
import com.tellelio.gaia.android.sdk.GaiaLoginViewer;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.util.CryptUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.ixtanor.android.app10078.AppRun;
import jp.ixtanor.android.app10078.R;
import jp.ixtanor.android.app10078.RealSleepClock;
import standin.StandInServer;

/** The market app hands its session: SsoActivity asks it, it answers through GaiaLoginViewer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class SsoActivityTest {
	private Context app;

	@Before
	public void setUp() throws Exception {
		AppRun.startServer();
		app = RuntimeEnvironment.getApplication();
		// The package name and version code make the market app look installed at its minimum
		// version, so the login goes through SsoActivity rather than the broadcast between games.
		PackageInfo market = new PackageInfo();
		market.packageName = QualefenUtils.QUALEFEN_APL_PACKAGE;
		market.versionCode = QualefenUtils.QUALEFEN_APL_MIN_VERSION;
		shadowOf(app.getPackageManager()).installPackage(market);
	}

	@Test
	public void theMarketsSessionIsOfferedAndTheAppSignsInWithIt() throws Exception {
		// Registers the session so that the server resolves it to member 10001; the final member
		// id check depends on this mapping.
		StandInServer.SESSIONS.put("shop-session", StandInServer.MEMBERS.get("10001"));
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array lets the lambda store the result code, because a lambda can only
		// capture effectively final locals.
		Integer[] result = new Integer[1];
		GaiaFactory.getGaia().platformLogin(act, (code, params) -> result[0] = code);

		Intent sso = AppRun.nextStartedActivity();
		assertEquals(SsoActivity.class.getName(), sso.getComponent().getClassName());
		ActivityController<SsoActivity> ssoActivity = Robolectric.buildActivity(SsoActivity.class, sso).setup();
		Intent ask = AppRun.nextStartedActivity();
		assertEquals("qualefen://M00001.qualefen.com/CallbackWithSession/" + app.getString(R.string.application_siteid) + "/-/1/",
				ask.getDataString());

		// The market app answers: GaiaLoginViewer by class name, the session encrypted under this package.
		Intent answer = new Intent(Intent.ACTION_VIEW).setClassName(app.getPackageName(), GaiaLoginViewer.class.getName());
		answer.putExtra(QualefenUtils.EXTRA_IAI_FROM_M00001, true);
		// The extra holds raw bytes: the encrypted text is Base64-decoded with NO_WRAP before it
		// is put into the intent.
		answer.putExtra("jp.co.velmetia.sci.iai.IAI_MTISESS", Base64.decode(CipherUtil.encrypt("shop-session",
				CryptUtils._getKeyString(app.getPackageName()), GaiaFactory.getGaia().getShopInitialVector()), Base64.NO_WRAP));
		answer.putExtra("jp.co.velmetia.sci.iai.PARTNER_SITE_ID", "P001");
		Robolectric.buildActivity(GaiaLoginViewer.class, answer).setup();
		Intent forwarded = AppRun.nextStartedActivity();
		assertEquals(SsoActivity.class.getName(), forwarded.getComponent().getClassName());
		// singleTask: the running SsoActivity gets it; it finishes, and the host destroys it.
		ssoActivity.newIntent(forwarded);
		assertEquals(true, ssoActivity.get().isFinishing());
		ssoActivity.pause().stop().destroy();

		AlertDialog offer = AppRun.await("the offer", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog extends AlertDialog, so the instanceof check skips any progress
			// dialog shown in the meantime and keeps waiting for the real offer.
			return d != null && d.isShowing() && !(d instanceof ProgressDialog) ? d : null;
		});
		assertEquals(app.getString(R.string.sso_shop_tilte), shadowOf(offer).getTitle().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		WebView login = AppRun.loginDialog();
		AppRun.hand(login, AppRun.authorize(login, null, null));
		AppRun.await("the login", () -> result[0] != null);
		// The callback must report code 2; the value is boxed to match the Integer that the lambda
		// stored.
		assertEquals(Integer.valueOf(2), result[0]);
		assertEquals("10001", GaiaFactory.getGaia().getMemberId());
		assertEquals("P001", GaiaFactory.getGaia().getPsid());
	}
}
