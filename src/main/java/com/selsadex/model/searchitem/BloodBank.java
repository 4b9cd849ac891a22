package com.selsadex.model.searchitem;

import com.selsadex.model.XtrSQLWrapper;

/**
 * Adds no fields. getInstance keeps copies typed as BloodBank.
 */
public class BloodBank extends SearchItem {

	@Override
	public String[] getPojoFields() {
		return super.getPojoFields();
	}

	@Override
	public XtrSQLWrapper getInstance() {

		return new BloodBank();
	}

}
