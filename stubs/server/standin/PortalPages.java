package standin;

import standin.StandInServer.Member;

import java.io.IOException;

/** Host gamehub.portal.example (gaia_top_url) of the stand-in server: the portal's HTML pages. */
final class PortalPages {
    private PortalPages() {
    }

    static void handle(Req r) throws IOException {
        Member m = StandInServer.sessionMember(r);
        switch (r.path) {
            case "/":
                r.html(200, "GameHub", "<h1>GameHub</h1>\n"
                        + (m == null ? "<p><a href=\"entag://login\">Login</a></p>\n"
                                : "<p>Welcome, " + Req.esc(m.nickname) + ".</p>\n")
                        + "<p><a href=\"/member\">My page</a></p>");
                break;
            case "/member":
                if (m == null) {
                    r.html(200, "My page", "<h1>My page</h1>\n<p>Please log in.</p>\n<p><a href=\"entag://login\">Login</a></p>");
                } else {
                    r.html(200, "My page", "<h1>My page</h1>\n<p>" + Req.esc(m.nickname) + " (ID " + Req.esc(m.id) + ")</p>\n"
                            + AvatarServer.links(m, r.cookie("iai_mtisess")) + "\n<p><a href=\"/\">Top</a></p>");
                }
                break;
            case "/member/startapplogin":
                if (m != null) {
                    r.redirect("/member");
                } else {
                    r.html(200, "Login", "<h1>GameHub</h1>\n<p><a href=\"entag://login\">Login</a></p>");
                }
                break;
            default:
                if (r.path.startsWith("/avatar/")) {
                    AvatarServer.portal(r);
                } else {
                    r.notFound();
                }
        }
    }
}
