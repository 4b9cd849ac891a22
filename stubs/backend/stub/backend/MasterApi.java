package stub.backend;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stub.backend.Store.bool;
import static stub.backend.Store.obj;
import static stub.backend.Store.pub;
import static stub.backend.Store.refuse;
import static stub.backend.Store.same;
import static stub.backend.Store.str;

/**
 * Part of the backend stand-in (see BackendServer), which replaces the app's server. Master data
 * and directory: the table download of the local database (ClientAccess), the online
 * search of doctors and places, news, hospital feedback, MRN prefixes, and the hospital lists and
 * address lookups of pre-registration.
 */
class MasterApi implements BackendServer.Api {

	private final Store store;

	MasterApi(Store store) {
		this.store = store;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object call(Req r) {
		Map<String, Object> acc = r.account;
		if (r.is("L", "ClientAccess/getTotalTableCount"))
			return obj("totalTableCount", updatedTables(since(r.s("lastTimestamp"))).size());
		if (r.is("L", "ClientAccess/getUpdatedTable")) {
			List<Object> out = new ArrayList<>();
			List<String> names = new ArrayList<>(store.map("tables").keySet());
			LocalDateTime since = since(r.s("lastTimestamp"));
			for (String name : updatedTables(since))
				out.add(obj("updateTableId", String.valueOf(names.indexOf(name) + 1), "tableName", name, "lastTimestamp",
						store.changed(name).format(Store.APP_DATE), "isDeleted", "false", "updateCount",
						String.valueOf(store.rows(name, since).size())));
			return out;
		}
		if (r.is("GET", "location/search"))
			return RecordApi.page(search(r), r);
		if (r.is("GET", "app_update_details"))
			return appUpdate(r.q("clientVersionId"));
		if (r.is("GET", "account/news_updates"))
			return pub(store.list("news"));
		if (r.is("POST", "patient/feedback")) {
			store.ownPerson(acc, r.l("personId"));
			Map<String, Object> f = obj("personFeedbackId", store.nextId(), "locationId", r.body.get("locationId"), "personId",
					r.body.get("personId"), "responses", r.list("accountLocationFeedbackResponces"), "onDate", Store.now(),
					"_userId", acc.get("userId"));
			store.list("feedback").add(f);
			return obj("personFeedbackId", f.get("personFeedbackId"));
		}
		if (r.is("GET", "enterprise/mrn_prefix") || r.is("GET", "enterprise/*/mrn_prefix"))
			return pub(store.list("mrnPrefixes"));
		if (r.is("GET", "external/account/*/pre_reg_master_data")) {
			if (store.row("Account", "code", r.arg.get(0)) == null)
				throw refuse("1400");
			return store.map("preRegMaster");
		}
		if (r.is("GET", "external/address_master/*"))
			return address(r.arg.get(0));
		if (r.is("GET", "external/*")) {
			Object list = store.map("external").get(r.arg.get(0));
			if (list == null)
				list = store.map("preRegMaster").get(r.arg.get(0));
			if (list == null)
				throw refuse("1404");
			return RecordApi.page(external(r, (List<Map<String, Object>>) list), r);
		}
		if (r.is("POST", "patient/pre_register")) {
			Map<String, Object> m = store.ownMember(acc, r.l("patientId"));
			if (store.row("Account", "code", r.s("accountCode")) == null)
				throw refuse("1400");
			long id = store.nextId();
			Map<String, Object> p = obj("preRegistrationId", id, "_userId", acc.get("userId"), "createdOn", Store.now());
			for (Map.Entry<String, Object> e : r.body.entrySet())
				if (!(e.getValue() instanceof Map || e.getValue() instanceof List))
					p.putIfAbsent(e.getKey(), e.getValue());
			store.list("preRegistrations").add(p);
			String fastCareId = "FC" + id;
			store.linkMrn(Store.lng(m.get("patientId")), fastCareId, r.s("accountCode"), "FCARE_MRN");
			return obj("preRegistrationId", id, "fastCareId", fastCareId);
		}
		return Req.NO_ROUTE;
	}

	/**
	 * The releases after the client's version (all of them for a version not kept): the newest one,
	 * FORCE when any of them must be installed.
	 */
	private Object appUpdate(String clientVersionId) {
		List<Map<String, Object>> releases = store.list("appReleases");
		List<Map<String, Object>> later = releases.subList(releases.indexOf(Store.find(releases, "versionId", clientVersionId)) + 1,
				releases.size());
		if (later.isEmpty())
			return obj("isUpdateAvailable", false);
		boolean force = later.stream().anyMatch(x -> same(x.get("updateType"), "FORCE"));
		Map<String, Object> latest = later.get(later.size() - 1);
		return obj("isUpdateAvailable", true, "versionId", latest.get("versionId"), "updateType", force ? "FORCE" : "NORMAL",
				"featureListUrl", latest.get("featureListUrl"));
	}

	/** The app's lastTimestamp, null when it sent none (a new device). */
	private static LocalDateTime since(String lastTimestamp) {
		LocalDateTime since = Store.date(lastTimestamp);
		for (String pattern : new String[] {"yyyy MM dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss"})
			if (since == null)
				try {
					since = LocalDateTime.parse(lastTimestamp.trim(), DateTimeFormatter.ofPattern(pattern));
				} catch (RuntimeException e) {
					// not this format
				}
		return since;
	}

	/** The tables changed after the app's last download (all of them for a new device). */
	private List<String> updatedTables(LocalDateTime since) {
		List<String> out = new ArrayList<>();
		for (String name : store.map("tables").keySet())
			if (since == null || since.isBefore(store.changed(name)))
				out.add(name);
		return out;
	}

	/**
	 * The rows of a master table changed after the app's lastTimestamp for it, as the app's
	 * addRecord reads them: one row a line, columns joined by |.
	 */
	static String download(Store store, String table, String lastTimestamp) {
		StringBuilder sb = new StringBuilder();
		synchronized (store) {
			for (Map<String, String> row : store.rows(table, since(lastTimestamp))) {
				sb.append(String.join("|", row.values()));
				sb.append('\n');
			}
		}
		return sb.toString();
	}

	/** Doctors (searchType DOCTOR) or places of the location type, filtered as the query asks. */
	private List<Map<String, Object>> search(Req r) {
		String type = r.q("searchType");
		String name = r.q("name").toLowerCase(Locale.ROOT);
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> l : store.rows("Location")) {
			if (bool(l.get("isDeleted")) || (!r.q("city").isEmpty() && !l.get("city").equalsIgnoreCase(r.q("city")))
					|| (!r.q("locationId").isEmpty() && !same(l.get("location_id"), r.q("locationId"))))
				continue;
			Map<String, String> a = store.row("Account", "account_id", l.get("account_id"));
			String accountName = a == null ? "" : a.get("account_name");
			if (!type.equals("DOCTOR")) {
				if (type.equalsIgnoreCase(l.get("locationType")) && (accountName + " " + l.get("location_name")).toLowerCase(Locale.ROOT).contains(name))
					out.add(place(r, obj("id", l.get("location_id"), "name", accountName, "hospitalName", accountName,
							"hospitalLocationName", l.get("location_name"), "accountCode", a == null ? "" : a.get("code"),
							"cellPhone", l.get("primary_number"), "workPhone", l.get("secondary_number"), "email", l.get("location_email")), l));
				continue;
			}
			for (Map<String, String> d : store.rows("Doctor")) {
				String full = d.get("fname") + " " + d.get("lname");
				if (!same(d.get("location_id"), l.get("location_id")) || bool(d.get("isDeleted"))
						|| !full.toLowerCase(Locale.ROOT).contains(name)
						|| (!r.q("specializationId").isEmpty() && !same(d.get("specializationId"), r.q("specializationId")))
						|| (!r.q("genderId").isEmpty() && !same(d.get("genderId"), r.q("genderId"))))
					continue;
				Map<String, String> s = store.row("DoctorSpecialization", "specializationId", d.get("specializationId"));
				out.add(place(r, obj("id", d.get("doctorId"), "name", full, "doctorId", d.get("doctorId"), "userId", d.get("userId"),
						"fname", d.get("fname"), "lname", d.get("lname"), "specializationId", d.get("specializationId"),
						"specialization", s == null ? "" : s.get("specialization"), "degree", d.get("degree"),
						"genderId", d.get("genderId"), "hasPhoto", store.file("USER_PHOTO", d.get("userId")) != null,
						"cellphone", d.get("cellphone"), "workphone", d.get("workphone"), "email", d.get("email"),
						"accountName", accountName, "isFromSelsadex", true), l));
			}
		}
		if (!r.q("latitiude").isEmpty() && !r.q("longitude").isEmpty())
			out.sort((x, y) -> Double.compare((Double) x.get("distance"), (Double) y.get("distance")));
		return out;
	}

	/** Adds the location's fields, and the distance in km from latitiude (sic) / longitude. */
	private static Map<String, Object> place(Req r, Map<String, Object> row, Map<String, String> l) {
		row.putAll(obj("accountId", l.get("account_id"), "locationId", l.get("location_id"), "location_id", l.get("location_id"),
				"locationName", l.get("location_name"), "location_name", l.get("location_name"), "area", l.get("area"),
				"city", l.get("city"), "state", l.get("state"), "country", l.get("country"), "zipcode", l.get("zipcode"),
				"latitude", l.get("latitude"), "longitude", l.get("longitude")));
		try {
			double lat1 = Math.toRadians(Double.parseDouble(r.q("latitiude")));
			double lon1 = Math.toRadians(Double.parseDouble(r.q("longitude")));
			double lat2 = Math.toRadians(Double.parseDouble(l.get("latitude")));
			double lon2 = Math.toRadians(Double.parseDouble(l.get("longitude")));
			double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lon2 - lon1) / 2), 2);
			row.put("distance", Math.round(12742 * Math.asin(Math.sqrt(h)) * 10) / 10.0);
		} catch (RuntimeException e) {
			row.put("distance", 0.0);
		}
		return row;
	}

	/**
	 * Entries of a pre-registration list whose values contain searchQuery and whose parent codes
	 * (stateCode, cityCode, specialityCode) match those of the query.
	 */
	private static List<Map<String, Object>> external(Req r, List<Map<String, Object>> list) {
		String text = r.q("searchQuery").toLowerCase(Locale.ROOT);
		String own = r.arg.get(0).replace("city_area", "cityArea") + "Code";
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> e : list) {
			boolean keep = text.isEmpty();
			for (Object v : e.values())
				keep |= str(v).toLowerCase(Locale.ROOT).contains(text);
			for (String parent : new String[] {"stateCode", "cityCode", "specialityCode", "countryCode"})
				if (!parent.equals(own) && !r.q(parent).isEmpty() && e.containsKey(parent) && !same(e.get(parent), r.q(parent)))
					keep = false;
			if (keep)
				out.add(e);
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	private Object address(String pinCode) {
		Map<String, Object> ext = store.map("external");
		Map<String, Object> area = Store.find((List<Map<String, Object>>) ext.getOrDefault("city_area", List.of()), "pincode", pinCode);
		if (area == null)
			throw refuse("1204");
		Map<String, Object> city = Store.find((List<Map<String, Object>>) ext.getOrDefault("city", List.of()), "cityCode", area.get("cityCode"));
		Map<String, Object> state = city == null ? null
				: Store.find((List<Map<String, Object>>) ext.getOrDefault("state", List.of()), "stateCode", city.get("stateCode"));
		if (state == null)
			throw refuse("1204");
		return obj("state", obj("stateName", state.get("stateName"), "stateCode", state.get("stateCode")),
				"city", obj("cityName", city.get("cityName"), "cityCode", city.get("cityCode")),
				"cityArea", obj("cityArea", area.get("cityArea"), "cityAreaCode", area.get("cityAreaCode")));
	}
}
