package com.melvalia;

import com.dream.lib_foldable.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (README): starts FunActivity under Robolectric, then plays the game scripts' part and
 * prints what comes back. Android's log goes to standard output.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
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
    }
}
