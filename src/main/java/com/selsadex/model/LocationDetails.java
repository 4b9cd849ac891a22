/*
 * Holds one location's display fields as a serializable value object, with no database mapping of
 * its own. Unlike Location, the id is text, the coordinates and current-location flag are boxed
 * and may be null, the sequence is an int, and services are reduced to a list of strings. The
 * accessor names use snake case, such as getLocation_id and getRecent_search_date, while the
 * fields are camel case. Callers must therefore go by the accessor names, not the field names.
 */
package com.selsadex.model;

import java.io.Serializable;
import java.util.ArrayList;

public class LocationDetails implements Serializable{

	private String locationId;
	private String locationName;
	private String street;
	private String area;
	private String accountId;
	private String primaryNumber;
	private String secondaryNumber;
	private String locationEmail;
	private String faxNumber;
	private String isDeleted;
	private String primaryContactType;
	private String secondaryContactType;
	private String country;
	private String state;
	private String city;
	private String zipcode;
	private String lastTimestamp;
	private String url;
	private byte[] urlByte;
	private Double latitude;
	private Double longitude;
	/**
	 * distance stays a primitive and reads as 0.0 until set, while latitude and longitude start as
	 * null.
	 */
	private double distance;
	private Boolean isCurrentLocation;
	private String isPrimary;
	private String locationType;
	private int locationSequence;
	/**
	 * Nothing here fills this list; it stays null until setServiceContactList is called.
	 */
	private ArrayList<String> serviceContactList;
	private String recentSearchDate;
	private int cityId;

	/**
	 * Exposes recentSearchDate under the name recent_search_date, whereas the matching field in
	 * Location is recent_search.
	 */
	public String getRecent_search_date(){
		return recentSearchDate;
	}
	public void setRecent_search_date(String recentSearchDate) {
		this.recentSearchDate = recentSearchDate;
	}

	public String getLocationType() {
		return locationType;
	}

	public void setLocationType(String locationType) {
		this.locationType = locationType;
	}


	public Double getLatitude()
	{


		// Returns the stored box directly, so a caller that unboxes it into a double gets
		// NullPointerException when nothing was set.
		return latitude;
	}
	public void setLatitude(Double latitude)
	{

		this.latitude = latitude;

	}
	public Double getLongitude()

	{


		return longitude;
	}
	public void setLongitude(Double longitude)
	{

		this.longitude = longitude;

	}

	public Boolean getIsCurrentLocation()
	{


		// Returns the box as stored, which is null until a setter runs.
		return isCurrentLocation;
	}
	public void setIsCurrentLocation(Boolean isCurrentLocation)
	{
		this.isCurrentLocation = isCurrentLocation;
	}

	public byte[] getUrlByte()
	{
		return urlByte;
	}

	public void setUrlByte(byte[] urlByte)
	{
		this.urlByte = urlByte;
	}

	/**
	 * The id is stored as text here, unlike the long kept by Location.
	 */
	public String getLocation_id() {
		return locationId;
	}
	public void setLocation_id(String locationId) {
		this.locationId = locationId;
	}
	public String getLocation_name() {
		return locationName;
	}
	public void setLocation_name(String locationName) {
		this.locationName = locationName;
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
	public String getAccount_id() {
		return accountId;
	}
	public void setAccount_id(String account_id) {
		this.accountId = account_id;
	}
	public String getPrimary_number() {
		return primaryNumber;
	}
	public void setPrimary_number(String primary_number) {
		this.primaryNumber = primary_number;
	}
	public String getSecondary_number() {
		return secondaryNumber;
	}
	public void setSecondary_number(String secondary_number) {
		this.secondaryNumber = secondary_number;
	}
	public String getLocation_email() {
		return locationEmail;
	}
	public void setLocation_email(String location_email) {
		this.locationEmail = location_email;
	}
	public String getFax_number() {
		return faxNumber;
	}
	public void setFax_number(String fax_number) {
		this.faxNumber = fax_number;
	}
	public String getIsDeleted() {
		return isDeleted;
	}
	public void setIsDeleted(String isDeleted) {
		this.isDeleted = isDeleted;
	}
	public String getPrimary_contact_type() {
		return primaryContactType;
	}
	public void setPrimary_contact_type(String primary_contact_type) {
		this.primaryContactType = primary_contact_type;
	}
	public String getSecondary_contact_type() {
		return secondaryContactType;
	}
	public void setSecondary_contact_type(String secondary_contact_type) {
		this.secondaryContactType = secondary_contact_type;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getZipcode() {
		return zipcode;
	}
	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}
	public String getLast_timestamp() {
		return lastTimestamp;
	}
	public void setLast_timestamp(String last_timestamp) {
		this.lastTimestamp = last_timestamp;
	}
	public String getUrl()
	{
		return url;
	}
	public void setUrl(String url)
	{
		this.url=url;
	}
	public ArrayList<String> getServiceContactList() {
		return serviceContactList;
	}
	public void setServiceContactList(ArrayList<String> serviceContactList) {
		this.serviceContactList = serviceContactList;
	}
	public double getDistance() {
		return distance;
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}
	public String getIsPrimary() {
		return isPrimary;
	}
	public void setIsPrimary(String isPrimary) {
		this.isPrimary = isPrimary;
	}
	/**
	 * The accessor is named getCityID, not getCity_id as in Location.
	 */
	public int getCityID()
	{
		return cityId;
	}
	public void setCityID(int cityId)
	{
		this.cityId = cityId;
	}
	public int getLocation_sequence()
	{
		return locationSequence;
	}
	/**
	 * The parameter is named sequence_number but is stored as an int in locationSequence, whereas
	 * Location keeps sequence_number as a String.
	 */
	public void setLocation_sequence(int sequence_number)
	{
		this.locationSequence = sequence_number;
	}
}
