package stub.backend;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * What the backend stand-in keeps: one JSON-shaped tree (db) that starts as a copy of the seed
 * file and holds accounts, tokens, OTPs, family members, records, care team, appointments, MRNs,
 * payments and the master tables. Keys that start with "_" are kept but never sent to the app.
 * Every call runs under the lock of this object; with a data file the tree is written after each
 * call and read again on the next start.
 */
public class Store {

	/** The date format of the app: 05 Mar, 2016 10:15:00 AM. */
	public static final DateTimeFormatter APP_DATE = new DateTimeFormatterBuilder().parseCaseInsensitive()
			.appendPattern("dd MMM, yyyy hh:mm:ss a").toFormatter(Locale.ENGLISH);

	/** Thrown to refuse a call; code becomes the msgToClient of the reply. */
	public static final class Refused extends RuntimeException {
		private static final long serialVersionUID = 1L;
		public final String code;

		Refused(String code) {
			super(code);
			this.code = code;
		}
	}

	public final Map<String, Object> db;
	private final Path dataFile;
	private final SecureRandom random = new SecureRandom();

	public Store(Map<String, Object> db, Path dataFile) {
		this.db = db;
		this.dataFile = dataFile;
	}

	/**
	 * The data file when it exists, else the seed: the class path resource stub/backend/seed.json,
	 * else the file named by the system property backend.seed, else stubs/backend/stub/backend/seed.json.
	 */
	public static Store open(Path dataFile) throws IOException {
		if (dataFile != null && Files.exists(dataFile))
			return new Store(Json.object(Files.readString(dataFile)), dataFile);
		String seed;
		try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
			if (in != null)
				seed = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			else
				seed = Files.readString(Paths.get(System.getProperty("backend.seed", "stubs/backend/stub/backend/seed.json")));
		}
		Store store = new Store(Json.object(seed), dataFile);
		store.db.putIfAbsent("tablesUpdated", now());
		return store;
	}

	static Refused refuse(String code) {
		return new Refused(code);
	}

	/** Writes the tree to the data file, when there is one. */
	synchronized void save() {
		if (dataFile == null)
			return;
		try {
			Files.writeString(dataFile, Json.write(db));
		} catch (IOException e) {
			System.err.println("backend: cannot save " + dataFile + ": " + e);
		}
	}

	// ----- plain values -----

	public static String str(Object v) {
		if (v == null)
			return "";
		if (v instanceof Double && ((Double) v) == Math.rint((Double) v) && !((Double) v).isInfinite())
			return String.valueOf(((Double) v).longValue());
		return v.toString();
	}

	public static long lng(Object v) {
		try {
			return v instanceof Number ? ((Number) v).longValue() : (long) Double.parseDouble(str(v).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static boolean bool(Object v) {
		String s = str(v);
		return s.equalsIgnoreCase("true") || s.equals("1");
	}

	public static boolean same(Object a, Object b) {
		return a != null && b != null && str(a).equals(str(b));
	}

	public static String now() {
		return LocalDateTime.now().format(APP_DATE);
	}

	/** Parses the app's date format; null when the text is not in it. */
	public static LocalDateTime date(String s) {
		try {
			return LocalDateTime.parse(s.trim(), APP_DATE);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** A copy without the keys that start with "_" and without null values. */
	public static Map<String, Object> pub(Map<String, Object> row) {
		Map<String, Object> out = new LinkedHashMap<>();
		for (Map.Entry<String, Object> e : row.entrySet())
			if (!e.getKey().startsWith("_") && e.getValue() != null)
				out.put(e.getKey(), e.getValue());
		return out;
	}

	public static List<Object> pub(List<Map<String, Object>> rows) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> r : rows)
			out.add(pub(r));
		return out;
	}

	public static Map<String, Object> obj(Object... keyValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keyValues.length; i += 2)
			if (keyValues[i + 1] != null)
				m.put((String) keyValues[i], keyValues[i + 1]);
		return m;
	}

	// ----- the tree -----

	@SuppressWarnings("unchecked")
	public synchronized List<Map<String, Object>> list(String key) {
		return (List<Map<String, Object>>) db.computeIfAbsent(key, k -> new ArrayList<>());
	}

	@SuppressWarnings("unchecked")
	public synchronized Map<String, Object> map(String key) {
		return (Map<String, Object>) db.computeIfAbsent(key, k -> new LinkedHashMap<>());
	}

	/** The kept rows of one record object (visit_history, medication...). */
	@SuppressWarnings("unchecked")
	public synchronized List<Map<String, Object>> records(String object) {
		return (List<Map<String, Object>>) map("records").computeIfAbsent(object, k -> new ArrayList<>());
	}

	/** The first row of the list whose field has the value, or null. */
	public Map<String, Object> find(String listKey, String field, Object value) {
		return find(list(listKey), field, value);
	}

	public static Map<String, Object> find(List<Map<String, Object>> rows, String field, Object value) {
		for (Map<String, Object> r : rows)
			if (same(r.get(field), value))
				return r;
		return null;
	}

	public synchronized long nextId() {
		long id = lng(db.getOrDefault("seq", 1000L));
		db.put("seq", id + 1);
		return id;
	}

	/** A new random code of the given number of digits. */
	String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append(random.nextInt(10));
		return sb.toString();
	}

	String token() {
		byte[] b = new byte[24];
		random.nextBytes(b);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
	}

	// ----- files -----

	public void putFile(String kind, Object id, byte[] data) {
		map("files").put(kind + ":" + str(id), Base64.getEncoder().encodeToString(data));
	}

	public byte[] file(String kind, Object id) {
		Object v = map("files").get(kind + ":" + str(id));
		return v == null ? null : Base64.getDecoder().decode(str(v));
	}

	// ----- accounts and members -----

	/** The account that the token was given to, or null. */
	public Map<String, Object> account(String token) {
		if (token == null || token.isEmpty())
			return null;
		Object userId = map("tokens").get(token);
		return userId == null ? null : find("accounts", "userId", userId);
	}

	public Map<String, Object> member(long patientId) {
		return find("members", "patientId", patientId);
	}

	public Map<String, Object> memberByPerson(long personId) {
		return find("members", "personId", personId);
	}

	/** The family of the account: its members, the account holder (relationshipId 0) first. */
	public List<Map<String, Object>> family(Map<String, Object> account) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> m : list("members"))
			if (same(m.get("_userId"), account.get("userId")))
				out.add(lng(m.get("relationshipId")) == 0 ? 0 : out.size(), m);
		return out;
	}

	/** The member of the account with this patient id; refuses 1401 for any other patient. */
	public Map<String, Object> ownMember(Map<String, Object> account, long patientId) {
		Map<String, Object> m = member(patientId);
		if (m == null)
			throw refuse("1763");
		if (!same(m.get("_userId"), account.get("userId")))
			throw refuse("1401");
		return m;
	}

	public Map<String, Object> ownPerson(Map<String, Object> account, long personId) {
		Map<String, Object> m = memberByPerson(personId);
		if (m == null)
			throw refuse("1763");
		if (!same(m.get("_userId"), account.get("userId")))
			throw refuse("1401");
		return m;
	}

	/** Links a hospital MRN (EXMRN, FCARE_MRN...) of the account to the patient. */
	public void linkMrn(long patientId, String mrn, String accountCode, String type) {
		list("mrns").add(obj("patientId", patientId, "identifierValue", mrn, "assigningAuthority", accountCode,
				"type", type, "registeredOn", now(), "lastTimestamp", now()));
	}

	// ----- master tables -----

	/** The rows of a master table as column maps. */
	public List<Map<String, String>> rows(String table) {
		return rows(table, null);
	}

	/**
	 * The rows of a master table changed after the time (all of them for null) as column maps. A
	 * row may hold one value after its columns, the time it changed (putRow); the others date from
	 * the seed's tablesUpdated.
	 */
	@SuppressWarnings("unchecked")
	public synchronized List<Map<String, String>> rows(String table, LocalDateTime since) {
		List<Map<String, String>> out = new ArrayList<>();
		Map<String, Object> t = (Map<String, Object>) map("tables").get(table);
		if (t == null)
			return out;
		List<Object> cols = (List<Object>) t.get("columns");
		for (Object r : (List<Object>) t.get("rows")) {
			List<Object> values = (List<Object>) r;
			if (since != null && !since.isBefore(changed(values, cols.size())))
				continue;
			Map<String, String> row = new LinkedHashMap<>();
			for (int i = 0; i < cols.size(); i++)
				row.put(str(cols.get(i)), i < values.size() ? str(values.get(i)) : "");
			out.add(row);
		}
		return out;
	}

	private LocalDateTime changed(List<Object> values, int columns) {
		LocalDateTime at = date(str(values.size() > columns ? values.get(columns) : db.get("tablesUpdated")));
		return at == null ? LocalDateTime.MIN : at;
	}

	/** When a master table last changed: the time of its newest row. */
	@SuppressWarnings("unchecked")
	public synchronized LocalDateTime changed(String table) {
		LocalDateTime last = changed(List.of(), 0);
		Map<String, Object> t = (Map<String, Object>) map("tables").get(table);
		for (Object r : t == null ? List.of() : (List<Object>) t.get("rows")) {
			LocalDateTime at = changed((List<Object>) r, ((List<Object>) t.get("columns")).size());
			last = at.isAfter(last) ? at : last;
		}
		return last;
	}

	/**
	 * Puts a row, one value a column, into a master table in place of the row with the same first
	 * value, stamped now, so that the next table download sends it and no row that did not change.
	 */
	@SuppressWarnings("unchecked")
	public synchronized void putRow(String table, String... values) {
		List<Object> rows = (List<Object>) ((Map<String, Object>) map("tables").get(table)).get("rows");
		rows.removeIf(r -> same(((List<Object>) r).get(0), values[0]));
		List<Object> row = new ArrayList<>(Arrays.asList(values));
		row.add(now());
		rows.add(row);
	}

	public Map<String, String> row(String table, String column, Object value) {
		for (Map<String, String> r : rows(table))
			if (same(r.get(column), value))
				return r;
		return null;
	}

	/** The Mlov id of a code within a value list (MlovType), or "" when there is none. */
	public String mlovId(String type, String code) {
		Map<String, String> t = row("MlovType", "mlov_type", type);
		if (t != null)
			for (Map<String, String> r : rows("Mlov"))
				if (same(r.get("mlov_type_id"), t.get("mlov_type_id")) && r.get("code").equalsIgnoreCase(code))
					return r.get("mlov_id");
		return "";
	}

	public String mlovValue(Object mlovId) {
		Map<String, String> r = row("Mlov", "mlov_id", mlovId);
		return r == null ? "" : r.get("value");
	}

	public String mlovCode(Object mlovId) {
		Map<String, String> r = row("Mlov", "mlov_id", mlovId);
		return r == null ? "" : r.get("code");
	}

	/** An AccountConfiguration value: the account's own row, else the row without account. */
	public String config(String code, Object accountId) {
		String global = "";
		for (Map<String, String> r : rows("AccountConfiguration")) {
			if (!r.get("code").equals(code) || bool(r.get("isDeleted")))
				continue;
			if (same(r.get("account_id"), accountId))
				return r.get("value");
			if (r.get("account_id").isEmpty())
				global = r.get("value");
		}
		return global;
	}
}
