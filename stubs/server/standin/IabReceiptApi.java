package standin;

import standin.StandInServer.Member;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Host www.portal.example (https) of the stand-in server: the in-app billing receipt API
 * /apl/iabilling/receive_event (gaia_settle_am_qualefen_api_url). A form POST with iai_key,
 * iai_aplid, iai_act=reg, iai_inapp_sig_d (the market's signed data), iai_inapp_sig and
 * iai_sig = hex MD5 of the other values sorted by name + the key's secret, from a member with a
 * portal session. Each order is accepted (receptiontype 0; its coins credited) when its
 * developerPayload names an order (iai_ordid) the shop opened for that member and its product is
 * on sale, already accepted (2) when its orderId was, else rejected (1). Reply:
 * {"result":{"code"},"purchaselist":[{"purchaseinfo":{"orderid","notificationid","receptiontype","result":{"code"}}}]},
 * codes starting with "E" being errors.
 */
public final class IabReceiptApi {
    /** Qualefen API keys: key -> secret. The app's key and secret are empty (KeyManager holds no key). */
    static final Map<String, String> KEYS = new ConcurrentHashMap<>(Map.of("", ""));
    /** Market orders received, by orderId: the receptiontype given when first received. */
    public static final Map<String, Integer> RECEIVED = new ConcurrentHashMap<>();

    private IabReceiptApi() {
    }

    static void handle(Req r) throws IOException {
        if (!r.path.equals("/apl/iabilling/receive_event")) {
            r.notFound();
            return;
        }
        if (!r.method.equals("POST") || !r.isForm()) {
            r.text(405, "form POST only");
            return;
        }
        TreeMap<String, String> params = new TreeMap<>();
        for (String[] p : r.formParams()) {
            params.put(p[0], p[1]);
        }
        String sig = params.remove("iai_sig");
        String secret = params.get("iai_key") == null ? null : KEYS.get(params.get("iai_key"));
        StringBuilder base = new StringBuilder();
        params.values().forEach(base::append);
        Member m = StandInServer.sessionMember(r);
        if (secret == null || sig == null || !sig.equalsIgnoreCase(Req.md5Hex(base + secret))) {
            result(r, "E0101", null);
        } else if (m == null) {
            result(r, "E0102", null);
        } else if (!"reg".equals(params.get("iai_act"))) {
            result(r, "E0103", null);
        } else {
            List<?> orders;
            try {
                orders = (List<?>) ((Map<?, ?>) Json.parse(params.get("iai_inapp_sig_d"))).get("orders");
            } catch (RuntimeException e) {
                result(r, "E0104", null);
                return;
            }
            List<String> list = new ArrayList<>();
            boolean all = true;
            for (Object o : orders) {
                Map<?, ?> order = (Map<?, ?>) o;
                int type = receive(m, order);
                all &= type != 1;
                list.add("{\"purchaseinfo\":{\"orderid\":" + Json.quote(str(order.get("orderId")))
                        + ",\"notificationid\":" + Json.quote(str(order.get("notificationId")))
                        + ",\"receptiontype\":" + type
                        + ",\"result\":{\"code\":\"" + (type == 1 ? "E0201" : "I0000") + "\"}}}");
            }
            result(r, all ? "I0000" : "E0200", String.join(",", list));
        }
    }

    /** Receives one market order for the member; returns its receptiontype. */
    private static synchronized int receive(Member m, Map<?, ?> order) {
        String orderId = str(order.get("orderId"));
        if (orderId != null && RECEIVED.get(orderId) != null && RECEIVED.get(orderId) == 0) {
            return 2;
        }
        String ordId = null;
        for (String[] p : Req.decodeForm(str(order.get("developerPayload")))) {
            if (p[0].equals("iai_ordid")) {
                ordId = p[1];
            }
        }
        String product = str(order.get("productId"));
        boolean ok = orderId != null && ordId != null && SettleServer.ITEMS.containsKey(product)
                && Double.valueOf(0).equals(order.get("purchaseState")) && SettleServer.ORDERS.remove(ordId, m.id);
        if (ok) {
            SettleServer.credit(m.id, product);
        }
        if (orderId != null) {
            RECEIVED.put(orderId, ok ? 0 : 1);
        }
        return ok ? 0 : 1;
    }

    private static String str(Object o) {
        return o == null ? null : o instanceof Double ? String.valueOf(((Double) o).longValue()) : String.valueOf(o);
    }

    private static void result(Req r, String code, String purchaselist) throws IOException {
        r.json(200, "{\"result\":{\"code\":" + Json.quote(code) + "}"
                + (purchaselist == null ? "" : ",\"purchaselist\":[" + purchaselist + "]") + "}");
    }
}
