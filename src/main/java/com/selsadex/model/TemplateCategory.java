/*
 * Holds one row that links a template to a category, with a specialization, a sequence number and
 * a deleted flag, keyed by template_cat_id. Like the other model classes, it exposes its column
 * names, its key and a blank instance for XtrSQLWrapper to fill.
 */
package com.selsadex.model;

public class TemplateCategory  extends XtrSQLWrapper {
	
	private static final long serialVersionUID = 1L;
	private long template_cat_id,template_id,category_id,specialization_id,sequence_number;
	private boolean isDeleted;
	public long getTemplate_cat_id() {
		return template_cat_id;
	}
	public void setTemplate_cat_id(long template_cat_id) {
		this.template_cat_id = template_cat_id;
	}
	public long getTemplate_id() {
		return template_id;
	}
	public void setTemplate_id(long template_id) {
		this.template_id = template_id;
	}
	public long getCategory_id() {
		return category_id;
	}
	public void setCategory_id(long category_id) {
		this.category_id = category_id;
	}
	public long getSpecialization_id() {
		return specialization_id;
	}
	public void setSpecialization_id(long specialization_id) {
		this.specialization_id = specialization_id;
	}
	public long getSequence_number() {
		return sequence_number;
	}
	public void setSequence_number(long sequence_number) {
		this.sequence_number = sequence_number;
	}
	public boolean isDeleted() {
		return isDeleted;
	}
	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}
	/**
	 * Gives static access to the class constant, which is 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	@Override
	public String getPrimaryKey() {
		return "template_cat_id";
	}
	@Override
	public String getPrimaryKeyValue() {
		// An unset id is rendered as "0".
		return String.valueOf(template_cat_id);
	}
	@Override
	public XtrSQLWrapper getInstance() {
		return new TemplateCategory();
	}
	@Override
	public String[] getPojoFields() {
		// All six fields are listed, and each entry matches a field name exactly, so renaming a
		// field needs the same change here.
		String[] pojoFields = {"template_cat_id",
				"template_id","category_id","specialization_id","sequence_number","isDeleted"};
		return pojoFields;
	}

}
