package stub.backend;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One call to the backend stand-in: method, path segments after the service prefix, query, body
 * fields, the uploaded file, the token and its account.
 */
final class Req {

	/** Returned by an API class that has no route for the request. */
	static final Object NO_ROUTE = new Object();

	final String method;
	final List<String> seg;
	final Map<String, String> query = new LinkedHashMap<>();
	final Map<String, List<String>> queryAll = new LinkedHashMap<>();
	Map<String, Object> body = new LinkedHashMap<>();
	Map<String, Object> account;
	/** The token of the call (REST: its Authorization header). */
	String token;
	byte[] file;
	String fileName;
	/** The path parts that the last matching pattern captured with # or *. */
	final List<String> arg = new ArrayList<>();

	Req(String method, List<String> seg, String rawQuery) {
		this.method = method;
		this.seg = seg;
		if (rawQuery == null)
			return;
		for (String pair : rawQuery.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String key = decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
			query.putIfAbsent(key, value);
			queryAll.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException | UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * True when the method and the path match the pattern, e.g. "patient/#/family": # stands
	 * for one number, * for one segment of any kind; both are kept in arg.
	 */
	boolean is(String method, String pattern) {
		if (!this.method.equals(method))
			return false;
		String[] p = pattern.split("/");
		if (p.length != seg.size())
			return false;
		List<String> found = new ArrayList<>();
		for (int i = 0; i < p.length; i++) {
			String s = seg.get(i);
			if (p[i].equals("*") || (p[i].equals("#") && s.matches("-?\\d+")))
				found.add(s);
			else if (!p[i].equals(s))
				return false;
		}
		arg.clear();
		arg.addAll(found);
		return true;
	}

	long argLong(int i) {
		return Long.parseLong(arg.get(i));
	}

	/** A query value, or "" when it is absent or the app sent the text null. */
	String q(String key) {
		String v = query.get(key);
		return v == null || v.equals("null") ? "" : v.trim();
	}

	String s(String key) {
		return Store.str(body.get(key));
	}

	long l(String key) {
		return Store.lng(body.get(key));
	}

	@SuppressWarnings("unchecked")
	List<Map<String, Object>> list(String key) {
		Object v = body.get(key);
		if (v instanceof String)
			v = parseOrNull((String) v);
		List<Map<String, Object>> out = new ArrayList<>();
		if (v instanceof List)
			for (Object o : (List<Object>) v)
				if (o instanceof Map)
					out.add((Map<String, Object>) o);
		return out;
	}

	private static Object parseOrNull(String s) {
		try {
			return Json.parse(s);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
