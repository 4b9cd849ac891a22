/*
 * Holds one row linking account_service_id to doctor_id, all as strings. It has the same
 * XtrSQLWrapper overrides as the contact model: a field-name list, the key name
 * account_service_doctor_id with its value, and a blank-instance factory.
 */
package com.selsadex.model;

public class AccountServiceDoctor extends XtrSQLWrapper {

	private String account_service_doctor_id;
	private String account_service_id;
	private String doctor_id;
	private String isDeleted;
	private String last_timestamp;

	@Override
	public String[] getPojoFields() {
		// The names follow the declared fields in order, ending with last_timestamp.
		return new String[] { "account_service_doctor_id", "account_service_id", "doctor_id", "isDeleted", "last_timestamp" };
	}

	public String getAccount_service_doctor_id() {
		return account_service_doctor_id;
	}

	public void setAccount_service_doctor_id(String account_service_doctor_id) {
		this.account_service_doctor_id = account_service_doctor_id;
	}

	public String getAccount_service_id() {
		return account_service_id;
	}

	public void setAccount_service_id(String account_service_id) {
		this.account_service_id = account_service_id;
	}

	public String getDoctor_id() {
		return doctor_id;
	}

	public void setDoctor_id(String doctor_id) {
		this.doctor_id = doctor_id;
	}

	public String getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(String isDeleted) {
		this.isDeleted = isDeleted;
	}

	public String getLast_time_stamp() {
		return last_timestamp;
	}

	public void setLast_time_stamp(String string) {
		this.last_timestamp = string;
	}

	@Override
	public String getPrimaryKey() {
		return "account_service_doctor_id";
	}

	@Override
	public String getPrimaryKeyValue() {
		// An unset id yields the text "null" here rather than a null reference.
		return String.valueOf(account_service_doctor_id);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		// Returns a new empty object on each call, not a copy of this one.
		return new AccountServiceDoctor();
	}
}
