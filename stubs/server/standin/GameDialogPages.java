package standin;

import standin.StandInServer.Member;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stand-in server: the pages of the Gaia web dialogs on host pf.gamehub.portal.example
 * (AuthServer hands over every path outside /authenticate/): the leaderboard ranking (top and
 * category) from the scores posted, the member's achievements, the notice (sapinfo), the friend
 * invitation (inviteFromSDK) and its finish page (gaia_game_url + app + "?invite_member"), and the
 * friends for play, whose page drives the app's p2pHandler. Plain HTML computed from the stand-in's
 * state. A portal session remembers the application whose page it opened last; the invitation
 * finishes on that application's page.
 */
public final class GameDialogPages {
    /** Notice text (game/notice?type=sapinfo) by application id; none shows "No notices". */
    public static final Map<String, String> NOTICES = new ConcurrentHashMap<>();
    /** Session id (cookie iai_mtisess) -> the application whose page it opened last. */
    static final Map<String, String> APP_OF_SESSION = new ConcurrentHashMap<>();

    private static final String RANKING = "/game/leaderboardRanking/";

    private GameDialogPages() {
    }

    static void handle(Req r) throws IOException {
        Member m = StandInServer.sessionMember(r);
        String[] s = r.path.substring(1).split("/");
        boolean achievements = r.path.startsWith("/game/achievement/") && s.length == 3;
        if (m == null && (achievements || r.path.equals("/application/inviteFromSDK") || r.path.equals("/game/playfriends"))) {
            r.html(200, "GameHub", "<h1>GameHub</h1>\n<p>Please log in.</p>");
        } else if (achievements) {
            opened(r, s[2]);
            achievements(r, m);
        } else if (r.path.equals("/application/inviteFromSDK")) {
            invite(r, m);
        } else if (r.path.equals("/game/playfriends")) {
            playFriends(r, m);
        } else if (r.path.startsWith(RANKING + "top/") && s.length == 4) {
            opened(r, s[3]);
            rankingTop(r, s[3]);
        } else if (r.path.startsWith(RANKING) && s.length == 4) {
            opened(r, s[2]);
            ranking(r, URLDecoder.decode(s[3], StandardCharsets.UTF_8));
        } else if (r.path.equals("/game/notice") && "sapinfo".equals(r.param("type")) && r.param("appid") != null) {
            opened(r, r.param("appid"));
            String notice = NOTICES.get(r.param("appid"));
            r.html(200, "Notice", "<h1>Notice</h1>\n<p>" + (notice == null ? "No notices." : Req.esc(notice)) + "</p>");
        } else if (r.path.startsWith("/application/") && s.length == 2) {
            opened(r, s[1]);
            r.html(200, "Application " + s[1], "<h1>Application " + Req.esc(s[1]) + "</h1>\n"
                    + ("invite_member".equals(r.query) ? "<p>Your invitation has been sent.</p>" : ""));
        } else {
            r.notFound();
        }
    }

    private static void opened(Req r, String app) {
        if (r.cookie("iai_mtisess") != null) {
            APP_OF_SESSION.put(r.cookie("iai_mtisess"), app);
        }
    }

    /** Each category with scores, its leader, and a link to its ranking. */
    private static void rankingTop(Req r, String app) throws IOException {
        Set<String> categories = new LinkedHashSet<>();
        synchronized (GameApi.SCORES) {
            for (Map<String, Object> score : GameApi.SCORES) {
                categories.add((String) score.get("category"));
            }
        }
        StringBuilder b = new StringBuilder("<h1>Ranking</h1>\n<ul>\n");
        for (String category : categories) {
            Map<?, ?> leader = (Map<?, ?>) GameApi.ranking(category, null).get(0);
            b.append("<li><a href=\"").append(RANKING).append(Req.esc(app)).append('/').append(Req.esc(OAuth1.encode(category)))
                    .append("\">").append(Req.esc(category)).append("</a>: ").append(Req.esc((String) leader.get("nickname")))
                    .append(' ').append(leader.get("score")).append("</li>\n");
        }
        r.html(200, "Ranking", b.append(categories.isEmpty() ? "<li>No scores yet.</li>\n" : "").append("</ul>").toString());
    }

    /** The category's ranking: each member's best score, best first. */
    private static void ranking(Req r, String category) throws IOException {
        StringBuilder b = new StringBuilder("<h1>Ranking: " + Req.esc(category) + "</h1>\n<table>\n");
        for (Object o : GameApi.ranking(category, null)) {
            Map<?, ?> e = (Map<?, ?>) o;
            b.append("<tr><td>").append(e.get("rank")).append("</td><td>").append(Req.esc((String) e.get("nickname")))
                    .append("</td><td>").append(e.get("score")).append("</td></tr>\n");
        }
        r.html(200, "Ranking", b.append("</table>").toString());
    }

    private static void achievements(Req r, Member m) throws IOException {
        StringBuilder b = new StringBuilder("<h1>Achievements of " + Req.esc(m.nickname) + "</h1>\n<ul>\n");
        int shown = 0;
        synchronized (GameApi.ACHIEVEMENTS) {
            for (Map<String, Object> a : GameApi.ACHIEVEMENTS) {
                if (m.id.equals(a.get("userId"))) {
                    shown++;
                    b.append("<li>").append(Req.esc((String) a.get("id"))).append(": task ").append(Req.esc((String) a.get("clearTaskNo")))
                            .append(" cleared ").append(a.get("cleared")).append("</li>\n");
                }
            }
        }
        r.html(200, "Achievements", b.append(shown == 0 ? "<li>No achievements yet.</li>\n" : "").append("</ul>").toString());
    }

    /**
     * The query is url, subject and body in that order, each percent-encoded as the app sends it (with or
     * without its name): the mail carries subject and body, and the url under the body.
     */
    private static void invite(Req r, Member m) throws IOException {
        String[] part = { "", "", "" };
        String[] given = r.query == null ? new String[0] : r.query.split("&", 3);
        for (int i = 0; i < given.length; i++) {
            part[i] = given[i].replaceFirst("^(url|subject|body)=", "");
        }
        String mail = "mailto:?subject=" + part[1] + "&body=" + part[2] + "%0D%0A" + part[0];
        String app = r.cookie("iai_mtisess") == null ? null : APP_OF_SESSION.get(r.cookie("iai_mtisess"));
        r.html(200, "Invite", "<h1>Invite your friends</h1>\n<p>" + Req.esc(m.nickname) + ", send your friends an invitation.</p>\n"
                + "<p><a href=\"" + Req.esc(mail) + "\">Send by mail</a></p>\n"
                + (app == null ? "" : "<p><a href=\"/application/" + Req.esc(app) + "?invite_member\">Done</a></p>"));
    }

    /** The member's friends, each with a presence check and a challenge through the app's p2pHandler. */
    private static void playFriends(Req r, Member m) throws IOException {
        List<String> ids = new ArrayList<>(GameApi.FRIENDS.getOrDefault(m.id, Set.of()));
        ids.sort(null);
        StringBuilder b = new StringBuilder("<h1>Play with friends</h1>\n<script>\np2pHandler.initP2pHandler();\n"
                + "function show(id, presence) { document.getElementById('presence' + id).textContent = ['checking', 'online', 'offline'][presence]; }\n"
                + "function showChallenge() { document.getElementById('challenge').textContent = ['', 'waiting for the answer', 'answered'][p2pHandler.getChallengeStatus()]; }\n"
                + "</script>\n<ul>\n");
        for (String id : ids) {
            Member f = StandInServer.MEMBERS.get(id);
            String args = "'" + Req.esc(f.id) + "', '" + Req.esc(f.nickname.replace("'", "\\'")) + "'";
            b.append("<li>").append(Req.esc(f.nickname)).append(" <span id=\"presence").append(Req.esc(f.id)).append("\"></span>\n")
                    .append("<button onclick=\"p2pHandler.startCheckPresence(").append(args).append("); setInterval(function () { show('")
                    .append(Req.esc(f.id)).append("', p2pHandler.getPresence(").append(args).append(")); }, 1000);\">Online?</button>\n")
                    .append("<button onclick=\"p2pHandler.startChallenge(").append(args).append("); setInterval(showChallenge, 1000);\">Challenge</button></li>\n");
        }
        r.html(200, "Play with friends", b.append(ids.isEmpty() ? "<li>No friends yet.</li>\n" : "").append("</ul>\n<p id=\"challenge\"></p>").toString());
    }
}
