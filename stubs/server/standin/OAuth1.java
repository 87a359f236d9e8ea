package standin;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * OAuth 1.0a HMAC-SHA1 signature check of the stand-in server (RFC 5849), as the app's clients
 * (signpost, net.oauth) sign: base string of method, normalised URL and the sorted encoded
 * parameters of query, Authorization header (without oauth_signature and realm) and form body.
 */
final class OAuth1 {
    private OAuth1() {
    }

    /** The oauth_* parameters of the request's "Authorization: OAuth ..." header, decoded; empty if none. */
    static Map<String, String> authorization(Req r) {
        Map<String, String> out = new LinkedHashMap<>();
        String h = r.header("Authorization");
        if (h == null || !h.regionMatches(true, 0, "OAuth ", 0, 6)) {
            return out;
        }
        for (String part : h.substring(6).split(",")) {
            int eq = part.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String k = part.substring(0, eq).trim();
            String v = part.substring(eq + 1).trim();
            if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
                v = v.substring(1, v.length() - 1);
            }
            out.put(decode(k), decode(v));
        }
        return out;
    }

    /** True when the request's oauth_signature is the HMAC-SHA1 of its base string under consumerSecret&tokenSecret. */
    static boolean verify(Req r, String consumerSecret, String tokenSecret) {
        Map<String, String> auth = authorization(r);
        String given = auth.get("oauth_signature");
        if (given == null || !"HMAC-SHA1".equals(auth.get("oauth_signature_method"))) {
            return false;
        }
        String expected = sign(baseString(r, auth), consumerSecret, tokenSecret == null ? "" : tokenSecret);
        return MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), given.getBytes(StandardCharsets.UTF_8));
    }

    static String baseString(Req r, Map<String, String> auth) {
        List<String[]> params = new ArrayList<>();
        for (String[] p : r.queryParams()) {
            params.add(new String[] { encode(p[0]), encode(p[1]) });
        }
        for (Map.Entry<String, String> e : auth.entrySet()) {
            if (!e.getKey().equals("oauth_signature") && !e.getKey().equals("realm")) {
                params.add(new String[] { encode(e.getKey()), encode(e.getValue()) });
            }
        }
        for (String[] p : r.formParams()) {
            params.add(new String[] { encode(p[0]), encode(p[1]) });
        }
        params.sort((a, b) -> a[0].equals(b[0]) ? a[1].compareTo(b[1]) : a[0].compareTo(b[0]));
        StringBuilder norm = new StringBuilder();
        for (String[] p : params) {
            if (norm.length() > 0) {
                norm.append('&');
            }
            norm.append(p[0]).append('=').append(p[1]);
        }
        return r.method + "&" + encode(r.url()) + "&" + encode(norm.toString());
    }

    static String sign(String baseString, String consumerSecret, String tokenSecret) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            String key = encode(consumerSecret) + "&" + encode(tokenSecret);
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(baseString.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** RFC 3986 percent-encoding: everything but ALPHA, DIGIT, '-', '.', '_', '~'. */
    static String encode(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            if (c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '-' || c == '.' || c == '_' || c == '~') {
                sb.append(c);
            } else {
                sb.append('%').append(String.format("%02X", b & 0xff));
            }
        }
        return sb.toString();
    }

    static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }
}
