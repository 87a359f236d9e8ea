/*
 * Serves each game call by dispatching on the HTTP method and the first path segment, then reading
 * and writing static in-memory maps and lists that every request shares; new records get ids from
 * one synchronized counter and local-time "yyyy-MM-dd HH:mm:ss" stamps, and list answers are paged
 * by startIndex and count before being written as JSON.
 */
package standin;

import standin.StandInServer.Member;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The game calls of the REST API (restful_api_url + api/restful/v1/, signed with the member's access
 * token; RestApi hands them over): people (the fields asked for, all when none), activities,
 * messages, appdata, payment, wallet, freeword, reject lists, app rejects, achievements, score, leaderboard and
 * matching; and the SSO check, signed with the consumer alone. Everything is kept in memory and
 * each answer is computed from it. Lists answer {entry:[...], itemsPerPage, startIndex (from 1),
 * totalResults}; a write answers {entry:{...}} with what was stored.
 */
public final class GameApi {

    /** Friends, both ways: member id -> friend ids. Seeded: taro and hanako are friends. */
    public static final Map<String, Set<String>> FRIENDS = new ConcurrentHashMap<>();
    /** Activities posted, in order (userId, title, url, featureUrl, webUrl, id, postedTime). */
    public static final List<Map<String, Object>> ACTIVITIES = Collections.synchronizedList(new ArrayList<>());
    /** Messages sent, in order (the posted object plus id, senderId, sent). */
    public static final List<Map<String, Object>> MESSAGES = Collections.synchronizedList(new ArrayList<>());
    /** App data: member id -> key -> value. */
    public static final Map<String, Map<String, String>> APPDATA = new ConcurrentHashMap<>();
    /** Payments by payment id (paymentId, userId, status new|paid, created[, coin]). */
    public static final Map<String, Map<String, Object>> PAYMENTS = new ConcurrentHashMap<>();
    /** Coin balance by member id (none is 0). */
    public static final Map<String, Long> COINS = new ConcurrentHashMap<>();
    /** Freewords: group id -> freeword id -> (id, groupId, data, userId, updated). */
    public static final Map<String, Map<String, Map<String, Object>>> FREEWORDS = new ConcurrentHashMap<>();
    /** Reject lists: member id -> ids of the members they reject. */
    public static final Map<String, Set<String>> REJECTS = new ConcurrentHashMap<>();
    /** Members who reject the app. */
    public static final Set<String> APP_REJECTS = ConcurrentHashMap.newKeySet();
    /** Achievement tasks cleared, in order (userId, id, clearTaskNo, cleared). */
    public static final List<Map<String, Object>> ACHIEVEMENTS = Collections.synchronizedList(new ArrayList<>());
    /** Scores posted and registered, in order (userId, category, score, scored). */
    public static final List<Map<String, Object>> SCORES = Collections.synchronizedList(new ArrayList<>());
    /** Matches by id (msId, fromId, toId, pointFrom, pointTo, created). */
    public static final Map<String, Map<String, Object>> MATCHES = new ConcurrentHashMap<>();
    /** Apps registered for SSO, as "appId,package". */
    public static final Set<String> SSO_APPS = ConcurrentHashMap.newKeySet();

    private static int serial;

    static {
        befriend("10001", "10002");
    }

    private GameApi() {
    }

    public static void befriend(String a, String b) {
        FRIENDS.computeIfAbsent(a, k -> ConcurrentHashMap.newKeySet()).add(b);
        FRIENDS.computeIfAbsent(b, k -> ConcurrentHashMap.newKeySet()).add(a);
    }

    /** A match between two members, as the portal's challenge opens it; returns its msId. */
    public static String newMatch(String fromId, String toId) {
        Map<String, Object> match = new LinkedHashMap<>();
        String msId = nextId();
        match.put("msId", msId);
        match.put("fromId", fromId);
        match.put("toId", toId);
        match.put("pointFrom", null);
        match.put("pointTo", null);
        match.put("created", now());
        MATCHES.put(msId, match);
        return msId;
    }

    /** api is the path after api/restful/v1/; m the member whose access token signed the request. */
    static void handle(Req r, Member m, String api) throws IOException {
        String[] s = api.split("/");
        String call = r.method + " " + s[0];
        switch (call) {
            case "GET people": people(r, m, s); break;
            case "POST activities": activity(r, m); break;
            case "POST messages": message(r, m); break;
            case "PUT appdata":
            case "GET appdata":
            case "DELETE appdata": appdata(r, m); break;
            case "POST payment": newPayment(r, m); break;
            case "GET payment": payment(r, m, s); break;
            case "GET wallet": reply(r, 200, Map.of("coin", COINS.getOrDefault(m.id, 0L))); break;
            case "PUT wallet": pay(r, m, s); break;
            case "GET freeword":
            case "PUT freeword":
            case "DELETE freeword": freeword(r, m, s); break;
            case "GET rejectlist": rejectList(r, m, s); break;
            case "GET appreject": appReject(r, s); break;
            case "GET achievement": achievements(r, m, s); break;
            case "POST achievement": achieve(r, m); break;
            case "GET score": score(r, m); break;
            case "POST score": postScore(r, m); break;
            case "GET leaderboard": list(r, scoped(ranking(r.param("category"), r.param("period")), m, s[2])); break;
            case "GET matching": matches(r, m, s); break;
            case "PUT matching": updateMatch(r, m); break;
            default: r.notFound();
        }
    }

    // ---- people

    private static void people(Req r, Member m, String[] s) throws IOException {
        Member owner = member(m, s[1]);
        if (owner == null || s.length < 3) {
            r.notFound();
            return;
        }
        List<Member> found = new ArrayList<>();
        if (s[2].equals("@friends")) {
            for (String id : FRIENDS.getOrDefault(owner.id, Set.of())) {
                if (s.length < 4 || s[3].equals(id)) {
                    found.add(StandInServer.MEMBERS.get(id));
                }
            }
            if (s.length >= 4 && found.isEmpty()) {
                r.notFound();
                return;
            }
        } else {
            found.add(owner);
        }
        found.sort((a, b) -> a.id.compareTo(b.id));
        boolean appOnly = "hasApp".equals(r.param("filterBy")) && "true".equals(r.param("filterValue"));
        String fields = r.param("fields");
        List<String> wanted = fields == null ? null : Arrays.asList(fields.split(","));
        List<Object> entries = new ArrayList<>();
        for (Member p : found) {
            if (appOnly && !hasApp(p)) {
                continue;
            }
            Map<String, Object> all = person(p);
            Map<String, Object> entry = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : all.entrySet()) {
                if (wanted == null || e.getKey().equals("id") || wanted.contains(e.getKey())) {
                    entry.put(e.getKey(), e.getValue());
                }
            }
            entries.add(entry);
        }
        list(r, entries);
    }

    private static Map<String, Object> person(Member p) {
        Map<String, Object> all = new LinkedHashMap<>();
        all.put("id", p.id);
        all.put("nickname", p.nickname);
        all.put("displayName", p.nickname);
        all.put("hasApp", hasApp(p));
        all.put("gender", p.gender);
        all.put("birthday", p.birthday);
        all.put("thumbnailUrl", AvatarServer.thumbnailUrl(p.id));
        return all;
    }

    /** A member has the app once the app has been given an access token for them. */
    private static boolean hasApp(Member p) {
        for (AuthServer.Token t : AuthServer.ACCESS_TOKENS.values()) {
            if (t.member == p) {
                return true;
            }
        }
        return false;
    }

    /** "@me" is the signed-in member, anything else a member id; null if unknown. */
    private static Member member(Member m, String guid) {
        return "@me".equals(guid) ? m : StandInServer.MEMBERS.get(guid);
    }

    // ---- activities, messages, appdata

    private static void activity(Req r, Member m) throws IOException {
        Map<String, Object> a = body(r);
        if (a == null || !(a.get("title") instanceof String)) {
            error(r, 400, "title required");
            return;
        }
        a.put("id", nextId());
        a.put("userId", m.id);
        a.put("postedTime", now());
        ACTIVITIES.add(a);
        reply(r, 200, a);
    }

    private static void message(Req r, Member m) throws IOException {
        Map<String, Object> msg = body(r);
        if (msg == null) {
            error(r, 400, "not a JSON object");
            return;
        }
        msg.put("id", nextId());
        msg.put("senderId", m.id);
        msg.put("sent", now());
        MESSAGES.add(msg);
        reply(r, 200, msg);
    }

    private static void appdata(Req r, Member m) throws IOException {
        Map<String, String> data = APPDATA.computeIfAbsent(m.id, k -> new ConcurrentHashMap<>());
        if (r.method.equals("PUT")) {
            Map<String, Object> b = body(r);
            if (b == null || !(b.get("entry") instanceof List)) {
                error(r, 400, "entry required");
                return;
            }
            for (Object o : (List<?>) b.get("entry")) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    data.put((String) e.getKey(), String.valueOf(e.getValue()));
                }
            }
        } else if (r.param("fields") != null) {
            for (String key : r.param("fields").split(",")) {
                if (r.method.equals("DELETE")) {
                    data.remove(key);
                }
            }
        } else if (r.method.equals("DELETE")) {
            data.clear();
        }
        Map<String, String> shown = new LinkedHashMap<>();
        if (!r.method.equals("DELETE")) {
            String fields = r.param("fields");
            for (Map.Entry<String, String> e : data.entrySet()) {
                if (fields == null || Arrays.asList(fields.split(",")).contains(e.getKey())) {
                    shown.put(e.getKey(), e.getValue());
                }
            }
        }
        reply(r, 200, Map.of(m.id, shown));
    }

    // ---- payment and wallet

    private static void newPayment(Req r, Member m) throws IOException {
        Map<String, Object> p = body(r);
        if (p == null) {
            error(r, 400, "not a JSON object");
            return;
        }
        p.put("paymentId", nextId());
        p.put("userId", m.id);
        p.put("status", "new");
        p.put("created", now());
        PAYMENTS.put((String) p.get("paymentId"), p);
        reply(r, 200, p);
    }

    private static void payment(Req r, Member m, String[] s) throws IOException {
        Map<String, Object> p = s.length > 4 ? PAYMENTS.get(s[4]) : null;
        if (p == null || !m.id.equals(p.get("userId"))) {
            r.notFound();
            return;
        }
        reply(r, 200, p);
    }

    /** Pays the payment in the path with "coin" coins from the member's balance. */
    private static void pay(Req r, Member m, String[] s) throws IOException {
        Map<String, Object> p = s.length > 4 ? PAYMENTS.get(s[4]) : null;
        Map<String, Object> b = body(r);
        if (p == null || b == null || !m.id.equals(p.get("userId"))) {
            r.notFound();
            return;
        }
        long coin;
        try {
            coin = Long.parseLong(String.valueOf(b.get("coin")));
        } catch (RuntimeException e) {
            error(r, 400, "coin required");
            return;
        }
        synchronized (COINS) {
            long balance = COINS.getOrDefault(m.id, 0L);
            if (!"new".equals(p.get("status")) || coin < 0 || coin > balance) {
                error(r, 409, "new".equals(p.get("status")) ? "not enough coin" : "already paid");
                return;
            }
            COINS.put(m.id, balance - coin);
            p.put("status", "paid");
            p.put("coin", coin);
        }
        Map<String, Object> out = new LinkedHashMap<>(p);
        out.put("balance", COINS.get(m.id));
        reply(r, 200, out);
    }

    // ---- freeword

    private static void freeword(Req r, Member m, String[] s) throws IOException {
        if (s.length < 4) {
            r.notFound();
            return;
        }
        Map<String, Map<String, Object>> group = FREEWORDS.computeIfAbsent(s[2], k -> Collections.synchronizedMap(new LinkedHashMap<>()));
        String fid = s.length > 4 ? s[4] : null;
        if (r.method.equals("PUT")) {
            Map<String, Object> b = body(r);
            if (b == null || !(b.get("data") instanceof String)) {
                error(r, 400, "data required");
                return;
            }
            Map<String, Object> w = new LinkedHashMap<>();
            w.put("id", fid != null ? fid : nextId());
            w.put("groupId", s[2]);
            w.put("data", b.get("data"));
            w.put("userId", m.id);
            w.put("updated", now());
            Map<String, Object> old = group.get(w.get("id"));
            if (old != null && !m.id.equals(old.get("userId"))) {
                error(r, 403, "not yours");
                return;
            }
            group.put((String) w.get("id"), w);
            reply(r, 200, w);
            return;
        }
        if (r.method.equals("DELETE")) {
            Map<String, Object> w = fid == null ? null : group.get(fid);
            if (w == null) {
                r.notFound();
            } else if (!m.id.equals(w.get("userId"))) {
                error(r, 403, "not yours");
            } else {
                group.remove(fid);
                reply(r, 200, w);
            }
            return;
        }
        List<Object> found = new ArrayList<>();
        synchronized (group) {
            for (Map<String, Object> w : group.values()) {
                if (fid == null || fid.equals(w.get("id"))) {
                    found.add(w);
                }
            }
        }
        list(r, found);
    }

    // ---- reject lists

    private static void rejectList(Req r, Member m, String[] s) throws IOException {
        Member owner = member(m, s[1]);
        if (owner == null) {
            r.notFound();
            return;
        }
        List<Object> found = new ArrayList<>();
        for (String id : new java.util.TreeSet<>(REJECTS.getOrDefault(owner.id, Set.of()))) {
            Member p = StandInServer.MEMBERS.get(id);
            found.add(Map.of("id", id, "nickname", p == null ? "" : p.nickname));
        }
        list(r, found);
    }

    private static void appReject(Req r, String[] s) throws IOException {
        List<Object> found = new ArrayList<>();
        for (String id : new java.util.TreeSet<>(APP_REJECTS)) {
            if (s.length < 4 || s[3].equals(id)) {
                found.add(Map.of("id", id));
            }
        }
        list(r, found);
    }

    // ---- achievements

    private static void achievements(Req r, Member m, String[] s) throws IOException {
        Member owner = member(m, s[1]);
        if (owner == null || s.length < 3) {
            r.notFound();
            return;
        }
        Set<String> whose = s[2].equals("@friends") ? FRIENDS.getOrDefault(owner.id, Set.of()) : Set.of(owner.id);
        String id = s.length > 4 ? s[4] : null;
        List<Object> found = new ArrayList<>();
        synchronized (ACHIEVEMENTS) {
            for (Map<String, Object> a : ACHIEVEMENTS) {
                if (whose.contains(a.get("userId")) && (id == null || id.equals(a.get("id")))) {
                    found.add(a);
                }
            }
        }
        list(r, found);
    }

    private static void achieve(Req r, Member m) throws IOException {
        Map<String, Object> b = body(r);
        if (b == null || !(b.get("id") instanceof String) || !(b.get("clearTaskNo") instanceof String)) {
            error(r, 400, "id and clearTaskNo required");
            return;
        }
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("userId", m.id);
        a.put("id", b.get("id"));
        a.put("clearTaskNo", b.get("clearTaskNo"));
        synchronized (ACHIEVEMENTS) {
            for (Map<String, Object> old : ACHIEVEMENTS) {
                if (old.get("userId").equals(m.id) && old.get("id").equals(a.get("id")) && old.get("clearTaskNo").equals(a.get("clearTaskNo"))) {
                    reply(r, 200, old);
                    return;
                }
            }
            a.put("cleared", now());
            ACHIEVEMENTS.add(a);
        }
        reply(r, 200, a);
    }

    // ---- score and leaderboard

    private static void score(Req r, Member m) throws IOException {
        List<Object> mine = new ArrayList<>();
        for (Object o : ranking(r.param("category"), null)) {
            if (m.id.equals(((Map<?, ?>) o).get("id"))) {
                mine.add(o);
            }
        }
        list(r, mine);
    }

    /** {score, nonce, hash[, notRegist]}: hash is the hex HMAC-SHA1 of score under member id + nonce. */
    private static void postScore(Req r, Member m) throws IOException {
        Map<String, Object> b = body(r);
        if (b == null || !verified(m, b, "score", "hash")) {
            error(r, 403, "hash does not verify");
            return;
        }
        long value;
        try {
            value = Long.parseLong((String) b.get("score"));
        } catch (NumberFormatException e) {
            error(r, 400, "score is not a number");
            return;
        }
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("userId", m.id);
        s.put("category", r.param("category") == null ? "default" : r.param("category"));
        s.put("score", value);
        s.put("scored", now());
        if (!"1".equals(b.get("notRegist"))) {
            SCORES.add(s);
        }
        reply(r, 200, s);
    }

    /**
     * Each member's best score in the category (and today's only for period daily), best first; equal
     * scores share a rank, the earlier one listed first.
     */
    static List<Object> ranking(String category, String period) {
        String cat = category == null ? "default" : category;
        String today = now().substring(0, 10);
        Map<String, Map<String, Object>> best = new LinkedHashMap<>();
        synchronized (SCORES) {
            for (Map<String, Object> s : SCORES) {
                if (!cat.equals(s.get("category")) || "daily".equals(period) && !((String) s.get("scored")).startsWith(today)) {
                    continue;
                }
                Map<String, Object> old = best.get(s.get("userId"));
                if (old == null || (Long) s.get("score") > (Long) old.get("score")) {
                    best.put((String) s.get("userId"), s);
                }
            }
        }
        List<Map<String, Object>> sorted = new ArrayList<>(best.values());
        sorted.sort((a, b) -> Long.compare((Long) b.get("score"), (Long) a.get("score")));
        List<Object> out = new ArrayList<>();
        int rank = 0;
        for (int i = 0; i < sorted.size(); i++) {
            Map<String, Object> s = sorted.get(i);
            if (i == 0 || !s.get("score").equals(sorted.get(i - 1).get("score"))) {
                rank = i + 1;
            }
            Member p = StandInServer.MEMBERS.get(s.get("userId"));
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("id", s.get("userId"));
            e.put("nickname", p == null ? "" : p.nickname);
            e.put("rank", rank);
            e.put("score", s.get("score"));
            e.put("scored", s.get("scored"));
            e.put("category", cat);
            out.add(e);
        }
        return out;
    }

    /** The entries of the member (@self), of the member and friends (@friends) or all (@all). */
    private static List<Object> scoped(List<Object> entries, Member m, String scope) {
        Set<String> ids = new LinkedHashSet<>(Set.of(m.id));
        ids.addAll(FRIENDS.getOrDefault(m.id, Set.of()));
        List<Object> out = new ArrayList<>();
        for (Object o : entries) {
            Object id = ((Map<?, ?>) o).get("id");
            if ("@all".equals(scope) || "@friends".equals(scope) && ids.contains(id) || m.id.equals(id)) {
                out.add(o);
            }
        }
        return out;
    }

    // ---- matching

    /** infoType 0: unfinished matches, 1: finished, 2: finished against pid; pid and msId narrow them. */
    private static void matches(Req r, Member m, String[] s) throws IOException {
        String pid = s.length > 3 ? s[3] : null;
        String msId = r.param("msId");
        String type = r.param("infoType") == null ? "0" : r.param("infoType");
        List<Map<String, Object>> all = new ArrayList<>(MATCHES.values());
        all.sort((a, b) -> ((String) a.get("created")).compareTo((String) b.get("created")));
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> match : all) {
            boolean from = m.id.equals(match.get("fromId"));
            if (!from && !m.id.equals(match.get("toId"))) {
                continue;
            }
            String other = (String) match.get(from ? "toId" : "fromId");
            boolean finished = match.get("pointFrom") != null && match.get("pointTo") != null;
            if (finished != !type.equals("0") || pid != null && !pid.equals(other) || msId != null && !msId.equals(match.get("msId"))) {
                continue;
            }
            Map<String, Object> e = new LinkedHashMap<>(match);
            if (finished) {
                int c = Long.compare(Long.parseLong((String) match.get(from ? "pointFrom" : "pointTo")),
                        Long.parseLong((String) match.get(from ? "pointTo" : "pointFrom")));
                e.put("result", c > 0 ? "win" : c < 0 ? "lose" : "draw");
            }
            found.add(e);
        }
        list(r, found);
    }

    /** {pointFrom, nonce, hashFrom} from the challenger or {pointTo, nonce, hashTo} from the opponent. */
    private static void updateMatch(Req r, Member m) throws IOException {
        Map<String, Object> match = r.param("msId") == null ? null : MATCHES.get(r.param("msId"));
        Map<String, Object> b = body(r);
        if (match == null || b == null) {
            r.notFound();
            return;
        }
        String side = b.containsKey("pointFrom") ? "From" : "To";
        if (!m.id.equals(match.get(side.equals("From") ? "fromId" : "toId"))) {
            error(r, 403, "not a player of this side");
            return;
        }
        if (!verified(m, b, "point" + side, "hash" + side)) {
            error(r, 403, "hash does not verify");
            return;
        }
        try {
            Long.parseLong((String) b.get("point" + side));
        } catch (NumberFormatException e) {
            error(r, 400, "point is not a number");
            return;
        }
        match.put("point" + side, b.get("point" + side));
        reply(r, 200, match);
    }

    // ---- SSO (2-legged: signed with the consumer alone)

    /** GET sso/{appId}/@self/{md5 hex of "appId,package"}: found when that app is registered. */
    static void sso(Req r) throws IOException {
        Map<String, String> auth = OAuth1.authorization(r);
        String secret = auth.get("oauth_consumer_key") == null ? null : StandInServer.CONSUMERS.get(auth.get("oauth_consumer_key"));
        if (secret == null || auth.containsKey("oauth_token") && !auth.get("oauth_token").isEmpty() || !OAuth1.verify(r, secret, "")) {
            error(r, 401, "unauthorized");
            return;
        }
        String[] s = r.path.substring("/api/restful/v1/".length()).split("/");
        for (String app : SSO_APPS) {
            String[] pair = app.split(",", 2);
            if (s.length == 4 && pair[0].equals(s[1]) && s[3].equalsIgnoreCase(Req.md5Hex(app))) {
                reply(r, 200, Map.of("appId", pair[0], "package", pair[1]));
                return;
            }
        }
        r.notFound();
    }

    // ---- helpers

    private static boolean verified(Member m, Map<String, Object> b, String valueKey, String hashKey) {
        Object value = b.get(valueKey);
        Object nonce = b.get("nonce");
        Object hash = b.get(hashKey);
        if (!(value instanceof String) || !(nonce instanceof String) || !(hash instanceof String)) {
            return false;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((m.id + nonce).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String expected = Req.hex(mac.doFinal(((String) value).getBytes(StandardCharsets.UTF_8)));
            return MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), ((String) hash).toLowerCase().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return false;
        }
    }

    /** The request body as a JSON object (a mutable copy), or null when it is not one. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> body(Req r) {
        try {
            Object o = Json.parse(r.bodyText());
            return o instanceof Map ? new LinkedHashMap<>((Map<String, Object>) o) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The page that count and startIndex (from 1) select, in the list envelope. */
    private static void list(Req r, List<Object> all) throws IOException {
        int start = Math.max(1, parse(r.param("startIndex"), 1));
        int count = Math.max(0, parse(r.param("count"), all.size()));
        List<Object> page = start > all.size() ? List.of() : all.subList(start - 1, Math.min(all.size(), start - 1 + count));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("entry", page);
        out.put("itemsPerPage", page.size());
        out.put("startIndex", start);
        out.put("totalResults", all.size());
        r.json(200, write(out));
    }

    private static int parse(String s, int otherwise) {
        try {
            return s == null ? otherwise : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static void reply(Req r, int status, Object entry) throws IOException {
        r.json(status, "{\"entry\":" + write(entry) + "}");
    }

    private static void error(Req r, int status, String message) throws IOException {
        r.json(status, "{\"error\":" + Json.quote(message) + "}");
    }

    private static String write(Object o) {
        if (o instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            synchronized (o) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    sb.append(sb.length() > 1 ? "," : "").append(Json.quote(String.valueOf(e.getKey()))).append(':').append(write(e.getValue()));
                }
            }
            return sb.append('}').toString();
        }
        if (o instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object v : (List<?>) o) {
                sb.append(sb.length() > 1 ? "," : "").append(write(v));
            }
            return sb.append(']').toString();
        }
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) {
            return String.valueOf(((Double) o).longValue());
        }
        return o instanceof Number || o instanceof Boolean ? String.valueOf(o) : Json.quote(o == null ? null : String.valueOf(o));
    }

    private static synchronized String nextId() {
        return String.valueOf(++serial);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
