/*
 * Stand-in for the maker's online Q&A server (http://www.qa-service.example/api/?s=Ctrl/action), which can't be had.
 * Written from what the app sends and parses (QuestionOnlineJsonUtil, BaseJsonUtil): a form POST whose field "json"
 * carries "did" (or a "device" node on first contact, when a did is handed out) and the request. Questions, answers
 * and votes live in memory. Only the actions that a screen uses are answered; any other gets a 404.
 */
package com.melroria.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QaServer implements HttpHandler {
	private final Map<Long, JSONObject> devices = new HashMap<Long, JSONObject>();
	private final List<Question> questions = new ArrayList<Question>(); // newest first
	private long lastId;

	private static class Question {
		long qid, did;
		int type;
		String value, content, time;
		List<Answer> answers = new ArrayList<Answer>(); // newest first
	}

	private static class Answer {
		long aid, did;
		String content, time;
		int agree, disagree;
		Map<Long, Integer> votes = new HashMap<Long, Integer>(); // did -> 1 agree, 0 disagree
	}

	public static void mount(HttpServer server) {
		server.createContext("/api/", new QaServer());
	}

	public synchronized void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String action = query != null && query.startsWith("s=") ? URLDecoder.decode(query.substring(2), "UTF-8") : "";
		String text;
		try {
			JSONObject request = new JSONObject(formField(readAll(exchange.getRequestBody()), "json"));
			JSONObject reply = new JSONObject();
			long did = identify(request, reply);
			reply = answer(action, did, request, reply);
			text = reply == null ? null : reply.toString();
		} catch (Exception e) {
			text = "{\"code\":400}";
		}
		byte[] body = text == null ? new byte[0] : text.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(text == null ? 404 : 200, text == null ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The caller's did; a device that sends none gets one, returned in the reply. */
	private long identify(JSONObject request, JSONObject reply) throws Exception {
		long did = request.optLong("did", 0);
		if (did <= 0) {
			did = ++lastId;
			reply.put("did", did);
		}
		if (!devices.containsKey(did)) {
			JSONObject device = request.optJSONObject("device");
			devices.put(did, device != null ? device : new JSONObject());
		}
		return did;
	}

	private JSONObject answer(String action, long did, JSONObject request, JSONObject reply) throws Exception {
		if (action.equals("Q/askQuestion")) {
			JSONObject q = request.getJSONObject("question");
			Question question = new Question();
			question.qid = ++lastId;
			question.did = did;
			question.type = q.getInt("type");
			question.value = q.getString("value");
			question.content = q.getString("content");
			question.time = now();
			questions.add(0, question);
			return reply.put("code", 200).put("qid", question.qid);
		} else if (action.equals("Q/getMyQuestion")) {
			JSONObject q = request.getJSONObject("question");
			List<Question> mine = new ArrayList<Question>();
			for (Question question : questions) {
				if (question.did == did) {
					mine.add(question);
				}
			}
			JSONArray items = new JSONArray();
			for (Question question : page(mine, q)) {
				items.put(item(question).put("show_flag", 1));
			}
			return reply.put("code", 200).put("questions", new JSONObject().put("total", mine.size()).put("items", items));
		} else if (action.equals("Tag/getTagQuestion")) {
			JSONObject tag = request.getJSONObject("tag");
			List<Question> found = new ArrayList<Question>();
			for (Question question : questions) {
				if (question.type == tag.getInt("type") && question.value.equals(tag.getString("content"))) {
					found.add(question);
				}
			}
			JSONArray items = new JSONArray();
			for (Question question : page(found, tag)) {
				items.put(item(question));
			}
			return reply.put("code", 200).put("question", new JSONObject().put("total", found.size()).put("items", items));
		} else if (action.equals("Q/getAnswer")) {
			JSONObject q = request.getJSONObject("question");
			Question question = find(q.getLong("qid"));
			if (question == null) {
				return reply.put("code", 404);
			}
			JSONObject device = devices.get(question.did);
			JSONArray items = new JSONArray();
			for (Answer answer : page(question.answers, q)) {
				items.put(new JSONObject().put("did", answer.did).put("aid", answer.aid).put("content", answer.content)
						.put("time", answer.time).put("agree", answer.agree).put("disagree", answer.disagree));
			}
			reply.put("question", new JSONObject().put("qid", question.qid).put("content", question.content).put("time", question.time)
					.put("device_model", device.optString("device_model")).put("release", device.optString("release"))
					.put("isroot", device.optInt("isroot")));
			return reply.put("code", 200).put("answer", new JSONObject().put("total", question.answers.size()).put("items", items));
		} else if (action.equals("A/answerQuestion")) {
			JSONObject a = request.getJSONObject("answer");
			Question question = find(a.getLong("qid"));
			if (question == null) {
				return reply.put("code", 404);
			}
			Answer answer = new Answer();
			answer.aid = ++lastId;
			answer.did = did;
			answer.content = a.getString("content");
			answer.time = now();
			question.answers.add(0, answer);
			return reply.put("code", 200).put("aid", answer.aid);
		} else if (action.equals("A/answerVote")) {
			JSONObject a = request.getJSONObject("answer");
			Question question = find(a.getLong("qid"));
			Answer answer = null;
			for (int i = 0; question != null && i < question.answers.size(); i++) {
				if (question.answers.get(i).aid == a.getLong("aid")) {
					answer = question.answers.get(i);
				}
			}
			if (answer == null) {
				return reply.put("code", 404);
			}
			int type = a.getInt("type") == 1 ? 1 : 0;
			Integer old = answer.votes.get(did);
			if (old != null && old == type) {
				return reply.put("code", 202);
			}
			if (old != null) {
				if (old == 1) answer.agree--; else answer.disagree--;
			}
			if (type == 1) answer.agree++; else answer.disagree++;
			answer.votes.put(did, type);
			return reply.put("code", 200);
		}
		return null;
	}

	private Question find(long qid) {
		for (Question question : questions) {
			if (question.qid == qid) {
				return question;
			}
		}
		return null;
	}

	private static JSONObject item(Question question) throws Exception {
		return new JSONObject().put("qid", question.qid).put("content", question.content).put("time", question.time)
				.put("answernum", question.answers.size());
	}

	private static <T> List<T> page(List<T> list, JSONObject request) {
		int offset = Math.max(0, Math.min(request.optInt("offset", 0), list.size()));
		int end = Math.min(list.size(), offset + Math.max(0, request.optInt("pagesize", 20)));
		return list.subList(offset, end);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toString("UTF-8");
	}

	private static String formField(String form, String name) throws IOException {
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(name)) {
				return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			}
		}
		return "{}";
	}
}
