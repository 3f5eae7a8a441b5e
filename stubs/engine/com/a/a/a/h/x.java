/*
 * Stand-in for the media engine the app was built against (no registry serves it). It keeps the
 * names the app calls and does only what they need: nothing is decoded or drawn.
 */
package com.a.a.a.h;

import android.content.Context;

/** Utilities. */
public final class x {
    /** A user agent: the app name, its version and the platform. */
    public static String a(Context context, String applicationName) {
        return com.a.a.a.uri.x.a(context, applicationName);
    }
}
