/*
 * Stand-in for the notice-config server, a game's server that is not had here.
 * It answers GET /gameNoticeConfig?gameCode=X on port 8765 with game X's entry from
 * notice-config.json beside it (or the file named as the first argument), read anew on every
 * request, with this server's clock as currentTime unless the entry fixes one. An unknown game
 * code gets 404. Start it with: java stubs/NoticeConfigServer.java
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class NoticeConfigServer {
	static final int PORT = 8765;

	public static void main(String[] args) throws IOException {
		Path config = Path.of(args.length > 0 ? args[0] : "stubs/notice-config.json");
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		server.createContext("/gameNoticeConfig", exchange -> answer(exchange, config));
		server.start();
		System.out.println("notice-config stand-in on http://localhost:" + PORT + "/gameNoticeConfig, reading " + config);
	}

	static void answer(HttpExchange exchange, Path config) throws IOException {
		String gameCode = null;
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith("gameCode=")) {
				gameCode = URLDecoder.decode(pair.substring(9), StandardCharsets.UTF_8);
			}
		}
		int status = 404;
		String body = "{}";
		try {
			Object entry = ((Map<?, ?>) new Json(Files.readString(config)).value()).get(gameCode);
			if (entry instanceof Map) {
				@SuppressWarnings("unchecked")
				Map<String, Object> answer = new LinkedHashMap<>((Map<String, Object>) entry);
				answer.putIfAbsent("currentTime", System.currentTimeMillis());
				status = 200;
				body = Json.write(answer);
			}
		} catch (RuntimeException | IOException e) {
			status = 500;
			body = "{\"error\":\"" + config + ": " + e.getMessage() + "\"}";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** A small reader of JSON objects, strings, numbers, true, false and null, and their writer. */
	static class Json {
		private final String text;
		private int at;

		Json(String text) {
			this.text = text;
		}

		Object value() {
			skipSpace();
			char c = text.charAt(at);
			if (c == '{') {
				Map<String, Object> map = new LinkedHashMap<>();
				at++;
				skipSpace();
				if (text.charAt(at) == '}') {
					at++;
					return map;
				}
				do {
					skipSpace();
					String key = string();
					skipSpace();
					expect(':');
					map.put(key, value());
					skipSpace();
				} while (text.charAt(at++) == ',');
				if (text.charAt(at - 1) != '}') {
					throw new IllegalArgumentException("expected } at " + (at - 1));
				}
				return map;
			}
			if (c == '"') {
				return string();
			}
			for (String word : new String[] {"true", "false", "null"}) {
				if (text.startsWith(word, at)) {
					at += word.length();
					return word.equals("null") ? null : Boolean.valueOf(word);
				}
			}
			int start = at;
			while (at < text.length() && "+-0123456789.eE".indexOf(text.charAt(at)) >= 0) {
				at++;
			}
			String number = text.substring(start, at);
			if (number.isEmpty()) {
				throw new IllegalArgumentException("unexpected " + c + " at " + start);
			}
			return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : Double.valueOf(number);
		}

		private String string() {
			expect('"');
			StringBuilder out = new StringBuilder();
			for (char c; (c = text.charAt(at++)) != '"';) {
				if (c == '\\') {
					c = text.charAt(at++);
					int i = "bfnrt".indexOf(c);
					if (c == 'u') {
						c = (char) Integer.parseInt(text.substring(at, at + 4), 16);
						at += 4;
					} else if (i >= 0) {
						c = "\b\f\n\r\t".charAt(i);
					}
				}
				out.append(c);
			}
			return out.toString();
		}

		private void expect(char c) {
			skipSpace();
			if (text.charAt(at++) != c) {
				throw new IllegalArgumentException("expected " + c + " at " + (at - 1));
			}
		}

		private void skipSpace() {
			while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
				at++;
			}
		}

		static String write(Map<String, Object> map) {
			StringBuilder out = new StringBuilder("{");
			for (Map.Entry<String, Object> e : map.entrySet()) {
				out.append(out.length() > 1 ? "," : "").append(quote(e.getKey())).append(':');
				Object v = e.getValue();
				out.append(v instanceof String ? quote((String) v) : String.valueOf(v));
			}
			return out.append('}').toString();
		}

		private static String quote(String s) {
			StringBuilder out = new StringBuilder("\"");
			for (char c : s.toCharArray()) {
				out.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
			}
			return out.append('"').toString();
		}
	}
}
