/* Stand-in app server: its in-memory store, tables of rows started from seed.json, and uploaded files. */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

public class Store {

	private final Map<String, List<Map<String, Object>>> tables;
	private final Map<String, Long> nextIds = new HashMap<String, Long>();
	private final File files;
	String baseUrl = "";

	private Store(Map<String, List<Map<String, Object>>> tables) throws IOException {
		this.tables = tables;
		this.files = Files.createTempDirectory("stand-in-files").toFile();
	}

	/** Reads every table of every .json file in the seed folder. */
	static Store load(File seedDir) throws IOException {
		Map<String, List<Map<String, Object>>> t = new LinkedHashMap<String, List<Map<String, Object>>>();
		Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
		File[] seeds = seedDir.listFiles((d, n) -> n.endsWith(".json"));
		java.util.Arrays.sort(seeds == null ? new File[0] : seeds);
		for (File seed : seeds == null ? new File[0] : seeds) {
			try (Reader in = Files.newBufferedReader(seed.toPath(), StandardCharsets.UTF_8)) {
				Map<String, List<Map<String, Object>>> part = gson.fromJson(in,
						new TypeToken<LinkedHashMap<String, List<LinkedHashMap<String, Object>>>>() {}.getType());
				part.forEach((k, v) -> t.computeIfAbsent(k, x -> new ArrayList<Map<String, Object>>()).addAll(v));
			}
		}
		return new Store(t);
	}

	public static Map<String, Object> row(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	public List<Map<String, Object>> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<Map<String, Object>>());
	}

	/** Adds the row, giving it the table's next "id" when it has none. */
	public Map<String, Object> insert(String table, Map<String, Object> row) {
		List<Map<String, Object>> rows = table(table);
		if (!row.containsKey("id")) {
			long next = nextIds.getOrDefault(table, 0L);
			for (Map<String, Object> r : rows) {
				next = Math.max(next, toLong(r.get("id")));
			}
			row.put("id", next + 1);
			nextIds.put(table, next + 1);
		}
		rows.add(row);
		return row;
	}

	public List<Map<String, Object>> where(String table, String key, Object value) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : table(table)) {
			if (same(r.get(key), value)) {
				out.add(r);
			}
		}
		return out;
	}

	public Map<String, Object> find(String table, String key, Object value) {
		List<Map<String, Object>> rows = where(table, key, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public static boolean same(Object a, Object b) {
		return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
	}

	/** A row's value as the app reads it: "" when missing, a whole number without ".0". */
	public static String str(Map<String, Object> row, String key) {
		Object v = row == null ? null : row.get(key);
		if (v instanceof Double && (Double) v == Math.rint((Double) v)) {
			return String.valueOf(((Double) v).longValue());
		}
		return v == null ? "" : String.valueOf(v);
	}

	public static long toLong(Object o) {
		try {
			return o == null ? 0 : (o instanceof Number ? ((Number) o).longValue() : Long.parseLong(String.valueOf(o).trim()));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The page'th slice (from 1) of pageSize rows. */
	public static <T> List<T> page(List<T> rows, int page, int pageSize) {
		int from = Math.max(0, (page - 1) * pageSize);
		return from >= rows.size() ? new ArrayList<T>() : new ArrayList<T>(rows.subList(from, Math.min(rows.size(), from + pageSize)));
	}

	/** Keeps an upload and returns the URL it is served under. */
	public String saveFile(String name, byte[] data) throws IOException {
		String stored = System.nanoTime() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
		Files.write(new File(files, stored).toPath(), data);
		return baseUrl + "/files/" + stored;
	}

	File file(String stored) {
		File f = new File(files, stored.replace("/", ""));
		return f.isFile() ? f : null;
	}
}
