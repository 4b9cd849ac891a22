/*
 * Plain record that pairs a numeric country id with its name, reachable as fields or through
 * accessors.
 */
package com.selsadex.model;

public class DoctorCountry {
	public int countryId;
	public String countryName;
	public int getCountryId() {
		return countryId;
	}
	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}
	public String getCountryName() {
		return countryName;
	}
	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

}
