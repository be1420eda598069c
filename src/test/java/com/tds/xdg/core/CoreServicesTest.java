/*
 * Drives the core SDK facade end to end under Robolectric. Each test gets a fresh SdkFixture in
 * setUp, which starts FunActivity and initialises the SDK. The test then calls
 * TDSGlobalCoreServiceImpl or the static TDSGlobalSDK entry points and checks what reaches
 * Android: chooser sheets, dialog fragments, notifications, started intents and log lines. Share,
 * login and report answer asynchronously, so the tests poll with Await.until and idle the main
 * looper before reading. JSON answers land in the shared results list, and each check removes the
 * entry it read so the next answer is always at index 0.
 */
package com.tds.xdg.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.tds.xdg.Await;
import com.tds.xdg.account.bean.TDSGlobalUser;
import com.tds.xdg.architecture.utils.Lang;
import com.tds.xdg.architecture.utils.Res;
import com.tds.xdg.core.component.account.view.AccountSafeFragment;
import com.tds.xdg.core.component.account.view.AccountSignInFragment;
import com.tds.xdg.core.firebase.TDSGlobalFirebaseMessagingService;
import com.tds.xdg.core.firebase.view.NotificationActivity;
import com.tds.xdg.core.widget.WebViewDialogFragment;
import com.tds.xdg.share.TDSGlobalShareCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CoreServicesTest {
    /**
     * Rebuilt before every test, so SDK singletons and the activity never carry over from one test
     * to the next.
     */
    private SdkFixture sdk;
    /**
     * Copy-on-write because callbacks may add entries from another thread while the test thread
     * polls the list.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        sdk = new SdkFixture();
        sdk.init();
    }

    /**
     * Registers one fake app that accepts ACTION_SEND for the given MIME type, so the share
     * chooser has a target. A second call with another type adds a second filter to the same
     * component, because addActivityIfNotPresent adds the activity only once.
     */
    private void installShareTarget(String type) throws Exception {
        ComponentName target = new ComponentName("com.example.chat", "com.example.chat.Share");
        shadowOf(sdk.activity.getPackageManager()).addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        shadowOf(sdk.activity.getPackageManager()).addIntentFilterForActivity(target, filter);
    }

    /**
     * Waits until a chooser was started or a callback already answered, for example with an error.
     * If no chooser exists it fails with the callback text as the message. Otherwise it answers
     * the sheet with resultCode, idles the main looper so the SDK's result handler runs, and
     * returns the inner intent held in the chooser's EXTRA_INTENT, which carries the shared
     * content.
     */
    private Intent answerSheet(int resultCode) throws Exception {
        Await.until(() -> shadowOf(sdk.activity).peekNextStartedActivityForResult() != null || !results.isEmpty());
        assertNotNull(String.valueOf(results), shadowOf(sdk.activity).peekNextStartedActivityForResult());
        ShadowActivity.IntentForResult sheet = shadowOf(sdk.activity).getNextStartedActivityForResult();
        shadowOf(sdk.activity).receiveResult(sheet.intent, resultCode, null);
        shadowOf(Looper.getMainLooper()).idle();
        return sheet.intent.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareInItsFourForms() throws Exception {
        installShareTarget("text/plain");
        installShareTarget("image/*");
        // In this text form the first string ends up in EXTRA_SUBJECT, and RESULT_OK comes back as
        // the JSON answer with cancel false.
        sdk.core.share(1, "https://game.example/invite", "Join me", results::add);
        Intent text = answerSheet(Activity.RESULT_OK);
        assertEquals("https://game.example/invite", text.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("{\"cancel\":false}", results.remove(0));

        // A real 4x4 PNG in the cache folder, so the path form has an existing file to hand over
        // through the FileProvider.
        File image = new File(sdk.activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        sdk.core.share(1, image.getPath(), results::add);
        // Answering with RESULT_CANCELED turns into cancel true in the JSON answer, while the
        // stream extra is still set on the inner intent.
        assertNotNull(answerSheet(Activity.RESULT_CANCELED).getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("{\"cancel\":true}", results.remove(0));
        // A path with no file never opens a sheet, and the answer with an error_msg field is
        // already in results. That is why no answerSheet call comes before the removal.
        sdk.core.share(1, "/no/such/file.png", results::add);
        assertTrue(results.remove(0).contains("error_msg"));

        List<String> outcomes = new CopyOnWriteArrayList<>();
        TDSGlobalShareCallback callback = new TDSGlobalShareCallback() {
            public void shareSuccess() { outcomes.add("success"); }
            public void shareCancel() { outcomes.add("cancel"); }
            public void shareFailed(String errorMsg) { outcomes.add(errorMsg); }
        };
        // The typed-callback overloads: a content Uri is passed through as is, and a plain string
        // is shared as EXTRA_TEXT. Both RESULT_OK answers reach shareSuccess, so outcomes holds
        // two entries in call order.
        TDSGlobalSDK.share(1, Uri.parse("content://media/external/images/media/3"), callback);
        answerSheet(Activity.RESULT_OK);
        TDSGlobalSDK.share(1, "https://game.example", callback);
        assertEquals("https://game.example", answerSheet(Activity.RESULT_OK).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(List.of("success", "success"), outcomes);
    }

    @Test
    public void reportOpensCustomServiceWithTheUsersParameters() throws Exception {
        TDSGlobalUser user = sdk.loginWithDialog("ivy@example.com");
        sdk.core.report("server-1", "role-1", "Hero");
        // Only reached after report has added the dialog; fragment() polls until the tag is
        // present.
        WebViewDialogFragment page = sdk.fragment(WebViewDialogFragment.TAG);
        // The URL is parsed back so each query parameter can be checked on its own, whatever their
        // order.
        Uri url = Uri.parse(page.getArguments().getString("argument_url"));
        assertEquals("/support", url.getPath());
        assertEquals("betasausage-client", url.getQueryParameter("client_id"));
        assertEquals("server-1", url.getQueryParameter("server_id"));
        assertEquals("Hero", url.getQueryParameter("role_name"));
        // user_id is the decimal form of the logged-in user's numeric id, and access_token must be
        // present without its value being fixed.
        assertEquals(String.valueOf(user.getId()), url.getQueryParameter("user_id"));
        assertNotNull(url.getQueryParameter("access_token"));
        // Parameters that the configured report URL does not name are all left out.
        for (String unlisted : List.of("app_ver", "app_ver_code", "cpu", "mem")) {
            assertNull(unlisted, url.getQueryParameter(unlisted));
        }
        // The configured host and port stay as they are, and the stand-in's page shows the values.
        assertTrue(url.toString().startsWith("http://127.0.0.1:18080/support?"));
        // The page is fetched for real over HTTP from the local server at that address. Its HTML
        // must echo the server id and role name in dd elements.
        HttpURLConnection support = (HttpURLConnection) new URL(url.toString()).openConnection();
        assertEquals(200, support.getResponseCode());
        String html = new String(support.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("<dd>server-1</dd>") && html.contains("<dd>Hero</dd>"));
    }

    @Test
    public void setLanguageShowsTheSdkTextsInThatLanguage() throws Exception {
        // Each dialog shows the language of the last setLanguage, the first call included.
        sdk.core.setLanguage(Lang.ZH_CN);
        assertUserCentre("账号", "游客");
        sdk.core.setLanguage(Lang.EN);
        assertUserCentre("Account", "Guest");
        sdk.core.setLanguage(Lang.ZH_CN);
        // A no-op callback is enough, because only the sign-in fragment's title is read and the
        // login is never finished.
        TDSGlobalSDK.login((user, error) -> { });
        assertEquals("登录", ((TextView) sdk.view(sdk.fragment(AccountSignInFragment.TAG), R.id.tv_title)).getText().toString());
        // The customer-service dialog's title also follows the language set above, not only the
        // account screens.
        sdk.core.report("server-1", "role-1", "Hero");
        WebViewDialogFragment page = sdk.fragment(WebViewDialogFragment.TAG);
        assertEquals("客服中心", ((TextView) sdk.view(page, R.id.webTitleTextView)).getText().toString());
        // Indonesian: the folder Android picks for the locale that createLocale(ID) makes.
        sdk.core.setLanguage(Lang.ID);
        // Res.getStringValue looks the string up by resource name, so this reads the resource
        // folder chosen for the locale without opening any dialog.
        assertEquals("Tamu", Res.getStringValue(sdk.activity, "tds_guest"));
    }

    /**
     * Opens the user centre and reads its title and current-login text. It then closes the centre
     * with its close button and waits until the fragment has left the manager. Without that wait,
     * the next call could find the old fragment with the texts of the previous language.
     */
    private void assertUserCentre(String title, String login) throws Exception {
        TDSGlobalSDK.openUserCenter();
        AccountSafeFragment centre = sdk.fragment(AccountSafeFragment.TAG);
        assertEquals(title, ((TextView) sdk.view(centre, R.id.tv_safe_title)).getText().toString());
        assertEquals(login, ((TextView) sdk.view(centre, R.id.tv_safe_current_login_info)).getText().toString());
        centre.getView().findViewById(R.id.iv_safe_close).performClick();
        Await.until(() -> sdk.activity.getFragmentManager().findFragmentByTag(AccountSafeFragment.TAG) == null);
    }

    /**
     * True if any captured log line under the tag contains the text. ShadowLog keeps every line
     * logged during the test, so order and repeats do not matter.
     */
    private boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void trackingReachesEachEnabledTracker() throws Exception {
        // Every tracking call is expected to fan out to each enabled tracker, and each tracker
        // logs what it sends. The checks match substrings per tag, not call counts or order.
        sdk.core.trackUser("user-7");
        sdk.core.trackUser("user-7", "role-1", "Hero", 5);
        sdk.core.trackEvent("open_shop");
        sdk.core.trackAchievement();
        sdk.core.eventCompletedTutorial();
        sdk.core.eventCreateRole();
        assertTrue(logged("TapDB", "setUser user-7"));
        assertTrue(logged("TapDB", "track open_shop"));
        assertTrue(logged("AppsFlyer", "logEvent af_level_achieved"));
        assertTrue(logged("AppsFlyer", "logEvent af_tutorial_completion"));
        assertTrue(logged("AppsFlyer", "logEvent af_create_role"));
        assertTrue(logged("FirebaseAnalytics", "logEvent level_up"));
        assertTrue(logged("FirebaseAnalytics", "logEvent tds_archivement"));
        assertTrue(logged("Adjust", "token=adj-user"));
        assertTrue(logged("Adjust", "token=adj-tutorial"));
        assertTrue(logged("Adjust", "token=adj-create-role"));
    }

    @Test
    public void pushIsShownWhenOnAndOpensItsUrl() throws Exception {
        TDSGlobalUser user = sdk.loginWithDialog("jon@example.com");
        // POST_NOTIFICATIONS is a runtime permission from Android 13 on, so it is granted first;
        // otherwise posting could be refused whatever the push switch says.
        shadowOf(sdk.activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        NotificationManager manager = sdk.activity.getSystemService(NotificationManager.class);
        // The gcm.n keys are the FCM notification fields RemoteMessage reads for title and body.
        // xdg_notify_url and xdg_uid are custom data, the latter set to the logged-in user's id.
        Bundle push = new Bundle();
        push.putString("gcm.n.title", "Event");
        push.putString("gcm.n.body", "Double gems today");
        push.putString("xdg_notify_url", "https://game.example/event");
        push.putString("xdg_uid", String.valueOf(user.getId()));
        // setupService runs the service's onCreate, so onMessageReceived can then be called
        // directly as the messaging library would.
        TDSGlobalFirebaseMessagingService service = Robolectric.setupService(TDSGlobalFirebaseMessagingService.class);

        TDSGlobalSDK.setCurrentUserPushServiceEnable(false);
        assertFalse(TDSGlobalSDK.isCurrentUserPushServiceEnable());
        service.onMessageReceived(new RemoteMessage(push));
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        TDSGlobalSDK.setCurrentUserPushServiceEnable(true);
        service.onMessageReceived(new RemoteMessage(push));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Double gems today", shadowOf(notification).getContentText());
        // The saved intent inside the PendingIntent is what a tap would start. Building
        // NotificationActivity from it checks that the activity starts an intent whose data is the
        // pushed url.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), open.getComponent().getClassName());
        NotificationActivity opened = Robolectric.buildActivity(NotificationActivity.class, open).setup().get();
        assertEquals(Uri.parse("https://game.example/event"), shadowOf(opened).getNextStartedActivity().getData());
        // A second push, while the first is still shown, opens its own link.
        push.putString("gcm.n.body", "Shop sale");
        push.putString("xdg_notify_url", "https://game.example/sale");
        service.onMessageReceived(new RemoteMessage(push));
        Notification sale = shadowOf(manager).getAllNotifications().stream()
                .filter(n -> "Shop sale".contentEquals(shadowOf(n).getContentText())).findFirst().get();
        assertEquals("https://game.example/sale", shadowOf(sale.contentIntent).getSavedIntent().getStringExtra("url"));
    }

    @Test
    public void storeReviewStorageAndVersion() throws Exception {
        assertTrue(sdk.core.isBuildVersionAboveAndroid11());
        AppOpsManager appOps = sdk.activity.getSystemService(AppOpsManager.class);
        // isExternalStorageManager answers from this app-op mode for the app's uid and package:
        // MODE_ALLOWED counts as granted, MODE_IGNORED as denied.
        int op = AppOpsManager.strOpToOp(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE);
        int uid = sdk.activity.getApplicationInfo().uid;
        shadowOf(appOps).setMode(op, uid, sdk.activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertTrue(sdk.core.isExternalStorageManager());
        // With access already granted the request starts nothing. Once access is denied, the same
        // call opens the all-files-access settings screen with the caller's request code 7.
        sdk.core.requestExternalStorageManagerPermission(sdk.activity, 7);
        assertNull(shadowOf(sdk.activity).getNextStartedActivityForResult());
        shadowOf(appOps).setMode(op, uid, sdk.activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertFalse(sdk.core.isExternalStorageManager());
        sdk.core.requestExternalStorageManagerPermission(sdk.activity, 7);
        ShadowActivity.IntentForResult request = shadowOf(sdk.activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, request.intent.getAction());
        assertEquals(7, request.requestCode);
        // The version text is the version name followed by the numeric version code in
        // parentheses.
        assertEquals("1.9.0 ( 10900000 )", sdk.core.getTDSGlobalSDKVersion());

        // storeReview starts a market details link for this app's package, aimed at the store
        // app's package.
        sdk.core.storeReview();
        Intent review = shadowOf(sdk.activity).getNextStartedActivity();
        assertEquals("com.android.vending", review.getPackage());
        assertEquals("market://details?id=com.TalroVel.BetaSausage", review.getDataString());

    }
}
