/*
 * Maps an option row with an id, a name, a code and a deleted flag onto XtrSQLWrapper through its
 * key, field-list and factory overrides, and bases equality and hashing on opt_id alone.
 */
package com.selsadex.model;

public class Option  extends XtrSQLWrapper {
	
	private static final long serialVersionUID = 1L;
	
	private long opt_id;
	private String option_name;
	private boolean isDeleted;
	private String option_code;
	public long getOpt_id() {
		return opt_id;
	}
	public void setOpt_id(long opt_id) {
		this.opt_id = opt_id;
	}
	public String getOption_name() {
		return option_name;
	}
	public void setOption_name(String option_name) {
		this.option_name = option_name;
	}
	public boolean isDeleted() {
		return isDeleted;
	}
	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}
	public String getOption_code() {
		return option_code;
	}
	public void setOption_code(String option_code) {
		this.option_code = option_code;
	}
	@Override
	public String getPrimaryKey() {
		return "opt_id";
	}
	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(opt_id);
	}
	@Override
	public XtrSQLWrapper getInstance() {
		return new Option();
	}
	@Override
	public String[] getPojoFields() {
		String[] fields = {"opt_id","option_name","isDeleted","option_code"};
		return fields;
	}
	@Override
	public boolean equals(Object paramObject) {
		if (paramObject instanceof Option) {
			// Compares opt_id only, so two options with id 5 are equal even when their names
			// differ; null or any other type gives false.
			return this.getOpt_id() == ((Option)paramObject).getOpt_id();
		} else {
			return false;
		}
	}
	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits, consistent with equals: for opt_id 2^32+5 the shift
		// gives 1, 5 XOR 1 is 4, and the int cast keeps 4.
		return (int) (opt_id ^ (opt_id >>> 32));
	}
	
}
