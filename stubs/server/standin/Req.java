package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One request to the stand-in server (part of StandInServer): what was asked, and the reply helpers. */
final class Req {
    final HttpExchange ex;
    final String scheme;
    final String host;
    final String method;
    final String path;
    final String query;
    final byte[] body;

    Req(HttpExchange ex) throws IOException {
        this.ex = ex;
        scheme = ex instanceof HttpsExchange ? "https" : "http";
        String h = ex.getRequestHeaders().getFirst("Host");
        h = h == null ? "" : h.toLowerCase();
        if (h.endsWith(":80") && scheme.equals("http") || h.endsWith(":443") && scheme.equals("https")) {
            h = h.substring(0, h.lastIndexOf(':'));
        }
        host = h;
        method = ex.getRequestMethod().toUpperCase();
        path = ex.getRequestURI().getRawPath();
        query = ex.getRequestURI().getRawQuery();
        body = ex.getRequestBody().readAllBytes();
    }

    /** scheme://host[:port]/path, as RFC 5849 3.4.1.2 normalises it (host without its default port). */
    String url() {
        return scheme + "://" + host + path;
    }

    String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    boolean isForm() {
        String type = header("Content-Type");
        return type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded");
    }

    /** Query parameters, in order, decoded (a repeated name keeps each value). */
    List<String[]> queryParams() {
        return decodeForm(query);
    }

    /** Form body parameters when the body is application/x-www-form-urlencoded, else none. */
    List<String[]> formParams() {
        return isForm() ? decodeForm(bodyText()) : new ArrayList<>();
    }

    /** First value of a query or form parameter, or null. */
    String param(String name) {
        List<String[]> all = new ArrayList<>(queryParams());
        all.addAll(formParams());
        for (String[] p : all) {
            if (p[0].equals(name)) {
                return p[1];
            }
        }
        return null;
    }

    String cookie(String name) {
        for (String line : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
            for (String part : line.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0 && part.substring(0, eq).trim().equals(name)) {
                    return part.substring(eq + 1).trim();
                }
            }
        }
        return null;
    }

    static List<String[]> decodeForm(String s) {
        List<String[]> out = new ArrayList<>();
        if (s == null || s.isEmpty()) {
            return out;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.add(new String[] { URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8) });
        }
        return out;
    }

    /** application/x-www-form-urlencoded text of the given name/value pairs (RFC 3986 encoding). */
    static String encodeForm(Map<String, String> values) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(OAuth1.encode(e.getKey())).append('=').append(OAuth1.encode(e.getValue()));
        }
        return sb.toString();
    }

    static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    // ---- replies

    void send(int status, String contentType, byte[] bytes) throws IOException {
        if (contentType != null) {
            ex.getResponseHeaders().set("Content-Type", contentType);
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
        StandInServer.log(method + " " + scheme + "://" + host + ex.getRequestURI() + " -> " + status);
    }

    void text(int status, String text) throws IOException {
        send(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    void html(int status, String title, String bodyHtml) throws IOException {
        String page = "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + esc(title) + "</title></head>\n<body>\n"
                + bodyHtml + "\n</body></html>\n";
        send(status, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    void json(int status, String json) throws IOException {
        send(status, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    void form(int status, Map<String, String> values) throws IOException {
        send(status, "application/x-www-form-urlencoded", encodeForm(values).getBytes(StandardCharsets.UTF_8));
    }

    void redirect(String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        send(302, null, new byte[0]);
    }

    void setCookie(String name, String value, String domain) {
        ex.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; Domain=" + domain + "; Path=/");
    }

    void notFound() throws IOException {
        text(404, "Not Found: " + path);
    }

    /** HTML text escaping. */
    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Lower-case hex of the bytes. */
    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    static String md5Hex(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
