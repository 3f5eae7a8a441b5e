/*
 * Stand-in for the media engine the app was built against (no registry serves it). It keeps the
 * names the app calls and does only what they need: nothing is decoded or drawn.
 */
package com.a.a.a;

/** A playback error. */
public class h_2 extends Exception {
    public h_2(Throwable cause) {
        super(cause);
    }
}
