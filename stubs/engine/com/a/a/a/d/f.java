/*
 * Stand-in for the media engine the app was built against (no registry serves it). It keeps the
 * names the app calls and does only what they need: nothing is decoded or drawn.
 */
package com.a.a.a.d;

/** A DRM session error; a is the reason. */
public class f extends Exception {
    public final int a;

    public f(int reason) {
        this.a = reason;
    }
}
