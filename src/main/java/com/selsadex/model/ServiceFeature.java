/*
 * Maps one service-feature row to a Java object for the XtrSQLWrapper base class, keyed by
 * service_feature_id, with getPojoFields naming nine columns. getServiceFeatureList hands a
 * caller-built where clause to getAll on a fresh instance and copies the returned rows into a
 * Vector in the same order. Unlike SavedLocation, ids here are strings and flags such as isDeleted
 * are ints.
 */
package com.selsadex.model;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ServiceFeature extends XtrSQLWrapper {

	private String service_feature_id;
	private String service_id;
	private String key_feature;
	private String media_content;
	private int isMediaContent;
	private String last_timestamp;
	private int isDeleted;
	private int parent_service_feature_id;
	private int sequence_number;

	@Override
	public String[] getPojoFields() {
		return new String[] { "service_feature_id", "service_id", "key_feature", "media_content", "isMediaContent", "last_timestamp", "isDeleted",
				"parent_service_feature_id", "sequence_number" };
	}

	public String getService_feature_id() {
		return service_feature_id;
	}

	public void setService_feature_id(String service_feature_id) {
		this.service_feature_id = service_feature_id;
	}

	public String getService_id() {
		return service_id;
	}

	public void setService_id(String service_id) {
		this.service_id = service_id;
	}

	public String getKey_feature() {
		return key_feature;
	}

	public void setKey_feature(String key_feature) {
		this.key_feature = key_feature;
	}

	public String getMedia_content() {
		return media_content;
	}

	public void setMedia_content(String media_content) {
		this.media_content = media_content;
	}

	public int getIsMediaContent() {
		return isMediaContent;
	}

	public void setIsMediaContent(int isMediaContent) {
		this.isMediaContent = isMediaContent;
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

	public int getParent_service_feature_id() {
		return parent_service_feature_id;
	}

	public void setParent_service_feature_id(int parent_service_feature_id) {
		this.parent_service_feature_id = parent_service_feature_id;
	}

	public int getSequence_number() {
		return sequence_number;
	}

	public void setSequence_number(int sequence_number) {
		this.sequence_number = sequence_number;
	}

	public Vector<ServiceFeature> getServiceFeatureList(String whereQuery) {

		// whereQuery is passed through unchanged, so the caller supplies the whole clause text;
		// the second argument is true here, whereas SavedLocation.getSavedLocations passes false.
		List<XtrSQLWrapper> list = new ServiceFeature().getAll(whereQuery, true);
		// The result is empty, not null, when getAll returns no rows.
		Vector<ServiceFeature> serviceFeatureList = new Vector<ServiceFeature>();
		
		Iterator<XtrSQLWrapper> xtrSqlWrapperIterator = list.iterator();
		
		while(xtrSqlWrapperIterator.hasNext()){
			XtrSQLWrapper xtrSqlWrapper = xtrSqlWrapperIterator.next();
			// Class.cast throws ClassCastException if any returned element is not a
			// ServiceFeature.
			ServiceFeature serviceFeature = ServiceFeature.class.cast(xtrSqlWrapper);
			serviceFeatureList.add(serviceFeature);
		}

		return serviceFeatureList;

	}

	@Override
	public String getPrimaryKey() {
		return "service_feature_id";
	}

	@Override
	public String getPrimaryKeyValue() {
		// Because service_feature_id is a String, this resolves to String.valueOf(Object), which
		// returns the text "null" for an unset id instead of throwing.
		return String.valueOf(service_feature_id);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new ServiceFeature();
	}

}
