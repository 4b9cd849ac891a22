/*
 * Gives the app a SQLite database that ships as an asset, copies that asset into the app's
 * database path the first time it is opened, and then reuses the copied file. getInstance shares
 * one handler across the app. getDatabase keeps one shared read-write handle, and when the stored
 * version differs from databaseVersion it runs onCreate, onUpgrade or onDowngrade inside a
 * transaction. The query helpers all go through getDatabase. Several of them read a MAX timestamp
 * and reformat it to "dd MMM, yyyy hh:mm:ss a" with dots removed, and some also URL-encode the
 * result. Generic insert, update and delete wrappers and a few row-to-object readers complete the
 * set.
 */
package com.selsadex.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.selsadex.PrxLogger;
import com.selsadex.controller.XtrDateFormatHandler;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class DatabaseHandler extends SQLiteOpenHelper {

	public static enum EventStatus {
		NEW, NOT_VIEWED, VIEWED
	}

	/**
	 * One lock per open mode. It serialises the open for that mode. The existence check always
	 * runs under writableLock, whichever mode is opened.
	 */
	private static final Object writableLock = new Object();
	private static final Object readableLock = new Object();

	private static final String logTag = DatabaseHandler.class.getSimpleName();
	/**
	 * Serves as both the asset name opened in copyDatabaseFromAssets and the file name under
	 * context.getDatabasePath, so the bundled file and the installed file share this name.
	 */
	public static String databaseName = "Connect_Healthy.sqlite";
	/**
	 * Passed to the helper's constructor and compared again in getDatabase; a file whose stored
	 * version is 0 goes through the empty onCreate and is then stamped with this value.
	 */
	public static int databaseVersion = 1;
	private static DatabaseHandler sharedInstance;
	/**
	 * Used for getDatabasePath and getAssets; getInstance keeps the context of the first caller
	 * only.
	 */
	private Context context;
	/**
	 * The shared handle returned by getDatabase; it is reopened only when it is null or has been
	 * closed.
	 */
	private SQLiteDatabase database; // the database itself

	public DatabaseHandler(Context context) {
		super(context, databaseName, null, databaseVersion);
		this.context = context;
	}

	/**
	 * A public access to its private instance.
	 * 
	 * @param context
	 */
	public static DatabaseHandler getInstance(Context context) {
		// The handler is created lazily on the first call; later calls return the same handler and
		// ignore their context argument.
		if (sharedInstance == null)
			sharedInstance = new DatabaseHandler(context);
		return sharedInstance;
	}

	/**
	 * Left empty because the tables come from the asset copied by ensureDatabaseExists;
	 * getDatabase still sets the version after calling it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Applies the schema and data changes for databases older than the
	 * current version.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The steps are independent ifs, so a database several versions behind runs each later
		// step in turn. For example, oldVersion 3 runs the <4, <5 and <6 blocks, and oldVersion 2
		// runs all four. getDatabase() returns the handle already being upgraded, because that
		// field is set before the version check, so these statements run inside its transaction.
		// Each step's exception is logged and swallowed, so the remaining steps still run and the
		// version is still stamped.
		PrxLogger.i("TAG", "DB_UPGRADE, onUpgrade");

		// Only a database at exactly version 2 gets these two tables.
		if (oldVersion == 2) {
			try {
				SQLiteDatabase database = getDatabase();
				database.execSQL("CREATE TABLE FacebookFeed (feed_id TEXT PRIMARY KEY  NOT NULL , message TEXT, picture_url TEXT, createdTime TEXT, imageByte BLOB, status INTEGER)");
				database.execSQL("CREATE TABLE PatientImagingTextReport (radiologyReportId INTEGER PRIMARY KEY  NOT NULL , reportText TEXT, reportFormatId INTEGER, reportDate TIMESTAMP, patientRadiologyId INTEGER, isDeleted INTEGER, lastTimeStamp TIMESTAMP, patientId INTEGER)");

			} catch (SQLiteException e) {
				PrxLogger.i("TAG", "DB_UPGRADE, error in applying changes db 3");
			}
		}
		if (oldVersion < 4) {
			PrxLogger.i("TAG", "DB_UPGRADE, applyDB4VersionChanges");
			try {
				// Inside a double-quoted SQL literal, a doubled "" stands for one quote character,
				// so the stored help text contains quoted tab names.
				getDatabase()
						.execSQL(
								"INSERT INTO HelpSystem VALUES (\"Steps to add a family member.\",\"1. Go to \"\"My Family\"\" tab.\n2. Click on \"\"+\"\" on top left.\n3. Submit the basic & contact details.\n4. Family member will be added post mobile number verification.\",\"GAMFCR\",\"0\",\"1\")");

			} catch (SQLiteException e) {
				PrxLogger.i("TAG", "DB_UPGRADE, error in applying changes db 4");
			}
		}
		if (oldVersion < 5) {
			PrxLogger.i("TAG", "DB_UPGRADE, applyDB4VersionChanges");
			try {
				getDatabase().execSQL("INSERT INTO android_metadata VALUES ('en_US')");

			} catch (SQLiteException e) {
				PrxLogger.i("TAG", "DB_UPGRADE, error in applying changes db 5");
			}
		}
		if (oldVersion < 6) {
			PrxLogger.i("TAG", "DB_UPGRADE, applyDB6VersionChanges");
			try {
				// Catches android.database.SQLException, which SQLiteException extends, so a
				// failing ALTER, for example a column that already exists, is logged and not
				// thrown.
				getDatabase().execSQL("ALTER TABLE Recognition ADD COLUMN personId INTEGER");

			} catch (SQLException e) {
				PrxLogger.i(logTag, "applyDB6VersionChanges: DB_UPGRADE,error in applying changes db 6");
			}
		}
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		// Skips the helper's cached handle: each call opens a new, independent read-write handle
		// on the file, which the caller then owns. No version check happens here.
		synchronized (DatabaseHandler.writableLock) {
			ensureDatabaseExists();
			return SQLiteDatabase.openDatabase(context.getDatabasePath(databaseName).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		}
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		// The lock order is readableLock and then writableLock, taken inside ensureDatabaseExists;
		// the writable path never takes readableLock, so the two paths cannot wait on each other
		// in a cycle.
		synchronized (DatabaseHandler.readableLock) {
			ensureDatabaseExists();
			return SQLiteDatabase.openDatabase(context.getDatabasePath(databaseName).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		}

	}

	private void ensureDatabaseExists() {
		synchronized (DatabaseHandler.writableLock) {
			String path = context.getDatabasePath(databaseName).getPath();
			File file = new File(path);
			if (!file.exists()) {
				// The helper's own open creates the database directory and an empty file, and
				// close releases the helper's handle before the copy overwrites that file.
				super.getWritableDatabase();
				super.close();
				copyDatabaseFromAssets();
			}
		}
	}

	/**
	 * Holds a reference of its own on the shared handle, so its close releases only that one and
	 * the handle stays open for other threads.
	 */
	public String getCountryNameByCountryCode() {
		SQLiteDatabase database = getDatabase();
		database.acquireReference();
		String countryName = "";
		// The filter value is fixed in the SQL text, so this method takes no country code
		// argument.
		Cursor cursor = database.rawQuery("SELECT  country FROM Country where country_code = '91'", null);
		// When several rows match, the last one wins; when none match, the result stays "".
		if (cursor.moveToFirst()) {
			do {
				countryName = cursor.getString(cursor.getColumnIndex("country"));
			} while (cursor.moveToNext());
		}
		cursor.close();
		database.close();
		return countryName;
	}

	/**
	 * Streams the bundled file in 1 KB chunks. A failure is printed and the target file is
	 * removed, so a later ensureDatabaseExists copies again.
	 */
	private void copyDatabaseFromAssets() {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			inputStream = context.getAssets().open(databaseName);
			outputStream = new FileOutputStream(context.getDatabasePath(databaseName).getPath());

			byte[] buffer = new byte[1024];
			int length;

			// read returns -1 at end of stream, so the loop stops there; a read of 0 also ends it.
			while ((length = inputStream.read(buffer)) > 0)
				outputStream.write(buffer, 0, length);

			outputStream.flush();
			outputStream.close();
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			closeQuietly(outputStream);
			// Removing a partial copy leaves no file behind, so the next ensureDatabaseExists
			// finds the file missing and copies again.
			context.getDatabasePath(databaseName).delete();
		} finally {
			closeQuietly(inputStream);
			closeQuietly(outputStream);
		}

	}

	/**
	 * Null is skipped, and an IOException is printed rather than thrown, so cleanup in finally
	 * cannot replace an exception already in flight.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keeps one shared writable handle and reopens it when it is null or was closed. Because the
	 * overridden getWritableDatabase bypasses the helper's own version check, that check is
	 * repeated here.
	 */
	public synchronized SQLiteDatabase getDatabase() {

		// check if database is already open
		if ((database == null) || (database.isOpen() == false)) {
			// Copies the asset first when the file is missing.
			database = getWritableDatabase();

			// check database version. If current version doesn't match with
			// expected version, call
			// onCreate(database) or onUpgrade(database) or onDowngrade(database)
			int currentDatabaseVersion = database.getVersion();
			// For example, a stored version of 0 runs onCreate and then becomes 1. A stored
			// version above databaseVersion goes to onDowngrade, which SQLiteOpenHelper by default
			// implements by throwing, so the transaction rolls back and the exception reaches the
			// caller.
			if (currentDatabaseVersion != databaseVersion) {
				// if database is readonly, then throw an exception
				if (database.isReadOnly())
					throw new SQLiteException("Can't upgrade read-only database from version " + database.getVersion() + " to "
							+ DatabaseHandler.databaseVersion + ": " + DatabaseHandler.databaseName);

				// call either onCreate(), onUpgrade() or onDowngrade() method
				database.beginTransaction();
				try {
					if (currentDatabaseVersion == 0)
						onCreate(database);
					else if (currentDatabaseVersion > DatabaseHandler.databaseVersion)
						onDowngrade(database, currentDatabaseVersion, DatabaseHandler.databaseVersion);
					else
						onUpgrade(database, currentDatabaseVersion, DatabaseHandler.databaseVersion);
					// The version is set inside the transaction, so a failed step leaves the old
					// version on disk.
					database.setVersion(DatabaseHandler.databaseVersion);
					database.setTransactionSuccessful();

				} finally {
					database.endTransaction();
				}
			}
		}

		return database;

	}

	/**
	 * Takes the MAX over rows with negative ids only, which is the one closest to zero; for
	 * example, ids -1 and -5 give -1. An aggregate always returns exactly one row, and with no
	 * matching rows its NULL value is read by getInt as 0.
	 */
	public int getMaxTempPatientVitalId() {
		SQLiteDatabase database = getDatabase();

		String query = "select MAX(patientVitalId) from PatientVital where patientVitalId < 0";

		Cursor cursor = database.rawQuery(query, null);
		int patientVitalId = 0;

		if (cursor.moveToFirst()) {
			do {
				patientVitalId = cursor.getInt(0);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return patientVitalId;
	}

	public int getMaxAlarmRequestId() {
		SQLiteDatabase database = getDatabase();

		final String columnAlarmRequestId = "alarmRequestId";
		// Takes the MAX over the whole ReminderTime table; an empty table yields NULL, which is
		// read as 0.
		String query = "select MAX(" + columnAlarmRequestId + ") from " + "ReminderTime";

		Cursor cursor = database.rawQuery(query, null);
		int patientAlarmRequestId = 0;

		if (cursor.moveToFirst()) {
			do {
				patientAlarmRequestId = cursor.getInt(0);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return patientAlarmRequestId;
	}

	public String getMaxTimeStampFor(long personId, long patientId, String tableName) {
		SQLiteDatabase database = getDatabase();

		String lastTimestamp = null;
		final String columnName = "lastTimestamp";
		String query;
		// personId takes priority over patientId; for example, personId 7 with patientId 3 filters
		// on personId = '7'. When both are 0, the whole table is scanned.
		if (personId != 0) {
			query = "select MAX(" + columnName + ") from " + tableName + " where personId = '" + personId + "'";
		} else if (patientId != 0) {
			query = "select MAX(" + columnName + ") from " + tableName + " where patientId = '" + patientId + "'";
		} else {
			query = "select MAX(" + columnName + ") from" + "'" + tableName + "'";
		}
		SQLiteStatement sqLiteStatement = database.compileStatement(query);
		if (sqLiteStatement != null) {
			// Returns null when MAX over no rows is NULL, which leads to the fallback below.
			lastTimestamp = sqLiteStatement.simpleQueryForString();
			sqLiteStatement.close();
			if (lastTimestamp != null)
				lastTimestamp = convertTimeStamp(lastTimestamp);
			else {
				Calendar cal = Calendar.getInstance();
				// Only the year changes; the month, day and time of day are taken from the current
				// moment.
				cal.set(Calendar.YEAR, 1970);
				XtrDateFormatHandler formatter = XtrDateFormatHandler.getFormatterInstance();
				lastTimestamp = formatter.changeDateFormat(cal.getTime(), "dd MMM, yyyy hh:mm:ss a");
			}
		}
		try {
			// Spaces become "+", "," becomes "%2C" and ":" becomes "%3A". URLEncoder leaves "."
			// unencoded, so the replace on the next line still removes any dot in the formatted
			// text.
			lastTimestamp = URLEncoder.encode(lastTimestamp, "UTF-8");
			lastTimestamp = lastTimestamp.replace(".", "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		PrxLogger.e(logTag, "getMaxTimeStampFor = " + tableName + " " + lastTimestamp);
		return lastTimestamp;

	}

	/**
	 * Parses the stored "yyyy-MM-dd HH:mm:ss" form and reformats it to 12-hour text with an AM/PM
	 * marker; for example, hour 14 becomes 02 with PM. When parsing fails, the input comes back
	 * unchanged, and null becomes "".
	 */
	private static String convertTimeStamp(String dateStr) {
		if (dateStr != null) {
			XtrDateFormatHandler formatter = XtrDateFormatHandler.getFormatterInstance();
			SimpleDateFormat simpleDateFormat = formatter.getDateFormatter("yyyy-MM-dd HH:mm:ss");
			try {
				Date d = simpleDateFormat.parse(dateStr);
				simpleDateFormat = formatter.getDateFormatter("dd MMM, yyyy hh:mm:ss a");
				dateStr = simpleDateFormat.format(d);
				dateStr = dateStr.replace(".", "");
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (android.net.ParseException e) {
				e.printStackTrace();
			}
		} else
			dateStr = "";

		return dateStr;
	}

	/** Provide a table name and get the last time stamp value for that table. */
	public String getLastTimeStamp(String tableName) {

		SQLiteDatabase database = getDatabase();
		String strTimeStamp = "";
		try {
			// A null, empty or blank table name skips the query and returns "".
			if (tableName != null && tableName.trim().length() != 0) {
				// For "TableInfo" itself, in any letter case, the MAX covers all rows; any other
				// name is bound as the table_name filter.
				boolean isTableInfo = "TableInfo".equalsIgnoreCase(tableName);
				String query;
				if (isTableInfo)
					query = "select MAX(last_timestamp) from TableInfo";
				else
					query = "select MAX(last_timestamp) from TableInfo where table_name=?";
				SQLiteStatement sqLiteStatement = database.compileStatement(query);
				if (sqLiteStatement != null) {
					if (!isTableInfo)
						sqLiteStatement.bindString(1, tableName);
					strTimeStamp = sqLiteStatement.simpleQueryForString();
					sqLiteStatement.close();
					if (strTimeStamp != null) {
						XtrDateFormatHandler formatter = XtrDateFormatHandler.getFormatterInstance();
						// This stored form uses spaces, "yyyy MM dd", unlike the dashed form that
						// convertTimeStamp parses. When no row exists, strTimeStamp stays null and
						// is returned unformatted. This result is not URL-encoded.
						SimpleDateFormat simpleDateFormat = formatter.getDateFormatter("yyyy MM dd HH:mm:ss");
						try {
							Date d = simpleDateFormat.parse(strTimeStamp);
							simpleDateFormat = formatter.getDateFormatter("dd MMM, yyyy hh:mm:ss a");
							strTimeStamp = simpleDateFormat.format(d);
							strTimeStamp = strTimeStamp.replace(".", "");
						} catch (android.net.ParseException e) {
							e.printStackTrace();
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}
			}

		} catch (SQLException e) {
			strTimeStamp = null;
			return strTimeStamp;
		}

		return strTimeStamp;
	}

	public long insertRecord(String tableName, String nullColumnHack, ContentValues values) {
		SQLiteDatabase database = getDatabase();

		long id = -1L;

		try {
			// insertOrThrow throws on failure; both catches turn that into -1, so callers must
			// check for -1 rather than catch an exception. SQLiteConstraintException is a subclass
			// of SQLiteException, so the second catch covers every other SQLite error.
			id = database.insertOrThrow(tableName, nullColumnHack, values);

		} catch (SQLiteConstraintException e) {
			// insert failed, -1 is returned
		} catch (SQLiteException e) {
			// insert failed, -1 is returned
		}

		return id;
	}

	/**
	 * 
	 * @param tableName
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 * @return number of rows updated
	 */
	public int updateRecord(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
		SQLiteDatabase database = getDatabase();

		int n = -1;

		// Unlike insertRecord, failures propagate to the caller. whereArgs fill the "?"
		// placeholders in whereClause, and a null whereClause updates every row.
		n = database.update(tableName, values, whereClause, whereArgs);
		PrxLogger.i("TAG", "DATA, n = " + n);
		return n;
	}

	public int deleteRecord(String tableName, String whereClause) {
		SQLiteDatabase database = getDatabase();
		int rowId = -1;
		// whereClause is used verbatim with no bound arguments. The return value is the number of
		// rows deleted.
		rowId = database.delete(tableName, whereClause, null);

		return rowId;
	}

	/**
	 * 
	 * @return true if database has been deleted, false otherwise.
	 */
	public boolean deleteExistingDb() {
		boolean isDeleted = false;
		// Deletes only the main database file and returns false when it is absent; the next
		// ensureDatabaseExists then copies the asset again.
		File file = context.getDatabasePath(databaseName);
		if (file.exists())
			isDeleted = file.delete();
		return isDeleted;
	}

	public void deleteCareTeamDoctors(ArrayList<CareTeam> listCareDoctor, long userId) {
		// For example, userId 12 and care-team ids 4 and 9 give "personUserId = 12 and
		// personCareTeamId IN (4,9)".
		String whereClause = "personUserId = " + userId + " and personCareTeamId IN ";
		String careDoctorId = "(";
		for (int i = 0; i < listCareDoctor.size(); i++) {
			careDoctorId += listCareDoctor.get(i).getPersonCareTeamId();
			if (i < listCareDoctor.size() - 1) {
				careDoctorId += ",";
			} else {
				careDoctorId += ")";
			}
		}
		whereClause += careDoctorId;

		deleteRecord("CareTeam", whereClause);
	}

	public String getMaxTimeStampFromUserId(long userId, String tableName) {
		SQLiteDatabase database = getDatabase();

		String lastTimestamp = null;
		String query;
		// Same flow as the personId/patientId overload (null MAX falls back to the current time in
		// 1970, then URL-encoding and dot removal), filtered on an unquoted userId.
		query = "select MAX(lastTimestamp) from " + tableName + " where userId = " + userId;
		SQLiteStatement sqLiteStatement = database.compileStatement(query);
		if (sqLiteStatement != null) {
			lastTimestamp = sqLiteStatement.simpleQueryForString();
			sqLiteStatement.close();
			if (lastTimestamp != null)
				lastTimestamp = convertTimeStamp(lastTimestamp);
			else {
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, 1970);
				XtrDateFormatHandler formatter = XtrDateFormatHandler.getFormatterInstance();
				lastTimestamp = formatter.changeDateFormat(cal.getTime(), "dd MMM, yyyy hh:mm:ss a");
			}
		}
		try {
			lastTimestamp = URLEncoder.encode(lastTimestamp, "UTF-8");
			lastTimestamp = lastTimestamp.replace(".", "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return lastTimestamp;

	}

	/**
	 * Same lookup as getMaxTimeStampFromUserId, on the CareTeam column personUserId (the person's
	 * key; userId there is the doctor's), and the result is not URL-encoded.
	 */
	public String getMaxTimeStampForCareTeam(long userId, String tableName) {
		SQLiteDatabase database = getDatabase();

		String lastTimestamp = null;
		final String columnName = "lastTimestamp";
		String query;
		query = "select MAX(" + columnName + ") from " + tableName + " where personUserId = " + userId;
		SQLiteStatement sqLiteStatement = database.compileStatement(query);
		if (sqLiteStatement != null) {
			lastTimestamp = sqLiteStatement.simpleQueryForString();
			sqLiteStatement.close();
			if (lastTimestamp != null)
				lastTimestamp = convertTimeStamp(lastTimestamp);
			else {
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, 1970);
				XtrDateFormatHandler formatter = XtrDateFormatHandler.getFormatterInstance();
				lastTimestamp = formatter.changeDateFormat(cal.getTime(), "dd MMM, yyyy hh:mm:ss a");
			}
		}
		lastTimestamp = lastTimestamp.replace(".", "");
		return lastTimestamp;

	}

	public String getLocationAddressByLocationId(long locationId) {
		SQLiteDatabase database = getDatabase();

		String address = null;
		String query;
		query = "Select location_name, area, street, city from Location where location_id = " + locationId;
		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			// Fields are joined with single spaces; string concatenation turns a NULL column into
			// the text "null". When no row matches, the result is null.
			address = cursor.getString(cursor.getColumnIndex("location_name")) + " " + cursor.getString(cursor.getColumnIndex("area")) + " "
					+ cursor.getString(cursor.getColumnIndex("street")) + " " + cursor.getString(cursor.getColumnIndex("city"));
		}
		cursor.close();
		return address;
	}

	public String getMaxTimeStampFor(String tableName, long patientId, boolean convertTimeStamp) {
		SQLiteDatabase database = getDatabase();
		String lastTimestamp = null;
		final String columnName = "lastTimestamp";
		String query = "select MAX(" + columnName + ") from " + tableName + " where patientId = " + patientId;
		SQLiteStatement sqLiteStatement = database.compileStatement(query);
		if (sqLiteStatement != null) {
			String maxTimestamp = sqLiteStatement.simpleQueryForString();
			sqLiteStatement.close();
			// Returns null when there are no rows and also whenever convertTimeStamp is false,
			// even if a value exists; it never falls back to 1970.
			if (maxTimestamp != null && convertTimeStamp) {
				lastTimestamp = convertTimeStamp(maxTimestamp);
			}
		}
		return lastTimestamp;
	}

	public String getMaxTimeStampForImagingAndDoc(long patientId, String tableName) {
		SQLiteDatabase database = getDatabase();
		SQLiteStatement sqLiteStatement;
		// Matches the patientId overload of getMaxTimeStampFor, but the column is spelled
		// lastTimeStamp and the personId branch is absent.
		sqLiteStatement = database.compileStatement("select MAX(lastTimeStamp) from " + tableName + " where patientId = '" + patientId + "'");

		String lastTimestamp = null;
		if (sqLiteStatement != null) {
			lastTimestamp = sqLiteStatement.simpleQueryForString();
			sqLiteStatement.close();
			if (lastTimestamp != null)
				lastTimestamp = convertTimeStamp(lastTimestamp);
			else {
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, 1970);
				XtrDateFormatHandler formatter = XtrDateFormatHandler.getFormatterInstance();
				lastTimestamp = formatter.changeDateFormat(cal.getTime(), "dd MMM, yyyy hh:mm:ss a");
			}
		}
		try {
			lastTimestamp = URLEncoder.encode(lastTimestamp, "UTF-8");
			lastTimestamp = lastTimestamp.replace(".", "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return lastTimestamp;
	}

	public ArrayList<XtrOfflineRequestHandler> getSyncRequest() {
		SQLiteDatabase database = getDatabase();
		ArrayList<XtrOfflineRequestHandler> arrOfflineRequestHandler = new ArrayList<XtrOfflineRequestHandler>();
		// Loads every queued row; an empty table gives an empty list. urlPart and bodyParameters
		// are read as blobs.
		Cursor cursor = database.rawQuery("select * from XtrOfflineRequestHandler", null);
		if (cursor.moveToFirst()) {
			do {
				XtrOfflineRequestHandler objOfflineRequestHandler = new XtrOfflineRequestHandler();
				objOfflineRequestHandler.setRequestId(cursor.getLong(cursor.getColumnIndex("requestId")));
				objOfflineRequestHandler.setMethodType(cursor.getInt(cursor.getColumnIndex("methodType")));
				objOfflineRequestHandler.setClassName(cursor.getString(cursor.getColumnIndex("className")));
				objOfflineRequestHandler.setUrlPart(cursor.getBlob(cursor.getColumnIndex("urlPart")));
				objOfflineRequestHandler.setBodyParameters(cursor.getBlob(cursor.getColumnIndex("bodyParameters")));
				arrOfflineRequestHandler.add(objOfflineRequestHandler);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return arrOfflineRequestHandler;
	}

	public HashMap<Integer, VitalDetails> getVitalDetailsMapByGroupId(int vitalGroupId) {
		final int INDEX_vitalGroupId = 0;
		final int INDEX_vitalId = 1;
		final int INDEX_picker = 2;
		final int INDEX_vitalName = 3;
		final int INDEX_vitalCode = 4;
		final int INDEX_mlovId = 5;
		final int INDEX_vitalUnit = 6;
		final int INDEX_minValue = 7;
		final int INDEX_maxValue = 8;
		final int INDEX_steps = 9;
		final int INDEX_vitalTypeId = 10;
		final int INDEX_fromValue = 11;
		final int INDEX_toValue = 12;
		// The INDEX_ constants must follow the column order of this select list.
		String query = "select vg.vital_group_id, vg.vital_id, vg.picker, pv.vital_name, pv.vital_code,"
				+ "pv.mlov_id, pv.vital_unit, pv.min_value, pv.max_value, pv.steps, pv.vital_type_id, "
				+ "pvr.from_value, pvr.to_value from VitalGroup vg join PHRVital pv on vg.vital_id = pv.vital_id "
				+ "join PHRVitalRange pvr on pv.vital_id = pvr.vital_id where vg.isDeleted = 0 and pv.is_deleted = 0 "
				+ "and vg.group_id = " + vitalGroupId + " order by vg.sequence_no";

		SQLiteDatabase database = getDatabase();
		Cursor cursor = database.rawQuery(query, null);
		// Keyed by vitalId. When a vital has several PHRVitalRange rows, put keeps its first
		// insertion position, ordered by sequence_no, but the last row's range wins.
		LinkedHashMap<Integer, VitalDetails> vitalDetailsMap = new LinkedHashMap<Integer, VitalDetails>();
		if (cursor.moveToFirst()) {
			do {
				VitalDetails vitalDetails = new VitalDetails();
				vitalDetails.setVitalGroupId(cursor.getInt(INDEX_vitalGroupId));
				vitalDetails.setVitalId(cursor.getInt(INDEX_vitalId));
				vitalDetails.setPicker(cursor.getInt(INDEX_picker));
				vitalDetails.setVitalName(cursor.getString(INDEX_vitalName));
				vitalDetails.setVitalCode(cursor.getString(INDEX_vitalCode));
				vitalDetails.setMlovId(cursor.getInt(INDEX_mlovId));
				vitalDetails.setVitalUnit(cursor.getString(INDEX_vitalUnit));
				vitalDetails.setMinValue(cursor.getInt(INDEX_minValue));
				vitalDetails.setMaxValue(cursor.getInt(INDEX_maxValue));
				PrxLogger.i("TAG", "VALUE, steps = " + cursor.getFloat(INDEX_steps));
				// A zero or NULL steps value, which getFloat reads as 0, is stored as 1.
				vitalDetails.setSteps((cursor.getFloat(INDEX_steps) == 0) ? 1 : cursor.getFloat(INDEX_steps));
				vitalDetails.setVitalTypeId(cursor.getInt(INDEX_vitalTypeId));
				vitalDetails.setFromValue(cursor.getFloat(INDEX_fromValue));
				vitalDetails.setToValue(cursor.getFloat(INDEX_toValue));
				vitalDetailsMap.put(vitalDetails.getVitalId(), vitalDetails);
			}

			while (cursor.moveToNext());
		}
		cursor.close();
		return vitalDetailsMap;
	}

	public ArrayList<Mlov> getMlovListByCodes(String mlovTypeCode, String[] codes, Context context) {
		ArrayList<Mlov> mlovList = null;
		Mlov tableHandler = Mlov.getMlovTableHandler();
		// The type code is resolved to an id first; when no id is found, the method returns null
		// rather than an empty list.
		String mlovTypeId = tableHandler.getMlovTypeIdByMlovType(mlovTypeCode);
		if (mlovTypeId != null) {
			mlovList = tableHandler.getMlovListByMlovTypeIdAndCodes(mlovTypeId, codes);
		}
		return mlovList;
	}

}
