/*
 * Stores one fee sheet row and looks up a doctor's fee. Through XtrSQLWrapper it names its fields,
 * uses sheet_id as the key and reads rows with getAll.
 */
package com.selsadex.model;

import java.util.List;

public class DoctorFeeSheet extends XtrSQLWrapper {
	
	/**
	 * The field names use underscores and must match the entries in getPojoFields letter for
	 * letter.
	 */
	private long sheet_id,doctor_id,person_id,location_id;
	/**
	 * The fee is held as text, and getFeeByDoctorId returns it as stored.
	 */
	private String fee;
	private boolean isDefault,isDeleted;
	private String last_timestamp;
	
	
	@Override
	public String[] getPojoFields() {
		String fields[]={"sheet_id","doctor_id","person_id","location_id","fee","isDefault","isDeleted","last_timestamp"};
		return fields;
	}
	
	public long getSheet_id() {
		return sheet_id;
	}

	public long getDoctor_id() {
		return doctor_id;
	}

	public long getPerson_id() {
		return person_id;
	}

	public long getLocation_id() {
		return location_id;
	}

	public String getFee() {
		return fee;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public String getLast_timestamp() {
		return last_timestamp;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setSheet_id(long sheet_id) {
		this.sheet_id = sheet_id;
	}

	public void setDoctor_id(long doctor_id) {
		this.doctor_id = doctor_id;
	}

	public void setPerson_id(long person_id) {
		this.person_id = person_id;
	}

	public void setLocation_id(long location_id) {
		this.location_id = location_id;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	

	public void setLast_timestamp(String last_timestamp) {
		this.last_timestamp = last_timestamp;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public String getFeeByDoctorId(String doctorId)
	{
		DoctorFeeSheet doctorFeeSheet;
		// doctorId goes straight into the SQL text, so it must be a plain number such as 12. Only
		// the fee column is selected and only the first row is read; with no row the method
		// returns an empty string.
		List items=getAll("select fee from DoctorFeeSheet where doctor_id = "+doctorId,true);
		if(items.size()>0)
		{
			doctorFeeSheet=(DoctorFeeSheet)DoctorFeeSheet.class.cast(items.get(0));
			return doctorFeeSheet.getFee();
		}
		
		return "";
	}

	
	@Override
	public XtrSQLWrapper getInstance() {
		return new DoctorFeeSheet();
	}

	
	@Override
	public String getPrimaryKey() {
		return "sheet_id";
	}

	
	@Override
	public String getPrimaryKeyValue() {
		// For example, sheet_id 7 becomes "7".
		return String.valueOf(sheet_id);
	}

}
