/*
 * Makes one HTTP request per call, with a 5-second connect timeout and a 10-second read timeout.
 * It adds the forum token header when one is given, writes the JSON body, then reads the success
 * or error stream depending on the status and parses it as JSON. ForumService and Session both go
 * through it.
 */
package com.wellaren.service;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** JSON over HTTP, for the app's clients of its servers. */
public final class JsonHttp {
	/**
	 * Sends the body, if any, as JSON and answers the server's JSON reply. A refused call throws an
	 * IOException with the server's message.
	 */
	public static JSONObject call(String method, String url, JSONObject body, String token) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(10000);
		// A null token means an anonymous call.
		if (token != null) {
			connection.setRequestProperty("X-Forum-Token", token);
		}
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = connection.getResponseCode();
		String text;
		// Bodies with a status of 400 or higher are on the error stream; getInputStream would
		// throw for them.
		try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		JSONObject reply;
		try {
			reply = new JSONObject(text);
		} catch (JSONException ex) {
			// A body that isn't JSON, on success or failure alike, becomes an IOException with the
			// status and the raw text, e.g. "HTTP 502: Bad Gateway".
			throw new IOException("HTTP " + status + ": " + text);
		}
		if (status >= 400) {
			// Uses the reply's "message" field, else for example "HTTP 404".
			throw new IOException(reply.optString("message", "HTTP " + status));
		}
		return reply;
	}
}
