package com.selsadex.model;

import com.selsadex.annotations.XtrClassSecurity;
import com.selsadex.annotations.XtrFieldSecurity;

/**
 * One row of the doctor-side patient search ("searchPatients"), filled by reflection from the
 * reply keys. Security is on for the class as for the other patient records; the ids opt out.
 */
@XtrClassSecurity(needSecurity = true)
public class Patient extends XtrSQLWrapper {

	private static final long serialVersionUID = 1L;

	@XtrFieldSecurity(encrypt = false, decrypt = false)
	private long patientId;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
	private long personId;
	private String fname;
	private String lname;
	private String dateOfBirth;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
	private long genderId;
	private String cellPhoneNo;
	private String email;

	@Override
	public String[] getPojoFields() {
		return new String[] { "patientId", "personId", "fname", "lname", "dateOfBirth", "genderId", "cellPhoneNo",
				"email" };
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new Patient();
	}

	@Override
	public String getPrimaryKey() {
		return "patientId";
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(patientId);
	}
}
