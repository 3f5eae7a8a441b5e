/*
 * Makes one locale both the JVM default and the locale of a Resources configuration. The four
 * public methods differ only in the locale they pass and whose resources they update.
 */
package com.rallelor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Puts the Hindi ("hi") or English locale into the resources' configuration, for the application
 * (setHindi, setEnglish) or for one screen (applyHindiLocale, applyDefaultLocale).
 */
public class LocaleHelper {

    private static final Locale HINDI = new Locale("hi");

    public static void setHindi(Context context) {
        applyLocale(context.getResources(), HINDI);
    }

    public static void setEnglish(Context context) {
        applyLocale(context.getResources(), Locale.ENGLISH);
    }

    public static void applyHindiLocale(Activity activity) {
        applyLocale(activity.getResources(), HINDI);
    }

    public static void applyDefaultLocale(Activity activity) {
        applyLocale(activity.getResources(), Locale.ENGLISH);
    }

    private static void applyLocale(Resources resources, Locale locale) {
        // Changes the default for the whole process, so locale-dependent formatting elsewhere
        // follows the chosen language too.
        Locale.setDefault(locale);
        // Works on a copy so the live configuration is not altered before updateConfiguration
        // applies the change.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
