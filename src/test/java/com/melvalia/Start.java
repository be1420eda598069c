package com.melvalia;

import com.belletec.eventAnalyzer.FunnyBridge;
import com.dream.lib_foldable.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import backend.BackendServer;

/**
 * The start (README): starts FunActivity under Robolectric, then plays the game scripts' part and
 * prints what comes back. Android's log goes to standard output.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        FunActivity activity = Robolectric.buildActivity(FunActivity.class).setup().get();
        System.out.println("FunActivity started: " + activity.getTitle());
        System.out.println("screen " + FunActivity.getCurrentScreenInfo() + ", real " + FunActivity.getRealScreenInfo());
        System.out.println("device: " + DeviceUtil.getDeviceTypeDescription(activity)
                + String.format(", %.1f inches", DeviceUtil.getScreenSizeInches(activity)));
        FunActivity.onSetAudioListner();
        FunActivity.setVolumeChangeCallback(volume -> System.out.println("volume changed: " + volume));
        System.out.println("volume: " + FunActivity.getVolume());
        activity.SetRefreshRate(60f, false);
        activity.OpenAPP("com.example.missing");

        BackendServer backend = new BackendServer().start(0);
        FunnyBridge analytics = FunnyBridge.getInstance();
        analytics.initialize(activity, "demo-access-key-id", "demo-access-key-secret", backend.url(), 30000,
                (ok, message) -> System.out.println("analytics initialized: " + ok + " " + message));
        analytics.setUserId("player-1");
        analytics.reportEvent("level_up", "{\"level\":2}");
        analytics.flush();
        for (int i = 0; i < 100 && backend.ingestEvents().size() < 4; i++) {
            Thread.sleep(50);
        }
        for (org.json.JSONObject event : backend.ingestEvents()) {
            System.out.println("ingest received: " + event.toString(0).replace("\n", " "));
        }
        backend.stop();
    }
}
