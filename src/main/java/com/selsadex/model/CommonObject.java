package com.selsadex.model;

/**
 * The Class CommonObject.
 */
public abstract class CommonObject {

	/**
	 * The header title.
	 */
	private String headerTitle;

	/**
	 * The title.
	 */
	private String title;

	/**
	 * The subtitle1.
	 */
	private String subtitle1;

	/**
	 * The subtitle2.
	 */
	private String subtitle2;

	/**
	 * The subtitle3.
	 */
	private String subtitle3;

	/**
	 * A free-form string. No date format is checked here.
	 */
	private String onDate;

	private String subtitle4;

	/**
	 * subtitle4 and the other text fields stay null until set.
	 */
	public String getSubtitle4() {
		return subtitle4;
	}

	public void setSubtitle4(String subtitle4) {
		this.subtitle4 = subtitle4;
	}

	public String getOnDate() {
		return onDate;
	}

	public void setOnDate(String onDate) {
		this.onDate = onDate;
	}

	/**
	 * Instantiates a new common object.
	 * 
	 * @param headerTitle
	 *            the header title
	 */
	public CommonObject(String headerTitle) {
		super();
		// headerTitle can be set only here. No setter exists, so it is fixed for the object's
		// life.
		this.headerTitle = headerTitle;
	}

	/**
	 * Gets the header title.
	 * 
	 * @return the header title
	 */
	public String getHeaderTitle() {
		return headerTitle;
	}

	/**
	 * Gets the title.
	 * 
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Sets the title.
	 * 
	 * @param title
	 *            the new title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Gets the subtitle1.
	 * 
	 * @return the subtitle1
	 */
	public String getSubtitle1() {
		return subtitle1;
	}

	public void setSubtitle1(String subtitle1) {
		this.subtitle1 = subtitle1;
	}

	public String getSubtitle2() {
		return subtitle2;
	}

	public void setSubtitle2(String subtitle2) {
		this.subtitle2 = subtitle2;
	}

	public String getSubtitle3() {
		return subtitle3;
	}

	public void setSubtitle3(String subtitle3) {
		this.subtitle3 = subtitle3;
	}

}
