/*
 * Tests SDK start-up and login through SdkFixture: init against the local backend, the first
 * interactive login with its terms dialog, silent login from the stored token, logout, direct
 * Google login, and a login held up until a refunded purchase is repaid. SdkFixture.outcome turns
 * a callback-style call into its user or error, and code gives an error's code. Each test calls
 * sdk.init first, because login before init fails.
 */
package com.tds.xdg.core;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingStandIn;
import com.tds.xdg.Await;
import com.tds.xdg.account.TDSGlobalAccountComponent;
import com.tds.xdg.account.bean.TDSGlobalUser;
import com.tds.xdg.core.component.account.view.AccountSafeFragment;
import com.tds.xdg.core.component.payment.repay.RepayProductListDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreLoginTest {
    private SdkFixture sdk;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkFixture();
    }

    @Test
    public void initFetchesTheConfigOrFails() throws Exception {
        // Login before init answers with error code 9999.
        assertEquals(9999, SdkFixture.code(SdkFixture.outcome(TDSGlobalSDK::login)));
        // With the backend stopped, init reports success false. finally restarts it on port 18080
        // even if the assert fails, so later steps and tests can still reach it.
        sdk.backend.stop();
        try {
            assertEquals("{\"success\":false}", sdk.init());
        } finally {
            sdk.backend.start(18080);
        }
        // A failed init leaves the SDK uninitialised, so the second init does the real work.
        assertFalse(TDSGlobalSDK.isInitialized());
        assertEquals("{\"success\":true}", sdk.init());
        assertTrue(TDSGlobalSDK.isInitialized());
        sdk.core.setLanguage(0);
        // Language 0 maps to zh_CN in the resource helper.
        assertEquals("zh_CN", com.tds.xdg.architecture.utils.Res.INSTANCE.getLang());
    }

    @Test
    public void firstLoginAsksForTermsThenTheStoredTokenLogsInSilently() throws Exception {
        sdk.init();
        TDSGlobalUser user = sdk.loginWithDialog("eve@example.com");
        assertEquals("eve", user.getName());
        // Once the first login has stored a token, login, loginByType(0) and getUser all return
        // the same user without any dialog.
        assertEquals(user.getId(), ((TDSGlobalUser) SdkFixture.outcome(TDSGlobalSDK::login)).getId());
        assertEquals(user.getId(), ((TDSGlobalUser) SdkFixture.outcome(cb -> TDSGlobalSDK.loginByType(0, cb))).getId());
        assertEquals(user.getId(), ((TDSGlobalUser) SdkFixture.outcome(TDSGlobalSDK::getUser)).getId());
        assertEquals("Logged in", ShadowToast.getTextOfLatestToast());

        TDSGlobalSDK.openUserCenter();
        AccountSafeFragment centre = sdk.fragment(AccountSafeFragment.TAG);
        // The user centre shows the same id that login returned.
        assertEquals("ID: " + user.getId(), ((TextView) sdk.view(centre, R.id.tv_safe_account)).getText().toString());
    }

    @Test
    public void logoutForgetsTheUserAndTellsTheStatusCallback() throws Exception {
        sdk.init();
        sdk.loginWithDialog("fay@example.com");
        List<Integer> codes = new ArrayList<>();
        TDSGlobalSDK.addUserStatusChangeCallback((code, message) -> codes.add(code));
        // logout calls the status callback once with 0x9001 and clears the token, after which
        // loginByType(0) fails with the same code as before init.
        TDSGlobalSDK.logout();
        assertEquals(List.of(0x9001), codes);
        assertNull(TDSGlobalAccountComponent.INSTANCE.getAccessToken());
        assertEquals(9999, SdkFixture.code(SdkFixture.outcome(cb -> TDSGlobalSDK.loginByType(0, cb))));
    }

    @Test
    public void loginByTypeSignsInWithGoogleWithoutTheDialog() throws Exception {
        sdk.init();
        List<Object> outcome = new ArrayList<>();
        // Type 3 goes straight to the Google account sheet, but the terms dialog still has to be
        // confirmed before the callback fires.
        TDSGlobalSDK.loginByType(3, (user, error) -> outcome.add(error != null ? error : user));
        sdk.pickGoogleAccount("gus@example.com");
        sdk.view(sdk.fragment(com.tds.xdg.core.privacy.PrivacyDialogFragment.TAG), R.id.confirmAgreementTextView).performClick();
        Await.until(() -> !outcome.isEmpty());
        assertEquals("gus", ((TDSGlobalUser) outcome.get(0)).getName());
    }

    @Test
    public void userWhoOwesARefundRepaysBeforeTheLoginGoesOn() throws Exception {
        sdk.init();
        TDSGlobalUser user = sdk.loginWithDialog("hal@example.com");
        BillingStandIn.addProduct("com.betasausage.gems60", "60 Gems", 990000, "USD");
        BillingStandIn.setPaying(true);
        List<String> paid = new ArrayList<>();
        sdk.iap().payWithProduct("game-order-1", "com.betasausage.gems60", "role-1", "server-1", "", paid::add);
        Await.until(() -> !paid.isEmpty());
        // The backend's orders are keyed by purchase token; this finds the token of the order
        // created for game-order-1.
        String token = sdk.backend.orders().entrySet().stream()
                .filter(e -> "game-order-1".equals(e.getValue().optString("game_order_id"))).findFirst().get().getKey();
        sdk.backend.voidPurchase(token);

        List<Object> outcome = new ArrayList<>();
        TDSGlobalSDK.login((u, error) -> outcome.add(error != null ? error : u));
        // With a refunded order on record, login shows the repay dialog instead of answering, so
        // outcome stays empty until the repay button is tapped.
        RepayProductListDialogFragment repay = sdk.fragment(RepayProductListDialogFragment.TAG);
        View repayButton = sdk.view(repay, R.id.repayTextView);
        assertTrue(outcome.isEmpty());
        repayButton.performClick();
        Await.until(() -> !outcome.isEmpty());
        // After the repay, login carries on and returns the same user.
        assertEquals(user.getId(), ((TDSGlobalUser) outcome.get(0)).getId());
    }
}
