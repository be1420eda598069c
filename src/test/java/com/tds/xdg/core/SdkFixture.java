/*
 * Rebuilds the SDK's process-wide state for each Robolectric test and offers helpers that act as
 * the game and the user. The constructor must run first. It swaps in new TDSGlobalCore and
 * TrackerManager singletons through reflection, resets Res, billing and the FileProvider cache,
 * starts FunActivity and hands it to the Bridge. Only after that may init() initialise the SDK.
 * The other helpers poll with Await.until for a fragment, view, sheet or callback answer, because
 * the SDK shows its dialogs and answers asynchronously.
 */
package com.tds.xdg.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingStandIn;
import com.google.android.gms.auth.api.signin.GoogleAccountStandIn;
import com.melvalia.FunActivity;
import com.tds.common.bridge.Bridge;
import com.tds.xdg.Await;
import com.tds.xdg.account.bean.TDSGlobalUser;
import com.tds.xdg.architecture.models.error.TDSGlobalError;
import com.tds.xdg.architecture.utils.Lang;
import com.tds.xdg.architecture.utils.Res;
import com.tds.xdg.architecture.utils.SP;
import com.tds.xdg.core.bridge.TDSGlobalCoreServiceImpl;
import com.tds.xdg.core.privacy.PrivacyDialogFragment;
import com.tds.xdg.core.tracker.TrackerManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;

/**
 * A started FunActivity with the SDK as a fresh process has it (its singletons made anew), and
 * what the game and the user do with it.
 */
public class SdkFixture {
    public final BackendServer backend;
    public final Activity activity;
    public final TDSGlobalCoreServiceImpl core = new TDSGlobalCoreServiceImpl();
    private final com.tds.xdg.core.bridge.TDSGlobalIAPServiceImpl iap = new com.tds.xdg.core.bridge.TDSGlobalIAPServiceImpl();

    public com.tds.xdg.core.bridge.TDSGlobalIAPServiceImpl iap() {
        return iap;
    }

    public SdkFixture() throws Exception {
        // Setting the holder's private sInstance by reflection gives each test the state of a new
        // process. Without it, the SDK initialised by an earlier test would carry over.
        Field sdk = AbstractTDS.Holder.class.getDeclaredField("sInstance");
        sdk.setAccessible(true);
        sdk.set(null, new TDSGlobalCore());
        // TrackerManager keeps its singleton in a nested holder class. A new instance built
        // through the private constructor drops any trackers set up by earlier tests.
        Field tracker = Class.forName(TrackerManager.class.getName() + "$TrackerManagerHolder").getDeclaredField("INSTANCE");
        tracker.setAccessible(true);
        Constructor<TrackerManager> constructor = TrackerManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        tracker.set(null, constructor.newInstance());
        // Res is reset to English before any dialog is built; the first argument is null because
        // the activity is only created a few lines below.
        Res.INSTANCE.init(null, Lang.EN);
        backend = BackendServer.shared();
        // Clears billing state left by earlier tests before the activity starts.
        BillingStandIn.reset();
        activity = Robolectric.buildActivity(FunActivity.class).setup().get();
        // As on a device, the app's uid has its package (Environment.isExternalStorageManager asks).
        shadowOf(activity.getPackageManager()).setPackagesForUid(activity.getApplicationInfo().uid, activity.getPackageName());
        // and there is a shared storage volume.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
        // SP is initialised with the activity, so it has to come after the activity is built.
        SP.initialize(activity);
        // FileProvider keeps the first app's cache folder; each Robolectric test has its own.
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // The bridge gets the activity last, after storage, SP and the FileProvider cache are
        // ready.
        Bridge.getInstance().init(activity);
    }

    /** Initialises the SDK through the bridge, as the game does; the bridge's answer. */
    public String init() throws Exception {
        // Copy-on-write because the bridge may answer from another thread; only the first answer
        // is returned.
        List<String> result = new CopyOnWriteArrayList<>();
        core.initTDSGlobalSDK(activity, result::add);
        Await.until(() -> !result.isEmpty());
        return result.get(0);
    }

    /**
     * Unchecked cast: the caller's T decides the type, so a wrong T fails with ClassCastException
     * where the result is assigned.
     */
    public <T extends Fragment> T fragment(String tag) throws Exception {
        Await.until(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        return (T) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Waits for both the fragment's view and the child view, because a fragment is found in the
     * manager before its view is inflated.
     */
    public View view(Fragment fragment, int id) throws Exception {
        Await.until(() -> fragment.getView() != null && fragment.getView().findViewById(id) != null);
        return fragment.getView().findViewById(id);
    }

    /** The user picks this Google account on the sign-in sheet that was opened. */
    public void pickGoogleAccount(String email) throws Exception {
        Await.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult sheet = shadowOf(activity).getNextStartedActivityForResult();
        // The sheet is answered with RESULT_OK and the result GoogleAccountStandIn.pick builds
        // from the sheet's intent and the email.
        shadowOf(activity).receiveResult(sheet.intent, Activity.RESULT_OK, GoogleAccountStandIn.pick(sheet.intent, email));
    }

    /** Logs in with Google through the sign-in dialog and agrees to the terms. */
    public TDSGlobalUser loginWithDialog(String email) throws Exception {
        // The callback stores either the error or the user, whichever arrives. If login failed,
        // the cast on return throws ClassCastException.
        List<Object> outcome = new CopyOnWriteArrayList<>();
        TDSGlobalSDK.login((user, error) -> outcome.add(error != null ? error : user));
        Fragment signIn = fragment("AccountSignInFragment");
        ((ViewGroup) view(signIn, R.id.ll_login_entries_layout)).getChildAt(0).performClick();
        pickGoogleAccount(email);
        // The login callback is awaited only after the privacy dialog is confirmed, so agreeing is
        // part of every login made here.
        PrivacyDialogFragment privacy = fragment(PrivacyDialogFragment.TAG);
        view(privacy, R.id.confirmAgreementTextView).performClick();
        Await.until(() -> !outcome.isEmpty());
        return (TDSGlobalUser) outcome.get(0);
    }

    /** The outcome of a login call: the user, or the error. */
    public static Object outcome(java.util.function.Consumer<com.tds.xdg.architecture.Callback<TDSGlobalUser>> call)
            throws Exception {
        List<Object> outcome = new CopyOnWriteArrayList<>();
        // Same error-or-user rule as loginWithDialog, but for any login entry point the caller
        // passes in.
        call.accept((user, error) -> outcome.add(error != null ? error : user));
        Await.until(() -> !outcome.isEmpty());
        return outcome.get(0);
    }

    public static int code(Object outcome) {
        // Only valid on an error outcome; passing a user throws ClassCastException.
        return ((TDSGlobalError) outcome).getCode();
    }

}
