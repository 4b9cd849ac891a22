/*
 * Plain holder of two ints and two strings, each with a getter and setter whose names use
 * underscores where the fields use camel case. It does not extend XtrSQLWrapper, so the
 * wrapper-based helpers cannot take it.
 */
package com.selsadex.model;

public class AboutUs{
	
	private int serviceId;
	private int sequenceNumber;
	private String serviceName;
	private String keyFeature;
	
	public int getService_id(){
		return serviceId;
	}
	
	public void setService_id(int serviceId){
		this.serviceId = serviceId;
	}
	
	public int getSequence_number(){
		return sequenceNumber;
	}
	
	public void setSequence_number(int sequenceNumber){
		this.sequenceNumber = sequenceNumber;
	}
	
	public String getService_name(){
		return serviceName;
	}
	
	public void setService_name(String serviceName){
		this.serviceName = serviceName;
	}
	
	public String getKey_feature(){
		return keyFeature;
	}
	
	public void setKey_feature(String keyFeature){
		this.keyFeature = keyFeature;
	}
	
}
