/*
 * Part of the backend replacement (see Backend): its store. It starts from one data file of reference data
 * (backend-data.json beside this class) and keeps in memory what the app sends.
 */
package cn.evdevan.gxy.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

	/** The reference data, as the data file holds it. */
	public final JsonObject data;
	private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private long lastId = 1000;

	Store(JsonObject data) {
		this.data = data;
	}

	public static Store load() {
		try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("backend-data.json"), StandardCharsets.UTF_8)) {
			return new Store(Backend.GSON.fromJson(in, JsonObject.class));
		} catch (Exception e) {
			throw new IllegalStateException("backend-data.json", e);
		}
	}

	/** A table of rows; on first use it holds the data file's array of that name, if any. */
	public List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<>();
			JsonElement e = data.get(name);
			if (e != null && e.isJsonArray()) {
				List<Map<String, Object>> rows = Backend.GSON.fromJson(e, new TypeToken<List<Map<String, Object>>>() {
				}.getType());
				t.addAll(rows);
			}
			tables.put(name, t);
		}
		return t;
	}

	/** The first row of the table whose column equals the value (compared as text), or null. */
	public Map<String, Object> find(String table, String column, Object value) {
		for (Map<String, Object> row : table(table)) {
			if (same(row.get(column), value)) {
				return row;
			}
		}
		return null;
	}

	/** Every row of the table whose column equals the value (compared as text). */
	public List<Map<String, Object>> where(String table, String column, Object value) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> row : table(table)) {
			if (same(row.get(column), value)) {
				out.add(row);
			}
		}
		return out;
	}

	/** Numbers from the data file come back from Gson as doubles: 7.0 and "7" are the same value. */
	public static boolean same(Object a, Object b) {
		return a != null && b != null && text(a).equals(text(b));
	}

	public static String text(Object o) {
		if (o instanceof Double && (Double) o == Math.rint((Double) o)) {
			return String.valueOf(((Double) o).longValue());
		}
		return o == null ? "" : String.valueOf(o);
	}

	/** The caller's account: by its "token" parameter, else by the first user id parameter it sends; or null. */
	public Map<String, Object> account(Backend.Req r) {
		String token = r.p("token");
		if (!token.isEmpty()) {
			Map<String, Object> a = find("accounts", "token", token);
			if (a != null) {
				return a;
			}
		}
		for (String name : new String[]{"uid", "userid", "user_id", "userId", "id", "memberid", "member", "ui_id"}) {
			String v = r.p(name);
			if (!v.isEmpty()) {
				Map<String, Object> a = find("accounts", "uid", v);
				if (a != null) {
					return a;
				}
			}
		}
		return null;
	}

	/** The answer most endpoints give: {code, description, result} (the codes are text, as the app compares them). */
	public static Map<String, Object> reply(String code, String description, Object result) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("code", code);
		m.put("description", description);
		m.put("result", result);
		return m;
	}

	/** 32 lower-case hex digits, as the app's MD5Util gives them. */
	public static String md5(String s) {
		try {
			byte[] d = java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The current time in the given pattern, e.g. "yyyy-MM-dd HH:mm". */
	public static String now(String pattern) {
		return new java.text.SimpleDateFormat(pattern, java.util.Locale.CHINA).format(new java.util.Date());
	}

	/** Keeps an uploaded image (Base64 as the app sends it) under the directory; its path, or null when it isn't an image. */
	public String keepImage(String base64, String dir) {
		byte[] img;
		try {
			img = java.util.Base64.getDecoder().decode(base64.trim().replace(' ', '+').replaceAll("[\\r\\n]", ""));
		} catch (IllegalArgumentException e) {
			return null;
		}
		boolean png = img.length > 8 && img[0] == (byte) 0x89 && img[1] == 'P' && img[2] == 'N' && img[3] == 'G';
		boolean jpg = img.length > 3 && img[0] == (byte) 0xff && img[1] == (byte) 0xd8;
		boolean gif = img.length > 6 && img[0] == 'G' && img[1] == 'I' && img[2] == 'F';
		boolean webp = img.length > 12 && img[0] == 'R' && img[1] == 'I' && img[8] == 'W' && img[9] == 'E';
		if (!png && !jpg && !gif && !webp) {
			return null;
		}
		String path = dir + "/" + nextId() + (png ? ".png" : jpg ? ".jpg" : gif ? ".gif" : ".webp");
		putFile(path, img);
		return path;
	}

	/** The full URL the app loads a kept file from (any host reaches this replacement through the proxy). */
	public static String url(String path) {
		return "http://203.0.113.10:8080" + path;
	}

	/** A whole number from a row (the data file's numbers arrive as doubles, what the app sends as text); 0 when not one. */
	public static long number(Object o) {
		try {
			return (long) Double.parseDouble(text(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** An amount of money from a row, e.g. "30.00"; zero when not one. */
	public static java.math.BigDecimal money(Object o) {
		try {
			return new java.math.BigDecimal(text(o).trim()).setScale(2, java.math.RoundingMode.HALF_UP);
		} catch (NumberFormatException e) {
			return java.math.BigDecimal.ZERO.setScale(2);
		}
	}

	/** One page (1-based) of the rows. */
	public static <T> List<T> page(List<T> rows, int page, int size) {
		int from = Math.max(0, (page - 1) * size);
		return from >= rows.size() ? new ArrayList<T>() : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
	}

	public synchronized String nextId() {
		return String.valueOf(++lastId);
	}

	/** Keeps a file (an upload) to be served back at the path. */
	public void putFile(String path, byte[] content) {
		files.put(path, content);
	}

	/** A kept file, or one shipped under files/ (placeholder images and pages), or null. */
	public byte[] file(String path) {
		byte[] f = files.get(path);
		if (f == null && path.startsWith("/") && Store.class.getResource("files" + path) != null) {
			try (java.io.InputStream in = Store.class.getResourceAsStream("files" + path)) {
				java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; ) {
					bos.write(buf, 0, n);
				}
				f = bos.toByteArray();
			} catch (java.io.IOException e) {
				return null;
			}
		}
		return f;
	}
}
