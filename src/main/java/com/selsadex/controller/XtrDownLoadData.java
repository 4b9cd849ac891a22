/*
 * Syncs local tables with the server in three request stages. startDownloadData asks for a total
 * table count. On that reply onResponse backs up the database file and, when the count is
 * positive, requests the list of updated tables. processUpdatedTables then sends one GET per table
 * with pending updates. Each reply is handled on its own thread, which calls addRecord by
 * reflection on the model class named after the table and then writes every TableInfo collected so
 * far into the TableInfo table, with the threads sharing tableInfoList under a lock.
 * startDownloadData must run first, since it sets activity and dbHandler for every later stage.
 */
package com.selsadex.controller;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import java.text.ParseException;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.R;
import com.selsadex.controller.analytics.XtrPiwikAgent;
import com.selsadex.model.AccountConfiguration;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.TableInfo;
import com.selsadex.utils.DeviceUtilities;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XtrDownLoadData extends XtrAPIRequestHandler implements XtrAPIRequestHandler.XtrAPIResponseListener {

	/**
	 * Set by startDownloadData; later stages use it for resources, the files directory, the
	 * application context and the UI thread.
	 */
	Activity activity;

	/**
	 * Assigned in startDownloadData; getUpdatedTableListObject and buildDownloadParams read
	 * timestamps through it, so they depend on that call having run.
	 */
	DatabaseHandler dbHandler;

	/**
	 * onResponse compares these names with the methodName it receives to tell which stage replied.
	 */
	String totalTableCountMethod = "getTotalTableCount";
	String updatedTableMethod = "getUpdatedTable";
	String downloadDataMethod = "downloadData";
	/**
	 * Shared by all download threads and only touched inside synchronized(tableInfoList). It grows
	 * with each finished table and is not cleared here.
	 */
	ArrayList<TableInfo> tableInfoList = new ArrayList<TableInfo>();
	/**
	 * Milliseconds at start; each download thread logs its elapsed time against this value.
	 */
	long startTime = 0;
	/**
	 * Name of the last entry in the updated-table list, whatever its update count.
	 */
	String lastTableName;

	public void startDownloadData(Activity activity) {

		this.activity = activity;
		startTime = System.currentTimeMillis();
		PrxLogger.d("TAG", "TIME, startTime = " + startTime);
		// getUpdateTableJSON looks up its own DatabaseHandler from the context, so it works before
		// the dbHandler field is assigned on the next line.
		JSONObject jsonObject = getUpdateTableJSON(activity);
		dbHandler = ((CoreSystemContext) activity.getApplicationContext()).getDbHandler();

		PrxLogger.i(tag, "GET TABLE COUNT");
		// Passing this as the listener routes the reply back to onResponse with
		// totalTableCountMethod as the method name.
		createRequest(activity.getApplicationContext(), jsonObject, 0, totalTableCountMethod, Constants.clientAccess,
				tag, false, Request.Priority.LOW, this);

	}

	@Override
	public void onResponse(String json, String methodName) {
		if (methodName.equalsIgnoreCase(totalTableCountMethod)) {
			PrxLogger.i(methodName, json);
			// The backup runs on every count reply, before parsing, so it happens even when the
			// count is zero or the JSON is malformed.
			copyFile();

			try {
				JSONObject totalTable = new JSONObject(json);
				// Reading through get().toString() accepts both {"totalTableCount": 3} and
				// {"totalTableCount": "3"}, giving 3; zero or less ends the sync at this stage.
				int totalTableCount = Integer.parseInt(totalTable.get("totalTableCount").toString());
				if (totalTableCount > 0) {

					JSONObject jsonObject = getUpdatedTableListObject();
					createRequest(activity.getApplicationContext(), jsonObject, 0, updatedTableMethod,
							Constants.clientAccess, tag, false, Request.Priority.LOW, this);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (methodName.equalsIgnoreCase(updatedTableMethod)) {
			PrxLogger.i(methodName, json);

			processUpdatedTables(json);

		}

	}

	@Override
	public void onError(VolleyError error) {

	}

	/**
	 * lastTimestamp is omitted when the TableInfo table has no stored timestamp. Because obj is
	 * created before any put, an exception still returns the partly filled object.
	 */
	public JSONObject getUpdateTableJSON(Context context) {
		DatabaseHandler dbHandler = ((CoreSystemContext) context.getApplicationContext()).getDbHandler();
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("client", "apa");
			obj.put("version", "1.0");
			obj.put("methodName", "getTotalTableCount");
			String timeStamp = dbHandler.getLastTimeStamp("TableInfo");
			PrxLogger.d("TAG", "Last timestamp = " + timeStamp);
			if (timeStamp != null) {
				obj.put("lastTimestamp", timeStamp);
			}
		} catch (Exception ex) {
			PrxLogger.e(tag, ex.getMessage());
		}

		return obj;

	}

	/**
	 * Sends isNewDevice as the string "true", not as a boolean.
	 */
	public JSONObject getUpdatedTableListObject() {

		JSONObject obj = null;

		try {
			obj = new JSONObject();

			obj.put("client", "apa");
			obj.put("version", "1.0");
			obj.put("methodName", "getUpdatedTable");
			obj.put("isNewDevice", "true");

			obj.put("enterpriseCode", Constants.enterpriseCode);
			// versionId is sent only when it is non-null and not all whitespace, so "  " is left
			// out.
			if (Constants.versionId != null && Constants.versionId.trim().length() > 0) {
				obj.put("versionId", Constants.versionId);
			}

			String lastTimestamp = dbHandler.getLastTimeStamp("TableInfo");
			PrxLogger.d("TAG", "Last timestamp getUpdatedTableList = " + lastTimestamp);
			if (lastTimestamp != null) {
				obj.put("lastTimestamp", lastTimestamp);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}

	/**
	 * A JSONException partway through keeps the entries parsed before it; if the third element
	 * lacks "updateCount", only the first two are processed.
	 */
	private void processUpdatedTables(String json) {

		JSONArray array = null;
		ArrayList<TableInfo> updatedTableList = new ArrayList<TableInfo>();
		try {
			array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject jObj = array.getJSONObject(i);
				TableInfo tableInfo = new TableInfo();

				tableInfo.setUpdateTableId(jObj.getString("updateTableId"));
				tableInfo.setTableName(jObj.getString("tableName"));
				tableInfo.setLastTimestamp(jObj.getString("lastTimestamp"));
				tableInfo.setIsDeleted(jObj.getString("isDeleted"));
				// updateCount arrives as a string, so "5" becomes 5.
				tableInfo.setUpdateCount(Integer.parseInt(jObj.getString("updateCount")));

				updatedTableList.add(tableInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (updatedTableList.size() > 0) {
			lastTableName = updatedTableList.get(updatedTableList.size() - 1).getTableName();
		}
		for (int i = 0; i < updatedTableList.size(); i++) {

			// Tables with a count of 0 get no request, and their TableInfo is not stored in this
			// run.
			if (updatedTableList.get(i).getUpdateCount() > 0) {

				TableInfo info = updatedTableList.get(i);

				PrxLogger.d("TAG", "Last updatedTableList.get(i).getUpdateCount()  = " + updatedTableList.get(i).getUpdateCount());

				// The final URL is the ipaddress resource, then the downloadData resource, then
				// the URL-encoded JSON parameters.
				String url = activity.getResources().getString(R.string.ipaddress)
						+ activity.getResources().getString(R.string.downloadData);
				
				JSONObject params = buildDownloadParams(updatedTableList.get(i));

				if (params != null) {
					try {
						// If encoding fails, the empty catch lets the request go out without
						// parameters.
						url += URLEncoder.encode(params.toString(), "UTF-8");
					} catch (Exception e) {

					}
				}

				// Volley delivers onResponse on the main thread, so the parsing and database work
				// are moved to a new thread.
				XtrAPIRequest stringRequest = new XtrAPIRequest(Request.Method.GET, url, new Response.Listener<String>() {

					@Override
					public void onResponse(final String responseString) {

						new Thread(new Runnable() {
							public void run() {
								try {
									String tableName = info.getTableName();

									// Recognition replies are skipped entirely: no addRecord, no
									// TableInfo row and no Piwik setup.
									if (!tableName.equalsIgnoreCase("Recognition")) {

										InputStream is = new ByteArrayInputStream(responseString.getBytes());

										PrxLogger.e(tag, "table names=" + info.getTableName());

										// The table name "Group" maps to the model class Groups;
										// every other name is used unchanged.
										if (tableName.equals("Group")) {
											tableName = tableName + "s";

										}

										// convertStreamToString ends every line with "\n", so
										// addRecord gets the body re-joined with newlines.
										String json = convertStreamToString(is);

										/* Call addRecord on the model class named after the table. */
										Class dynamicClass = null;
										Object invoke_lki = null;

										Class[] cs = { String.class };
										Object obj = null;

										// A blank body skips addRecord, but this table's TableInfo
										// is still recorded below.
										if (responseString != null && responseString.trim().length() > 0) {

											// This needs a public no-argument constructor and a
											// public addRecord(String) on
											// com.selsadex.model.<tableName>. A missing class or
											// method throws into the outer catch, so the TableInfo
											// writes below are skipped.
											dynamicClass = Class.forName("com.selsadex.model." + tableName);
											invoke_lki = dynamicClass.getConstructor().newInstance();
											obj = invoke_lki.getClass().getMethod("addRecord", cs).invoke(invoke_lki, json);

										}

										// The lock stops threads for different tables from writing
										// TableInfo rows at the same time.
										synchronized (tableInfoList) {
										tableInfoList.add(info);

										lastTableName.equalsIgnoreCase(tableName);

										// Each pass rewrites every entry collected so far: if
										// tables A, B and C finish in that order, A is written
										// three times.
										for (TableInfo info : tableInfoList) {

											try {
												if (info != null) {
													ContentValues updateContent = new ContentValues();
													updateContent.put("updated_table_id", info.getUpdateTableId());
													updateContent.put("table_name", info.getTableName());
													updateContent.put("is_deleted", info.getIsDeleted());
													updateContent.put("update_count", info.getUpdateCount());

													// Converts the server's 12-hour "dd MMM, yyyy
													// hh:mm:ss a" form to the stored 24-hour "yyyy MM dd
													// HH:mm:ss" form, so 02:30:00 PM becomes 14:30:00.
													SimpleDateFormat mSdfSource = XtrDateFormatHandler.getFormatterInstance()
															.getDateFormatter("dd MMM, yyyy hh:mm:ss a");
													Date mDate;
													try {
														mDate = mSdfSource.parse(info.getLastTimestamp());
														SimpleDateFormat mSdfTarget = XtrDateFormatHandler.getFormatterInstance()
																.getDateFormatter("yyyy MM dd HH:mm:ss");

														String formattedDate = mSdfTarget.format(mDate);

														updateContent.put("last_timestamp", formattedDate);
													} catch (ParseException e) {
														e.printStackTrace();
													}

													long d = dbHandler.insertRecord("TableInfo", null, updateContent);

													// An insert result of -1 falls back to an update of
													// the row with the same updated_table_id.
													if (d == -1) {

														String[] args = { info.getUpdateTableId() };
														d = dbHandler.updateRecord("TableInfo", updateContent, "updated_table_id=?", args);
														PrxLogger.e(tag, "Sueecsssfully updated TableInfo :-" + d);
													}

													PrxLogger.e("Update : ", "" + info.getTableName());
												}

												PrxLogger.d(tag, "download Table :" + info.getTableName());
											} catch (Exception e) {
												PrxLogger.e(tag, "Problem in updating " + info.getTableName());
											}
										}
										}

										PrxLogger.d("TAG", "TIME, totalTimeRequired = " + (System.currentTimeMillis() - startTime));
										// When the flag is on, Piwik is set up after each
										// successful non-Recognition download, outside the lock.
										if (DeviceUtilities.isConfigFlagEnable(Constants.enablePiwikFlag)) {

											String piwikURL = AccountConfiguration.getAcTableHandler()
													.getAccountConfigurationValueByCodeAndEnterpriseCode(
															"PIWIK_URL", Constants.enterpriseCode);
											String piwikSiteID = AccountConfiguration.getAcTableHandler()
													.getAccountConfigurationValueByCodeAndEnterpriseCode(
															"PIWIK_SITE_ID", Constants.enterpriseCode);

											PrxLogger.d(tag, "CoreSystemContext: " + piwikURL + piwikSiteID);

											// An unset URL falls back to the built-in value. A
											// configured value gets "/piwik/" appended, so "host"
											// becomes "host/piwik/".
											if (TextUtils.isEmpty(piwikURL)) {

												/*
												 * Default value when the account
												 * configuration has no entry
												 */

												piwikURL = "https://analytics.example:8445/piwik/";

											} else {
												piwikURL = piwikURL + "/piwik/";
											}

											if (TextUtils.isEmpty(piwikSiteID)) {

												// An unset site id defaults to "1".
												piwikSiteID = "1";

											}

											XtrPiwikAgent.getInstance().init(activity, piwikURL, piwikSiteID);

										}

									}
								} catch (Exception e) {
									PrxLogger.e(tag, "Problem in downloading " + info.getTableName() + ": " + e.getMessage());
								}
							}
						}).start();

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Toasts must be shown on the UI thread, so the message is posted through
						// runOnUiThread.
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {

								Toast.makeText(activity.getApplicationContext(), "" + XtrErrorHelper.getMessage(""),
										Toast.LENGTH_LONG).show();
							}
						});
					}
				});

				// Every table download is queued at low priority under the same tag as the earlier
				// stages.
				stringRequest.setPriority(Request.Priority.LOW);
				CoreSystemContext appController = (CoreSystemContext) activity.getApplicationContext();
				appController.addToRequestQueue(stringRequest, tag);

			}
		}
	}

	/**
	 * A null info returns null, and the caller then sends the URL without a query. lastTimestamp
	 * is read per table and is omitted when none is stored.
	 */
	private JSONObject buildDownloadParams(TableInfo info) {
		JSONObject obj = null;
		if (info != null) {
			String tableName = info.getTableName(); 
			PrxLogger.d("TAG", "TABLE, tablename = " +tableName);
			try {
				obj = new JSONObject();
				obj.put("client", "apa");
				obj.put("version", "1.0");
				obj.put("methodName", "downloadData");
				obj.put("enterpriseCode", Constants.enterpriseCode);
				obj.put("tableName", tableName);
				if (Constants.versionId != null && Constants.versionId.trim().length() > 0) {
					obj.put("versionId", Constants.versionId);
				}

				String timeStamp = dbHandler.getLastTimeStamp(tableName);
				if (timeStamp != null) {
					obj.put("lastTimestamp", timeStamp);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException ie) {
				ie.printStackTrace();
			}
		}

		return obj;
	}

	/**
	 * Copies the database file into the app's files directory under the same name, overwriting any
	 * earlier backup. Nothing is copied when that directory is not writable or the database file
	 * does not exist, and failures are only logged.
	 */
	public void copyFile() {

		// Backup db

		try {
			File sd = activity.getFilesDir();
			File data = Environment.getDataDirectory();
			if (sd.canWrite()) {
				File currentDB = activity.getDatabasePath(DatabaseHandler.databaseName);
				File backupDB = new File(sd, DatabaseHandler.databaseName);
				if (currentDB.exists()) {
					FileChannel src = null;
					FileChannel dst = null;
					try {
						src = new FileInputStream(currentDB).getChannel();
						dst = new FileOutputStream(backupDB).getChannel();
						// Copies src.size() bytes from position 0 of the source.
						dst.transferFrom(src, 0, src.size());
					} finally {
						if (src != null) {
							src.close();
						}
						if (dst != null) {
							dst.close();
						}
					}
				}
			}
		} catch (Exception e) {
			PrxLogger.w("Settings Backup", e);
		}
	}

	/**
	 * Reads with the platform default charset and appends "\n" after every line, including the
	 * last, so "a\r\nb" becomes "a\nb\n"; the stream is closed afterwards.
	 */
	public String convertStreamToString(InputStream is) {

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
