/*
 * Stand-in for the media engine the app was built against (no registry serves it). It keeps the
 * names the app calls and does only what they need: nothing is decoded or drawn.
 */
package com.a.a.a.uri;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/** Utilities. */
public final class x {
    /** The platform's API level. */
    public static final int a = Build.VERSION.SDK_INT;

    /** A user agent: the app name, its version and the platform. */
    public static String a(Context context, String applicationName) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
        }
        return applicationName + "/" + version + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }

    /** Content type of a file name: 3 for a DASH manifest (.mpd), 0 for any other. */
    public static int g(String fileName) {
        return fileName != null && fileName.toLowerCase().endsWith(".mpd") ? 3 : 0;
    }
}
