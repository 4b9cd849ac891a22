/*
 * Laboratory search item that adds a numeric specialization id and a specialization name, and adds
 * both field names to the list inherited from SearchItem.
 */
package com.selsadex.model.searchitem;

import com.selsadex.model.XtrSQLWrapper;

public class Laboratory extends SearchItem {


	private long specializationId;
	private String specialization;

	public long getSpecializationId() {
		return specializationId;
	}

	public void setSpecializationId(long specializationId) {
		this.specializationId = specializationId;
	}

	public String getSpecialization() {
		return specialization;
	}

	public void setSpecialization(String specialization) {
		this.specialization = specialization;
	}

	/**
	 * The result is the base names followed by "specializationId" and "specialization", in that
	 * order.
	 */
	@Override
	public String[] getPojoFields() {
		String[] subList = super.getPojoFields();
		String[] thisFields = {"specializationId", "specialization"};
		return buildPojo(subList, thisFields);
	}
	
	@Override
	public XtrSQLWrapper getInstance() {

		return new Laboratory();
	}

}
