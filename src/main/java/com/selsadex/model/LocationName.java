/*
 * Plain holder pairing a display name with a reference string; both start null and change only
 * through the setters.
 */
package com.selsadex.model;

public class LocationName {

	private String reference;

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

}
