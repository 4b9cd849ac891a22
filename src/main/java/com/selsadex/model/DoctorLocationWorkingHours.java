package com.selsadex.model;

/**
 * Working-hours row for a user at a location, keyed by userLocationWorkingHourId. fromTime and
 * toTime are kept as text.
 */
public class DoctorLocationWorkingHours extends XtrSQLWrapper {
	public long userLocationWorkingHourId,locationId;
	public long weekday,userId;
	public String fromTime,toTime,lastTimestamp;
	public boolean isDeleted;
	

	@Override
	public String[] getPojoFields() {
		// Entries spell the public fields as declared. Their order differs from the declarations,
		// and userId comes last.
		String fields[]={"userLocationWorkingHourId", "locationId","weekday", "fromTime","toTime","lastTimestamp","isDeleted" , "userId"};
		return fields;
	}

	
	@Override
	public String getPrimaryKey() {
		return "userLocationWorkingHourId";
	}

	@Override
	public String getPrimaryKeyValue() {
		// Decimal text of the key. A row whose id was never set gives "0".
		return String.valueOf(userLocationWorkingHourId);
	}
	/**
	 * @return the userLocationWorkingHourId
	 */
	public long getUserLocationWorkingHourId() {
		return userLocationWorkingHourId;
	}

	
	/**
	 * @param userLocationWorkingHourId the userLocationWorkingHourId to set
	 */
	public void setUserLocationWorkingHourId(long userLocationWorkingHourId) {
		this.userLocationWorkingHourId = userLocationWorkingHourId;
	}

	
	/**
	 * @return the locationId
	 */
	public long getLocationId() {
		return locationId;
	}

	
	/**
	 * @param locationId the locationId to set
	 */
	public void setLocationId(long locationId) {
		this.locationId = locationId;
	}

	
	/**
	 * @return the weekday
	 */
	public long getWeekday() {
		return weekday;
	}

	
	/**
	 * @param weekday the weekday to set
	 */
	public void setWeekday(long weekday) {
		this.weekday = weekday;
	}

	
	/**
	 * @return the userId
	 */
	public long getUserId() {
		return userId;
	}

	
	/**
	 * @param userId the userId to set
	 */
	public void setUserId(long userId) {
		this.userId = userId;
	}

	
	/**
	 * @return the fromTime
	 */
	public String getFromTime() {
		return fromTime;
	}

	
	/**
	 * @param fromTime the fromTime to set
	 */
	public void setFromTime(String fromTime) {
		this.fromTime = fromTime;
	}

	
	/**
	 * @return the toTime
	 */
	public String getToTime() {
		return toTime;
	}

	
	/**
	 * @param toTime the toTime to set
	 */
	public void setToTime(String toTime) {
		this.toTime = toTime;
	}

	
	/**
	 * @return the lastTimestamp
	 */
	public String getLastTimestamp() {
		return lastTimestamp;
	}

	
	/**
	 * @param lastTimestamp the lastTimestamp to set
	 */
	public void setLastTimestamp(String lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}

	
	/**
	 * @return the isDeleted
	 */
	public boolean isDeleted() {
		return isDeleted;
	}

	
	/**
	 * @param isDeleted the isDeleted to set
	 */
	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}


	@Override
	public XtrSQLWrapper getInstance() {
		// Returns a fresh empty instance, not a copy of this one.
		return new DoctorLocationWorkingHours();
	}

}
