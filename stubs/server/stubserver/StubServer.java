// Stand-in for the app's backend server, which is gone (see GUIDE.md "Server" and api.md).
// This file: the HTTP side on the JDK's com.sun.net.httpserver - start/stop, reading query, form,
// multipart and JSON bodies, and serving pictures (uploads and the server's own placeholders).
// The requests themselves are answered by Backend.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The running stand-in server on 127.0.0.1.
 * In-process use: {@code StubServer s = StubServer.start(8080); ... s.stop();}
 * Standalone: {@code java -cp target/stubserver stubserver.StubServer [port]}.
 */
public final class StubServer {
    /** A picture part of a multipart request. */
    record Upload(String field, String filename, byte[] data) {
    }

    /** A parsed request: merged query + body parameters, picture parts, and a JSON body if any. */
    record Request(String path, Map<String, String> params, List<Upload> files, Object json) {
        String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        /** The parameter if it was sent, else the fallback ("" when that is null too). */
        String get(String key, String fallback) {
            return params.containsKey(key) || fallback == null ? get(key) : fallback;
        }
    }

    /** A picture kept in memory: content type and bytes. */
    record Picture(String type, byte[] data) {
    }

    /** Placeholder pictures the server serves itself: name -> {fill, border} colours. */
    private static final Map<String, int[]> PLACEHOLDERS = Map.ofEntries(
            Map.entry("avatar", new int[] {0xB0BEC5, 0x78909C}),
            Map.entry("banner1", new int[] {0xFF8A65, 0xE64A19}),
            Map.entry("banner2", new int[] {0x4FC3F7, 0x0288D1}),
            Map.entry("banner3", new int[] {0x81C784, 0x388E3C}),
            Map.entry("cat1", new int[] {0xFFD54F, 0xFFA000}),
            Map.entry("cat2", new int[] {0xFF8A65, 0xE64A19}),
            Map.entry("cat3", new int[] {0x4FC3F7, 0x0288D1}),
            Map.entry("cat4", new int[] {0x81C784, 0x388E3C}),
            Map.entry("cat5", new int[] {0xBA68C8, 0x7B1FA2}),
            Map.entry("cat6", new int[] {0x4DB6AC, 0x00796B}),
            Map.entry("cat7", new int[] {0x90A4AE, 0x546E7A}));

    private final HttpServer http;
    private final ExecutorService pool;
    private final Backend backend;
    private final Map<String, Picture> pictures = new ConcurrentHashMap<>();
    private final AtomicInteger uploadSeq = new AtomicInteger();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        backend = new Backend(this);
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port) and returns it running. */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.http.start();
        return s;
    }

    /** The port it listens on. */
    public int port() {
        return http.getAddress().getPort();
    }

    /** The app's base URL for this server, e.g. "http://127.0.0.1:8080/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Stops listening and drops the worker threads; the state goes with the instance. */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("stub server listening on " + s.baseUrl() + " (Ctrl-C stops it)");
    }

    // ---------------------------------------------------------------- pictures

    /** Keeps an uploaded picture and returns its absolute URL on this server. */
    String savePicture(Upload file) {
        String name = file.filename().toLowerCase();
        String ext = name.endsWith(".png") ? ".png" : name.endsWith(".gif") ? ".gif"
                : name.endsWith(".webp") ? ".webp" : ".jpg";
        String type = switch (ext) {
            case ".png" -> "image/png";
            case ".gif" -> "image/gif";
            case ".webp" -> "image/webp";
            default -> "image/jpeg";
        };
        String path = "upload/" + uploadSeq.incrementAndGet() + ext;
        pictures.put(path, new Picture(type, file.data()));
        return baseUrl() + path;
    }

    /** URL of one of the server's own placeholder pictures (see PLACEHOLDERS). */
    String placeholderUrl(String name) {
        return baseUrl() + "img/" + name + ".png";
    }

    private Picture picture(String path) {
        Picture p = pictures.get(path);
        if (p == null && path.startsWith("img/") && path.endsWith(".png")) {
            int[] colours = PLACEHOLDERS.get(path.substring(4, path.length() - 4));
            if (colours != null) {
                boolean wide = path.contains("banner");
                p = new Picture("image/png", png(wide ? 480 : 120, wide ? 200 : 120, colours[0], colours[1]));
                pictures.put(path, p);
            }
        }
        return p;
    }

    /** A plain RGB PNG: a filled rectangle with a darker 6-pixel border. */
    static byte[] png(int w, int h, int fill, int border) {
        byte[] raw = new byte[h * (1 + 3 * w)];
        int i = 0;
        for (int y = 0; y < h; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < w; x++) {
                boolean edge = x < 6 || y < 6 || x >= w - 6 || y >= h - 6;
                int c = edge ? border : fill;
                raw[i++] = (byte) (c >> 16);
                raw[i++] = (byte) (c >> 8);
                raw[i++] = (byte) c;
            }
        }
        try {
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                d.write(raw);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
            chunk(out, "IHDR", ihdr);
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getRawPath();
            path = path.startsWith("/") ? path.substring(1) : path;
            Picture pic = picture(path);
            if (pic != null) {
                send(ex, 200, pic.type(), pic.data());
                return;
            }
            Backend.Reply reply;
            try {
                reply = backend.handle(read(ex, path));
            } catch (RuntimeException e) {
                // A malformed request must not take the server down.
                int code = path.equals("charge") ? 400 : 200;
                reply = new Backend.Reply(code, Json.write(Json.obj("status", "fail")));
            }
            send(ex, reply.code(), "application/json; charset=utf-8", reply.body().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    private static Request read(HttpExchange ex, String path) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        List<Upload> files = new ArrayList<>();
        Object json = null;
        parseForm(ex.getRequestURI().getRawQuery(), params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        String lower = type.toLowerCase();
        if (lower.startsWith("multipart/")) {
            parseMultipart(body, boundary(type), params, files);
        } else if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("\uFEFF")) {
                text = text.substring(1);
            }
            if (lower.contains("json") || text.startsWith("{")) {
                json = Json.parse(text);
            } else {
                parseForm(text, params);
            }
        }
        return new Request(path, params, files, json);
    }

    /** Splits a&b=c into params, a query or a form body alike ('+' is a space). */
    private static void parseForm(String raw, Map<String, String> params) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(k), decode(v));
        }
    }

    /**
     * Percent-decodes as UTF-8. Tolerates raw text: a lone '%' stays, chars up to U+00FF count
     * as the raw bytes the HTTP layer read them as, other chars are taken as they are.
     */
    static String decode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                b.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 2;
            } else if (c == '+') {
                b.write(' ');
            } else if (c < 0x100) {
                b.write(c);
            } else {
                byte[] u = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                if (Character.isHighSurrogate(c) && i + 1 < s.length()) {
                    u = s.substring(i, i + 2).getBytes(StandardCharsets.UTF_8);
                    i++;
                }
                b.writeBytes(u);
            }
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }

    private static String boundary(String contentType) {
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.toLowerCase().startsWith("boundary=")) {
                String b = part.substring(9);
                return b.startsWith("\"") && b.endsWith("\"") && b.length() > 1 ? b.substring(1, b.length() - 1) : b;
            }
        }
        throw new IllegalArgumentException("multipart without boundary");
    }

    /** Text parts go to params; parts with a file name, or named pic*, are pictures, in order. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, List<Upload> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start = skipLineEnd(body, start);
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int dataStart = headEnd + 4;
            if (headEnd < 0 || headEnd > end) {
                headEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                dataStart = headEnd + 2;
            }
            if (headEnd >= 0 && headEnd <= end) {
                String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                String name = dispositionParam(headers, "name");
                String filename = dispositionParam(headers, "filename");
                byte[] data = java.util.Arrays.copyOfRange(body, Math.min(dataStart, end), end);
                if (name != null && (filename != null || name.startsWith("pic"))) {
                    files.add(new Upload(name, filename == null ? "" : filename, data));
                } else if (name != null) {
                    params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int skipLineEnd(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') {
            i++;
        }
        if (i < b.length && b[i] == '\n') {
            i++;
        }
        return i;
    }

    private static String dispositionParam(String headers, String key) {
        for (String line : headers.split("\r?\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) {
                continue;
            }
            for (String part : line.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith(key + "=")) {
                    String v = part.substring(key.length() + 1);
                    return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
