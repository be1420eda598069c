/*
 * Converts between three forms of a supported language: the int codes ZH_CN through RU, Java
 * Locale objects, and underscore strings such as "zh_CN". getLangType and langDefToLocale convert
 * between ints and strings and round-trip for every listed code; for example, getLangType("ko_KR")
 * gives KR (5) and langDefToLocale(5) gives back "ko_KR". Every converter falls back to English
 * for input it does not recognise. String matching is exact and case-sensitive, so "zh_cn" maps to
 * English.
 */
package com.tds.xdg.architecture.utils;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

/**
 * Has only static members and acts as a namespace; Res stores one of these codes as its current
 * language.
 */
public abstract class Lang {
    /**
     * Codes run from 0 to 12 and are kept as plain ints elsewhere, so renumbering one changes what
     * any stored code means.
     */
    public static final int ZH_CN = 0;
    public static final int ZH_TW = 1;
    public static final int EN = 2;
    public static final int TH = 3;
    public static final int ID = 4;
    public static final int KR = 5;
    public static final int JP = 6;
    public static final int DE = 7;
    public static final int FR = 8;
    public static final int PT = 9;
    public static final int ES = 10;
    public static final int TR = 11;
    public static final int RU = 12;
    /**
     * SOURCE retention means the annotation only feeds compile-time lint checks; at run time any
     * int can still arrive, and unknown ones fall through to the defaults below.
     */
    @IntDef({ZH_CN, ZH_TW, EN, TH, ID, KR, JP, DE, FR, PT, ES, TR, RU})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    public static Locale createLocale(@Lang.Type int value){
        if (value == ZH_CN){
            return Locale.SIMPLIFIED_CHINESE;
        } else if (value == ZH_TW){
            return Locale.TRADITIONAL_CHINESE;
        } else if (value == ID){
            // Uses the language code "in", the same one carried by the "in_ID" strings in this
            // class.
            return new Locale("in");
        } else if (value == TH){
            return new Locale("th");
        } else if (value == KR){
            return Locale.KOREAN;
        } else if (value == JP){
            return Locale.JAPANESE;
        } else if (value == DE){
            return Locale.GERMAN;
        } else if (value == FR){
            return Locale.FRENCH;
        } else if (value == PT){
            return new Locale("pt");
        }  else if (value == ES){
            return new Locale("es");
        }  else if (value == TR){
            return new Locale("tr");
        }  else if (value == RU){
            return new Locale("ru");
        }
        // EN and any unlisted value end here, so English resolves to the US locale.
        return Locale.US;
    }

    /**
     * Convert System language to simple identify language, eg: from "zh_CN" to "cn" ; from "zh_TW" to "tw".
     *
     * @return the language identity.
     */
    public static String langToSimpleLocal(String lang) {
        // A null lang throws NullPointerException from equals. Any unlisted string, including
        // "en_US", returns "en". Outputs are bare language codes, except the two Chinese variants,
        // which become "cn" and "tw".
        if (lang.equals("zh_CN")) {
            return "cn";
        } else if (lang.equals("zh_TW")) {
            return "tw";
        } else if (lang.equals("in_ID")) {
            return "id";
        } else if (lang.equals("th_TH")) {
            return "th";
        } else if (lang.equals("ko_KR")) {
            return "ko";
        } else if (lang.equals("ja_JP")) {
            return "ja";
        } else if (lang.equals("de_DE")) {
            return "de";
        } else if (lang.equals("fr_FR")) {
            return "fr";
        } else if (lang.equals("pt_PT")) {
            return "pt";
        } else if (lang.equals("es_ES")) {
            return "es";
        } else if (lang.equals("tr_TR")) {
            return "tr";
        } else if (lang.equals("ru_RU")) {
            return "ru";
        }
        return "en";
    }

    public static int getLangType(String lang) {
        // Starting from EN means an unmatched string, such as "en_GB", still yields a valid code.
        int result = EN;

        if (lang.equals("zh_CN")) {
            result = ZH_CN;
        } else if (lang.equals("zh_TW")) {
            result = ZH_TW;
        } else if (lang.equals("in_ID")) {
            result = ID;
        } else if (lang.equals("th_TH")) {
            result = TH;
        } else if (lang.equals("ko_KR")) {
            result = KR;
        } else if (lang.equals("ja_JP")) {
            result = JP;
        } else if (lang.equals("de_DE")) {
            result = DE;
        } else if (lang.equals("fr_FR")) {
            result = FR;
        } else if (lang.equals("pt_PT")) {
            result = PT;
        } else if (lang.equals("es_ES")) {
            result = ES;
        } else if (lang.equals("tr_TR")) {
            result = TR;
        } else if (lang.equals("ru_RU")) {
            result = RU;
        }
        return result;
    }

    public static String langDefToLocale(int lang){
        // This default covers EN and any int outside 0 to 12.
        String result = "en_US";
        if (lang == ZH_CN) {
            result = "zh_CN";
        } else if (lang == ZH_TW) {
            result = "zh_TW";
        } else if (lang == ID) {
            result = "in_ID";
        } else if (lang == TH) {
            result = "th_TH";
        } else if (lang == KR) {
            result = "ko_KR";
        } else if (lang == JP) {
            result = "ja_JP";
        }  else if (lang == DE) {
            result = "de_DE";
        }  else if (lang == FR) {
            result = "fr_FR";
        }  else if (lang == PT) {
            result = "pt_PT";
        }  else if (lang == ES) {
            result = "es_ES";
        }  else if (lang == TR) {
            result = "tr_TR";
        }  else if (lang == RU) {
            result = "ru_RU";
        }
        return result;
    }
}
