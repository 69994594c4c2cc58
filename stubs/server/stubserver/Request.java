/* Stand-in app server: one POST's fields and uploaded files (form-urlencoded or multipart). */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

public class Request {

	public final Map<String, String> params = new LinkedHashMap<String, String>();
	/** Uploaded files as URLs the stand-in serves them under, in the order sent. */
	public final List<String> files = new ArrayList<String>();
	public final Map<String, String> fileFields = new LinkedHashMap<String, String>();

	public String param(String name) {
		return params.get(name);
	}

	public String param(String name, String def) {
		String v = params.get(name);
		return v == null || v.isEmpty() ? def : v;
	}

	public int intParam(String name, int def) {
		try {
			return Integer.parseInt(params.get(name).trim());
		} catch (Exception e) {
			return def;
		}
	}

	static Request read(HttpExchange ex, AppServer server) throws IOException {
		Request r = new Request();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			r.form(query);
		}
		byte[] body = AppServer.readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/")) {
			String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
			r.multipart(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), server.store);
		} else {
			r.form(new String(body, StandardCharsets.UTF_8));
		}
		return r;
	}

	private void form(String s) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			params.put(AppServer.decode(eq < 0 ? pair : pair.substring(0, eq)),
					eq < 0 ? "" : AppServer.decode(pair.substring(eq + 1)));
		}
	}

	private void multipart(byte[] body, byte[] boundary, Store store) throws IOException {
		int at = indexOf(body, boundary, 0);
		while (at >= 0) {
			int start = at + boundary.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, boundary, headEnd);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = attr(head, "name");
			String fileName = attr(head, "filename");
			if (fileName != null) {
				String url = store.saveFile(fileName, data);
				files.add(url);
				fileFields.put(name, url);
			} else if (name != null) {
				String charset = head.toLowerCase().contains("charset=iso-8859-1") ? "ISO-8859-1" : "UTF-8";
				params.put(name, new String(data, charset));
			}
			at = next;
		}
	}

	private static String attr(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?<![A-Za-z])" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
