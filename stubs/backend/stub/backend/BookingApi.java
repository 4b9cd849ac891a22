/*
 * Answers the booking and payment routes from the Store: call matches the request's method and
 * path and gives Req.NO_ROUTE for anything else, free slots are the working-hour rows less the
 * appointments not cancelled, and a transaction becomes paid only through paymentStatus, never
 * through the checkout pages.
 */
package stub.backend;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stub.backend.Store.bool;
import static stub.backend.Store.lng;
import static stub.backend.Store.obj;
import static stub.backend.Store.pub;
import static stub.backend.Store.refuse;
import static stub.backend.Store.same;
import static stub.backend.Store.str;

/**
 * Part of the backend stand-in (see BackendServer), which replaces the app's server. Booking and
 * paying: a doctor's account, free time slots from the working hours of the master
 * table UserLocationWorkingHours less the booked ones, appointments, vendor ids, the payment hash
 * and the transactions of hospital advance payments.
 */
class BookingApi implements BackendServer.Api {

	private final Store store;

	BookingApi(Store store) {
		this.store = store;
	}

	@Override
	public Object call(Req r) {
		Map<String, Object> acc = r.account;
		if (r.is("GET", "user/#/account")) {
			Map<String, String> d = doctorByUser(r.arg.get(0));
			Map<String, String> a = store.row("Account", "account_id", d.get("account_id"));
			return obj("accountId", lng(d.get("account_id")), "defaultApptDuration", duration(d.get("account_id")),
					"code", a == null ? "" : a.get("code"));
		}
		if (r.is("GET", "user/#/available_time")) {
			Map<String, String> d = doctorByUser(r.arg.get(0));
			LocalDateTime day = Store.date(r.q("dateTime"));
			if (day == null)
				throw refuse("1400");
			List<Object> slots = new ArrayList<>();
			int minutes = duration(d.get("account_id"));
			for (LocalDateTime t : freeSlots(d, r.q("locationId"), day.toLocalDate(), null))
				slots.add(obj("startTime", t.format(Store.APP_DATE), "endTime", t.plusMinutes(minutes).format(Store.APP_DATE)));
			// timeSlots is JSON text inside a string, as the app strips it back into an array
			return obj("timeSlots", Json.write(slots), "price", fee(d, r.q("locationId")), "duration", String.valueOf(minutes));
		}
		if (r.is("GET", "person/#/appointment")) {
			store.ownPerson(acc, r.argLong(0));
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> a : store.list("appointments"))
				if (same(a.get("personId"), r.arg.get(0)))
					out.add(a);
			return pub(out);
		}
		if (r.is("POST", "person/appointment"))
			return book(r, acc);
		if (r.is("DELETE", "person/appointment/#")) {
			Map<String, Object> a = ownAppointment(acc, r.arg.get(0));
			a.put("isCancelled", true);
			a.put("lastTimestamp", Store.now());
			return obj();
		}
		if (r.is("GET", "doctor/meeting_details"))
			return obj("meeting", ownAppointment(acc, r.q("appointmentId")).get("meetingId"));
		if (r.is("POST", "schedule")) {
			Map<String, Object> m = store.ownMember(acc, r.l("phrPatientId"));
			LocalDateTime at = Store.date(r.s("fromTime"));
			if (at == null)
				throw refuse("1400");
			long id = store.nextId();
			Map<String, Object> a = obj("appoimentId", id, "personId", m.get("personId"), "locationId", r.s("locationId"),
					"appointmentDate", at.format(Store.APP_DATE), "visitTypeId", r.s("visitTypeId"), "meetingId", "MTG" + id,
					"isCancelled", false, "isDeleted", false, "lastTimestamp", Store.now(), "_userId", acc.get("userId"));
			store.list("appointments").add(a);
			return obj("meetingId", a.get("meetingId"));
		}
		if (r.is("GET", "vendor/video_call_status/#")) {
			// The e-visits at the account's locations whose clinical expert has joined the call
			// (doctorJoined, set on the expert's side).
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> a : store.list("appointments")) {
				Map<String, String> l = store.row("Location", "location_id", a.get("locationId"));
				if (l != null && same(l.get("account_id"), r.arg.get(0)) && bool(a.get("doctorJoined")) && !bool(a.get("isCancelled")))
					out.add(obj("meetingId", a.get("meetingId"), "appointmentId", a.get("appoimentId")));
			}
			return out;
		}
		if (r.is("GET", "vendor/vendorData/*")) {
			for (Map<String, Object> v : store.list("vendorData"))
				if (same(v.get("vendor"), r.arg.get(0)) && same(v.get("userId"), r.q("userId"))
						&& (r.q("locationId").isEmpty() || same(v.get("locationId"), r.q("locationId"))))
					return obj("accountUserVendorDataId", v.get("accountUserVendorDataId"), "locationVendorDataId",
							v.get("locationVendorDataId"));
			return obj();
		}
		if (r.is("GET", "vendor/vendorData/*/patient/#"))
			return obj("vendorDataId", store.ownMember(acc, r.argLong(1)).get("vendorUserId"));
		if (r.is("PUT", "vendor/vendorData/*/patient/#")) {
			// the partner's user that reguser made for the member: the same full name and mobile
			Map<String, Object> m = store.ownMember(acc, r.argLong(1));
			String name = (str(m.get("fname")) + " " + str(m.get("mname")) + " " + str(m.get("lname"))).replaceAll(" +", " ").trim();
			Map<String, Object> u = partnerUser(name, str(m.get("cellPhoneNo")).replace("-", "").replace("+", ""));
			if (u == null)
				throw refuse("1204");
			m.put("vendorUserId", u.get("userid"));
			return obj("vendorDataId", m.get("vendorUserId"));
		}
		if (r.is("POST", "generate_hash"))
			return appointmentPayment(r, acc);
		if (r.is("GET", "patient/ip_advance_payment")) {
			Map<String, Object> hp = ownHospitalPatient(acc, Req.decode(r.q("accountCode")), r.q("mrn"));
			if (str(hp.get("ipNumber")).isEmpty())
				throw refuse("1204");
			return obj("currentIPNumber", hp.get("ipNumber"), "mrn", hp.get("mrn"), "currentDepositAmount",
					hp.get("currentDepositAmount"), "lastEstimationTimestamp", hp.get("lastEstimationTimestamp"),
					"lastEstimationAmount", hp.get("lastEstimationAmount"), "accountCode", hp.get("accountCode"), "comment",
					hp.get("comment"));
		}
		if (r.is("POST", "patient/ip_advance_payment"))
			return r.s("transactionNumber").isEmpty() ? advancePayment(r, acc) : paymentStatus(r, acc);
		if (r.is("GET", "transaction/*/details")) {
			Map<String, Object> t = Store.find(store.list("transactions"), "txnid", r.arg.get(0));
			if (t == null || !same(t.get("_userId"), acc.get("userId")))
				throw refuse("1204");
			Map<String, Object> out = pub(t);
			out.put("transactionNumber", t.get("txnid"));
			return out;
		}
		return Req.NO_ROUTE;
	}

	private Map<String, String> doctorByUser(String userId) {
		Map<String, String> d = store.row("Doctor", "userId", userId);
		if (d == null)
			throw refuse("1400");
		return d;
	}

	/** The slot length of the account (configuration DEFAULT_APPT_DURATION), 15 minutes by default. */
	private int duration(Object accountId) {
		long minutes = lng(store.config("DEFAULT_APPT_DURATION", accountId));
		return minutes > 0 ? (int) minutes : 15;
	}

	private String fee(Map<String, String> d, String locationId) {
		String fee = "0";
		for (Map<String, String> f : store.rows("DoctorFeeSheet"))
			if (same(f.get("doctor_id"), d.get("doctorId")) && !bool(f.get("isDeleted"))) {
				if (same(f.get("location_id"), locationId))
					return f.get("fee");
				fee = f.get("fee");
			}
		return fee;
	}

	/**
	 * The doctor's free slots of the day: the working hours of that weekday (1 = Sunday) at the
	 * location (any location when none is given), cut into slots of the account's length, less
	 * past and booked slots. The appointment "except" does not count as booking its own slot.
	 */
	List<LocalDateTime> freeSlots(Map<String, String> d, String locationId, LocalDate day, Object except) {
		int minutes = duration(d.get("account_id"));
		int weekday = day.getDayOfWeek().getValue() % 7 + 1;
		List<LocalDateTime> out = new ArrayList<>();
		for (Map<String, String> h : store.rows("UserLocationWorkingHours")) {
			if (!same(h.get("user_id"), d.get("userId")) || lng(h.get("weekday")) != weekday || bool(h.get("is_deleted"))
					|| (!locationId.isEmpty() && !locationId.equals("0") && !same(h.get("location_id"), locationId)))
				continue;
			LocalTime to = LocalTime.parse(h.get("to_time"));
			for (LocalTime t = LocalTime.parse(h.get("from_time")); !t.plusMinutes(minutes).isAfter(to)
					&& t.plusMinutes(minutes).isAfter(t); t = t.plusMinutes(minutes)) {
				LocalDateTime slot = day.atTime(t);
				if (slot.isAfter(LocalDateTime.now()) && !taken(d.get("doctorId"), slot, except) && !out.contains(slot))
					out.add(slot);
			}
		}
		out.sort(null);
		return out;
	}

	private boolean taken(String doctorId, LocalDateTime slot, Object except) {
		for (Map<String, Object> a : store.list("appointments"))
			if (same(a.get("doctorId"), doctorId) && !bool(a.get("isCancelled")) && !same(a.get("appoimentId"), except)
					&& slot.equals(Store.date(str(a.get("appointmentDate")))))
				return true;
		return false;
	}

	private Map<String, Object> ownAppointment(Map<String, Object> acc, Object id) {
		Map<String, Object> a = store.find("appointments", "appoimentId", id);
		if (a == null)
			throw refuse("1204");
		if (!same(a.get("_userId"), acc.get("userId")))
			throw refuse("1401");
		return a;
	}

	/** Books a free slot, or moves the appointment appointmentId there; a slot not free is 1773. */
	private Object book(Req r, Map<String, Object> acc) {
		Map<String, Object> m = store.ownPerson(acc, r.l("personId"));
		Map<String, Object> a = r.l("appointmentId") > 0 ? ownAppointment(acc, r.l("appointmentId")) : null;
		// a moved appointment keeps its doctor and location when the request leaves them out
		Map<String, String> d = store.row("Doctor", "doctorId", r.s("doctorId").isEmpty() && a != null ? str(a.get("doctorId")) : r.s("doctorId"));
		LocalDateTime at = Store.date(r.s("appointmentDate"));
		if (d == null || at == null)
			throw refuse("1400");
		String locationId = !r.s("locationId").isEmpty() ? r.s("locationId") : a != null ? str(a.get("locationId")) : d.get("location_id");
		if (!freeSlots(d, locationId, at.toLocalDate(), a == null ? null : a.get("appoimentId")).contains(at))
			throw refuse("1773");
		if (a == null) {
			long id = store.nextId();
			a = obj("appoimentId", id, "appointmentIdentifier", "APT" + id);
			store.list("appointments").add(a);
		}
		Map<String, String> loc = store.row("Location", "location_id", locationId);
		Map<String, String> account = loc == null ? null : store.row("Account", "account_id", loc.get("account_id"));
		a.putAll(obj("personId", m.get("personId"), "doctorId", d.get("doctorId"), "doctorName", d.get("fname") + " " + d.get("lname"),
				"locationId", locationId, "accountName", account == null ? "" : account.get("account_name"),
				"appointmentDate", at.format(Store.APP_DATE), "chiefComplaint", r.s("chiefComplaint"),
				"visitTypeId", r.s("visitTypeId"), "reasonForVisitId", store.mlovId("ReasonForVisit", r.s("reasonForVisitCode")),
				"appointmentType", r.s("appointmentType"), "duration", r.s("duration"), "isCancelled", false, "isDeleted", false,
				"lastTimestamp", Store.now(), "_userId", acc.get("userId"), "_exMrn", r.s("exMrn"), "_fastCareId", r.s("fastCareId")));
		if (store.mlovCode(a.get("visitTypeId")).equals("EVISIT"))
			a.putIfAbsent("meetingId", "MTG" + a.get("appoimentId"));
		return obj("appointmentId", a.get("appoimentId"), "appointmentIdentifier", a.get("appointmentIdentifier"));
	}

	private Object appointmentPayment(Req r, Map<String, Object> acc) {
		Map<String, Object> t = transaction(acc, "APPT", r.s("amount"), r.s("accountCode"));
		Map<String, Object> a = store.find("appointments", "appoimentId", r.s("udf2"));
		if (a != null && same(a.get("_userId"), acc.get("userId"))) {
			a.put("transactionNumber", t.get("txnid"));
			a.put("amount", r.s("amount"));
			t.put("appointmentId", a.get("appoimentId"));
		}
		return gateway(t, r.s("productinfo"), r.s("firstname"), r.s("email"), r.s("phone"), r.s("udf1"), r.s("udf2"),
				r.s("udf3"), r.s("udf4"));
	}

	private Map<String, Object> ownHospitalPatient(Map<String, Object> acc, String accountCode, String mrn) {
		for (Map<String, Object> m : store.list("mrns"))
			if (str(m.get("identifierValue")).equalsIgnoreCase(mrn) && str(m.get("assigningAuthority")).equalsIgnoreCase(accountCode)) {
				store.ownMember(acc, lng(m.get("patientId")));
				for (Map<String, Object> hp : store.list("hospitalPatients"))
					if (same(hp.get("mrn"), m.get("identifierValue")) && same(hp.get("accountCode"), m.get("assigningAuthority")))
						return hp;
			}
		throw refuse("1763");
	}

	private Object advancePayment(Req r, Map<String, Object> acc) {
		Map<String, Object> hp = ownHospitalPatient(acc, Req.decode(r.s("accountCode")), r.s("exMrn"));
		Map<String, Object> m = store.ownMember(acc, r.l("patientId"));
		if (Double.parseDouble(r.s("amount")) <= 0)
			throw refuse("1400");
		Map<String, Object> t = transaction(acc, r.s("serviceCode"), r.s("amount"), hp.get("accountCode"));
		t.putAll(obj("patientId", m.get("patientId"), "mrn", hp.get("mrn"), "ipNumber", r.s("ipNumber")));
		return gateway(t, r.s("serviceCode"), str(m.get("fname")), str(m.get("email")), str(m.get("cellPhoneNo")),
				str(hp.get("accountCode")), str(hp.get("mrn")), r.s("apiDomain"), str(t.get("ipNumber")));
	}

	/** The gateway's answer for a transaction: a paid one credits the hospital deposit once. */
	private Object paymentStatus(Req r, Map<String, Object> acc) {
		Map<String, Object> t = Store.find(store.list("transactions"), "txnid", r.s("transactionNumber"));
		if (t == null || !same(t.get("_userId"), acc.get("userId")))
			throw refuse("1204");
		t.put("transactionStatus", r.s("transactionStatus"));
		t.put("paymentGatewayTransactionId", r.s("paymentGatewayTransactionId"));
		if (r.s("transactionStatus").equalsIgnoreCase("success") && t.get("depositNumber") == null && t.get("mrn") != null) {
			for (Map<String, Object> hp : store.list("hospitalPatients"))
				if (same(hp.get("mrn"), t.get("mrn")) && same(hp.get("accountCode"), t.get("accountCode")))
					hp.put("currentDepositAmount", Double.parseDouble(str(hp.get("currentDepositAmount")).isEmpty() ? "0"
							: str(hp.get("currentDepositAmount"))) + Double.parseDouble(str(t.get("amount"))));
			t.put("depositNumber", "DEP" + store.nextId());
		}
		return obj();
	}

	private Map<String, Object> transaction(Map<String, Object> acc, String serviceCode, String amount, Object accountCode) {
		Map<String, Object> t = obj("txnid", "TXN" + store.nextId(), "serviceCode", serviceCode, "amount", amount,
				"accountCode", accountCode, "transactionStatus", "INIT", "createdOn", Store.now(), "_userId", acc.get("userId"));
		store.list("transactions").add(t);
		return t;
	}

	/** The fields that the app posts to the payment page, signed with the merchant salt (SHA-512). */
	private Map<String, Object> gateway(Map<String, Object> t, String product, String name, String email, String phone,
			String udf1, String udf2, String udf3, String udf4) {
		Map<String, Object> pay = store.map("payment");
		String key = str(pay.get("merchantKey"));
		String[] parts = {key, str(t.get("txnid")), str(t.get("amount")), product, name, email, udf1, udf2, udf3, udf4, "", "",
				"", "", "", "", str(pay.get("salt"))};
		return obj("key", key, "txnid", t.get("txnid"), "amount", t.get("amount"), "productinfo", product, "firstname", name,
				"email", email, "phone", phone, "udf1", udf1, "udf2", udf2, "udf3", udf3, "udf4", udf4, "udf5", "",
				"surl", pay.get("successUrl"), "furl", pay.get("failureUrl"), "hash", sha512(String.join("|", parts)));
	}

	/**
	 * The gateway's checkout page for the form fields XtrPayUMoney posts (key=value&..., as sent): a
	 * hash that matches the merchant salt keeps the return addresses and shows the transaction with
	 * its Pay link. It marks nothing paid: only the gateway's post-back (paymentStatus), which a test
	 * plays, does.
	 */
	String checkoutPage(String form) {
		Map<String, String> f = new HashMap<>();
		for (String pair : form.split("&"))
			if (pair.indexOf('=') > 0)
				f.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		Map<String, Object> t = Store.find(store.list("transactions"), "txnid", f.get("txnid"));
		String[] parts = {"key", "txnid", "amount", "productinfo", "firstname", "email", "udf1", "udf2", "udf3", "udf4", "udf5"};
		for (int i = 0; i < parts.length; i++)
			parts[i] = f.getOrDefault(parts[i], "");
		String hash = sha512(String.join("|", parts) + "||||||" + str(store.map("payment").get("salt")));
		// The hash check follows the PayU request formula
		// (key|txnid|amount|productinfo|firstname|email|udf1..udf5, six empty fields, then the
		// salt), but this page only shows the transaction and a Pay link, unlike PayU, which takes
		// and processes the payment here.
		if (t == null || !hash.equals(f.get("hash")))
			return "<html><body><h1>Checkout</h1><p>Transaction not valid</p></body></html>";
		t.put("_surl", f.get("surl"));
		t.put("_furl", f.get("furl"));
		return "<html><body><h1>Checkout</h1><p>" + t.get("txnid") + ": " + t.get("amount") + " INR</p><p>Status: "
				+ ("success".equalsIgnoreCase(str(t.get("transactionStatus"))) ? "PAID" : "UNPAID")
				+ "</p><a href=\"{https}XtrWS/pages/checkout/" + t.get("txnid") + "\">Pay</a></body></html>";
	}

	/** Where Pay sends the browser back: the success address only for a transaction set paid, else the failure one. */
	String checkoutReturn(String txnid) {
		Map<String, Object> t = Store.find(store.list("transactions"), "txnid", txnid);
		if (t == null || t.get("_furl") == null)
			return null;
		String back = str(t.get("success".equalsIgnoreCase(str(t.get("transactionStatus"))) ? "_surl" : "_furl"));
		// The browser is sent to the return address with only txnid and mihpayid in the query
		// string, unlike PayU, which posts its full response fields to surl or furl.
		return back + (back.contains("?") ? "&" : "?") + "txnid=" + txnid + "&mihpayid=" + str(t.get("paymentGatewayTransactionId"));
	}

	private Map<String, Object> partnerUser(String name, String mobile) {
		for (Map<String, Object> u : store.list("partnerUsers"))
			if (same(u.get("name"), name) && same(u.get("mobile"), mobile))
				return u;
		return null;
	}

	/**
	 * The partner's booking widget and its API (QIKWELL_BOOK_APPT_URL and QIKWELL_API_BASE_URL,
	 * under {https}XtrWS/pages/widget/), from the partner's users and the appointments kept here:
	 * api/reguser registers a user once per name and mobile, api/getappts lists the user's
	 * bookings; the page chain/{account code}, or {doctor's vendor id}?clinic_going={clinic's
	 * vendor id}, names the hospital and offers each doctor's next free slot, and book/yes books
	 * it for the user. Null for a name it does not know or a user not registered.
	 */
	String widget(String name, Map<String, String> q) {
		if (name.equals("widget/api/reguser")) {
			Map<String, Object> u = partnerUser(q.get("name"), q.get("mobile"));
			if (u == null) {
				u = obj("userid", "QW-U" + store.nextId(), "name", q.get("name"), "mobile", q.get("mobile"), "email",
						q.getOrDefault("email", "").trim());
				store.list("partnerUsers").add(u);
			}
			return Json.write(obj("userid", u.get("userid")));
		}
		String user = q.getOrDefault("userid", "");
		if (name.equals("widget/api/getappts")) {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> a : store.list("appointments"))
				if (same(a.get("_partnerUserId"), user) && !bool(a.get("isCancelled"))) {
					LocalDateTime at = Store.date(str(a.get("appointmentDate")));
					out.add(obj("doctor", "Dr. " + a.get("doctorName"), "date", at.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")),
							"time", at.format(DateTimeFormatter.ofPattern("HH:mm")), "procedure", a.get("procedure"),
							"patient_name", str(a.get("_patientName")), "patient_email", str(a.get("_patientEmail"))));
				}
			return Json.write(obj("num", out.size(), "appointments", out));
		}
		if (Store.find(store.list("partnerUsers"), "userid", user) == null)
			return null;
		String patient = "&patient_name=" + encode(q.get("patient_name")) + "&patient_email=" + encode(q.get("patient_email"));
		if (name.equals("widget/book/yes")) {
			Map<String, String> d = store.row("Doctor", "doctorId", q.get("doctor"));
			LocalDateTime at = Store.date(q.getOrDefault("at", ""));
			String location = q.getOrDefault("location", "");
			if (d == null || at == null || !freeSlots(d, location, at.toLocalDate(), null).contains(at))
				return "<html><body><h1>Not booked</h1><p>This time is no longer free.</p></body></html>";
			long id = store.nextId();
			store.list("appointments").add(obj("appoimentId", id, "doctorId", d.get("doctorId"), "doctorName",
					d.get("fname") + " " + d.get("lname"), "locationId", location, "appointmentDate", at.format(Store.APP_DATE),
					"procedure", "Consultation", "isCancelled", false, "isDeleted", false, "lastTimestamp", Store.now(),
					"_partnerUserId", user, "_patientName", q.get("patient_name"), "_patientEmail", q.get("patient_email")));
			return "<html><body><h1>Appointment booked</h1><p>Dr. " + d.get("fname") + " " + d.get("lname") + ", "
					+ at.format(Store.APP_DATE) + "</p></body></html>";
		}
		List<Map<String, String>> doctors = new ArrayList<>();
		Map<String, String> account = null;
		String location = "";
		if (name.startsWith("widget/chain/")) {
			account = store.row("Account", "code", name.substring(13));
			for (Map<String, String> d : store.rows("Doctor"))
				if (account != null && same(d.get("account_id"), account.get("account_id")) && !bool(d.get("isDeleted")))
					doctors.add(d);
		} else
			for (Map<String, Object> v : store.list("vendorData"))
				if (same(v.get("accountUserVendorDataId"), name.substring(7)) && same(v.get("locationVendorDataId"), q.get("clinic_going"))
						&& store.row("Doctor", "userId", v.get("userId")) != null) {
					doctors.add(store.row("Doctor", "userId", v.get("userId")));
					account = store.row("Account", "account_id", doctors.get(0).get("account_id"));
					location = str(v.get("locationId"));
				}
		if (account == null)
			return null;
		StringBuilder html = new StringBuilder("<html><body><h1>Book an appointment</h1><p>" + account.get("account_name") + "</p>");
		for (Map<String, String> d : doctors) {
			String at = location.isEmpty() ? d.get("location_id") : location;
			for (LocalDate day = LocalDate.now(); day.isBefore(LocalDate.now().plusDays(14)); day = day.plusDays(1)) {
				List<LocalDateTime> free = freeSlots(d, at, day, null);
				if (!free.isEmpty()) {
					html.append("<p>Dr. " + d.get("fname") + " " + d.get("lname") + ", " + free.get(0).format(Store.APP_DATE)
							+ " <a href=\"{https}XtrWS/pages/widget/book/yes?userid=" + encode(user) + "&doctor=" + d.get("doctorId")
							+ "&location=" + at + "&at=" + encode(free.get(0).format(Store.APP_DATE)) + patient + "\">Book</a></p>");
					break;
				}
			}
		}
		return html.append("</body></html>").toString();
	}

	private static String encode(String value) {
		return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
	}

	static String sha512(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
