/*
 * Holds one Department row for the XtrSQLWrapper mapping. getPojoFields lists its column names in
 * field order, getPrimaryKey and getPrimaryKeyValue name department_id and give its value as text,
 * and getInstance returns a new empty Department.
 */
package com.selsadex.model;

public class Department extends XtrSQLWrapper {

	private int department_id;
	private String name;
	/**
	 * Kept as a String, not a boolean or int, and exposed through getIsDeleted and setIsDeleted.
	 */
	private String is_deleted;
	private String last_timestamp;

	@Override
	public String[] getPojoFields() {
		String str[] = {
				"department_id",
				"name",
				"is_deleted",
				"last_timestamp" };
		return str;
	}

	public int getDepartment_id() {
		return department_id;
	}

	public void setDepartment_id(int department_id) {
		this.department_id = department_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIsDeleted() {
		return is_deleted;
	}

	public void setIsDeleted(String is_deleted) {
		this.is_deleted = is_deleted;
	}

	public String getLast_timestamp() {
		return last_timestamp;
	}

	public void setLast_timestamp(String last_timestamp) {
		this.last_timestamp = last_timestamp;
	}

	@Override
	public String getPrimaryKey() {
		return "department_id";
	}

	@Override
	public String getPrimaryKeyValue() {
		// String.valueOf of the int field, so an unset id gives "0".
		return String.valueOf(this.department_id);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new Department();
	}

}
