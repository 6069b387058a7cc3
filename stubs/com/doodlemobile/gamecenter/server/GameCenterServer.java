package com.doodlemobile.gamecenter.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import com.doodlemobile.gamecenter.request.DesCipher;
import com.doodlemobile.gamecenter.request.ResultCode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game-center server, on this machine: it takes the posts the game's requests send
 * (the fields api, param and cipher, the first two encrypted with DesCipher) and answers JSON
 * {"code": n, "data": {...}} from what it was sent and what it stored.
 * <ul>
 * <li>onstartsession: the user keyed by the device id (mac-address) gets a user id;</li>
 * <li>queryscore: the user's stored score;</li>
 * <li>status: a score of type n is allowed, and stored, when it beats the user's stored score.</li>
 * </ul>
 */
public final class GameCenterServer {
	private final HttpServer server;
	private final Map<String, Long> scores = new ConcurrentHashMap<String, Long>();
	private final long startTime = System.currentTimeMillis();

	public GameCenterServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/dm/DoodleMobileServlert2", this::answer);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		try (InputStream body = exchange.getRequestBody()) {
			for (String pair : new String(body.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					form.put(URLDecoder.decode(pair.substring(0, eq), "utf-8"), URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
				}
			}
		}
		JSONObject reply = new JSONObject();
		JSONObject data = new JSONObject();
		reply.put("code", ResultCode.OK);
		try {
			String api = DesCipher.decrypt(form.get("api"));
			JSONObject param = (JSONObject) new JSONParser().parse(DesCipher.decrypt(form.get("param")));
			String user = "user-" + Integer.toHexString(String.valueOf(param.get("mac-address")).hashCode());
			data.put("feature-timestamp", startTime);
			data.put("all-timestamp", startTime);
			if ("onstartsession".equals(api)) {
				data.put("user-id", user);
				data.put("user-nickname", "Player");
			} else if ("queryscore".equals(api)) {
				data.put("score", String.valueOf(scores.getOrDefault(user, 0L)));
			} else if ("status".equals(api)) {
				long score = ((Number) param.get("type")).longValue();
				boolean allowed = score > scores.getOrDefault(user, 0L);
				if (allowed) {
					scores.put(user, score);
				}
				data.put("allowed", allowed);
			} else {
				reply.put("code", ResultCode.FAILED);
			}
		} catch (Exception e) {
			reply.put("code", ResultCode.FAILED);
		}
		reply.put("data", data);
		byte[] out = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, out.length);
		try (OutputStream stream = exchange.getResponseBody()) {
			stream.write(out);
		}
	}
}
