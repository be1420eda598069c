/*
 * Exercises TDSGlobalPaymentComponent against the local BackendServer and the BillingStandIn
 * billing classes. setUp issues a fresh backend token per test and registers the tds Skynet
 * service with an interceptor that reads the static token field on every request. It also resets
 * billing to one 60-gem product and initialises the singleton component with a minimal
 * ComponentConfig and a PublishSubject whose actions are collected in seen. Payments report
 * through Recorder, and tests wait on its results list because answers arrive on other threads.
 * Since the token is read per request, a test can swap it mid-flow to make uploads fail.
 */
package com.tds.xdg.pay;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingStandIn;
import com.android.billingclient.api.Purchase;
import com.melvalia.FunActivity;
import com.taptap.reactor.subjects.PublishSubject;
import com.taptap.skynet.Skynet;
import com.tds.xdg.Await;
import com.tds.xdg.architecture.config.ComponentConfig;
import com.tds.xdg.architecture.entity.TDSConfig;
import com.tds.xdg.pay.entities.InlineWebPayOrderResult;
import com.tds.xdg.pay.entities.XDGPurchaseEventParametersBean;
import com.tds.xdg.pay.models.TDSInternalOrderUpdateAction;
import com.tds.xdg.pay.models.TDSPurchaseUpdateAction;
import com.tds.xdg.pay.wallet.TDSGlobalPaymentResult;
import com.tds.xdg.pay.wallet.entities.GoogleProductDetails;
import com.tds.xdg.pay.wallet.entities.OrderInfo;
import com.tds.xdg.pay.wallet.entities.PurchaseDetails;
import com.tds.xdg.pay.wallet.entities.RefundDetailsWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class TDSGlobalPaymentComponentTest {
    /**
     * The only product every test registers with billing; Recorder orders it too.
     */
    static final String GEMS = "com.betasausage.gems60";
    /**
     * Volatile because the interceptor reads it on network threads while a test replaces it.
     */
    static volatile String token;

    /**
     * Receives the component's update actions. It is subscribed in setUp before init, so no action
     * is missed.
     */
    private final PublishSubject<TDSPurchaseUpdateAction> updates = PublishSubject.create();
    private final List<TDSPurchaseUpdateAction> seen = new CopyOnWriteArrayList<>();
    private BackendServer backend;
    private Activity activity;
    private TDSGlobalPaymentComponent payment;

    /**
     * Every order carries the same fixed info except the game order id, which tests use to find
     * their order on the backend by game_order_id.
     */
    static class Recorder extends TDSGlobalPaymentCallback<Object> {
        final List<TDSGlobalPaymentResult> results = new CopyOnWriteArrayList<>();
        final List<Object> data = new CopyOnWriteArrayList<>();

        Recorder(String gameOrderId) {
            fillOrderInfo(new OrderInfo(0L, GEMS, "role-1", "server-1", "ext", 0, 0, gameOrderId, false));
        }

        @Override
        public void onPaymentCallback(TDSGlobalPaymentResult result, Object data) {
            results.add(result);
            // Null data is not stored, so an empty data list means every result came without data.
            if (data != null) this.data.add(data);
        }

        /**
         * Code of the first result only; any later results are ignored.
         */
        int code() {
            return results.get(0).code;
        }
    }

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.shared();
        // A random number up to 1e9 is passed to issueToken, so each test gets its own token.
        token = backend.issueToken(Math.round(Math.random() * 1e9));
        // The header is built when a request is sent, not now, so later changes to token take
        // effect on the next request.
        Skynet.registerService("tds", backend.url(), chain -> chain.proceed(chain.request().newBuilder()
                .header("Authorization", "Bearer " + token).build()));
        BillingStandIn.reset();
        // Prices are in micros: 990000 micros is 0.99 USD, the revenue and refund price checked
        // later.
        BillingStandIn.addProduct(GEMS, "60 Gems", 990000, "USD");
        activity = Robolectric.buildActivity(FunActivity.class).setup().get();
        updates.subscribe(seen::add);
        // getInstance returns the same component every time, so each setUp re-inits it with this
        // test's application context and subject.
        payment = TDSGlobalPaymentComponent.getInstance();
        payment.init(new ComponentConfig() {
            public Context context() { return activity.getApplication(); }
            public TDSConfig config() { return new TDSConfig(); }
            public void openClientReport(String userId) { }
            public String twitterClientId() { return ""; }
            public String twitterKeySecret() { return ""; }
            public String lineChannelId() { return ""; }
            public boolean enableTapDB() { return false; }
            // Returns the same service name registered with Skynet above.
            public String host() { return "tds"; }
            public int lang() { return 0; }
        }, updates);
    }

    /**
     * Starts a payment for GEMS and waits for the first callback before returning the recorder.
     */
    private Recorder pay(String gameOrderId) throws InterruptedException {
        Recorder recorder = new Recorder(gameOrderId);
        payment.payWithProduct(activity, GEMS, "account-1", recorder);
        Await.until(() -> !recorder.results.isEmpty());
        return recorder;
    }

    @Test
    public void queryWithProductsGivesTheStorePrices() throws Exception {
        List<List<GoogleProductDetails>> found = new ArrayList<>();
        // Two ids are asked for, but only one product exists in billing, so one details entry
        // comes back.
        payment.queryWithProducts(List.of(GEMS, "com.betasausage.unknown")).subscribe(found::add);
        Await.until(() -> !found.isEmpty());
        assertEquals(1, found.get(0).size());
        assertEquals(990000, found.get(0).get(0).getGoogleOneTimePurchaseOfferDetails().getPriceAmountMicros());
        assertEquals("60 Gems", found.get(0).get(0).getName());
    }

    @Test
    public void unpaidStoreGivesUserCancel() throws Exception {
        // Billing does not pay until setPaying(true), so the purchase flow ends as a user cancel
        // and gives no data.
        Recorder recorder = pay("game-order-1");
        assertEquals(TDSGlobalPaymentComponent.PaymentResponseCode.USER_CANCEL, recorder.code());
        assertTrue(recorder.data.isEmpty());
    }

    @Test
    public void paidPurchaseIsCheckedCreditedAndConsumed() throws Exception {
        // With paying on, the purchase is checked with the backend, credited and consumed. The
        // event bean carries the game order id, revenue 990000 micros as 0.99, and USD.
        BillingStandIn.setPaying(true);
        Recorder recorder = pay("game-order-2");
        assertEquals(TDSGlobalPaymentComponent.PaymentResponseCode.OK, recorder.code());
        XDGPurchaseEventParametersBean bean = (XDGPurchaseEventParametersBean) recorder.data.get(0);
        assertEquals("game-order-2", bean.getOrderID());
        assertEquals(0.99, bean.getRevenue(), 0);
        assertEquals("USD", bean.getCurrency());
        // Consumption finishes after the callback, so the test waits for the owned list to empty.
        Await.until(() -> BillingStandIn.owned().isEmpty());
        assertTrue(backend.orders().values().stream().anyMatch(o -> "game-order-2".equals(o.optString("game_order_id"))));
    }

    @Test
    public void secondPaymentWhileOneRunsIsRefused() throws Exception {
        Recorder first = new Recorder("game-order-3");
        Recorder second = new Recorder("game-order-4");
        // The second call comes while the first is still open and is refused synchronously with
        // PURCHASE_PROCESSING, so its code is read without waiting. The first then ends as a user
        // cancel because paying is off.
        payment.payWithProduct(activity, GEMS, "account-1", first);
        payment.payWithProduct(activity, GEMS, "account-1", second);
        assertEquals(TDSGlobalPaymentComponent.PaymentResponseCode.PURCHASE_PROCESSING, second.code());
        Await.until(() -> !first.results.isEmpty());
        assertEquals(TDSGlobalPaymentComponent.PaymentResponseCode.USER_CANCEL, first.code());
    }

    @Test
    public void ownedProductIsSuppliedAsALostOrder() throws Exception {
        // An owned, unconsumed purchase of the same product is found and uploaded as a lost order.
        // Its token reaches the backend and it is consumed, so the new payment answers OK even
        // though paying is off.
        Purchase lost = BillingStandIn.addOwnedPurchase(GEMS, "GPA.lost", activity.getPackageName());
        Recorder recorder = pay("game-order-5");
        assertEquals(TDSGlobalPaymentComponent.PaymentResponseCode.OK, recorder.code());
        assertTrue(backend.orders().containsKey(lost.getPurchaseToken()));
        Await.until(() -> BillingStandIn.owned().isEmpty());
    }

    @Test
    public void withoutAnUpdateSubjectALostOrderIsStillSupplied() throws Exception {
        payment.init(null, null); // as after the single-argument init
        // After init with nulls the component has no subject to notify, yet the lost order must
        // still be uploaded and answered.
        Purchase lost = BillingStandIn.addOwnedPurchase(GEMS, "GPA.lost2", activity.getPackageName());
        assertEquals(TDSGlobalPaymentComponent.PaymentResponseCode.OK, pay("game-order-11").code());
        assertTrue(backend.orders().containsKey(lost.getPurchaseToken()));
    }

    @Test
    public void aCallbackThatThrowsDoesNotStopLaterPayments() throws Exception {
        // After a game callback throws, the component must be free again; otherwise the next
        // payment would be refused with PURCHASE_PROCESSING.
        Recorder throwing = new Recorder("game-order-12") {
            @Override
            public void onPaymentCallback(TDSGlobalPaymentResult result, Object data) {
                super.onPaymentCallback(result, data);
                throw new IllegalStateException("game callback failed");
            }
        };
        payment.payWithProduct(activity, GEMS, "account-1", throwing);
        Await.until(() -> !throwing.results.isEmpty());
        BillingStandIn.setPaying(true);
        assertEquals(TDSGlobalPaymentComponent.PaymentResponseCode.OK, pay("game-order-13").code());
    }

    @Test
    public void productTheBackendDoesNotSellFailsTheCheck() throws Exception {
        // Billing sells this product but the backend's product check does not, so the payment ends
        // with ERROR and a debug message naming it unknown.
        BillingStandIn.addProduct("com.betasausage.retired", "Retired", 100000, "USD");
        Recorder recorder = new Recorder("game-order-6");
        payment.payWithProduct(activity, "com.betasausage.retired", "account-1", recorder);
        Await.until(() -> !recorder.results.isEmpty());
        assertEquals(TDSGlobalPaymentComponent.PaymentResponseCode.ERROR, recorder.code());
        assertTrue(recorder.results.get(0).debugMessage.contains("unknown product"));
    }

    @Test
    public void failedUploadIsRetriedAsALegacyOrder() throws Exception {
        // Uploading with a bad token fails as ORDER_ERROR. Once the good token is back, the
        // component retries in the background, emits a TDSInternalOrderUpdateAction, and the
        // backend ends up holding the order.
        Purchase purchase = BillingStandIn.addOwnedPurchase(GEMS, "GPA.legacy", activity.getPackageName());
        String good = token;
        // Only requests sent after this line use the bad token, since the interceptor reads the
        // field for each request.
        token = "expired";
        Recorder recorder = new Recorder("game-order-7");
        payment.submitOrder(new PurchaseDetails.Builder(purchase).build(), recorder, false);
        Await.until(() -> !recorder.results.isEmpty());
        assertEquals(TDSGlobalPaymentComponent.PaymentResponseCode.ORDER_ERROR, recorder.code());
        token = good;
        // The retry has no callback of its own; its action on the update subject is what shows it
        // ran.
        Await.until(() -> seen.stream().anyMatch(a -> a instanceof TDSInternalOrderUpdateAction));
        assertTrue(backend.orders().containsKey(purchase.getPurchaseToken()));
        // The same receipt again is credited once.
        Recorder again = new Recorder("game-order-7");
        payment.submitOrder(new PurchaseDetails.Builder(purchase).build(), again, false);
        Await.until(() -> !again.results.isEmpty());
        assertEquals(TDSGlobalPaymentComponent.PaymentResponseCode.OK, again.code());
        assertEquals(1, backend.orders().values().stream().filter(o -> "game-order-7".equals(o.optString("game_order_id"))).count());
    }

    @Test
    public void promotionAndPurchaseQueries() throws Exception {
        List<Object> outcome = new CopyOnWriteArrayList<>();
        // checkPromotion errors while nothing is owned, and emits the owned purchase once one
        // exists.
        payment.checkPromotion(GEMS).subscribe(outcome::add, outcome::add);
        Await.until(() -> outcome.size() == 1);
        assertTrue(outcome.get(0) instanceof RuntimeException);
        Purchase code = BillingStandIn.addOwnedPurchase(GEMS, "", activity.getPackageName());
        payment.checkPromotion(GEMS).subscribe(outcome::add, outcome::add);
        Await.until(() -> outcome.size() == 2);
        assertEquals(code.getPurchaseToken(), ((PurchaseDetails) outcome.get(1)).purchaseToken);

        List<List<PurchaseDetails>> owned = new CopyOnWriteArrayList<>();
        // Without an argument the query returns the owned one-time purchase; asked for subs it
        // returns an empty list.
        payment.queryAllPurchase().subscribe(owned::add);
        payment.queryAllPurchase("subs").subscribe(owned::add);
        Await.until(() -> owned.size() == 2);
        assertEquals(1, owned.get(0).size());
        assertEquals(0, owned.get(1).size());
    }

    @Test
    public void refundedOrderIsOwedWithTheStorePrice() throws Exception {
        BillingStandIn.setPaying(true);
        assertEquals(TDSGlobalPaymentComponent.PaymentResponseCode.OK, pay("game-order-8").code());
        // The backend keys orders by purchase token, so the token is looked up through the game
        // order id.
        String purchaseToken = backend.orders().entrySet().stream()
                .filter(e -> "game-order-8".equals(e.getValue().optString("game_order_id"))).findFirst().get().getKey();
        backend.voidPurchase(purchaseToken);
        List<RefundDetailsWrapper> refunds = new ArrayList<>();
        payment.fetchRefundList().subscribe(refunds::add);
        Await.until(() -> !refunds.isEmpty());
        assertEquals(1, refunds.get(0).refundDetailsList.size());
        // The refund price is built from the store product: 990000 micros in USD becomes 0.99USD.
        assertEquals("0.99USD", refunds.get(0).refundDetailsList.get(0).price);
    }

    @Test
    public void inlineOrderIsCreatedThenPaidOnItsPage() throws Exception {
        List<InlineWebPayOrderResult> created = new ArrayList<>();
        // The order is created on the backend and answers with its id and the URL of its pay page.
        payment.createInlinePayOrder("game", "server-1", "role-1", GEMS, "USD", "0.99", "0.99", "game-order-10", "")
                .subscribe(created::add);
        Await.until(() -> !created.isEmpty());
        String orderId = created.get(0).orderId;
        List<String> states = new ArrayList<>();
        // Status is read before the page is posted, so the first state recorded is the unpaid one.
        payment.queryOrderInfo("game", orderId).subscribe(info -> states.add(info.status));
        Await.until(() -> states.size() == 1);
        // POSTing an empty body to the pay page is enough to mark the order paid on the backend.
        HttpURLConnection page = (HttpURLConnection) new URL(created.get(0).payUrl).openConnection();
        page.setRequestMethod("POST");
        page.setDoOutput(true);
        try (OutputStream out = page.getOutputStream()) {
            out.write(new byte[0]);
        }
        assertEquals(200, page.getResponseCode());
        payment.queryOrderInfo("game", orderId).subscribe(info -> states.add(info.status));
        Await.until(() -> states.size() == 2);
        assertEquals(List.of("pending", "paid"), states);
    }
}
