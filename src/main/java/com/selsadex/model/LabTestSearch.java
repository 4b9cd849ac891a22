/*
 * Serializable holder for one lab test search result: code id, description, note and price. All
 * four are strings, so the price is kept as text and never parsed or checked.
 */
package com.selsadex.model;

import java.io.Serializable;

public class LabTestSearch implements Serializable {
	private String codeId;
	private String description;
	private String note;
	private String price;

	public String getCodeId() {
		return codeId;
	}

	public void setCodeId(String codeId) {
		this.codeId = codeId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

}
