package jp.ixtanor.android.app10078.sysactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;

import com.tellelio.gaia.android.platform.entagjp.sdk.util.GaiaEntagJpUtil;
import com.tellelio.gaia.android.sdk.KeyManager;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.util.CryptUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.ixtanor.android.app10078.AppRun;
import standin.GameApi;

/** The mall deep link: the partner is checked with the server and started with this app's session. */
@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {
	/** A partner app, registered with the stand-in server for SSO. */
	private static final String PARTNER = "jp.example.partnergame";

	@Before
	public void setUp() throws Exception {
		AppRun.startServer();
		GameApi.SSO_APPS.add("20001," + PARTNER);
	}

	@Test
	public void theMallLinkStartsTheRegisteredPartnerWithTheSession() throws Exception {
		AppRun.signIn("taro", "taro-pass");
		String session = GaiaEntagJpUtil._getCookieFromCookieManager(RuntimeEnvironment.getApplication(), "iai_mtisess",
				"pf.gamehub.portal.example");
		// The cookie's domain is .portal.example, so the WebView shows it to the mall host too; Robolectric's
		// cookie store keeps it per host, so the browser's part is done here.
		CookieManager.getInstance().setCookie("https://www.portal.example/", "iai_mtisess=" + session);

		Robolectric.buildActivity(TopActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("ixtanor://app10078.mall.app.ixtanor.jp/CallbackWithSession/20001/" + PARTNER + "/production/"))).setup();

		Intent partner = AppRun.nextStartedActivity();
		assertEquals(new ComponentName(PARTNER, "com.tellelio.gaia.android.sdk.GaiaLoginViewer"), partner.getComponent());
		assertTrue(partner.getBooleanExtra(TopActivity.EXTRA_IAI_FROM_APP10078, false));
		assertEquals("production", partner.getStringExtra(TopActivity.EXTRA_IAI_ENVIRONMENT));
		// The partner decrypts under its own package name with the mall vector, not with the SSO one.
		byte[] sealed = partner.getByteArrayExtra(TopActivity.EXTRA_IAI_MTISESS);
		assertEquals(session, CryptUtils._decrypt(sealed, PARTNER, GaiaFactory.getGaia().getMallInitialVector()));
		assertNotEquals(session, CryptUtils._decrypt(sealed, PARTNER, KeyManager._getInstance()._goGetSsoVector()));
	}
}
