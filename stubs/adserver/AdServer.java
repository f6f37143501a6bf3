package adserver;

import android.content.Context;

import com.ad.android.sdk.a.f.SystemUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the ad server, whose host can't be had: a small HTTP server on loopback, at the
 * port of the address that the manifest's meta-data "AD_SERVER" names. It serves pages of the ads
 * in ads.json beside this file, an ad for an id, and their icons, screenshots and app files from
 * this folder (each app file's md5 computed from the file); it keeps each account's coins, spends
 * them, and credits a reported install of an ad's app once.
 *
 * GET /ads?page=&size=, /ad?pid=, /score?account=, /subScore?account=&value=,
 * /cpa?account=&package=, /files/NAME.
 */
public class AdServer implements HttpHandler {
	private final File dir;
	private final String base;
	private final JSONArray ads;
	private final Map<String, Integer> coins = new HashMap<String, Integer>();
	private final Set<String> credited = new HashSet<String>();

	private AdServer(File dir, String base) throws IOException, JSONException {
		this.dir = dir;
		this.base = base;
		ads = new JSONArray(new String(Files.readAllBytes(new File(dir, "ads.json").toPath()), "UTF-8"));
	}

	/** Starts the server on this machine, unless one already serves that port. */
	public static void start(Context context, File dir) throws Exception {
		String base = SystemUtil.getMetaData(context).getString("AD_SERVER");
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
					URI.create(base).getPort()), 0);
			http.createContext("/", new AdServer(dir, base));
			http.start();
		} catch (BindException alreadyServing) {
		}
	}

	public void handle(HttpExchange exchange) throws IOException {
		byte[] body;
		int status = 200;
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/files/"))
				body = Files.readAllBytes(new File(dir, new File(path).getName()).toPath());
			else
				body = answer(path, query(exchange.getRequestURI().getRawQuery())).toString().getBytes("UTF-8");
		} catch (Exception e) {
			status = 404;
			body = String.valueOf(e).getBytes("UTF-8");
		}
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private synchronized JSONObject answer(String path, Map<String, String> query) throws Exception {
		String account = query.get("account");
		int balance = coins.containsKey(account) ? coins.get(account) : 0;
		JSONObject answer = new JSONObject();
		if (path.equals("/ads")) {
			int size = Integer.parseInt(query.get("size"));
			int from = (Integer.parseInt(query.get("page")) - 1) * size;
			JSONArray page = new JSONArray();
			for (int i = from; i < Math.min(from + size, ads.length()); i++)
				page.put(ad(i));
			return answer.put("ads", page).put("hasNext", from + size < ads.length());
		} else if (path.equals("/ad")) {
			return ad(Math.abs(query.get("pid").hashCode()) % ads.length());
		} else if (path.equals("/subScore")) {
			int value = Integer.parseInt(query.get("value"));
			if (value < 0 || value > balance)
				return answer.put("error", "金币不足");
			balance -= value;
		} else if (path.equals("/cpa")) {
			for (int i = 0; i < ads.length(); i++)
				if (ads.getJSONObject(i).getString("package").equals(query.get("package"))
						&& credited.add(account + "|" + query.get("package")))
					balance += ads.getJSONObject(i).getInt("reward");
		} else if (!path.equals("/score")) {
			throw new IOException("no such path " + path);
		}
		coins.put(account, balance);
		return answer.put("score", balance);
	}

	/** An ad with its files' URLs and its app file's md5. */
	private JSONObject ad(int index) throws Exception {
		JSONObject ad = new JSONObject(ads.getJSONObject(index).toString());
		String[] screenshots = ad.getString("screenshots").split(",", -1);
		for (int i = 0; i < screenshots.length; i++)
			screenshots[i] = screenshots[i].isEmpty() ? "" : url(screenshots[i]);
		byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(new File(dir, ad.getString("file")).toPath()));
		StringBuilder md5 = new StringBuilder();
		for (byte b : digest)
			md5.append(String.format("%02x", b & 0xff));
		return ad.put("icon", url(ad.getString("icon"))).put("screenshots", String.join(",", screenshots)).put("url", url(ad.getString("file")))
				.put("md5", md5.toString());
	}

	private String url(String file) {
		return base + "/files/" + file;
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return query;
	}
}
