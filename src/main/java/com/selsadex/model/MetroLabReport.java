/*
 * Plain data holder for one report entry: patient and encounter ids, a common-ids string, an
 * object type, report name and type, sender and date text. It has no persistence or logic, and
 * every field is read and written only through its accessors.
 */
package com.selsadex.model;

public class MetroLabReport {
	
	private long patientId;
	private String commonIds;
	private int objectTypeId;
	private String reportName;
	private String senderName;
	private int encounterId;
	/**
	 * Kept as plain text; no format is checked anywhere here.
	 */
	private String date;
	private String reportType;
	
	public long getPatientId(){
		return patientId;
	}
	/**
	 * Takes a boxed Long and unboxes it into the primitive field, so a null argument throws
	 * NullPointerException.
	 */
	public void setPatientId(Long patientId){
		this.patientId=patientId;
	}
	public String getCommonIds()
	{
		return commonIds;
	}
	public void setCommonIds(String commonIds)
	{
		this.commonIds = commonIds;
	}	
	public int getObjectTypeId()
	{
		return objectTypeId;
	}
	public void setObjectTypeId(int objectTypeId)
	{
		this.objectTypeId = objectTypeId;
	}
	public String getReportName()
	{
		return reportName;
	}
	public void setReportName(String reportName)
	{
		this.reportName = reportName;
	}
	public String getSenderName()
	{
		return senderName;
	}
	public void setSenderName(String senderName)
	{
		this.senderName = senderName;
	}
	public int getEncounterId()
	{
		return encounterId;
	}
	public void setEncounterId(int encounterId)
	{
		this.encounterId = encounterId;
	}
	public String getDate()
	{
		return date;
	}
	public void setDate(String date)
	{
		this.date = date;
	}
	public String getReportType()
	{
		return reportType;
	}
	public void setReportType(String reportType)
	{
		this.reportType = reportType;
	}
	
	
	
}
