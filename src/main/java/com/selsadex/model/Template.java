/*
 * Holds one template row: ids for the template, its type and its speciality, the template text and
 * code, and current and deleted flags. XtrSQLWrapper works with it through getPojoFields,
 * getPrimaryKey and getInstance, and each listed name matches a field name exactly.
 */
package com.selsadex.model;

public class Template extends XtrSQLWrapper {
	
	private static final long serialVersionUID = 1L;
	
	private long template_id,template_type_id,speciality_id;
	private String template,code;
	private boolean isCurrent,isDeleted;
	public long getTemplate_id() {
		return template_id;
	}
	public void setTemplate_id(long template_id) {
		this.template_id = template_id;
	}
	public String getTemplate() {
		return template;
	}
	public void setTemplate(String template) {
		this.template = template;
	}
	public boolean isCurrent() {
		return isCurrent;
	}
	public void setCurrent(boolean isCurrent) {
		this.isCurrent = isCurrent;
	}
	public long getTemplate_type_id() {
		return template_type_id;
	}
	public void setTemplate_type_id(long template_type_id) {
		this.template_type_id = template_type_id;
	}
	public long getSpeciality_id() {
		return speciality_id;
	}
	public void setSpeciality_id(long speciality_id) {
		this.speciality_id = speciality_id;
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
	/**
	 * template_id identifies the row; getPrimaryKeyValue renders it as text, which is "0" when
	 * unset.
	 */
	@Override
	public String getPrimaryKey() {
		return "template_id";
	}
	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(template_id);
	}
	@Override
	public XtrSQLWrapper getInstance() {
		return new Template();
	}
	@Override
	public String[] getPojoFields() {
		// The order here differs from the field declarations; each entry matches a field name
		// exactly, so renaming a field needs the same change here.
		String[] pojoFields = {"template_id",
				"template","isCurrent","template_type_id","speciality_id","code","isDeleted"};
		return pojoFields;
	}
}
