/*
 * Holds a zipcode id and a zipcode as public int fields with plain accessors, so a zipcode's
 * leading zeros are not kept.
 */
package com.selsadex.model;

public class DoctorZipcode  {

	public int zipcodeId;
	public int zipcode;

	public int getZipcodeId() {
		return zipcodeId;
	}

	public void setZipcodeId(int zipcodeId) {
		this.zipcodeId = zipcodeId;
	}

	public int getZipcode() {
		return zipcode;
	}

	public void setZipcode(int zipcode) {
		this.zipcode = zipcode;
	}

}
