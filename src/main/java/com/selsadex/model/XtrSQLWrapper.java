/*
 * Maps model objects onto SQLite tables named after each subclass's simple name, with the ordered
 * column list supplied by getPojoFields. Rows are written by parseJSONForAdd (JSON arrays),
 * addRecord (newline-separated, pipe-delimited text), add and addInSync (the object's own fields).
 * The JSON and field paths end in addJSONRecord, which inserts and falls back to an update keyed
 * on the primary key when the insert returns -1. Rows are read back by getAll from a cursor, or
 * rebuilt from JSON by getObjectList and parseJSONResponse, and the set overloads write fields
 * reflectively. When the class carries XtrClassSecurity, per-field XtrFieldSecurity decides
 * encryption on write and decryption on read, and the static db handle shared by all subclasses
 * has to be assigned before any of these run.
 */
package com.selsadex.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.selsadex.PrxLogger;
import com.selsadex.XtrCrypto;
import com.selsadex.annotations.XtrClassSecurity;
import com.selsadex.annotations.XtrFieldSecurity;
import com.selsadex.annotations.XtrJsonExpose;
import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.json.XtrJsonBuilder;
import com.selsadex.observer.XtrObjectNotifyListener;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class XtrSQLWrapper implements Serializable {
	public static final String TAG = "XtrSQLWrapper";
	/**
	 * Holds the ContentValues of the line addRecord parsed most recently, which is what
	 * updateRecord receives when that line's insert fails.
	 */
	ContentValues values;
	protected Context mAppContext;
	/**
	 * One handle for every subclass; nothing here assigns it, so every query needs it set
	 * beforehand.
	 */
	public static SQLiteDatabase db;
	/**
	 * Only one listener is kept; a later addObjectNotifyListener call replaces the earlier one.
	 */
	private XtrObjectNotifyListener objectNotifyListener;
	private String request_class = "com.selsadex.model.";

	private boolean isLastUpload = false;

	public XtrSQLWrapper() {
		// Uses the runtime package so Class.forName(request_class + simple name) finds the
		// subclass itself, e.g. a subclass com.selsadex.model.Visit gives "com.selsadex.model."
		// and then resolves "com.selsadex.model.Visit".
		request_class = getClass().getPackage().getName() + ".";
	}

	/**
	 * Empty hook; subclasses may override it.
	 */
	protected void parseResponse(String response) {
	};

	public boolean isLastUpload() {
		return isLastUpload;
	}

	public void setLastUpload(boolean isLastUpload) {
		this.isLastUpload = isLastUpload;
	}

	public void addObjectNotifyListener(XtrObjectNotifyListener objectNotifyListener) {
		this.objectNotifyListener = objectNotifyListener;
	}

	/**
	 * Column names in table order; addRecord maps pipe-separated values to these by position, so
	 * the order has to match the incoming text.
	 */
	public abstract String[] getPojoFields();

	/**
	 * getAll and getObjectList fill and collect the returned object per row, so each call needs to
	 * return a new instance or every list entry would be the same object.
	 */
	public abstract XtrSQLWrapper getInstance();

	public abstract String getPrimaryKey();

	/**
	 * Read by deleteByRow when it is given no condition.
	 */
	public abstract String getPrimaryKeyValue();

	public String getAPIAction() {
		return "";
	}

	public JSONObject getJson() {
		return XtrJsonBuilder.buildJSONwithAnnotation(this, true);
	}

	/**
	 * With isFullQuery false the text is appended to a select on this class's table, e.g. "WHERE
	 * id=5" on Visit gives "SELECT  * FROM Visit WHERE id=5"; with true it runs as given.
	 */
	public <T> LinkedList<T> getAll(String searchQuery, boolean isFullQuery) {
		String pojo = this.getClass().getSimpleName();
		LinkedList<T> wrapperArray = new LinkedList<T>();
		try {
			if (!isFullQuery) {
				searchQuery = "SELECT  * FROM " + pojo + " " + searchQuery;
				PrxLogger.e(TAG, "searchQuery  =" + searchQuery);
			}
			Cursor cursor = db.rawQuery(searchQuery, null);

			// On an empty result isAfterLast is already true, so the loop is skipped and an empty
			// list is returned.
			cursor.moveToFirst();
			String[] fields = getPojoFields();
			// Evaluated once per query because the class annotation is the same for every row.
			boolean needSecuriy = needClassSecurity(getClass());
			while (!cursor.isAfterLast()) {
				try {
					XtrSQLWrapper sqlWrapper = getInstance();
					for (int index = 0; index < fields.length; index++) {
						String value = null;
						byte[] bytValue = null;
						String key = null;
						// A listed field with no column of its own is treated as a nested object
						// whose declared fields are each read from a column of the same name.
						if (cursor.getColumnIndex(fields[index]) == -1) {
							key = fields[index];
							Field subField = getClass().getDeclaredField(key);
							String cls = subField.getType().toString();
							// Type.toString() yields "class <name>", so this prefix matches only
							// classes in the subclass's package; primitives and other types are
							// left unset and skipped.
							if (cls.startsWith("class " + request_class)) {
								Object subObject = Class.forName(subField.getType().getName()).getConstructor().newInstance();
								Field[] subFields = subObject.getClass().getDeclaredFields();
								for (int count = 0; count < subFields.length; count++) {
									key = subFields[count].getName();
									value = cursor.getString(cursor.getColumnIndex(key));
									if (value != null && value.trim().length() > 0) {
										// Decryption is decided by the outer field's annotation,
										// not by the nested field's.
										if (needSecuriy && needDecyption(getClass(), fields[index])) {
											value = XtrCrypto.decrypt(value);
										}
										set(subObject, key, value);
									}
								}
								subField.set(sqlWrapper, subObject);
							}
							continue;
						} else {
							key = fields[index];
							// Type 4 is Cursor.FIELD_TYPE_BLOB; blobs go to the byte[] overload of
							// set and bypass the string path.
							if (cursor.getType(cursor.getColumnIndex(fields[index])) == 4) {
								bytValue = cursor.getBlob(cursor.getColumnIndex(fields[index]));
								if (bytValue != null)
									set(sqlWrapper, key, bytValue);
								continue;
							} else {
								value = cursor.getString(cursor.getColumnIndex(fields[index]));
							}
						}

						// Null or whitespace-only columns leave the instance's default value in
						// place.
						if (value != null && value.trim().length() > 0) {
							if (needSecuriy && needDecyption(getClass(), key)) {
								value = XtrCrypto.decrypt(value);
							}
							set(sqlWrapper, key, value);
						}

					}
					wrapperArray.add((T) sqlWrapper);
				} catch (Exception ex) {
					PrxLogger.e(TAG, "getAll(), ex = " + ex);
				}
				cursor.moveToNext();
			}
			cursor.close();
		} catch (SQLiteException ex) {
		}
		// An SQLiteException from the query returns whatever was collected, possibly an empty
		// list.
		return wrapperArray;
	}

	/**
	 * Each line is one record, with columns separated by "|" in getPojoFields order;
	 * "1|Ann\n2|Bob" gives two inserts, and a failed insert of a line is retried as an update on
	 * its primary key.
	 */
	public void addRecord(String values) {
		try {
			String tableName = getClass().getSimpleName();
			String recordArray[] = values.split("\n");
			for (int order = 0; order < recordArray.length; order++) {
				try {
					String parseValues = recordArray[order];
					PrxLogger.i("TAG", "TABLE, response = " + parseValues);
					this.values = getAllContent(parseValues);
					tableName = tableName.replace("com.selsadex.model.", "");
					PrxLogger.i("TAG", "TABLE, values = " + tableName);
					long result = db.insert(tableName, null, this.values);
					if (result == -1) {
						updateRecord(this.values);
					}
				} catch (SQLiteException ex) {
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the new row id, the updated-row count from updateJSONRecord when the insert returns
	 * -1, or 0 when values is null or an exception is caught.
	 */
	public long addJSONRecord(ContentValues values) {
		long result = 0;
		try {
			String tableName = getClass().getSimpleName();
			if (values != null) {
				result = db.insert(tableName, null, values);
				if (result == -1) {
					result = updateJSONRecord(values);
				}
			}
		} catch (Exception e) {
			PrxLogger.e(TAG, e.getMessage().toString());
		}
		return result;
	}

	/**
	 * Overwrites every supplied column of the rows whose primary key column equals the primary key
	 * value inside contentValues.
	 */
	public void updateRecord(ContentValues contentValues) {
		String tableName = getClass().getSimpleName();
		String primaryKey = getPrimaryKey();
		String primaryValue = contentValues.getAsString(primaryKey);
		
		String whereClause = primaryKey + "=?";
		String[] whereArgs = { primaryValue };
		long result = db.update(tableName, contentValues, whereClause, whereArgs);
		PrxLogger.e("Updated Rows", String.valueOf(result));
	}

	/**
	 * The primary key name comes from a new instance created by name; -1 is returned when the
	 * values lack that key, so addJSONRecord reports failure for the record.
	 */
	public long updateJSONRecord(ContentValues contentValues) throws IllegalAccessException, IllegalArgumentException,
			InvocationTargetException, NoSuchMethodException, InstantiationException, ClassNotFoundException {
		String tableName = getClass().getSimpleName();
		Class<?> dynamicPojoClass = Class.forName(request_class + tableName);
		Object dynamicWrapperClass = dynamicPojoClass.getConstructor().newInstance();
		Method getMethod = dynamicWrapperClass.getClass().getMethod("getPrimaryKey");
		String primaryKey = (String) getMethod.invoke(dynamicWrapperClass);
		if (!contentValues.containsKey(primaryKey))
			return -1;
		Entry<String, Object> entry = getJSONContentValues(contentValues, primaryKey);
		String key = entry.getKey().toString();
		// The primary key value has to have been stored as a String; any other type throws
		// ClassCastException, which addJSONRecord catches.
		String primaryValue = (String) entry.getValue();

		String whereClause = key + "=?";
		String[] whereArgs = { primaryValue };
		long result = db.update(tableName, contentValues, whereClause, whereArgs);
		PrxLogger.e("updateJSONRecord Rows", String.valueOf(result));
		return result;
	}

	/**
	 * Visits every entry and returns the last one the iterator yields, or null when contentValues
	 * is empty.
	 */
	public Entry<String, Object> getContentValues(ContentValues contentValues) {
		Entry<String, Object> entry = null;
		Iterator iterator = contentValues.valueSet().iterator();
		while (iterator.hasNext()) {
			entry = (Entry<String, Object>) iterator.next();
		}
		return entry;
	}

	/**
	 * Stops on the entry whose key equals primaryKey; if none matches it returns the last entry
	 * visited, or null when empty, so callers check containsKey first as updateJSONRecord does.
	 */
	public Entry<String, Object> getJSONContentValues(ContentValues contentValues, String primaryKey) {
		Entry<String, Object> entry = null;
		Iterator iterator = contentValues.valueSet().iterator();
		while (iterator.hasNext()) {
			entry = (Entry<String, Object>) iterator.next();
			String key = entry.getKey().toString();
			if (key.toString().equals(primaryKey)) {
				break;
			}
		}
		return entry;
	}

	public Long getTotalCount(String tableName) {
		String sql = "SELECT COUNT(*) FROM " + tableName;
		// The statement is closed in the finally block whether or not the query throws.
		SQLiteStatement statement = db.compileStatement(sql);
		try {
			return statement.simpleQueryForLong();
		} finally {
			statement.close();
		}
	}

	/**
	 * whereString goes after " where " verbatim, e.g. ("Visit", "id>3") runs "SELECT COUNT(*) FROM
	 * Visit where id>3".
	 */
	public Long getTotalCount(String tableName, String whereString) {
		String sql = "SELECT COUNT(*) FROM " + tableName + " where " + whereString;
		SQLiteStatement statement = db.compileStatement(sql);
		try {
			return statement.simpleQueryForLong();
		} finally {
			statement.close();
		}
	}

	/**
	 * A non-blank condition is used as the raw where clause with no arguments; null or blank text,
	 * e.g. "  ", instead deletes the row matching this object's primary key value.
	 */
	public void deleteByRow(String whereCondition) {
		String whereClause;
		String[] whereArgs = null;
		if (whereCondition != null && whereCondition.trim().length() > 0) {
			whereClause = whereCondition;
		} else {
			whereClause = getPrimaryKey() + "=?";
			whereArgs = new String[] { getPrimaryKeyValue() };
		}
		String tableName = getClass().getSimpleName();
		long result = db.delete(tableName, whereClause, whereArgs);
		PrxLogger.e("Deleted  Rows", String.valueOf(result));
	}

	public void deleteAllRecord() {
		String tableName = this.getClass().getSimpleName();
		// A null where clause deletes every row in the table; the count is logged.
		int result = db.delete(tableName, null, null);
		PrxLogger.e(TAG, "deleteAllRecord row=" + result);
	}

	/**
	 * Returns null when the class cannot be instantiated or its field list read; otherwise maps
	 * split values to getPojoFields by position.
	 */
	public ContentValues getAllContent(String parseValues) {
		ContentValues values = null;
		String responseArray[];
		String[] pojoFields;
		try {
			// The pipe is escaped because split takes a regex; split also drops trailing empty
			// parts, so "1|Ann||" yields two elements and the remaining columns take the padding
			// branch below.
			responseArray = parseValues.split("\\|");

			String tableName = getClass().getSimpleName();
			Class<?> dynamicPojoClass = Class.forName(request_class + tableName);
			Object dynamicWrapperClass = dynamicPojoClass.getConstructor().newInstance();
			Method getFieldNames = dynamicWrapperClass.getClass().getMethod("getPojoFields");
			pojoFields = (String[]) getFieldNames.invoke(dynamicWrapperClass);
			values = new ContentValues();
		} catch (Exception e) {
			return null;
		}

		int position = 0;
		try {
			// position advances with counter, so both always index the same column.
			for (int counter = 0; counter < pojoFields.length; counter++, position++) {
				String key = pojoFields[counter];
				// getField searches superclasses as well; a field no class declares throws and
				// ends the loop.
				XtrJsonExpose ann = getField(getClass(), key).getAnnotation(XtrJsonExpose.class);
				// Columns beyond the supplied values get "" unless the field's XtrJsonExpose has
				// jsonSerialize false, in which case they are left out; with three fields and
				// "1|Ann", the third column gets "" or nothing.
				if (!(position > responseArray.length - 1)) {
					String value = responseArray[counter];
					// recognitionDate is rewritten from "dd MMM, yyyy hh:mm:ss a" to "yyyy-MM-dd
					// HH:mm:ss" before storage.
					if (key.equals("recognitionDate"))
						value = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(value, "dd MMM, yyyy hh:mm:ss a",
								"yyyy-MM-dd HH:mm:ss");
					values.put(key, value);
				} else {
					if (ann == null || ann.jsonSerialize())
						values.put(key, "");
				}
			}
		} catch (Exception e) {
			// the columns filled so far are still returned
		}

		return values;
	}

	/**
	 * Builds objects from a JSONArray, one new reflective instance per element, copying only keys
	 * listed in getPojoFields; any exception stops the loop and returns the objects built so far.
	 */
	public List<Object> getObjectListFromDB(JSONArray jsonArray) {
		List<Object> dynamicroleArray = new ArrayList<Object>();
		String namePojoClass = this.getClass().getSimpleName();
		String[] pojoArray;
		try {

			@SuppressWarnings("rawtypes")
			Class pojoClass = Class.forName(request_class + namePojoClass);

			Object dynamicWrapperClass = pojoClass.getConstructor().newInstance();

			Method getFieldNames = dynamicWrapperClass.getClass().getMethod("getPojoFields");

			pojoArray = (String[]) getFieldNames.invoke(dynamicWrapperClass);

			boolean needSecuriy = needClassSecurity(getClass());
			for (int num = 0; num < jsonArray.length(); num++) {
				Object dynamicwrapperInnerClass = Class.forName(request_class + namePojoClass).getConstructor()
						.newInstance();
				JSONObject responseObject = jsonArray.getJSONObject(num);
				// Starting from the new instance means an element with no usable keys still adds
				// an instance with default values.
				Object object = dynamicwrapperInnerClass;
				for (int count = 0; count < pojoArray.length; count++) {
					if (responseObject.has(pojoArray[count])) {
						String key = pojoArray[count];
						String value = responseObject.getString(key);
						// Decryption runs before the blank check, so a blank result after
						// decryption also leaves the field unset.
						if (needSecuriy && needDecyption(getClass(), key)) {
							value = XtrCrypto.decrypt(value);
						}
						if (value != null && value.trim().length() > 0)
							object = set(dynamicwrapperInnerClass, key, value);
					}
				}
				dynamicroleArray.add(object);
			}
		} catch (Exception exe) {
		}
		return dynamicroleArray;
	}

	/**
	 * Fields are matched by their declared names through buildObjectFromJSON rather than by
	 * getPojoFields; an exception stops the loop and returns the list built so far.
	 */
	public <T> List<T> getObjectList(JSONArray jsonArray) {
		List<T> dynamicroleArray = new ArrayList<T>();
		try {
			for (int num = 0; num < jsonArray.length(); num++) {
				XtrSQLWrapper dynamicwrapperInnerClass = getInstance();
				JSONObject responseObject = jsonArray.getJSONObject(num);
				buildObjectFromJSON(dynamicwrapperInnerClass, responseObject);
				dynamicroleArray.add((T) dynamicwrapperInnerClass);
			}
		} catch (Exception exe) {
			PrxLogger.e(TAG, "getObjectList()" + exe.getMessage().toString());
		}
		return dynamicroleArray;
	}

	/**
	 * Looks only in the instance's own class, not its superclasses; a failure prints the stack
	 * trace and leaves the field unchanged.
	 */
	public Object set(Object instance, String fieldName, byte[] fieldValue) {
		Class<?> clazz = instance.getClass();
		try {
			Field field = clazz.getDeclaredField(fieldName);
			field.setAccessible(true);
			field.set(instance, fieldValue);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return clazz.cast(instance);
	}

	@SuppressWarnings("unchecked")
	public Object set(Object instance, String fieldName, String fieldValue) {
		Class<?> clazz = instance.getClass();
		// walk up the class hierarchy until the field is found
		while (clazz != null) {
			try {
				Field field = clazz.getDeclaredField(fieldName);
				String datatype = field.getType().getSimpleName();
				field.setAccessible(true);
				if (datatype.equals("int")) {
					field.setInt(instance, Integer.parseInt(fieldValue));
				} else if (datatype.equals("boolean")) {
					// For a primitive boolean, text other than 1, 0, true or false leaves the
					// field unchanged, while a boxed Boolean below is set to null instead.
					if (fieldValue.equalsIgnoreCase("1")
							|| fieldValue.equalsIgnoreCase("true"))
						field.setBoolean(instance, true);
					else if (fieldValue.equalsIgnoreCase("0")
							|| fieldValue.equalsIgnoreCase("false"))
						field.setBoolean(instance, false);
				} else if (datatype.equals("Boolean")) {
					if (fieldValue.equalsIgnoreCase("1")
							|| fieldValue.equalsIgnoreCase("true"))
						field.set(instance, true);
					else if (fieldValue.equalsIgnoreCase("0")
							|| fieldValue.equalsIgnoreCase("false"))
						field.set(instance, false);
					else
						field.set(instance, null);
				} else if (datatype.equalsIgnoreCase("float")) {
					field.setFloat(instance, Float.parseFloat(fieldValue));
				} else if (datatype.equalsIgnoreCase("long")) {
					field.setLong(instance, Long.parseLong(fieldValue));
				} else if (datatype.equalsIgnoreCase("double")) {
					field.setDouble(instance, Double.parseDouble(fieldValue));
				} else if (datatype.equalsIgnoreCase("byte[]")) {
					// The string's bytes are taken in the platform default charset.
					field.set(instance, fieldValue.getBytes());
				} else
					field.set(instance, fieldValue);
				break;
			} catch (NoSuchFieldException e) {
				// A field missing from this class is looked up again in the superclass.
				clazz = clazz.getSuperclass();
				PrxLogger.e(TAG, "NoSuchFieldException" + e.getMessage().toString());
			} catch (Exception exe) {
				PrxLogger.e(TAG, "IllegalStateException" + exe.getMessage().toString());
				throw new IllegalStateException(exe);
			}
		}
		return clazz.cast(instance);
	}

	/**
	 * Returns null, not an empty list, when the response is not a JSON array, so callers need a
	 * null check.
	 */
	public <T extends XtrSQLWrapper> ArrayList<T> parseJSONResponse(String response) {
		ArrayList<T> dynamicroleArray = null;
		try {
			JSONArray jsonArray = new JSONArray(response);
			dynamicroleArray = (ArrayList<T>) this.<T>getObjectList(jsonArray);
		} catch (Exception exe) {
		}
		return dynamicroleArray;
	}

	/**
	 * True only when getBoolean succeeds; org.json also accepts the strings "true" and "false"
	 * there, so such strings are stored as booleans too.
	 */
	boolean isFieldBoolean(JSONObject jsonObject, String key) {
		boolean isBoolean = false;
		try {
			jsonObject.getBoolean(key);
			isBoolean = true;
		} catch (Exception e) {

		}
		return isBoolean;
	}

	/**
	 * True only when the value at key is a JSON object.
	 */
	boolean isFieldJSONObject(JSONObject jsonObject, String key) {
		boolean isBoolean = false;
		try {
			jsonObject.getJSONObject(key);
			isBoolean = true;
		} catch (Exception e) {

		}
		return isBoolean;
	}

	/**
	 * True only when the value at key is a JSON array.
	 */
	boolean isFieldJSONArray(JSONObject jsonObject, String key) {
		boolean isBoolean = false;
		try {
			jsonObject.getJSONArray(key);
			isBoolean = true;
		} catch (Exception e) {

		}
		return isBoolean;
	}

	/**
	 * Each argument is a JSON array text; each element becomes one ContentValues and one
	 * addJSONRecord call, and any exception ends processing of every remaining element and
	 * argument.
	 */
	public void parseJSONForAdd(String... response) {
		try {
			@SuppressWarnings("unchecked")
			String[] pojoFields = (String[]) getPojoFields();
			for (int num = 0; num < response.length; num++) {
				JSONArray jsonArray = new JSONArray(response[num]);
				boolean needSecuriy = needClassSecurity(getClass());

				for (int index = 0; index < jsonArray.length(); index++) {
					ContentValues objecArray = new ContentValues();
					for (int count = 0; count < pojoFields.length; count++) {
						JSONObject responseObject = jsonArray.getJSONObject(index);
						if (responseObject.has(pojoFields[count])) {
							String key = pojoFields[count];
							// The checks run in order boolean, object, array, then plain string,
							// so a boolean value never reaches the date or encryption handling.
							if (isFieldBoolean(responseObject, key) == true) {
								objecArray.put(key, responseObject.getBoolean(key));
							} else if (isFieldJSONObject(responseObject, key)) {
								// A nested object is flattened into one column per sub-key, e.g.
								// "address":{"city":"X"} stores column city, mirroring how getAll
								// rebuilds nested fields; encryption follows the outer key.
								JSONObject subresponse = responseObject.getJSONObject(key);
								Iterator<String> keys = subresponse.keys();
								while (keys.hasNext()) {
									String subKey = keys.next();
									String value = subresponse.getString(subKey);
									if (value != null && value.trim().length() > 0) {
										if (needSecuriy && needEncyption(getClass(), key)) {
											value = XtrCrypto.encrypt(value);
										}
										objecArray.put(subKey, value);
									}
								}
							} else if (isFieldJSONArray(responseObject, key)) {
								// arrays are not stored
							} else {
								String value = responseObject.getString(key);
								String lastTimestamp = "lastTimestamp";
								String recognitionDate = "recognitionDate";
								String appointmentDate = "appointmentDate";
								// These three date keys are converted from "dd MMM, yyyy hh:mm:ss
								// a" to "yyyy-MM-dd HH:mm:ss", the same target format add and
								// getAllContent use.
								if (key.equals(lastTimestamp) || key.equals("last_timestamp")) {
									value = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(value, "dd MMM, yyyy hh:mm:ss a",
											"yyyy-MM-dd HH:mm:ss");
								} else if (key.equals(appointmentDate)) {
									value = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(value, "dd MMM, yyyy hh:mm:ss a",
											"yyyy-MM-dd HH:mm:ss");
								} else if (key.equals(recognitionDate)) {
									value = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(value, "dd MMM, yyyy hh:mm:ss a",
											"yyyy-MM-dd HH:mm:ss");
								}
								if (needSecuriy && needEncyption(getClass(), key)) {
									value = XtrCrypto.encrypt(value);
								}
								objecArray.put(key, value);
							}
						}
					}
					addJSONRecord(objecArray);
				}
			}
		} catch (Exception exe) {
		}
	}

	/**
	 * Returns the annotation's encrypt flag; a field without XtrFieldSecurity, or not declared on
	 * the given class itself, returns true, so in a secured class unannotated fields are
	 * encrypted.
	 */
	public <T> boolean needEncyption(Class<T> fieldObject, String fieldName) {
		try {
			XtrFieldSecurity ann = fieldObject.getDeclaredField(fieldName).getAnnotation(XtrFieldSecurity.class);
			if (ann != null)
				return ann.encrypt();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Same rule for reading: the annotation's decrypt flag, and true when the annotation or the
	 * declared field is absent.
	 */
	public <T> boolean needDecyption(Class<T> fieldObject, String fieldName) {
		try {
			XtrFieldSecurity ann = fieldObject.getDeclaredField(fieldName).getAnnotation(XtrFieldSecurity.class);
			if (ann != null)
				return ann.decrypt();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * False unless the class carries XtrClassSecurity, which then decides whether field-level
	 * checks apply at all.
	 */
	public <T> boolean needClassSecurity(Class<T> fieldObject) {
		XtrClassSecurity classSecurity = fieldObject.getAnnotation(XtrClassSecurity.class);
		if (classSecurity != null) {
			return classSecurity.needSecurity();
		}
		return false;
	}

	/**
	 * With isFullQuery false the text follows "SELECT COUNT(*) FROM <table> "; the first column is
	 * parsed as an int, and 0 is returned when no row comes back.
	 */
	public int getAllCount(String searchQuery, boolean isFullQuery) {
		int count = 0;
		String pojo = this.getClass().getSimpleName();

		if (!isFullQuery)
			searchQuery = "SELECT COUNT(*) FROM " + pojo + " " + searchQuery;
		Cursor cursor = db.rawQuery(searchQuery, null);

		try {
			if (cursor.moveToFirst()) {
				count = Integer.parseInt(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		return count;
	}

	/**
	 * Recurses up the superclass chain and rethrows the original exception once no class declares
	 * the field.
	 */
	private Field getField(Class<?> theClass, String fieldName) throws NoSuchFieldException {
		try {
			return theClass.getDeclaredField(fieldName);
		} catch (NoSuchFieldException e) {
			Class<?> superClass = theClass.getSuperclass();
			if (superClass == null) {
				throw e;
			} else {
				return getField(superClass, fieldName);
			}
		}
	}

	/**
	 * Runs on a new thread and returns at once with no result; failures are only logged, and
	 * unlike addInSync the primary key is always included and fields are found in superclasses
	 * too.
	 */
	public void add() {
		final XtrSQLWrapper owner = this;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					@SuppressWarnings("unchecked")
					String[] pojoFields = (String[]) getPojoFields();
					ContentValues values = new ContentValues();
					boolean isByte = false;
					String value = "";
					byte[] bytesValue = null;
					boolean needSecuriy = needClassSecurity(owner.getClass());
					for (int i = 0; i < pojoFields.length; i++) {
						String key = pojoFields[i];
						Field field = getField(owner.getClass(), key);
						if (!Modifier.isPublic(field.getModifiers())) {
							field.setAccessible(true);
						}
						// Byte arrays are stored only when non-empty; otherwise the column is
						// omitted from the values.
						if (field.getType().getSimpleName().equalsIgnoreCase("byte[]")) {
							isByte = true;
							bytesValue = (byte[]) field.get(owner);
						} else if (field.getType().getSimpleName().equalsIgnoreCase("boolean")) {
							// Booleans are stored as "1" or "0", which the set overloads read back
							// as true and false.
							value = ((Boolean) field.get(owner)).booleanValue() == true ? "1" : "0";
							isByte = false;
						} else {
							if (field.get(owner) != null) {
								// Other values are stored through string concatenation, and null
								// becomes "".
								value = field.get(owner) + "";
							} else
								value = "";
							isByte = false;
						}
						if (isByte) {
							if (bytesValue != null && bytesValue.length > 0)
								values.put(key, bytesValue);
						} else {
							// Timestamps are rewritten to "yyyy-MM-dd HH:mm:ss" before any
							// encryption.
							if (key.equals("lastTimestamp") || key.equals("last_timestamp")) {
								value = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(value, "dd MMM, yyyy hh:mm:ss a",
										"yyyy-MM-dd HH:mm:ss");
							}
							if (needSecuriy && needEncyption(owner.getClass(), key))
								value = XtrCrypto.encrypt(value);
							values.put(key, value);
						}
					}
					addJSONRecord(values);
				} catch (Exception exe) {
					PrxLogger.e(TAG, "add(), ex = " + exe);
				}
			}
		});
		thread.start();
	}

	/**
	 * Synchronous form of add returning addJSONRecord's result, or 0 on an exception; with
	 * isIncludePrimaryValue false the primary key column is skipped (compared case-insensitively),
	 * and fields must be declared on this class itself.
	 */
	public long addInSync(boolean isIncludePrimaryValue) {
		long result = 0;
		try {
			@SuppressWarnings("unchecked")
			String[] pojoFields = (String[]) getPojoFields();
			String strValue = "";
			byte[] bytesValue = null;
			boolean isByte = false;
			ContentValues values = new ContentValues();
			boolean needSecuriy = needClassSecurity(getClass());
			for (int i = 0; i < pojoFields.length; i++) {
				String key = pojoFields[i];
				if (!isIncludePrimaryValue && key.equalsIgnoreCase(getPrimaryKey()))
					continue;

				Field field = getClass().getDeclaredField(key);
				if (!Modifier.isPublic(field.getModifiers())) {
					field.setAccessible(true);
				}
				if (field.getType().getSimpleName().equalsIgnoreCase("byte[]")) {
					isByte = true;
					bytesValue = (byte[]) field.get(this);
				} else if (field.getType().getSimpleName().equalsIgnoreCase("boolean")) {
					strValue = ((Boolean) field.get(this)).booleanValue() == true ? "1" : "0";
					isByte = false;
				} else {
					if (field.get(this) != null) {
						strValue = field.get(this) + "";
					} else
						strValue = "";
					isByte = false;
				}
				if (isByte) {
					if (bytesValue != null && bytesValue.length > 0)
						values.put(key, bytesValue);
				} else {
					if (key.equals("lastTimestamp") || key.equals("last_timestamp")) {
						strValue = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(strValue, "dd MMM, yyyy hh:mm:ss a",
								"yyyy-MM-dd HH:mm:ss");
					}
					if (needSecuriy && needEncyption(getClass(), key))
						strValue = XtrCrypto.encrypt(strValue);
					values.put(key, strValue);
				}
			}
			result = addJSONRecord(values);
		} catch (Exception exe) {
			PrxLogger.e(TAG, "addInSync(), ex = " + exe);
		}
		return result;
	}

	/**
	 * Walks from cls upward, stopping once the parent is XtrSQLWrapper, so this base class's own
	 * fields are never filled from JSON.
	 */
	private <T extends XtrSQLWrapper> void buildObjectFromJSON(Class<?> cls, T instance, JSONObject jsonObject) {
		do {
			Field[] fields = cls.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				String fieldName = fields[i].getName();
				if (jsonObject.has(fieldName)) {
					try {
						set(instance, fields[i], jsonObject.getString(fieldName));
					} catch (JSONException | IllegalAccessException | IllegalArgumentException e) {
						// Listed exceptions for one field are logged and the remaining fields
						// still run; a NumberFormatException is not caught here and reaches
						// getObjectList's handler.
						PrxLogger.e("XtrSQLWrapper", "" + e.getMessage().toString());
					}
				}
			}
			// stop once the next superclass is XtrSQLWrapper itself
			if (XtrSQLWrapper.class.equals(cls.getSuperclass())) {
				break;
			}
			cls = cls.getSuperclass();
		} while (true);
	}

	/**
	 * Unlike the String-keyed overload, any text other than "1" or "true" sets a boolean to false,
	 * and the case-insensitive comparison sends Boolean fields to this branch too.
	 */
	public <T extends XtrSQLWrapper> void set(T instance, Field field, String fieldValue) throws IllegalAccessException {
		String datatype = field.getType().getSimpleName();
		field.setAccessible(true);
		if (datatype.equals("int")) {
			field.setInt(instance, Integer.parseInt(fieldValue));
		} else if (datatype.equalsIgnoreCase("boolean")) {
			if (fieldValue.equalsIgnoreCase("1") || fieldValue.equalsIgnoreCase("true"))
				field.setBoolean(instance, true);
			else
				field.setBoolean(instance, false);
		} else if (datatype.equalsIgnoreCase("float")) {
			field.setFloat(instance, Float.parseFloat(fieldValue));
		} else if (datatype.equalsIgnoreCase("long")) {
			field.setLong(instance, Long.parseLong(fieldValue));
		} else if (datatype.equalsIgnoreCase("double")) {
			field.setDouble(instance, Double.parseDouble(fieldValue));
		} else if (datatype.equalsIgnoreCase("byte[]")) {
			if (!fieldValue.equals("[]"))
				field.setByte(instance, Byte.parseByte(fieldValue));
		} else
			field.set(instance, fieldValue);
	}

	/**
	 * Starts the upward field walk at the instance's runtime class.
	 */
	public <T extends XtrSQLWrapper> void buildObjectFromJSON(T instance, JSONObject jsonObject) {
		buildObjectFromJSON(instance.getClass(), instance, jsonObject);
	}

}
