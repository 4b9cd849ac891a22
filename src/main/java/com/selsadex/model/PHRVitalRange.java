/*
 * Maps a vital range row onto XtrSQLWrapper: a link to a vital through vital_id, a range_id, a
 * from/to age span, a from/to float value span, a gender_id and an int deleted flag. It overrides
 * only the key, field-list and factory hooks and adds no queries or checks, so nothing here
 * requires from_age <= to_age or from_value <= to_value.
 */
package com.selsadex.model;

public class PHRVitalRange  extends XtrSQLWrapper{
	private long vital_range_id;
	private long vital_id;
	private long range_id;
	private long to_age;
	private long from_age;
	/**
	 * The value bounds are float, while PHRVital keeps its min and max as long.
	 */
	private float from_value;
	private float to_value;
	private long gender_id;
	private int is_deleted;
	@Override
	public String[] getPojoFields() {
		// Lists all nine declared fields, starting with the key vital_range_id.
		String[] fields = {"vital_range_id","vital_id","range_id","to_age","from_age","from_value","to_value","gender_id","is_deleted"};
		return fields;
	}
	public long getVitalId() {
		return vital_id;
	}
	public void setVitalId(long vital_id) {
		this.vital_id = vital_id;
	}
	public long getVitalRangeId() {
		return vital_range_id;
	}
	public void setVitalRangeId(long vital_range_id) {
		this.vital_range_id = vital_range_id;
	}
	public long getRangeId() {
		return range_id;
	}
	public void setRangeId(long range_id) {
		this.range_id = range_id;
	}
	public long getToAge() {
		return to_age;
	}
	public void setToAge(long to_age) {
		this.to_age = to_age;
	}
	public long getFromAge() {
		return from_age;
	}
	public void setFromAge(long from_age) {
		this.from_age = from_age;
	}
	public float getFromValue() {
		return from_value;
	}
	public void setFromValue(float from_value) {
		this.from_value = from_value;
	}
	public float getToValue() {
		return to_value;
	}
	public void setToValue(float to_value) {
		this.to_value = to_value;
	}
	public long getGenderId() {
		return gender_id;
	}
	public void setGenderId(long gender_id) {
		this.gender_id = gender_id;
	}
	public int getIsDeleted() {
		return is_deleted;
	}
	public void setIsDeleted(int is_deleted) {
		this.is_deleted = is_deleted;
	}
	@Override
	public String getPrimaryKey() {
		return "vital_range_id";
	}
	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(vital_range_id);
	}
	@Override
	public XtrSQLWrapper getInstance() {
		// Factory hook that returns a new, empty range on every call.
		return new PHRVitalRange();
	}
}
