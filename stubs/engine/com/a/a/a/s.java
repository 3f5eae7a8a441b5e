/*
 * Stand-in for the media engine the app was built against (no registry serves it). It keeps the
 * names the app calls and does only what they need: nothing is decoded or drawn.
 */
package com.a.a.a;

/** A track format; -1 or null where unknown. */
public class s {
    public final String a;
    public final String b_3;
    public final int c;
    public final boolean g;
    public final int h;
    public final int i;
    public final int p;
    public final int q;
    public final String u;

    public s(String id, String mimeType, int bitrate, boolean adaptive, int width, int height,
             int channelCount, int sampleRate, String language) {
        this.a = id;
        this.b_3 = mimeType;
        this.c = bitrate;
        this.g = adaptive;
        this.h = width;
        this.i = height;
        this.p = channelCount;
        this.q = sampleRate;
        this.u = language;
    }
}
