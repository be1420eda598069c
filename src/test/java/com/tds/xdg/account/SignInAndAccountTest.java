/*
 * Tests Google sign-in and account login against the local backend. setUp registers the backend
 * with a request interceptor that adds the current access token, builds a game activity, and sets
 * up the authorization and account components from one config. signIn drives the authorization
 * component through a Google account sheet whose result the test supplies, and login swaps the
 * resulting third-party token for a user. Outcome records each callback as a string, so tests
 * compare exact sequences. The config object is the one handed to the components, so changing
 * googleClientId mid-test changes what sign-in sees.
 */
package com.tds.xdg.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleAccountStandIn;
import com.melvalia.FunActivity;
import com.taptap.skynet.Skynet;
import com.tds.xdg.Await;
import com.tds.xdg.account.bean.TDSAccessToken;
import com.tds.xdg.account.bean.TDSGlobalUser;
import com.tds.xdg.architecture.config.ComponentConfig;
import com.tds.xdg.architecture.entity.GoogleToken;
import com.tds.xdg.architecture.entity.TDSConfig;
import com.tds.xdg.architecture.models.error.TDSGlobalError;
import com.tds.xdg.architecture.utils.SP;
import com.tds.xdg.authorization.AuthorizationSaveThirdTokenStub;
import com.tds.xdg.authorization.TDSXDGAuthorizationComponent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SignInAndAccountTest {
    /**
     * Put in the config, and reused with a forged token so that only the token is wrong.
     */
    static final String CLIENT_ID = "betasausage-demo.apps.googleusercontent.com";

    /**
     * An activity result goes to the fragment that started the activity, so forwarding it here is
     * how the account sheet's answer reaches the authorization component. Android requires
     * fragment classes to be public with a no-argument constructor.
     */
    public static class HostFragment extends Fragment {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            TDSXDGAuthorizationComponent.INSTANCE.onActivityResult(requestCode, resultCode, data);
        }
    }

    static class Outcome extends AuthorizationSaveThirdTokenStub {
        final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * Set on success and later passed to loginWithThirdToken.
         */
        Object token;

        @Override
        public void signInSuccess(int loginType, Object thirdToken) {
            token = thirdToken;
            events.add("success " + loginType);
        }

        @Override
        public void signInFailed(int loginType, String message) {
            events.add("failed " + loginType + " " + message);
        }

        @Override
        public void signInCancel(int loginType) {
            events.add("cancel " + loginType);
        }
    }

    private BackendServer backend;
    private Activity activity;
    private Fragment host;
    private final TDSConfig config = new TDSConfig();
    private final TDSGlobalAccountComponent account = TDSGlobalAccountComponent.INSTANCE;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.shared();
        // The interceptor reads the token on every request. Requests after login carry
        // Authorization, and after clearToken they go out without it, which is what the 401 test
        // relies on.
        Skynet.registerService("tds", backend.url(), chain -> {
            TDSAccessToken token = account.getAccessToken();
            return chain.proceed(token == null ? chain.request()
                    : chain.request().newBuilder().header("Authorization", token.toAuthorization()).build());
        });
        activity = Robolectric.buildActivity(FunActivity.class).setup().get();
        SP.initialize(activity);
        config.googleClientId = CLIENT_ID;
        // host() returns the name registered with the backend above, which ties the components'
        // requests to the local server.
        ComponentConfig componentConfig = new ComponentConfig() {
            public Context context() { return activity.getApplication(); }
            public TDSConfig config() { return config; }
            public void openClientReport(String userId) { }
            public String twitterClientId() { return ""; }
            public String twitterKeySecret() { return ""; }
            public String lineChannelId() { return ""; }
            public boolean enableTapDB() { return false; }
            public String host() { return "tds"; }
            public int lang() { return 0; }
        };
        TDSXDGAuthorizationComponent.INSTANCE.init(componentConfig);
        TDSXDGAuthorizationComponent.INSTANCE.setLanguage(0);
        account.init(componentConfig);
        host = new HostFragment();
        // commitNow adds the host fragment at once, so signIn can start the sheet from it right
        // away.
        activity.getFragmentManager().beginTransaction().add(host, "host").commitNow();
    }

    private Outcome signIn(int resultCode, Intent result) throws Exception {
        Outcome outcome = new Outcome();
        // In these tests, login type 3 is the one that starts the Google account sheet.
        TDSXDGAuthorizationComponent.INSTANCE.signIn(host, 3, outcome);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // A result with a "pick" extra becomes a real account pick for that address; any other
        // result, such as null for a cancel or a failure intent, is delivered unchanged.
        Intent data = result != null && result.hasExtra("pick")
                ? GoogleAccountStandIn.pick(request.intent, result.getStringExtra("pick")) : result;
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        return outcome;
    }

    private TDSGlobalUser login(String email) throws Exception {
        Outcome outcome = signIn(Activity.RESULT_OK, new Intent().putExtra("pick", email));
        // The sheet must give exactly one success for type 3 before the token can be traded.
        assertEquals(List.of("success 3"), outcome.events);
        List<TDSGlobalUser> users = new CopyOnWriteArrayList<>();
        account.loginWithThirdToken(3, outcome.token).subscribe(users::add);
        Await.until(() -> !users.isEmpty());
        return users.get(0);
    }

    /**
     * Returns the first error from getUserInfo, cast to TDSGlobalError; an error of another type
     * would throw ClassCastException.
     */
    private TDSGlobalError userInfoError() throws Exception {
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        account.getUserInfo().subscribe(user -> { }, errors::add);
        Await.until(() -> !errors.isEmpty());
        return (TDSGlobalError) errors.get(0);
    }

    @Test
    public void googleSignInLogsInAndTheTokenIsKept() throws Exception {
        TDSGlobalUser user = login("ana@example.com");
        assertTrue(user.getId() > 0);
        assertEquals("ana", user.getName());
        String firstToken = account.getAccessToken().accessToken;
        assertEquals(user.getId(), account.getTDSUser().getId());

        // A later start signs in silently with the stored token.
        List<TDSGlobalUser> info = new CopyOnWriteArrayList<>();
        // getUserInfo runs on the stored token alone, so it returns the same user without a new
        // sign-in.
        account.getUserInfo().subscribe(info::add);
        Await.until(() -> !info.isEmpty());
        assertEquals(user.getId(), info.get(0).getId());

        // The same Google account is the same user, with a new token.
        assertEquals(user.getId(), login("ana@example.com").getId());
        // Signing in again keeps the user id but gets a different access token; a different
        // address gets a different id.
        assertNotEquals(firstToken, account.getAccessToken().accessToken);
        assertNotEquals(user.getId(), login("bo@example.com").getId());
    }

    @Test
    public void cancelAndFailureOfTheGoogleSheet() throws Exception {
        assertEquals(List.of("cancel 3"), signIn(Activity.RESULT_CANCELED, null).events);
        // GoogleAccountStandIn.fail(10) leads to a failure message that starts with that status
        // code.
        assertEquals(List.of("failed 3 10: sign in failed"),
                signIn(Activity.RESULT_OK, GoogleAccountStandIn.fail(10)).events);
    }

    @Test
    public void missingClientIdAndOtherLoginTypesFail() throws Exception {
        Outcome other = new Outcome();
        // No wait is needed: an unsupported type fails inside the signIn call itself.
        TDSXDGAuthorizationComponent.INSTANCE.signIn(host, 5, other);
        assertEquals(List.of("failed 5 unsupported login type: 5"), other.events);

        // With the client id empty, Google sign-in fails before any sheet is started.
        config.googleClientId = "";
        Outcome google = new Outcome();
        TDSXDGAuthorizationComponent.INSTANCE.signIn(host, 3, google);
        assertEquals(List.of("failed 3 no google client id"), google.events);

        List<Throwable> errors = new CopyOnWriteArrayList<>();
        account.loginWithThirdToken(5, "token").subscribe(user -> { }, errors::add);
        // Read without waiting, because an unsupported type errors at once with code -1.
        assertEquals(-1, ((TDSGlobalError) errors.get(0)).getCode());
        // A well-formed token with the right client id reaches the backend, which rejects it with
        // 401 later, so the test waits for a second error.
        account.loginWithThirdToken(3, new GoogleToken("forged.0000", CLIENT_ID)).subscribe(user -> { }, errors::add);
        Await.until(() -> errors.size() == 2);
        assertEquals(401, ((TDSGlobalError) errors.get(1)).getCode());
    }

    @Test
    public void unknownTokenIsAnErrorAndClearTokenForgetsTheUser() throws Exception {
        login("cy@example.com");
        // Both components keep token state, so both are cleared; after that the interceptor sends
        // no Authorization and getUserInfo answers 401.
        account.clearToken();
        TDSXDGAuthorizationComponent.INSTANCE.clearToken();
        assertNull(account.getAccessToken());
        assertNull(account.getTDSUser());
        assertEquals(401, userInfoError().getCode());
    }

    @Test
    public void userWhoOwesARefundedOrderGets412() throws Exception {
        login("di@example.com");
        // Uploads a purchase straight to the backend with this user's token, so the order belongs
        // to that user.
        HttpURLConnection upload = (HttpURLConnection) new URL(backend.url() + "/api/v1/pay/google/order/create").openConnection();
        upload.setRequestMethod("POST");
        upload.setDoOutput(true);
        upload.setRequestProperty("Authorization", account.getAccessToken().toAuthorization());
        try (OutputStream out = upload.getOutputStream()) {
            out.write("{\"purchase_token\":\"refunded-token\",\"product_id\":\"com.betasausage.gems60\"}".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, upload.getResponseCode());
        // Once the purchase is voided, the user owes a refunded order, and getUserInfo answers
        // 412.
        backend.voidPurchase("refunded-token");
        assertEquals(412, userInfoError().getCode());
    }
}
