/*
 * Sorts the running device into foldable, large-screen or ordinary phone using display cutouts,
 * screen layout, display metrics and window mode. Every method is static and no state is shared.
 * isFoldableDevice runs four checks in a fixed order and returns true at the first match.
 * getDeviceTypeDescription asks that first and only then falls back to isLargeScreenDevice, which
 * builds on getScreenSizeInches.
 */
package com.dream.lib_foldable;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 设备类型判断工具类
 * 用于区分折叠屏手机、平板和普通手机设备
 */
public class DeviceUtil {
    
    /**
     * 判断当前设备是否为折叠屏设备
     * @param context 上下文
     * @return true表示折叠屏设备，false表示非折叠屏设备
     */
    public static boolean isFoldableDevice(Context context) {
        // A null context counts as no match here, and isLargeScreenDevice does the same, so
        // getDeviceTypeDescription(null) ends up describing an ordinary phone.
        if (context == null) {
            return false;
        }
        
        // 方法1: 检查当前Activity是否有挖孔
        if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Only an Activity has a window whose insets can be read, and only from Q onward, so
            // other contexts skip straight to the layout check.
            if (isFoldableDeviceByDisplayCutout((Activity) context)) {
                return true;
            }
        }
        
        // 方法2: 检查屏幕配置属性（需要 Android 11 及以上）
        Configuration config = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The mask keeps only the size bits of screenLayout. On R and later, any large or
            // xlarge layout is reported as foldable, so tablet-class layouts also return true
            // here.
            int screenSize = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE || 
                screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                return true;
            }
        }

        // 方法3: 检查屏幕尺寸比例差异（适用于所有 Android 版本）
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);

            // 计算屏幕的宽高比
            float widthDp = displayMetrics.widthPixels / displayMetrics.density;
            float heightDp = displayMetrics.heightPixels / displayMetrics.density;
            // Density cancels out, so this equals the pixel ratio: 1080x2400 gives 2400/1080 ≈
            // 2.22, which is above 2.0 and returns true.
            float aspectRatio = Math.max(widthDp, heightDp) / Math.min(widthDp, heightDp);

            // 当宽高比大于2.0时，可能是折叠屏设备
            if (aspectRatio > 2.0f) {
                return true;
            }
        }

        // 方法4: 检查窗口模式（需要Android 7.0及以上）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && context instanceof Activity) {
            Activity activity = (Activity) context;
            // Multi-window mode alone returns true, whatever the hardware.
            if (activity.isInMultiWindowMode()) {
                // 在多窗口模式下，可能是折叠屏手机的特性
                return true;
            }
        }
        
        return false;
    }

    /**
     * 通过 DisplayCutout 判断是否为折叠屏设备
     * 基于挖孔来判断
     */
    private static boolean isFoldableDeviceByDisplayCutout(Activity activity) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return false;
        }

        // getRootWindowInsets is null until the decor view is attached (for example early in
        // onCreate), and that yields false below.
        View decorView = activity.getWindow().getDecorView();
        WindowInsets windowInsets = decorView.getRootWindowInsets();

        if (windowInsets == null) {
            return false;
        }

        DisplayCutout displayCutout = null;
        // 兼容 Android 9 及以上版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // When called from isFoldableDevice this guard always holds, because the caller
            // already requires Q.
            displayCutout = windowInsets.getDisplayCutout();
        }

        if (displayCutout == null) {
            return false;
        }

        // 使用反射获取 boundingRects 及其类型
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            List<android.graphics.Rect> rects;
            try {
                // If the reflective lookup of getBoundingRects fails, the catch falls back to the
                // direct call and treats any non-empty list as foldable.
                Method m = displayCutout.getClass().getMethod("getBoundingRects");
                rects = (List<android.graphics.Rect>) m.invoke(displayCutout);
            } catch (Exception ignored) {
                // 反射失败时，降级为非空判断
                return !displayCutout.getBoundingRects().isEmpty();
            }
            if (rects == null || rects.isEmpty()) {
                return false;
            }
            // 根据rects的类型，判断是否为折叠屏
            Class<?> rectClass = rects.get(0).getClass();
            try {
                Method getTypeMethod = rectClass.getMethod("getType");
                Integer notchType;
                for (Object rect : rects) {
                    notchType = (Integer) getTypeMethod.invoke(rect);
                    // A match on type 1 or 2 in any rect returns true; every other value,
                    // including null, keeps scanning.
                    if (notchType != null && (notchType == 1 || notchType == 2)) {
                        return true;
                    }
                }
                return false;
            } catch (Exception ignored) {}
            // If getType is missing (a plain Rect has none) or invoking it throws, the cutout
            // shows no fold.
            return false;
        } else {
            // Below R, any non-empty cutout counts as foldable; from isFoldableDevice this branch
            // is reached only on Q.
            if (!displayCutout.getBoundingRects().isEmpty()) {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取屏幕尺寸（英寸）
     * @param context 上下文
     * @return 屏幕对角线长度（英寸）
     */
    public static double getScreenSizeInches(Context context) {
        if (context == null) {
            return 0.0;
        }
        
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return 0.0;
        }
        
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        // 计算屏幕对角线尺寸（英寸）
        // 使用像素密度来计算实际尺寸
        float widthPixels = displayMetrics.widthPixels;
        float heightPixels = displayMetrics.heightPixels;

        // The diagonal in pixels is divided by density×160, the logical dpi rather than the
        // panel's measured dpi. Example: 1080x2400 at density 2.75 gives √6926400 ≈ 2631.8 / 440 ≈
        // 5.98 inches.
        return Math.sqrt(widthPixels * widthPixels + heightPixels * heightPixels) / (displayMetrics.density * 160.0);
    }
    
    /**
     * 判断是否为大屏设备
     * 通过屏幕尺寸来判断
     *
     * @param context 上下文
     * @return true表示可能是平板设备，false表示可能是普通手机
     */
    public static boolean isLargeScreenDevice(Context context) {
        if (context == null) {
            return false;
        }
        
        // 基于屏幕尺寸判断
        double screenSizeInches = getScreenSizeInches(context);
        // The 0.0 returned on failure falls below this strict threshold, so it means false.
        return screenSizeInches > 7.0; // 7英寸以上认为是平板

    }
    
    /**
     * 获取设备类型描述
     * @param context 上下文
     * @return 设备类型描述字符串
     */
    public static String getDeviceTypeDescription(Context context) {
        // The order decides the result: a tablet that matches the large-layout test in
        // isFoldableDevice is described as foldable, not as a tablet.
        if (isFoldableDevice(context)) {
            return "折叠屏设备";
        } else if (isLargeScreenDevice(context)) {
            return "平板设备";
        } else {
            return "普通手机设备";
        }
    }
}
