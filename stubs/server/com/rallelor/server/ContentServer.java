/*
 * Stand-in for the app's content server, which can't be had here: a small HTTPS server on
 * 127.0.0.1:443 over the catalogue file beside it (stubs/server/catalogue.json). Every answer is
 * computed from the request and the catalogue. The app's host names reach it through
 * -Djdk.net.hosts.file=stubs/server/hosts, and its certificate (target/server.p12, made by the
 * build) is trusted through -Djavax.net.ssl.trustStore=target/truststore.p12.
 *
 * Run alone: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *            -Dexec.mainClass=com.rallelor.server.ContentServer
 */
package com.rallelor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers the app's HTTPS calls from a JSON catalogue loaded once in the constructor; start() must
 * run before any request is served, and stop() closes the listener. Each request's path is
 * recorded, then a POST under the base path is routed by name: config.php, or whichever names the
 * catalogue's settings give for the ALBUM, TRACK and POST_LIKE calls. Any other method goes to
 * media(), which matches the path segments against the settings' AUDIO and VIDEO names and a
 * track's type. Because the routes are read from settings() on each request, a test that edits
 * settings changes the routing. Likes change the shared catalogue, and album(), sync() and like()
 * synchronize on the server; a RuntimeException during handling becomes a 500 with the exception
 * text.
 */
public class ContentServer {

    private static final String BASE = "/mapps/";
    private final ObjectMapper mapper = new ObjectMapper();
    private final ObjectNode catalogue;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpsServer server;

    public ContentServer() throws IOException {
        catalogue = (ObjectNode) mapper.readTree(new File("stubs/server/catalogue.json"));
    }

    /** Server settings (messages, current app version, paths); a test may change them. */
    public ObjectNode settings() {
        return (ObjectNode) catalogue.get("settings");
    }

    /** The paths requested so far, in order. */
    public List<String> requests() {
        return requests;
    }

    /** The catalogue's album with this id, or null. */
    public synchronized ObjectNode album(long id) {
        return find("albums", id);
    }

    public synchronized ContentServer start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/server.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            if (!path.startsWith(BASE)) {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            String name = path.substring(BASE.length());
            JsonNode settings = settings();
            if ("POST".equals(exchange.getRequestMethod())) {
                JsonNode request = mapper.readTree(exchange.getRequestBody());
                JsonNode answer;
                if (name.equals("config.php")) {
                    answer = config(request);
                } else if (name.equals(settings.get("ALBUM").asText())) {
                    answer = sync("albums", "CATEGORY", request.path("category").asText(), request.path("albums"));
                } else if (name.equals(settings.get("TRACK").asText())) {
                    answer = sync("tracks", "ALBUM", request.path("album").asText(), request.path("tracks"));
                } else if (name.equals(settings.get("POST_LIKE").asText())) {
                    answer = like(request.path("album").asLong());
                } else {
                    send(exchange, 404, "text/plain", new byte[0]);
                    return;
                }
                send(exchange, 200, "application/json", mapper.writeValueAsBytes(answer));
            } else {
                media(exchange, name.split("/"));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** An unsigned app (empty signature) is INVALID; the server holds no key. */
    private JsonNode config(JsonNode request) {
        ObjectNode answer = mapper.createObjectNode();
        if (request.path("signature").asText("").isEmpty()) {
            return answer.put("configStatus", "INVALID");
        }
        JsonNode settings = settings();
        ObjectNode config = mapper.createObjectNode();
        boolean outdated = request.path("version").asInt() < settings.get("currentVersion").asInt();
        config.put("VER_MSG", outdated ? settings.get("newVersionMessage").asText() : "SKIP");
        config.put("DATA", "https://media-server.example" + BASE);
        for (String key : new String[] {"GEN_MSG", "RATE_MSG", "AUDIO", "VIDEO", "ART", "ART_DIR", "ALBUM",
                "TRACK", "POST_LIKE", "MAILTO", "ADAPTIVE_CONTENT_FORMAT"}) {
            config.set(key, settings.get(key));
        }
        answer.put("configStatus", "OK");
        answer.putArray("config").add(config);
        return answer;
    }

    /**
     * Every object of the group (field = value) that the client lacks or holds at a lower
     * version, with OBJ_STATE 1; OBJ_STATE 0 for an id the client holds that is gone here.
     */
    private synchronized JsonNode sync(String kind, String field, String value, JsonNode clientVersions) {
        ObjectNode answer = mapper.createObjectNode();
        ArrayNode changed = answer.putArray(kind);
        for (JsonNode object : catalogue.get(kind)) {
            if (!object.get(field).asText().equals(value)) {
                continue;
            }
            JsonNode held = clientVersions.get(object.get("_id").asText());
            if (held == null || held.asInt() < object.get("VERSION").asInt()) {
                changed.add(((ObjectNode) object.deepCopy()).put("OBJ_STATE", 1));
            }
        }
        for (Iterator<String> ids = clientVersions.fieldNames(); ids.hasNext(); ) {
            String id = ids.next();
            JsonNode object = find(kind, Long.parseLong(id));
            if (object == null || !object.get(field).asText().equals(value)) {
                changed.addObject().put("_id", Long.parseLong(id)).put("OBJ_STATE", 0);
            }
        }
        return answer;
    }

    private synchronized JsonNode like(long albumId) {
        ObjectNode album = find("albums", albumId);
        if (album == null) {
            return mapper.createObjectNode().put("status", 0);
        }
        album.put("LIKES", album.get("LIKES").asInt() + 1);
        return mapper.createObjectNode().put("status", 1);
    }

    /**
     * GET <AUDIO>/<id>/x.mp3, <VIDEO>/<id>/mp4.mp4 and, for an adaptive video, <VIDEO>/<id>/dash.mpd
     * and the representations it names: 200 with X-Content-Duration for a track of that kind.
     */
    private void media(HttpExchange exchange, String[] parts) throws IOException {
        JsonNode settings = settings();
        ObjectNode track = parts.length == 3 && parts[1].matches("\\d+") ? find("tracks", Long.parseLong(parts[1])) : null;
        String type = track == null ? "" : track.get("OBJ_TYPE").asText();
        boolean adaptive = track != null && track.get("ADAPTIVE_CONTENT").asInt() == 1;
        String file = parts.length == 3 ? parts[2] : "";
        if (track != null && parts[0].equals(settings.get("AUDIO").asText()) && type.equals("AUDIO") && file.equals("x.mp3")) {
            sendMedia(exchange, track, "audio/mpeg");
        } else if (track != null && parts[0].equals(settings.get("VIDEO").asText()) && type.equals("VIDEO")) {
            if (file.equals("mp4.mp4") || (adaptive && isRepresentation(file))) {
                sendMedia(exchange, track, "video/mp4");
            } else if (adaptive && file.equals("dash.mpd")) {
                exchange.getResponseHeaders().add("X-Content-Duration", track.get("DURATION").asText());
                send(exchange, 200, "application/dash+xml", manifest(track).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private boolean isRepresentation(String file) {
        for (JsonNode group : catalogue.get("dash")) {
            for (JsonNode representation : group) {
                if (file.equals(representation.get("id").asText() + ".mp4")) {
                    return true;
                }
            }
        }
        return false;
    }

    private String manifest(JsonNode track) {
        JsonNode dash = catalogue.get("dash");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" mediaPresentationDuration=\"PT")
                .append(track.get("DURATION").asInt()).append("S\">\n<Period>\n<AdaptationSet mimeType=\"video/mp4\">\n");
        for (JsonNode video : dash.get("video")) {
            xml.append("<Representation id=\"").append(video.get("id").asText()).append("\" bandwidth=\"")
                    .append(video.get("bandwidth").asInt()).append("\" width=\"").append(video.get("width").asInt())
                    .append("\" height=\"").append(video.get("height").asInt()).append("\"><BaseURL>")
                    .append(video.get("id").asText()).append(".mp4</BaseURL></Representation>\n");
        }
        xml.append("</AdaptationSet>\n");
        for (JsonNode audio : dash.get("audio")) {
            xml.append("<AdaptationSet mimeType=\"audio/mp4\" lang=\"").append(audio.get("lang").asText())
                    .append("\">\n<Representation id=\"").append(audio.get("id").asText()).append("\" bandwidth=\"")
                    .append(audio.get("bandwidth").asInt()).append("\" audioSamplingRate=\"")
                    .append(audio.get("sampleRate").asInt()).append("\"><AudioChannelConfiguration value=\"")
                    .append(audio.get("channels").asInt()).append("\"/><BaseURL>").append(audio.get("id").asText())
                    .append(".mp4</BaseURL></Representation>\n</AdaptationSet>\n");
        }
        return xml.append("</Period>\n</MPD>\n").toString();
    }

    private void sendMedia(HttpExchange exchange, JsonNode track, String mimeType) throws IOException {
        exchange.getResponseHeaders().add("X-Content-Duration", track.get("DURATION").asText());
        send(exchange, 200, mimeType, new byte[] {0, 0, 0, 0});
    }

    private ObjectNode find(String kind, long id) {
        for (JsonNode object : catalogue.get(kind)) {
            if (object.get("_id").asLong() == id) {
                return (ObjectNode) object;
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        new ContentServer().start();
        System.out.println("Content server on https://127.0.0.1:443" + BASE);
    }
}
