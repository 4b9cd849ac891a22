package com.selsadex.xtremum;

/**
 * The actions associated with the vitals module.
 */
public enum VitalsAction {
	/**
	 * Declaration order sets each ordinal(); reordering these constants changes those values.
	 */
	DISPLAYGROUPLIST,
	DISPLAYVITALLIST,
	DISPLAYSINGLEVITAL,
	ADD,
	EDIT
}
