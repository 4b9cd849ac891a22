/*
 * Represents one patient answer record that XtrSQLWrapper persists, keyed by mhxQuesResponseId.
 * Field annotations set security and JSON exposure: selOptionTypeCode is the one field marked to
 * encrypt and decrypt, and only selOptionTypeCode, mhxQuesResponseId and templateCategoryOptionId
 * have jsonSerialize true. isValueChanged records changes to templateCategoryOptionId and is not
 * among the fields getPojoFields lists. SessionManager deletes all of these records on logout.
 */
package com.selsadex.model;

import com.selsadex.annotations.XtrClassSecurity;
import com.selsadex.annotations.XtrFieldSecurity;
import com.selsadex.annotations.XtrJsonExpose;

@XtrClassSecurity(needSecurity = true)
public class SocialDetail extends XtrSQLWrapper {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Set to true by the constructor or setter when templateCategoryOptionId changes; only
	 * setValueChanged sets it back to false.
	 */
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = false)
	private boolean isValueChanged;

	@XtrFieldSecurity(decrypt = true, encrypt = true)
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private String selOptionTypeCode;

	@XtrFieldSecurity(decrypt = false, encrypt = false)
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = false)
	private boolean isDeleted;
	
	@XtrFieldSecurity(decrypt = false, encrypt = false)
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = false)
	private String lastTimestamp;
	
	@XtrFieldSecurity(decrypt = false, encrypt = false)
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = false)
	private long patientId;

	@XtrFieldSecurity(decrypt = false, encrypt = false)
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private long mhxQuesResponseId;

	@XtrFieldSecurity(decrypt = false, encrypt = false)
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = false)
	private long parentTemplateCategoryOptionId;

	@XtrFieldSecurity(decrypt = false, encrypt = false)
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private long templateCategoryOptionId;
	
	public SocialDetail()
	{
		super();
	}
	
	/**
	 * The field still holds its default 0 when compared, so any nonzero option id marks the record
	 * changed, e.g. 5 gives true and 0 leaves it false.
	 */
	public SocialDetail(long patientId, long mhxQuesResponseId,
			long parentTemplateCategoryOptionId,
			long templateCategoryOptionId, String selOptionTypeCode) {
		super();

		this.patientId = patientId;
		this.mhxQuesResponseId = mhxQuesResponseId;
		this.parentTemplateCategoryOptionId = parentTemplateCategoryOptionId;
		
		if(this.templateCategoryOptionId != templateCategoryOptionId)
			isValueChanged = true;
		
		this.templateCategoryOptionId = templateCategoryOptionId;
		this.selOptionTypeCode = selOptionTypeCode;
		
	}
	public long getPatientId() {
		return patientId;
	}

	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}

	public long getMhxQuesResponseId() {
		return mhxQuesResponseId;
	}

	public void setMhxQuesResponseId(long mhxQuesResponseId) {
		this.mhxQuesResponseId = mhxQuesResponseId;
	}

	public long getTemplateCategoryOptionId() {
		return templateCategoryOptionId;
	}


	/**
	 * Sets the flag only when the value differs, e.g. 5 to 7 sets it and 5 to 5 does not.
	 */
	public void setTemplateCategoryOptionId(long templateCategoryOptionId) 
	{
		if(this.templateCategoryOptionId != templateCategoryOptionId)
			isValueChanged = true;
			
		this.templateCategoryOptionId = templateCategoryOptionId;
	}
		
	public String getSelOptionTypeCode() {
		return selOptionTypeCode;
	}


	public void setSelOptionTypeCode(String selOptionTypeCode) {
		this.selOptionTypeCode = selOptionTypeCode;
	}

	public long getParentTemplateCategoryOptionId() {
		return parentTemplateCategoryOptionId;
	}

	public void setParentTemplateCategoryOptionId(
			long parentTemplateCategoryOptionId) {
		this.parentTemplateCategoryOptionId = parentTemplateCategoryOptionId;
	}

	public boolean isValueChanged() {
		return isValueChanged;
	}


	public void setValueChanged(boolean isValueChanged) {
		this.isValueChanged = isValueChanged;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public String getLastTimestamp() {
		return lastTimestamp;
	}

	public void setLastTimestamp(String lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}

	/**
	 * Returns the key field's name, and getPrimaryKeyValue its value as text, e.g. 12 gives "12".
	 */
	@Override
	public String getPrimaryKey() {
		return "mhxQuesResponseId";
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(mhxQuesResponseId);
	}

	/**
	 * Returns a fresh empty record with every field at its default.
	 */
	@Override
	public XtrSQLWrapper getInstance() {
		return new SocialDetail();
	}

	/**
	 * Seven stored fields, listed by name; isValueChanged is not among them.
	 */
	@Override
	public String[] getPojoFields() {
		return new String[] { "patientId", "mhxQuesResponseId",
				"parentTemplateCategoryOptionId", "templateCategoryOptionId",
				"selOptionTypeCode", "isDeleted", "lastTimestamp"};
	}

}
