/*
 * Keeps all OAuth state in process memory: request and access tokens live only in the two static
 * maps, so every token is lost when the server stops. Nothing in this class expires or revokes an
 * access token once issued, and members, sessions and consumer secrets come from StandInServer's
 * in-memory tables rather than from a real account store.
 */
package standin;

import standin.StandInServer.Member;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Host pf.gamehub.portal.example of the stand-in server: the platform's OAuth 1.0a provider
 * (request token, authorise page, access token) and the session check check_uid; its other pages
 * are GameDialogPages.
 */
final class AuthServer {
    /** gaia_cookie_domain: the portal session cookie iai_mtisess is set for the whole portal. */
    static final String COOKIE_DOMAIN = ".portal.example";

    static final class Token {
        final String consumerKey;
        final String secret;
        String callback;
        String verifier;
        Member member;

        Token(String consumerKey, String secret) {
            this.consumerKey = consumerKey;
            this.secret = secret;
        }
    }

    /** Request tokens issued and not yet exchanged. */
    static final Map<String, Token> REQUEST_TOKENS = new ConcurrentHashMap<>();
    /** Access tokens issued, each bound to a member. */
    static final Map<String, Token> ACCESS_TOKENS = new ConcurrentHashMap<>();

    private AuthServer() {
    }

    static void handle(Req r) throws IOException {
        switch (r.path) {
            case "/authenticate/requesttoken": requestToken(r); break;
            case "/authenticate/verifyrequesttoken": authorizePage(r, null); break;
            case "/authenticate/authorize": authorize(r); break;
            case "/authenticate/accesstoken": accessToken(r); break;
            case "/authenticate/checkuid": r.text(200, StandInServer.sessionMember(r) != null ? "OK" : "NG"); break;
            default: GameDialogPages.handle(r);
        }
    }

    private static void requestToken(Req r) throws IOException {
        Map<String, String> auth = OAuth1.authorization(r);
        String consumerKey = auth.get("oauth_consumer_key");
        String consumerSecret = consumerKey == null ? null : StandInServer.CONSUMERS.get(consumerKey);
        if (consumerSecret == null || !OAuth1.verify(r, consumerSecret, "")) {
            r.text(401, "oauth_problem=signature_invalid");
            return;
        }
        String callback = auth.get("oauth_callback");
        if (callback == null) {
            r.text(400, "oauth_problem=parameter_absent&oauth_parameters_absent=oauth_callback");
            return;
        }
        Token t = new Token(consumerKey, StandInServer.newId());
        t.callback = callback;
        String token = StandInServer.newId();
        REQUEST_TOKENS.put(token, t);
        r.form(200, Req.map("oauth_token", token, "oauth_token_secret", t.secret, "oauth_callback_confirmed", "true"));
    }

    /** The authorise page: a login form for the request token (or a confirm button for a member with a session). */
    private static void authorizePage(Req r, String error) throws IOException {
        String token = r.param("oauth_token");
        if (token == null || !REQUEST_TOKENS.containsKey(token)) {
            r.html(400, "Login", "<p>The request token is unknown or already used.</p>");
            return;
        }
        Member session = StandInServer.sessionMember(r);
        StringBuilder b = new StringBuilder("<h1>GameHub login</h1>\n");
        if (error != null) {
            b.append("<p class=\"error\">").append(Req.esc(error)).append("</p>\n");
        }
        b.append("<form method=\"post\" action=\"/authenticate/authorize\">\n")
                .append("<input type=\"hidden\" name=\"oauth_token\" value=\"").append(Req.esc(token)).append("\">\n");
        if (session != null) {
            b.append("<p>Logged in as ").append(Req.esc(session.nickname)).append(".</p>\n")
                    .append("<input type=\"submit\" value=\"Allow\">\n");
        } else {
            b.append("<label>Login ID <input type=\"text\" name=\"login_id\"></label>\n")
                    .append("<label>Password <input type=\"password\" name=\"password\"></label>\n")
                    .append("<input type=\"submit\" value=\"Login\">\n");
        }
        b.append("</form>");
        r.html(error == null ? 200 : 401, "Login", b.toString());
    }

    /** Submit of the authorise form: the member approves; back to the app's callback with a verifier. */
    private static void authorize(Req r) throws IOException {
        Token t = REQUEST_TOKENS.get(String.valueOf(r.param("oauth_token")));
        if (t == null) {
            authorizePage(r, null);
            return;
        }
        String loginId = r.param("login_id");
        Member m = null;
        if (loginId == null) {
            m = StandInServer.sessionMember(r);
        } else {
            for (Member each : StandInServer.MEMBERS.values()) {
                if (each.loginId.equals(loginId) && each.password.equals(r.param("password"))) {
                    m = each;
                }
            }
        }
        if (m == null) {
            authorizePage(r, "The login ID or password is wrong.");
            return;
        }
        if (StandInServer.sessionMember(r) != m) {
            String session = StandInServer.newId();
            StandInServer.SESSIONS.put(session, m);
            r.setCookie("iai_mtisess", session, COOKIE_DOMAIN);
        }
        t.member = m;
        t.verifier = StandInServer.newId();
        String token = r.param("oauth_token");
        r.redirect(t.callback + (t.callback.contains("?") ? "&" : "?")
                + Req.encodeForm(Req.map("oauth_token", token, "oauth_verifier", t.verifier)));
    }

    private static void accessToken(Req r) throws IOException {
        Map<String, String> auth = OAuth1.authorization(r);
        String token = auth.get("oauth_token");
        Token t = token == null ? null : REQUEST_TOKENS.get(token);
        if (t == null || t.member == null || !t.consumerKey.equals(auth.get("oauth_consumer_key"))
                || !t.verifier.equals(auth.get("oauth_verifier"))
                || !OAuth1.verify(r, StandInServer.CONSUMERS.get(t.consumerKey), t.secret)) {
            r.text(401, "oauth_problem=token_rejected");
            return;
        }
        REQUEST_TOKENS.remove(token);
        Token access = new Token(t.consumerKey, StandInServer.newId());
        access.member = t.member;
        String accessToken = StandInServer.newId();
        ACCESS_TOKENS.put(accessToken, access);
        r.form(200, Req.map("oauth_token", accessToken, "oauth_token_secret", access.secret));
    }

    /** The member of the access token that signed this request (RFC 5849 HMAC-SHA1), or null. */
    static Member signedMember(Req r) {
        Map<String, String> auth = OAuth1.authorization(r);
        String token = auth.get("oauth_token");
        Token t = token == null ? null : ACCESS_TOKENS.get(token);
        if (t == null || !t.consumerKey.equals(auth.get("oauth_consumer_key"))
                || !OAuth1.verify(r, StandInServer.CONSUMERS.get(t.consumerKey), t.secret)) {
            return null;
        }
        return t.member;
    }
}
