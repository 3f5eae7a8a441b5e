/*
 * Stand-in for the media engine the app was built against (no registry serves it). It keeps the
 * names the app calls and does only what they need: nothing is decoded or drawn.
 */
package com.a.a.a;

import com.a.a.a.e.h;

/** The renderer of one sample source. */
public class n extends aa {
    final h a;

    public n(h source, o selector) {
        this.a = source;
    }
}
