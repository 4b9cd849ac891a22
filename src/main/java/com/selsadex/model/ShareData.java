package com.selsadex.model;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selsadex.PrxLogger;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The clinical data a doctor shared with a patient under one share log, loaded for the preview
 * screen. importDataToDisplay asks the server (PatientApp importDataToDisplay, with shareLogId and
 * patientId); the reply holds one array of records per template code, keyed by the
 * ClinicalTemplate names, and an optional sharedBy. getDataLists then gives, in template order, the
 * section title of each non-empty template mapped to the display lines of its records.
 */
public class ShareData extends XtrSQLWrapper implements XtrAPIRequestHandler.XtrAPIResponseListener {

	private static final long serialVersionUID = 1L;
	private static final String logTag = ShareData.class.getSimpleName();
	private static final String importMethod = "importDataToDisplay";

	/**
	 * Template codes of the shared sections, each with its section title and the record key shown
	 * as the line text (the key names the field of the matching model class).
	 */
	public static enum ClinicalTemplate {
		MED("Medications", "brandName"),
		PRB("Problems", "description"),
		ALG("Allergies", "allergyName"),
		LTRS("Lab test results", "testName"),
		LTRP("Lab reports", "labReportName"),
		PT_PCKG("Test packages", "testPackageName"),
		RADRP("Radiology", "radiologyName"),
		RADRPT("Radiology reports", "fileName");

		private final String title;
		private final String labelKey;

		ClinicalTemplate(String title, String labelKey) {
			this.title = title;
			this.labelKey = labelKey;
		}
	}

	private long shareLogId;
	private long patientId;
	private String sharedBy;

	private LinkedHashMap<String, ArrayList<String>> dataLists = new LinkedHashMap<String, ArrayList<String>>();
	private transient XtrObjectNotifyListener notifyListener;

	public ShareData() {
	}

	public ShareData(Context context, long patientId) {
		this.mAppContext = context.getApplicationContext();
		this.patientId = patientId;
	}

	@Override
	public String[] getPojoFields() {
		return new String[] { "shareLogId", "patientId", "sharedBy" };
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new ShareData();
	}

	@Override
	public String getPrimaryKey() {
		return "shareLogId";
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(shareLogId);
	}

	/**
	 * Requests the shared records. The listener hears success once getDataLists is filled, or an
	 * error; either call comes on a background thread.
	 */
	public void importDataToDisplay(long shareLogId, XtrObjectNotifyListener listener) {
		this.shareLogId = shareLogId;
		this.notifyListener = listener;
		JSONObject json = new JSONObject();
		try {
			json.put("shareLogId", shareLogId);
			json.put("patientId", patientId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		XtrAPIRequestHandler.createRequest(mAppContext, json, Request.Method.GET, importMethod,
				Constants.patientAppAccess, logTag, true, Request.Priority.IMMEDIATE, this);
	}

	/**
	 * Section title to display lines, in ClinicalTemplate order. Empty until the import succeeds.
	 */
	public LinkedHashMap<String, ArrayList<String>> getDataLists() {
		return dataLists;
	}

	public String getSharedBy() {
		return sharedBy;
	}

	@Override
	public void onResponse(String response, String tag) {
		try {
			JSONObject reply = new JSONObject(response);
			sharedBy = reply.optString("sharedBy");
			dataLists.clear();
			for (ClinicalTemplate template : ClinicalTemplate.values()) {
				if (!reply.has(template.name()))
					continue;
				// Read as text and parsed again, so a nested array and a JSON string both work.
				JSONArray records = new JSONArray(reply.getString(template.name()));
				ArrayList<String> lines = new ArrayList<String>();
				for (int i = 0; i < records.length(); i++) {
					String line = getDisplayLine(template, records.getJSONObject(i));
					if (line.length() > 0)
						lines.add(line);
				}
				if (lines.size() > 0)
					dataLists.put(template.title, lines);
			}
			if (notifyListener != null)
				notifyListener.notifyObjectOnSucess(Action.GET);
		} catch (JSONException e) {
			PrxLogger.e(logTag, "onResponse(), " + e.getMessage());
			if (notifyListener != null)
				notifyListener.notifyObjectOnError(Action.ERROR);
		}
	}

	@Override
	public void onError(VolleyError error) {
		if (notifyListener != null)
			notifyListener.notifyObjectOnError(Action.ERROR);
	}

	/**
	 * The record's label; a lab result also shows its value and unit, for example "Hb 13.5 g/dL".
	 */
	private static String getDisplayLine(ClinicalTemplate template, JSONObject record) {
		String line = record.optString(template.labelKey).trim();
		if (template == ClinicalTemplate.LTRS) {
			String value = record.has("observedValueNumber") ? record.optString("observedValueNumber")
					: record.optString("observedValueText");
			line = (line + " " + value + " " + record.optString("obsUnits")).trim();
		}
		return line;
	}
}
