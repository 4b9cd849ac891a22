package stub.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The small JSON reader and writer of the backend stand-in. Objects are read into LinkedHashMap,
 * arrays into ArrayList, whole numbers into Long, other numbers into Double, so that the stand-in
 * runs with plain java and no library.
 */
public final class Json {

	private final String text;
	private int pos;

	private Json(String text) {
		this.text = text;
	}

	/**
	 * Reads one JSON value; throws IllegalArgumentException on bad text.
	 */
	public static Object parse(String text) {
		Json json = new Json(text);
		json.skip();
		Object value = json.value();
		json.skip();
		if (json.pos < text.length())
			throw new IllegalArgumentException("trailing text at " + json.pos);
		return value;
	}

	/**
	 * Reads a JSON object, or gives an empty map when the text is empty, not JSON or not an object.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> object(String text) {
		try {
			Object value = parse(text);
			if (value instanceof Map)
				return (Map<String, Object>) value;
		} catch (RuntimeException e) {
			// not an object: the caller sees no fields
		}
		return new LinkedHashMap<>();
	}

	private Object value() {
		if (pos >= text.length())
			throw new IllegalArgumentException("unexpected end");
		char c = text.charAt(pos);
		if (c == '{') {
			Map<String, Object> map = new LinkedHashMap<>();
			pos++;
			skip();
			if (peek('}'))
				return map;
			do {
				skip();
				String key = string();
				skip();
				expect(':');
				skip();
				map.put(key, value());
				skip();
			} while (peek(','));
			expect('}');
			return map;
		}
		if (c == '[') {
			List<Object> list = new ArrayList<>();
			pos++;
			skip();
			if (peek(']'))
				return list;
			do {
				skip();
				list.add(value());
				skip();
			} while (peek(','));
			expect(']');
			return list;
		}
		if (c == '"')
			return string();
		if (text.startsWith("true", pos)) {
			pos += 4;
			return Boolean.TRUE;
		}
		if (text.startsWith("false", pos)) {
			pos += 5;
			return Boolean.FALSE;
		}
		if (text.startsWith("null", pos)) {
			pos += 4;
			return null;
		}
		int start = pos;
		// Any run of these characters goes to Long.valueOf or Double.valueOf, so text that JSON
		// forbids, such as +5, .5, 1. or 007 (read as Long 7), is accepted here, where a JSON
		// parser rejects it.
		while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0)
			pos++;
		String number = text.substring(start, pos);
		if (number.isEmpty())
			throw new IllegalArgumentException("bad value at " + start);
		if (number.matches("-?\\d{1,18}"))
			return Long.valueOf(number);
		return Double.valueOf(number);
	}

	private String string() {
		expect('"');
		StringBuilder sb = new StringBuilder();
		while (true) {
			char c = text.charAt(pos++);
			if (c == '"')
				return sb.toString();
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			char e = text.charAt(pos++);
			switch (e) {
			case 'n': sb.append('\n'); break;
			case 't': sb.append('\t'); break;
			case 'r': sb.append('\r'); break;
			case 'b': sb.append('\b'); break;
			case 'f': sb.append('\f'); break;
			case 'u':
				sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
				pos += 4;
				break;
			default: sb.append(e);
			}
		}
	}

	private void skip() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
	}

	private boolean peek(char c) {
		if (pos < text.length() && text.charAt(pos) == c) {
			pos++;
			return true;
		}
		return false;
	}

	private void expect(char c) {
		if (!peek(c))
			throw new IllegalArgumentException("expected " + c + " at " + pos);
	}

	/**
	 * Writes a value of maps, lists, strings, numbers, booleans and nulls as compact JSON.
	 */
	public static String write(Object value) {
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object value) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				if (!first)
					sb.append(',');
				first = false;
				quote(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (value instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object o : (List<?>) value) {
				if (!first)
					sb.append(',');
				first = false;
				write(sb, o);
			}
			sb.append(']');
		} else if (value instanceof Number || value instanceof Boolean) {
			sb.append(value);
		} else {
			quote(sb, value.toString());
		}
	}

	private static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20)
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
		}
		sb.append('"');
	}
}
