/*
 * Stand-in for the media engine the app was built against (no registry serves it). It keeps the
 * names the app calls and does only what they need: nothing is decoded or drawn.
 */
package com.a.a.a.g;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** HTTP(S) data source with a user agent; X-Content-Duration (seconds) gives the duration. */
public class l implements f {
    private final String userAgent;
    private final boolean allowCrossProtocolRedirects;

    public l(Context context, Object transferListener, String userAgent, boolean allowCrossProtocolRedirects) {
        this.userAgent = userAgent;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
    }

    @Override
    public long a(Uri uri) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        connection.setInstanceFollowRedirects(allowCrossProtocolRedirects);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Response code " + code + " for " + uri);
            }
            String duration = connection.getHeaderField("X-Content-Duration");
            return duration == null ? -1 : (long) (Double.parseDouble(duration) * 1000);
        } finally {
            connection.disconnect();
        }
    }
}
