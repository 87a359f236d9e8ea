/*
 * Holds the shared constants of the Gaia SDK: key names, class names written as strings, numeric
 * codes, and ten URL tables keyed by short names. The tables come in production and sandbox pairs
 * for five prefixes (JIBEENTAGCOM, ENTAGJP, YAMADA, ENTAGCOM, SMP), the same five prefixes used by
 * the GAIA_*_CLASS and RESOURCEID_MANAGER_*_CLASS names further down. Each table is filled once,
 * by an instance initializer, when this class is initialized. Lookups use HashMap.get, so a key a
 * table does not hold gives null, while some keys are present with an empty string; callers must
 * handle both. There is no behaviour and no call order here, only public static fields, and the
 * maps and the array stay mutable even though the fields are final.
 */
package com.tellelio.gaia.android.constants;

import java.util.HashMap;

/**
 * Has only static members and declares no constructor, so Java supplies a public no-argument one;
 * creating an instance gives nothing the static fields do not already give. Static fields are
 * initialized in the order they are written, and the maps below are all built by the time any code
 * outside this class can read them.
 */
public class GaiaConstants {

	/**
	 * Receiver class names are kept as fully qualified strings, not class references. Renaming or
	 * moving a receiver class therefore causes no compile error, and the matching string here must
	 * be changed by hand along with it.
	 */
	public static final String CALL_SERVICE_RECEIVER = "com.tellelio.gaia.android.platform.jibeentagcom.sdk.a2a.voicechat.receiver.VoiceChatReceiver";

	/**
	 * CHAT_SERVICE_RECEIVER and CHAT_SERVICE_RECEIVER2 name two different classes in the same
	 * package, one ending in Proxy and one without. Code that picks one of them by constant gets
	 * that exact class name and no other.
	 */
	public static final String CHAT_SERVICE_RECEIVER = "com.tellelio.gaia.android.platform.jibeentagcom.sdk.a2a.textchat.receiver.TextChatReceiverProxy";

	public static final String CHAT_SERVICE_RECEIVER2 = "com.tellelio.gaia.android.platform.jibeentagcom.sdk.a2a.textchat.receiver.TextChatReceiver";

	public static final String VIDEOSHARING_SERVICE_RECEIVER = "com.tellelio.gaia.android.platform.jibeentagcom.sdk.a2a.videoshare.receiver.VideoShareReceiver";

	/**
	 * The challenge receiver sits in a sub-package with a mixed-case segment. Fully qualified
	 * names are case-sensitive, so this string has to match that spelling exactly.
	 */
	public static final String CHALLENGE_SERVICE_RECEIVER = "com.tellelio.gaia.android.platform.jibeentagcom.sdk.a2a.datasession.challengeReceiver.ChallengeReceiver";

	/**
	 * The CHALLENGE_* key strings must all differ from one another. If two of them shared a value,
	 * one value would overwrite the other in any keyed container that stores both, because a later
	 * put under the same key replaces the earlier one.
	 */
	public static final String CHALLENGE_FRIENDS_USERNAME = "SEND_FRIEND_NAME";

	public static final String CHALLENGE_FRIENDS_JIBE_ID = "SEND_FRIEND_JIBE_ID";

	public static final String CHALLENGE_FRIENDS_CONTACT_ID = "SEND_FRIEND_CONTACT_ID";

	public static final String CHALLENGE_MESSAGE = "SEND_MESSAGE";

	public static final String CHALLENGE_MY_USER_NAME = "SEND_MY_USER_NAME";

	/**
	 * INVITATION_TIME and INVITATION_TIME_MILLIS are separate keys, so two time values can travel
	 * side by side. A reader must pick the key whose stored form it expects.
	 */
	public static final String INVITATION_USERID = "INVITATION_USERID";
	public static final String INVITATION_TIME = "INVITATION_TIME";
	public static final String INVITATION_USER_NAME = "INVITATION_USER_NAME";
	public static final String INVITATION_MESSAGE = "INVITATION_MESSAGE";
	public static final String INVITATION_TIME_MILLIS = "INVITATION_TIME_MILLIS";

	/**
	 * Only the constant's name differs from its value; the cookie name that code matches against
	 * is the value, session_id.
	 */
	public static final String COOKIE_SESSIOND_ID = "session_id";

	// 10 seconds
	public static final int TIMEOUT_FOR_INTERNAL_HTTP_CONNECTION = 1000 * 10;

	/**
	 * These two cookie key names are plain strings. Any code that sets or reads these cookies must
	 * use the same spelling, including the camel-case capitals.
	 */
	public static final String COOKIE_KEY_IS_LOGIN = "isLogin";
	public static final String COOKIE_KEY_IS_SIGNUP = "isSignup";

	/**
	 * Metadata key names. Lookups by key are case-sensitive, so these lowercase values must be
	 * written exactly the same wherever the metadata is declared.
	 */
	public static final String META_APP_SITE_ID = "application_siteid";
	public static final String META_APP_ID = "application_id";
	public static final String META_APP_FULL_NAME = "application_fullname";
	/**
	 * Unlike the other META_* values, this one is upper case with an underscore. A lookup that
	 * lowercases keys would not find it.
	 */
	public static final String META_IS_SSO = "ENTAGJP_SSO";
	public static final String META_DL_MARKET = "dl_market";
	public static final String META_ENVIRONMENT = "environment";
	public static final String META_AUTO_INSTALL = "autoinstall";

	/**
	 * The three FROM_APPLICATION_* keys carry the id, package and name of an application under
	 * separate keys, so none of them overwrites another when all three are stored together.
	 */
	public static final String FROM_APPLICATION_ID = "from_application_id";
	public static final String FROM_APPLICATION_PACKAGE = "from_application_package";
	public static final String FROM_APPLICATION_NAME = "from_application_name";

	/**
	 * SSO_FLAG is the key and SSO_DONE, below, is a value that may be stored under it.
	 * SSO_SENDER_APP_NAME is a separate key for a name.
	 */
	public static final String SSO_FLAG = "sso_flag";
	public static final String SSO_SENDER_APP_NAME = "sso_app_name";

	/**
	 * SSO_DONE is a String, not an int, so a check against it must use equals. Comparing with ==
	 * tests identity and can be false for an equal string built at run time.
	 */
	public static final String SSO_DONE = "1";

	/**
	 * Version values are strings. Comparing them as text orders them character by character, not
	 * by numeric part, so any ordering check has to split the dot-separated parts and compare them
	 * as numbers.
	 */
	public static final String GAIA_SDK_VERSION_4_JIBE_ENTAG_COM = "2.2.6";
	public static final String GAIA_SDK_VERSION_4_ENTAG_JP = "2.6.6";

	/**
	 * Final fixes only the array reference: any code can still replace its single element, and
	 * that change is seen everywhere. Its one element has the same text as PARENT_SHOP_APL, so the
	 * two must be edited together to stay equal.
	 */
	public static final String[] PARENT_APLS = new String[] { "shop" };
	/**
	 * The metadata key name is all lowercase with underscores, the same pattern as the META_* keys
	 * above.
	 */
	public static final String META_QUALEFEN_MARKET_LOGIN = "qualefen_market_login";

	/**
	 * FROM_PACKAGE_NAME is the short key package, distinct from FROM_APPLICATION_PACKAGE, so the
	 * two can be stored side by side without clashing.
	 */
	public static final String FROM_PACKAGE_NAME = "package";

	/**
	 * PARENT_SHOP_APL and ENTAGJP_GAME_APL are distinct short identifiers compared as text, so
	 * they must not be given the same value.
	 */
	public static final String PARENT_SHOP_APL = "shop";

	public static final String ENTAGJP_GAME_APL = "entagjp_game";

	/**
	 * This activity class name is also kept as a string, so renaming that activity does not fail
	 * the build and this value must follow it by hand.
	 */
	public static final String ENCODE_KEY_CLASS = "com.tellelio.gaia.android.platform.jibeentagcom.sdk.EncodeKeyActivity";

	/**
	 * This table is a double-brace HashMap: an anonymous subclass whose initializer calls put once
	 * per entry during class initialization. If a key is put twice, the later value silently
	 * replaces the earlier one. This table has no check_uid, regist_callback_url,
	 * api_endpoint_sso, pull_infor_url or invite_friend_* keys, so get returns null for them here.
	 */
	public static final HashMap<String, String> JIBEENTAGCOM_PRODUCTION = new HashMap<String, String>() {
		{
			// restful_api_url ends with a slash and every api_endpoint_* value starts without one,
			// so joining the base and an endpoint gives exactly one separator. Each endpoint also
			// ends with a slash, ready for an id to be appended.
			put("restful_api_url", "http://sp.api.gamehub-jp.example/");
			put("api_endpoint_people", "api/restful/v1/people/");
			put("api_endpoint_activity", "api/restful/v1/activities/");
			put("api_endpoint_message", "api/restful/v1/messages/");
			put("api_endpoint_appdata", "api/restful/v1/appdata/");
			put("api_endpoint_payment", "api/restful/v1/payment/");

			put("api_endpoint_score", "api/restful/v1/score/");
			put("api_endpoint_leaderboard", "api/restful/v1/leaderboard/");
			put("api_endpoint_achievement", "api/restful/v1/achievement/");
			put("api_endpoint_matching", "api/restful/v1/matching/");

			put("api_endpoint_rejectlist", "api/restful/v1/rejectlist/");
			put("api_endpoint_appreject", "api/restful/v1/appreject/");
			put("api_endpoint_freeword", "api/restful/v1/freeword/");

			put("api_endpoint_wallet", "api/restful/v1/wallet/");
			put("api_endpoint_jibecheckout", "api/restful/v1/jibecheckout/");

			// The service_url_* entries are complete addresses, not paths to join to
			// restful_api_url, and they point at hosts other than the API base.
			put("service_url_settlement",
					"http://settle.gamehub.portal.example/vmg/logcoin_list.do");
			put("service_url_minimail",
					"http://gamehub.portal.example/message/sendToFriend");
			put("service_url_friend_invite",
					"http://pf.gamehub.portal.example/application/inviteFromSDK");

			// The callback, logout and login entries are custom-scheme URIs rather than web
			// addresses. Code that compares an incoming URI with them must use the value of the
			// table in use, because the schemes differ between tables.
			put("oauth_callback_url", "entag://sapcallbackurl");
			// gaia_login_url is present only in the two JIBEENTAGCOM tables; every other table
			// returns null for this key.
			put("gaia_login_url", "http://com.if.gamehub-jp.example/auth-stg");
			put("oauth_logout_url", "entag://logout");

			put("oauth_login_url", "entag://login");

			// Each of the three token steps has its own key. A table that lacks any one of them
			// returns null for that step rather than falling back to another table.
			put("request_token",
					"http://pf.gamehub.portal.example/authenticate/requesttoken");
			put("access_token",
					"http://pf.gamehub.portal.example/authenticate/accesstoken");
			put("verifyrequest_token",
					"http://pf.gamehub.portal.example/authenticate/verifyrequesttoken");
			put("app_webviewer_url", "http://gamehub.portal.example/");
			put("qualefen_url", "https://www.portal.example/");
			put("gaia_top_url", "http://gamehub.portal.example");
			put("gaia_mypage_url", "http://gamehub.portal.example/member");
			put("gaia_game_url", "http://pf.gamehub.portal.example/application/");
			put("gaia_gametop_url", "http://gamehub.portal.example/game/top");
			put("gaia_mygame_url", "http://gamehub.portal.example/game/my");
			// user_agent_add is a text fragment, not a complete user agent. The value differs
			// between the table families, so the resulting user agent differs with the table that
			// is chosen.
			put("user_agent_add", "Gaia SDK For SGN");
			// gaia_cookie_domain starts with a dot, which in cookie domain matching covers the
			// domain and its subdomains. gaia_cookie_full_domain is a single host name, and the
			// two keys are kept separate so that both forms are available.
			put("gaia_cookie_domain", ".portal.example");
			put("gaia_cookie_full_domain", "pf.gamehub.portal.example");
			// move_app_url, game_app_url, market_url, mailto_url and the other app entry hold only
			// a scheme with an optional host part, and match by prefix. These entries are the same
			// in every non-empty table except move_app_url, whose scheme follows the table family.
			put("move_app_url", "entag://movetoappurl");
			put("game_app_url", "game://");
			put("suica_app_url", "com.mobilesuica.msb.android://");
			put("market_url", "market://");
			put("mailto_url", "mailto:");
			put("settle_url", "http://settle.gamehub.portal.example/");
			put("jso_url", "http://gamehub.portal.example/jso/");
		}
	};

	/**
	 * Sandbox counterpart of JIBEENTAGCOM_PRODUCTION. Its keys do not match that table one for
	 * one: it has no oauth_login_url, so get returns null for it. It adds download, version-code
	 * and market-rejects keys in two variants that the production table does not hold.
	 */
	public static final HashMap<String, String> JIBEENTAGCOM_SANDBOX = new HashMap<String, String>() {
		{

			// Here the callback and logout URIs use the gaia scheme, while the production table
			// above uses the entag scheme, so URI matching depends on which of the two tables is
			// in use.
			put("oauth_callback_url", "gaia://sapcallbackurl");
			put("oauth_logout_url", "gaia://logout");

			put("api_endpoint_people", "api/restful/v1/people/");
			put("api_endpoint_activity", "api/restful/v1/activities/");
			put("api_endpoint_message", "api/restful/v1/messages/");
			put("api_endpoint_appdata", "api/restful/v1/appdata/");
			put("api_endpoint_payment", "api/restful/v1/payment/");

			put("api_endpoint_score", "api/restful/v1/score/");
			put("api_endpoint_leaderboard", "api/restful/v1/leaderboard/");
			put("api_endpoint_achievement", "api/restful/v1/achievement/");
			put("api_endpoint_matching", "api/restful/v1/matching/");

			put("api_endpoint_rejectlist", "api/restful/v1/rejectlist/");
			put("api_endpoint_appreject", "api/restful/v1/appreject/");
			put("api_endpoint_freeword", "api/restful/v1/freeword/");

			put("api_endpoint_wallet", "api/restful/v1/wallet/");
			put("api_endpoint_jibecheckout", "api/restful/v1/jibecheckout/");

			// The settlement address is an empty string, not an absent key. get returns "" rather
			// than null, so a null check alone will not catch it.
			put("service_url_settlement", "");

			put("service_url_minimail",
					"http://sb.legacy.portal.example/message/sendToFriend");
			put("service_url_friend_invite",
					"http://sb.legacy.portal.example/member/introduction");

			put("request_token",
					"http://demo.legacy-jp.example/sgn/sgn_demo_gaia/web/authenticate/requesttoken");
			put("access_token",
					"http://demo.legacy-jp.example/sgn/sgn_demo_gaia/web/authenticate/accesstoken");
			put("verifyrequest_token",
					"http://demo.legacy-jp.example/sgn/sgn_demo_gaia/web/authenticate/verifyrequesttoken");
			put("restful_api_url",
					"http://if.demo.legacy-jp.example/sgn/sgn_demo_gaia/web/");
			put("app_webviewer_url",
					"http://demo.legacy-jp.example/sgn/sgn_demo_gaia/web/");
			put("user_agent_add", "Gaia SDK For SGN");
			put("gaia_cookie_domain", ".legacy-jp.example");
			put("gaia_cookie_full_domain", "demo.legacy-jp.example");
			put("move_app_url", "gaia://movetoappurl");
			put("gaia_top_url", "http://demo.legacy-jp.example/");
			put("gaia_mypage_url", "http://demo.legacy-jp.example/member");
			put("gaia_gametop_url", "http://demo.legacy-jp.example/game/top");
			put("gaia_login_url", "http://demo.legacy-jp.example/auth-stg");
			put("game_app_url", "game://");
			put("suica_app_url", "com.mobilesuica.msb.android://");
			put("market_url", "market://");
			put("mailto_url", "mailto:");
			put("settle_url", "http://settle.legacy.portal.example/");
			put("jso_url", "http://legacy.portal.example/jso/");

			put("gaia_game_url",
					"http://sb-osp.legacy.portal.example/application/");
			put("gaia_mygame_url", "http://sb.legacy.portal.example/game/my");

			put("qualefen_url", "https://sb-portal.legacy.portal.example/");

			// These three pairs of keys exist only in this table and, for gaia_download_url and
			// gaia_version_code_url, in ENTAGJP_PRODUCTION. The ixtanor_* variants appear nowhere
			// else.
			put("gaia_download_url", "http://if.demo.legacy-jp.example/sgn/dl_dev/");
			put("ixtanor_download_url", "http://devm.portal.example/vault/");

			put("gaia_version_code_url",
					"http://if.demo.legacy-jp.example/sgn/dl_dev/versions/");
			put("ixtanor_version_code_url",
					"http://devm.portal.example/vault_versions/");

			put("gaia_market_rejects_url",
					"http://if.demo.legacy-jp.example/sgn/dl_dev/market_rejects/");
			put("ixtanor_market_rejects_url",
					"http://devm.portal.example/vault_market_rejects/");
		}
	};
	/**
	 * The ENTAGJP production table holds the widest key set. It is the only table with the luna_*
	 * keys and community_prefix, and one of the two, with ENTAGJP_SANDBOX, holding
	 * qualefen_restore_url and gaia_p2p_play_friends_list_url.
	 */
	public static final HashMap<String, String> ENTAGJP_PRODUCTION = new HashMap<String, String>() {
		{
			put("restful_api_url", "http://sp.api.gamehub-jp.example/");
			put("api_endpoint_people", "api/restful/v1/people/");
			put("api_endpoint_activity", "api/restful/v1/activities/");
			put("api_endpoint_message", "api/restful/v1/messages/");
			put("api_endpoint_appdata", "api/restful/v1/appdata/");
			put("api_endpoint_payment", "api/restful/v1/payment/");

			put("api_endpoint_score", "api/restful/v1/score/");
			put("api_endpoint_leaderboard", "api/restful/v1/leaderboard/");
			put("api_endpoint_achievement", "api/restful/v1/achievement/");
			put("api_endpoint_matching", "api/restful/v1/matching/");

			put("api_endpoint_rejectlist", "api/restful/v1/rejectlist/");
			put("api_endpoint_appreject", "api/restful/v1/appreject/");
			put("api_endpoint_freeword", "api/restful/v1/freeword/");

			put("api_endpoint_wallet", "api/restful/v1/wallet/");
			put("api_endpoint_jibecheckout", "api/restful/v1/jibecheckout/");

			// api_endpoint_sso is joined to restful_api_url like the other endpoints. The two
			// JIBEENTAGCOM tables do not hold it, so get returns null there.
			put("api_endpoint_sso", "api/restful/v1/sso/");

			put("service_url_settlement",
					"http://settle.gamehub.portal.example/vmg/logcoin_list.do");
			put("service_url_minimail",
					"http://gamehub.portal.example/message/sendToFriend");
			put("service_url_friend_invite",
					"http://pf.gamehub.portal.example/application/inviteFromSDK");

			put("oauth_callback_url", "entag://sapcallbackurl");
			put("regist_callback_url", "entag://registercallbackurl");

			put("oauth_logout_url", "entag://logout");

			put("oauth_login_url", "entag://login");

			put("request_token",
					"https://pf.gamehub.portal.example/authenticate/requesttoken");
			put("access_token",
					"https://pf.gamehub.portal.example/authenticate/accesstoken");
			put("verifyrequest_token",
					"https://pf.gamehub.portal.example/authenticate/verifyrequesttoken");
			// check_uid sits beside the three token entries. Of the non-empty tables, only the
			// JIBEENTAGCOM pair has no check_uid.
			put("check_uid",
					"https://pf.gamehub.portal.example/authenticate/checkuid");

			put("app_webviewer_url", "http://gamehub.portal.example/");
			put("qualefen_url", "https://www.portal.example/");
			put("gaia_top_url", "http://gamehub.portal.example");
			// The *_legacy keys (gaia_top_url_legacy, settle_url_legacy, jso_url_legacy) pair with
			// their unsuffixed keys. Here they hold separate addresses; in the ENTAGCOM tables
			// they are empty strings.
			put("gaia_top_url_legacy", "http://legacy.portal.example");
			put("gaia_mypage_url", "http://gamehub.portal.example/member");
			put("gaia_game_url", "http://pf.gamehub.portal.example/application/");
			put("gaia_gametop_url", "http://pf.gamehub.portal.example/game/top");
			put("gaia_mygame_url", "http://pf.gamehub.portal.example/game/my");
			put("gaia_leaderboard_top_url",
					"http://pf.gamehub.portal.example/game/leaderboardRanking/top");
			put("gaia_leaderboard_category_url",
					"http://pf.gamehub.portal.example/game/leaderboardRanking");
			put("gaia_achievement_url",
					"http://pf.gamehub.portal.example/game/achievement");
			put("gaia_sapinfo_url",
					"http://pf.gamehub.portal.example/game/notice?type=sapinfo");

			put("user_agent_add", "Gaia SDK For GameHub");
			put("gaia_cookie_domain", ".portal.example");
			put("gaia_cookie_full_domain", "pf.gamehub.portal.example");
			put("move_app_url", "entag://movetoappurl");
			put("game_app_url", "game://");
			put("suica_app_url", "com.mobilesuica.msb.android://");
			put("market_url", "market://");
			put("mailto_url", "mailto:");
			put("settle_url", "http://settle.gamehub.portal.example/");
			put("settle_url_legacy", "http://settle.legacy.portal.example/");
			put("jso_url", "http://gamehub.portal.example/jso/");
			put("jso_url_legacy", "http://legacy.portal.example/jso/");

			// The gameMall_* entries are strings. gameMall_applicationId holds digits, so a caller
			// needing a number must parse it, and gameMall_ext_class is a class name that has to
			// follow that class through any rename. gameMall_landing appears only in the two
			// ENTAGJP tables.
			put("gameMall_landing", "http://tlc.portal.example/tlc/landing?yp=s120215Gs3y");
			put("gameMall_top_url", "http://pf.gamehub.portal.example/game/mallTop?id=2579");
			put("gameMall_ext_class", "com.tellelio.gaia.android.sdk.GaiaLoginViewer");
			put("gameMall_applicationId", "10078");

			// luna_community_appId is kept as text, like gameMall_applicationId. community_prefix
			// has no trailing slash, so a caller adding a path segment must supply the separator.
			put("luna_community_landing", "http://pf.gamehub.portal.example/game/lunaTop");
			put("luna_community_top_url", "http://gamehub.portal.example/community/71143");
			put("luna_community_info", "http://gamehub.portal.example/freepage?id=2672");
			put("community_prefix", "http://gamehub.portal.example/community");
			put("luna_community_appId", "10201");

			put("luna_top_url", "http://tlc.portal.example/tlc/landing?yp=s120507U!-b");

			// gaia_settle_complete_url and gaia_settle_amazon_complete_url end with a query
			// parameter name followed by an equals sign, so an item identifier is appended
			// directly as the parameter value. gaia_settle_cancel_url has no such parameter.
			put("gaia_settle_am_qualefen_api_url",
					"https://www.portal.example/apl/iabilling/receive_event");
			put("gaia_settle_complete_url",
					"http://settle.gamehub.portal.example/smp/qualefen_smart_iab_coin_complete.do?sdk_iab_item_id=");
			put("gaia_settle_cancel_url",
					"http://settle.gamehub.portal.example/smp/qualefen_smart_iab_coin_cancel.do");

			put("gaia_settle_amazon_settle_api_url",
					"http://settle.gamehub.portal.example/smp/qualefen_reg.do");
			put("gaia_settle_amazon_complete_url",
					"http://settle.gamehub.portal.example/smp/qualefen_smart_iap_coin_complete.do?sdk_iap_item_id=");

			put("gaia_p2p_play_friends_list_url",
					"http://pf.gamehub.portal.example/game/playfriends");

			// inner_site_url is present but empty here, while the YAMADA tables give it an
			// address. A check for presence with containsKey is true in both cases, so callers
			// test for emptiness.
			put("inner_site_url", "");

			// pull_infor_url names a text file rather than an API endpoint. The two YAMADA tables
			// point at a file with a different name on the same kind of host.
			put("pull_infor_url",
					"http://sp.api.gamehub-jp.example/maintenance_notification.txt");

			put("gaia_download_url", "http://sp.api.gamehub-jp.example/dl/");
			put("gaia_version_code_url",
					"http://sp.api.gamehub-jp.example/dl/versions/");

			// Each invite_friend_* value already includes its parameter name and equals sign, and
			// its text is already percent-encoded. A caller joins these pieces with separators and
			// must not encode them again, or the percent signs would be encoded a second time.
			put("invite_friend_finish_url",
					"url=http%3a%2f%2fpf%2egamehub%2eportal%2eexample%2f");
			put("invite_friend_message_subject",
					"subject=%82%98%82%98%82%98%83Q%81%5b%83%80%82%d6%8f%b5%91%d2");
			put("invite_friend_message_body",
					"body=%82%98%82%98%82%98%82%98%82%cc%83Q%81%5b%83%80%82%f0%82%cd%82%b6%82%df%82%dc%82%b5%82%e5%82%a4%81I");

			// qualefen_restore_url is present only in the two ENTAGJP tables; every other table
			// returns null.
			put("qualefen_restore_url", "https://api.pf.market.portal.example/apl/set_app_history");

		}
	};
	
	/**
	 * Sandbox counterpart of ENTAGJP_PRODUCTION, with the same callback schemes as production.
	 * Many web and settlement keys are present with empty strings, and the luna_* keys,
	 * community_prefix and the gaia_settle_amazon_* entries have no value or no key here.
	 */
	public static final HashMap<String, String> ENTAGJP_SANDBOX = new HashMap<String, String>() {
		{
			put("restful_api_url", "http://sb.sp.api.gamehub-jp.example/");
			put("api_endpoint_people", "api/restful/v1/people/");
			put("api_endpoint_activity", "api/restful/v1/activities/");
			put("api_endpoint_message", "api/restful/v1/messages/");
			put("api_endpoint_appdata", "api/restful/v1/appdata/");
			put("api_endpoint_payment", "api/restful/v1/payment/");

			put("api_endpoint_score", "api/restful/v1/score/");
			put("api_endpoint_leaderboard", "api/restful/v1/leaderboard/");
			put("api_endpoint_achievement", "api/restful/v1/achievement/");
			put("api_endpoint_matching", "api/restful/v1/matching/");

			put("api_endpoint_rejectlist", "api/restful/v1/rejectlist/");
			put("api_endpoint_appreject", "api/restful/v1/appreject/");
			put("api_endpoint_freeword", "api/restful/v1/freeword/");

			// This table has no api_endpoint_jibecheckout, unlike ENTAGJP_PRODUCTION, so get
			// returns null for it.
			put("api_endpoint_wallet", "api/restful/v1/wallet/");

			put("api_endpoint_sso", "api/restful/v1/sso/");
			

			put("service_url_settlement", "http://sb.gamehub.portal.example/sandbox/coin/setting");
			put("service_url_minimail", "http://sb.gamehub.portal.example/message/sendToFriend");
			put("service_url_friend_invite", "http://sb-osp.gamehub.portal.example/application/inviteFromSDK");
			put("oauth_callback_url", "entag://sapcallbackurl");
			put("regist_callback_url", "entag://registercallbackurl");
			put("oauth_logout_url", "entag://logout");

			put("oauth_login_url", "entag://login");

			put("request_token",
					"http://sb-osp.gamehub.portal.example/authenticate/requesttoken");
			put("access_token",
					"http://sb-osp.gamehub.portal.example/authenticate/accesstoken");
			put("verifyrequest_token",
					"http://sb-osp.gamehub.portal.example/authenticate/verifyrequesttoken");
			put("check_uid",
					"http://sb-osp.gamehub.portal.example/authenticate/checkuid");

			put("app_webviewer_url", "http://sb.gamehub.portal.example/");
			put("qualefen_url", "https://sb-portal.gamehub.portal.example/");
			put("gaia_top_url", "http://sb.gamehub.portal.example/");
			put("gaia_top_url_legacy", "http://sb.legacy.portal.example/");
			put("gaia_mypage_url", "http://sb.gamehub.portal.example/member");
			put("gaia_game_url", "http://sb-osp.gamehub.portal.example/application/");
			put("gaia_gametop_url", "http://sb-osp.gamehub.portal.example/game/top");
			put("gaia_mygame_url", "http://sb-osp.gamehub.portal.example/game/my");
			put("gaia_leaderboard_top_url",
					"http://sb-osp.gamehub.portal.example/game/leaderboardRanking/top");
			put("gaia_leaderboard_category_url",
					"http://sb-osp.gamehub.portal.example/game/leaderboardRanking");
			put("gaia_achievement_url",
					"http://sb-osp.gamehub.portal.example/game/achievement");
			put("gaia_sapinfo_url",
					"http://sb-osp.gamehub.portal.example/game/notice?type=sapinfo");
			put("user_agent_add", "Gaia SDK For GameHub");
			put("gaia_cookie_domain", ".portal.example");
			put("gaia_cookie_full_domain", "sb-osp.gamehub.portal.example");
			put("move_app_url", "entag://movetoappurl");
			put("game_app_url", "game://");
			put("suica_app_url", "com.mobilesuica.msb.android://");
			put("market_url", "market://");
			put("mailto_url", "mailto:");
			// settle_url holds the same address as service_url_settlement in this table, whereas
			// in production the two differ.
			put("settle_url", "http://sb.gamehub.portal.example/sandbox/coin/setting");
			put("settle_url_legacy", "http://sb.legacy.portal.example/sandbox/coin/setting");
			// Both jso keys are empty strings here. A caller building an address from them gets a
			// relative result unless it checks for empty first.
			put("jso_url", "");
			put("jso_url_legacy", "");
			
			// gameMall_landing and gameMall_top_url hold the same address in this table, so any
			// code that tells the two apart by value cannot do so here.
			put("gameMall_landing", "http://sb.gamehub.portal.example/sandbox/application/list");
			put("gameMall_top_url", "http://sb.gamehub.portal.example/sandbox/application/list");
			put("gameMall_ext_class", "com.tellelio.gaia.android.sdk.GaiaLoginViewer");
			put("gameMall_applicationId", "10078");
			
			put("gaia_settle_am_qualefen_api_url", "");
			put("gaia_settle_complete_url", "");
			put("gaia_settle_cancel_url", "");
			
			put("gaia_settle_amazon_settle_api_url", "");
			put("gaia_settle_amazon_complete_url", "");
			
			put("gaia_p2p_play_friends_list_url","http://sb-osp.gamehub.portal.example/game/playfriends");
							
			put("inner_site_url", "");
			
			put("pull_infor_url", "http://sb.sp.api.gamehub-jp.example/maintenance_notification.txt");
			
			put("gaia_download_url", "http://sb.sp.api.gamehub-jp.example/dl/");
			put("gaia_version_code_url", "http://sb.sp.api.gamehub-jp.example/dl/versions/");
			
			put("invite_friend_finish_url", "url=http%3a%2f%2fsb%2egamehub%2eportal%2eexample%2f");
			put("invite_friend_message_subject", "subject=%82%98%82%98%82%98%83Q%81%5b%83%80%82%d6%8f%b5%91%d2");
			put("invite_friend_message_body", "body=%82%98%82%98%82%98%82%98%82%cc%83Q%81%5b%83%80%82%f0%82%cd%82%b6%82%df%82%dc%82%b5%82%e5%82%a4%81I");
			
			put("qualefen_restore_url", "https://stgapi.pf.market.portal.example/apl/set_app_history");
			
		}
	};

	/**
	 * The YAMADA production table has no gameMall_landing, no gaia_settle_* keys, no
	 * gaia_download_url, gaia_version_code_url, qualefen_restore_url or
	 * gaia_p2p_play_friends_list_url. get returns null for all of them.
	 */
	public static final HashMap<String, String> YAMADA_PRODUCTION = new HashMap<String, String>() {
		{
			put("restful_api_url", "http://sp.api.gamehub-jp.example/");
			put("api_endpoint_people", "api/restful/v1/people/");
			put("api_endpoint_activity", "api/restful/v1/activities/");
			put("api_endpoint_message", "api/restful/v1/messages/");
			put("api_endpoint_appdata", "api/restful/v1/appdata/");
			put("api_endpoint_payment", "api/restful/v1/payment/");

			put("api_endpoint_score", "api/restful/v1/score/");
			put("api_endpoint_leaderboard", "api/restful/v1/leaderboard/");
			put("api_endpoint_achievement", "api/restful/v1/achievement/");
			put("api_endpoint_matching", "api/restful/v1/matching/");

			put("api_endpoint_rejectlist", "api/restful/v1/rejectlist/");
			put("api_endpoint_appreject", "api/restful/v1/appreject/");
			put("api_endpoint_freeword", "api/restful/v1/freeword/");
			put("api_endpoint_wallet", "api/restful/v1/wallet/");

			put("api_endpoint_jibecheckout", "api/restful/v1/jibecheckout/");

			put("api_endpoint_sso", "api/restful/v1/sso/");

			put("service_url_settlement", "http://settle.gamehub.portal.example/vmg/logcoin_list.do");
			put("service_url_minimail", "http://gamehub.portal.example/message/sendToFriend");
			put("service_url_friend_invite", "http://pf.gamehub.portal.example/application/inviteFromSDK");

			put("oauth_callback_url", "entag://sapcallbackurl");
			// regist_callback_url uses the yamada scheme while oauth_callback_url, logout and
			// login keep the entag scheme, so registration and login callbacks arrive on different
			// schemes.
			put("regist_callback_url", "yamada://registercallbackurl");

			put("oauth_logout_url", "entag://logout");
			put("oauth_login_url", "entag://login");

			put("request_token","http://pf.gamehub.portal.example/authenticate/requesttoken");
			put("access_token","http://pf.gamehub.portal.example/authenticate/accesstoken");
			put("verifyrequest_token","http://pf.gamehub.portal.example/authenticate/verifyrequesttoken");
			put("check_uid","http://pf.gamehub.portal.example/authenticate/checkuid");

			// app_webviewer_url and gaia_top_url share one host, which differs from the portal
			// host used by gaia_mypage_url and the game URLs in the same table.
			put("app_webviewer_url", "http://yg.retailer.example/");
			put("qualefen_url", "https://www.portal.example/");
			put("gaia_top_url", "http://yg.retailer.example/");
			put("gaia_top_url_legacy", "http://legacy.portal.example/");
			put("gaia_mypage_url", "http://gamehub.portal.example/member");
			put("gaia_game_url", "http://pf.gamehub.portal.example/application/");
			put("gaia_gametop_url", "http://pf.gamehub.portal.example/game/top");
			put("gaia_mygame_url", "http://pf.gamehub.portal.example/game/my");
			put("gaia_leaderboard_top_url", "http://pf.gamehub.portal.example/game/leaderboardRanking/top");
			put("gaia_leaderboard_category_url", "http://pf.gamehub.portal.example/game/leaderboardRanking");
			put("gaia_achievement_url", "http://pf.gamehub.portal.example/game/achievement");
			put("gaia_sapinfo_url", "http://pf.gamehub.portal.example/game/notice?type=sapinfo");

			put("user_agent_add", "Gaia SDK For RETAILER");
			put("gaia_cookie_domain", ".portal.example");
			put("gaia_cookie_full_domain", "pf.gamehub.portal.example");
			put("move_app_url", "entag://movetoappurl");
			put("game_app_url", "game://");
			put("suica_app_url", "com.mobilesuica.msb.android://");
			put("market_url", "market://");
			put("mailto_url", "mailto:");
			put("settle_url", "http://settle.gamehub.portal.example/");
			put("settle_url_legacy", "http://settle.legacy.portal.example/");
			put("jso_url", "http://gamehub.portal.example/jso/");
			put("jso_url_legacy", "http://legacy.portal.example/jso/");

			put("gameMall_top_url", "http://www.retailer-shop.example/point/");
			put("gameMall_ext_class","com.tellelio.gaia.android.sdk.GaiaLoginViewer");
			put("gameMall_applicationId", "10078");

			// Unlike the ENTAGJP and ENTAGCOM tables, inner_site_url holds an address here, so
			// code that branches on an empty value takes the other path for YAMADA.
			put("inner_site_url", "http://gamehub.portal.example/");

			// This maintenance file name differs from the one used by ENTAGJP, so the two table
			// families read separate notices.
			put("pull_infor_url", "http://sp.api.gamehub-jp.example/maintenance_notification_4yamada.txt");

			put("invite_friend_finish_url", "url=http%3a%2f%2fpf%2egamehub%2eportal%2eexample%2f");
			put("invite_friend_message_subject","subject=%82%98%82%98%82%98%83Q%81%5b%83%80%82%d6%8f%b5%91%d2");
			put("invite_friend_message_body","body=%82%98%82%98%82%98%82%98%82%cc%83Q%81%5b%83%80%82%f0%82%cd%82%b6%82%df%82%dc%82%b5%82%e5%82%a4%81I");

		}
	};
	
	
	/**
	 * Sandbox counterpart of YAMADA_PRODUCTION, with the same two callback schemes. Unlike
	 * production, it has no api_endpoint_jibecheckout, and both jso keys are empty strings.
	 */
	public static final HashMap<String, String> YAMADA_SANDBOX = new HashMap<String, String>() {
		{
			put("restful_api_url", "http://sb.sp.api.gamehub-jp.example/");
			put("api_endpoint_people", "api/restful/v1/people/");
			put("api_endpoint_activity", "api/restful/v1/activities/");
			put("api_endpoint_message", "api/restful/v1/messages/");
			put("api_endpoint_appdata", "api/restful/v1/appdata/");
			put("api_endpoint_payment", "api/restful/v1/payment/");

			put("api_endpoint_score", "api/restful/v1/score/");
			put("api_endpoint_leaderboard", "api/restful/v1/leaderboard/");
			put("api_endpoint_achievement", "api/restful/v1/achievement/");
			put("api_endpoint_matching", "api/restful/v1/matching/");

			put("api_endpoint_rejectlist", "api/restful/v1/rejectlist/");
			put("api_endpoint_appreject", "api/restful/v1/appreject/");
			put("api_endpoint_freeword", "api/restful/v1/freeword/");
			put("api_endpoint_wallet", "api/restful/v1/wallet/");

			put("api_endpoint_sso", "api/restful/v1/sso/");

			put("service_url_settlement", "http://sb.gamehub.portal.example/sandbox/coin/setting");
			put("service_url_minimail", "http://sb.gamehub.portal.example/message/sendToFriend");
			put("service_url_friend_invite","http://sb-osp.gamehub.portal.example/application/inviteFromSDK");

			put("oauth_callback_url", "entag://sapcallbackurl");
			put("regist_callback_url", "yamada://registercallbackurl");

			put("oauth_logout_url", "entag://logout");
			put("oauth_login_url", "entag://login");

			put("request_token","http://sb-osp.gamehub.portal.example/authenticate/requesttoken");
			put("access_token","http://sb-osp.gamehub.portal.example/authenticate/accesstoken");
			put("verifyrequest_token","http://sb-osp.gamehub.portal.example/authenticate/verifyrequesttoken");
			put("check_uid","http://sb-osp.gamehub.portal.example/authenticate/checkuid");

			put("app_webviewer_url", "http://sp.retailer-staging.example/yg/");
			put("qualefen_url", "https://sb-portal.legacy.portal.example/");
			put("gaia_top_url", "http://sp.retailer-staging.example/yg/");

			put("gaia_top_url_legacy", "http://sb.legacy.portal.example/");
			put("gaia_mypage_url", "http://sb.gamehub.portal.example/member");
			put("gaia_game_url", "http://sb-osp.gamehub.portal.example/application/");
			put("gaia_gametop_url", "http://sb-osp.gamehub.portal.example/game/top");
			put("gaia_mygame_url", "http://sb-osp.gamehub.portal.example/game/my");
			put("gaia_leaderboard_top_url","http://sb-osp.gamehub.portal.example/game/leaderboardRanking/top");
			put("gaia_leaderboard_category_url","http://sb-osp.gamehub.portal.example/game/leaderboardRanking");
			put("gaia_achievement_url","http://sb-osp.gamehub.portal.example/game/achievement");
			put("gaia_sapinfo_url","http://sb-osp.gamehub.portal.example/game/notice?type=sapinfo");

			put("user_agent_add", "Gaia SDK For RETAILER");
			put("gaia_cookie_domain", ".portal.example");
			put("gaia_cookie_full_domain", "sb-osp.gamehub.portal.example");
			put("move_app_url", "entag://movetoappurl");
			put("game_app_url", "game://");
			put("suica_app_url", "com.mobilesuica.msb.android://");
			put("market_url", "market://");
			put("mailto_url", "mailto:");
			put("settle_url", "http://sb.gamehub.portal.example/sandbox/coin/setting");
			put("settle_url_legacy", "http://sb.legacy.portal.example/sandbox/coin/setting");
			put("jso_url", "");
			put("jso_url_legacy", "");

			put("gameMall_top_url", "http://www.retailer-shop.example/point/");
			put("gameMall_ext_class", "com.tellelio.gaia.android.sdk.GaiaLoginViewer");
			put("gameMall_applicationId", "10078");

			put("inner_site_url", "http://sb.gamehub.portal.example/");
			
			put("pull_infor_url", "http://sb.sp.api.gamehub-jp.example/maintenance_notification_4yamada.txt");
			
			put("invite_friend_finish_url", "url=http%3a%2f%2fsb%2egamehub%2eportal%2eexample%2f");
			put("invite_friend_message_subject", "subject=%82%98%82%98%82%98%83Q%81%5b%83%80%82%d6%8f%b5%91%d2");
			put("invite_friend_message_body", "body=%82%98%82%98%82%98%82%98%82%cc%83Q%81%5b%83%80%82%f0%82%cd%82%b6%82%df%82%dc%82%b5%82%e5%82%a4%81I");
			

		}
	};

	/** global platform production **/
	public static final HashMap<String, String> ENTAGCOM_PRODUCTION = new HashMap<String, String>() {
		{
			// API
			put("restful_api_url", "http://api.gamehub-global.example/");
			// This table and ENTAGCOM_SANDBOX use the gaia scheme for every callback, login and
			// logout URI. They have no gameMall_* keys, download keys or gaia_settle_amazon_*
			// keys, and they hold the three *_legacy keys as empty strings.
			put("api_endpoint_people", "api/restful/v1/people/");
			put("api_endpoint_activity", "api/restful/v1/activities/");
			put("api_endpoint_message", "api/restful/v1/messages/");
			put("api_endpoint_appdata", "api/restful/v1/appdata/");
			put("api_endpoint_payment", "api/restful/v1/payment/");

			put("api_endpoint_score", "api/restful/v1/score/");
			put("api_endpoint_leaderboard", "api/restful/v1/leaderboard/");
			put("api_endpoint_achievement", "api/restful/v1/achievement/");
			put("api_endpoint_matching", "api/restful/v1/matching/");

			put("api_endpoint_rejectlist", "api/restful/v1/rejectlist/");
			put("api_endpoint_appreject", "api/restful/v1/appreject/");
			put("api_endpoint_freeword", "api/restful/v1/freeword/");
			put("api_endpoint_wallet", "api/restful/v1/wallet/");

			put("api_endpoint_jibecheckout", "api/restful/v1/jibecheckout/");

			put("api_endpoint_sso", "api/restful/v1/sso/");

			put("service_url_settlement", "http://settle.gamehub-global.example/vmg/logcoin_list.do");
			put("service_url_minimail", "http://gamehub-global.example/message/sendToFriend");
			put("service_url_friend_invite", "http://gadget.gamehub-global.example/application/inviteFromSDK");

			// Lib
			put("oauth_callback_url", "gaia://sapcallbackurl");
			put("regist_callback_url", "gaia://registercallbackurl");

			put("oauth_logout_url", "gaia://logout");
			put("oauth_login_url", "gaia://login");

			put("request_token", "http://gadget.gamehub-global.example/authenticate/requesttoken");
			put("access_token", "http://gadget.gamehub-global.example/authenticate/accesstoken");
			put("verifyrequest_token", "http://gadget.gamehub-global.example/authenticate/verifyrequesttoken");
			put("check_uid", "http://gadget.gamehub-global.example/authenticate/checkuid");

			put("app_webviewer_url", "http://gamehub-global.example/");
			put("qualefen_url", "https://ssl.gamehub-global.example/");
			put("gaia_top_url", "http://gamehub-global.example");
			// An empty legacy top URL is still a present key, so containsKey is true; only an
			// isEmpty check shows that there is no legacy address.
			put("gaia_top_url_legacy", "");
			put("gaia_mypage_url", "http://gamehub-global.example/member");
			put("gaia_game_url", "http://gadget.gamehub-global.example/application/");
			put("gaia_gametop_url", "http://gadget.gamehub-global.example/game/top");
			put("gaia_mygame_url", "http://gadget.gamehub-global.example/game/my");
			put("gaia_leaderboard_top_url", "http://gadget.gamehub-global.example/game/leaderboardRanking/top");
			put("gaia_leaderboard_category_url", "http://gadget.gamehub-global.example/game/leaderboardRanking");
			put("gaia_achievement_url", "http://gadget.gamehub-global.example/game/achievement");
			put("gaia_sapinfo_url", "http://gadget.gamehub-global.example/game/notice?type=sapinfo");

			put("user_agent_add", "Gaia SDK For GameHubGlobal");
			put("gaia_cookie_domain", ".gamehub-global.example");
			put("gaia_cookie_full_domain", "gadget.gamehub-global.example");
			put("move_app_url", "gaia://movetoappurl");
			put("game_app_url", "game://");
			put("suica_app_url", "com.mobilesuica.msb.android://");
			put("market_url", "market://");
			put("mailto_url", "mailto:");
			put("settle_url", "http://settle.gamehub-global.example/");
			put("settle_url_legacy", "");
			put("jso_url", "http://gamehub-global.example/jso/");
			put("jso_url_legacy", "");

			put("gaia_settle_am_qualefen_api_url", "https://ssl.gamehub-global.example/apl/iabilling/receive_event");
			put("gaia_settle_complete_url", "http://settle.gamehub-global.example/smp/qualefen_smart_iab_coin_complete.do?sdk_iab_item_id=");
			put("gaia_settle_cancel_url", "http://settle.gamehub-global.example/smp/qualefen_smart_iab_coin_cancel.do");

			put("inner_site_url", "");

			put("pull_infor_url", "http://api.gamehub-global.example/maintenance_notification.txt");

			// These invite values use uppercase hex in their percent escapes, while the ENTAGJP
			// and YAMADA tables use lowercase hex. Decoders treat both the same, but a plain
			// string comparison between tables does not.
			put("invite_friend_finish_url", "url=http%3A%2F%2Fgadget.gamehub-global.example%2F");
			put("invite_friend_message_subject", "subject=invitation%20from%20gamehub%21");
			put("invite_friend_message_body", "body=Play%20gamehub%21");

		}
	};

	/** global platform sandbox **/
	public static final HashMap<String, String> ENTAGCOM_SANDBOX = new HashMap<String, String>() {
		{
			// API
			put("restful_api_url", "http://develgaiap.gamehub-global.example/os_app/web/");
			// Sandbox counterpart of ENTAGCOM_PRODUCTION. Several hosts here add path prefixes
			// after the host, yet restful_api_url still ends with a slash, so endpoint joining
			// works as in the other tables. There is no api_endpoint_jibecheckout here.
			put("api_endpoint_people", "api/restful/v1/people/");
			put("api_endpoint_activity", "api/restful/v1/activities/");
			put("api_endpoint_message", "api/restful/v1/messages/");
			put("api_endpoint_appdata", "api/restful/v1/appdata/");
			put("api_endpoint_payment", "api/restful/v1/payment/");

			put("api_endpoint_score", "api/restful/v1/score/");
			put("api_endpoint_leaderboard", "api/restful/v1/leaderboard/");
			put("api_endpoint_achievement", "api/restful/v1/achievement/");
			put("api_endpoint_matching", "api/restful/v1/matching/");

			put("api_endpoint_rejectlist", "api/restful/v1/rejectlist/");
			put("api_endpoint_appreject", "api/restful/v1/appreject/");
			put("api_endpoint_freeword", "api/restful/v1/freeword/");
			put("api_endpoint_wallet", "api/restful/v1/wallet/");

			put("api_endpoint_sso", "api/restful/v1/sso/");

			put("service_url_settlement", "http://stgsettle.gamehub-global.example/gaia_settle/vmg/logcoin_list.do");
			put("service_url_minimail", "http://stg.gamehub-global.example/gaias_mbcn/web/message/sendToFriend");
			put("service_url_friend_invite", "http://stggadget.gamehub-global.example/gp_mbcn/web/application/inviteFromSDK");

			// Lib
			put("oauth_callback_url", "gaia://sapcallbackurl");
			put("regist_callback_url", "gaia://registercallbackurl");

			put("oauth_logout_url", "gaia://logout");
			put("oauth_login_url", "gaia://login");

			put("request_token", "http://stggadget.gamehub-global.example/gp_mbcn/web/authenticate/requesttoken");
			put("access_token", "http://stggadget.gamehub-global.example/gp_mbcn/web/authenticate/accesstoken");
			put("verifyrequest_token", "http://stggadget.gamehub-global.example/gp_mbcn/web/authenticate/verifyrequesttoken");
			put("check_uid", "http://stggadget.gamehub-global.example/gp_mbcn/web/authenticate/checkuid");

			put("app_webviewer_url", "http://stg.gamehub-global.example/gaias_mbcn/web/");
			put("qualefen_url", "https://stgssl.gamehub-global.example/");
			put("gaia_top_url", "http://stg.gamehub-global.example/gaias_mbcn/web/");
			put("gaia_top_url_legacy", "");
			put("gaia_mypage_url", "http://stg.gamehub-global.example/gaias_mbcn/web/member");
			put("gaia_game_url", "http://stggadget.gamehub-global.example/gp_mbcn/web/application/");
			put("gaia_gametop_url", "http://stggadget.gamehub-global.example/gp_mbcn/web/game/top");
			put("gaia_mygame_url", "http://stggadget.gamehub-global.example/gp_mbcn/web/game/my");
			put("gaia_leaderboard_top_url", "http://stggadget.gamehub-global.example/gp_mbcn/web/game/leaderboardRanking/top");
			put("gaia_leaderboard_category_url", "http://stggadget.gamehub-global.example/gp_mbcn/web/game/leaderboardRanking");
			put("gaia_achievement_url", "http://stggadget.gamehub-global.example/gp_mbcn/web/game/achievement");
			put("gaia_sapinfo_url", "http://stggadget.gamehub-global.example/gp_mbcn/web/game/notice?type=sapinfo");

			put("user_agent_add", "Gaia SDK For GameHubGlobal");
			put("gaia_cookie_domain", ".gamehub-global.example");
			put("gaia_cookie_full_domain", "stggadget.gamehub-global.example");
			put("move_app_url", "gaia://movetoappurl");
			put("game_app_url", "game://");
			put("suica_app_url", "com.mobilesuica.msb.android://");
			put("market_url", "market://");
			put("mailto_url", "mailto:");
			// settle_url here has no trailing slash, while settle_url in the other tables ends
			// with one. Text appended to it joins the last path segment directly.
			put("settle_url", "http://stgsettle.gamehub-global.example/gaia_settle");
			put("settle_url_legacy", "");
			put("jso_url", "");
			put("jso_url_legacy", "");

			put("gaia_settle_am_qualefen_api_url", "");
			put("gaia_settle_complete_url", "");
			put("gaia_settle_cancel_url", "");

			put("inner_site_url", "");

			put("pull_infor_url", "http://stggadget.gamehub-global.example/gp_mbcn/web/maintenance_notification.txt");

			// Here the encoded finish address ends in a path segment without a trailing encoded
			// slash, unlike the other tables.
			put("invite_friend_finish_url", "url=http%3A%2F%2Fstggadget.gamehub-global.example%2Fgp_mbcn%2Fweb");
			put("invite_friend_message_subject", "subject=invitation%20from%20gamehub%21");
			put("invite_friend_message_body", "body=Play%20gamehub%21");

		}
	};

	/**
	 * Declares an anonymous subclass with no initializer, so the map is empty. Every get returns
	 * null, and every containsKey returns false.
	 */
	public static final HashMap<String, String> SMP_PRODUCTION = new HashMap<String, String>() {
	};

	/**
	 * Also empty, so the SMP prefix has no URL entries in either environment, unlike the other
	 * four prefixes.
	 */
	public static final HashMap<String, String> SMP_SANDBOX = new HashMap<String, String>() {
	};

	/**
	 * The two IAI constants serve different roles: one is a short name, the other a fully
	 * qualified name whose dot-separated form matches the usual naming of extras on the Android
	 * platform.
	 */
	public static final String QUALEFEN_IAI_MTISESS = "iai_mtisess";

	public static final String EXTRA_IAI_MTISESS = "jp.co.velmetia.sci.iai.IAI_MTISESS";

	/**
	 * PLAY_FRIENDS and ARENA_MENU are plain int codes. They must stay distinct, since a comparison
	 * against one of them could not otherwise tell the two apart.
	 */
	public static final int PLAY_FRIENDS = 2;

	public static final int ARENA_MENU = 1;

	/**
	 * Every CLASS_PATH_* value below begins with this text, so a package and a class name built
	 * from these constants share that prefix.
	 */
	public static final String PACKAGE_ARENA = "com.tellelio.gaia";

	/**
	 * The arena activities are named as strings in one package. Renaming any of them changes
	 * nothing here, and the string must then be updated by hand.
	 */
	public static final String CLASS_PATH_DISCOVERING_FRIENDS = "com.tellelio.gaia.android.platform.jibeentagcom.arena.DiscoveringFriendsActivity";

	public static final String CLASS_PATH_PLAY_FRIENDS = "com.tellelio.gaia.android.platform.jibeentagcom.arena.PlayFriendsActivity";

	public static final String CLASS_PATH_ARENA_MENU = "com.tellelio.gaia.android.platform.jibeentagcom.arena.GameMenuActivity";

	public static final String CLASS_PATH_ARENA_TOP = "com.tellelio.gaia.android.platform.jibeentagcom.arena.ArenaTopActivity";

	public static final String CLASS_PATH_RECOMMEND_GAME = "com.tellelio.gaia.android.platform.jibeentagcom.arena.RecommendGameActivity";

	// Gaia for JibeEnTagCom // Gaia for JibeEnTagJp
	public static final String GAIA_JIBEENTAGCOM_CLASS = "com.tellelio.gaia.android.platform.jibeentagcom.sdk.GaiaJibeEntagCom";
	/**
	 * The five GAIA_*_CLASS strings, with GAIA_JIBEENTAGCOM_CLASS just above, line up by prefix
	 * with the five pairs of URL tables. Each is a full class name, written without compile-time
	 * checking.
	 */
	public static final String GAIA_ENTAGJP_CLASS = "com.tellelio.gaia.android.platform.entagjp.sdk.GaiaEntagJp";

	public static final String GAIA_ENTAGCOM_CLASS = "com.tellelio.gaia.android.platform.entagcom.sdk.GaiaEntagCom";

	public static final String GAIA_YAMADA_CLASS = "com.tellelio.gaia.android.platform.yamada.sdk.GaiaYamada";

	public static final String GAIA_SMP_CLASS = "com.tellelio.gaia.android.platform.smp.sdk.GaiaSMP";

	/**
	 * Each resource-ID manager name pairs with one GAIA_*_CLASS of the same prefix. The five sit
	 * in each platform's util sub-package, and any move there must be reflected here.
	 */
	public static final String RESOURCEID_MANAGER_JIBEENTAGCOM_CLASS = "com.tellelio.gaia.android.platform.jibeentagcom.sdk.util.GaiaJibeEntagComResourceIDManager";
	public static final String RESOURCEID_MANAGER_ENTAGJP_CLASS = "com.tellelio.gaia.android.platform.entagjp.sdk.util.GaiaEntagJpResourceIDManager";

	public static final String RESOURCEID_MANAGER_ENTAGCOM_CLASS = "com.tellelio.gaia.android.platform.entagcom.sdk.util.GaiaEntagComResourceIDManager";

	public static final String RESOURCEID_MANAGER_YAMADA_CLASS = "com.tellelio.gaia.android.platform.yamada.sdk.util.GaiaYamadaResourceIDManager";

	public static final String RESOURCEID_MANAGER_SMP_CLASS = "com.tellelio.gaia.android.platform.smp.sdk.util.GaiaSmpResourceIDManager";

	/**
	 * The SSO activity lives under the entagjp package only; no other prefix has a matching SSO
	 * class name here.
	 */
	public static final String SSO_ACTIVITY_CLASS = "com.tellelio.gaia.android.platform.entagjp.login.SsoActivity";

	/**
	 * The R_* values are Android resource type names: string, drawable, layout and id. A lookup of
	 * a resource by name needs one of them to say which kind of resource is wanted.
	 */
	public static final String R_STRING = "string";

	public static final String R_DRAWABLE = "drawable";

	public static final String R_LAYOUT = "layout";

	public static final String R_ID = "id";

	/**
	 * Market names are lowercase strings. A case-sensitive match finds them only when the other
	 * side is lowercase too.
	 */
	public static final String Android_MARKET = "android";
	public static final String Amazon_MARKET = "amazon";

	/**
	 * The connection states are consecutive ints from 0 to 3. Because INIT_STATE is 0, an int
	 * field that Java initializes to its default already equals INIT_STATE before any assignment.
	 */
	public static final int INIT_STATE = 0;

	public static final int START_CONNECT_STATE = 1 ;
	
	/**
	 * CONNECTED_STATE and DISCONNECTED_STATE are 2 and 3, after START_CONNECT_STATE at 1. A check
	 * that uses a range instead of equality relies on this order.
	 */
	public static final int CONNECTED_STATE = 2;

	public static final int DISCONNECTED_STATE = 3 ;
	
}
