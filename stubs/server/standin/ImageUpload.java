/*
 * Keeps uploaded pictures in memory and serves them on four paths. An OAuth-signed multipart POST
 * is checked for the member, the five fields and a body that decodes as an image; the picture is
 * then stored under the next post id, counting from 20001, and the reply gives its picture, show
 * and feed URLs. A feed GET answers 202 and marks the picture published on its first call, then
 * 200 on later calls. Show and pic GETs answer not found until that first feed call. handle
 * returns false for any other request, so the caller can answer it.
 */
package standin;

import standin.StandInServer.Member;

import javax.imageio.ImageIO;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Picture upload of the REST API host (restful_api_url): POST api/restful/v1/image/&lt;memberId&gt;/1,
 * OAuth-signed multipart (title, pridata, imagetype, filename, upload), answered 201 with postid,
 * picpath, showurl and feedurl, or 400 with a reason of the app's upload_image_reasons. The feed
 * (unsigned GET) answers 202 while the picture waits to be published and 200 once it is; the
 * picture is published at the first feed request after the upload, which still sees it waiting.
 */
public final class ImageUpload {
    private static final String UPLOAD = "/api/restful/v1/image/";
    private static final String FEED = "/image/feed/";
    private static final String SHOW = "/image/show";
    private static final String PIC = "/image/pic/";

    /** An uploaded picture as the server received it. */
    public static final class Picture {
        public final String memberId;
        public final String title;
        public final String priData;
        public final String imageType;
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;
        public volatile boolean published;

        Picture(String memberId, Map<String, Part> parts) {
            this.memberId = memberId;
            title = parts.get("title").text();
            priData = parts.get("pridata").text();
            imageType = parts.get("imagetype").text();
            fileName = parts.get("filename").text();
            contentType = parts.get("upload").contentType;
            bytes = parts.get("upload").bytes;
        }
    }

    /** Pictures received, by post id. */
    public static final Map<String, Picture> PICTURES = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_POST_ID = new AtomicLong(20001);

    private ImageUpload() {
    }

    /** Answers the request when it is one of the picture paths; false leaves it to RestApi. */
    static boolean handle(Req r) throws IOException {
        if (r.method.equals("POST") && r.path.startsWith(UPLOAD)) {
            upload(r);
        } else if (r.method.equals("GET") && r.path.startsWith(FEED)) {
            feed(r, PICTURES.get(r.path.substring(FEED.length())));
        } else if (r.method.equals("GET") && r.path.equals(SHOW)) {
            show(r, r.param("id"));
        } else if (r.method.equals("GET") && r.path.startsWith(PIC)) {
            Picture p = PICTURES.get(r.path.substring(PIC.length()));
            if (p == null || !p.published) {
                r.notFound();
            } else {
                r.send(200, p.contentType, p.bytes);
            }
        } else {
            return false;
        }
        return true;
    }

    private static void upload(Req r) throws IOException {
        String[] target = r.path.substring(UPLOAD.length()).split("/");
        Member m = AuthServer.signedMember(r);
        if (m == null || target.length != 2 || !target[0].equals(m.id)) {
            r.json(400, "{\"reason\":\"auth\"}");
            return;
        }
        Map<String, Part> parts = multipart(r);
        for (String name : new String[] { "title", "pridata", "imagetype", "filename", "upload" }) {
            if (!parts.containsKey(name)) {
                r.json(400, "{\"reason\":\"parameter\",\"parameter\":" + Json.quote(name) + "}");
                return;
            }
        }
        if (!isPicture(parts.get("upload").bytes)) {
            r.json(400, "{\"reason\":\"type\"}");
            return;
        }
        String postId = String.valueOf(NEXT_POST_ID.getAndIncrement());
        Picture p = new Picture(m.id, parts);
        PICTURES.put(postId, p);
        String base = r.scheme + "://" + r.host;
        String ext = p.contentType != null && p.contentType.endsWith("png") ? ".png" : ".jpg";
        Map<String, String> reply = new LinkedHashMap<>();
        reply.put("postid", postId);
        reply.put("picpath", base + PIC + postId + ext);
        reply.put("showurl", base + SHOW + "?id=" + postId);
        reply.put("feedurl", base + FEED + postId);
        StringBuilder json = new StringBuilder();
        for (Map.Entry<String, String> e : reply.entrySet()) {
            json.append(json.length() == 0 ? "{" : ",").append(Json.quote(e.getKey())).append(':').append(Json.quote(e.getValue()));
        }
        r.json(201, json.append('}').toString());
    }

    private static void feed(Req r, Picture p) throws IOException {
        if (p == null) {
            r.json(400, "{\"state\":\"ng\"}");
        } else if (!p.published) {
            p.published = true;
            r.json(202, "{\"state\":\"wait\"}");
        } else {
            r.json(200, "{\"state\":\"done\"}");
        }
    }

    private static void show(Req r, String postId) throws IOException {
        Picture p = postId == null ? null : PICTURES.get(postId);
        if (p == null || !p.published) {
            r.notFound();
            return;
        }
        String ext = p.contentType != null && p.contentType.endsWith("png") ? ".png" : ".jpg";
        r.html(200, p.title, "<h1>" + Req.esc(p.title) + "</h1>\n<p>" + Req.esc(p.priData) + "</p>\n<img src=\""
                + PIC + postId + ext + "\" alt=\"" + Req.esc(p.fileName) + "\">");
    }

    /** True when the bytes decode as an image (an empty upload does not). */
    private static boolean isPicture(byte[] bytes) {
        try {
            return bytes.length > 0 && ImageIO.read(new ByteArrayInputStream(bytes)) != null;
        } catch (IOException e) {
            return false;
        }
    }

    // ---- multipart/form-data (RFC 7578)

    static final class Part {
        String contentType;
        byte[] bytes;

        String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    /** The parts of a multipart/form-data body by name; empty when the body is not multipart. */
    static Map<String, Part> multipart(Req r) {
        Map<String, Part> parts = new LinkedHashMap<>();
        String type = r.header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0 || !type.toLowerCase().startsWith("multipart/form-data")) {
            return parts;
        }
        String boundary = type.substring(b + "boundary=".length()).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = r.body;
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            // The two bytes after the delimiter are skipped as CRLF, whereas RFC 2046 also allows
            // whitespace between a delimiter and its CRLF.
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0 || headersEnd > next) {
                break;
            }
            String name = null;
            Part part = new Part();
            for (String line : new String(body, start, headersEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    int n = lower.indexOf(" name=\"");
                    if (n < 0) {
                        n = lower.indexOf(";name=\"");
                    }
                    if (n >= 0) {
                        int from = n + " name=\"".length();
                        name = line.substring(from, line.indexOf('"', from));
                    }
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring("content-type:".length()).trim();
                }
            }
            part.bytes = Arrays.copyOfRange(body, headersEnd + 4, next - 2); // CRLF before the delimiter
            if (name != null) {
                parts.put(name, part);
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
