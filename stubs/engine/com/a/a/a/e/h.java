/*
 * Stand-in for the media engine the app was built against (no registry serves it). It keeps the
 * names the app calls and does only what they need: nothing is decoded or drawn.
 */
package com.a.a.a.e;

import android.net.Uri;

import com.a.a.a.g.f;

import java.io.IOException;

/** A sample source: one media URI read through a data source. */
public class h {
    private final Uri uri;
    private final f dataSource;

    public h(Uri uri, f dataSource, com.a.a.a.g.b allocator, int bufferSize, e_2... extractors) {
        this.uri = uri;
        this.dataSource = dataSource;
    }

    /** Opens the URI; returns its duration in ms, or -1 when unknown. */
    public long a() throws IOException {
        return dataSource.a(uri);
    }
}
