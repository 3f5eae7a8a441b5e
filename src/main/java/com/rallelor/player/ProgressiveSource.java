package com.rallelor.player;

import android.content.Context;
import android.net.Uri;

import com.a.a.a.aa;
import com.a.a.a.e.e_2;
import com.a.a.a.e.h;
import com.a.a.a.g.i;
import com.a.a.a.g.l;
import com.a.a.a.n;
import com.a.a.a.o;
import com.a.a.a.s;

import java.util.Collections;
import java.util.List;

/**
 * One media file, played as it is: it offers no tracks to choose from. A null extractor lets the
 * engine pick one from the file.
 */
public class ProgressiveSource implements Player.SourceFactory {

    private final Context context;
    private final String userAgent;
    private final String url;
    private final e_2 extractor;

    public ProgressiveSource(Context context, String userAgent, String url, e_2 extractor) {
        this.context = context;
        this.userAgent = userAgent;
        this.url = url;
        this.extractor = extractor;
    }

    @Override
    public aa[] buildRenderers(int[] selectedTracks) {
        h source = new h(Uri.parse(url), new l(context, null, userAgent, true), new i(65536),
                16 * 1024 * 1024, extractor);
        return new aa[] {new n(source, o.a)};
    }

    @Override
    public List<s> getFormats(int trackType) {
        return Collections.emptyList();
    }
}
