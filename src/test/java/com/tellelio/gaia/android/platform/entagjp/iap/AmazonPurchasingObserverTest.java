/*
 * Drives in-app purchases from the coin shop page opened in GaiaWebViewer, calling the page's
 * JavaScript handler as the shop page would. It then checks the orders kept in shared preferences,
 * the coins SettleServer granted to member 10001, and the page loaded afterwards. Without a shadow
 * the purchase fails. ShadowPaidPurchasingManager makes it succeed with a consumable receipt
 * posted to the main looper.
 */
package com.tellelio.gaia.android.platform.entagjp.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.amazon.inapp.purchasing.ShadowPaidPurchasingManager;
import com.tellelio.gaia.android.platform.entagjp.sdk.util.GaiaWebViewer;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import jp.ixtanor.android.app10078.AppRun;
import jp.ixtanor.android.app10078.GameWebViewer;
import jp.ixtanor.android.app10078.R;
import standin.SettleServer;

/** Amazon in-app purchase from a page of the Gaia viewer in the Amazon build: run with -Ddl.market=amazon. */
@RunWith(RobolectricTestRunner.class)
public class AmazonPurchasingObserverTest {

	private static final String SHOP = "http://settle.gamehub.portal.example/smp/qualefen_smart_iab_coin.do";

	private Application app;

	@Before
	public void setUp() throws Exception {
		AppRun.startServer();
		app = RuntimeEnvironment.getApplication();
		// Coins are cleared so that a grant left by an earlier test cannot satisfy this test's
		// checks.
		SettleServer.COINS.clear();
	}

	@Test
	public void unpaidPurchaseStoresNothingAndGrantsNoCoin() throws Exception {
		WebView page = shop();
		// offer[0] is passed as the order and offer[1] as the item; the item reappears in the
		// completion URL asserted below.
		String[] offer = AppRun.offer(SHOP, page, "jsEventHandler4Amazon.doInAppPurchasing");
		AppRun.callJs(page, "jsEventHandler4Amazon", "doInAppPurchasing", offer[0], offer[1]);
		// The log line is the only sign of completion to wait for, because a failed purchase
		// stores no order and grants no coin.
		AppRun.await("the purchase answer", () -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("Failed purchase")));

		assertNull(AmazonUtil.getFromSharedPreferences(app, "amazonOrders"));
		assertNull(SettleServer.COINS.get("10001"));
		assertEquals("http://settle.gamehub.portal.example/smp/qualefen_smart_iap_coin_complete.do?sdk_iap_item_id=" + offer[1],
				shadowOf(page).getLastLoadedUrl());
	}

	@Test
	@Config(shadows = ShadowPaidPurchasingManager.class)
	public void paidPurchaseGrantsTheCoinsAndEmptiesTheStore() throws Exception {
		WebView page = shop();
		String[] offer = AppRun.offer(SHOP, page, "jsEventHandler4Amazon.doInAppPurchasing");
		AppRun.callJs(page, "jsEventHandler4Amazon", "doInAppPurchasing", offer[0], offer[1]);

		AppRun.await("the coins", () -> SettleServer.COINS.get("10001"));
		// The granted amount must equal the amount SettleServer lists for the bought item.
		assertEquals(SettleServer.ITEMS.get(offer[1]), SettleServer.COINS.get("10001"));
		AppRun.await("the store emptied", () -> AmazonUtil.getFromSharedPreferences(app, "amazonOrders") == null);
	}

	@Test
	@Config(shadows = ShadowPaidPurchasingManager.class)
	public void aGrantTheServerRefusesKeepsTheReceipt() throws Exception {
		WebView page = shop();
		String[] offer = AppRun.offer(SHOP, page, "jsEventHandler4Amazon.doInAppPurchasing");
		// An order id the shop never issued makes the grant fail, so the receipt must stay stored
		// and no coin may be granted.
		AppRun.callJs(page, "jsEventHandler4Amazon", "doInAppPurchasing", "an-order-the-shop-never-opened", offer[1]);

		String kept = AppRun.await("the receipt kept", () -> AmazonUtil.getFromSharedPreferences(app, "amazonOrders"));
		assertTrue(kept, kept.contains("\"entagOrderId\":\"an-order-the-shop-never-opened\""));
		assertNull(SettleServer.COINS.get("10001"));
	}

	/** Signs in, and opens the coin shop in the Gaia viewer of the Amazon build. */
	private WebView shop() throws Exception {
		GameWebViewer portal = AppRun.signIn("taro", "taro-pass");
		GaiaFactory.getGaia().startWebViewer(portal, SHOP);
		Intent open = AppRun.nextStartedActivity();
		// The viewer is built from the very intent that startWebViewer started, so it opens the
		// shop URL as it would in the app.
		GaiaWebViewer viewer = Robolectric.buildActivity(GaiaWebViewer.class, open).setup().get();
		String user = AppRun.await("the Amazon user id", () -> AmazonUtil.getFromSharedPreferences(app, "currentUser"));
		assertTrue(!user.isEmpty());
		return viewer.findViewById(R.id.gaia_webview);
	}
}
