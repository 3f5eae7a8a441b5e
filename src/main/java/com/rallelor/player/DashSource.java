/*
 * Fetches a DASH manifest over HTTP on the first buildRenderers call. Each Representation becomes
 * a format and a URL, stored at the same index in lists kept per track type. buildRenderers then
 * builds one renderer for the selected index of video and one for audio. getFormats hands out
 * copies of one type's formats. Both methods lock on the formats list, so getFormats never sees a
 * parse that is only half done.
 */
package com.rallelor.player;

import android.content.Context;
import android.net.Uri;
import android.util.Xml;

import com.a.a.a.aa;
import com.a.a.a.e.h;
import com.a.a.a.g.i;
import com.a.a.a.g.l;
import com.a.a.a.n;
import com.a.a.a.o;
import com.a.a.a.s;
import com.a.a.a.uri.UriResolver;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A DASH stream: fetches the manifest and offers its video and audio representations as tracks
 * (type 0 video, 1 audio). The renderers play the selected representation of each type, whose
 * BaseURL is resolved against the manifest's URI.
 */
public class DashSource implements Player.SourceFactory {

    private final Context context;
    private final String userAgent;
    private final Uri manifestUri;
    /**
     * Indexed by track type 0 to 2. Entry k of formats.get(t) and entry k of urls.get(t) come from
     * the same Representation, so parse appends to both together.
     */
    private final List<List<s>> formats = new ArrayList<>();
    private final List<List<String>> urls = new ArrayList<>();

    public DashSource(Context context, String userAgent, Uri manifestUri) {
        this.context = context;
        this.userAgent = userAgent;
        this.manifestUri = manifestUri;
        // Three types are kept so parse can file type 2 entries, although buildRenderers reads
        // only types 0 and 1.
        for (int type = 0; type < 3; type++) {
            formats.add(new ArrayList<s>());
            urls.add(new ArrayList<String>());
        }
    }

    @Override
    public aa[] buildRenderers(int[] selectedTracks) throws IOException {
        synchronized (formats) {
            // The manifest is fetched only while there is neither video nor audio. A manifest that
            // yields neither is fetched again on the next call.
            if (formats.get(0).isEmpty() && formats.get(1).isEmpty()) {
                loadManifest();
            }
            List<aa> renderers = new ArrayList<>();
            for (int type = 0; type < 2; type++) {
                int selected = selectedTracks[type];
                // A selection of -1, or an index past the end of that type's list, builds no
                // renderer for that type. For example, selectedTracks {0, -1, 0} gives only a
                // video renderer.
                if (selected >= 0 && selected < urls.get(type).size()) {
                    h source = new h(Uri.parse(urls.get(type).get(selected)),
                            new l(context, null, userAgent, true), new i(65536), 16 * 1024 * 1024);
                    renderers.add(new n(source, o.a));
                }
            }
            return renderers.toArray(new aa[0]);
        }
    }

    @Override
    public List<s> getFormats(int trackType) {
        synchronized (formats) {
            // Returns a copy, so a caller that is iterating it is not affected by later appends in
            // parse.
            return new ArrayList<>(formats.get(trackType));
        }
    }

    private void loadManifest() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(manifestUri.toString()).openConnection();
        // Uses the same string that buildRenderers passes on for each Representation's requests.
        connection.setRequestProperty("User-Agent", userAgent);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // Any status other than 200 fails the load, and buildRenderers passes the
                // IOException on to its caller.
                throw new IOException("Manifest response " + code + " for " + manifestUri);
            }
            try (InputStream in = connection.getInputStream()) {
                parse(in);
            }
        } catch (XmlPullParserException e) {
            // Wrapped so that callers see one exception type, IOException, for both network and
            // parse failures.
            throw new IOException("Unreadable manifest " + manifestUri, e);
        } finally {
            // Runs on success and on failure, after try-with-resources has closed the stream.
            connection.disconnect();
        }
    }

    private void parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        // AdaptationSet values stay in force for every Representation inside it until the next
        // AdaptationSet starts. Representation values are overwritten at each Representation start
        // tag.
        String setMime = null;
        String language = null;
        String id = null;
        String mime = null;
        int bitrate = -1, width = -1, height = -1, channels = -1, sampleRate = -1;
        String baseUrl = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                switch (parser.getName()) {
                    case "AdaptationSet":
                        setMime = parser.getAttributeValue(null, "mimeType");
                        language = parser.getAttributeValue(null, "lang");
                        break;
                    case "Representation":
                        id = parser.getAttributeValue(null, "id");
                        mime = parser.getAttributeValue(null, "mimeType");
                        bitrate = intAttribute(parser, "bandwidth");
                        width = intAttribute(parser, "width");
                        height = intAttribute(parser, "height");
                        sampleRate = intAttribute(parser, "audioSamplingRate");
                        // Reset so that a Representation without its own AudioChannelConfiguration
                        // or BaseURL does not inherit the previous one's.
                        channels = -1;
                        baseUrl = null;
                        break;
                    case "AudioChannelConfiguration":
                        channels = intAttribute(parser, "value");
                        break;
                    case "BaseURL":
                        // nextText moves the parser to the BaseURL end tag, so the loop's next()
                        // carries on after it.
                        baseUrl = parser.nextText().trim();
                        break;
                    default:
                        break;
                }
            } else if (event == XmlPullParser.END_TAG && "Representation".equals(parser.getName())) {
                // The Representation's mimeType wins, and the enclosing AdaptationSet's is the
                // fallback. For example, null and "audio/mp4" give type 1, "text/vtt" gives 2, and
                // two nulls give -1, so the entry is dropped.
                String type = mime != null ? mime : setMime;
                int trackType = type == null ? -1 : type.startsWith("video/") ? 0 : type.startsWith("audio/") ? 1 : 2;
                if (trackType >= 0) {
                    formats.get(trackType).add(new s(id, type, bitrate, false, width, height, channels,
                            sampleRate, trackType == 1 ? language : null));
                    urls.get(trackType).add(UriResolver.resolve(manifestUri.toString(),
                            baseUrl != null ? baseUrl : id));
                }
            }
        }
    }

    private static int intAttribute(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        // A missing attribute gives -1, the same value parse starts from.
        return value == null ? -1 : Integer.parseInt(value);
    }
}
