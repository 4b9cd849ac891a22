/*
 * Maps a provider's working-hours row for the XtrSQLWrapper layer: user, location, weekday, from
 * and to times, timestamp and deletion flag, all held as strings. getScheduleList builds a
 * complete select statement for one user and location, optionally limited to one weekday. It then
 * casts each returned wrapper back to this type.
 */
package com.selsadex.model;

import java.util.ArrayList;

public class UserLocationWorkingHours extends XtrSQLWrapper {
	/**
	 * The fields are public as well as having accessors, and their names match the column names in
	 * getPojoFields.
	 */
	public String user_location_working_hours_id,user_id,location_id,weekday,from_time,to_time,last_timestamp,
	is_deleted;

	@Override
	public String[] getPojoFields() {
		return new String[]{"user_location_working_hours_id","user_id","location_id",
	                "weekday","from_time","to_time","last_timestamp","is_deleted"};
	}

	public String getUser_location_working_hours_id() {
		return user_location_working_hours_id;
	}

	public void setUser_location_working_hours_id(
			String user_location_working_hours_id) {
		this.user_location_working_hours_id = user_location_working_hours_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getLocation_id() {
		return location_id;
	}

	public void setLocation_id(String location_id) {
		this.location_id = location_id;
	}

	public String getWeekday() {
		return weekday;
	}

	public void setWeekday(String weekday) {
		this.weekday = weekday;
	}

	public String getFrom_time() {
		return from_time;
	}

	public void setFrom_time(String from_time) {
		this.from_time = from_time;
	}

	public String getTo_time() {
		return to_time;
	}

	public void setTo_time(String to_time) {
		this.to_time = to_time;
	}

	public String getLast_timestamp() {
		return last_timestamp;
	}

	public void setLast_timestamp(String last_timestamp) {
		this.last_timestamp = last_timestamp;
	}

	public String getIs_deleted() {
		return is_deleted;
	}

	public void setIs_deleted(String is_deleted) {
		this.is_deleted = is_deleted;
	}
	
	// ###############################################
	// ## Fetch code begins ##
	// ###############################################

	public ArrayList<UserLocationWorkingHours> getScheduleList(final String userId,
			final String locationId, final String weekDayId, boolean includeLocal) {

		ArrayList<UserLocationWorkingHours> list = new ArrayList<UserLocationWorkingHours>();
		// userId, locationId and weekDayId are inserted without quotes, so they must be numeric
		// text such as 42. A null userId or locationId becomes the text null in the statement.
		String query = " where user_id = " + userId + " and location_id = "
				+ locationId;
		// A null weekDayId drops the weekday filter, so every day's rows for the user and location
		// are returned.
		if (weekDayId != null) {
			query += " and weekday = " + weekDayId;
		}
		query += " and is_deleted = 0";
		
		// Only four columns are selected, and distinct removes rows that repeat the same id,
		// weekday and times. Rows come back in ascending weekday order. Unlike
		// ToolTip.getToolTips, this passes a whole statement to getAll rather than just a where
		// clause.
		String fetchQuery = "select distinct user_location_working_hours_id, weekday, from_time, to_time from "
		+ "UserLocationWorkingHours" + query + " order by weekday asc";
				
		UserLocationWorkingHours model = new UserLocationWorkingHours();
		ArrayList<XtrSQLWrapper> objList = new ArrayList<>(model.getAll(fetchQuery,
				includeLocal));
		
		for (XtrSQLWrapper wrapper : objList) {
			list.add((UserLocationWorkingHours) UserLocationWorkingHours.class
					.cast(wrapper));
		}
		return list;
	}
	
	// ###############################################
	// ## Fetch code ends ##
	// ###############################################

	@Override
	public String getPrimaryKey() {
		return "user_location_working_hours_id";
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(user_location_working_hours_id);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new UserLocationWorkingHours();
	}
}
