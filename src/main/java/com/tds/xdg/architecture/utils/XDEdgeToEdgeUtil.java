/*
 * Lets a window draw behind the status and navigation bars and picks bar colours and icon contrast
 * to suit the device's Android version. enableEdgeToEdge asks each SystemBarStyle whether its bar
 * is dark, picks one version-specific implementation, and calls setUp and then
 * adjustLayoutInDisplayCutoutMode on it. The implementations form an inheritance chain from
 * EdgeToEdgeApi23 up to EdgeToEdgeApi35, each reusing or overriding its parent's steps. A change
 * to one class therefore reaches every subclass that does not override it. SystemBarStyle carries
 * the light and dark scrim colours, the kind of night mode and a dark-mode test.
 */
package com.tds.xdg.architecture.utils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Edge-to-Edge utility class for simplified handling of enabling edge-to-edge display
 *
 * This class provides an easy-to-use interface for enabling edge-to-edge display,
 * automatically adapting to different Android versions (API 23-35) and handling
 * navigation and status bar appearance accordingly
 */
public final class XDEdgeToEdgeUtil {

    // Default light status/navigation bar background color (with transparency)
    private static final int DEFAULT_LIGHT_SCRIM = Color.argb(0xe6, 0xFF, 0xFF, 0xFF);

    // Default dark status/navigation bar background color (with transparency)
    private static final int DEFAULT_DARK_SCRIM = Color.argb(0x80, 0x1b, 0x1b, 0x1b);

    /**
     * Chosen from SDK_INT on first use and reused for the life of the process, since the platform
     * version cannot change while the app runs.
     */
    private static EdgeToEdgeImpl impl;

    /**
     * Enable edge-to-edge display for the window with default transparent system bars
     *
     * @param window The window to enable edge-to-edge display for
     */
    public static void enableEdgeToEdge(@NonNull Window window) {
        // The status bar is transparent in both modes and the navigation bar gets the translucent
        // default scrims. Both styles are AUTO, so on API 29 and later
        // getScrimWithEnforcedContrast turns both bars transparent anyway.
        enableEdgeToEdge(window,
                SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT),
                SystemBarStyle.auto(DEFAULT_LIGHT_SCRIM, DEFAULT_DARK_SCRIM));
    }

    /**
     * Enable edge-to-edge display for the window with custom system bar styles
     *
     * @param window          The window to enable edge-to-edge display for
     * @param statusBarStyle  The style configuration for the status bar
     * @param navigationStyle The style configuration for the navigation bar
     */
    public static void enableEdgeToEdge(
            @NonNull Window window,
            @NonNull SystemBarStyle statusBarStyle,
            @NonNull SystemBarStyle navigationStyle
    ) {
        final View root = window.getDecorView();

        // Each style decides on its own; the default AUTO styles read the night bits of the decor
        // view's current configuration.
        boolean statusDark = statusBarStyle.detectDarkMode(root.getResources());
        boolean navDark = navigationStyle.detectDarkMode(root.getResources());

        EdgeToEdgeImpl currentImpl = getImpl();

        // setUp runs before the cutout step; the two touch different settings, so each stays
        // independent of the other.
        currentImpl.setUp(statusBarStyle, navigationStyle, window, root, statusDark, navDark);

        currentImpl.adjustLayoutInDisplayCutoutMode(window);
    }

    private static EdgeToEdgeImpl getImpl() {
        if (impl == null) {
            // The highest matching level wins: API 31 falls through to EdgeToEdgeApi30, and
            // anything below Oreo uses EdgeToEdgeApi23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                impl = new EdgeToEdgeApi35();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                impl = new EdgeToEdgeApi30();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                impl = new EdgeToEdgeApi29();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                impl = new EdgeToEdgeApi28();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                impl = new EdgeToEdgeApi26();
            } else {
                impl = new EdgeToEdgeApi23();
            }
        }
        return impl;
    }

    /**
     * Two-step contract: setUp handles decor fitting, bar colours and icon appearance, while
     * adjustLayoutInDisplayCutoutMode handles content placement around a display cutout.
     */
    private interface EdgeToEdgeImpl {

        void setUp(
                @NonNull SystemBarStyle statusBarStyle,
                @NonNull SystemBarStyle navigationBarStyle,
                @NonNull Window window,
                @NonNull View view,
                boolean statusBarIsDark,
                boolean navigationBarIsDark);

        void adjustLayoutInDisplayCutoutMode(@NonNull Window window);
    }

    private static class EdgeToEdgeApi21 extends EdgeToEdgeBase {

        @Override
        public void setUp(
                @NonNull SystemBarStyle statusBarStyle,
                @NonNull SystemBarStyle navigationBarStyle,
                @NonNull Window window,
                @NonNull View view,
                boolean statusBarIsDark,
                boolean navigationBarIsDark
        ) {
            WindowCompat.setDecorFitsSystemWindows(window, false);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    private static class EdgeToEdgeApi23 extends EdgeToEdgeBase {

        @Override
        public void setUp(
                @NonNull SystemBarStyle statusBarStyle,
                @NonNull SystemBarStyle navigationBarStyle,
                @NonNull Window window,
                @NonNull View view,
                boolean statusBarIsDark,
                boolean navigationBarIsDark
        ) {
            WindowCompat.setDecorFitsSystemWindows(window, false);
            // The status bar takes the scrim for its detected mode, but the navigation bar always
            // gets darkScrim. Navigation icon appearance is only set from EdgeToEdgeApi26 on.
            window.setStatusBarColor(statusBarStyle.getScrim(statusBarIsDark));
            window.setNavigationBarColor(navigationBarStyle.darkScrim);

            WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, view);
            // Light appearance means dark icons, so it is requested only when the bar is not dark.
            controller.setAppearanceLightStatusBars(!statusBarIsDark);
        }
    }

    private static class EdgeToEdgeApi26 extends EdgeToEdgeBase {

        @Override
        public void setUp(
                @NonNull SystemBarStyle statusBarStyle,
                @NonNull SystemBarStyle navigationBarStyle,
                @NonNull Window window,
                @NonNull View view,
                boolean statusBarIsDark,
                boolean navigationBarIsDark
        ) {
            WindowCompat.setDecorFitsSystemWindows(window, false);
            window.setStatusBarColor(statusBarStyle.getScrim(statusBarIsDark));
            // Here both bars take the scrim that matches their own detected mode.
            window.setNavigationBarColor(navigationBarStyle.getScrim(navigationBarIsDark));

            WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, view);
            controller.setAppearanceLightStatusBars(!statusBarIsDark);
            controller.setAppearanceLightNavigationBars(!navigationBarIsDark);
        }
    }

    private static class EdgeToEdgeApi28 extends EdgeToEdgeApi26 {

        @Override
        public void adjustLayoutInDisplayCutoutMode(@NonNull Window window) {
            // Lets content extend into the cutout area along the short screen edges.
            window.getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }

    private static class EdgeToEdgeApi29 extends EdgeToEdgeApi28 {

        @Override
        public void setUp(
                @NonNull SystemBarStyle statusBarStyle,
                @NonNull SystemBarStyle navigationBarStyle,
                @NonNull Window window,
                @NonNull View view,
                boolean statusBarIsDark,
                boolean navigationBarIsDark
        ) {
            WindowCompat.setDecorFitsSystemWindows(window, false);
            // AUTO styles yield transparent bars here, while LIGHT and DARK styles keep their
            // fixed scrim.
            window.setStatusBarColor(statusBarStyle.getScrimWithEnforcedContrast(statusBarIsDark));
            window.setNavigationBarColor(
                    navigationBarStyle.getScrimWithEnforcedContrast(navigationBarIsDark));

            // Status-bar contrast is left to the chosen colour. The system enforces navigation-bar
            // contrast only for AUTO styles, which pairs with the transparent colour set above.
            window.setStatusBarContrastEnforced(false);
            window.setNavigationBarContrastEnforced(
                    navigationBarStyle.nightMode == SystemBarStyle.AUTO);

            WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, view);
            controller.setAppearanceLightStatusBars(!statusBarIsDark);
            controller.setAppearanceLightNavigationBars(!navigationBarIsDark);
        }
    }

    private static class EdgeToEdgeApi30 extends EdgeToEdgeApi29 {

        @Override
        public void adjustLayoutInDisplayCutoutMode(@NonNull Window window) {
            // From API 30, content may extend into cutouts on every edge, not only the short ones.
            window.getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        }
    }

    private static class EdgeToEdgeApi35 extends EdgeToEdgeApi30 {

        @Override
        public void setUp(
                @NonNull SystemBarStyle statusBarStyle,
                @NonNull SystemBarStyle navigationBarStyle,
                @NonNull Window window,
                @NonNull View view,
                boolean statusBarIsDark,
                boolean navigationBarIsDark
        ) {
            WindowCompat.setDecorFitsSystemWindows(window, false);

            WindowManager.LayoutParams attrs = window.getAttributes();
            // Scrim colours are not applied at this level; for an AUTO navigation style,
            // legibility comes from the system's contrast enforcement.
            boolean navigationBarContrastEnforced = navigationBarStyle.nightMode == SystemBarStyle.AUTO;
            // Clear the bar colors unless the window is a wrap-content window not laid out in screen
            if ((attrs.flags & WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN) != 0
                    || attrs.width != WindowManager.LayoutParams.WRAP_CONTENT
                    || attrs.height != WindowManager.LayoutParams.WRAP_CONTENT) {
                // For example, a dialog-sized window whose width and height are both WRAP_CONTENT
                // and that lacks FLAG_LAYOUT_IN_SCREEN keeps its current bar colours.
                window.setStatusBarColor(Color.TRANSPARENT);
                window.setNavigationBarColor(Color.TRANSPARENT);
            }

            window.setNavigationBarContrastEnforced(navigationBarContrastEnforced);

            WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, view);
            controller.setAppearanceLightStatusBars(!statusBarIsDark);
            controller.setAppearanceLightNavigationBars(!navigationBarIsDark);
        }
    }

    /**
     * Supplies the no-op cutout step used by EdgeToEdgeApi23 and EdgeToEdgeApi26; EdgeToEdgeApi28
     * and EdgeToEdgeApi30 replace it.
     */
    private abstract static class EdgeToEdgeBase implements EdgeToEdgeImpl {

        @Override
        public void adjustLayoutInDisplayCutoutMode(@NonNull Window window) {
        }
    }

    /**
     * Style configuration for system bars (status bar and navigation bar)
     * Supports automatic dark mode detection
     */
    public static class SystemBarStyle {
        /**
         * Packed ARGB colours; getScrim picks lightScrim or darkScrim according to the detected
         * mode.
         */
        final int lightScrim;
        final int darkScrim;
        private final DetectDarkMode detectDarkMode;
        /**
         * One of AUTO, LIGHT or DARK; the API 29 and later paths test it to decide on transparency
         * and contrast enforcement.
         */
        final int nightMode;


        private SystemBarStyle(int lightScrim, int darkScrim, int nightMode, DetectDarkMode detectDarkMode) {
            this.lightScrim = lightScrim;
            this.darkScrim = darkScrim;
            this.nightMode = nightMode;
            this.detectDarkMode = detectDarkMode;
        }

        public boolean detectDarkMode(Resources resources) {
            return detectDarkMode.detectDarkMode(resources);
        }

        int getScrim(boolean isDark) {
            return isDark ? darkScrim : lightScrim;
        }

        /**
         * Example: an AUTO style returns TRANSPARENT whatever isDark is, while light(white, black)
         * returns white because its isDark is always false.
         */
        int getScrimWithEnforcedContrast(boolean isDark) {
            if (nightMode == AUTO) {
                return Color.TRANSPARENT;
            }
            if (isDark) {
                return darkScrim;
            } else {
                return lightScrim;
            }
        }

        private static final int AUTO = 0;
        private static final int LIGHT = 1;
        private static final int DARK = 2;
        /**
         * The default test reads the night bits of uiMode, so it follows whatever night setting is
         * current in the given resources.
         */
        public static SystemBarStyle auto(int lightScrim, int darkScrim) {
            return auto(lightScrim, darkScrim, new DetectDarkMode() {
                @Override
                public boolean detectDarkMode(Resources resources) {
                    int nightMode = resources.getConfiguration().uiMode
                            & Configuration.UI_MODE_NIGHT_MASK;
                    return nightMode == Configuration.UI_MODE_NIGHT_YES;
                }
            });
        }

        /**
         * Lets callers supply their own dark-mode rule, such as an in-app theme flag, while
         * keeping AUTO behaviour.
         */
        public static SystemBarStyle auto(int lightScrim, int darkScrim, DetectDarkMode detectDarkMode) {
            return new SystemBarStyle(lightScrim, darkScrim, AUTO, detectDarkMode);
        }

        public static SystemBarStyle dark(int scrim) {
            // Both scrims are the one colour and the bar always counts as dark, so its icons stay
            // light.
            return new SystemBarStyle(scrim, scrim, DARK, new DetectDarkMode() {
                @Override
                public boolean detectDarkMode(Resources resources) {
                    return true;
                }
            });
        }

        public static SystemBarStyle light(int lightScrim, int darkScrim) {
            // The bar always counts as light, so getScrim selects lightScrim and its icons are
            // dark; darkScrim still colours the navigation bar on the EdgeToEdgeApi23 path.
            return new SystemBarStyle(lightScrim, darkScrim, LIGHT, new DetectDarkMode() {
                @Override
                public boolean detectDarkMode(Resources resources) {
                    return false;
                }
            });
        }
    }

    /**
     * Callback form that lets auto take any rule for deciding darkness from Resources.
     */
    public interface DetectDarkMode {
        boolean detectDarkMode(Resources resources);
    }
}
