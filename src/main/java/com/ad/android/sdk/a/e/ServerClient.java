package com.ad.android.sdk.a.e;

import android.content.Context;

import com.ad.android.sdk.a.f.SystemUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** HTTP to the ad server, whose address is the manifest's meta-data "AD_SERVER". */
public class ServerClient {
	public static final int PAGESIZE = 10;
	private static ServerClient instance;
	private final String server;

	private ServerClient(Context context) {
		// Read once, at the first getInstance. Later meta-data changes are not seen.
		server = SystemUtil.getMetaData(context).getString("AD_SERVER");
	}

	public static synchronized ServerClient getInstance(Context context) {
		if (instance == null)
			instance = new ServerClient(context);
		return instance;
	}

	/** An input stream over a URL, from the byte at offset on. */
	public InputStream open(String url, long offset) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Each timeout is 10 s, for connecting and for each read, not for the whole transfer.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		// With offset 0 no Range header is sent. A server that ignores Range answers 200 with the
		// whole body from byte 0.
		if (offset > 0)
			connection.setRequestProperty("Range", "bytes=" + offset + "-");
		// Codes of 400 and up throw. Other codes return the body stream.
		if (connection.getResponseCode() >= 400)
			throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
		return connection.getInputStream();
	}

	/** The ad server's JSON answer to a path with its query. */
	public JSONObject getJson(String path) throws IOException, JSONException {
		// path must start with "/" and carry its own query string.
		InputStream in = open(server + path, 0L);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// read into a non-empty buffer returns at least one byte, or -1 at the end, so > 0 stops
		// only at the end.
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
		in.close();
		// Decoded as UTF-8 whatever charset the server declares.
		return new JSONObject(out.toString("UTF-8"));
	}
}
