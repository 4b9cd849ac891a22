package com.selsadex.model;

/**
 * A location where a user (doctor) works, from the master table download. The doctor searches
 * join it to find the doctors of a location.
 */
public class UserLocation extends XtrSQLWrapper {
	public String user_location_id, user_id, location_id, is_deleted;

	@Override
	public String[] getPojoFields() {
		return new String[]{"user_location_id", "user_id", "location_id", "is_deleted"};
	}

	@Override
	public String getPrimaryKey() {
		return "user_location_id";
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(user_location_id);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new UserLocation();
	}
}
