/*
 * Downloads a user's doctor locations from the server in increments and keeps them in memory for
 * observers. fetchFromServer asks the local database for the newest stored timestamp of that
 * user's DoctorLocation rows and requests only later changes. onResponse stamps each location with
 * the user id, writes it and hands the batch to addAll, which replaces entries with the same
 * locationId and notifies every observer. init must run first so that userId is set.
 */
package com.selsadex.model;

import android.content.Context;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.observer.DoctorLocationListObserver;
import com.selsadex.subject.DoctorLocationListSubject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class DoctorLocationList extends XtrAPIRequestHandler implements XtrAPIRequestHandler.XtrAPIResponseListener,DoctorLocationListSubject{
    
	private String logTag="AppointmentList";
	private String lastTimestamp;
	private long userId;
	private String apiAction4="locations";
	private DoctorLocationListState state;
    /**
     * Created at declaration, so every instance has its list, locations and map from the start.
     */
    private ArrayList<DoctorLocationListObserver> observers=new ArrayList<DoctorLocationListObserver>();
	private ArrayList<DoctorLocation> DoctorLocations=new ArrayList<DoctorLocation>();
	/**
	 * Maps locationId to the object held in DoctorLocations, so a repeated id replaces the earlier
	 * entry.
	 */
	private LinkedHashMap<Long, DoctorLocation> locationsById=new LinkedHashMap<Long, DoctorLocation>();
	private SharedPreferenceManager preferenceManager;
	private Context context;
	public enum DoctorLocationListState{
    	IDEAL,DATA_LOADING
    }
	
	/**
	 * context must be a CoreSystemContext, because fetchFromServer casts it to reach the database
	 * handler.
	 */
	public DoctorLocationList(Context context)
	{
		super();
		this.context=context;
		preferenceManager=SharedPreferenceManager.getPreferenceManagerInstance(this.context);
	}
	
	public DoctorLocationListState getState() {
		return state;
	}
	
	public void setState(DoctorLocationListState state) {
		this.state = state;
	}
	
	public ArrayList<DoctorLocation> getDoctorLocationList()
	{
		return DoctorLocations;
	}
	
	
	/**
	 * 
	 * @param userId
	 */
	public void init(long userId)
	{
		this.userId=userId;
		
		fetchFromServer();
	}
	/**
	 * Fetches Doctor Locations from Server
	 */
	public void fetchFromServer()
	{
		String queryString="";
		// A null result, handled below, means there is no stored timestamp to resume from.
		lastTimestamp=((CoreSystemContext)context).getDbHandler().getMaxTimeStampFromUserId(userId,"DoctorLocation");
		if(lastTimestamp==null)
		{
			Calendar calendar=Calendar.getInstance();
			// Only the year changes, while month, day and time stay those of now: a fetch at 3:15
			// pm asks for everything after 3:15 pm on this month and day in 1970.
			calendar.set(Calendar.YEAR, 1970);
			lastTimestamp=XtrDateFormatHandler.getFormatterInstance().changeDateFormat( calendar.getTime(), "dd MMM, yyyy hh:mm:ss a");
		}
		try {
			// If encoding fails, the query string stays empty and the GET below is still sent.
			queryString="lastTimestamp="+URLEncoder.encode(lastTimestamp, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		GET(context,"user", String.valueOf(userId), null, queryString, null);
	}
 
	@Override
	protected String getAPIAction() {
		// Nothing in this class reassigns this field, so every request goes to locations.
		return apiAction4;
	}
	
	
	/**
	 * 
	 * @param items
	 */
	public void addAll(ArrayList<DoctorLocation> items)
	{
		if(items!=null && items.size()>0)
		{
			DoctorLocation doctorLocation;
			for(DoctorLocation item:items)
			{
				if (item==null)
					continue;
				// An existing locationId is dropped from both the list and the map first, so the
				// new object replaces it and moves to the end of the list.
				if(locationsById.containsKey(item.getLocationId()))
				{
					doctorLocation=locationsById.get(item.getLocationId());
					DoctorLocations.remove(doctorLocation);
					locationsById.remove(doctorLocation.getLocationId());
				}
				DoctorLocations.add(item);
				locationsById.put(item.getLocationId(), item);
			}
			
			
			// Observers get only this batch; a null or empty batch sends them an empty list.
			this.notifyObserver(items);
		}else{
			this.notifyObserver(new ArrayList<DoctorLocation>());
		}
	}
	/**
	 * 
	 * on reponse sent by server
	 */
	@Override
	public void onResponse(String response,String requestId) {
		if(response!=null && response.length()>0)
		{
			ArrayList<DoctorLocation> items=new ArrayList<DoctorLocation>();
			String jsonStr;
			Iterator iterator=new DoctorLocation().parseJSONResponse(response).iterator();
			while(iterator.hasNext())
			{
				DoctorLocation doctorLocation=(DoctorLocation)DoctorLocation.class.cast(iterator.next());
				// Each location gets the requesting userId before it is written, the same id that
				// fetchFromServer passes to getMaxTimeStampFromUserId.
				doctorLocation.setUserId(userId);
				/*
				 * add into database
				 */
				jsonStr="["+new Gson().toJson(doctorLocation)+"]";
				// Serialized with Gson and wrapped as a one-element JSON array for
				// parseJSONForAdd.
				doctorLocation.parseJSONForAdd(new String[]{jsonStr});
				items.add(doctorLocation);
			}
			// State changes to IDEAL before addAll notifies the observers.
			setState(DoctorLocationListState.IDEAL);
			addAll(items);
			PrxLogger.e(logTag, "Response ="+response);
		}
	}
	
	/**
	 * Errors change nothing here and notify no observer.
	 */
	@Override
	public void onError(VolleyError error) {
		
	}
	
	
	
	/**
	 * Interface methods for Observer Pattern
	 */
	
	@Override
	public void subscribe(DoctorLocationListObserver observer) {
		observers.add(observer);
	}
	@Override
	public void unsubscribe(DoctorLocationListObserver observer) {
		observers.remove(observer);
	}
	@Override
	public void notifyObserver(ArrayList<DoctorLocation> items) {
		// Observers must not subscribe or unsubscribe inside updateDoctorLocations, or the
		// for-each throws ConcurrentModificationException.
		for(DoctorLocationListObserver observer:observers)
		{
			observer.updateDoctorLocations(items);
		}
	}
	
	
	

	
}
