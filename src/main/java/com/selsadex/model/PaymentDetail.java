/*
 * Holds one payment record as plain strings, with no parsing of amounts or timestamps, and exposes
 * its field names and a fresh instance to its XtrSQLWrapper base.
 */
package com.selsadex.model;

public class PaymentDetail extends XtrSQLWrapper {

	private String currentIPNumber;

	private String mrn;

	private String currentDepositAmount;

	/**
	 * Held as text, like the amounts, and stored exactly as set.
	 */
	private String lastEstimationTimestamp;

	private String lastEstimationAmount;

	private String accountCode;

	private String comment;

	public String getCurrentIPNumber() {
		return currentIPNumber;
	}

	public void setCurrentIPNumber(String currentIPNumber) {
		this.currentIPNumber = currentIPNumber;
	}

	public String getMrn() {
		return mrn;
	}

	public void setMrn(String mrn) {
		this.mrn = mrn;
	}

	public String getCurrentDepositAmount() {
		return currentDepositAmount;
	}

	public void setCurrentDepositAmount(String currentDepositAmount) {
		this.currentDepositAmount = currentDepositAmount;
	}

	public String getLastEstimationTimestamp() {
		return lastEstimationTimestamp;
	}

	public void setLastEstimationTimestamp(String lastEstimationTimestamp) {
		this.lastEstimationTimestamp = lastEstimationTimestamp;
	}

	/**
	 * Reads lastEstimationAmount; only the getter and setter use the Acount spelling.
	 */
	public String getLastEstimationAcount() {
		return lastEstimationAmount;
	}

	public void setLastEstimationAcount(String lastEstimationAmount) {
		this.lastEstimationAmount = lastEstimationAmount;
	}

	public String getAccountCode() {
		return accountCode;
	}

	public void setAccountCode(String accountCode) {
		this.accountCode = accountCode;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * Both key methods return null, so this record names no primary key column or value.
	 */
	@Override
	public String getPrimaryKey() {
		return null;
	}

	@Override
	public String getPrimaryKeyValue() {
		return null;
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new PaymentDetail();
	}

	@Override
	public String[] getPojoFields() {
		// The names match the declared fields one for one, including lastEstimationAmount rather
		// than the accessor spelling.
		String fields[] = { "currentIPNumber", "mrn", "currentDepositAmount",
				"lastEstimationTimestamp", "lastEstimationAmount",
				"accountCode", "comment" };

		return fields;
	}

}
