/*
 * Holds one template category option row: its own id, the category it belongs to, parent and child
 * option ids and types, a parent template category option id, gender and age range ids, a sequence
 * number, a last timestamp, and deleted and leaf flags. getPojoFields lists all thirteen fields by
 * their exact names, getPrimaryKey names template_category_option_id, and getInstance gives
 * XtrSQLWrapper a blank object to fill.
 */
package com.selsadex.model;

public class TemplateCategoryOption extends XtrSQLWrapper {
	
	private static final long serialVersionUID = 1L;
	
	private long template_category_option_id,template_category_id,parent_option_id,child_option_id,gender_id,age_range_id;
	/**
	 * Both option types are kept as long values, one for each end of the parent-child link.
	 */
	private long parent_option_type, child_option_type;
	/**
	 * This is a separate value from parent_option_id, and both are stored and listed.
	 */
	private long parent_template_category_option_id;
	private long sequence_number;
	private String last_timestamp;
	/**
	 * Both flags are false until set.
	 */
	private boolean isDeleted, isLeafNode;
	
	public long getTemplate_category_option_id() {
		return template_category_option_id;
	}
	public void setTemplate_category_option_id(long template_category_option_id) {
		this.template_category_option_id = template_category_option_id;
	}
	public long getTemplate_category_id() {
		return template_category_id;
	}
	public void setTemplate_category_id(long template_category_id) {
		this.template_category_id = template_category_id;
	}
	public long getParent_option_id() {
		return parent_option_id;
	}
	public void setParent_option_id(long parent_option_id) {
		this.parent_option_id = parent_option_id;
	}
	public long getChild_option_id() {
		return child_option_id;
	}
	public void setChild_option_id(long child_option_id) {
		this.child_option_id = child_option_id;
	}
	public long getGender_id() {
		return gender_id;
	}
	public void setGender_id(long gender_id) {
		this.gender_id = gender_id;
	}
	public long getAge_range_id() {
		return age_range_id;
	}
	public void setAge_range_id(long age_range_id) {
		this.age_range_id = age_range_id;
	}
	public boolean isDeleted() {
		return isDeleted;
	}
	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}
	public long getParent_option_type() {
		return parent_option_type;
	}
	public void setParent_option_type(long parent_option_type) {
		this.parent_option_type = parent_option_type;
	}
	public long getChild_option_type() {
		return child_option_type;
	}
	public void setChild_option_type(long child_option_type) {
		this.child_option_type = child_option_type;
	}
	public long getParent_template_category_option_id() {
		return parent_template_category_option_id;
	}
	public void setParent_template_category_option_id(long parent_template_category_option_id) {
		this.parent_template_category_option_id = parent_template_category_option_id;
	}
	public long getSequence_number() {
		return sequence_number;
	}
	public void setSequence_number(long sequence_number) {
		this.sequence_number = sequence_number;
	}
	public String getLast_timestamp() {
		return last_timestamp;
	}
	public void setLast_timestamp(String last_timestamp) {
		this.last_timestamp = last_timestamp;
	}
	
	public boolean isLeafNode() {
		return isLeafNode;
	}
	
	public void setLeafNode(boolean isLeafNode) {
		this.isLeafNode = isLeafNode;
	}
	
	@Override
	public String getPrimaryKey() {
		return "template_category_option_id";
	}
	@Override
	public String getPrimaryKeyValue() {
		// String.valueOf on the long gives "0" for an unset option.
		return String.valueOf(template_category_option_id);
	}
	@Override
	public XtrSQLWrapper getInstance() {
		return new TemplateCategoryOption();
	}
	@Override
	public String[] getPojoFields() {
		// There are thirteen names, one per field; a field added to the class must also be added
		// here, or it is left out of the listed columns.
		String[] pojoFields = {"template_category_option_id",
				"template_category_id",
				"parent_option_id",
				"child_option_id",
				"gender_id",
				"age_range_id",
				"isDeleted",
				"parent_option_type",
				"child_option_type",
				"parent_template_category_option_id",
				"sequence_number",
				"last_timestamp",
				"isLeafNode"
				};
		return pojoFields;
	}
}
