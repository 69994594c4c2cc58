/*
 * Stand-in for the app server (RequestPath.url): a small HTTP server on loopback that answers
 * the paths the app calls from its own store (the seed/*.json files beside this folder, plus what users add).
 * Each area registers its paths from its own class (see the list in the constructor).
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class AppServer {

	/** One path's answer: a Map, List or String made into the JSON body. */
	public interface Api {
		Object answer(Request r) throws Exception;
	}

	public final Store store;
	private final Map<String, Api> paths = new LinkedHashMap<String, Api>();
	private HttpServer http;

	public AppServer(Store store) {
		this.store = store;
	}

	public void on(String path, Api api) {
		paths.put(path, api);
	}

	/** Starts on loopback; port 0 takes a free one. */
	public static AppServer start(int port) throws IOException {
		AppServer s = new AppServer(Store.load(new File(System.getProperty("saoma.seed", "stubs/server/seed"))));
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		// each area's paths
		AccountsApi.register(s);
		ScanApi.register(s);
		ToolsApi.register(s);
		FoundApi.register(s);
		PersonalApi.register(s);
		CircleApi.register(s);
		FriendsApi.register(s);
		LettersApi.register(s);
		PublicApi.register(s);
		ChatApi.register(s);
		CarApi.register(s);
		DrunkApi.register(s);
		s.http.createContext("/", s::handle);
		s.http.start();
		s.store.baseUrl = s.url();
		return s;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			if (path.startsWith("/files/")) {
				File f = store.file(path.substring(7));
				if (f == null) {
					reply(ex, 404, "text/plain", new byte[0]);
				} else {
					reply(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
				}
				return;
			}
			Api api = paths.get(path);
			if (api == null) {
				System.out.println("stand-in: no path " + path);
				reply(ex, 404, "text/plain", new byte[0]);
				return;
			}
			Request r = Request.read(ex, this);
			Object answer;
			synchronized (store) {
				answer = api.answer(r);
			}
			String body = answer instanceof String ? (String) answer
					: new GsonBuilder().serializeNulls().create().toJson(answer);
			reply(ex, 200, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			b.write(buf, 0, n);
		}
		return b.toByteArray();
	}

	static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	/** java -cp ... stubserver.AppServer [port]: serves until stopped. */
	public static void main(String[] args) throws Exception {
		AppServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("app-server stand-in on " + s.url());
	}
}
