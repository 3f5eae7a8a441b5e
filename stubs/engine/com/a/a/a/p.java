/*
 * Stand-in for the media engine the app was built against (no registry serves it). It keeps the
 * names the app calls and does only what they need: nothing is decoded or drawn.
 */
package com.a.a.a;

/** Decoder renderer. */
public final class p {
    /** A decoder could not be initialised. */
    public static class a extends Exception {
        public final String a;
        public final boolean b;
        public final String c;

        public a(String mimeType, boolean secureDecoderRequired, String decoderName, Throwable cause) {
            super(cause);
            this.a = mimeType;
            this.b = secureDecoderRequired;
            this.c = decoderName;
        }
    }
}
