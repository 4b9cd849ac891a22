/*
 * Maps an enterprise record to a database table through XtrSQLWrapper, naming its columns and
 * primary key, and looks up an active enterprise by its code. getAll from the base class runs the
 * query and getEnterpriceByCode takes the first row.
 */
package com.selsadex.model;

import java.util.LinkedList;

public class Enterprise extends XtrSQLWrapper {

	private long enterprise_id;
	private String enterprise_code;
	private String enterprise_name;
	private String contact_work;
	private String email;
	private String website;
	private boolean isActive;
	private String last_timestamp;
	
	/**
	 * Column names listed here match the field names one for one, with enterprise_id being the key
	 * that getPrimaryKey reports.
	 */
	public String[] getPojoFields() {
		return new String[] { 
								"enterprise_id",
								"enterprise_code",
								"enterprise_name",
								"contact_work",
								"email",
								"website",
								"isActive",
								"last_timestamp"
								};
	}

	public String getPrimaryKey() {
		return "enterprise_id";
	}

	/**
	 * The key value is given as text, so an id of 42 becomes "42".
	 */
	public String getPrimaryKeyValue() {
		return String.valueOf(enterprise_id);
	}

	public long getEnterprise_id() {
		return enterprise_id;
	}

	public String getEnterprise_code() {
		return enterprise_code;
	}

	public String getEnterprise_name() {
		return enterprise_name;
	}

	public String getContact_work() {
		return contact_work;
	}

	public String getEmail() {
		return email;
	}

	public String getWebsite() {
		return website;
	}

	public boolean isActive() {
		return isActive;
	}

	public String getLast_timestamp() {
		return last_timestamp;
	}

	public void setEnterprise_id(long enterprise_id) {
		this.enterprise_id = enterprise_id;
	}

	public void setEnterprise_code(String enterprise_code) {
		this.enterprise_code = enterprise_code;
	}

	public void setEnterprise_name(String enterprise_name) {
		this.enterprise_name = enterprise_name;
	}

	public void setContact_work(String contact_work) {
		this.contact_work = contact_work;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	public void setLast_timestamp(String last_timestamp) {
		this.last_timestamp = last_timestamp;
	}


	@Override
	public XtrSQLWrapper getInstance() {
		return new Enterprise();
	}

	public Enterprise getEnterpriceByCode(String code ) {
		// escape quotes so the code cannot break out of the SQL literal
		String safeCode = code == null ? null : code.replace("'", "''");
		// Only rows with isActive = 1 match; a null code becomes the text null inside the quotes,
		// and an input such as a'b is sent as a''b.
		String whereClause = " where isActive = 1 and enterprise_code = '"+safeCode +"'";
		LinkedList listHeader = getAll(whereClause , false);
		// When several rows match, the first one getAll returns wins; no match gives null.
		if(listHeader.size() > 0) {
			Enterprise ob = (Enterprise) listHeader.get(0); 
			return ob;
		}
		return null;
	}
}
