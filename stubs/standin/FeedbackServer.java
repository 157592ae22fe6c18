/*
 * Stand-in for the game's feedback server, part of StandInServer (hosts apps.feedback.example, feedback.example).
 * It keeps FAQs (seeded with a few in two categories, English), the players' conversations and the votes in memory.
 * Times are "yyyy-MM-dd HH:mm:ss". Feedback lists and replies are {"code":0,...}; an error is {"code":1,"msg":why}.
 * Paths and replies (parameters from the query or a form body):
 *   /index.php/api/ClientApi/pullFaq      iAppId, sLanguage, dtLastUpdate
 *       {"code":0,"data":[{"iCategoryId","sCategoryName","iFaqId","sFaqTitle","sUrl"},…]}: the FAQs of that
 *       language changed at or after dtLastUpdate (no or a bad dtLastUpdate: an error).
 *   /faq/LANGUAGE/ID.html                 an FAQ's detail page (each FAQ's sUrl): HTML, title in h2, body in span.
 *   /index.php/api/ClientApi/pullReponse  iAppId, sOpenId
 *       {"code":0,"data":[{"iConversationId","sAuthor","sContent","dtCreateTime","iAddType"},…]}: every message of
 *       the player's conversations, oldest first. sAuthor is "ME" for the player's, iAddType 1 the player's,
 *       2 the support team's (supportReply), 3 the support team's automatic one (this stand-in sends none).
 *   /index.php/api/ClientApi/addFeedback and /gjhkf/index.php/app/Conversation/add
 *       iAppId, sOpenId, sArea, sCharacter, sCountry, sLanguage, sPlatform, sDevice, sOS, sVersion, sChannel,
 *       iFeedbackCategory, sFeedbackTitle, sFeedbackContent, iNewOrOld, iConversationId, iAddType
 *       {"code":0,"msg":"ok","data":{"iConversationId":ID}}: iNewOrOld 1 opens a conversation (a new id),
 *       otherwise the message is added to the player's conversation iConversationId (unknown: an error).
 *   /index.php/api/ClientApi/voteFaq (the client's URL has "//index.php", which arrives as /api/ClientApi/voteFaq)
 *       iFaqId, sLanguage, iVote (1 helpful, 2 not)   {"code":0,"msg":"ok"}; an unknown FAQ or vote: an error.
 *   /gjhkf/index.php/app/Feedback/add     GET gameid, openid, os, platform, type, version, question
 *       {"code":0,"msg":"ok"}: one question, kept (no question or openid: an error).
 * The support team's side: putFaq (adds or changes an FAQ, changed now) and supportReply (answers a conversation).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackServer {
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final String PAGES = "http://apps.feedback.example/faq/";

	static class Faq {
		String language, categoryId, categoryName, id, title, body;
		LocalDateTime changed;
		final int[] votes = new int[3];
	}

	static class Conversation {
		int id;
		String openId;
		final List<JSONObject> messages = new CopyOnWriteArrayList<JSONObject>();
	}

	static final List<Faq> faqs = new CopyOnWriteArrayList<Faq>();
	static final Map<Integer, Conversation> conversations = new ConcurrentHashMap<Integer, Conversation>();
	static final AtomicInteger lastConversationId = new AtomicInteger(1000);
	/** The questions sent through Feedback/add, each its parameters. */
	public static final List<Map<String, String>> questions = new CopyOnWriteArrayList<Map<String, String>>();

	static {
		LocalDateTime seeded = LocalDateTime.of(2016, 3, 1, 10, 0, 0);
		seed("en", "1", "Account", "1", "How do I keep my progress?", "Log in with the same account on the new phone.", seeded);
		seed("en", "1", "Account", "2", "Can I change my name?", "Open the profile page and tap the name.", seeded);
		seed("en", "2", "Payment", "3", "A purchase did not arrive", "Restart the game; the item is delivered on the next start.", seeded);
		seed("en", "2", "Payment", "4", "Where is my receipt?", "The store sends the receipt to your e-mail.", seeded);
	}

	private static void seed(String language, String categoryId, String categoryName, String id, String title, String body, LocalDateTime changed) {
		Faq faq = new Faq();
		faq.language = language;
		faq.categoryId = categoryId;
		faq.categoryName = categoryName;
		faq.id = id;
		faq.title = title;
		faq.body = body;
		faq.changed = changed;
		faqs.add(faq);
	}

	static void register(HttpServer server) {
		server.createContext("/index.php/api/ClientApi/", FeedbackServer::clientApi);
		server.createContext("/api/ClientApi/voteFaq", FeedbackServer::clientApi);
		server.createContext("/gjhkf/index.php/app/Conversation/add", FeedbackServer::clientApi);
		server.createContext("/gjhkf/index.php/app/Feedback/add", FeedbackServer::question);
		server.createContext("/faq/", FeedbackServer::page);
	}

	/** The support team adds an FAQ or changes it (by language and id); it counts as changed now. */
	public static synchronized void putFaq(String language, String categoryId, String categoryName, String id, String title, String body) {
		for (Faq faq : faqs)
			if (faq.language.equals(language) && faq.id.equals(id)) {
				faq.categoryId = categoryId;
				faq.categoryName = categoryName;
				faq.title = title;
				faq.body = body;
				faq.changed = LocalDateTime.now();
				return;
			}
		seed(language, categoryId, categoryName, id, title, body, LocalDateTime.now());
	}

	/** The support team answers a conversation. */
	public static void supportReply(int conversationId, String content) throws JSONException {
		conversations.get(conversationId).messages.add(message(conversationId, "Support", content, 2));
	}

	/** The helpful (index 1) and not helpful (index 2) votes of an FAQ. */
	public static int[] votes(String language, String id) {
		for (Faq faq : faqs)
			if (faq.language.equals(language) && faq.id.equals(id))
				return faq.votes.clone();
		return null;
	}

	/** The messages of a conversation, as pullReponse gives them. */
	public static List<JSONObject> messages(int conversationId) {
		Conversation conversation = conversations.get(conversationId);
		return conversation == null ? null : new ArrayList<JSONObject>(conversation.messages);
	}

	static JSONObject message(int conversationId, String author, String content, int addType) throws JSONException {
		return new JSONObject().put("iConversationId", conversationId).put("sAuthor", author).put("sContent", content)
				.put("dtCreateTime", LocalDateTime.now().format(TIME)).put("iAddType", addType);
	}

	static void clientApi(HttpExchange exchange) throws IOException {
		Map<String, String> params = StandInServer.params(exchange);
		String path = exchange.getRequestURI().getPath();
		String call = path.substring(path.lastIndexOf('/') + 1);
		try {
			JSONObject reply;
			if (call.equals("pullFaq"))
				reply = pullFaq(params);
			else if (call.equals("pullReponse"))
				reply = pullReponse(params);
			else if (call.equals("addFeedback") || path.endsWith("/Conversation/add"))
				reply = addFeedback(params);
			else if (call.equals("voteFaq"))
				reply = voteFaq(params);
			else {
				StandInServer.reply(exchange, 404, "text/plain", "no such call: " + path);
				return;
			}
			StandInServer.json(exchange, reply.toString());
		} catch (JSONException e) {
			StandInServer.reply(exchange, 500, "text/plain", String.valueOf(e));
		}
	}

	static JSONObject error(String why) throws JSONException {
		return new JSONObject().put("code", 1).put("msg", why);
	}

	static JSONObject pullFaq(Map<String, String> params) throws JSONException {
		LocalDateTime since;
		try {
			since = LocalDateTime.parse(String.valueOf(params.get("dtLastUpdate")), TIME);
		} catch (DateTimeParseException e) {
			return error("bad dtLastUpdate");
		}
		JSONArray data = new JSONArray();
		for (Faq faq : faqs)
			if (faq.language.equals(params.get("sLanguage")) && !faq.changed.isBefore(since))
				data.put(new JSONObject().put("iCategoryId", faq.categoryId).put("sCategoryName", faq.categoryName)
						.put("iFaqId", faq.id).put("sFaqTitle", faq.title).put("sUrl", PAGES + faq.language + "/" + faq.id + ".html"));
		return new JSONObject().put("code", 0).put("data", data);
	}

	static void page(HttpExchange exchange) throws IOException {
		String[] parts = exchange.getRequestURI().getPath().split("/");
		if (parts.length == 4 && parts[3].endsWith(".html")) {
			String id = parts[3].substring(0, parts[3].length() - ".html".length());
			for (Faq faq : faqs)
				if (faq.language.equals(parts[2]) && faq.id.equals(id)) {
					StandInServer.reply(exchange, 200, "text/html", "<html><head><title>" + faq.title + "</title></head><body><h2>"
							+ faq.title + "</h2><p><span>" + faq.body + "</span></p></body></html>");
					return;
				}
		}
		StandInServer.reply(exchange, 404, "text/plain", "no such page");
	}

	static JSONObject pullReponse(Map<String, String> params) throws JSONException {
		String openId = params.get("sOpenId");
		if (openId == null || openId.isEmpty())
			return error("no sOpenId");
		List<Conversation> mine = new ArrayList<Conversation>();
		for (Conversation conversation : conversations.values())
			if (openId.equals(conversation.openId))
				mine.add(conversation);
		mine.sort((a, b) -> a.id - b.id);
		JSONArray data = new JSONArray();
		for (Conversation conversation : mine)
			for (JSONObject message : conversation.messages)
				data.put(message);
		return new JSONObject().put("code", 0).put("data", data);
	}

	static JSONObject addFeedback(Map<String, String> params) throws JSONException {
		String openId = params.get("sOpenId");
		String content = params.get("sFeedbackContent");
		if (openId == null || openId.isEmpty() || content == null || content.isEmpty())
			return error("no sOpenId or sFeedbackContent");
		Conversation conversation;
		if ("1".equals(params.get("iNewOrOld"))) {
			conversation = new Conversation();
			conversation.id = lastConversationId.incrementAndGet();
			conversation.openId = openId;
			conversations.put(conversation.id, conversation);
		} else {
			try {
				conversation = conversations.get(Integer.parseInt(String.valueOf(params.get("iConversationId"))));
			} catch (NumberFormatException e) {
				conversation = null;
			}
			if (conversation == null || !openId.equals(conversation.openId))
				return error("no such conversation");
		}
		conversation.messages.add(message(conversation.id, "ME", content, 1));
		return new JSONObject().put("code", 0).put("msg", "ok").put("data", new JSONObject().put("iConversationId", conversation.id));
	}

	static JSONObject voteFaq(Map<String, String> params) throws JSONException {
		int vote;
		try {
			vote = Integer.parseInt(String.valueOf(params.get("iVote")));
		} catch (NumberFormatException e) {
			vote = 0;
		}
		if (vote != 1 && vote != 2)
			return error("bad iVote");
		for (Faq faq : faqs)
			if (faq.id.equals(params.get("iFaqId")) && faq.language.equals(params.get("sLanguage"))) {
				synchronized (faq.votes) {
					faq.votes[vote]++;
				}
				return new JSONObject().put("code", 0).put("msg", "ok");
			}
		return error("no such FAQ");
	}

	static void question(HttpExchange exchange) throws IOException {
		Map<String, String> params = StandInServer.params(exchange);
		try {
			if (params.get("question") == null || params.get("question").isEmpty() || params.get("openid") == null) {
				StandInServer.json(exchange, error("no question or openid").toString());
				return;
			}
			questions.add(params);
			StandInServer.json(exchange, new JSONObject().put("code", 0).put("msg", "ok").toString());
		} catch (JSONException e) {
			StandInServer.reply(exchange, 500, "text/plain", String.valueOf(e));
		}
	}
}
