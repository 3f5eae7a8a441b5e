/*
 * Stand-in for the media engine the app was built against (no registry serves it). It keeps the
 * names the app calls and does only what they need: nothing is decoded or drawn.
 */
package com.a.a.a.a;

/** The audio capabilities of an output: its encodings and channel count. */
public class a {
    final int[] a;
    final int b;

    public a(int[] supportedEncodings, int maxChannelCount) {
        this.a = supportedEncodings;
        this.b = maxChannelCount;
    }
}
