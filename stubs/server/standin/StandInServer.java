package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for every server the app talks to (the hosts of GaiaConstants.ENTAGJP_PRODUCTION and of
 * the app's string resources): the GameHub portal pages, the platform's OAuth 1.0a login and
 * check_uid, the REST API, the Tap beacon collector, the maintenance notice and downloadable files.
 * One in-memory process on port 80 and on 443 (self-signed certificate from stubs/cert.sh),
 * dispatching on the Host header; stubs/hosts points the host names at this machine.
 *
 * Separate process: java -cp target/standin/classes standin.StandInServer (from the project root).
 * In-process: StandInServer.start(); then read back BEACONS, GCM_REGISTRATIONS, REQUESTS, ...
 */
public final class StandInServer {

    /** What a host answers; one per host name in HOSTS. */
    interface Handler {
        void handle(Req r) throws IOException;
    }

    /** A platform member: login id and password for the authorise page, profile for the People API. */
    public static final class Member {
        public final String id;
        public final String loginId;
        public final String password;
        public final String nickname;
        public final String gender;
        /** yyyy-MM-dd */
        public final String birthday;

        public Member(String id, String loginId, String password, String nickname, String gender, String birthday) {
            this.id = id;
            this.loginId = loginId;
            this.password = password;
            this.nickname = nickname;
            this.gender = gender;
            this.birthday = birthday;
        }
    }

    // ---- state: what tests and runs set, and what the server received

    /** Members by id. Seeded with two; tests may add. */
    public static final Map<String, Member> MEMBERS = new ConcurrentHashMap<>();
    /** OAuth consumers: key -> secret. The app's consumer key and secret are empty (KeyManager holds no key). */
    public static final Map<String, String> CONSUMERS = new ConcurrentHashMap<>(Map.of("", ""));
    /** Portal sessions (cookie iai_mtisess): session id -> member, issued at the authorise step. */
    public static final Map<String, Member> SESSIONS = new ConcurrentHashMap<>();
    /** Beacons received by the collector, one flat object each, in arrival order. */
    public static final List<Map<String, String>> BEACONS = Collections.synchronizedList(new ArrayList<>());
    /** Push registrations posted to the gcm API: member id -> {registrationid, market}. */
    public static final Map<String, Map<String, String>> GCM_REGISTRATIONS = new ConcurrentHashMap<>();
    /** Every request, as "METHOD scheme://host/path?query". */
    public static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<>());
    /** Text of the maintenance notice (pull_infor_url); empty means no notice. */
    public static volatile String maintenanceNotice = "";
    /** Files served on GET (APKs, version files), by "host/path". Set them with putFile. */
    public static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    static final Map<String, Handler> HOSTS = new HashMap<>();
    static final SecureRandom RANDOM = new SecureRandom();
    static final String KEY_STORE_PASSWORD = "standin";

    private static HttpServer http;
    private static HttpsServer https;

    static {
        addMember(new Member("10001", "taro", "taro-pass", "Taro", "male", "1990-04-01"));
        addMember(new Member("10002", "hanako", "hanako-pass", "Hanako", "female", "2001-12-24"));

        HOSTS.put("gamehub.portal.example", PortalPages::handle);
        HOSTS.put("pf.gamehub.portal.example", AuthServer::handle);
        HOSTS.put("sp.api.gamehub-jp.example", RestApi::handle);
        HOSTS.put("beacon.service.example", StandInServer::beacon);
        HOSTS.put("api.pf.market.portal.example", MarketApi::handle);
        HOSTS.put("settle.gamehub.portal.example", SettleServer::handle);
        HOSTS.put("www.portal.example", IabReceiptApi::handle);
    }

    private StandInServer() {
    }

    public static void main(String[] args) throws Exception {
        start();
        log("listening on :80 and :443 (Ctrl-C stops)");
    }

    /** Binds port 80 and 443 once; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (http != null) {
            return;
        }
        SSLContext ssl = sslContext();
        HttpServer plain = HttpServer.create(new InetSocketAddress(80), 0);
        HttpsServer secure = HttpsServer.create(new InetSocketAddress(443), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[] { plain, secure }) {
            s.createContext("/", StandInServer::dispatch);
            s.setExecutor(Executors.newCachedThreadPool(run -> {
                Thread t = new Thread(run, "standin");
                t.setDaemon(true);
                return t;
            }));
            s.start();
        }
        http = plain;
        https = secure;
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
            http = null;
            https = null;
        }
    }

    public static void addMember(Member m) {
        MEMBERS.put(m.id, m);
    }

    /** Serves bytes at the given http(s) URL (scheme ignored), e.g. an APK or a version file. */
    public static void putFile(String url, byte[] bytes) {
        URI u = URI.create(url);
        FILES.put(u.getHost().toLowerCase() + u.getRawPath(), bytes);
    }

    // ---- dispatch

    private static void dispatch(HttpExchange ex) {
        try {
            Req r = new Req(ex);
            REQUESTS.add(r.method + " " + r.scheme + "://" + r.host + ex.getRequestURI());
            byte[] file = FILES.get(r.host + r.path);
            Handler h = HOSTS.get(r.host);
            if (file != null && r.method.equals("GET")) {
                r.send(200, contentType(r.path), file);
            } else if (h == null) {
                r.notFound();
            } else {
                h.handle(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // the reply had already begun
            }
        } finally {
            ex.close();
        }
    }

    private static String contentType(String path) {
        if (path.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return path.endsWith(".txt") ? "text/plain; charset=UTF-8" : "application/octet-stream";
    }

    /** Beacon collector (SDK_BEACON_URL): POST of a JSON array of flat objects; each object is kept. */
    private static void beacon(Req r) throws IOException {
        if (!r.method.equals("POST")) {
            r.text(405, "POST only");
            return;
        }
        List<Map<String, String>> received = new ArrayList<>();
        try {
            for (Object o : (List<?>) Json.parse(r.bodyText())) {
                Map<String, String> b = new LinkedHashMap<>();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    b.put((String) e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
                }
                received.add(b);
            }
        } catch (RuntimeException e) {
            r.text(400, "not a JSON array of objects: " + e.getMessage());
            return;
        }
        BEACONS.addAll(received);
        r.send(200, null, new byte[0]);
    }

    // ---- helpers

    static String newId() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        return Req.hex(b);
    }

    /** The member whose session cookie iai_mtisess the request carries, or null. */
    static Member sessionMember(Req r) {
        String s = r.cookie("iai_mtisess");
        return s == null ? null : SESSIONS.get(s);
    }

    static void log(String line) {
        System.out.println("[standin] " + line);
    }

    private static SSLContext sslContext() throws IOException {
        File root = new File(System.getProperty("standin.root", "."));
        File store = new File(root, "target/standin/server.p12");
        try {
            if (!store.exists()) {
                Process p = new ProcessBuilder("sh", new File(root, "stubs/cert.sh").getPath()).inheritIO().start();
                if (p.waitFor() != 0) {
                    throw new IOException("stubs/cert.sh failed");
                }
            }
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                ks.load(in, KEY_STORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, KEY_STORE_PASSWORD.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
