package com.cyvazo.backend;

import com.google.gson.*;
import java.io.*;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.*;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.*;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;
import okio.ByteString;

/**
 * A replacement for the SDK's back end (the Smartlook recorder and writer servers), which can't be had here.
 * An HTTPS server on 127.0.0.1 only, with a self-made certificate for localhost/127.0.0.1, that answers the
 * API the SDK calls (ApiService, UploadApi, ApiClient), works each answer out of the request, and keeps
 * everything it received in memory for a run to read (see {@link #report()}). It is its own writer host,
 * so the events and recording uploads come back to it too.
 * <p>
 * Trust: {@link #trust(HeldCertificate)} (called by {@link #start()}) writes the certificate into a PKCS12
 * truststore file and sets javax.net.ssl.trustStore / trustStorePassword / trustStoreType, so every HTTP client
 * built afterwards in this JVM trusts it; nothing in the SDK's client changes. Start it before the SDK builds
 * its client, then give the SDK {@link #url()} as its API host. Under Robolectric start it inside the run (after
 * Robolectric has put Conscrypt first): the JDK's TLS server breaks if Conscrypt is put first after it started.
 */
public final class ReplacementBackend extends Dispatcher {
    /** One multipart POST /write. */
    public static final class Upload {
        /** sid: the session of the init that issued this rid, null if this server did not issue it. */
        public final String group, rid, vid, serverHost, videoName, eventData, recordData, sid;
        public final long duration;
        public final byte[] video;

        Upload(HttpUrl u, String videoName, byte[] video, String eventData, String recordData, String sid) {
            this.group = u.queryParameter("group"); this.rid = u.queryParameter("rid"); this.vid = u.queryParameter("vid");
            this.serverHost = u.queryParameter("serverHost"); this.duration = Long.parseLong(u.queryParameter("duration"));
            this.videoName = videoName; this.video = video; this.eventData = eventData; this.recordData = recordData;
            this.sid = sid;
        }

        @Override public String toString() {
            return "upload rid=" + rid + " sid=" + (sid != null ? sid : "(rid not issued here)") + " vid=" + vid + " group=" + group
                    + " duration=" + duration + " video_data=" + videoName + " " + video.length + " bytes, event_data "
                    + eventData.length() + " chars, record_data " + recordData.length() + " chars";
        }
    }

    public final List<JsonObject> checks = Collections.synchronizedList(new ArrayList<>());
    public final List<JsonObject> inits = Collections.synchronizedList(new ArrayList<>());
    public final List<JsonObject> identifies = Collections.synchronizedList(new ArrayList<>());
    public final List<JsonObject> updates = Collections.synchronizedList(new ArrayList<>());
    /** Each batch: the query (rid, sid, vid, key, group) as "query" and the events array as "events". */
    public final List<JsonObject> eventBatches = Collections.synchronizedList(new ArrayList<>());
    public final List<Upload> uploads = Collections.synchronizedList(new ArrayList<>());
    /** Failure switch for tests: the next request to a path (e.g. "/rec/check/mobile/") is answered once with
     * this HTTP code and {@code ok: false} (500: an HTTP error; 200: {@code ok: false} alone), and not kept. */
    public final Map<String, Integer> failOnce = new ConcurrentHashMap<>();

    private final Map<String, String> vidByKey = new ConcurrentHashMap<>();
    private final Map<String, String> sidByRid = new ConcurrentHashMap<>();
    private final MockWebServer server = new MockWebServer();
    private final Gson gson = new Gson();
    private static final Logger QUIET = Logger.getLogger(MockWebServer.class.getName());

    private ReplacementBackend() { }

    /** Makes the certificate, trusts it (system properties), and starts serving HTTPS on 127.0.0.1. */
    public static ReplacementBackend start() throws IOException {
        QUIET.setLevel(Level.WARNING);
        String localhost = InetAddress.getByName("localhost").getCanonicalHostName();
        HeldCertificate cert = new HeldCertificate.Builder().commonName("localhost")
                .addSubjectAlternativeName("localhost").addSubjectAlternativeName("127.0.0.1")
                .addSubjectAlternativeName(localhost).build();
        trust(cert);
        HandshakeCertificates server = new HandshakeCertificates.Builder().heldCertificate(cert).build();
        ReplacementBackend backend = new ReplacementBackend();
        backend.server.useHttps(server.sslSocketFactory(), false);
        backend.server.setDispatcher(backend);
        backend.server.start(InetAddress.getByName("127.0.0.1"), 0);
        return backend;
    }

    /** The trust SETTING: writes the certificate to a PKCS12 truststore and points javax.net.ssl.* at it. */
    public static File trust(HeldCertificate cert) throws IOException {
        File file = File.createTempFile("replacement-backend-truststore", ".p12");
        file.deleteOnExit();
        String password = UUID.randomUUID().toString();
        try (OutputStream out = new FileOutputStream(file)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setCertificateEntry("replacement-backend", cert.certificate());
            store.store(out, password.toCharArray());
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", password);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return file;
    }

    /** The same setting as JVM flags, for another process. */
    public static String trustFlags() {
        return "-Djavax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore")
                + " -Djavax.net.ssl.trustStorePassword=" + System.getProperty("javax.net.ssl.trustStorePassword")
                + " -Djavax.net.ssl.trustStoreType=PKCS12";
    }

    /** The writer host the check response names: this server as host:port. */
    public String writerHost() { return "localhost:" + server.getPort(); }

    /** Base URL to give the SDK as its API host (trailing slash). */
    public String url() { return "https://" + writerHost() + "/"; }

    public void stop() throws IOException { server.shutdown(); }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl u = request.getRequestUrl();
        String path = u.encodedPath();
        try {
            Integer failure = failOnce.remove(path);
            if (failure != null) return fail(failure, "failure asked for");
            if (!"POST".equals(request.getMethod())) {
                if (path.startsWith("/play/")) return new MockResponse().setBody(report(path.substring(path.lastIndexOf('/') + 1)));
                return fail(405, "only POST");
            }
            switch (path) {
                case "/rec/check/mobile/": return check(json(request).getAsJsonObject());
                case "/rec/init/mobile": return init(json(request).getAsJsonObject(), u);
                case "/rec/identify/": return keep(identifies, json(request).getAsJsonObject(), "vid");
                case "/rec/update/": return keep(updates, json(request).getAsJsonObject(), "vid", "sid");
                case "/rec/events/android": return events(request, u);
                case "/write": return write(request, u);
                default: return fail(404, "no such API: " + path);
            }
        } catch (RuntimeException e) {
            return fail(400, "bad request: " + e);
        }
    }

    private MockResponse check(JsonObject req) {
        String key = text(req, "key");
        if (key == null) return fail(400, "missing key");
        checks.add(req);
        String vid = vidByKey.computeIfAbsent(key, k -> text(req, "vid") != null ? text(req, "vid") : newId());
        JsonObject writer = new JsonObject();
        writer.addProperty("ok", true);
        writer.addProperty("writerHost", writerHost());
        JsonObject options = new JsonObject();
        options.addProperty("storeGroup", "group-" + Integer.toHexString(key.hashCode()));
        options.addProperty("mobileFramerate", Integer.getInteger("backend.framerate", 2));
        options.addProperty("mobileTargetHeight", Integer.getInteger("backend.targetHeight", 640));
        options.addProperty("mobileQuality", Float.parseFloat(System.getProperty("backend.quality", "0.7")));
        options.addProperty("maxRecordDuration", Integer.getInteger("backend.maxRecordDuration", 120000));
        options.addProperty("mobileDataFlag", !Boolean.getBoolean("backend.wifiOnly"));
        JsonObject consent = new JsonObject();
        for (String c : new String[]{"ip", "api", "forms"}) consent.addProperty(c, Boolean.getBoolean("backend.consent." + c));
        JsonObject res = ok();
        res.addProperty("vid", vid);
        res.add("recording", writer);
        res.add("analytics", writer.deepCopy());
        res.add("options", options);
        res.add("consent", consent);
        return answer(200, res);
    }

    private MockResponse init(JsonObject req, HttpUrl u) {
        if (text(req, "key") == null || text(req, "vid") == null) return fail(400, "missing key or vid");
        inits.add(req);
        String sid = u.queryParameter("sid") != null && !u.queryParameter("sid").isEmpty() ? u.queryParameter("sid") : newId();
        String rid = newId();
        sidByRid.put(rid, sid);
        JsonObject res = ok();
        res.addProperty("sid", sid);
        res.addProperty("rid", rid);
        res.addProperty("playUrl", url() + "play/" + text(req, "vid") + "/" + sid);
        return answer(200, res);
    }

    private MockResponse keep(List<JsonObject> list, JsonObject req, String... required) {
        for (String name : required) if (text(req, name) == null) return fail(400, "missing " + name);
        list.add(req);
        return answer(200, ok());
    }

    private MockResponse events(RecordedRequest request, HttpUrl u) {
        JsonObject query = query(u, "rid", "sid", "vid", "key", "group");
        if (query == null) return fail(400, "missing rid, sid, vid, key or group");
        JsonArray events = json(request).getAsJsonArray();
        JsonObject batch = new JsonObject();
        batch.add("query", query);
        batch.add("events", events);
        eventBatches.add(batch);
        return answer(200, ok());
    }

    private MockResponse write(RecordedRequest request, HttpUrl u) {
        if (query(u, "group", "rid", "vid", "serverHost", "duration") == null) return fail(400, "missing query parameter");
        String type = request.getHeader("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) return fail(400, "not multipart");
        Map<String, String> names = new ConcurrentHashMap<>();
        Map<String, byte[]> parts = multipart(request.getBody().readByteString(), type.substring(b + 9).replace("\"", ""), names);
        for (String part : new String[]{"video_data", "event_data", "record_data"}) {
            if (!parts.containsKey(part)) return fail(400, "missing part " + part);
        }
        uploads.add(new Upload(u, names.get("video_data"), parts.get("video_data"),
                new String(parts.get("event_data"), StandardCharsets.UTF_8),
                new String(parts.get("record_data"), StandardCharsets.UTF_8), sidByRid.get(u.queryParameter("rid"))));
        return answer(200, ok());
    }

    /** Splits a multipart body into its parts by name; fileNames gets each part's file name (or ""). */
    private static Map<String, byte[]> multipart(ByteString body, String boundary, Map<String, String> fileNames) {
        ByteString all = new Buffer().writeUtf8("\r\n").write(body).readByteString();
        ByteString delimiter = ByteString.encodeUtf8("\r\n--" + boundary);
        ByteString blank = ByteString.encodeUtf8("\r\n\r\n");
        Map<String, byte[]> parts = new ConcurrentHashMap<>();
        int at = all.indexOf(delimiter);
        while (at >= 0) {
            int start = at + delimiter.size();
            int next = all.indexOf(delimiter, start);
            if (next < 0) break;
            ByteString part = all.substring(start, next);
            int headersEnd = part.indexOf(blank);
            String headers = part.substring(0, headersEnd).utf8();
            String name = param(headers, "name");
            if (name != null) {
                parts.put(name, part.substring(headersEnd + blank.size()).toByteArray());
                String file = param(headers, "filename");
                fileNames.put(name, file == null ? "" : file);
            }
            at = next;
        }
        return parts;
    }

    private static String param(String headers, String name) {
        int i = headers.indexOf("; " + name + "=\"");
        if (i < 0) return null;
        int from = i + name.length() + 4;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static JsonObject query(HttpUrl u, String... names) {
        JsonObject query = new JsonObject();
        for (String name : names) {
            String value = u.queryParameter(name);
            if (value == null || value.isEmpty()) return null;
            query.addProperty(name, value);
        }
        return query;
    }

    private static JsonElement json(RecordedRequest request) { return JsonParser.parseString(request.getBody().readUtf8()); }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? null : e.getAsString();
    }

    private static String newId() { return UUID.randomUUID().toString().replace("-", ""); }

    private static JsonObject ok() {
        JsonObject o = new JsonObject(); o.addProperty("ok", true); return o;
    }

    private MockResponse fail(int code, String error) {
        JsonObject o = new JsonObject(); o.addProperty("ok", false);
        o.addProperty("error", error); o.addProperty("message", error);
        return answer(code, o);
    }

    private MockResponse answer(int code, JsonObject body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json")
                .setBody(gson.toJson(body));
    }

    /** Everything received so far, readable. */
    public String report() { return report(""); }

    /** What was received, only the lines that mention {@code filter} (e.g. a sid, for the playUrl page). */
    public String report(String filter) {
        StringBuilder sb = new StringBuilder();
        String[] names = {"check ", "init ", "identify ", "update "};
        List<List<JsonObject>> lists = Arrays.asList(checks, inits, identifies, updates);
        for (int i = 0; i < names.length; i++) {
            synchronized (lists.get(i)) { for (JsonObject o : lists.get(i)) sb.append(names[i]).append(o).append('\n'); }
        }
        synchronized (eventBatches) {
            for (JsonObject o : eventBatches) {
                sb.append("events ").append(o.get("query")).append(' ').append(o.getAsJsonArray("events").size())
                        .append(" events: ").append(o.get("events")).append('\n');
            }
        }
        synchronized (uploads) { for (Upload up : uploads) sb.append(up).append('\n'); }
        StringBuilder out = new StringBuilder();
        for (String line : sb.toString().split("\n", -1)) if (line.contains(filter) && !line.isEmpty()) out.append(line).append('\n');
        return out.toString();
    }

    /** Starts it, prints its URL and trust flags, serves until stdin closes (or the process is killed);
     * each line typed prints what it has received. */
    public static void main(String[] args) throws IOException {
        ReplacementBackend backend = start();
        System.out.println("Replacement back end serving at " + backend.url());
        System.out.println("Trust it with: " + trustFlags());
        System.out.flush();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        while (in.readLine() != null) {
            System.out.print("Received at " + backend.url() + ":\n" + backend.report());
            System.out.flush();
        }
        System.out.print("Received at " + backend.url() + ":\n" + backend.report());
        backend.stop();
    }
}
