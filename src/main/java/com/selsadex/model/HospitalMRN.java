package com.selsadex.model;

import android.content.Context;

import java.util.ArrayList;

/**
 * This class is used to set the mrn details as per hospital wise
 *
 */
public class HospitalMRN extends XtrSQLWrapper {
	/**
	 * Identifier Prefix Corresponding to current related Hospital)
	 */
	String identifierPrefix;
	/*
	 * Hospital unique ID
	 */
	long accountId;

	/*
	 * This field is used to set the total Digit of the uhid for that hospital
	 * 
	 * Default Value: 15
	 */
	int totalDigits = 15;

	/*
	 * This is to keep a context handy
	 */
	private Context mAppContext;

	/**
	 * list of {@link HospitalMRN} entries
	 */
	private ArrayList<HospitalMRN> hospitalMRN;

	public HospitalMRN() {
	}
	/**
	 * Only this constructor creates the list. After the no-arg constructor, getMrnList returns
	 * null.
	 */
	public HospitalMRN(Context mActcontext) {
		mAppContext = mActcontext;
		hospitalMRN = new ArrayList<HospitalMRN>();
	}
	
	public void setIdentifierPrefix(String identifierPrefix) {
		this.identifierPrefix = identifierPrefix;
	}
	public String getIdentifierPrefix() {
		return identifierPrefix;
	}

	public void setaccountId(long accountId) {
		this.accountId = accountId;
	}

	public long getaccountId() {
		return accountId;
	}

	public void setTotalDigits(int totalDigits) {
		this.totalDigits = totalDigits;
	}
	
	public int getTotalDigits() {
		return totalDigits;
	}

	public ArrayList<HospitalMRN> getMrnList() {
		return hospitalMRN;
	}

	@Override
	public String getPrimaryKey() {
		// No primary key is defined. Both key methods return null.
		return null;
	}
	@Override
	public String getPrimaryKeyValue() {
		return null;
	}
	
	@Override
	public XtrSQLWrapper getInstance() {
	    // Uses the no-arg constructor, so instances made here have no context and no list.
	    return new HospitalMRN();
	}
	@Override
	public String[] getPojoFields() {
		// Only these three fields are listed. The context and the list are not.
		return new String[] { "identifierPrefix", "accountId","totalDigits" };
	}
	
}
