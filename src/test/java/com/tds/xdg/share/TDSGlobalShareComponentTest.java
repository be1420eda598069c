/*
 * Drives TDSGlobalShareComponent's builder directly, without SDK init. Each test starts
 * FunActivity, registers a share target where needed, builds a share with one kind of content and
 * calls share(1, callback). answerSheet answers the chooser the component starts for a result and
 * returns the inner intent. The callback records success, cancel or failure text in call order, so
 * one list check covers all shares in a test.
 */
package com.tds.xdg.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.melvalia.FunActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TDSGlobalShareComponentTest {
    private Activity activity;
    /**
     * A plain list: callbacks run when the test idles the main looper, on the test's own thread.
     */
    private final List<String> outcomes = new ArrayList<>();
    private final TDSGlobalShareCallback callback = new TDSGlobalShareCallback() {
        public void shareSuccess() { outcomes.add("success"); }
        public void shareCancel() { outcomes.add("cancel"); }
        public void shareFailed(String errorMsg) { outcomes.add("failed " + errorMsg); }
    };

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(FunActivity.class).setup().get();
    }

    /**
     * Registers one fake app that accepts ACTION_SEND for the given type, so the chooser has a
     * target to resolve to.
     */
    private void installShareTarget(String type) throws Exception {
        ComponentName target = new ComponentName("com.example.chat", "com.example.chat.Share");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(target, filter);
    }

    /** The shared intent, after the sheet answers with the result code. */
    private Intent answerSheet(int resultCode) {
        // Idles first so a chooser posted to the main looper has been started. The action check
        // makes sure the component wrapped its intent in a chooser rather than starting a target
        // directly.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult sheet = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, sheet.intent.getAction());
        shadowOf(activity).receiveResult(sheet.intent, resultCode, null);
        shadowOf(Looper.getMainLooper()).idle();
        return sheet.intent.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void linkAndTextWithSuccessAndCancel() throws Exception {
        installShareTarget("text/plain");
        // A uri alone is shared as EXTRA_TEXT. A description fills EXTRA_SUBJECT and EXTRA_TEXT
        // from its two arguments.
        TDSGlobalShareComponent.INSTANCE.share(activity).addUri("https://game.example/invite").share(1, callback);
        assertEquals("https://game.example/invite", answerSheet(Activity.RESULT_OK).getStringExtra(Intent.EXTRA_TEXT));
        TDSGlobalShareComponent.INSTANCE.share(activity).addDescription("Join me", "Level 9!").share(1, callback);
        Intent text = answerSheet(Activity.RESULT_CANCELED);
        assertEquals("Join me", text.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Level 9!", text.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(List.of("success", "cancel"), outcomes);
    }

    @Test
    public void bitmapAndImageUri() throws Exception {
        installShareTarget("image/*");
        // The bitmap is written to a file and shared through the app's FileProvider, whose
        // authority is built from the package name. An image uri passed in is shared unchanged.
        TDSGlobalShareComponent.INSTANCE.share(activity).addBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
                .share(1, callback);
        Uri saved = answerSheet(Activity.RESULT_OK).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.TalroVel.BetaSausage.tds.fileprovider", saved.getAuthority());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        TDSGlobalShareComponent.INSTANCE.share(activity).setImageUri(picked).share(1, callback);
        assertEquals(picked, answerSheet(Activity.RESULT_OK).getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(List.of("success", "success"), outcomes);
    }

    @Test
    public void failsWithoutAppOrContent() {
        // With no text/plain target nothing can take the link, and an empty builder has nothing to
        // share. Both fail at once without a chooser, so no sheet is answered.
        TDSGlobalShareComponent.INSTANCE.share(activity).addUri("https://game.example").share(1, callback);
        TDSGlobalShareComponent.INSTANCE.share(activity).share(1, callback);
        assertEquals(List.of("failed no app to share with", "failed nothing to share"), outcomes);
    }
}
