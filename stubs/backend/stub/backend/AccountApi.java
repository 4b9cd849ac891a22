package stub.backend;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import static stub.backend.Store.bool;
import static stub.backend.Store.lng;
import static stub.backend.Store.obj;
import static stub.backend.Store.pub;
import static stub.backend.Store.refuse;
import static stub.backend.Store.same;
import static stub.backend.Store.str;

/**
 * Part of the backend stand-in (see BackendServer), which replaces the app's server. Accounts
 * and what hangs off them: log in and out (a session ends with the push device that it was
 * given to, which logout names), passwords, OTPs, push devices, the family,
 * the profile and photo, MRNs and import requests, and the care team.
 */
class AccountApi implements BackendServer.Api {

	/** The Member fields that the app may send and read back. */
	static final List<String> MEMBER_KEYS = Arrays.asList("fname", "mname", "lname", "dateOfBirth",
			"isBirthDateApproximate", "genderId", "bloodGroupId", "maritalStatusId", "prefixId", "suffixId", "relationshipId",
			"cellPhoneNo", "homePhoneNo", "email", "street", "area", "cityId", "stateId", "zipcodeId", "countryId");

	private final Store store;
	/** Puts the stand-in's own address in place of {http} in a mailed link. */
	private final UnaryOperator<String> local;

	AccountApi(Store store, UnaryOperator<String> local) {
		this.store = store;
		this.local = local;
	}

	@Override
	public Object call(Req r) {
		Map<String, Object> acc = r.account;
		if (r.is("POST", "user/login"))
			return login(r);
		if (r.is("POST", "user/logout")) {
			// the call has no token: the push device that it names ends the sessions given to it
			String device = r.s("pushDeviceId");
			store.list("pushDevices").removeIf(d -> !device.isEmpty() && same(d.get("pushDevice"), device));
			for (Object token : new ArrayList<>(store.map("tokenDevices").keySet()))
				if (!device.isEmpty() && same(store.map("tokenDevices").get(token), device)) {
					store.map("tokenDevices").remove(token);
					store.map("tokens").remove(token);
				}
			return obj();
		}
		if (r.is("POST", "patient/register"))
			return register(r);
		if (r.is("PUT", "user/reset_password")) {
			if (!r.s("userName").isEmpty() && !r.s("userName").equalsIgnoreCase(str(acc.get("userName"))))
				throw refuse("1401");
			if (r.s("newPassword").isEmpty())
				throw refuse("1400");
			acc.put("password", r.s("newPassword"));
			acc.put("resetPassword", false);
			return obj();
		}
		if (r.is("L", "AccountSetup/forgotPassword")) {
			Map<String, Object> a = byContact(r.s("email"));
			String temporary = store.digits(8);
			a.put("password", temporary);
			a.put("resetPassword", true);
			mail(a.get("personalEmail"), "password", "Your temporary password is " + temporary);
			return obj();
		}
		if (r.is("L", "PatientApp/getContactVerifiedStatus"))
			return obj("isVarified", bool(byContact(r.s("contact")).get("isEmailVerified")));
		if (r.is("POST", "patient/regenerate_otp")) {
			otp(acc, r.q("stagingType").isEmpty() ? "ACT_EMAIL" : r.q("stagingType"), null);
			return obj();
		}
		if (r.is("L", "PatientApp/regenerateOtp")) {
			Map<String, Object> old = findOtp(acc, r.s("stagingType"));
			otp(acc, r.s("stagingType"), old);
			return obj();
		}
		if (r.is("L", "PatientApp/verifyOtp"))
			return verifyOtp(r, acc);
		if (r.is("POST", "push_device")) {
			Map<String, Object> d = Store.find(store.list("pushDevices"), "deviceId", r.s("deviceId"));
			if (d == null) {
				d = obj("pushDeviceId", store.nextId());
				store.list("pushDevices").add(d);
			}
			d.putAll(obj("deviceId", r.s("deviceId"), "pushDevice", r.s("pushDevice"), "userId", acc.get("userId")));
			store.map("tokenDevices").put(r.token, r.s("pushDevice"));
			return obj("pushDeviceId", d.get("pushDeviceId"));
		}
		if (r.is("GET", "person/#/family")) {
			store.ownPerson(acc, r.argLong(0));
			return pub(store.family(acc));
		}
		if (r.is("GET", "person/#/basic_details"))
			return pub(store.ownPerson(acc, r.argLong(0)));
		if (r.is("PUT", "patient/family"))
			return addMember(acc, r.body, lng(r.body.get("relationshipId")));
		if (r.is("POST", "patient/family"))
			return addMemberByMrn(acc, r);
		if (r.is("PUT", "patient/profile"))
			return profile(r, acc);
		if (r.is("PUT", "patient/#/photo")) {
			store.ownMember(acc, r.argLong(0));
			store.putFile("PHOTO", r.arg.get(0), RecordApi.checkUpload(r, r.s("fileExtension")));
			return obj();
		}
		if (r.is("GET", "patient/identifier")) {
			List<Map<String, Object>> out = new ArrayList<>();
			for (String id : r.q("patientIds").split(","))
				if (!id.trim().isEmpty() && store.ownMember(acc, lng(id.trim())) != null)
					for (Map<String, Object> m : store.list("mrns"))
						if (same(m.get("patientId"), id.trim()))
							out.add(m);
			return pub(out);
		}
		if (r.is("POST", "patient/import_request"))
			return importRequest(r, acc);
		if (r.is("L", "PatientApp/getcareTeamWithTimeStamp")) {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> c : store.list("careTeam"))
				if (same(c.get("_userId"), acc.get("userId")))
					out.add(c);
			return pub(out);
		}
		if (r.is("L", "PatientApp/addToCareTeam"))
			return addToCareTeam(r, acc);
		if (r.is("L", "PatientApp/deleteFromPersonCareTeam")) {
			Map<String, Object> c = Store.find(store.list("careTeam"), "personCareTeamId", r.body.get("personCareTeamId"));
			if (c == null || !same(c.get("_userId"), acc.get("userId")))
				throw refuse("1204");
			c.put("isDeleted", true);
			c.put("lastTimestamp", Store.now());
			return obj();
		}
		return Req.NO_ROUTE;
	}

	/**
	 * Checks the user name and password. Three wrong passwords in a row lock the account for the
	 * minutes of configuration USER_ENABLE_TIME_SPAN (1402). A phone that is not verified yet gets
	 * an OTP.
	 */
	private Object login(Req r) {
		Map<String, Object> a = Store.find(store.list("accounts"), "userName", r.s("userName"));
		if (a == null)
			for (Map<String, Object> x : store.list("accounts"))
				if (str(x.get("userName")).equalsIgnoreCase(r.s("userName")))
					a = x;
		if (a == null)
			throw refuse("1702");
		long now = Instant.now().toEpochMilli();
		if (lng(a.get("_lockedUntil")) > now)
			throw refuse("1402");
		if (!str(a.get("password")).equals(r.s("password"))) {
			long failed = lng(a.get("_failedLogins")) + 1;
			a.put("_failedLogins", failed);
			if (failed < 3)
				throw refuse("1719");
			long minutes = lng(store.config("USER_ENABLE_TIME_SPAN", ""));
			a.put("_lockedUntil", now + (minutes > 0 ? minutes : 30) * 60000);
			a.put("_failedLogins", 0);
			throw refuse("1402");
		}
		a.put("_failedLogins", 0);
		String token = store.token();
		store.map("tokens").put(token, a.get("userId"));
		if (!r.s("pushDeviceId").isEmpty()) {
			store.list("pushDevices").add(obj("pushDeviceId", store.nextId(), "deviceId", r.s("deviceId"),
					"pushDevice", r.s("pushDeviceId"), "userId", a.get("userId")));
			store.map("tokenDevices").put(token, r.s("pushDeviceId"));
		}
		if (!bool(a.get("isCellPhoneVerified")) && findOtp(a, "ACT_MOB") == null)
			otp(a, "ACT_MOB", null);
		Map<String, Object> reply = obj("token", token);
		for (String k : new String[] {"userId", "personId", "isRegistrationPartial", "isCellPhoneVerified",
				"isEmailVerified", "resetPassword", "fname", "lname", "personalCellPhone", "personalEmail"})
			reply.put(k, a.get(k) == null && k.startsWith("is") ? Boolean.FALSE : a.get(k));
		reply.putIfAbsent("resetPassword", false);
		return pub(reply);
	}

	/**
	 * Sign-up without a session: a new account with its holder as the first family member. No
	 * password is sent, so a temporary one is mailed and the first login must replace it.
	 */
	private Object register(Req r) {
		if (r.s("email").isEmpty() || r.s("fname").isEmpty())
			throw refuse("1400");
		for (Map<String, Object> a : store.list("accounts"))
			if (str(a.get("userName")).equalsIgnoreCase(r.s("email")) || str(a.get("personalEmail")).equalsIgnoreCase(r.s("email")))
				throw refuse("1718");
		Map<String, Object> a = obj("userId", store.nextId(), "userName", r.s("email"), "password", store.digits(8),
				"fname", r.s("fname"), "lname", r.s("lname"), "personalCellPhone", r.s("cellPhoneNo"), "personalEmail", r.s("email"),
				"isCellPhoneVerified", false, "isEmailVerified", false, "isRegistrationPartial", true, "resetPassword", true);
		store.list("accounts").add(a);
		a.put("personId", addMember(a, r.body, 0).get("personId"));
		mail(a.get("personalEmail"), "password", "Your temporary password is " + a.get("password"));
		return obj("userId", a.get("userId"), "personId", a.get("personId"));
	}

	private Map<String, Object> byContact(String contact) {
		for (Map<String, Object> a : store.list("accounts"))
			if (!contact.isEmpty() && (str(a.get("userName")).equalsIgnoreCase(contact)
					|| str(a.get("personalEmail")).equalsIgnoreCase(contact)))
				return a;
		throw refuse("1702");
	}

	private void mail(Object to, String kind, String text) {
		store.list("outbox").add(obj("to", str(to), "kind", kind, "text", text, "sent", Store.now()));
		System.out.println("backend outbox to " + to + ": " + text);
	}

	Map<String, Object> findOtp(Map<String, Object> acc, String stagingType) {
		for (Map<String, Object> o : store.list("otps"))
			if (same(o.get("userId"), acc.get("userId")) && same(o.get("stagingType"), stagingType))
				return o;
		return null;
	}

	/**
	 * A new 5-digit OTP for the account and staging type, sent to its phone; for the email
	 * (ACT_EMAIL) a link to the stand-in's page verify-email/{token} is mailed instead.
	 */
	Map<String, Object> otp(Map<String, Object> acc, String stagingType, Map<String, Object> extra) {
		store.list("otps").removeIf(o -> same(o.get("userId"), acc.get("userId")) && same(o.get("stagingType"), stagingType));
		Map<String, Object> o = obj("userId", acc.get("userId"), "stagingType", stagingType);
		if (extra != null)
			for (String k : new String[] {"mrn", "accountCode", "importRequestId"})
				if (extra.get(k) != null)
					o.put(k, extra.get(k));
		boolean email = stagingType.equals("ACT_EMAIL");
		o.put("otp", email ? store.token() : store.digits(5));
		store.list("otps").add(o);
		mail(email ? acc.get("personalEmail") : acc.get("personalCellPhone"), stagingType, email
				? "Open this link to verify your email: " + local.apply("{http}XtrWS/pages/verify-email/" + o.get("otp"))
				: "Your code is " + o.get("otp"));
		return o;
	}

	/** The page of a mailed email link: it marks the account's email verified; null for a link not valid. */
	String verifyEmail(String token) {
		for (Map<String, Object> o : store.list("otps"))
			if (same(o.get("stagingType"), "ACT_EMAIL") && same(o.get("otp"), token)) {
				Map<String, Object> a = store.find("accounts", "userId", o.get("userId"));
				store.list("otps").remove(o);
				a.put("isEmailVerified", true);
				return "<html><body><h1>Email verified</h1><p>" + a.get("personalEmail") + "</p></body></html>";
			}
		return null;
	}

	private Object verifyOtp(Req r, Map<String, Object> acc) {
		String type = r.s("stagingType");
		Map<String, Object> o = findOtp(acc, type);
		if (o == null || !same(o.get("otp"), r.s("otp")))
			throw refuse(BackendServer.OTP_MISMATCH);
		store.list("otps").remove(o);
		if (type.equals("ACT_MOB"))
			acc.put("isCellPhoneVerified", true);
		else if (type.equals("ACT_EMAIL"))
			acc.put("isEmailVerified", true);
		else if (type.equals("IMPORT_REQ_SELF")) {
			Map<String, Object> req = Store.find(store.list("importRequests"), "importRequestId", o.get("importRequestId"));
			if (req == null)
				throw refuse("1400");
			long patientId = r.l("phrPatientId");
			if (patientId != lng(req.get("fromPatientId")))
				throw refuse("1400");
			store.linkMrn(patientId, str(req.get("mrn")), str(req.get("accountCode")), "EXMRN");
			req.put("status", "IMPORTED");
		}
		return obj();
	}

	/** Adds a member to the account's family; gives {patientId, personId}. */
	Map<String, Object> addMember(Map<String, Object> acc, Map<String, Object> from, long relationshipId) {
		Map<String, Object> m = obj("patientId", store.nextId(), "personId", store.nextId());
		for (String k : MEMBER_KEYS) {
			Object v = from.get(k);
			if (v != null && !str(v).isEmpty())
				m.put(k, v);
		}
		m.put("relationshipId", relationshipId);
		m.put("lastTimestamp", Store.now());
		m.put("_userId", acc.get("userId"));
		store.list("members").add(m);
		return obj("patientId", m.get("patientId"), "personId", m.get("personId"));
	}

	/** Adds the hospital patient with this MRN to the family and links the MRN. */
	private Object addMemberByMrn(Map<String, Object> acc, Req r) {
		Map<String, Object> hp = hospitalPatient(r.s("accountCode"), r.s("mrn"));
		if (mrnOwner(hp) != null)
			throw refuse("1744");
		Map<String, Object> ids = addMember(acc, hp, r.l("relationshipId"));
		store.linkMrn(lng(ids.get("patientId")), str(hp.get("mrn")), str(hp.get("accountCode")), "EXMRN");
		return ids;
	}

	private Map<String, Object> hospitalPatient(String accountCode, String mrn) {
		for (Map<String, Object> hp : store.list("hospitalPatients"))
			if (str(hp.get("accountCode")).equalsIgnoreCase(accountCode) && str(hp.get("mrn")).equalsIgnoreCase(mrn))
				return hp;
		throw refuse("1763");
	}

	private Map<String, Object> mrnOwner(Map<String, Object> hp) {
		for (Map<String, Object> m : store.list("mrns"))
			if (same(m.get("identifierValue"), hp.get("mrn")) && same(m.get("assigningAuthority"), hp.get("accountCode")))
				return m;
		return null;
	}

	/**
	 * An import of hospital records by MRN: the MRN must exist (1763), not be linked yet (1744),
	 * have no request in progress (1756) and, for the account holder, carry the holder's mobile
	 * (1743); then an OTP confirms it (IMPORT_REQ_SELF). Another member's request waits for that
	 * person's consent.
	 */
	private Object importRequest(Req r, Map<String, Object> acc) {
		Map<String, Object> member = store.ownMember(acc, r.l("fromPatientId"));
		Map<String, Object> hp = hospitalPatient(r.s("accountCode"), r.s("mrn"));
		if (mrnOwner(hp) != null)
			throw refuse("1744");
		for (Map<String, Object> q : store.list("importRequests"))
			if (same(q.get("mrn"), hp.get("mrn")) && same(q.get("accountCode"), hp.get("accountCode"))
					&& !same(q.get("status"), "IMPORTED"))
				throw refuse("1756");
		boolean self = bool(r.body.get("isSelf"));
		if (self && !same(hp.get("cellPhoneNo"), acc.get("personalCellPhone")))
			throw refuse("1743");
		Map<String, Object> q = obj("importRequestId", store.nextId(), "fromPatientId", member.get("patientId"),
				"mrn", hp.get("mrn"), "accountCode", hp.get("accountCode"), "isSelf", self,
				"status", self ? "OTP_SENT" : "PENDING_CONSENT", "_userId", acc.get("userId"), "createdOn", Store.now());
		store.list("importRequests").add(q);
		if (self)
			otp(acc, "IMPORT_REQ_SELF", q);
		return obj("importRequestId", q.get("importRequestId"), "status", q.get("status"));
	}

	private Object profile(Req r, Map<String, Object> acc) {
		Map<String, Object> m = r.l("personId") > 0 ? store.ownPerson(acc, r.l("personId")) : store.ownMember(acc, r.l("patientId"));
		for (String k : new String[] {"fname", "mname", "lname", "dateOfBirth", "genderId", "maritalStatusId", "area"})
			if (r.body.get(k) != null && !r.s(k).isEmpty())
				m.put(k, r.body.get(k));
		if (r.l("bloodGroup") > 0)
			m.put("bloodGroupId", r.l("bloodGroup"));
		m.put("lastTimestamp", Store.now());
		if (lng(m.get("relationshipId")) == 0) {
			// the contacts are those of the logged-in user, so they update the account holder only
			for (Map<String, Object> c : r.list("contacts")) {
				String contact = str(c.get("contact"));
				if (!contact.isEmpty() && !contact.equals("null"))
					m.put(same(c.get("telecomEquipmentTypeMlovCode"), "CP") ? "cellPhoneNo" : "email", contact);
			}
			acc.put("fname", m.get("fname"));
			acc.put("lname", m.get("lname"));
			acc.put("isRegistrationPartial", false);
		}
		return obj();
	}

	/**
	 * A doctor of the Doctor table joins the care team once; a second add is a duplicate entry. A
	 * removed entry stays (isDeleted) for the next sync, and the doctor may be added again.
	 */
	private Object addToCareTeam(Req r, Map<String, Object> acc) {
		Map<String, String> d = store.row("Doctor", "doctorId", r.s("doctorId"));
		if (d == null)
			throw refuse("1400");
		for (Map<String, Object> c : store.list("careTeam"))
			if (same(c.get("_userId"), acc.get("userId")) && same(c.get("doctorId"), d.get("doctorId")) && !bool(c.get("isDeleted")))
				throw refuse(BackendServer.DUPLICATE);
		Map<String, String> spec = store.row("DoctorSpecialization", "specializationId", d.get("specializationId"));
		Map<String, Object> c = obj("personCareTeamId", store.nextId(), "doctorId", d.get("doctorId"), "userId", d.get("userId"),
				"fname", d.get("fname"), "lname", d.get("lname"), "specialization", spec == null ? "" : spec.get("specialization"),
				"doctorSpecializationId", d.get("specializationId"), "email", d.get("email"), "cellPhone", d.get("cellphone"),
				"hasPhoto", store.file("USER_PHOTO", d.get("userId")) != null, "gender", store.mlovValue(d.get("genderId")),
				"genderId", d.get("genderId"), "location_id", d.get("location_id"), "location_name", d.get("location_name"),
				"latitude", d.get("latitude"), "longitude", d.get("longitude"), "city", d.get("city"), "area", d.get("area"),
				"state", d.get("state"), "isFromSelsadex", true, "isDeleted", false, "lastTimestamp", Store.now(),
				"_userId", acc.get("userId"), "_personId", r.s("personId"));
		store.list("careTeam").add(c);
		return obj("personCareTeamId", c.get("personCareTeamId"));
	}
}
