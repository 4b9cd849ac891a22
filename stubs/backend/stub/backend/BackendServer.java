package stub.backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

/**
 * A stand-in for the app's backend, which cannot be had: a small HTTP server on the loopback
 * address that serves the URL families that the app calls (REST under /XtrWS/services, the
 * legacy modules /XtrWS/ClientAccess, AccountSetup, PatientApp and PlanWrite, binary downloads
 * and the master table download), answers with the envelope {msgToClient, reply}, and does the
 * work from what its Store keeps. Start it with
 * {@code java -cp target/test-classes stub.backend.BackendServer 8080 [data file]}, or from a test
 * with {@link #start(int)} (port 0 takes a free one).
 */
public class BackendServer {

	/** Status strings; the app's string resources of the same names hold the same values. */
	public static final String SUCCESS = "success";
	public static final String SESSION_TIMED_OUT = "sessionTimedOut";
	public static final String DUPLICATE = "successwithduplicateentry";
	/** The value of the app's string resource otp_doesNot_Match_Errorcode. */
	public static final String OTP_MISMATCH = "1720";

	/** First path segments of the REST family; any other first segment is a version (v1...). */
	private static final Set<String> TOP = new HashSet<>(Arrays.asList("user", "push_device", "person", "patient",
			"enterprise", "account", "location", "vendor", "medication", "diagnosis", "radiology", "lab_tests", "labtest",
			"generate_hash", "transaction", "doctor", "document", "file", "external", "schedule", "app_update_details"));

	private final Store store;
	private final HttpServer http;
	/** The same routes over https (Tls), for the app's fetches that take https only. */
	private final HttpsServer https;
	private final ExecutorService pool = Executors.newFixedThreadPool(4);
	private final List<Api> apis = new ArrayList<>();
	private final BookingApi booking;
	private final AccountApi account;

	/** One group of routes; answers Req.NO_ROUTE for a request that is not its own. */
	interface Api {
		Object call(Req r) throws IOException;
	}

	private BackendServer(int port, Store store) throws IOException {
		this.store = store;
		apis.add(account = new AccountApi(store, this::local));
		apis.add(booking = new BookingApi(store));
		apis.add(new RecordApi(store));
		apis.add(new MasterApi(store));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
		try {
			https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			https.setHttpsConfigurator(Tls.configurator());
		} catch (Exception e) {
			throw new IOException(e);
		}
		https.createContext("/", this::handle);
		https.setExecutor(pool);
		https.start();
	}

	/**
	 * Puts the https address in place of {https} in what is sent (master tables, news, pages), and
	 * the http address in place of {http} (mailed links).
	 */
	private String local(String text) {
		return text.replace("{https}", "https://127.0.0.1:" + https.getAddress().getPort() + "/").replace("{http}",
				"http://127.0.0.1:" + http.getAddress().getPort() + "/");
	}

	/** Starts on the loopback port (0 = a free one) with the seed data. */
	public static BackendServer start(int port) throws IOException {
		return start(port, Store.open(null));
	}

	public static BackendServer start(int port, Store store) throws IOException {
		return new BackendServer(port, store);
	}

	/** The port of the same routes over https. */
	public int getHttpsPort() {
		return https.getAddress().getPort();
	}

	/** The bound port. */
	public int getPort() {
		return http.getAddress().getPort();
	}

	/** What the server keeps, for tests to read or change. */
	public Store getStore() {
		return store;
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path dataFile = args.length > 1 ? Paths.get(args[1]) : null;
		BackendServer server = start(port, Store.open(dataFile));
		System.out.println("backend stand-in on http://127.0.0.1:" + server.getPort() + "/ and https://127.0.0.1:"
				+ server.https.getAddress().getPort() + "/");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			List<String> parts = new ArrayList<>();
			for (String p : ex.getRequestURI().getRawPath().split("/"))
				if (!p.isEmpty())
					parts.add(Req.decode(p));
			byte[] in = ex.getRequestBody().readAllBytes();
			if (parts.size() >= 3 && parts.get(0).equals("XtrWS") && parts.get(1).equals("pages")) {
				String name = String.join("/", parts.subList(2, parts.size()));
				if (name.startsWith("checkout"))
					// a form endpoint: fields come only from a body that is declared a form
					checkout(ex, name, String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"))
							.startsWith("application/x-www-form-urlencoded") ? new String(in, StandardCharsets.UTF_8) : "");
				else if (name.startsWith("widget/"))
					computed(ex, name.startsWith("widget/api/") ? "application/json; charset=UTF-8" : "text/html; charset=UTF-8",
							() -> booking.widget(name, new Req("GET", List.of(), ex.getRequestURI().getRawQuery()).query));
				else if (name.startsWith("verify-email/"))
					computed(ex, "text/html; charset=UTF-8", () -> account.verifyEmail(name.substring(13)));
				else
					page(ex, name);
				return;
			}
			if (parts.size() < 2 || !parts.get(0).equals("XtrWS")) {
				send(ex, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
				return;
			}
			synchronized (store) {
				if (parts.get(1).equals("services"))
					rest(ex, new ArrayList<>(parts.subList(2, parts.size())), in);
				else
					legacy(ex, parts.get(1));
				store.save();
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void rest(HttpExchange ex, List<String> seg, byte[] in) throws IOException {
		if (!seg.isEmpty() && !TOP.contains(seg.get(0)))
			seg.remove(0);
		Req r = new Req(ex.getRequestMethod(), seg, ex.getRequestURI().getRawQuery());
		Headers h = ex.getRequestHeaders();
		String type = h.getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/"))
			multipart(r, in, type);
		else
			r.body = Json.object(new String(in, StandardCharsets.UTF_8));
		r.token = h.getFirst("Authorization");
		r.account = store.account(r.token);
		if (r.is("GET", "document/#/*") || r.is("GET", "patient/#/photo") || r.is("GET", "user/#/photo")) {
			binary(ex, r);
			return;
		}
		if (r.account == null && !r.is("POST", "user/login") && !r.is("POST", "user/logout") && !r.is("POST", "patient/register")) {
			envelope(ex, SESSION_TIMED_OUT, null);
			return;
		}
		dispatch(ex, r);
	}

	private void legacy(HttpExchange ex, String module) throws IOException {
		String fn = "", param = "", token = "";
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = Req.decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : Req.decode(pair.substring(eq + 1));
			if (key.equals("token"))
				token = value;
			else if (!key.isEmpty() && fn.isEmpty()) {
				fn = key;
				param = value;
			}
		}
		Req r = new Req("L", List.of(module, fn), null);
		r.body = Json.object(param);
		if (module.equals("ClientAccess") && fn.equals("downloadData")) {
			send(ex, 200, "text/plain; charset=UTF-8", local(MasterApi.download(store, r.s("tableName"), r.s("lastTimestamp"))).getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (module.equals("PatientApp") || module.equals("PlanWrite")) {
			r.account = store.account(token);
			if (r.account == null) {
				envelope(ex, SESSION_TIMED_OUT, null);
				return;
			}
		}
		dispatch(ex, r);
	}

	private void dispatch(HttpExchange ex, Req r) throws IOException {
		try {
			if (r.body.containsKey("msgToClient") && (r.method.equals("POST") || r.method.equals("PUT")))
				throw Store.refuse("1400");
			for (Api api : apis) {
				Object reply = api.call(r);
				if (reply != Req.NO_ROUTE) {
					envelope(ex, SUCCESS, reply);
					return;
				}
			}
			envelope(ex, "1404", null);
		} catch (Store.Refused e) {
			envelope(ex, e.code, null);
		} catch (RuntimeException e) {
			// a body the route cannot use
			System.err.println("backend: " + r.method + " " + r.seg + ": " + e);
			envelope(ex, "1400", null);
		}
	}

	private void binary(HttpExchange ex, Req r) throws IOException {
		if (r.account == null) {
			send(ex, 401, "application/json", "{\"error\":\"1401\"}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] data;
		if (r.seg.get(0).equals("document"))
			data = RecordApi.download(store, r.account, r.argLong(0), r.arg.get(1));
		else
			data = store.file(r.seg.get(0).equals("user") ? "USER_PHOTO" : "PHOTO", r.seg.get(1));
		if (data == null)
			send(ex, 404, "application/json", "{\"error\":\"1204\"}".getBytes(StandardCharsets.UTF_8));
		else
			send(ex, 200, "application/octet-stream", data);
	}

	private void envelope(HttpExchange ex, String status, Object reply) throws IOException {
		Map<String, Object> out = Store.obj("msgToClient", status, "reply", reply);
		send(ex, 200, "application/json; charset=UTF-8", local(Json.write(out)).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * A public page of the stand-in (GET XtrWS/pages/{name}): a kept file (kind "PAGE"), else the
	 * html of "pages" in the data.
	 */
	private void page(HttpExchange ex, String name) throws IOException {
		byte[] data = store.file("PAGE", name);
		Object html = store.map("pages").get(name);
		if (data == null && html == null)
			send(ex, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
		else if (data == null)
			send(ex, 200, "text/html; charset=UTF-8", local(Store.str(html)).getBytes(StandardCharsets.UTF_8));
		else
			send(ex, 200, "application/octet-stream", data);
	}

	/**
	 * The payment gateway's stand-in (PAYU_URL = {https}XtrWS/pages/checkout): the posted fields
	 * give its page; checkout/{txnid} sends the browser back to the app's success or failure address.
	 */
	private void checkout(HttpExchange ex, String name, String form) throws IOException {
		synchronized (store) {
			if (name.equals("checkout")) {
				send(ex, 200, "text/html; charset=UTF-8", local(booking.checkoutPage(form)).getBytes(StandardCharsets.UTF_8));
				return;
			}
			String back = booking.checkoutReturn(name.substring(name.indexOf('/') + 1));
			if (back == null) {
				send(ex, 404, "text/plain", "no such transaction".getBytes(StandardCharsets.UTF_8));
				return;
			}
			ex.getResponseHeaders().set("Location", back);
			send(ex, 302, "text/plain", new byte[0]);
		}
	}

	/**
	 * A page that the stand-in computes from its store (the partner's widget, BookingApi.widget; a
	 * mailed email link, AccountApi.verifyEmail); null is no such page.
	 */
	private void computed(HttpExchange ex, String type, Supplier<String> page) throws IOException {
		String out;
		synchronized (store) {
			out = page.get();
			store.save();
		}
		if (out == null)
			send(ex, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
		else
			send(ex, 200, type, local(out).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	/**
	 * Reads a multipart/form-data body: the part with a file name becomes the upload, every other
	 * part a body field.
	 */
	private static void multipart(Req r, byte[] in, String type) {
		int b = type.indexOf("boundary=");
		String boundary = "--" + (b < 0 ? "xtremum" : type.substring(b + 9).replace("\"", "").trim());
		String all = new String(in, StandardCharsets.ISO_8859_1);
		for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0)
				continue;
			String headers = part.substring(0, head);
			String content = part.substring(head + 4);
			if (content.endsWith("\r\n"))
				content = content.substring(0, content.length() - 2);
			String name = attr(headers, "name");
			String fileName = attr(headers, "filename");
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (fileName != null) {
				r.file = bytes;
				r.fileName = fileName;
			} else if (name != null) {
				r.body.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static String attr(String headers, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}
}
