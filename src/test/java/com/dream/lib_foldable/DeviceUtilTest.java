/*
 * Checks how DeviceUtil classifies a screen, using Robolectric qualifiers to set its size in dp.
 * At mdpi one inch is 160 dp, so the size in inches is the diagonal in dp over 160: 360 x 640
 * gives about 4.59. Tests without qualifiers also cover a null context.
 */
package com.dream.lib_foldable;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Insets;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.InsetsState;
import android.view.ViewRootImpl;

import com.melvalia.FunActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {
    private static Activity start() {
        return Robolectric.buildActivity(FunActivity.class).setup().get();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void plainPhone() {
        Activity activity = start();
        assertFalse(DeviceUtil.isFoldableDevice(activity));
        assertEquals(Math.hypot(360, 640) / 160, DeviceUtil.getScreenSizeInches(activity), 0.01);
        assertFalse(DeviceUtil.isLargeScreenDevice(activity));
        assertEquals("普通手机设备", DeviceUtil.getDeviceTypeDescription(activity));
        // A notch whose bounds carry no fold type is still a plain phone.
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        // A cutout with an 80-pixel top inset and a bounding rect is pushed through the insets
        // controller; idling the looper dispatches it, so the window insets carry it before the
        // description is read again.
        InsetsState state = new InsetsState(root.getInsetsController().getState(), true);
        state.setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(150, 0, 210, 80), null, null));
        root.getInsetsController().onStateChanged(state);
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout());
        assertEquals("普通手机设备", DeviceUtil.getDeviceTypeDescription(activity));
    }

    @Test
    @Config(qualifiers = "w400dp-h900dp-mdpi")
    public void tallScreenCountsAsFoldableBeforeItsSize() {
        Activity activity = start();
        // 400 x 900 dp is about 6.16 inches, yet it counts as foldable; the foldable check decides
        // the description before size does.
        assertTrue(DeviceUtil.isFoldableDevice(activity));
        assertEquals("折叠屏设备", DeviceUtil.getDeviceTypeDescription(activity));
    }

    @Test
    @Config(qualifiers = "w600dp-h800dp-mdpi")
    public void largeLayoutCountsAsFoldable() {
        Activity activity = start();
        // 600 x 800 dp, 6.25 inches, is not a large screen, but its large layout makes it count as
        // foldable.
        assertFalse(DeviceUtil.isLargeScreenDevice(activity));
        assertTrue(DeviceUtil.isFoldableDevice(activity));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-normal-mdpi") // a large layout would count as foldable first
    public void largeScreenIsATablet() {
        Activity activity = start();
        // 800 x 1280 dp is about 9.43 inches, a large screen, so it is described as a tablet.
        assertTrue(DeviceUtil.isLargeScreenDevice(activity));
        assertEquals("平板设备", DeviceUtil.getDeviceTypeDescription(activity));
    }

    @Test
    public void noContext() {
        // A null context gives false, 0 and the phone description rather than an exception.
        assertFalse(DeviceUtil.isFoldableDevice(null));
        assertEquals(0.0, DeviceUtil.getScreenSizeInches(null), 0);
        assertEquals("普通手机设备", DeviceUtil.getDeviceTypeDescription(null));
    }
}
