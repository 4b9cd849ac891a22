package com.selsadex.model;

/**
 * One practice location of a doctor user, keyed by locationId. DoctorLocationList stamps userId on
 * each row before storing it, and syncs on the newest lastTimestamp of that user.
 */
public class DoctorLocation extends XtrSQLWrapper {

	private static final long serialVersionUID = 1L;

	private long locationId;
	private String locationName;
	private long userId;
	private String lastTimestamp;

	@Override
	public String[] getPojoFields() {
		return new String[] { "locationId", "locationName", "userId", "lastTimestamp" };
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new DoctorLocation();
	}

	@Override
	public String getPrimaryKey() {
		return "locationId";
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(locationId);
	}

	public Long getLocationId() {
		return locationId;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
}
