/*
 * Holds a request record as an XtrSQLWrapper row: an id, the body and URL part as raw bytes, an
 * int method type and a class name. Only accessors and the mapping methods are defined here, and
 * nothing in this class sends a request.
 */
package com.selsadex.model;

public class XtrOfflineRequestHandler extends XtrSQLWrapper
{

	/**
	 * These fields are package-private, so other classes in com.selsadex.model can access them
	 * directly.
	 */
	long requestId;
	/**
	 * The setters store and the getters return the same array objects, so a caller that changes an
	 * array changes this record.
	 */
	byte[] bodyParameters;
	byte[] urlPart;
	int methodType;
	String className;
	
	public String getClassName()
	{
		return className;
	}
	public void setClassName(String className)
	{
		this.className = className;
	}
	public long getRequestId() 
	{
		return requestId;
	}
	public byte[] getUrlPart()
	{
		return urlPart;
	}
	public int getMethodType()
	{
		return methodType;
	}
	public void setUrlPart(byte[] urlPart)
	{
		this.urlPart = urlPart;
	}
	public void setMethodType(int methodType)
	{
		this.methodType = methodType;
	}
	public byte[] getBodyParameters()
	{
		return bodyParameters;
	}
	public void setRequestId(long requestId)
	{
		this.requestId = requestId;
	}
	public void setBodyParameters(byte[] bodyParameters)
	{
		this.bodyParameters = bodyParameters;
	}
	@Override
	public String getPrimaryKey() 
	{

		return String.valueOf(requestId);
	}
	@Override
	public String getPrimaryKeyValue()
	{

		return "requestId";
	}
	@Override
	public XtrSQLWrapper getInstance()
	{
		return new XtrOfflineRequestHandler();
	}
	@Override
	public String[] getPojoFields() 
	{
		// These are the column names for the five fields, in declaration order.
		return new String[]{"requestId", "bodyParameters", "urlPart", "methodType", "className"};
	}
}
