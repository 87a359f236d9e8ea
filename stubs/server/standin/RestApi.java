package standin;

import standin.StandInServer.Member;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Host sp.api.gamehub-jp.example (restful_api_url) of the stand-in server: the platform REST API,
 * signed with the member's access token, and the maintenance notice (pull_infor_url).
 */
final class RestApi {
    private static final String V1 = "/api/restful/v1/";

    private RestApi() {
    }

    static void handle(Req r) throws IOException {
        if (ImageUpload.handle(r)) {
            return;
        }
        if (r.path.startsWith(AvatarServer.BASE)) {
            AvatarServer.handle(r);
            return;
        }
        if (r.path.equals("/maintenance_notification.txt")) {
            r.text(200, StandInServer.maintenanceNotice);
            return;
        }
        if (!r.path.startsWith(V1)) {
            r.notFound();
            return;
        }
        if (r.path.startsWith(V1 + "sso/")) {
            GameApi.sso(r);
            return;
        }
        Member m = AuthServer.signedMember(r);
        if (m == null) {
            r.json(401, "{\"error\":\"unauthorized\"}");
            return;
        }
        String api = r.path.substring(V1.length());
        if (r.method.equals("POST") && api.equals("gcm/@me/@self/@app/")) {
            gcm(r, m);
        } else {
            GameApi.handle(r, m, api);
        }
    }

    /** Keeps the posted push registration {registrationid, market} for the member. */
    private static void gcm(Req r, Member m) throws IOException {
        Map<String, String> reg = new LinkedHashMap<>();
        try {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) Json.parse(r.bodyText())).entrySet()) {
                reg.put((String) e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
        } catch (RuntimeException e) {
            r.json(400, "{\"error\":" + Json.quote("not a JSON object: " + e.getMessage()) + "}");
            return;
        }
        StandInServer.GCM_REGISTRATIONS.put(m.id, reg);
        r.send(200, null, new byte[0]);
    }
}
