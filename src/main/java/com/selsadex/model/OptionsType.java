/*
 * Maps an option type row (id, type text, code and deleted flag) onto XtrSQLWrapper through its
 * key, field-list and factory overrides. Unlike Option, it keeps Object's identity-based equals
 * and hashCode.
 */
package com.selsadex.model;

public class OptionsType extends XtrSQLWrapper {

	
	private static final long serialVersionUID = 1L;
	
	private long option_type_id;
	private String option_type;
	private String code;
	private boolean isDeleted;
	
	public long getOption_type_id() {
		return option_type_id;
	}
	public void setOption_type_id(long option_type_id) {
		this.option_type_id = option_type_id;
	}
	public String getOption_type() {
		return option_type;
	}
	public void setOption_type(String option_type) {
		this.option_type = option_type;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public boolean isDeleted() {
		return isDeleted;
	}
	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}
	
	@Override
	public String getPrimaryKey() {
		return "option_type_id";
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(option_type_id);
	}
	
	@Override
	public XtrSQLWrapper getInstance() {
		return new OptionsType();
	}
	
	@Override
	public String[] getPojoFields() {
		// All four declared fields are listed, including the key column named by getPrimaryKey.
		String[] fields = {"option_type_id","option_type","code","isDeleted"};
		return fields;
	}
}
