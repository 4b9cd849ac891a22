/*
 * Holds one contact row as string fields plus an int isPrimary, each with a plain getter and
 * setter. It supplies the XtrSQLWrapper overrides: the list of field names, the key field name
 * account_service_contact_id with its current value, and a factory for blank instances.
 */
package com.selsadex.model;

public class AccountServiceContact extends XtrSQLWrapper {

	private String account_service_contact_id;
	private String contact;
	private String telecom_use_code_id;
	private String telecom_equipment_type_id;
	/**
	 * Starts at 0 until set, while the string fields start as null.
	 */
	private int isPrimary;
	private String account_service_id;
	private String isDeleted;
	private String last_timestamp;

	@Override
	public String[] getPojoFields() {
		// Each entry spells a declared field name exactly, in declaration order, and the array is
		// built anew on every call.
		return new String[] { "account_service_contact_id", "contact", "telecom_use_code_id", "telecom_equipment_type_id", "isPrimary", "account_service_id",
				"isDeleted", "last_timestamp", };
	}

	public String getAccount_service_contact_id() {
		return account_service_contact_id;
	}

	public void setAccount_service_contact_id(String account_service_contact_id) {
		this.account_service_contact_id = account_service_contact_id;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getTelecom_use_code_id() {
		return telecom_use_code_id;
	}

	public void setTelecom_use_code_id(String telecom_use_code_id) {
		this.telecom_use_code_id = telecom_use_code_id;
	}

	public String getTelecom_equipment_type_id() {
		return telecom_equipment_type_id;
	}

	public void setTelecom_equipment_type_id(String telecom_equipment_type_id) {
		this.telecom_equipment_type_id = telecom_equipment_type_id;
	}

	public int getIsPrimary() {
		return isPrimary;
	}

	public void setIsPrimary(int isPrimary) {
		this.isPrimary = isPrimary;
	}

	public String getAccount_service_id() {
		return account_service_id;
	}

	public void setAccount_service_id(String account_service_id) {
		this.account_service_id = account_service_id;
	}

	public String getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(String isDeleted) {
		this.isDeleted = isDeleted;
	}

	public String getLast_timestamp() {
		return last_timestamp;
	}

	public void setLast_timestamp(String last_timestamp) {
		this.last_timestamp = last_timestamp;
	}

	@Override
	public String getPrimaryKey() {
		return "account_service_contact_id";
	}

	@Override
	public String getPrimaryKeyValue() {
		// String.valueOf on an unset id gives the four-letter text "null" rather than a null
		// reference, so a missing key comes back as that string.
		return String.valueOf(account_service_contact_id);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		// Returns a new empty object on each call, not a copy of this one.
		return new AccountServiceContact();
	}

}
