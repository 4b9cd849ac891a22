/*
 * Holds one contact entry for a person: the contact text, a primary flag and two type codes. The
 * string personContactId is the primary key it gives its XtrSQLWrapper base, and the class is
 * Serializable.
 */
package com.selsadex.model;

import java.io.Serializable;

public class PersonContact extends XtrSQLWrapper implements Serializable {

	/**
	 * Fixed at 1L, so serialized forms stay readable after the class changes, as long as the
	 * change keeps them compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Kept as text and returned unchanged as the primary key value.
	 */
	private String personContactId;
	/**
	 * Read with isPrimary and written with setPrimary, the boolean bean pattern.
	 */
	private boolean isPrimary;
	private String contact;
	private String telecomEquipmentTypeMlovCode;
	private String telecomUseCodeMlovCode;

	/**
	 * @return the isPrimary
	 */
	public boolean isPrimary() {
		return isPrimary;
	}

	/**
	 * @return the personContactId
	 */
	public String getPersonContactId() {
		return personContactId;
	}

	/**
	 * @param personContactId
	 *            the personContactId to set
	 */
	public void setPersonContactId(String personContactId) {
		this.personContactId = personContactId;
	}

	/**
	 * @param isPrimary
	 *            the isPrimary to set
	 */
	public void setPrimary(boolean isPrimary) {
		this.isPrimary = isPrimary;
	}

	/**
	 * @return the contact
	 */
	public String getContact() {
		return contact;
	}

	/**
	 * @param contact
	 *            the contact to set
	 */
	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getTelecomEquipmentTypeMlovCode() {
		return telecomEquipmentTypeMlovCode;
	}

	public void setTelecomEquipmentTypeMlovCode(
			String telecomEquipmentTypeMlovCode) {
		this.telecomEquipmentTypeMlovCode = telecomEquipmentTypeMlovCode;
	}

	public String getTelecomUseCodeMlovCode() {
		return telecomUseCodeMlovCode;
	}

	public void setTelecomUseCodeMlovCode(String telecomUseCodeMlovCode) {
		this.telecomUseCodeMlovCode = telecomUseCodeMlovCode;
	}

	@Override
	public String getPrimaryKey() {
		return "personContactId";
	}

	@Override
	public String getPrimaryKeyValue() {
		return this.personContactId;
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new PersonContact();
	}

	@Override
	public String[] getPojoFields() {
		// Returns null rather than a field list, unlike the other records here.
		return null;
	}
}
