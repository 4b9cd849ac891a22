/*
 * Holds one stored post of the page feed as a row: getPojoFields names the six stored fields,
 * feed_id is the key, getInstance gives a fresh empty object for each row read, and getHandler
 * hands out one shared instance for running table queries.
 */
package com.selsadex.model;

/**
 * A cached post of the hospital's Facebook page, keyed by feed_id. status holds a
 * DatabaseHandler.EventStatus ordinal (NEW, NOT_VIEWED, VIEWED).
 */
public class FacebookFeed extends XtrSQLWrapper {

	private static final long serialVersionUID = 1L;

	private String feed_id;
	private String message;
	private String picture_url;
	private String createdTime;
	private byte[] imageByte;
	private int status;

	/**
	 * Shared instance used only to run table queries, as in Account.getHandler().
	 */
	private static FacebookFeed tableHandler;

	/**
	 * Made on the first call and reused by every later call.
	 */
	public static FacebookFeed getHandler() {
		if (tableHandler == null)
			tableHandler = new FacebookFeed();
		return tableHandler;
	}

	@Override
	public String[] getPojoFields() {
		// Each name equals a field name below, so a field that must be stored needs its name added
		// here.
		return new String[] { "feed_id", "message", "picture_url", "createdTime", "imageByte", "status" };
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new FacebookFeed();
	}

	@Override
	public String getPrimaryKey() {
		return "feed_id";
	}

	@Override
	public String getPrimaryKeyValue() {
		// String.valueOf turns a null feed_id into the text "null" rather than failing.
		return String.valueOf(feed_id);
	}

	public String getFeed_id() {
		return feed_id;
	}

	public void setFeed_id(String feed_id) {
		this.feed_id = feed_id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPicture_url() {
		return picture_url;
	}

	public void setPicture_url(String picture_url) {
		this.picture_url = picture_url;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public byte[] getImageByte() {
		return imageByte;
	}

	public void setImageByte(byte[] imageByte) {
		this.imageByte = imageByte;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
