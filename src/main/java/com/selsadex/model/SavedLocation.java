/*
 * Maps one saved-location row for a user to a Java object for the XtrSQLWrapper base class.
 * getPrimaryKey names the key field, getPrimaryKeyValue renders its value as text, getPojoFields
 * lists the sixteen field names, and getInstance supplies fresh empty objects. getSavedLocations
 * runs a filtered getAll through a new instance and indexes the returned rows by
 * userLocationHistoryId.
 */
package com.selsadex.model;

import java.util.LinkedHashMap;
import java.util.List;

public class SavedLocation extends XtrSQLWrapper {

	/**
	 * Key field; because it is a primitive long, an instance whose key was never set renders as
	 * "0" in getPrimaryKeyValue.
	 */
	private long userLocationHistoryId;
	private long userId;
	private long cityId;
	private long stateId;
	private long locationId;
	private String country;
	private String state;
	private String street;
	private String city;
	private String area;
	private double latitude;
	private double longitude;
	/**
	 * Rows with this set are left out of getSavedLocations by its isDeleted = false filter.
	 */
	private boolean isDeleted;
	private boolean isCurrentLocation;
	private String lastTimestamp;
	private String zipcode;

	@Override
	public String getPrimaryKey() {
		return "userLocationHistoryId";
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(userLocationHistoryId);
	}

	@Override
	public String[] getPojoFields() {
		// Each name is spelled exactly like a declared field of this class, in declaration order.
		return new String[] { "userLocationHistoryId", "userId", "cityId", "stateId", "locationId", "country", "state", "street", "city", "area", "latitude",
				"longitude", "isDeleted", "isCurrentLocation", "lastTimestamp", "zipcode" };
	}

	/**
	 * The numeric and flag accessors box and unbox the primitive fields, so passing null to any
	 * setter here throws NullPointerException, and an unset id reads back as 0 rather than null.
	 */
	public Long getCityId() {
		return cityId;
	}

	public void setCityId(Long cityId) {
		this.cityId = cityId;
	}

	public Long getStateId() {
		return stateId;
	}

	public void setStateId(Long stateId) {
		this.stateId = stateId;
	}

	public Long getUserLocationHistoryId() {
		return userLocationHistoryId;
	}

	public void setUserLocationHistoryId(Long userLocationHistoryId) {
		this.userLocationHistoryId = userLocationHistoryId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getCity() {
		return this.city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public Long getLocationId() {
		return locationId;
	}

	public void setLocationId(Long locationId) {
		this.locationId = locationId;
	}

	public String getState() {
		return this.state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getLastTimestamp() {
		return lastTimestamp;
	}

	public void setLastTimestamp(String lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}

	public Boolean getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public Boolean getIsCurrentLocation() {
		return isCurrentLocation;
	}

	public void setIsCurrentLocation(Boolean isCurrentLocation) {
		this.isCurrentLocation = isCurrentLocation;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	@SuppressWarnings("unchecked")
	public LinkedHashMap<Long, SavedLocation> getSavedLocations(long userId) {
		// The receiver's own fields play no part; a new SavedLocation issues the query, and the
		// map keeps rows in the order getAll returned them.
		LinkedHashMap<Long, SavedLocation> savedLocationsMap = new LinkedHashMap<Long, SavedLocation>();
		
		// For userId 42 this builds " where userId = 42 and isDeleted = false".
		String whereQuery = " where userId = "+userId+" and isDeleted = false";
		List<XtrSQLWrapper> savedLocationsList = new SavedLocation().getAll(whereQuery, false);

		for (XtrSQLWrapper savedLocation : savedLocationsList) {
			// Class.cast throws ClassCastException if getAll returns any element that is not a
			// SavedLocation.
			SavedLocation sl = SavedLocation.class.cast(savedLocation);
			// If two rows share an id, the later row replaces the earlier value but keeps the
			// first row's position in iteration order.
			savedLocationsMap.put(sl.getUserLocationHistoryId(), sl);
		}
		return savedLocationsMap;
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new SavedLocation();
	}

}
