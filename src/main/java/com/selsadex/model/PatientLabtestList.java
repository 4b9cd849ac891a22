/*
 * Syncs a patient's lab tests, their sub-test results and their report files between a server API
 * and local storage, and saves new or edited lab tests. The shared getState field picks the API
 * action name for each request, and the tag string set before each request is what onResponse
 * compares to pick a handler, so both are set right before every GET, PUT or POST. Saving runs as
 * a chain: add stores the test, then handleUpdateResponse runs, then handleResultAddResponse, and
 * then uploadReports POSTs each unsent report and queues its index for the reply. Searches go
 * through fetchMedicalData, or through GET replies carrying a docFavCodes array while a search
 * listener is set.
 */
package com.selsadex.model;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selsadex.PrxLogger;
import com.selsadex.controller.FamilyDataController;
import com.selsadex.controller.MedicalDataSearchHandler;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.json.XtrJsonBuilder;
import com.selsadex.observer.XtrFileUploadObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.subject.State;
import com.selsadex.subject.XtrListSubject;
import com.selsadex.utils.DeviceUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own API response listener and file-upload source, so request replies, errors and the
 * bytes of uploaded files all come back through methods of this object.
 */
public class PatientLabtestList extends FamilyDataController<PatientLabtest> implements
		MedicalDataSearchHandler,
		com.selsadex.controller.XtrAPIRequestHandler.XtrAPIResponseListener,
		XtrFileUploadObserver, XtrListSubject {

	/**
	 * Server action names: getAPIAction returns one of these according to getState.
	 * labReportAction is used to fetch reports and labtestReportAction to upload one.
	 */
	private String labtestAction = "labtest";
	private String labtestResultAction = "labtestResult";
	private String labResultAction = "labResult";
	// Indexes of reports still waiting for an upload response, in request order
	private ArrayList<Integer> pendingReportIndexes = new ArrayList<Integer>();
	private String labReportAction = "labtest_report";
	private String labtestReportAction = "labtestReport";

	/**
	 * Each value names a kind of request: getAPIAction turns it into an action name, and its
	 * string form, set as the tag, is what onResponse compares to route the reply.
	 */
	public static enum LabGetState {
		LABTEST, LABTEST_RESULT, LABTEST_REPORT, LABTEST_LOAD_SUBTEST, LABTEST_RESULT_ADD, LABTEST_UPLOAD_REPORT;
	}

	/**
	 * Shared request mode that each request method sets before sending; it keeps its last value
	 * until the next one, for example LABTEST_REPORT after fetchFromServer.
	 */
	private LabGetState getState = LabGetState.LABTEST;
	/**
	 * Extra path value, holding the sub-test code id only during loadSubLabTest.
	 */
	private String actionValue = "";
	/**
	 * Lab test whose stored results handleSubtestResponse merges with the server's sub-tests; a
	 * value of 0 or less skips the local lookup.
	 */
	private long labtestId;
	/**
	 * Lab test being saved; add sets it, and every save-response step and uploadReports read it.
	 */
	private PatientLabtest currentLabtest;
	/**
	 * Bytes and name of the report being uploaded, returned by getFileData and
	 * getFileNameWithExtension; uploadReports overwrites both for each report.
	 */
	private byte[] fileData;
	private String filename;
	/**
	 * When true, and no state with its own action matches, getAPIAction returns the search action
	 * name.
	 */
	private boolean searching;

	/**
	 * Sets up list filtering on labStatusId: the PSCR status id is the active value, and every
	 * other LabStatus id is joined into the inactive value with " , " between them.
	 */
	public PatientLabtestList(final Context context, final long patientId) {
		super(context, patientId);
		this.patientId = patientId;
		sqlWrapper = new PatientLabtest();

		Bundle bdl = new Bundle();
		List<Mlov> mlovList = new Mlov().getMlovList("LabStatus");
		String inActiveValues = null;
		String activeValue = null;
		// With ids 4 (PSCR), 5 and 9 this gives activeValue "4" and inActiveValue "5 , 9". With no
		// PSCR entry activeValue stays null, and an empty list leaves both values null.
		for (Mlov mlov : mlovList) {
			if (mlov.getCode().equalsIgnoreCase(PatientLabtest.LABTEST_STATUS.PSCR.toString())) {
				activeValue = "" + mlov.getMlov_id();
				continue;
			}
			if (inActiveValues == null)
				inActiveValues = "" + mlov.getMlov_id();
			else
				inActiveValues += " , " + mlov.getMlov_id();
		}
		bdl.putString("inActiveKey", "labStatusId");
		bdl.putString("activeKey", "labStatusId");
		bdl.putString("searchKey", "brandName");
		bdl.putString("activeValue", activeValue);
		bdl.putString("inActiveValue", inActiveValues);
		setConfiguration(bdl);
	}

	public String getLabReportAction() {
		return labReportAction;
	}

	public boolean isSearch()
	{
		return searching;
	}

	public void setSearch(boolean search)
	{
		this.searching = search;
	}

	/**
	 * Sends every result that has an observed value in one request and skips blank ones; if none
	 * remain, no request is made and the listener is never called.
	 */
	public void addOrUpdateSubtest(long patientLabtestId,
			ArrayList<PatientLabtestResult> patientLabtestResults,
			XtrAPIRequestHandler.XtrAPIResponseListener listener)
	{
		JSONObject object = new JSONObject();
		try {
			object.put("patientLabtestId", patientLabtestId);
			JSONArray jsonArray = new JSONArray();
			for (PatientLabtestResult labtestResult : patientLabtestResults) {
				long patientLabtestResultId = labtestResult.getPatientLabtestResultId();

				String value = labtestResult.getObservedValue();
				if (value == null || value.equals(""))
					continue;
				JSONObject jsonObject = new JSONObject();
				// A zero id marks a new result, so its entry leaves out the key.
				if (patientLabtestResultId != 0)
					jsonObject.put("patientLabtestResultId", patientLabtestResultId);
				jsonObject.put("testId", labtestResult.getTestId());
				jsonObject.put("observedValue", labtestResult.getObservedValue());
				// An empty value type is left out rather than sent as an empty string.
				if (labtestResult.getObservedValueType() != null
						&& !labtestResult.getObservedValueType().equals(""))
					jsonObject.put("observedValueType", labtestResult.getObservedValueType());
				jsonObject.put("isAbnormal", labtestResult.isAbnormal());
				jsonArray.put(jsonObject);
			}
			if (jsonArray.length() > 0) {
				object.put("patientLabtestResults", jsonArray);
				XtrAPIRequestHandler.createRequest(context, object, 1, "addOrUpdateMultiplePatientLabtestResult",
						Constants.planWriteAccess, tag, true, Request.Priority.IMMEDIATE, listener);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns the stored labStatusId into a LABTEST_STATUS by looking up its code.
	 */
	@Override
	public <T> void setExtraValues(T t) {
		String code = Mlov.getMlovTableHandler().getMlovCodeByMlovId(
				((PatientLabtest) t).getLabStatusId());
		// valueOf throws if the code is null or not a LABTEST_STATUS name; the status then stays
		// unset.
		try {
			PatientLabtest.LABTEST_STATUS status = PatientLabtest.LABTEST_STATUS.valueOf(code);
			((PatientLabtest) t).setStatus(status);
		} catch (Exception e) {
		}
	}

	/**
	 * Runs the base fetch under state LABTEST, then a GET for sub-test results, then one for
	 * reports. Each of the last two asks only for rows newer than the newest timestamp already
	 * stored.
	 */
	@Override
	public void fetchFromServer(long startIndex) {
		getState = LabGetState.LABTEST;
		tag = getClass().getSimpleName();
		super.fetchFromServer(startIndex);
		// A null or blank timestamp sends no query, so no lastTimestamp filter goes with that GET.
		lastTimestamp = database.getMaxTimeStampFor(0, 0, "PatientLabtestResult");
		// State and tag change right before each GET so getAPIAction and onResponse take the
		// results path; moving them after the call would route the reply to the wrong handler.
		getState = LabGetState.LABTEST_RESULT;
		tag = getState.toString();
		String queryString = null;
		if (lastTimestamp != null && lastTimestamp.trim().length() > 0)
			queryString = "lastTimestamp" + "=" + lastTimestamp;

		GET(context, "patient", String.valueOf(startIndex), null, queryString, null);

		lastTimestamp = database.getMaxTimeStampFor(0, 0, "PatientLabtestReport");
		queryString = null;
		if (lastTimestamp != null && lastTimestamp.trim().length() > 0)
			queryString = "lastTimestamp" + "=" + lastTimestamp;
		getState = LabGetState.LABTEST_REPORT;
		tag = getState.toString();
		GET(context, "patient", String.valueOf(startIndex), null, queryString, null);
	}

	/**
	 * Stores each lab test from the server under this patient, then sets the state to IDLE and
	 * reloads the list.
	 */
	private void saveLabtests(String response) {
		PatientLabtest labtest;
		ArrayList<PatientLabtest> labtestList = new ArrayList<PatientLabtest>();
		List<PatientLabtest> labList = new PatientLabtest()
				.parseJSONResponse(response);
		String jsonReq;
		String extraFilter;
		for (PatientLabtest pdl : labList) {
			labtest = PatientLabtest.class.cast(pdl);
			extraFilter = " where patientId = " + patientId + " and isDeleted = 0 and  "
					+ " patientLabtestId = " + labtest.getPatientLabtestId();
			// A stored, undeleted copy with the same id passes its reminder flags to the server
			// copy, so the reminder settings kept locally survive each sync.
			List<PatientLabtest> lists = new PatientLabtest().getAll(
					extraFilter, false);
			if (lists != null && lists.size() > 0) {
				PatientLabtest lab = PatientLabtest.class.cast(lists.get(0));
				if (lab != null)
				{
					labtest.setEnableReminder(lab.isEnableReminder());
					labtest.setCanDisplayReminder(lab.isCanDisplayReminder());
				}
			}
			String code = Mlov.getMlovTableHandler().getMlovCodeByMlovId(labtest.getLabStatusId());
			try {
				PatientLabtest.LABTEST_STATUS status = PatientLabtest.LABTEST_STATUS.valueOf(code);
				labtest.setStatus(status);
			} catch (Exception e) {
			}
			labtest.setPatientId(patientId);
			labtestList.add(labtest);
			// Each item is rebuilt as JSON and wrapped in a one-element array for parseJSONForAdd,
			// as every store call in this class does.
			jsonReq = "" + XtrJsonBuilder.buildJSON(labtest);
			labtest.parseJSONForAdd("[" + jsonReq + "]");
		}
		setState(State.IDLE);

		// The reload runs only when a context is held.
		if (context != null) {
			loadDataByCriteria(DataListMode.Inactive, "");
		}
	}

	/**
	 * Merges the server's sub-tests with the results already stored for labtestId and passes the
	 * merged list to listeners as SUBLABTEST.
	 */
	private void handleSubtestResponse(String response) {
		List<PatientLabtestResult> subTest = new ArrayList<PatientLabtestResult>();
		PatientLabtestResult result;
		List<PatientLabtestResult> labtests = new PatientLabtestResult()
				.parseJSONResponse(response);
		if (labtestId > 0) {
			String extraFilter = " where isDeleted = 0 and  " + " patientLabtestId = " + labtestId;
			List<PatientLabtestResult> labs = new PatientLabtestResult().getAll(extraFilter, false);
			for (PatientLabtestResult subtest : labs)
				subTest.add(PatientLabtestResult.class.cast(subtest));
		}
		if (labtests != null) {
			Iterator<PatientLabtestResult> itr = labtests.iterator();
			while (itr.hasNext()) {
				result = PatientLabtestResult.class.cast(itr.next());
				boolean isAddTest = true;
				// Example: stored testIds 10 and 11, server testIds 11 (units mg) and 12. The
				// result is 10, then 11 with units mg, then 12, and stored values are kept over
				// the server's.
				for (int i = 0; i < subTest.size(); i++) {
					// Both testIds are compared as longs, so a non-numeric one throws
					// NumberFormatException out of this method.
					if (Long.parseLong(subTest.get(i).getTestId()) == Long.parseLong(result
							.getTestId())) {
						isAddTest = false;
						if (result.getObsUnits() != null && result.getObsUnits().trim().length() > 0)
							subTest.get(i).setObsUnits(result.getObsUnits());
					}
				}
				if (isAddTest)
					subTest.add(result);
			}
		}
		notifyChangeInList((ArrayList<PatientLabtestResult>) subTest, Action.SUBLABTEST);
	}

	/**
	 * Stores each result from the array; a JSONException stops the loop, so earlier entries stay
	 * stored and later ones are skipped.
	 */
	private static void saveLabtestResults(String response) {
		try {
			JSONArray labtestArr = new JSONArray(response);
			PatientLabtestResult testResultWrapper;
			JSONObject jsonObject;
			ArrayList<PatientLabtestResult> labtestResultList = new ArrayList<PatientLabtestResult>();
			for (int i = 0; i < labtestArr.length(); i++) {
				jsonObject = labtestArr.getJSONObject(i);
				testResultWrapper = new PatientLabtestResult();
				testResultWrapper.setPatientLabtestResultId(jsonObject
						.optLong("patientLabtestResultId"));
				testResultWrapper.setLabtestId(jsonObject.optLong("patientLabtestId"));
				testResultWrapper.setTestId(jsonObject.optString("testId"));
				// A missing isAbnormal becomes null, which keeps "not given" apart from false.
				if (jsonObject.has("isAbnormal"))
					testResultWrapper.setAbnormal(jsonObject.optBoolean("isAbnormal"));
				else
					testResultWrapper.setAbnormal(null);
				testResultWrapper.setObservedValueType(jsonObject.optString("observedValueType"));
				// A numeric value wins over text, and with neither the value is empty.
				String observedValue = "";
				if (jsonObject.has("observedValueNumber"))
					observedValue = jsonObject.optString("observedValueNumber");
				else if (jsonObject.has("observedValueText"))
					observedValue = jsonObject.optString("observedValueText");
				testResultWrapper.setObservedValue(observedValue);
				testResultWrapper.setTestName(jsonObject.optString("testName"));
				testResultWrapper.setDate(jsonObject.optString("date"));
				try {
					if (jsonObject.has("obsUnits"))
						testResultWrapper.setObsUnits(jsonObject.optString("obsUnits"));
				} catch (Exception e) {
				}
				String jsonReq = "[" + XtrJsonBuilder.buildJSON(testResultWrapper) + "]";
				labtestResultList.add(testResultWrapper);
				testResultWrapper.parseJSONForAdd(jsonReq);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores each report parsed from the response, one at a time.
	 */
	private static void saveLabtestReports(String response) {
		PatientLabtestReport report;
		List<PatientLabtestReport> reportList = new PatientLabtestReport()
				.parseJSONResponse(response);
		String jsonReq;
		for (PatientLabtestReport prdl : reportList) {
			report = PatientLabtestReport.class.cast(prdl);
			jsonReq = "";
			jsonReq = "" + XtrJsonBuilder.buildJSON(report);
			report.parseJSONForAdd("[" + jsonReq + "]");
		}
	}

	/**
	 * Routes a reply by the current action and then by its tag.
	 */
	@Override
	public void onResponse(String response, String tag) {
		if (action == Action.GET) {
			// While a search listener is set, every GET response is treated as a search result
			// with a "docFavCodes" array. A parse failure is logged and the listener gets an empty
			// list.
			if (searchNotifier != null) {
				JSONArray jsonArray;
				try {
					JSONObject jsonObj = new JSONObject(response);
					jsonArray = new JSONArray(jsonObj.getString("docFavCodes"));
					searchNotifier.notify(new PatientLabtest().parseJSONResponse(jsonArray
							.toString()));
				} catch (Exception e) {
					PrxLogger.e(this.tag, e.getMessage());
					searchNotifier.notify(new ArrayList<PatientLabtest>());
				}
			} else {
				// Any tag other than report, result or sub-test, such as the class name set for
				// the lab test fetch, goes to saveLabtests.
				if (tag.equalsIgnoreCase(LabGetState.LABTEST_REPORT.toString()))
					saveLabtestReports(response);
				else if (tag.equalsIgnoreCase(LabGetState.LABTEST_RESULT.toString()))
					saveLabtestResults(response);
				else if (tag.equalsIgnoreCase(LabGetState.LABTEST_LOAD_SUBTEST.toString()))
					handleSubtestResponse(response);
				else
					saveLabtests(response);
			}
		} else if ((action == Action.UPDATE) || (action == Action.ADD)) {
			if (tag.equalsIgnoreCase(LabGetState.LABTEST_RESULT_ADD.toString()))
				handleResultAddResponse(response);
			else if (tag.equalsIgnoreCase(LabGetState.LABTEST_UPLOAD_REPORT.toString())) {
				JSONObject object;
				try {
					// remove(0) uses the index overload, so it takes the oldest queued report
					// index; replies match their reports only when they arrive in request order.
					// An empty queue throws and goes to the error path.
					int index = pendingReportIndexes.remove(0);
					object = new JSONObject(response);
					long patientLabtestReportId = object.getLong("patientLabtestReportId");
					PatientLabtestReport report = (PatientLabtestReport) currentLabtest
							.getPatientLabtestReports().get(index);
					report.setPatientLabtestReportId(patientLabtestReportId);
					String jsonReq = "[" + XtrJsonBuilder.buildJSON(report) + "]";
					report.parseJSONForAdd(jsonReq);
					// Only the flagged report ends the save with a success callback.
					if (report.isLastUpload())
						objectNotifyListener.notifyObjectOnSucess(action);
				} catch (Exception e) {
					PrxLogger.e(this.tag, e.getMessage());
					if (objectNotifyListener != null)
						objectNotifyListener.notifyObjectOnError(Action.ERROR);
				}
			} else
				handleUpdateResponse(response);
		} else if (action == Action.DELETE) {
			// For deletes the tag is passed on to delete.
			delete(tag);
		}
	}

	/**
	 * Any failed request clears the upload queue, so later report replies are not matched to stale
	 * indexes. It also sends an error to the save listener and sets the state to IDLE.
	 */
	@Override
	public void onError(VolleyError error) {
		pendingReportIndexes.clear();
		if (objectNotifyListener != null)
			objectNotifyListener.notifyObjectOnError(Action.ERROR);
		setState(State.IDLE);
		if (context != null && error != null) {
			// Failed plain GETs, such as those from fetchFromServer, show no toast. Searches and
			// writes show one, and a search listener gets an empty list.
			if (action != Action.GET || searchNotifier != null) {
				DeviceUtilities.showToast(context, XtrErrorHelper.getMessage(error, context));
				if (searchNotifier != null) {
					searchNotifier.notify(new ArrayList<PatientLabtest>());
				}
			}

		}
	}

	/**
	 * Runs the search as a synchronous request and builds lab tests from the docFavCodes array; a
	 * null or empty reply gives an empty list.
	 */
	@Override
	public ArrayList<PatientLabtest> fetchMedicalData(Context ctx, String searchString,
			String retrieveString) {
		ArrayList<PatientLabtest> labtestList = new ArrayList<PatientLabtest>();
		JSONObject jsonReq = new JSONObject();

		try {
			jsonReq.put("searchQuery", searchString);
			jsonReq.put("lastSearchResultNo", 0);
			jsonReq.put("maxNoOfSearchResult", "" + Constants.defaultPageSize);
			jsonReq.put("isWithoutSpeciality", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String response = XtrAPIRequestHandler.createSynchronousRequest(context, jsonReq, 0,
				"searchLabtestFromView", Constants.patientAppAccess, tag, true, Request.Priority.IMMEDIATE);

		JSONObject jsObj = null;
		if (response != null && !response.equals("")) {
			try {
				jsObj = new JSONObject(response);
				JSONArray labtests = jsObj.getJSONArray("docFavCodes");
				PatientLabtest labtest;
				JSONObject labtestJson;
				// A JSONException part-way through returns the entries read so far, unsorted,
				// because sorting comes after the loop.
				for (int i = 0; i < labtests.length(); i++) {
					labtestJson = labtests.getJSONObject(i);
					labtest = new PatientLabtest();
					labtest.setCode(labtestJson.optString("code"));
					labtest.setCodeId(labtestJson.optString("codeId"));
					labtest.setDescription(labtestJson.optString("description"));
					labtest.setFavorite(labtestJson.optBoolean("isFavorite"));
					labtest.setCodeTypeId(labtestJson.optString("codeTypeId"));
					labtest.setScoreValue(labtestJson.optString("scoreValue"));
					labtest.setUserId(labtestJson.optString("userId"));
					labtestList.add(labtest);
				}

				// Sorting ignores case and non-alphanumeric characters. "T-3 Uptake" and "T3
				// Total" compare as "T3Uptake" and "T3Total", so Total comes first.
				Collections.sort(labtestList, new Comparator<PatientLabtest>() {
					@Override
					public int compare(PatientLabtest lhs, PatientLabtest rhs) {
						return lhs.getDescription().replaceAll("[^a-zA-Z0-9]+", "")
								.compareToIgnoreCase(
										rhs.getDescription().replaceAll("[^a-zA-Z0-9]+",
												""));
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return labtestList;
	}

	/**
	 * Keeps the lab test as currentLabtest and picks ADD for an id of 0 or less, UPDATE otherwise.
	 * The class-name tag sends the reply through onResponse to handleUpdateResponse.
	 */
	@Override
	public void add(XtrSQLWrapper sqlWrapper, XtrObjectNotifyListener objectNotifyListener) {
		tag = getClass().getSimpleName();
		getState = LabGetState.LABTEST;
		((PatientLabtest) sqlWrapper).setPatientId(patientId);
		this.currentLabtest = (PatientLabtest) sqlWrapper;
		if (currentLabtest.getPatientLabtestId() <= 0)
			action = Action.ADD;
		else
			action = Action.UPDATE;
		super.add(sqlWrapper, objectNotifyListener);
	}

	/**
	 * Requests the sub-tests for codeid and keeps labtestId so handleSubtestResponse can merge in
	 * the results stored for that lab test.
	 */
	public void loadSubLabTest(long labtestId, String codeid) {
		tag = LabGetState.LABTEST_LOAD_SUBTEST.toString();
		action = Action.GET;
		getState = LabGetState.LABTEST_LOAD_SUBTEST;
		this.labtestId = labtestId;
		actionValue = codeid;
		GET(context, null, null, "subtests", null, null);
		// Clearing it means a later request sent while getState is still LABTEST_LOAD_SUBTEST
		// carries no code id.
		actionValue = "";
	}

	/**
	 * The four states with their own action are checked first, and searching only matters for
	 * LABTEST and LABTEST_LOAD_SUBTEST. For example, LABTEST with searching true gives
	 * "lab_tests".
	 */
	@Override
	protected String getAPIAction() {

		if (getState == LabGetState.LABTEST_REPORT)
			return labReportAction;
		else if (getState == LabGetState.LABTEST_RESULT)
			return labtestResultAction;
		else if (getState == LabGetState.LABTEST_RESULT_ADD)
			return labResultAction;
		else if (getState == LabGetState.LABTEST_UPLOAD_REPORT)
			return labtestReportAction;
		if (searching)
			return "lab_tests";
		return labtestAction;
	}

	/**
	 * Only sub-test loads carry an action value; every other state gets an empty string.
	 */
	@Override
	protected String getAPIActionValue() {
		if (getState == LabGetState.LABTEST_LOAD_SUBTEST)
			return actionValue;
		else
			return "";
	}

	/**
	 * Copies each returned result id onto the current lab test's result with the same testId and
	 * stores it, ignoring ids with no match. It then reports success if there are no reports, or
	 * starts the report uploads.
	 */
	private void handleResultAddResponse(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			JSONArray resultArray = new JSONArray(obj.getString("labtestResults"));
			JSONObject resultjson;
			long TestId = 0;
			long patientLabtestResultId = 0;
			for (int i = 0; i < resultArray.length(); i++) {
				resultjson = new JSONObject(resultArray.get(i).toString());
				patientLabtestResultId = resultjson.getLong("patientLabtestResultId");
				TestId = resultjson.getLong("testId");
				for (PatientLabtestResult labRes : currentLabtest.getPatientLabtestResults())
					if (Long.parseLong(labRes.getTestId()) == TestId) {
						labRes.setLabtestId(currentLabtest.getPatientLabtestId());
						labRes.setPatientLabtestResultId(patientLabtestResultId);
						String jsonReq = "["
								+ XtrJsonBuilder.buildJSON(labRes) + "]";
						labRes.parseJSONForAdd(jsonReq);
						// The first match wins, so duplicate testIds in the lab test receive only
						// one id.
						break;
					}
			}
			if (currentLabtest.getPatientLabtestReports() == null
					|| currentLabtest.getPatientLabtestReports().size() <= 0)
				objectNotifyListener.notifyObjectOnSucess(action);
			else
				uploadReports();
		} catch (Exception e) {
			PrxLogger.e(this.tag, e.getMessage());
			if (objectNotifyListener != null)
				objectNotifyListener.notifyObjectOnError(Action.ERROR);
		}
	}

	/**
	 * Example: with report ids [7, 0, 0], index 2 is flagged last and indexes 1 and 2 are queued
	 * and POSTed. uploadedCount ends at 1, so success waits for index 2's reply. With [7, 8, 9]
	 * nothing is sent and success is reported at once.
	 */
	private void uploadReports() {
		int lastReportIndex = currentLabtest.getPatientLabtestReports().size();
		PatientLabtestReport report;
		// Only the last report still to be uploaded is flagged, and the upload response handler
		// reports success only for the flagged one.
		for (int j = lastReportIndex - 1; j >= 0; j--)
			if (currentLabtest.getPatientLabtestReports().get(j).getPatientLabtestReportId() <= 0) {
				currentLabtest.getPatientLabtestReports().get(j).setLastUpload(true);
				break;
			}
		int uploadedCount = 0;
		for (int i = 0; i < currentLabtest.getPatientLabtestReports().size(); i++) {
			currentLabtest.getPatientLabtestReports().get(i)
					.setPatientLabtestId(currentLabtest.getPatientLabtestId());
			report = currentLabtest.getPatientLabtestReports().get(i);
			actionValue = "";
			if (report.getPatientLabtestReportId() <= 0) {
				// The index is queued before the POST so the reply handler can find this report.
				pendingReportIndexes.add(i);
				getState = LabGetState.LABTEST_UPLOAD_REPORT;
				action = Action.ADD;
				// These fields are overwritten for each report, so they are set just before that
				// report's POST.
				fileData = report.getFileData();
				filename = report.getFilename() + "." + report.getFileExtension();
				// The lab test's codeId must parse as a long, or NumberFormatException leaves this
				// method.
				report.setCodeId(Long.parseLong(((PatientLabtest) currentLabtest).getCodeId()));
				addXtrFileUploadObserver(this);
				tag = LabGetState.LABTEST_UPLOAD_REPORT.toString();
				JSONObject reportJson = ((PatientLabtestReport) report).getJson();
				POST(context, reportJson, "patient", String.valueOf(patientId), null,
						null, this);
			} else
				uploadedCount++;
		}
		// The observer is cleared once every POST has been issued.
		addXtrFileUploadObserver(null);
		// lastReportIndex holds the report count here, so success is sent now only when nothing
		// was POSTed.
		if (uploadedCount == lastReportIndex || lastReportIndex <= 0)
			objectNotifyListener.notifyObjectOnSucess(action);
	}

	/**
	 * Stores the saved lab test and starts the next step. With results, it marks the test complete
	 * and sends every result; otherwise it either ends with success or uploads the reports.
	 */
	private void handleUpdateResponse(String response) {
		try {
			// A new lab test takes its id from the reply; a null currentLabtest throws and goes to
			// the error path.
			if (currentLabtest == null || currentLabtest.getPatientLabtestId() <= 0) {
				JSONObject jsonObject = new JSONObject(response);
				long patientLabtestId = jsonObject.getLong("patientLabtestId");
				currentLabtest.setPatientLabtestId(patientLabtestId);
			}
			JSONArray jsonArray = new JSONArray();
			PatientLabtestResult labtestResult = null;
			labtestResult = new PatientLabtestResult();
			if (currentLabtest.getPatientLabtestResults() != null
					&& currentLabtest.getPatientLabtestResults().size() > 0) {
				for (PatientLabtestResult results : currentLabtest.getPatientLabtestResults()) {
					JSONObject jsObj = XtrJsonBuilder.buildJSON(results);
					// Unsaved results drop their primary key, and every result drops onDate before
					// sending.
					if (results.getPatientLabtestResultId() <= 0)
						jsObj.remove(results.getPrimaryKey());
					jsObj.remove("onDate");
					jsonArray.put(jsObj);
				}
				// The status is set to COMPL both as the enum and as the matching labStatusId
				// before the lab test is stored.
				currentLabtest.setStatus(PatientLabtest.LABTEST_STATUS.COMPL);
				patientDataList.remove(currentLabtest);
				currentLabtest.setLabStatusId(String.valueOf(Mlov.getMlovTableHandler()
						.getMlovIdByMlovCode(PatientLabtest.LABTEST_STATUS.COMPL.toString())));
				addorUpdateData(currentLabtest, action);

				labtestResult.setPatientLabtestResults(jsonArray);
				// Tag, action and state are set before the PUT so its reply goes through the ADD
				// branch of onResponse to handleResultAddResponse.
				tag = LabGetState.LABTEST_RESULT_ADD.toString();
				action = Action.ADD;
				getState = LabGetState.LABTEST_RESULT_ADD;
				labtestResult.setPatientLabtestId(currentLabtest.getPatientLabtestId());
				PUT(context, labtestResult, "patient", null, null, null);
			} else if (currentLabtest.getPatientLabtestReports() == null
					|| currentLabtest.getPatientLabtestReports().size() <= 0) {
				addorUpdateData(currentLabtest, action);
				objectNotifyListener.notifyObjectOnSucess(action);
			} else {
				addorUpdateData(currentLabtest, action);
				uploadReports();
			}
		} catch (Exception e) {
			PrxLogger.e(this.tag, e.getMessage());
			if (objectNotifyListener != null)
				objectNotifyListener.notifyObjectOnError(Action.ERROR);
		}
	}

	@Override
	public String getFileNameWithExtension() {
		return filename;
	}

	@Override
	public byte[] getFileData() {
		return fileData;
	}

	/**
	 * Part name under which the report file is sent.
	 */
	@Override
	public String getFILE_PART_NAME() {
		return "uploadedFile";
	}

	@Override
	public boolean checkIsDeleted(PatientLabtest t) {
		return t.isDeleted();
	}

	/**
	 * Creates the wrapper only when none is set.
	 */
	@Override
	public void setAndGetXtrSQLWrapper() {
		if (sqlWrapper == null)
			sqlWrapper = new PatientLabtest();
	}

	/**
	 * List search matches lab tests by their description.
	 */
	@Override
	public String getSearchKeyValue(PatientLabtest t) {
		return t.getDescription();
	}
}
