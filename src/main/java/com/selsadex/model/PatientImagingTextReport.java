/*
 * Holds the text of one radiology report, keyed by radiologyReportId and tied to an imaging record
 * through patientRadiologyId. PatientImagingList fills these from the text report sync and stores
 * them one at a time. No field here is marked for encryption or JSON exposure.
 */
package com.selsadex.model;

import com.selsadex.annotations.XtrClassSecurity;
import com.selsadex.annotations.XtrFieldSecurity;

@XtrClassSecurity(needSecurity = true)
public class PatientImagingTextReport extends XtrSQLWrapper
{
	/**
	 * Set by PatientImagingList on each synced text report, but not among the names in
	 * getPojoFields.
	 */
	@XtrFieldSecurity(decrypt = false, encrypt = false)
	private long patientId;
	@Override
	public String getPrimaryKey()
	{
		return "radiologyReportId";
	}

	/**
	 * An unsaved text report, whose id is still zero, gives "0".
	 */
	@Override
	public String getPrimaryKeyValue()
	{
		return String.valueOf(radiologyReportId);
	}
	@Override
	public XtrSQLWrapper getInstance()
	{
		return new PatientImagingTextReport();
	}
	/**
	 * Each name here matches a declared field, including lastTimeStamp with a capital S, which
	 * differs from lastTimestamp in PatientImagingReport.
	 */
	@Override
	public String[] getPojoFields()
	{
		return new String[] { "radiologyReportId", "reportText", "reportFormatId", "reportDate", "patientRadiologyId", "isDeleted", "lastTimeStamp" };
	}

	@XtrFieldSecurity(decrypt = false, encrypt = false)
	private long radiologyReportId;
	@XtrFieldSecurity(decrypt = false, encrypt = false)
	private String reportText;
	@XtrFieldSecurity(decrypt = false, encrypt = false)
	private long reportFormatId;
	@XtrFieldSecurity(decrypt = false, encrypt = false)
	private String reportDate;
	@XtrFieldSecurity(decrypt = false, encrypt = false)
	private long patientRadiologyId;
	/**
	 * A primitive boolean, so a flag that was never set reads false.
	 */
	@XtrFieldSecurity(decrypt = false, encrypt = false)
	private boolean isDeleted;
	@XtrFieldSecurity(decrypt = false, encrypt = false)
	private String lastTimeStamp;
	public long getPatientId()
	{
		return patientId;
	}

	public void setPatientId(long patientId)
	{
		this.patientId = patientId;
	}

	public long getRadiologyReportId()
	{
		return radiologyReportId;
	}

	public void setRadiologyReportId(long radiologyReportId)
	{
		this.radiologyReportId = radiologyReportId;
	}

	public String getReportText()
	{
		return reportText;
	}

	public void setReportText(String reportText)
	{
		this.reportText = reportText;
	}

	public long getReportFormatId()
	{
		return reportFormatId;
	}

	public void setReportFormatId(long reportFormatId)
	{
		this.reportFormatId = reportFormatId;
	}

	public String getReportDate()
	{
		return reportDate;
	}

	public void setReportDate(String reportDate)
	{
		this.reportDate = reportDate;
	}

	public long getPatientRadiologyId()
	{
		return patientRadiologyId;
	}

	public void setPatientRadiologyId(long patientRadiologyId)
	{
		this.patientRadiologyId = patientRadiologyId;
	}

	public boolean isDeleted()
	{
		return isDeleted;
	}

	public void setIsDeleted(boolean isDeleted)
	{
		this.isDeleted = isDeleted;
	}

	public String getLastTimeStamp()
	{
		return lastTimeStamp;
	}

	public void setLastTimeStamp(String lastTimeStamp)
	{
		this.lastTimeStamp = lastTimeStamp;
	}
}
