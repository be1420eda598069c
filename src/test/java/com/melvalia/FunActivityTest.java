/*
 * Exercises FunActivity on a started Robolectric activity: screen info, refresh rate, volume
 * callbacks, app launching, and picker, permission and fold results passed on to the game.
 * Messages meant for the game are checked as exact log lines through unityGot. ShadowLog is
 * cleared after setup, so each test sees only its own lines.
 */
package com.melvalia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceView;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FunActivityTest {
    private ActivityController<FunActivity> controller;
    private FunActivity activity;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(FunActivity.class).setup();
        activity = controller.get();
        // Startup logs are cleared so later counts, such as the single line in
        // pickedImagePathGoesToTheGame, include only the test's own output.
        ShadowLog.clear();
    }

    static boolean unityGot(String message) {
        // Matches one whole line, the send prefix plus the message, so a partial payload does not
        // match.
        return ShadowLog.getLogsForTag("Unity").stream().anyMatch(l -> l.msg.equals("UnitySendMessage " + message));
    }

    @Test
    public void startRecordsInstanceAndScreen() {
        assertSame(activity, FunActivity.getInstance());
        String size = FunActivity.getCurrentScreenInfo();
        // The info is "width,height" in positive whole numbers with no leading zero.
        assertTrue(size.matches("[1-9]\\d*,[1-9]\\d*"));
        // The native library kept the asset manager: a second hand-over replaces it.
        FunActivity.SetAssetManager(activity.getAssets());
    }

    @Test
    public void refreshRateJoinsTheUnitySurface() {
        // The surface view is the first child of the content view's first child.
        SurfaceView surfaceView = (SurfaceView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        activity.SetRefreshRate(60f, true);
        assertEquals(60f, activity.targetRefreshRate, 0f);
        // Setting a rate with true stores the target and registers the activity as a callback on
        // that surface's holder.
        assertTrue(shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks().contains(activity));
        activity.surfaceDestroyed(surfaceView.getHolder());
        // Destroying the surface clears the kept reference.
        assertNull(activity.mSurface);
    }

    @Test
    public void volumeChangesAndHeadsetPlugsReachTheCallback() {
        List<Float> volumes = new ArrayList<>();
        // Starts listening first; the callback set next then receives each change.
        FunActivity.onSetAudioListner();
        FunActivity.setVolumeChangeCallback(volumes::add);
        AudioManager audio = activity.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 2, 0);
        activity.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The volume is a fraction of the maximum; max / 2 is integer division, so a maximum of 15
        // gives 7, and 7 / 15 is about 0.467.
        assertEquals(List.of((max / 2) * 1f / max), volumes);
        // The same volume again is not a change.
        activity.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, volumes.size());
        // A headset plug reports the current volume even though it has not changed.
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, volumes.size());
        assertEquals(FunActivity.getVolume(), volumes.get(1), 0f);
    }

    @Test
    public void openAppLaunchesAnInstalledAppOrLogs() {
        activity.OpenAPP("com.example.missing");
        // A package with no launch activity logs under WLQ, starting with its name, and starts
        // nothing.
        assertTrue(ShadowLog.getLogsForTag("WLQ").get(0).msg.startsWith("com.example.missing"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A MAIN and LAUNCHER filter makes the package launchable, so OpenAPP starts that
        // component.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
        activity.OpenAPP("com.example.game");
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void pickedImagePathGoesToTheGame() {
        // Request code 1 with RESULT_OK passes the URI's path, without the file scheme, on to the
        // game.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/DCIM/a.png")));
        assertTrue(unityGot("PhotoManager.OnImageSelected: /sdcard/DCIM/a.png"));
        // A cancelled picker passes nothing on.
        activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals(1, ShadowLog.getLogsForTag("Unity").size());
    }

    @Test
    public void permissionResultGoesToTheGame() {
        activity.onRequestPermissionsResult(7, new String[]{"android.permission.CAMERA"},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The code, permissions and grant results go as one JSON object; 0 is PERMISSION_GRANTED.
        assertTrue(unityGot("PermissionManager.OnRequestPermissionsResult: "
                + "{\"requestCode\":7,\"permissions\":[\"android.permission.CAMERA\"],\"grantResults\":[0]}"));
    }

    @Test
    public void foldSendsTheNewSizeOnlyWhenItChanges() {
        String before = FunActivity.getCurrentScreenInfo();
        // An unchanged configuration sends no fold message.
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        assertFalse(ShadowLog.getLogsForTag("Unity").stream().anyMatch(l -> l.msg.contains("OnFoldableDPI")));

        // New qualifiers applied as a configuration change alter the size; the message writes it
        // as WxH while the info uses a comma, hence the replace.
        RuntimeEnvironment.setQualifiers("w700dp-h840dp");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        String after = FunActivity.getCurrentScreenInfo();
        assertNotEquals(before, after);
        assertTrue(unityGot("FoldableScreenManager.OnFoldableDPI: " + after.replace(',', 'x')));
        // Afterwards the real and current screen info agree.
        assertEquals(after, FunActivity.getRealScreenInfo());
    }
}
