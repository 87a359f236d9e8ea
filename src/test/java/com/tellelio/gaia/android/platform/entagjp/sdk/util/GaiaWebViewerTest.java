/*
 * Checks how GaiaWebViewer and GaiaSubWebViewer route links. The main viewer keeps portal links
 * and hands other hosts to the sub viewer by starting it with a url extra. The sub viewer keeps
 * outside links, sends portal links back to the main viewer and then finishes. The tests also
 * cover a login link, the header buttons and the menu, each on a viewer built by open().
 */
package com.tellelio.gaia.android.platform.entagjp.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;

import jp.ixtanor.android.app10078.AppRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GaiaWebViewerTest {

	private static final String OUTER = "http://news.example/article/1";
	private static final String MYPAGE = "http://gamehub.portal.example/member";

	private Gaia gaia;

	@Before
	public void setUp() throws Exception {
		AppRun.startServer();
		gaia = GaiaFactory.getGaia();
		// Clears the access-token flag so each test begins signed out, letting a login link bring
		// up the login dialog.
		gaia.setGotAccessToken(false);
	}

	@Test
	public void theMainViewerSendsOuterLinksToTheSubViewerAndTheSubViewerInnerLinksBack() throws Exception {
		GaiaWebViewer main = open(GaiaWebViewer.class, null);
		WebView page = main.findViewById(gaia.getResourceId("gaia_webview", "id"));
		assertEquals("http://gamehub.portal.example/", shadowOf(page).getLastLoadedUrl());
		// Returning false from shouldOverrideUrlLoading lets the WebView load the URL itself.
		// Returning true means the viewer took the link over, here by starting another activity.
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://gamehub.portal.example/jso/event"));
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, OUTER));
		Intent sub = AppRun.nextStartedActivity();
		assertEquals(GaiaSubWebViewer.class.getName(), sub.getComponent().getClassName());
		assertEquals(OUTER, sub.getStringExtra("url"));

		GaiaSubWebViewer subViewer = open(GaiaSubWebViewer.class, OUTER);
		WebView subPage = subViewer.findViewById(gaia.getResourceId("gaia_subwebview", "id"));
		assertEquals(OUTER, shadowOf(subPage).getLastLoadedUrl());
		assertFalse(shadowOf(subPage).getWebViewClient().shouldOverrideUrlLoading(subPage, "http://news.example/article/2"));
		assertTrue(shadowOf(subPage).getWebViewClient().shouldOverrideUrlLoading(subPage, "https://www.portal.example/help"));
		Intent back = AppRun.nextStartedActivity();
		assertEquals(GaiaWebViewer.class.getName(), back.getComponent().getClassName());
		assertEquals("https://www.portal.example/help", back.getStringExtra("url"));
		// After handing a portal link back, the sub viewer finishes itself.
		assertTrue(subViewer.isFinishing());
	}

	@Test
	public void aLinkToAnotherHostThatBeginsWithThePortalsNameGoesToTheSubViewer() throws Exception {
		GaiaWebViewer main = open(GaiaWebViewer.class, null);
		WebView page = main.findViewById(gaia.getResourceId("gaia_webview", "id"));
		// This host only begins with the portal host's name. The test requires that it be treated
		// as an outside host and sent to the sub viewer.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://gamehub.portal.example-fans.net/"));
		assertEquals(GaiaSubWebViewer.class.getName(), AppRun.nextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aLoginLinkSignsInThenOpensThePageInANewViewer() throws Exception {
		GaiaWebViewer main = open(GaiaWebViewer.class, null);
		WebView page = main.findViewById(gaia.getResourceId("gaia_webview", "id"));
		// The login link carries a url key that the viewer resolves to the member page, as the
		// next intent's extra shows.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "entag://login?url=gaia_mypage_url");
		WebView login = AppRun.loginDialog();
		AppRun.hand(login, AppRun.authorize(login, "hanako", "hanako-pass"));

		assertEquals("Hanako", gaia.getNickname());
		Intent next = AppRun.nextStartedActivity();
		assertEquals(GaiaWebViewer.class.getName(), next.getComponent().getClassName());
		assertEquals(MYPAGE, next.getStringExtra("url"));
		// The viewer that raised the login finishes, and the new viewer for the member page
		// replaces it.
		assertTrue(main.isFinishing());
	}

	@Test
	public void theHeaderAndMenuLoadWhatTheCodeSays() throws Exception {
		GaiaWebViewer main = open(GaiaWebViewer.class, MYPAGE);
		WebView page = main.findViewById(gaia.getResourceId("gaia_webview", "id"));
		main.findViewById(gaia.getResourceId("imv_gaia_gametop", "id")).performClick();
		assertEquals(MYPAGE, shadowOf(page).getLastLoadedUrl());
		main.findViewById(gaia.getResourceId("imv_gaia_logo", "id")).performClick();
		// The logo loads the portal root without a trailing slash, unlike the default page checked
		// in the first test.
		assertEquals("http://gamehub.portal.example", shadowOf(page).getLastLoadedUrl());
		// Clicks the menu item with id 1 through the shadow, without any menu being shown.
		shadowOf(main).clickMenuItem(1);
		assertEquals("http://pf.gamehub.portal.example/game/my", shadowOf(page).getLastLoadedUrl());
		main.findViewById(gaia.getResourceId("gaia_imv_return_game", "id")).performClick();
		assertTrue(main.isFinishing());
	}

	/**
	 * Adds the url extra only when one is given, so a null url opens the viewer on its default
	 * page, the portal top.
	 */
	private static <T extends Activity> T open(Class<T> viewer, String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), viewer);
		if (url != null) {
			intent.putExtra("url", url);
		}
		return Robolectric.buildActivity(viewer, intent).setup().get();
	}
}
