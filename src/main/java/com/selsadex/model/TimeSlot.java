/*
 * Plain holder for a selectable time slot: its label, a checked flag set at construction, and
 * price and duration kept as strings. Unlike the other model classes, it does not extend
 * XtrSQLWrapper.
 */
package com.selsadex.model;

public class TimeSlot {
	String timeSlot;
	boolean checked = false;
	private String price;
	private String duration;

	/**
	 * Price and duration stay null until their setters are called.
	 */
	public TimeSlot(boolean checked, String timeSlot){
		this.checked = checked;
		this.timeSlot = timeSlot;
	}
	
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public String getTimeSlot() {
		return timeSlot;
	}
	public void setTimeSlot(String timeSlot) {
		this.timeSlot = timeSlot;
	}
	
	public String getPrice() {
		return price;
	}

	public void setPrice(String string) {
		this.price = string;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

}
