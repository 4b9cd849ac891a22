package com.selsadex.model;

/**
 * The Enum DataListMode.
 */
public enum DataListMode {
	
	/** The active. */
	Active,
	/** The inactive. */
	Inactive,
	/** The both. */
	Both
}
