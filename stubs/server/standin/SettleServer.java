package standin;

import standin.StandInServer.Member;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Host settle.gamehub.portal.example (settle_url) of the stand-in server: the coin shop. The shop
 * page opens an order (iai_ordid) per item for the session member and offers it to the app's
 * bridge, jsEventHandler.doInAppBilling, or jsEventHandler4Amazon.doInAppPurchasing when the
 * User-Agent names the Amazon market (gaia_dlm(amazon)); the complete and cancel pages; and the
 * Amazon coin grant
 * qualefen_reg.do (sig = hex MD5 of order id + sku + Amazon user id + purchase token + the app's
 * consumer secret), which answers OK or NG. Coins reach the member's balance in COINS.
 */
public final class SettleServer {
    /** Items on sale: product id (market SKU) -> coins. */
    public static final Map<String, Integer> ITEMS = new ConcurrentHashMap<>(Map.of("coin100", 100, "coin500", 500));
    /** Coin balances by member id. */
    public static final Map<String, Integer> COINS = new ConcurrentHashMap<>();
    /** Orders the shop opened and not yet paid: iai_ordid -> member id. */
    static final Map<String, String> ORDERS = new ConcurrentHashMap<>();
    /** Amazon purchase tokens already granted. */
    static final Set<String> AMAZON_TOKENS = ConcurrentHashMap.newKeySet();

    private SettleServer() {
    }

    static void handle(Req r) throws IOException {
        Member m = StandInServer.sessionMember(r);
        switch (r.path) {
            case "/smp/qualefen_smart_iab_coin.do": shop(r, m); break;
            case "/smp/qualefen_smart_iab_coin_complete.do": complete(r, m, r.param("sdk_iab_item_id")); break;
            case "/smp/qualefen_smart_iap_coin_complete.do": complete(r, m, r.param("sdk_iap_item_id")); break;
            case "/smp/qualefen_smart_iab_coin_cancel.do":
                r.html(200, "Coins", "<h1>Coins</h1>\n<p>In-app billing is not available; nothing was charged.</p>");
                break;
            case "/smp/qualefen_reg.do": amazonGrant(r, m); break;
            default: r.notFound();
        }
    }

    /** Credits the coins of a product to a member; false for a product not on sale. */
    static boolean credit(String memberId, String productId) {
        Integer coins = productId == null ? null : ITEMS.get(productId);
        if (coins == null) {
            return false;
        }
        COINS.merge(memberId, coins, Integer::sum);
        return true;
    }

    private static void shop(Req r, Member m) throws IOException {
        if (m == null) {
            r.html(200, "Coins", "<h1>Coins</h1>\n<p>Please log in.</p>\n<p><a href=\"entag://login\">Login</a></p>");
            return;
        }
        String ua = r.header("User-Agent");
        String bridge = ua != null && ua.contains("gaia_dlm(amazon)") ? "jsEventHandler4Amazon.doInAppPurchasing" : "jsEventHandler.doInAppBilling";
        StringBuilder b = new StringBuilder("<h1>Coins</h1>\n<p>Balance: " + COINS.getOrDefault(m.id, 0) + "</p>\n");
        for (Map.Entry<String, Integer> item : ITEMS.entrySet()) {
            String ordId = StandInServer.newId();
            ORDERS.put(ordId, m.id);
            b.append("<p><button onclick=\"").append(bridge).append("('").append(ordId).append("','")
                    .append(Req.esc(item.getKey())).append("')\">").append(item.getValue()).append(" coins</button></p>\n");
        }
        r.html(200, "Coins", b.toString());
    }

    private static void complete(Req r, Member m, String item) throws IOException {
        r.html(200, "Coins", "<h1>Thank you</h1>\n<p>Item " + Req.esc(item) + "</p>\n"
                + (m == null ? "" : "<p>Balance: " + COINS.getOrDefault(m.id, 0) + "</p>"));
    }

    private static void amazonGrant(Req r, Member m) throws IOException {
        String order = r.param("entag_order_id");
        String sku = r.param("amazon_sku");
        String user = r.param("amazon_user_id");
        String token = r.param("amazon_purchase_token");
        String sig = r.param("sig");
        // The app's consumer: its key is empty (KeyManager holds no key).
        String expected = Req.md5Hex(order + sku + user + token + StandInServer.CONSUMERS.get(""));
        boolean ok = m != null && sig != null && sig.equalsIgnoreCase(expected) && token != null
                && order != null && ITEMS.containsKey(sku) && ORDERS.remove(order, m.id) && AMAZON_TOKENS.add(token);
        if (ok) {
            credit(m.id, sku);
        }
        r.text(200, ok ? "OK" : "NG");
    }
}
