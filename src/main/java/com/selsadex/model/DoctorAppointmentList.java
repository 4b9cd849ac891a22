/*
 * Keeps the in-memory lists of a doctor's appointments loaded from the server and tells subscribed
 * observers when a batch arrives. init stores the query values and calls fetchFromServer, which
 * sends a GET with the encounter type code and the encoded date. onResponse, which implements
 * XtrAPIResponseListener here, parses the reply, writes each appointment, adds its location name,
 * applies the location filter and passes the batch to addAll. addAll replaces entries with the
 * same scheduleId across three lists and an id map, sorts new ones into checked-in and today
 * lists, then notifies observers. bookAppointment sends a separate POST whose result goes only to
 * the caller's listener.
 */
package com.selsadex.model;

import android.content.Context;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.observer.DoctorAppointmentListObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.subject.DoctorAppointmentListSubject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class DoctorAppointmentList extends XtrAPIRequestHandler implements XtrAPIRequestHandler.XtrAPIResponseListener,DoctorAppointmentListSubject{
    
	private String logTag="AppointmentList";
	private String date="";
	private long doctorId;
	/**
	 * 0 means no filter; when it is positive, onResponse keeps only appointments whose locationId
	 * equals it.
	 */
	private int locationId=0;
	/**
	 * Returned by getAPIAction; bookAppointment switches it to schedule around its POST.
	 */
	private String apiAction3="encounter";
	/**
	 * Null until setState is first called; onResponse sets IDEAL after each non-empty reply.
	 */
	private DoctorAppointmentListState state;
    private ArrayList<DoctorAppointmentListObserver> observers;
	/**
	 * All three lists hold the same DoctorAppointment objects: allAppointments has every one, and
	 * the other two are subsets picked in addAll.
	 */
	private ArrayList<DoctorAppointment> allAppointments,checkedInAppointments,todaysAppointments;
	/**
	 * Indexes allAppointments by scheduleId so addAll can find and drop an older copy before
	 * adding the new one.
	 */
	private LinkedHashMap<Integer, DoctorAppointment> appointmentsById;
	private SharedPreferenceManager preferenceManager;
	private Context context;
	public enum DoctorAppointmentListState{
    	IDEAL,DATA_LOADING
    }
	/**
	 * Leaves every collection and the context null, so subscribe, addAll and fetchFromServer need
	 * an instance built with the Context constructor.
	 */
	public DoctorAppointmentList(){}
	public DoctorAppointmentList(Context context)
	{
		observers=new ArrayList<DoctorAppointmentListObserver>();
		allAppointments= new ArrayList<DoctorAppointment>();
		checkedInAppointments= new ArrayList<DoctorAppointment>();
		todaysAppointments=new ArrayList<DoctorAppointment>();
		appointmentsById=new LinkedHashMap<Integer, DoctorAppointment>();
		this.context=context;
		preferenceManager=SharedPreferenceManager.getPreferenceManagerInstance(this.context);
	}
	
	public DoctorAppointmentListState getState() {
		return state;
	}
	
	public void setState(DoctorAppointmentListState state) {
		this.state = state;
	}
	
	/**
	 * Returns the live list, not a copy, so later addAll calls change what callers already hold;
	 * the other two getters behave the same way.
	 */
	public ArrayList<DoctorAppointment> getDoctorAllAppointmentList()
	{
		return allAppointments;
	}
	
	public ArrayList<DoctorAppointment> getDoctorCheckedInAppointmentList()
	{
		return checkedInAppointments;
	}
	
	public ArrayList<DoctorAppointment> getTodaysAppointmentList()
	{
		return todaysAppointments;
	}
	
	/**
	 * 
	 * @param doctorId
	 * @param date
	 * @param locationId
	 */
	public void init(long doctorId,String date,int locationId)
	{
		// These values must be stored before the fetch starts, because fetchFromServer reads date
		// and onResponse reads locationId.
		this.doctorId=doctorId;
		this.date=date;
		this.locationId=locationId;
		
		fetchFromServer();
	}
	/**
	 * Fetches Doctor Appointments from Server
	 */
	public void fetchFromServer()
	{
		String queryString="";
		try {
			// The date is URL-encoded as UTF-8, so a space becomes + and a comma %2C, and the
			// encounter type code is fixed to OPAT. A null date makes URLEncoder.encode throw
			// NullPointerException, which this catch does not handle.
			queryString="encounterTypeCode=OPAT&date="+URLEncoder.encode(date, "UTF-8");
			GET(context,null, null, null, queryString, null);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
 
	@Override
	protected String getAPIAction() {
		// Reads the field on every call, so the value in effect is whatever bookAppointment last
		// left there.
		return apiAction3;
	}
	
	
	/**
	 * 
	 * @param items
	 */
	public void addAll(ArrayList<DoctorAppointment> items)
	{
		// A null or empty batch still notifies observers, with an empty list.
		if(items!=null && items.size()>0)
		{
			DoctorAppointment appointment;
			Calendar todayCalendar;
			for(DoctorAppointment item:items)
			{
				if (item==null)
					continue;
				// A scheduleId seen before is removed from all three lists and the map first, so
				// the updated appointment replaces the old object rather than sitting beside it,
				// and it moves to the end of allAppointments.
				if(appointmentsById.containsKey(item.getScheduleId()))
				{
					appointment=appointmentsById.get(item.getScheduleId());
					allAppointments.remove(appointment);
					checkedInAppointments.remove(appointment);
					todaysAppointments.remove(appointment);
					appointmentsById.remove(appointment.getScheduleId());
				}
				allAppointments.add(item);
				appointmentsById.put(item.getScheduleId(),item);
				/*check if Appointment is checked in*/
				if(item.getCheckedInTime()!=null && item.getCheckedInTime().trim().length()>0)
				{
					// checkedInTime counts only when it has non-space text; e.g. "   " trims to
					// length 0 and is not added.
					checkedInAppointments.add(item);
				}
				/*check if Appointment is of today*/
				todayCalendar=Calendar.getInstance();
				// Keeps today's year, month and day and zeroes the hour, minute and second;
				// milliseconds stay as they were, but formatting and parsing again below drops
				// them.
				todayCalendar.set((int)todayCalendar.get(Calendar.YEAR),(int)todayCalendar.get(Calendar.MONTH),(int)todayCalendar.get(Calendar.DATE),0,0,0);
				String todaysDateString=XtrDateFormatHandler.getFormatterInstance().changeDateFormat(todayCalendar.getTime(), "dd MMM, yyyy");
				// Cutting fromDate from dd MMM, yyyy hh:mm:ss a down to dd MMM, yyyy leaves only
				// the day, so both sides are compared at day precision.
				String appointmentDate=XtrDateFormatHandler.getFormatterInstance().changeDateFormat(item.getFromDate(), "dd MMM, yyyy hh:mm:ss a", "dd MMM, yyyy");
				
				Date date1 = XtrDateFormatHandler.getFormatterInstance().getDateObjectFromString(todaysDateString, "dd MMM, yyyy");
				Date date2 = XtrDateFormatHandler.getFormatterInstance().getDateObjectFromString(appointmentDate, "dd MMM, yyyy");
				Calendar calendar1 = Calendar.getInstance();
				Calendar calendar2 = Calendar.getInstance();
				calendar1.setTime(date1);
				calendar2.setTime(date2);

				boolean sameDate=false;
				// Both calendars come from Calendar.getInstance with the same settings, so equals
				// turns on the time value alone: an appointment at 09:30 today, reduced to its day
				// string and parsed, equals today at 00:00.
				if(calendar1.equals(calendar2))
				{
					System.out.println("Date1 is equal Date2");
					sameDate=true;
				}
				if(sameDate)
				{
					todaysAppointments.add(item);
				}
			}
			
			// Observers receive only this batch, nulls included, not the whole allAppointments
			// list; the getters give the full lists.
			this.notifyObserver(items);
		}else{
			this.notifyObserver(new ArrayList<DoctorAppointment>());
		}
	}
	/**
	 * 
	 * on reponse sent by server
	 */
	@Override
	public void onResponse(String response,String requestId) {
		// A null or empty reply does nothing: no state change, no addAll and no notification.
		if(response!=null && response.length()>0)
		{
			ArrayList<DoctorAppointment> items=new ArrayList<DoctorAppointment>();
			String jsonStr;
			Iterator iterator=new DoctorAppointment().parseJSONResponse(response).iterator();
			while(iterator.hasNext())
			{
				DoctorAppointment doctorAppointment=(DoctorAppointment)DoctorAppointment.class.cast(iterator.next());
				/*
				 * add into database
				 */
				jsonStr="["+new Gson().toJson(doctorAppointment)+"]";
				// Each appointment is turned back into JSON with Gson and wrapped as a one-element
				// array for parseJSONForAdd; this write comes before the location filter, so it
				// also covers appointments the filter drops.
				doctorAppointment.parseJSONForAdd(new String[]{jsonStr});
				/*update locationName*/
				DoctorLocation doctorLocation=new DoctorLocation();
				// The first DoctorLocation row with this locationId supplies the name; with none,
				// locationName stays as parsed.
				List location=doctorLocation.getAll("where locationId="+doctorAppointment.getLocationId(), false);
				if(location.size()>0)
				{
					doctorLocation=(DoctorLocation)DoctorLocation.class.cast(location.get(0));
					doctorAppointment.setLocationName(doctorLocation.getLocationName());
				}
				/*filter All By Location ID*/
				if(locationId>0)
				{
					if(doctorAppointment.getLocationId()==locationId)
					{
						items.add(doctorAppointment);
					}
				}else{
					items.add(doctorAppointment);
				}
				
			}
			// State becomes IDEAL before addAll runs, so observers already see IDEAL when they are
			// notified.
			setState(DoctorAppointmentListState.IDEAL);
			addAll(items);
			PrxLogger.e(logTag, "Response ="+response);
		}
	}
	
	/**
	 * Errors leave state and lists unchanged and notify no observer.
	 */
	@Override
	public void onError(VolleyError error) {
		
	}
	
	
	
	/**
	 * Interface methods for Observer Pattern
	 */
	
	@Override
	public void subscribe(DoctorAppointmentListObserver observer) {
		observers.add(observer);
	}
	@Override
	public void unsubscribe(DoctorAppointmentListObserver observer) {
		observers.remove(observer);
	}
	@Override
	public void notifyObserver(ArrayList<DoctorAppointment> items) {
		// Observers must not subscribe or unsubscribe from inside updateDoctorAppointments,
		// because the for-each over the ArrayList would then throw
		// ConcurrentModificationException.
		for(DoctorAppointmentListObserver observer:observers)
		{
			observer.updateDoctorAppointments(items);
		}
	}
	
	
	/**
	 * Book appointment for patient
	 * @param context
	 * @param params
	 * @param listener
	 */
	public void bookAppointment(Context context,JSONObject params,final XtrObjectNotifyListener listener)
	{
		// getAPIAction returns apiAction3, so it is set to "schedule" for this POST only and
		// set back to "encounter" afterwards for fetchFromServer.
		this.apiAction3="schedule";
		// The reply text is not parsed: any response counts as SUCCESS and any Volley error as
		// ERROR, and listener must be non-null.
		POST(context, params, null,null, null,null , new XtrAPIResponseListener() {
			
			@Override
			public void onResponse(String response, String requestId) {
				listener.notifyObjectOnSucess(Action.SUCCESS);
			}
			
			@Override
			public void onError(VolleyError error) {
				listener.notifyObjectOnError(Action.ERROR);
			}
		});
		this.apiAction3="encounter";
		
		
	}

	
}
