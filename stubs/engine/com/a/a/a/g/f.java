/*
 * Stand-in for the media engine the app was built against (no registry serves it). It keeps the
 * names the app calls and does only what they need: nothing is decoded or drawn.
 */
package com.a.a.a.g;

import android.net.Uri;

import java.io.IOException;

/** Data source. */
public interface f {
    /** Opens uri; returns the media duration in ms, or -1 when unknown. */
    long a(Uri uri) throws IOException;
}
