package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-ins for two servers that can't be had here, both on this machine (ports and settings in
 * stubs/servers.json, which the app's settings file names too):
 * the forum server, over the data file it reads on every call (settings, sign-in, the signed-in
 * member, statistics computed from the data, avatars from stubs/avatars), and the app's login
 * backend, which checks an ID token and answers a new session token.
 */
public final class StubServers {
	/** The forum's data file and the backend's client id (the ID token's audience). */
	public static Path forumData;
	public static String serverClientId;
	private static HttpServer forum;
	private static HttpServer backend;
	/** Forum session token to member name. */
	private static final Map<String, String> sessions = new ConcurrentHashMap<String, String>();

	/** Starts both servers, once. */
	public static synchronized void start() throws IOException, JSONException {
		if (forum != null) {
			return;
		}
		JSONObject settings = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/servers.json")), StandardCharsets.UTF_8));
		forumData = Paths.get(settings.getString("forumData"));
		serverClientId = settings.getString("serverClientId");
		forum = serve(settings.getInt("forumPort"), new Handler() {
			@Override
			JSONObject answer(HttpExchange exchange, JSONObject body) throws Exception {
				return forum(exchange, body);
			}
		});
		backend = serve(settings.getInt("backendPort"), new Handler() {
			@Override
			JSONObject answer(HttpExchange exchange, JSONObject body) throws Exception {
				return login(body);
			}
		});
	}

	public static synchronized void stop() {
		forum.stop(0);
		backend.stop(0);
		forum = null;
		backend = null;
	}

	private static HttpServer serve(int port, Handler handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}

	/** Answers a call with JSON; a Refusal gives its status and message, anything else 500. */
	private abstract static class Handler implements HttpHandler {
		abstract JSONObject answer(HttpExchange exchange, JSONObject body) throws Exception;

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			int status = 200;
			byte[] out;
			try {
				if (exchange.getRequestURI().getPath().startsWith("/avatars/")) {
					Path file = Paths.get("stubs", exchange.getRequestURI().getPath()).normalize();
					if (!file.startsWith(Paths.get("stubs", "avatars")) || !Files.isRegularFile(file)) {
						throw new Refusal(404, "No such avatar");
					}
					out = Files.readAllBytes(file);
				} else {
					String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
					out = answer(exchange, text.isEmpty() ? new JSONObject() : new JSONObject(text)).toString().getBytes(StandardCharsets.UTF_8);
				}
			} catch (Exception ex) {
				status = ex instanceof Refusal ? ((Refusal) ex).status : 500;
				out = ("{\"message\":" + JSONObject.quote(ex.getMessage()) + "}").getBytes(StandardCharsets.UTF_8);
			}
			exchange.sendResponseHeaders(status, out.length);
			try (OutputStream stream = exchange.getResponseBody()) {
				stream.write(out);
			}
		}
	}

	private static final class Refusal extends Exception {
		final int status;

		Refusal(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private static JSONObject forum(HttpExchange exchange, JSONObject body) throws Exception {
		JSONObject data;
		try {
			data = new JSONObject(new String(Files.readAllBytes(forumData), StandardCharsets.UTF_8));
		} catch (IOException ex) {
			throw new Refusal(503, "Forum data unavailable: " + forumData);
		}
		JSONArray members = data.getJSONArray("members");
		switch (exchange.getRequestURI().getPath()) {
		case "/settings":
			return data.getJSONObject("settings");
		case "/signin":
			for (int i = 0; i < members.length(); i++) {
				JSONObject member = members.getJSONObject(i);
				if (member.getString("userName").equals(body.optString("userName"))
						&& member.getString("password").equals(body.optString("password"))) {
					String token = UUID.randomUUID().toString();
					sessions.put(token, member.getString("userName"));
					return new JSONObject().put("token", token);
				}
			}
			throw new Refusal(401, "Wrong user name or password");
		case "/me":
			String name = sessions.get(String.valueOf(exchange.getRequestHeaders().getFirst("X-Forum-Token")));
			for (int i = 0; name != null && i < members.length(); i++) {
				JSONObject member = members.getJSONObject(i);
				if (member.getString("userName").equals(name)) {
					member.remove("password");
					if (member.has("avatar")) {
						member.put("avatarUrl", "http://" + exchange.getRequestHeaders().getFirst("Host") + member.remove("avatar"));
					}
					return member;
				}
			}
			throw new Refusal(401, "Not signed in");
		case "/statistics":
			JSONArray threads = data.getJSONArray("threads");
			Set<String> authors = new HashSet<String>();
			int posts = 0;
			for (int i = 0; i < threads.length(); i++) {
				JSONArray thread = threads.getJSONObject(i).getJSONArray("posts");
				posts += thread.length();
				for (int j = 0; j < thread.length(); j++) {
					authors.add(thread.getJSONObject(j).getString("author"));
				}
			}
			int active = 0;
			for (int i = 0; i < members.length(); i++) {
				active += authors.contains(members.getJSONObject(i).getString("userName")) ? 1 : 0;
			}
			JSONObject statistics = new JSONObject().put("totalThreads", threads.length()).put("totalPosts", posts)
					.put("totalMembers", members.length()).put("activeMembers", active);
			JSONObject online = data.optJSONObject("online");
			if (online != null) {
				int guests = online.getInt("guests");
				statistics.put("totalOnline", online.getJSONArray("members").length() + guests).put("guestOnline", guests);
			}
			return statistics;
		default:
			throw new Refusal(404, "No such call: " + exchange.getRequestURI().getPath());
		}
	}

	/** The login backend: a Google ID token for this server, naming the request's account. */
	private static JSONObject login(JSONObject request) throws JSONException {
		JSONObject claims;
		try {
			// The whole token is read as base64url JSON claims with no signature check, unlike a
			// real Google ID token, which is a signed JWT of three dot-separated parts.
			claims = new JSONObject(new String(Base64.getUrlDecoder().decode(request.getString("idToken")), StandardCharsets.UTF_8));
		} catch (Exception ex) {
			return new JSONObject().put("status", "INVALID_TOKEN");
		}
		// The checks run in order and the first failure sets the status, so a wrong provider is
		// reported even when the audience is wrong too.
		String status = !"GOOGLE".equals(request.optString("provider")) ? "UNSUPPORTED_PROVIDER"
				: !serverClientId.equals(claims.optString("aud")) ? "WRONG_AUDIENCE"
				: !claims.optString("email").equals(request.optString("accountName")) ? "ACCOUNT_MISMATCH" : "SUCCESS";
		JSONObject result = new JSONObject().put("status", status);
		return status.equals("SUCCESS") ? result.put("token", UUID.randomUUID().toString()) : result;
	}
}
