package com.selsadex.model;

/**
 * A doctor's user at one location, filled by the master-data download (XtrDownLoadData finds the
 * class by the table name and calls addRecord). The doctor search and the doctor profile join it
 * on user_id to reach the doctor's locations.
 */
public class UserLocation extends XtrSQLWrapper {
	public String user_location_id, user_id, location_id, is_deleted;

	@Override
	public String[] getPojoFields() {
		return new String[] { "user_location_id", "user_id", "location_id", "is_deleted" };
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new UserLocation();
	}

	@Override
	public String getPrimaryKey() {
		return "user_location_id";
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(user_location_id);
	}
}
