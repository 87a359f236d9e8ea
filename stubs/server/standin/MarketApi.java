package standin;

import standin.StandInServer.Member;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Host api.pf.market.portal.example of the stand-in server: the market's application API
 * (qualefen_restore_url). set_app_history takes the form field iai_req, a JSON object
 * {mtisess, marketId, applyId}, and records that the member of the portal session has the
 * application; the reply is {"result":{"code","args"}}, a code starting with "E" being an error.
 */
final class MarketApi {
    /** Applications recorded by set_app_history: member id -> "marketId/applyId". */
    static final Map<String, Set<String>> APP_HISTORY = new ConcurrentHashMap<>();

    private MarketApi() {
    }

    static void handle(Req r) throws IOException {
        if (!r.path.equals("/apl/set_app_history")) {
            r.notFound();
            return;
        }
        Map<?, ?> req;
        try {
            req = (Map<?, ?>) Json.parse(String.valueOf(r.param("iai_req")));
        } catch (RuntimeException e) {
            result(r, "E0001", "iai_req");
            return;
        }
        Member m = req.get("mtisess") == null ? null : StandInServer.SESSIONS.get(String.valueOf(req.get("mtisess")));
        if (m == null) {
            result(r, "E0002", "mtisess");
        } else if (req.get("marketId") == null || req.get("applyId") == null || String.valueOf(req.get("applyId")).isEmpty()) {
            result(r, "E0001", req.get("marketId") == null ? "marketId" : "applyId");
        } else {
            APP_HISTORY.computeIfAbsent(m.id, k -> ConcurrentHashMap.newKeySet()).add(req.get("marketId") + "/" + req.get("applyId"));
            result(r, "I0000", m.id);
        }
    }

    private static void result(Req r, String code, String arg) throws IOException {
        r.json(200, "{\"result\":{\"code\":" + Json.quote(code) + ",\"args\":[" + Json.quote(arg) + "]}}");
    }
}
