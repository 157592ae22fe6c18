/*
 * Stand-in for the game's SDK server, part of StandInServer. Paths and replies:
 *   GET /auth/guest?channel=Guest&deviceId=D&gameId=G
 *       {"retCode":1,"retMsg":"SUCCESS","openId":…,"guidToken":…,"gameId":G,"channelId":…,"channel":"Guest"}:
 *       one guest account per device id, the same on every login.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkServer {
	/** The guest channel's id. */
	static final int GUEST_CHANNEL_ID = 1;
	/** Guest accounts by device id. */
	static final Map<String, JSONObject> guests = new ConcurrentHashMap<String, JSONObject>();

	static void register(HttpServer server) {
		server.createContext("/auth/guest", SdkServer::guestLogin);
	}

	static void guestLogin(HttpExchange exchange) throws IOException {
		Map<String, String> params = StandInServer.params(exchange);
		String deviceId = params.get("deviceId");
		try {
			if (deviceId == null || deviceId.isEmpty()) {
				StandInServer.json(exchange, new JSONObject().put("retCode", 2).put("retMsg", "no deviceId").toString());
				return;
			}
			JSONObject account = guests.get(deviceId);
			if (account == null) {
				account = new JSONObject().put("retCode", 1).put("retMsg", "SUCCESS")
						.put("openId", "G_" + UUID.randomUUID().toString().replace("-", ""))
						.put("guidToken", UUID.randomUUID().toString())
						.put("gameId", Integer.parseInt(params.containsKey("gameId") ? params.get("gameId") : "0"))
						.put("channelId", GUEST_CHANNEL_ID).put("channel", "Guest");
				guests.put(deviceId, account);
			}
			StandInServer.json(exchange, account.toString());
		} catch (JSONException | NumberFormatException e) {
			StandInServer.reply(exchange, 400, "text/plain", String.valueOf(e));
		}
	}
}
