/*
 * Tests the in-app payment service after a fresh login: store purchases, redeemed promotion codes,
 * product queries and restore, the web pay centre and inline web pay. setUp logs in with a new
 * address each time and registers the gems product with BillingStandIn. Replies come back as JSON
 * strings in results. result() waits for the next reply and removes it, so each call's reply must
 * be used up in order.
 */
package com.tds.xdg.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.billingclient.api.BillingStandIn;
import com.android.billingclient.api.Purchase;
import com.tds.xdg.Await;
import com.tds.xdg.core.bridge.TDSGlobalIAPServiceImpl;
import com.tds.xdg.core.component.payment.repay.view.PromotionExchangeDialog;
import com.tds.xdg.core.component.payment.web.InlineWebPayDialogFragment;
import com.tds.xdg.core.component.payment.web.WebPayDialogFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CorePaymentTest {
    static final String GEMS = "com.betasausage.gems60";
    private SdkFixture sdk;
    private TDSGlobalIAPServiceImpl iap;
    /**
     * A CopyOnWriteArrayList, because replies may be added from other threads while the test polls
     * the list.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        sdk = new SdkFixture();
        iap = sdk.iap();
        sdk.init();
        // nanoTime makes the address unique, so each test gets a user with no orders or refunds
        // left by other tests.
        sdk.loginWithDialog("pay" + System.nanoTime() + "@example.com");
        BillingStandIn.addProduct(GEMS, "60 Gems", 990000, "USD");
    }

    private JSONObject result() throws Exception {
        Await.until(() -> !results.isEmpty());
        return new JSONObject(results.remove(0));
    }

    @Test
    public void payWithChannelAndProduct() throws Exception {
        iap.payWithChannel("order-1", GEMS, "role-1", "server-1", "ext", results::add);
        // Before setPaying(true), this channel payment answers with error code 1; the store
        // purchase below happens after paying is switched on.
        assertEquals(1, result().getJSONObject("error").getInt("code"));
        BillingStandIn.setPaying(true);
        iap.payWithProduct("order-2", GEMS, "role-1", "server-1", "ext", results::add);
        JSONObject order = result().getJSONObject("orderInfo");
        assertEquals("order-2", order.getString("orderId"));
        assertEquals("server-1", order.getString("serverId"));
    }

    @Test
    public void redeemedPromotionCodeIsExchanged() throws Exception {
        // An owned purchase with an empty order id leads payWithProduct to show the exchange
        // dialog instead of a purchase. Confirming it records the code's token as a backend order.
        Purchase code = BillingStandIn.addOwnedPurchase(GEMS, "", sdk.activity.getPackageName());
        iap.payWithProduct("order-3", GEMS, "role-1", "server-1", "", results::add);
        PromotionExchangeDialog dialog = sdk.fragment(PromotionExchangeDialog.TAG);
        sdk.view(dialog, R.id.tv_alert_positive).performClick();
        assertEquals("order-3", result().getJSONObject("orderInfo").getString("orderId"));
        assertTrue(sdk.backend.orders().containsKey(code.getPurchaseToken()));
    }

    @Test
    public void productsRestoredPurchasesAndRestore() throws Exception {
        iap.queryWithProductIds(new String[]{GEMS}, results::add);
        assertEquals(GEMS, result().getJSONArray("products").getJSONObject(0).getString("productId"));

        // An owned purchase with an order id is reported by queryRestoredPurchases under its
        // purchase token.
        Purchase owned = BillingStandIn.addOwnedPurchase(GEMS, "GPA.owned", sdk.activity.getPackageName());
        iap.queryRestoredPurchases(results::add);
        JSONObject transaction = result().getJSONArray("transactions").getJSONObject(0);
        assertEquals(owned.getPurchaseToken(), transaction.getString("purchaseToken"));

        // Restoring a known token answers with order info for the given game order; a token the
        // store does not own answers error -1.
        iap.restorePurchase(owned.getPurchaseToken(), GEMS, "order-4", "role-1", "server-1", "", results::add);
        assertEquals("order-4", result().getJSONObject("orderInfo").getString("orderId"));
        iap.restorePurchase("unknown-token", GEMS, "order-5", "role-1", "server-1", "", results::add);
        assertEquals(-1, result().getJSONObject("error").getInt("code"));
    }

    @Test
    public void webPayCentreAnswersTheGameWhenPaid() throws Exception {
        iap.payWithWeb("server-1", "role-1", results::add);
        WebPayDialogFragment page = sdk.fragment("WebPayDialogFragment");
        String url = page.getArguments().getString("argument_url");
        // The pay centre URL points at the local backend's web pay page, with the server and role
        // as query parameters.
        assertTrue(url.startsWith("http://127.0.0.1:18080/pay/web?"));
        assertTrue(url.contains("server_id=server-1") && url.contains("role_id=role-1"));
        // The player buys on the page; reaching the paid order closes the pay centre and answers the game.
        page.onPageUrl(pay(url + "&product_id=" + GEMS));
        // Reaching the paid page closes the pay dialog, and only then is the reply with code 0
        // read.
        Await.until(() -> sdk.activity.getFragmentManager().findFragmentByTag("WebPayDialogFragment") == null);
        assertEquals(0, result().getInt("code"));
    }

    /** Pays on the backend stand-in's page: the URL it ends on. */
    private static String pay(String page) throws Exception {
        // An empty POST to the page acts as the purchase. HttpURLConnection follows redirects, so
        // the URL returned is the page where the flow ends.
        HttpURLConnection pay = (HttpURLConnection) new URL(page).openConnection();
        pay.setRequestMethod("POST");
        pay.setDoOutput(true);
        try (OutputStream out = pay.getOutputStream()) {
            out.write(new byte[0]);
        }
        assertEquals(200, pay.getResponseCode());
        return pay.getURL().toString();
    }

    @Test
    public void inlinePayCreatesTheOrderAndReportsItPaid() throws Exception {
        iap.inlinePay("order-6", GEMS, "60 Gems", "US", "server-1", "role-1", "ext", results::add);
        InlineWebPayDialogFragment dialog = sdk.fragment(InlineWebPayDialogFragment.TAG);
        // The dialog's WebView is the first child of web_container; the test waits until the
        // dialog has loaded a page into it.
        WebView web = (WebView) ((ViewGroup) sdk.view(dialog, R.id.web_container)).getChildAt(0);
        Await.until(() -> shadowOf(web).getLastLoadedUrl() != null);
        String page = shadowOf(web).getLastLoadedUrl();
        // The loaded page carries the product and a created order id, so the order exists before
        // any payment.
        assertTrue(page.contains("product_id=" + GEMS) && page.contains("order_id="));
        dialog.onPageUrl(pay(page));
        // Paying on that page makes the inline dialog answer code 0 with the message "paid".
        JSONObject result = result();
        assertEquals(0, result.getInt("code"));
        assertEquals("paid", result.getString("message"));
    }
}
