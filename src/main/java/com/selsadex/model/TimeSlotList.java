/*
 * Fetches a provider's available appointment times for one date and sorts them into morning,
 * afternoon and evening lists. fetchTimeSlots first clears the lists. It then builds the three
 * hour cutoffs for that date from account configuration and remembers the date's year, month and
 * day. Its GET listener cleans the response, reads the slot array and calls buildTimeSlots for
 * each entry, which moves each start time onto the remembered date and files it against the
 * cutoffs. Subscribed observers then receive the morning list and the user id parsed as a long,
 * and the other lists are read through the getters.
 */
package com.selsadex.model;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.selsadex.PrxLogger;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.subject.XtrListSubject;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeSlotList extends XtrAPIRequestHandler implements
		XtrAPIRequestHandler.XtrAPIResponseListener, XtrListSubject {
	/**
	 * slotDuration starts at 5, and only the five-argument constructor replaces it.
	 */
	private int slotDuration = 5, accountId;

	private long locationId;

	private String reasonForVisitCode, visitType, appointmentTypeCode,
			personId, userId;

	private DAY_TIME dayTime;

	private ArrayList<Object> morningSlots, afternoonSlots, eveningSlots;
	private ArrayList<XtrListObserver> observers;
	private Context context;
	/**
	 * These hold the date of the last fetchTimeSlots call. buildTimeSlots copies them onto every
	 * parsed start time, so it depends on a fetch having set them first.
	 */
	private int month, dayOfMonth;
	private int year;
	/**
	 * Each cutoff is an inclusive upper bound for its period on the fetched day, and
	 * setThresholdDayPeriods rebuilds all three on every fetch.
	 */
	private Calendar morningCutoff;
	private Calendar afternoonCutoff;

	private Calendar eveningCutoff;
	private int defaultCount = 5;

	public TimeSlotList(Context context, Doctor doctor) {
		initLists(context);
		this.accountId = doctor.getAccount_id();
		this.locationId = doctor.getLocationId();
		this.userId = doctor.getUserID();
	}

	public TimeSlotList(Context context, int accountId, long locationId,
			String userId, int slotDuration) {
		initLists(context);
		this.accountId = accountId;
		this.locationId = locationId;
		this.userId = userId;
		this.slotDuration = slotDuration;
	}

	public TimeSlotList(DAY_TIME dayTime) {
		this.dayTime = dayTime;
	}

	public TimeSlotList(Context context, DAY_TIME dayTime) {
		initLists(context);
		this.dayTime = dayTime;
	}

	/**
	 * Each configured value is looked up by its code under the shared enterprise code. A missing
	 * or unparseable value falls back to hour 12, 17 or 24. Minutes and seconds are zeroed so each
	 * cutoff falls exactly on the hour.
	 */
	protected void setThresholdDayPeriods(Date today) {
		String morningSlot = AccountConfiguration
				.getAcTableHandler()
				.getAccountConfigurationValueByCodeAndEnterpriseCode(
						Constants.morningSlotKey, Constants.enterpriseCode);
		String afternoonSlot = AccountConfiguration
				.getAcTableHandler()
				.getAccountConfigurationValueByCodeAndEnterpriseCode(
						Constants.afternoonSlotKey, Constants.enterpriseCode);
		String nightSlot = AccountConfiguration
				.getAcTableHandler()
				.getAccountConfigurationValueByCodeAndEnterpriseCode(
						Constants.nightSlotKey, Constants.enterpriseCode);
		morningCutoff = Calendar.getInstance();
		morningCutoff.setTime(today);
		int morn = parseThresholdHour(morningSlot, 12);
		morningCutoff.set(Calendar.HOUR_OF_DAY, morn);
		morningCutoff.set(Calendar.MINUTE, 0);
		morningCutoff.set(Calendar.SECOND, 0);
		afternoonCutoff = Calendar.getInstance();
		afternoonCutoff.setTime(today);
		int aft = parseThresholdHour(afternoonSlot, 17);
		afternoonCutoff.set(Calendar.HOUR_OF_DAY, aft);
		afternoonCutoff.set(Calendar.MINUTE, 0);
		afternoonCutoff.set(Calendar.SECOND, 0);
		eveningCutoff = Calendar.getInstance();
		eveningCutoff.setTime(today);
		// Calendar is lenient by default, so hour 24 rolls over to midnight at the start of the
		// next day, and the default evening cutoff covers the rest of the date.
		int eve = parseThresholdHour(nightSlot, 24);
		eveningCutoff.set(Calendar.HOUR_OF_DAY, eve);
		eveningCutoff.set(Calendar.MINUTE, 0);
		eveningCutoff.set(Calendar.SECOND, 0);
	}

	// Reads the hour stored at index 1 of the configured JSON array, falling back to the default
	private static int parseThresholdHour(String slot, int defaultTime) {
		int time = defaultTime;
		if (!TextUtils.isEmpty(slot)) {
			try {
				JSONArray slotArr = new JSONArray(slot);
				// For example, a stored value of [6,12] yields 12. A non-array string, or an array
				// with fewer than two entries, throws JSONException and the default is kept.
				time = slotArr.getInt(1);
				PrxLogger.i("TAG", "THRESHOLD, " + "time" + " = " + time);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return time;
	}

	private void initLists(Context con) {
		morningSlots = new ArrayList<Object>();
		afternoonSlots = new ArrayList<Object>();
		eveningSlots = new ArrayList<Object>();
		observers = new ArrayList<XtrListObserver>();
		// This is set to the current time here; setThresholdDayPeriods replaces it with the
		// fetched date's cutoff.
		morningCutoff = Calendar.getInstance();
		this.context = con;
	}

	/**
	 * The lists are cleared first, so fetching another date replaces the slots from earlier
	 * calls.
	 */
	public void fetchTimeSlots(Date date) {
		try {
			morningSlots.clear();
			afternoonSlots.clear();
			eveningSlots.clear();
			this.setThresholdDayPeriods(date);
			Calendar today = Calendar.getInstance();
			today.setTime(date);
			dayOfMonth = today.get(Calendar.DAY_OF_MONTH);
			month = today.get(Calendar.MONTH);
			year = today.get(Calendar.YEAR);

			String dateTime = XtrDateFormatHandler
					.getFormatterInstance()
					.getDateFormatter("dd MMM, yyyy hh:mm:ss a")
					.format(today.getTime());

			// Only dateTime is URL-encoded and the other values are appended as they are. Any
			// field the chosen constructor did not set is appended as the text null.
			String query = "dateTime="
					+ URLEncoder.encode(dateTime, "UTF-8") + "&accountId="
					+ accountId + "&locationId=" + locationId
					+ "&enterpriseCode=" + Constants.enterpriseCode
					+ "&reasonForVisitCode=" + reasonForVisitCode
					+ "&appointmentTypeCode=" + appointmentTypeCode
					+ "&visitType=" + visitType + "&personId=" + personId;
			// Results arrive through this anonymous listener, not through the class's own
			// onResponse, which is left empty.
			GET(context, "user", String.valueOf(userId), "available_time",query,
	                new XtrAPIRequestHandler.XtrAPIResponseListener() 
	                {
						
						@Override
						public void onResponse(String json, String url) {
							try {
								if (!TextUtils.isEmpty(json)) {
									PrxLogger.i("TAG", "Response, = " + json);
									// Blank out the characters wrapping the slot array before parsing
									StringBuilder allChars = new StringBuilder();
									allChars.append(json);
									// The character just before the first '[' and the one just
									// after the first ']' become spaces, and backslashes are then
									// removed. This lets an array written as a quoted, escaped
									// string value parse as a real JSON array. If the response has
									// no '[', setCharAt throws, the catch below logs it and the
									// lists stay empty.
									int startArr = json.indexOf("[") - 1;
									allChars.setCharAt(startArr, ' ');
									int endArr = json.indexOf("]") + 1;
									allChars.setCharAt(endArr, ' ');
									
									json = allChars.toString();
									json = json.replace("\\", "");
										JSONObject resultObj = new JSONObject(
												json);
										if (resultObj.has("timeSlots")) {
											JSONArray slots = resultObj
													.getJSONArray("timeSlots");
											String timeString = "";
											String duration = "";
											
											
											// A missing price is recorded as "0", while a missing
											// duration stays an empty string. Both values are
											// copied onto every slot from this response.
											if(resultObj.has("price"))
											{
												 timeString = resultObj.getString("price");
											}
											else
											{
												timeString = "0";
											}
											if(resultObj.has("duration"))
											{
												 duration = resultObj.getString("duration");
											}
											
											for (int j = 0; j < slots.length(); j++) {
												JSONObject slot = slots
														.getJSONObject(j);
												// optString returns an empty string when a key is
												// absent. Such an entry then fails to parse in
												// buildTimeSlots and is skipped.
												String startTime = slot
														.optString("startTime");
												String endTime = slot
														.optString("endTime");
											
												
												buildTimeSlots(startTime,endTime,timeString,duration);
											}
										}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							catch (Exception e) {
								e.printStackTrace();
							}
							// This runs after both success and a caught failure, so observers are
							// notified even when nothing was parsed.
							notifyChangeInList(morningSlots, action);
						}

						@Override
						public void onError(VolleyError error) {
							
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResponse(String responseText, String requestTag) {

	}

	/**
	 * Only the start time decides the period. The slot label is the start time formatted as hh:mm
	 * a, for example 09:30 AM. A string that does not match dd MMM, yyyy hh:mm:ss a raises
	 * ParseException and the slot is dropped.
	 */
	protected void buildTimeSlots(String startTimeString, String endTimeString,String price,String duration) {
		TimeSlot slot;
		ArrayList<Object> availableSlotList = new ArrayList<Object>();
		try {
			SimpleDateFormat format = XtrDateFormatHandler
					.getFormatterInstance().getDateFormatter(
							"dd MMM, yyyy hh:mm:ss a");
			SimpleDateFormat formatT = XtrDateFormatHandler
					.getFormatterInstance().getDateFormatter(
							"hh:mm a");
			Calendar now = Calendar.getInstance();
			Date startDate = format.parse(startTimeString);
			Date endDate = format.parse(endTimeString);
			Date newDate;
			String token;
			now.setTime(startDate);
			// The parsed hour and minute are kept, but the calendar date is replaced with the
			// fetched one. Comparisons against the cutoffs are then made on the same day even if
			// the response carries a different date.
			now.set(year, month, dayOfMonth);
			newDate = new Date(now.getTimeInMillis());
			token = formatT.format(newDate);
			now.setTime(endDate);
			now.set(year, month, dayOfMonth);
			slot = new TimeSlot(false, token);
			slot.setPrice(price);
			slot.setDuration(duration);
			// Bounds are inclusive and checked in order. With the default cutoffs, a 12:00 start
			// goes to morning, 12:05 and 17:00 go to afternoon, and 17:30 goes to evening. A start
			// after the evening cutoff is added to no list.
			if (newDate.getTime() <= morningCutoff.getTimeInMillis()) {
				morningSlots.add(slot);
			} else {
				if (newDate.getTime() <= afternoonCutoff.getTimeInMillis()) {
					afternoonSlots.add(slot);
				} else {
					if (newDate.getTime() <= eveningCutoff.getTimeInMillis()) {
						eveningSlots.add(slot);
					}
				}
			}
			
			PrxLogger.i("TAG", "SLOT, availableSlotList " + availableSlotList.size());
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(VolleyError error) {

	}

	/**
	 * The getters return the live lists, which the next fetchTimeSlots clears and refills.
	 */
	public ArrayList<Object> getMorningTimeSlots() {
			return morningSlots;
	}

	public ArrayList<Object> getAfternoonTimeSlots() {
			return afternoonSlots;
	}

	public ArrayList<Object> getEveningTimeSlots() {
		
			return eveningSlots;
	}

	@Override
	public void subscribe(XtrListObserver o) {
		observers.add(o);
	}

	@Override
	public void unsubscribe(XtrListObserver o) {
		observers.remove(o);
	}

	@Override
	public void notifyChangeInList(ArrayList<?> list, Action action) {
		Iterator<XtrListObserver> it = observers.iterator();
		while (it.hasNext()) {
			XtrListObserver o = it.next();
			// userId must be numeric text. Otherwise Long.parseLong throws NumberFormatException
			// and the remaining observers are not notified.
			o.updateOnChangeInList(list, action, Long.parseLong(userId));
		}
	}

	public enum DAY_TIME {
		MORN, AFT, EVE
	}

	/**
	 * Unlike the shorter constructors, these also set the values sent as reasonForVisitCode,
	 * visitType and appointmentTypeCode. The eight-argument form also sets personId.
	 */
	public TimeSlotList(Context con, int accountId, long locationId,
			String userId, String reasonForVisitCode, String visitType,
			String apptTypeCode) {
		initLists(con);
		this.accountId = accountId;
		this.locationId = locationId;
		this.userId = userId;
		this.reasonForVisitCode = reasonForVisitCode;
		this.visitType = visitType;
		this.appointmentTypeCode = apptTypeCode;
	}

	public TimeSlotList(Context con, int accountId, long locationId,
			String userId, String reasonForVisitCode, String visitType,
			String apptTypeCode, String patientId) {
		initLists(con);
		this.accountId = accountId;
		this.locationId = locationId;
		this.userId = userId;
		this.reasonForVisitCode = reasonForVisitCode;
		this.visitType = visitType;
		this.appointmentTypeCode = apptTypeCode;
		this.personId = patientId;
	}
}
