/*
 * Serves the avatar API and the portal's avatar pages from fixed in-memory data instead of a real
 * avatar store. The static block seeds two avatars, four stage items and two motions. Scripts,
 * votes and reports are kept only in static collections, so all of them are lost when the process
 * ends.
 */
package standin;

import standin.StandInServer.Member;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The avatar server of the stand-in (avatar_context_url_prod, on host sp.api.gamehub-jp.example under
 * /api/avatar/): equip, stage items, movie scripts (list, post, put), material files as one-entry ZIPs,
 * thumbnails and the error/warning reports. Also the portal's avatar pages on gaia_top_url: the vote
 * URL (path_gaia_vote) and the item list page (path_gaia_item_list).
 * Requests carry X-AVATAR-MEMBER-ID and X-AVATAR-AUTH = md5hex(consumerKey + memberId + consumerSecret).
 */
public final class AvatarServer {
    static final String BASE = "/api/avatar/";
    /** Where the materials are served (the equip's and the stage items' downloadUri). */
    static final String DOWNLOAD_URI = "http://sp.api.gamehub-jp.example" + BASE + "material/";
    static final String THUMBNAILS = "http://sp.api.gamehub-jp.example" + BASE + "thumbnail/";

    /** A member's avatar: what it wears (material3ds objects as the equip sends them). */
    public static final class Avatar {
        public final String userAvatarId;
        public final String memberId;
        /** "01" male, "02" female */
        public final String avatarTypeBaseId;
        public final String animationName;
        public final List<Map<String, Object>> material3ds = new ArrayList<>();

        public Avatar(String userAvatarId, String memberId, String avatarTypeBaseId, String animationName) {
            this.userAvatarId = userAvatarId;
            this.memberId = memberId;
            this.avatarTypeBaseId = avatarTypeBaseId;
            this.animationName = animationName;
        }

        Avatar wear(String itemId, String modelTypeName, String modelName, String textureName, String textureType,
                String jointId, String meshType, String hideFlgs) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("itemId", itemId);
            m.put("modelTypeName", modelTypeName);
            m.put("modelName", modelName);
            m.put("textureName", textureName);
            m.put("textureType", textureType);
            m.put("textureNo", textureType == null ? null : 0);
            m.put("jointId", jointId);
            m.put("meshType", meshType);
            m.put("hideFlgs", hideFlgs);
            m.put("transparentItem", false);
            material3ds.add(m);
            for (String name : new String[] { modelName, textureName }) {
                // Each material is a short text naming the file, not real model, texture or motion
                // data, unlike a real avatar server, whose materials are the actual files; a
                // client only gets bytes it can download and unzip.
                MATERIALS.putIfAbsent(name, ("stand-in material " + name).getBytes(StandardCharsets.UTF_8));
            }
            return this;
        }
    }

    /** Avatars by userAvatarId. */
    public static final Map<String, Avatar> AVATARS = new ConcurrentHashMap<>();
    /** Material files by name (motion/x.LXA, model/x.LXM, texture/x.dds are served zipped; others as they are). */
    public static final Map<String, byte[]> MATERIALS = new ConcurrentHashMap<>();
    /** Stage items (backgrounds "01", BGM "02"), as stage/{id}/2 sends them. */
    public static final List<Map<String, Object>> STAGE = Collections.synchronizedList(new ArrayList<>());
    /** Motion items of the portal's item list page. */
    public static final List<Map<String, Object>> MOTIONS = Collections.synchronizedList(new ArrayList<>());
    /** Movie scripts by userAvatarId, as posted (with the scriptId and paths the server gave). */
    public static final Map<String, List<Map<String, Object>>> SCRIPTS = new ConcurrentHashMap<>();
    /** Votes received: {voter member id, target member id, voteType}. */
    public static final List<String[]> VOTES = Collections.synchronizedList(new ArrayList<>());
    /** Error and warning reports: "error|warn appId version memberId codes". */
    public static final List<String> REPORTS = Collections.synchronizedList(new ArrayList<>());
    /** While true the avatar API answers 503 (service unavailable). */
    public static volatile boolean busy;

    private static int nextScriptId = 1;

    static {
        AVATARS.put("30001", new Avatar("30001", "10001", "01", "motion/m_stand01.LXA")
                .wear("b0001", "BDY", "model/body_m01.LXM", "texture/face_m01.dds", "HED", null, null, "0")
                .wear("h0101", "HAR", "model/hair_m01.LXM", "texture/hair_m01.dds", null, "J_head", "M_hair", "0")
                .wear("o0201", "OUT", "model/shirt_m01.LXM", "texture/shirt_m01.dds", null, null, null, "2"));
        AVATARS.put("30002", new Avatar("30002", "10002", "02", "motion/f_stand01.LXA")
                .wear("b0002", "BDY", "model/body_f01.LXM", "texture/face_f01.dds", "HED", null, null, "0")
                .wear("h0102", "HAR", "model/hair_f01.LXM", "texture/hair_f01.dds", null, "J_head", "M_hair", "0"));
        for (String motion : new String[] { "motion/m_stand01.LXA", "motion/f_stand01.LXA" }) {
            MATERIALS.put(motion, ("stand-in material " + motion).getBytes(StandardCharsets.UTF_8));
        }
        stage("bg0001", "01", "Park", "texture/bg_park.dds");
        stage("bg0002", "01", "Room", "texture/bg_room.dds");
        stage("bgm0001", "02", "Pop", "bgm/pop01.wav");
        stage("bgm0002", "02", "Rock", "bgm/rock01.wav");
        motion("m0001", "Dance", "motion/dance01.LXA");
        motion("m0002", "Jump", "motion/jump01.LXA");
    }

    private AvatarServer() {
    }

    private static void stage(String itemId, String mediaType, String name, String materialPath) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("itemId", itemId);
        m.put("mediaType", mediaType);
        m.put("displayPath", THUMBNAILS + itemId + ".png");
        m.put("name", name);
        m.put("description", name);
        m.put("downloadUri", DOWNLOAD_URI);
        m.put("materialPath", materialPath);
        STAGE.add(m);
        // BGM items get a playable WAV from wav(): a 44-byte header and 8000 bytes of 0x80, which
        // is silence in 8-bit unsigned PCM. Every other stage material is the same kind of text
        // placeholder as the avatar materials.
        MATERIALS.put(materialPath, materialPath.startsWith("bgm/") ? wav() : ("stand-in material " + materialPath).getBytes(StandardCharsets.UTF_8));
    }

    private static void motion(String itemId, String name, String material) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("itemId", itemId);
        m.put("name", name);
        m.put("material", material);
        m.put("thumbnailUrl", THUMBNAILS + itemId + ".png");
        MOTIONS.add(m);
        MATERIALS.put(material, ("stand-in material " + material).getBytes(StandardCharsets.UTF_8));
    }

    /** The thumbnail URL the People API gives a member: its ua parameter is the member's avatar. */
    static String thumbnailUrl(String memberId) {
        for (Avatar a : AVATARS.values()) {
            if (a.memberId.equals(memberId)) {
                return THUMBNAILS + "avatar" + a.userAvatarId + ".png?ua=" + a.userAvatarId;
            }
        }
        return null;
    }

    // ---- avatar API (host sp.api.gamehub-jp.example)

    static void handle(Req r) throws IOException {
        String[] p = r.path.substring(BASE.length()).split("/");
        if (p[0].equals("material") && r.method.equals("GET")) {
            material(r, r.path.substring((BASE + "material/").length()));
            return;
        }
        if (p[0].equals("thumbnail") && r.method.equals("GET")) {
            // Every thumbnail, whether an item's or an avatar's, is a plain 16x16 PNG in one
            // colour taken from the request path's hash. It is not a picture of the item or
            // avatar.
            r.send(200, "image/png", png(r.path));
            return;
        }
        if ((p[0].equals("error") || p[0].equals("warn")) && p.length == 4) {
            REPORTS.add(p[0] + " " + p[1] + " " + p[2] + " " + p[3] + " " + r.param("code"));
            r.text(200, "OK");
            return;
        }
        // The busy switch is checked only after the material, thumbnail and report branches, so
        // those keep answering while the rest of the API gives 503.
        if (busy) {
            r.text(503, "Service Unavailable");
            return;
        }
        Member m = authorised(r);
        if (m == null) {
            r.text(401, "X-AVATAR-AUTH does not match");
            return;
        }
        Avatar a = p.length > 1 ? AVATARS.get(p[1]) : null;
        if (a == null) {
            r.notFound();
        } else if (r.method.equals("GET") && p[0].equals("equip") && p.length == 3) {
            equip(r, a, p[2]);
        } else if (r.method.equals("GET") && p[0].equals("stage") && p.length == 3) {
            r.json(200, write(STAGE));
        } else if (r.method.equals("GET") && p[0].equals("script") && p.length == 2) {
            r.json(200, write(scripts(a)));
        } else if (p[0].equals("script") && (r.method.equals("POST") && p.length == 2 || r.method.equals("PUT") && p.length == 3)) {
            saveScript(r, m, a, p.length == 3 ? p[2] : null);
        } else {
            r.notFound();
        }
    }

    /** The member whose id X-AVATAR-MEMBER-ID names, when X-AVATAR-AUTH is the digest of a known consumer. */
    private static Member authorised(Req r) {
        String id = r.header("X-AVATAR-MEMBER-ID");
        Member m = id == null ? null : StandInServer.MEMBERS.get(id);
        if (m == null) {
            return null;
        }
        for (Map.Entry<String, String> c : StandInServer.CONSUMERS.entrySet()) {
            if (Req.md5Hex(c.getKey() + id + c.getValue()).equals(r.header("X-AVATAR-AUTH"))) {
                return m;
            }
        }
        return null;
    }

    /** activityId 2 (movie) also carries the avatar's movie scripts. */
    private static void equip(Req r, Avatar a, String activityId) throws IOException {
        Map<String, Object> mat = new LinkedHashMap<>();
        mat.put("memberId", a.memberId);
        mat.put("avatarTypeBaseId", a.avatarTypeBaseId);
        mat.put("animationName", a.animationName);
        mat.put("material3ds", a.material3ds);
        if (activityId.equals("2")) {
            mat.put("scripts", scripts(a));
        }
        Map<String, Object> equip = new LinkedHashMap<>();
        equip.put("downloadUri", DOWNLOAD_URI);
        equip.put("avatarMaterials", List.of(mat));
        r.json(200, write(equip));
    }

    private static List<Map<String, Object>> scripts(Avatar a) {
        return SCRIPTS.computeIfAbsent(a.userAvatarId, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    /** POST script/{id} (new, answers it with its scriptId) or PUT script/{id}/{scriptId}; only the owner may. */
    private static void saveScript(Req r, Member m, Avatar a, String scriptId) throws IOException {
        if (!a.memberId.equals(m.id)) {
            r.text(403, "not the owner");
            return;
        }
        Map<String, Object> posted;
        try {
            @SuppressWarnings("unchecked")
            Map<String, Object> json = (Map<String, Object>) Json.parse(String.valueOf(r.param("json")));
            posted = json;
        } catch (RuntimeException e) {
            r.text(400, "json is not a script object");
            return;
        }
        List<Map<String, Object>> list = scripts(a);
        Map<String, Object> script = new LinkedHashMap<>();
        synchronized (list) {
            if (scriptId != null) {
                Map<String, Object> old = null;
                for (Map<String, Object> s : list) {
                    if (String.valueOf(s.get("scriptId")).equals(scriptId)) {
                        old = s;
                    }
                }
                if (old == null) {
                    r.notFound();
                    return;
                }
                script = old;
            } else {
                synchronized (AvatarServer.class) {
                    // The script id counter starts at 1, is shared by all avatars and starts over
                    // whenever the process restarts, because it lives in a static field.
                    script.put("scriptId", nextScriptId++);
                }
                list.add(script);
            }
            script.put("statusType", "10");
            for (String key : new String[] { "memberName", "title", "modifyDate", "bgmItemId", "behindItemId" }) {
                Object v = posted.get(key);
                script.put(key, v instanceof Double ? (Object) ((Double) v).longValue() : v);
            }
            script.put("bgmMaterialPath", stagePath(posted.get("bgmItemId")));
            script.put("behindMaterialPath", stagePath(posted.get("behindItemId")));
            script.put("scenes", posted.get("scenes") == null ? new ArrayList<>() : posted.get("scenes"));
        }
        r.json(r.method.equals("POST") ? 201 : 200, write(script));
    }

    private static String stagePath(Object itemId) {
        for (Map<String, Object> s : STAGE) {
            if (s.get("itemId").equals(itemId)) {
                return (String) s.get("materialPath");
            }
        }
        return null;
    }

    /** A material: the model, texture and motion files as a ZIP of one entry (the file's own name). */
    private static void material(Req r, String name) throws IOException {
        byte[] b = MATERIALS.get(name);
        if (b == null) {
            r.notFound();
        } else if (name.startsWith("motion/") || name.startsWith("model/") || name.startsWith("texture/")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry(name.substring(name.lastIndexOf('/') + 1)));
                zip.write(b);
                zip.closeEntry();
            }
            r.send(200, "application/zip", out.toByteArray());
        } else {
            r.send(200, "application/octet-stream", b);
        }
    }

    // ---- portal pages (host gamehub.portal.example)

    /** path_gaia_vote and path_gaia_item_list; the portal session comes as opGaia. */
    static void portal(Req r) throws IOException {
        Member m = r.param("opGaia") == null ? null : StandInServer.SESSIONS.get(r.param("opGaia"));
        if (r.path.equals("/avatar/vote")) {
            if (m == null || !m.id.equals(r.param("myMemberId"))) {
                r.text(403, "no session");
                return;
            }
            String target = r.param("targetMemberId");
            boolean again = false;
            synchronized (VOTES) {
                for (String[] v : VOTES) {
                    again |= v[0].equals(m.id) && v[1].equals(target);
                }
                if (!again) {
                    VOTES.add(new String[] { m.id, target, r.param("voteType") });
                }
            }
            r.text(200, again ? "already voted" : "avatar://vote?result=done&voteType=" + r.param("voteType"));
        } else if (r.path.equals("/avatar/itemList")) {
            if (m == null) {
                r.html(403, "Items", "<p>Please log in.</p>");
                return;
            }
            StringBuilder b = new StringBuilder("<script>Avatar.loading();</script>\n<ul>\n");
            synchronized (MOTIONS) {
                for (Map<String, Object> i : MOTIONS) {
                    b.append("<li><a href=\"#\" onclick=\"Avatar.clickItem(").append(js(i.get("itemId"))).append(',')
                            .append(js(i.get("name"))).append(",'motion',").append(js(i.get("material"))).append(',')
                            .append(js(i.get("thumbnailUrl"))).append(");return false;\">")
                            .append(Req.esc((String) i.get("name"))).append("</a></li>\n");
                }
            }
            r.html(200, "Items", b.append("</ul>").toString());
        } else {
            r.notFound();
        }
    }

    /** The my page's links to the avatar screens (game_app_url): each avatar's vote screen; the member's own movie and camera. */
    static String links(Member m, String session) {
        StringBuilder b = new StringBuilder();
        for (Avatar a : AVATARS.values()) {
            String q = "?targetMemberId=" + a.memberId + "&targetUserAvatarId=" + a.userAvatarId + "&sessionId=" + session;
            Member owner = StandInServer.MEMBERS.get(a.memberId);
            b.append("\n<p>").append(Req.esc(owner == null ? a.memberId : owner.nickname))
                    .append(": <a href=\"game://vote").append(q).append("\">Vote</a>");
            if (a.memberId.equals(m.id)) {
                b.append(" <a href=\"game://movie").append(q).append("\">Movie</a> <a href=\"game://camera").append(q).append("\">Camera</a>");
            }
            b.append("</p>");
        }
        return b.toString();
    }

    // ---- helpers

    private static String js(Object s) {
        return "'" + String.valueOf(s).replace("\\", "\\\\").replace("'", "\\'") + "'";
    }

    /** A small PNG coloured after its path. */
    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(path.hashCode() & 0xffffff).getRGB();
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** One second of 8 kHz 8-bit mono silence as a WAV file (a BGM MediaPlayer can play). */
    private static byte[] wav() {
        int n = 8000;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) {
            b.put((byte) 0x80);
        }
        return b.array();
    }

    /** JSON text of Map / List / String / Number / Boolean / null. */
    static String write(Object v) {
        if (v == null) {
            return "null";
        } else if (v instanceof String) {
            return Json.quote((String) v);
        } else if (v instanceof Double && (Double) v == Math.rint((Double) v)) {
            return Long.toString(((Double) v).longValue());
        } else if (v instanceof Number || v instanceof Boolean) {
            return v.toString();
        } else if (v instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            synchronized (v) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    sb.append(sb.length() > 1 ? "," : "").append(Json.quote((String) e.getKey())).append(':').append(write(e.getValue()));
                }
            }
            return sb.append('}').toString();
        } else {
            StringBuilder sb = new StringBuilder("[");
            synchronized (v) {
                for (Object o : (List<?>) v) {
                    sb.append(sb.length() > 1 ? "," : "").append(write(o));
                }
            }
            return sb.append(']').toString();
        }
    }
}
