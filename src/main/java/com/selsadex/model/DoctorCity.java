/*
 * Plain record that pairs a numeric city id with its name, held in public fields with accessors.
 */
package com.selsadex.model;

public class DoctorCity {
	public int cityId;
	public String cityName;
	public int getCityId() {
		return cityId;
	}
	public void setCityId(int cityId) {
		this.cityId = cityId;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

}
