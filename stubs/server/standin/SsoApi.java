package standin;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The REST API's SSO check (api_endpoint_sso, part of RestApi): GET sso/&lt;appId&gt;/@self/&lt;pname&gt;?xoauth_requestor_id=…,
 * signed 2-legged with a registered consumer (no token). pname is hex(MD5("&lt;appId&gt;,&lt;package&gt;")); the partner is
 * known when a registered partner app has that id and package. Known: 200 with the partner as JSON; else 404, empty.
 */
public final class SsoApi {
    /** Registered partner apps (the mall's games): application id -> package name. Tests may add. */
    public static final Map<String, String> PARTNERS = new ConcurrentHashMap<>(Map.of("20001", "jp.example.partnergame"));

    private SsoApi() {
    }

    /** api is the path after .../v1/sso/. */
    static void handle(Req r, String api) throws IOException {
        String consumerKey = OAuth1.authorization(r).get("oauth_consumer_key");
        String secret = consumerKey == null ? null : StandInServer.CONSUMERS.get(consumerKey);
        if (!r.method.equals("GET") || secret == null || !OAuth1.verify(r, secret, "") || r.param("xoauth_requestor_id") == null) {
            r.json(401, "{\"error\":\"unauthorized\"}");
            return;
        }
        String[] parts = URLDecoder.decode(api, StandardCharsets.UTF_8).split("/");
        String pkg = parts.length == 3 && parts[1].equals("@self") ? PARTNERS.get(parts[0]) : null;
        if (pkg == null || !md5Hex(parts[0] + "," + pkg).equals(parts[2])) {
            r.send(404, null, new byte[0]);
            return;
        }
        r.json(200, "{\"entry\":{\"appId\":" + Json.quote(parts[0]) + ",\"packageName\":" + Json.quote(pkg) + "}}");
    }

    private static String md5Hex(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
