package stub.backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stub.backend.Store.lng;
import static stub.backend.Store.obj;
import static stub.backend.Store.pub;
import static stub.backend.Store.refuse;
import static stub.backend.Store.same;
import static stub.backend.Store.str;

/**
 * Part of the backend stand-in (see BackendServer), which replaces the app's server. Each
 * patient's records (visit history and attachments, medications, allergies, diagnoses,
 * vitals, lab tests with results and reports, radiology, documents, lifestyle answers), their
 * files, and the catalogues that the record screens search (drugs, diagnoses, radiology, lab tests).
 */
class RecordApi implements BackendServer.Api {

	/** One record object of the URL: its primary key, timestamp key, line-item key and file kind. */
	private static final class Kind {
		final String id, ts, lines, file;

		Kind(String id, String ts, String lines, String file) {
			this.id = id;
			this.ts = ts;
			this.lines = lines;
			this.file = file;
		}
	}

	private static final Map<String, Kind> KINDS = new LinkedHashMap<>();
	static {
		KINDS.put("visit_history", new Kind("encounterId", "lastTimeStamp", null, null));
		KINDS.put("object_attachment", new Kind("objectAttachmentId", "lastTimestamp", null, "OBJ_AT"));
		KINDS.put("medication", new Kind("patientMedicationId", "lastTimestamp", "patientMedicationList", null));
		KINDS.put("allergies", new Kind("patientAllergyId", "lastTimestamp", "patientAllergies", null));
		KINDS.put("diagnosis", new Kind("patientDiagnosisId", "lastTimestamp", null, null));
		KINDS.put("vitals", new Kind("patientVitalId", "lastTimestamp", "patientVitals", null));
		KINDS.put("labtest", new Kind("patientLabtestId", "lastTimestamp", null, null));
		KINDS.put("labtestResult", new Kind("patientLabtestResultId", "lastTimestamp", null, null));
		KINDS.put("labtest_report", new Kind("patientLabtestReportId", "lastTimestamp", null, "LTR"));
		KINDS.put("radiology", new Kind("patientRadiologyId", "lastTimeStamp", null, null));
		KINDS.put("radiology_report", new Kind("patientRadiologyReportId", "lastTimestamp", null, "P_RAD_R"));
		KINDS.put("radiology_text_report", new Kind("radiologyReportId", "lastTimeStamp", null, null));
		KINDS.put("document", new Kind("fileId", "lastTimeStamp", null, "DOC"));
		KINDS.put("mhx_question_response", new Kind("mhxQuesResponseId", "lastTimestamp", "mhxQuestionResponses", null));
	}

	/** The upload objects of POST /patient/{pid}/{object}, and the record each one adds. */
	private static final Map<String, String> UPLOADS = Map.of("object_attachment", "object_attachment", "labtestReport",
			"labtest_report", "radiology_report", "radiology_report", "file", "document");

	/** The record object of each template code that a doctor can share (ShareData.ClinicalTemplate). */
	private static final Map<String, String> SHARED = Map.of("MED", "medication", "PRB", "diagnosis", "ALG", "allergies",
			"LTRS", "labtestResult", "LTRP", "labtest_report", "RADRP", "radiology", "RADRPT", "radiology_report");

	private static final List<String> FILE_TYPES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "pdf", "doc", "docx",
			"txt", "rtf", "xls", "xlsx");

	private final Store store;

	RecordApi(Store store) {
		this.store = store;
	}

	@Override
	public Object call(Req r) {
		Map<String, Object> acc = r.account;
		if (r.is("PUT", "patient/labResult"))
			return labResults(r, acc);
		if (r.is("L", "PatientApp/importDataToDisplay"))
			return sharedData(r, acc);
		if (r.is("GET", "patient/#/*") && KINDS.containsKey(r.arg.get(1))) {
			store.ownMember(acc, r.argLong(0));
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> row : store.records(r.arg.get(1)))
				if (same(row.get("patientId"), r.arg.get(0)))
					out.add(row);
			return pub(out);
		}
		if (r.is("PUT", "patient/#/labtest_report") || r.is("PUT", "patient/#/labtest_report/#"))
			return save(r, "labtest", r.argLong(0), r.arg.size() > 1 ? r.argLong(1) : 0);
		if ((r.is("PUT", "patient/#/*") || r.is("PUT", "patient/#/*/#")) && KINDS.containsKey(r.arg.get(1)))
			return save(r, r.arg.get(1), r.argLong(0), r.arg.size() > 2 ? r.argLong(2) : 0);
		if (r.is("PUT", "patient/file/#")) {
			Map<String, Object> row = ownRow(acc, "document", r.arg.get(0));
			for (String k : new String[] {"fileName", "fileTitle", "comment"})
				if (!r.s(k).isEmpty())
					row.put(k, r.body.get(k));
			row.put("lastTimeStamp", Store.now());
			return obj("fileId", row.get("fileId"));
		}
		if (r.is("POST", "patient/#/*") && UPLOADS.containsKey(r.arg.get(1)))
			return upload(r, UPLOADS.get(r.arg.get(1)), r.argLong(0));
		if (r.is("DELETE", "patient/#/mhx_question_response")) {
			store.ownMember(acc, r.argLong(0));
			for (String option : r.queryAll.getOrDefault("templateCategoryOptionId", List.of()))
				for (Map<String, Object> row : store.records("mhx_question_response"))
					if (same(row.get("patientId"), r.arg.get(0)) && same(row.get("templateCategoryOptionId"), option))
						delete(row, "mhx_question_response");
			return obj();
		}
		if (r.is("DELETE", "file/#"))
			return delete(ownRow(acc, "document", r.arg.get(0)), "document");
		if (r.is("DELETE", "patient/*/#") && KINDS.containsKey(r.arg.get(0))) {
			String kind = r.arg.get(0);
			if (kind.equals("labtest_report") && Store.find(store.records(kind), KINDS.get(kind).id, r.arg.get(1)) == null)
				kind = "labtest";
			return delete(ownRow(acc, kind, r.arg.get(1)), kind);
		}
		if (r.is("GET", "labtest/*/subtests") || r.is("GET", "lab_tests/*/subtests")) {
			Map<String, Object> test = catalogue("labtests", "codeId", r.arg.get(0));
			return test == null ? List.of() : test.getOrDefault("subtests", List.of());
		}
		if (r.is("GET", "medication/search")) {
			boolean allergy = Store.bool(r.q("searchAllergy"));
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> d : search(r, "drugs", Store.bool(r.q("brandNameSearch")) ? "brandName" : "brandName genericName"))
				out.add(allergy ? obj("drugId", d.get("drugId"), "brandName", d.get("brandName"), "genericName",
						d.get("genericName"), "isActive", true) : d);
			return obj("doctorFavDrugs", out);
		}
		if (r.is("GET", "diagnosis/search")) {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> d : search(r, "diagnoses", "description shortName"))
				out.add(obj("codeId", d.get("codeId"), "description", d.get("description"), "shortName", d.get("shortName"),
						"isFavorite", false));
			return obj("docFavCodes", out);
		}
		if (r.is("GET", "radiology/search")) {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> d : search(r, "radiology", "description"))
				out.add(obj("codeId", d.get("codeId"), "description", d.get("description")));
			return out;
		}
		if (r.is("GET", "lab_tests/search")) {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> d : search(r, "labtests", "description code"))
				out.add(obj("codeId", d.get("codeId"), "code", d.get("code"), "description", d.get("description")));
			return obj("docFavCodes", out);
		}
		return Req.NO_ROUTE;
	}

	/**
	 * Adds or updates the records of one PUT: every line item (or the body itself) becomes a
	 * record of the patient, the body's other fields shared by all lines.
	 */
	private Object save(Req r, String object, long patientId, long pathId) {
		store.ownMember(r.account, patientId);
		Kind k = KINDS.get(object);
		List<Map<String, Object>> lines = k.lines != null && r.body.get(k.lines) != null ? r.list(k.lines) : List.of(r.body);
		List<Map<String, Object>> saved = new ArrayList<>();
		for (Map<String, Object> line : lines) {
			long id = lng(line.get(k.id)) > 0 ? lng(line.get(k.id)) : lines.size() == 1 ? pathId : 0;
			Map<String, Object> row = null;
			if (id > 0) {
				row = Store.find(store.records(object), k.id, id);
				if (row == null || !same(row.get("patientId"), patientId))
					throw refuse("1204");
			} else if (object.equals("mhx_question_response")) {
				for (Map<String, Object> x : store.records(object))
					if (same(x.get("patientId"), patientId) && same(x.get("templateCategoryOptionId"), line.get("templateCategoryOptionId")))
						row = x;
			}
			if (row == null) {
				row = obj(k.id, store.nextId());
				store.records(object).add(row);
			}
			copy(r.body, row, k);
			copy(line, row, k);
			row.put("patientId", patientId);
			row.put("isDeleted", false);
			row.put(k.ts, Store.now());
			fill(object, row);
			saved.add(row);
		}
		Map<String, Object> one = saved.get(0);
		List<Object> items = new ArrayList<>();
		switch (object) {
		case "medication":
			for (Map<String, Object> row : saved)
				items.add(obj("patientMedicationId", row.get(k.id), "dosage", row.get("dosage"), "dosageId", row.get("dosageId")));
			return obj("patientMedications", items);
		case "allergies":
			for (Map<String, Object> row : saved)
				items.add(row.get(k.id));
			return obj("patientAllergyIds", items);
		case "vitals":
			for (Map<String, Object> row : saved)
				items.add(obj("vitalId", row.get("vitalId"), "patientVitalId", row.get(k.id)));
			return obj("patientVitals", items);
		case "mhx_question_response":
			for (Map<String, Object> row : saved)
				items.add(obj("templateCategoryOptionId", row.get("templateCategoryOptionId"), "mhxQuesResponseId", row.get(k.id)));
			return items;
		default:
			return obj(k.id, one.get(k.id));
		}
	}

	/** Copies the plain fields; ids, nested values and empty values are left out. */
	private static void copy(Map<String, Object> from, Map<String, Object> to, Kind k) {
		for (Map.Entry<String, Object> e : from.entrySet()) {
			Object v = e.getValue();
			if (v == null || v instanceof Map || v instanceof List || e.getKey().equals(k.id) || str(v).isEmpty()
					|| str(v).equals("null") || e.getKey().equals("msgToClient"))
				continue;
			to.put(e.getKey(), v);
		}
	}

	/** Completes a saved record with the names that the catalogues and master tables hold. */
	private void fill(String object, Map<String, Object> row) {
		Map<String, Object> c;
		switch (object) {
		case "medication":
		case "allergies":
			c = catalogue("drugs", "drugId", row.get("drugId"));
			if (c != null) {
				for (String key : new String[] {"brandName", "genericName", "form", "strength", "strengthUnit"})
					if (c.get(key) != null)
						row.putIfAbsent(key, c.get(key));
				if (object.equals("allergies"))
					row.putIfAbsent("allergyName", c.get("brandName"));
			}
			break;
		case "diagnosis":
			c = catalogue("diagnoses", "codeId", row.get("codeId"));
			if (c != null) {
				row.put("description", c.get("description"));
				row.put("shortName", c.get("shortName"));
			}
			break;
		case "labtest":
			c = catalogue("labtests", "codeId", row.get("codeId"));
			if (c != null)
				row.put("description", c.get("description"));
			break;
		case "radiology":
			c = catalogue("radiology", "codeId", row.get("codeId"));
			if (c != null) {
				row.put("radiologyName", c.get("description"));
				row.put("code", c.get("code"));
			}
			break;
		case "vitals":
			Map<String, String> v = store.row("PHRVital", "vital_id", row.get("vitalId"));
			if (v != null)
				row.put("vitalCode", v.get("vital_code"));
			if (row.get("onDate") != null)
				row.put("updatedDate", row.get("onDate"));
			if (row.get("groupComment") != null)
				row.put("comment", row.get("groupComment"));
			break;
		default:
		}
	}

	private Object upload(Req r, String object, long patientId) {
		store.ownMember(r.account, patientId);
		String ext = r.s("fileExtension").isEmpty() ? r.s("fileType") : r.s("fileExtension");
		if (ext.isEmpty() && r.fileName != null && r.fileName.contains("."))
			ext = r.fileName.substring(r.fileName.lastIndexOf('.') + 1);
		byte[] data = checkUpload(r, ext);
		Kind k = KINDS.get(object);
		Map<String, Object> row = obj(k.id, store.nextId());
		copy(r.body, row, k);
		row.putAll(obj("patientId", patientId, "isDeleted", false, k.ts, Store.now()));
		row.putIfAbsent("fileExtension", ext);
		row.putIfAbsent("fileSize", String.valueOf(data.length));
		if (object.equals("document")) {
			row.putIfAbsent("fileType", ext);
			row.putIfAbsent("creationDate", Store.now());
		}
		store.records(object).add(row);
		store.putFile(k.file, row.get(k.id), data);
		return obj(k.id, row.get(k.id));
	}

	/** The uploaded bytes; a missing file is 1400, a type not allowed 1761, a file too big 1762. */
	static byte[] checkUpload(Req r, String extension) {
		if (r.file == null)
			throw refuse("1400");
		if (!FILE_TYPES.contains(extension.replace(".", "").toLowerCase(Locale.ROOT)))
			throw refuse("1761");
		if (r.file.length > 10 * 1024 * 1024)
			throw refuse("1762");
		return r.file;
	}

	private Map<String, Object> ownRow(Map<String, Object> acc, String object, Object id) {
		Map<String, Object> row = Store.find(store.records(object), KINDS.get(object).id, id);
		if (row == null)
			throw refuse("1204");
		store.ownMember(acc, lng(row.get("patientId")));
		return row;
	}

	/** Marks the record deleted, so that the next list tells the app to hide it. */
	private Object delete(Map<String, Object> row, String object) {
		row.put("isDeleted", true);
		row.put(KINDS.get(object).ts, Store.now());
		return obj();
	}

	/** Keeps the results of a lab test: one row per test id, with its name and unit. */
	private Object labResults(Req r, Map<String, Object> acc) {
		Map<String, Object> test = ownRow(acc, "labtest", r.body.get("patientLabtestId"));
		Map<String, Object> code = catalogue("labtests", "codeId", test.get("codeId"));
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> res : r.list("patientLabtestResults")) {
			Map<String, Object> row = null;
			for (Map<String, Object> x : store.records("labtestResult"))
				if (same(x.get("patientLabtestResultId"), res.get("patientLabtestResultId"))
						|| (same(x.get("patientLabtestId"), test.get("patientLabtestId")) && same(x.get("testId"), res.get("testId"))))
					row = x;
			if (row == null) {
				row = obj("patientLabtestResultId", store.nextId(), "patientLabtestId", test.get("patientLabtestId"));
				store.records("labtestResult").add(row);
			}
			String value = str(res.get("observedValue"));
			row.remove("observedValueNumber");
			row.remove("observedValueText");
			row.put(value.matches("-?\\d+(\\.\\d+)?") ? "observedValueNumber" : "observedValueText", value);
			row.putAll(obj("patientId", test.get("patientId"), "testId", res.get("testId"), "observedValueType",
					res.get("observedValueType"), "isAbnormal", Store.bool(res.get("isAbnormal")), "date", Store.now(),
					"isDeleted", false, "lastTimestamp", Store.now()));
			if (code != null)
				for (Object s : (List<?>) code.getOrDefault("subtests", List.of())) {
					Map<?, ?> sub = (Map<?, ?>) s;
					if (same(sub.get("testId"), res.get("testId")))
						row.putAll(obj("testName", sub.get("testName"), "obsUnits", sub.get("obsUnits")));
				}
			out.add(obj("patientLabtestResultId", row.get("patientLabtestResultId"), "testId", row.get("testId")));
		}
		return obj("labtestResults", out);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> catalogue(String list, String key, Object value) {
		return Store.find((List<Map<String, Object>>) store.map("catalogue").getOrDefault(list, List.of()), key, value);
	}

	/** One page (pageNo, pageSize) of a catalogue's entries whose fields contain searchQuery. */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> search(Req r, String list, String fields) {
		String text = r.q("searchQuery").toLowerCase(Locale.ROOT);
		List<Map<String, Object>> hits = new ArrayList<>();
		for (Map<String, Object> e : (List<Map<String, Object>>) store.map("catalogue").getOrDefault(list, List.of()))
			for (String f : fields.split(" "))
				if (str(e.get(f)).toLowerCase(Locale.ROOT).contains(text)) {
					Map<String, Object> copy = new LinkedHashMap<>(e);
					copy.remove("subtests");
					hits.add(copy);
					break;
				}
		return page(hits, r);
	}

	static <T> List<T> page(List<T> all, Req r) {
		long no = Math.max(1, lng(r.q("pageNo")));
		long size = lng(r.q("pageSize")) > 0 ? lng(r.q("pageSize")) : 20;
		int from = (int) Math.min(all.size(), (no - 1) * size);
		return new ArrayList<>(all.subList(from, (int) Math.min(all.size(), from + size)));
	}

	/** The bytes of a stored file: DOC, LTR (lab report), P_RAD_R (radiology report), OBJ_AT. */
	static byte[] download(Store store, Map<String, Object> acc, long id, String kind) {
		for (Map.Entry<String, Kind> e : KINDS.entrySet())
			if (kind.equals(e.getValue().file)) {
				Map<String, Object> row = Store.find(store.records(e.getKey()), e.getValue().id, id);
				try {
					if (row != null && store.ownMember(acc, lng(row.get("patientId"))) != null)
						return store.file(kind, id);
				} catch (Store.Refused notOwn) {
					return null;
				}
			}
		return null;
	}

	/**
	 * The records of one share log (kept in shareLogs as {shareLogId, patientId, sharedBy,
	 * objects: {template code: [record ids]}}): per template code, the patient's records with those ids.
	 */
	@SuppressWarnings("unchecked")
	private Object sharedData(Req r, Map<String, Object> acc) {
		Map<String, Object> log = store.find("shareLogs", "shareLogId", r.s("shareLogId"));
		if (log == null)
			throw refuse("1204");
		store.ownMember(acc, lng(log.get("patientId")));
		Map<String, Object> out = obj("sharedBy", log.get("sharedBy"));
		for (Map.Entry<String, Object> e : ((Map<String, Object>) log.get("objects")).entrySet()) {
			String kind = SHARED.get(e.getKey());
			if (kind == null)
				continue;
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> row : store.records(kind))
				if (same(row.get("patientId"), log.get("patientId")))
					for (Object id : (List<Object>) e.getValue())
						if (same(row.get(KINDS.get(kind).id), id))
							rows.add(row);
			out.put(e.getKey(), pub(rows));
		}
		return out;
	}
}
