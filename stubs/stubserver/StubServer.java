/*
 * Stand-in for the app's back end (the servers behind the placeholder hosts parents.example,
 * server.example, school-api.example, api.school-app.example, api.example, ...): a JDK HttpServer on a
 * free loopback port that the JVM proxy settings point at. Every host is answered alike: API calls are
 * routed on the s= query part of /pmobile.php or / (Backend), every other path is a placeholder media file
 * (a stored upload, else a small picture/sound/video/apk made here).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class StubServer implements AutoCloseable {

    /** One request: its route (s= part, trimmed of slashes, lower case), its parameters and files. */
    public static final class Request {
        public final String route;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        Request(String route) {
            this.route = route;
        }

        public String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }
    }

    private HttpServer server;
    private final int port;
    private final String oldHost, oldPort;
    private final Backend backend;
    private final List<Request> seen = new ArrayList<>();

    private StubServer() throws Exception {
        backend = new Backend();
        server = listen(0);
        port = server.getAddress().getPort();
        oldHost = System.getProperty("http.proxyHost");
        oldPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Starts the server on a free loopback port and points the JVM's HTTP proxy at it. */
    public static StubServer start() throws Exception {
        return new StubServer();
    }

    private HttpServer listen(int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/", this::handle);
        s.start();
        return s;
    }

    /** Not reachable (the port refuses, open connections drop), as with the phone's network gone; or reachable again. */
    public void reachable(boolean yes) throws IOException {
        if (yes) server = listen(port);
        else server.stop(0);
    }

    /** The parameters of every request made so far to a route, e.g. "dynamic/dynamicadd". */
    public synchronized List<Map<String, String>> posted(String route) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Request r : seen) {
            if (r.route.equals(normalise(route))) out.add(r.params);
        }
        return out;
    }

    /** The stored rows of a table of the data (names as in seed.json, e.g. "dynamics", "leaves"). */
    public synchronized List<JSONObject> rows(String table) {
        return new ArrayList<>(backend.table(table));
    }

    /** The bytes of a file the app uploaded (path as the lists hand it out), or null. */
    public synchronized byte[] file(String path) {
        return backend.files.get(path);
    }

    @Override
    public void close() {
        server.stop(0);
        restore("http.proxyHost", oldHost);
        restore("http.proxyPort", oldPort);
    }

    private static void restore(String key, String value) {
        if (value == null) System.clearProperty(key);
        else System.setProperty(key, value);
    }

    static String normalise(String route) {
        return route.replaceAll("^/+|/+$", "").toLowerCase();
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = new LinkedHashMap<>();
        decodeForm(ex.getRequestURI().getRawQuery(), query);
        byte[] answer;
        String type;
        if (path.endsWith(".php") || query.containsKey("s")) {
            Request r = new Request(normalise(query.containsKey("s") ? query.remove("s") : ""));
            r.params.putAll(query);
            readBody(ex.getRequestHeaders().getFirst("Content-Type"), body, r);
            Object out;
            synchronized (this) {
                seen.add(r);
                out = backend.answer(r);
            }
            type = out instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8";
            answer = out.toString().getBytes(StandardCharsets.UTF_8);
        } else {
            synchronized (this) {
                answer = backend.files.get(path);
            }
            if (answer == null) answer = media(path);
            type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
                    : path.endsWith(".mp3") ? "audio/mpeg" : path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(answer);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (InputStream i = in) {
            byte[] buf = new byte[8192];
            for (int n; (n = i.read(buf)) > 0; ) bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    /** Form fields, JSON members or multipart parts of a body; a field named "" is kept under "". */
    static void readBody(String contentType, byte[] body, Request r) throws UnsupportedEncodingException {
        if (body.length == 0) return;
        String ct = contentType == null ? "" : contentType.toLowerCase();
        if (ct.startsWith("multipart/")) {
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split);
                String content = part.substring(split + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                String name = attribute(head, "name");
                if (name == null) continue;
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (attribute(head, "filename") != null) r.files.put(name, bytes);
                else r.params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        } else if (ct.contains("json")) {
            try {
                JSONObject o = new JSONObject(new String(body, StandardCharsets.UTF_8));
                for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) {
                    String k = it.next();
                    r.params.put(k, o.optString(k));
                }
            } catch (org.json.JSONException e) {
                r.params.put("", new String(body, StandardCharsets.UTF_8));  // not JSON after all: kept whole
            }
        } else {
            decodeForm(new String(body, StandardCharsets.UTF_8), r.params);
        }
    }

    private static String attribute(String head, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static void decodeForm(String raw, Map<String, String> into) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** A placeholder file for a path: a solid picture coloured by the path, silent MP3 frames, an MP4 header, an empty apk. */
    static byte[] media(String path) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".gif")) {
            BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
            for (int y = 0; y < 90; y++) for (int x = 0; x < 120; x++) img.setRGB(x, y, rgb);
            ImageIO.write(img, path.endsWith(".png") ? "png" : "jpg", bos);
        } else if (path.endsWith(".mp3") || path.endsWith(".amr") || path.endsWith(".wav")) {
            for (int f = 0; f < 40; f++) {  // MPEG-1 layer III, 128 kbit/s, 44.1 kHz frames of silence
                byte[] frame = new byte[417];
                frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = (byte) 0x90; frame[3] = (byte) 0x64;
                bos.write(frame);
            }
        } else if (path.endsWith(".mp4")) {
            bos.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'});
            bos.write(new byte[]{0, 0, 0, 8, 'm', 'd', 'a', 't'});
        } else if (path.endsWith(".apk") || path.endsWith(".zip")) {
            try (ZipOutputStream zip = new ZipOutputStream(bos)) {
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.closeEntry();
            }
        } else {
            bos.write(("placeholder " + path).getBytes(StandardCharsets.UTF_8));
        }
        return bos.toByteArray();
    }
}
