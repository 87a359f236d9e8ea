/*
 * Tests Google in-app billing started from the signed-in portal page: AppRun.offer reads the order
 * id and product id the shop page hands to jsEventHandler.doInAppBilling, the test makes that call
 * itself, and AppRun.runServices runs the queued IabLocalService work. Without a shadow the
 * purchase ends in the request-purchase toast and no coins. With ShadowPaidMarket the purchase
 * goes through startPendingIntentActivity, IabClientService and a confirmation, and SettleServer
 * credits the item's coins. setUp clears SettleServer.COINS and IabReceiptApi.RECEIVED so each
 * test starts with no coins and no receipts.
 */
package com.tellelio.gaia.android.sdk.iab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.android.vending.billing.MarketBillingService;
import com.tellelio.gaia.android.platform.entagjp.iab.IabClientService;
import com.tellelio.gaia.android.platform.entagjp.iab.startPendingIntentActivity;
import com.tellelio.gaia.android.platform.entagjp.sdk.util.GaiaWebViewer;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import jp.ixtanor.android.app10078.AppRun;
import jp.ixtanor.android.app10078.GameWebViewer;
import jp.ixtanor.android.app10078.R;
import standin.IabReceiptApi;
import standin.SettleServer;

/** Google in-app billing from a page of the signed-in portal. */
@RunWith(RobolectricTestRunner.class)
public class IabManagerTest {

	private static final String SHOP = "http://settle.gamehub.portal.example/smp/qualefen_smart_iab_coin.do";
	/**
	 * The complete page URL ends with the product id, offer[1], appended to this prefix.
	 */
	private static final String COMPLETE = "http://settle.gamehub.portal.example/smp/qualefen_smart_iab_coin_complete.do?sdk_iab_item_id=";

	private Application app;

	@Before
	public void setUp() throws Exception {
		AppRun.startServer();
		app = RuntimeEnvironment.getApplication();
		SettleServer.COINS.clear();
		IabReceiptApi.RECEIVED.clear();
	}

	@Test
	public void unpaidPurchaseEndsInTheFailureToastAndNoCoin() throws Exception {
		WebView page = portal();
		// offer[0] is the order id and offer[1] the product id, the same order purchase takes them
		// in.
		String[] offer = AppRun.offer(SHOP, page, "jsEventHandler.doInAppBilling");
		AppRun.callJs(page, "jsEventHandler", "doInAppBilling", offer[0], offer[1]);
		AppRun.runServices(IabLocalService.class);

		assertEquals(app.getString(R.string.iab_request_purchase), ShadowToast.getTextOfLatestToast());
		assertNull(SettleServer.COINS.get("10001"));
		// Even the failed purchase leaves the page on the complete page for that product.
		assertEquals(COMPLETE + offer[1], shadowOf(page).getLastLoadedUrl());
	}

	@Test
	@Config(shadows = ShadowPaidMarket.class)
	public void paidPurchaseSendsTheReceiptConfirmsItAndShowsTheCompletePage() throws Exception {
		WebView page = portal();
		String[] offer = AppRun.offer(SHOP, page, "jsEventHandler.doInAppBilling");
		String[] confirmed = purchase(page, offer[0], offer[1]);

		// Taro's coins equal the amount SettleServer.ITEMS lists for the product bought.
		assertEquals(SettleServer.ITEMS.get(offer[1]), SettleServer.COINS.get("10001"));
		// Exactly one receipt reached IabReceiptApi, and its recorded value is 0.
		assertEquals(List.of(0), List.copyOf(IabReceiptApi.RECEIVED.values()));
		assertNoPendingOrder(confirmed);
		assertEquals(COMPLETE + offer[1], shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void withBillingUnsupportedASettlePageGoesToTheCancelPage() throws Exception {
		// Running the service with no paid-market shadow leaves billing unsupported and shows the
		// billing-check toast.
		AppRun.runServices(IabLocalService.class);
		assertFalse(GaiaFactory.getGaia().isInAppBillingSupport());
		assertEquals(app.getString(R.string.iab_check_billing_supported), ShadowToast.getTextOfLatestToast());

		Intent open = new Intent(app, GaiaWebViewer.class).putExtra("url", SHOP);
		GaiaWebViewer viewer = Robolectric.buildActivity(GaiaWebViewer.class, open).setup().get();
		WebView web = viewer.findViewById(R.id.gaia_webview);
		// Starting the shop page in GaiaWebViewer while billing is unsupported loads the cancel
		// page instead.
		shadowOf(web).getWebViewClient().onPageStarted(web, SHOP, null);
		assertEquals("http://settle.gamehub.portal.example/smp/qualefen_smart_iab_coin_cancel.do", shadowOf(web).getLastLoadedUrl());
	}

	/** Signs in, and lets the billing check that the start asked for run. */
	private WebView portal() throws Exception {
		GameWebViewer viewer = AppRun.signIn("taro", "taro-pass");
		// Sign-in queues a billing check, which must run before the page can buy.
		AppRun.runServices(IabLocalService.class);
		return viewer.findViewById(R.id.mygamewebview);
	}

	/** Buys on the paid market as the page asks; returns the notification ids the app confirmed. */
	private String[] purchase(WebView page, String ordId, String productId) throws Exception {
		AppRun.callJs(page, "jsEventHandler", "doInAppBilling", ordId, productId);
		AppRun.runServices(IabLocalService.class);
		// The purchase starts startPendingIntentActivity, which holds the market's
		// PURCHASE_INTENT.
		Intent pending = AppRun.nextStartedActivity();
		assertEquals(startPendingIntentActivity.class.getName(), pending.getComponent().getClassName());
		// Setting the activity up sends the pending intent, which delivers the market's
		// IN_APP_NOTIFY to the app.
		Robolectric.buildActivity(startPendingIntentActivity.class, pending).setup();
		AppRun.runServices(IabLocalService.class, IabClientService.class);
		// Waits until a service start is queued; it must be the confirmation for IabLocalService.
		Intent confirm = AppRun.await("the confirmation", () -> shadowOf(app).peekNextStartedService());
		assertEquals(IabLocalService.ACTION_CONFIRM_NOTIFICATION, confirm.getAction());
		AppRun.runServices(IabLocalService.class);
		// The notification ids being confirmed are read from the intent before the confirmation
		// runs.
		return confirm.getStringArrayExtra("notification_id");
	}

	/** The market holds no unconfirmed order under these notification ids. */
	private void assertNoPendingOrder(String[] notificationIds) {
		// One purchase gives exactly one notification id.
		assertEquals(1, notificationIds.length);
		Bundle ask = new Bundle();
		ask.putString("BILLING_REQUEST", "GET_PURCHASE_INFORMATION");
		ask.putStringArray("NOTIFY_IDS", notificationIds);
		// Asks the market for those ids; ShadowPaidMarket drops confirmed orders, so a confirmed
		// purchase lists no order.
		String signedData = MarketBillingService.sendBillingRequest(app, ask).getString("inapp_signed_data");
		assertArrayEquals(new InAppBillingOrderJson[0], new com.google.gson.Gson().fromJson(signedData, InAppBillingJson.class).getOrders());
	}
}
