/*
 * Holds the process-wide language choice and resolves app resources by name rather than by
 * generated ID; it also reports screen size and converts between dp and px. init stores a Lang
 * code. getStringValue then rebuilds the context's configuration for that language before looking
 * up a string, so text follows the chosen language rather than the device setting. Name lookups go
 * through Resources.getIdentifier in the app's own package, which returns 0 when no resource of
 * that name and type exists.
 */
package com.tds.xdg.architecture.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.Locale;

public enum Res {
    INSTANCE;

    /**
     * English until init is called; init keeps only the code and does not hold on to appContext.
     */
    private int mLangType = Lang.EN;

    public synchronized void init(Context appContext, @Lang.Type int langType) {
        mLangType = langType;
    }

    public String getLang(){
        return Lang.langDefToLocale(mLangType);
    }

    /**
     * Returns 0 when the name is not a layout in this package, so callers must check the result
     * before inflating; the sibling lookups below behave the same way for their own types.
     */
    public static int getLayoutId(Context context, String layoutName) {
        return context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
    }

    public static int getViewId(Context context, String viewName) {
        return context.getResources().getIdentifier(viewName, "id", context.getPackageName());
    }

    public static int getDrawable(Context context, String drawableName) {
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }

    public static int getStyle(Context context, String styleName) {
        return context.getResources().getIdentifier(styleName, "style", context.getPackageName());
    }

    public static int getColor(Context context, String colorName) {
        return context.getResources().getIdentifier(colorName, "color", context.getPackageName());
    }

    public static int getDimen(Context context, String dimenName){
        return context.getResources().getIdentifier(dimenName, "dimen", context.getPackageName());
    }

    public static int getAnim(Context context, String animName){
        return context.getResources().getIdentifier(animName, "anim", context.getPackageName());
    }

    private static int getStringResId(Context context, String value) {
        return context.getResources().getIdentifier(value, "string", context.getPackageName());
    }

    private static Context updateContextLanguage(Context context) {
        final Resources res = context.getResources();
        final Configuration configuration = res.getConfiguration();
        // Compares the language part of the current configuration with the string form of the
        // stored code.
        String oriLang = configuration.locale.getLanguage();
        String currentLang = INSTANCE.getLang();
        if (!oriLang.equalsIgnoreCase(currentLang)) {
            // Works on a copy, so the context's own Configuration object is not altered in place.
            Configuration newConfig = new Configuration(res.getConfiguration());

            Locale newLocale = Lang.createLocale(INSTANCE.mLangType);
            // From Android N the locale list is set as well, since resource resolution there reads
            // the list rather than the single locale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                newConfig.setLocale(newLocale);
                LocaleList localeList = new LocaleList(newLocale);
                newConfig.setLocales(localeList);
            } else {
                newConfig.locale = newLocale;
                newConfig.setLocale(newLocale);
            }
            // The new context carries the language for lookups made through it.
            // updateConfiguration also pushes the configuration into the original Resources, so
            // the caller's context picks it up too.
            context = context.createConfigurationContext(newConfig);
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return context;
    }

    public static String getStringValue(Context context, String value) {
        String result = "";
        try {
            context = updateContextLanguage(context);
            // An unknown key gives ID 0, so getString throws; the catch then returns "" and logs a
            // warning naming the key.
            result = context.getResources().getString(getStringResId(context, value));
        } catch (Exception e) {
            TDSLogger.w(e.getMessage() + "(param key:"+ value +") not in string.xml");
        }
        return result;
    }

    public static String getStringValue(Context context, String value, Object ... formatArgs) {
        String result = "";
        try {
            // formatArgs fill the string's placeholders in String.format style; the ID is looked
            // up through the original context, which belongs to the same package.
            result = updateContextLanguage(context).getResources().getString(getStringResId(context,value), formatArgs);
        } catch (Exception e) {
            TDSLogger.w( e.getMessage() + "(param key:"+ value +") not in string.xml");
        }
        return result;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest value for non-negative input: 10 dp
        // at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue){
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 28 px at density 2.75 gives about 10.18, plus 0.5, truncated
        // to 10 dp.
        return (int) (pxValue / scale + 0.5f);
    }
}
