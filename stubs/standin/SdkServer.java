/*
 * Stand-in for the game's SDK server (and its push server), part of StandInServer. Paths and replies:
 *   GET /auth/guest?channel=Guest&deviceId=D&gameId=G
 *       {"retCode":1,"retMsg":"SUCCESS","openId":…,"guidToken":…,"gameId":G,"channelId":…,"channel":"Guest"}:
 *       one guest account per device id, the same on every login; {"retCode":2,"retMsg":"no deviceId"} without one.
 *   GET /conf/get
 *       {"desc":"SUCCESS","AGameId":{"iUpdateTime":"T","dynamicConfigs":{"key":"value",…}}}: the game's dynamic
 *       configs; T (seconds) is the time they last changed.
 *   GET /lbs/getLbsInfo?iOpenid=O&sInnerToken=K&iChannel=C&iTypeTag=2|3[&iLongitute=X&iLatitude=Y][&iLanTag=L]
 *       {"retCode":1,"retMsg":"SUCCESS","iTypeTag":…[,"iLongitute":…,"iLatitude":…]}: the player's last location the
 *       server knows (coordinates a request sends are kept); {"retCode":3,"retMsg":"NOLOGIN"} for an unknown login.
 *   POST /settag, /deltag  form: sTags (the "|"-joined tags, URL-encoded), iOpenid, sInnerToken, iAccessId, iGameId,
 *       iChannel, iPlatform[, sToken, sAccount, sDeviceId], sValidKey = hex MD5 of the other fields' "key=value"
 *       joined by "&" in sorted key order
 *       {"code":1,"desc":"SUCCESS"}: the player's tags are added / removed; code 2 for a wrong sValidKey or no
 *       iAccessId, 3 for an unknown login.
 *   GET /user/get?iOpenid=O&sInnerToken=K&iChannel=C
 *   GET /user/update?iOpenid=O&sInnerToken=K&iChannel=C&userInfo={"nickName":…,"gender":…,"pictureUrl":…}
 *       {"retCode":1,"retMsg":"SUCCESS","userInfo":{"openId":O,…}}: the player's profile (update first stores the
 *       given fields); retCode 2 for userInfo that is not JSON, 3 for an unknown login.
 * A path put in SdkServer.down (only a test's own call does) answers 503, as a server that is down.
 * A request it cannot read (a gameId that is not a number, say) answers 400.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkServer {
	/** The guest channel's id. */
	static final int GUEST_CHANNEL_ID = 1;
	/** Guest accounts by device id. */
	static final Map<String, JSONObject> guests = new ConcurrentHashMap<String, JSONObject>();
	/** The game's dynamic configs, and the time (seconds) they last changed (only a test's own call changes them). */
	public static final Map<String, String> configs = new ConcurrentHashMap<String, String>(Map.of("notice_enable", "1",
			"max_friends", "50"));
	public static volatile long configsTime = System.currentTimeMillis() / 1000;
	/** By open id: the last lbs request's parameters, the last coordinates sent, the push tags, the profile. */
	public static final Map<String, Map<String, String>> lbsRequests = new ConcurrentHashMap<String, Map<String, String>>();
	static final Map<String, String[]> locations = new ConcurrentHashMap<String, String[]>();
	public static final Map<String, Set<String>> tags = new ConcurrentHashMap<String, Set<String>>();
	static final Map<String, JSONObject> profiles = new ConcurrentHashMap<String, JSONObject>();
	/** Paths that answer 503, as a server that is down (only a test's own call sets them). */
	public static final Set<String> down = ConcurrentHashMap.newKeySet();

	static void register(HttpServer server) {
		server.createContext("/auth/guest", exchange -> answer(exchange, SdkServer::guestLogin));
		server.createContext("/conf/get", exchange -> answer(exchange, SdkServer::config));
		server.createContext("/lbs/getLbsInfo", exchange -> answer(exchange, SdkServer::lbsInfo));
		server.createContext("/settag", exchange -> answer(exchange, SdkServer::tag));
		server.createContext("/deltag", exchange -> answer(exchange, SdkServer::tag));
		server.createContext("/user/get", exchange -> answer(exchange, SdkServer::user));
		server.createContext("/user/update", exchange -> answer(exchange, SdkServer::user));
	}

	interface Handler {
		JSONObject handle(String path, Map<String, String> params) throws JSONException;
	}

	static void answer(HttpExchange exchange, Handler handler) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (down.contains(path)) {
			StandInServer.reply(exchange, 503, "text/plain", "down");
			return;
		}
		try {
			StandInServer.json(exchange, handler.handle(path, StandInServer.params(exchange)).toString());
		} catch (JSONException | IllegalArgumentException e) {
			StandInServer.reply(exchange, 400, "text/plain", String.valueOf(e));
		}
	}

	static JSONObject guestLogin(String path, Map<String, String> params) throws JSONException {
		String deviceId = params.get("deviceId");
		if (deviceId == null || deviceId.isEmpty())
			return new JSONObject().put("retCode", 2).put("retMsg", "no deviceId");
		JSONObject account = guests.get(deviceId);
		if (account == null) {
			account = new JSONObject().put("retCode", 1).put("retMsg", "SUCCESS")
					.put("openId", "G_" + UUID.randomUUID().toString().replace("-", ""))
					.put("guidToken", UUID.randomUUID().toString())
					.put("gameId", Integer.parseInt(params.containsKey("gameId") ? params.get("gameId") : "0"))
					.put("channelId", GUEST_CHANNEL_ID).put("channel", "Guest");
			guests.put(deviceId, account);
		}
		return account;
	}

	/** The account whose open id and token a request carries, or null. */
	static JSONObject account(Map<String, String> params) {
		for (JSONObject account : guests.values())
			if (account.optString("openId").equals(params.get("iOpenid"))
					&& account.optString("guidToken").equals(params.get("sInnerToken")))
				return account;
		return null;
	}

	static JSONObject config(String path, Map<String, String> params) throws JSONException {
		return new JSONObject().put("desc", "SUCCESS").put("AGameId", new JSONObject()
				.put("iUpdateTime", String.valueOf(configsTime)).put("dynamicConfigs", new JSONObject(configs)));
	}

	static JSONObject lbsInfo(String path, Map<String, String> params) throws JSONException {
		if (account(params) == null)
			return new JSONObject().put("retCode", 3).put("retMsg", "NOLOGIN");
		String openId = params.get("iOpenid");
		lbsRequests.put(openId, params);
		if (params.containsKey("iLatitude"))
			locations.put(openId, new String[] { params.get("iLongitute"), params.get("iLatitude") });
		JSONObject reply = new JSONObject().put("retCode", 1).put("retMsg", "SUCCESS").put("iTypeTag", params.get("iTypeTag"));
		String[] location = locations.get(openId);
		if (location != null)
			reply.put("iLongitute", location[0]).put("iLatitude", location[1]);
		return reply;
	}

	static JSONObject tag(String path, Map<String, String> params) throws JSONException {
		Map<String, String> signed = new TreeMap<String, String>(params);
		String validKey = signed.remove("sValidKey");
		if (!md5(signed).equals(validKey) || !params.containsKey("iAccessId"))
			return new JSONObject().put("code", 2).put("desc", "invalid sValidKey or iAccessId");
		if (account(params) == null)
			return new JSONObject().put("code", 3).put("desc", "not logged in");
		Set<String> playerTags = tags.computeIfAbsent(params.get("iOpenid"), id -> new TreeSet<String>());
		for (String tag : URLDecoder.decode(params.get("sTags"), StandardCharsets.UTF_8).split("\\|")) {
			if (path.equals("/settag"))
				playerTags.add(tag);
			else
				playerTags.remove(tag);
		}
		return new JSONObject().put("code", 1).put("desc", "SUCCESS");
	}

	static String md5(Map<String, String> sorted) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : sorted.entrySet())
			text.append(text.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static JSONObject user(String path, Map<String, String> params) throws JSONException {
		if (account(params) == null)
			return new JSONObject().put("retCode", 3).put("retMsg", "NOLOGIN");
		String openId = params.get("iOpenid");
		JSONObject profile = profiles.computeIfAbsent(openId, id -> new JSONObject(Map.of("openId", id)));
		if (path.equals("/user/update")) {
			JSONObject update;
			try {
				update = new JSONObject(String.valueOf(params.get("userInfo")));
			} catch (JSONException e) {
				return new JSONObject().put("retCode", 2).put("retMsg", "userInfo is not JSON");
			}
			for (Iterator<String> keys = update.keys(); keys.hasNext();) {
				String key = keys.next();
				if (!key.equals("openId"))
					profile.put(key, update.get(key));
			}
		}
		return new JSONObject().put("retCode", 1).put("retMsg", "SUCCESS").put("userInfo", profile);
	}
}
