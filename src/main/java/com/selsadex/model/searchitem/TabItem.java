/*
 * Holds a tab's title together with two int ids named for its default and selected states; the
 * constructor sets all three, and each can be changed later through its setter.
 */
package com.selsadex.model.searchitem;

public class TabItem {

	private int defaultResId;
	private int selectedResId;
	private String tabTitle;
	
	/**
	 * Takes the values in the order default id, selected id, title; both ids are ints, so swapping
	 * them is not caught at compile time.
	 */
	public TabItem(int defaultResId,int selectedResId,String tabTitle){
		this.defaultResId = defaultResId;
		this.selectedResId = selectedResId;
		this.tabTitle = tabTitle;
	}
	
	public int getDefaultResId() {
		return defaultResId;
	}
	public void setDefaultResId(int defaultResId) {
		this.defaultResId = defaultResId;
	}
	public int getSelectedResId() {
		return selectedResId;
	}
	public void setSelectedResId(int selectedResId) {
		this.selectedResId = selectedResId;
	}
	public String getTabTitle() {
		return tabTitle;
	}
	public void setTabTitle(String tabTitle) {
		this.tabTitle = tabTitle;
	}
	
	
}
