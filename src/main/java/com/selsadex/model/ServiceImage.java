/*
 * Maps one service-image row to a Java object for the XtrSQLWrapper base class, keyed by
 * service_image_id, with getPojoFields naming seven columns and getInstance supplying fresh empty
 * objects.
 */
package com.selsadex.model;

public class ServiceImage extends XtrSQLWrapper {

	private String service_image_id;
	private String service_id;
	private String foreground_image;
	private String background_image;
	private String url;
	private String last_timestamp;
	/**
	 * Stored as an int flag, like ServiceFeature, rather than the boolean SavedLocation uses.
	 */
	private int isDeleted;

	/**
	 * This field is not among the seven names getPojoFields returns, unlike the background_image
	 * string.
	 */
	private byte[] backgroud_image_byte;

	@Override
	public String[] getPojoFields() {
		return new String[] { "service_image_id", "service_id", "foreground_image", "background_image", "url", "last_timestamp", "isDeleted" };
	}

	public String getService_image_id() {
		return service_image_id;
	}

	public void setService_image_id(String service_image_id) {
		this.service_image_id = service_image_id;
	}

	public String getService_id() {
		return service_id;
	}

	public void setService_id(String service_id) {
		this.service_id = service_id;
	}

	public String getForeground_image() {
		return foreground_image;
	}

	public void setForeground_image(String foreground_image) {
		this.foreground_image = foreground_image;
	}

	public String getBackground_image() {
		return background_image;
	}

	public void setBackground_image(String background_image) {
		this.background_image = background_image;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLast_timestamp() {
		return last_timestamp;
	}

	public void setLast_timestamp(String last_timestamp) {
		this.last_timestamp = last_timestamp;
	}

	public int getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(int isDeleted) {
		this.isDeleted = isDeleted;
	}

	/**
	 * Returns the array itself rather than a copy, so changes the caller makes to it show up in
	 * this object.
	 */
	public byte[] getBackgroud_image_byte() {
		return backgroud_image_byte;
	}

	public void setBackgroud_image_byte(byte[] backgroud_image_byte) {
		this.backgroud_image_byte = backgroud_image_byte;
	}

	@Override
	public String getPrimaryKey() {
		return "service_image_id";
	}

	@Override
	public String getPrimaryKeyValue() {
		// service_image_id is a String, so an unset key is rendered as the text "null" rather than
		// causing an exception.
		return String.valueOf(service_image_id);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new ServiceImage();
	}

}
