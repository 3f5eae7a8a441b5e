/*
 * Stand-in for the media engine the app was built against (no registry serves it). It keeps the
 * names the app calls and does only what they need: nothing is decoded or drawn.
 */
package com.a.a.a;

/** Decoder lookup. */
public final class q {
    /** The device's decoders could not be queried. */
    public static class b extends Exception {
        public b(Throwable cause) {
            super(cause);
        }
    }
}
