/*
 * Plays a whole game session under Robolectric and prints each answer. It builds the game
 * activity, sets up device facts, then drives analytics, SDK init, Google login with the terms
 * dialog, a store purchase, web pay and customer service against the shared local backend. After
 * each asynchronous step it calls await, which pumps the main looper so posted callbacks and
 * fragment transactions run on the test thread. Replies share one list, so each reply is awaited
 * and removed before the next call; otherwise a later print could show an earlier reply.
 */
package com.melvalia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.ViewGroup;

import com.belletec.eventAnalyzer.FunnyBridge;
import com.dream.lib_foldable.DeviceUtil;
import com.google.android.gms.auth.api.signin.GoogleAccountStandIn;
import com.tds.common.bridge.Bridge;
import com.tds.xdg.core.R;
import com.tds.xdg.core.TDSGlobalSDK;
import com.tds.xdg.core.bridge.TDSGlobalCoreServiceImpl;
import com.tds.xdg.core.bridge.TDSGlobalIAPServiceImpl;
import com.tds.xdg.core.component.payment.web.WebPayDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The start (README): starts FunActivity under Robolectric, then plays the game scripts' part (and
 * the user's taps) and prints what comes back. Android's log goes to standard output.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Polls at most 500 times with 20 ms sleeps, roughly ten seconds plus looper work. Unlike
     * Await.until it never fails, so if a condition never holds the script carries on and prints
     * whatever state exists.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // Idling the main looper runs queued messages, including callbacks posted from worker
            // threads; without it nothing posted to the main thread would run while the test
            // thread sleeps.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        BackendServer backend = BackendServer.shared();
        // setup() takes the activity through create, start and resume, so it has a window and a
        // fragment manager that can show dialogs.
        FunActivity activity = Robolectric.buildActivity(FunActivity.class).setup().get();
        // The device: the app's uid owns its package, and there is shared storage.
        shadowOf(activity.getPackageManager()).setPackagesForUid(activity.getApplicationInfo().uid, activity.getPackageName());
        ShadowEnvironment.addExternalDir("sdcard");
        System.out.println("FunActivity started: " + activity.getTitle());
        System.out.println("screen " + FunActivity.getCurrentScreenInfo() + ", real " + FunActivity.getRealScreenInfo());
        System.out.println("device: " + DeviceUtil.getDeviceTypeDescription(activity)
                + String.format(", %.1f inches", DeviceUtil.getScreenSizeInches(activity)));
        FunActivity.onSetAudioListner();
        FunActivity.setVolumeChangeCallback(volume -> System.out.println("volume changed: " + volume));
        System.out.println("volume: " + FunActivity.getVolume());
        activity.SetRefreshRate(60f, false);
        // The shadow package manager knows only this app's package, so this name is not installed
        // on the device.
        activity.OpenAPP("com.example.missing");

        // Analytics, as the game calls it.
        FunnyBridge analytics = FunnyBridge.getInstance();
        analytics.initialize(activity, "demo-access-key-id", "demo-access-key-secret", backend.url(), 30000,
                (ok, message) -> System.out.println("analytics initialized: " + ok + " " + message));
        analytics.setUserId("player-1");
        analytics.reportEvent("level_up", "{\"level\":2}");
        analytics.flush();
        // flush sends the queued events; the backend keeps what it ingests, and the loop waits for
        // four of them or for the timeout.
        await(() -> backend.ingestEvents().size() >= 4);
        for (org.json.JSONObject event : backend.ingestEvents()) {
            // An event's data holds either an #event name or an #operate key; optString with a
            // fallback prints whichever one is present.
            System.out.println("ingest received: " + event.getString("type") + " "
                    + event.getJSONObject("data").optString("#event", event.getJSONObject("data").optString("#operate")));
        }

        // Game services, through the bridge services.
        Bridge.getInstance().init(activity);
        TDSGlobalCoreServiceImpl core = new TDSGlobalCoreServiceImpl();
        TDSGlobalIAPServiceImpl iap = new TDSGlobalIAPServiceImpl();
        List<String> answers = new CopyOnWriteArrayList<>();
        // Both services answer through a string callback, so answers::add collects each reply as
        // it arrives.
        core.initTDSGlobalSDK(activity, answers::add);
        await(() -> !answers.isEmpty());
        // remove(0) uses up this reply, so the next await on a non-empty list waits for a new one.
        System.out.println("initSDK -> " + answers.remove(0));
        System.out.println("SDK version -> " + core.getTDSGlobalSDKVersion());

        List<Object> login = new CopyOnWriteArrayList<>();
        TDSGlobalSDK.login((user, error) -> login.add(error != null ? "error " + error.getCode() + " " + error.getMessage()
                : "user " + user.getId() + " " + user.getName()));
        // The dialog is found by its tag only after its transaction runs, and its view exists only
        // later, so there are two waits.
        await(() -> activity.getFragmentManager().findFragmentByTag("AccountSignInFragment") != null);
        Fragment signIn = activity.getFragmentManager().findFragmentByTag("AccountSignInFragment");
        await(() -> signIn.getView() != null);
        System.out.println("sign-in dialog shown; the player taps Google and picks player@example.com");
        ((ViewGroup) signIn.getView().findViewById(R.id.ll_login_entries_layout)).getChildAt(0).performClick();
        // Robolectric records the account sheet instead of launching it; peek leaves it in place,
        // and get takes it off the queue.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult sheet = shadowOf(activity).getNextStartedActivityForResult();
        // Delivers the sheet's answer to the activity as if the player had picked this account;
        // GoogleAccountStandIn.pick builds the result intent from the request.
        shadowOf(activity).receiveResult(sheet.intent, android.app.Activity.RESULT_OK,
                GoogleAccountStandIn.pick(sheet.intent, "player@example.com"));
        // The terms dialog comes after the account pick, and login answers only after the player
        // agrees, which is why the login list is read after the click.
        await(() -> activity.getFragmentManager().findFragmentByTag("PrivacyDialogFragment") != null);
        Fragment privacy = activity.getFragmentManager().findFragmentByTag("PrivacyDialogFragment");
        await(() -> privacy.getView() != null);
        System.out.println("terms dialog shown; the player agrees");
        privacy.getView().findViewById(R.id.confirmAgreementTextView).performClick();
        await(() -> !login.isEmpty());
        System.out.println("login -> " + login.get(0));

        // Store calls need the logged-in user, so they run only after the login reply has been
        // read.
        iap.queryWithProductIds(new String[]{"com.betasausage.gems60"}, answers::add);
        await(() -> !answers.isEmpty());
        System.out.println("queryWithProductIds -> " + answers.remove(0));
        iap.payWithProduct("game-order-1", "com.betasausage.gems60", "role-1", "server-1", "", answers::add);
        await(() -> !answers.isEmpty());
        System.out.println("payWithProduct -> " + answers.remove(0));

        // Web pay: the player buys on the backend stand-in's pay centre page.
        iap.payWithWeb("server-1", "role-1", answers::add);
        await(() -> activity.getFragmentManager().findFragmentByTag("WebPayDialogFragment") != null);
        WebPayDialogFragment webPay = (WebPayDialogFragment) activity.getFragmentManager().findFragmentByTag("WebPayDialogFragment");
        // The pay centre's URL comes from the dialog's arguments, with a product appended. A POST
        // to it acts as the player buying on the page, and HttpURLConnection follows redirects, so
        // getURL gives the final page.
        HttpURLConnection pay = (HttpURLConnection) new URL(webPay.getArguments().getString("argument_url")
                + "&product_id=com.betasausage.gems60").openConnection();
        pay.setRequestMethod("POST");
        pay.setDoOutput(true);
        // Closing the output stream with nothing written sends an empty POST body.
        pay.getOutputStream().close();
        System.out.println("web pay page -> " + pay.getResponseCode() + " " + pay.getURL());
        // Hands the final URL to the dialog the way its WebView would, which leads to the
        // payWithWeb reply.
        webPay.onPageUrl(pay.getURL().toString());
        await(() -> !answers.isEmpty());
        System.out.println("payWithWeb -> " + answers.remove(0));

        // Customer service, in Simplified Chinese.
        core.setLanguage(0);
        core.report("server-1", "role-1", "Knight Ann");
        await(() -> activity.getFragmentManager().findFragmentByTag("WebViewDialogFragment") != null);
        Fragment report = activity.getFragmentManager().findFragmentByTag("WebViewDialogFragment");
        // The dialog's title and URL arguments reflect the language set just before the report
        // call.
        System.out.println("report dialog: " + report.getArguments().getString("argument_title") + " "
                + report.getArguments().getString("argument_url"));
        core.setLanguage(2);

        core.trackUser(String.valueOf("player-1"));
        core.eventCreateRole();
        // Stops the backend that BackendServer.shared() returned, after the last call that uses
        // it.
        backend.stop();
    }
}
