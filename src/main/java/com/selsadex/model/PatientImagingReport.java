/*
 * Describes one stored imaging report file, keyed by patientRadiologyReportId and linked to its
 * imaging record by patientRadiologyId. getPojoFields names the stored columns. The annotations
 * mark comment, fileName and filePath for encryption, and patientRadiologyId, fileName and
 * fileExtension for JSON serialization. fileData is left out of the stored columns;
 * PatientImagingList reads it as the bytes to upload.
 */
package com.selsadex.model;

import com.selsadex.annotations.XtrClassSecurity;
import com.selsadex.annotations.XtrFieldSecurity;
import com.selsadex.annotations.XtrJsonExpose;

import java.util.ArrayList;
import java.util.LinkedHashMap;

@XtrClassSecurity(needSecurity = true)
public class PatientImagingReport extends XtrSQLWrapper
{
	
	@XtrFieldSecurity(decrypt = false, encrypt = false)
	private long patientId;

	@XtrFieldSecurity(decrypt = false, encrypt = false)
	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private long patientRadiologyId;

	@XtrFieldSecurity(decrypt = false, encrypt = false)
	private long patientRadiologyReportId;

	@XtrFieldSecurity(decrypt = true, encrypt = true)
	private String comment;
	@XtrFieldSecurity(decrypt = false, encrypt = false)
	private String lastTimestamp;
	@XtrFieldSecurity(decrypt = false, encrypt = false)
	private boolean isDeleted;

	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	@XtrFieldSecurity(decrypt = true, encrypt = true)
	String fileName;

	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	String fileExtension;

	/**
	 * Raw file bytes for upload; this field is not listed in getPojoFields.
	 */
	@XtrFieldSecurity(decrypt = false, encrypt = false)
	private byte[] fileData;

	@XtrFieldSecurity(decrypt = true, encrypt = true)
	String filePath;

	public String getFilePath()
	{
		return filePath;
	}

	public void setFilePath(String filePath)
	{
		this.filePath = filePath;
	}

	public String getFileName()
	{
		return fileName;
	}

	public String getFileExtension()
	{
		return fileExtension;
	}

	/**
	 * setDeleted and setIsDeleted both write the same isDeleted field.
	 */
	public void setDeleted(boolean isDeleted)
	{
		this.isDeleted=isDeleted;
	}
	public void setFileName(String fileName)
	{
		this.fileName=fileName;
	}

	public void setFileExtension(String fileExtension)
	{
		this.fileExtension=fileExtension;
	}

	@Override
	public String getPrimaryKey()
	{
		return "patientRadiologyReportId";
	}

	@Override
	public String[] getPojoFields()
	{
		return new String[] { "patientId", "patientRadiologyId", "patientRadiologyReportId", "isDeleted", "fileExtension", "filePath", "fileName", "comment", "lastTimestamp" };
	}

	public byte[] getFileData()
	{
		return fileData;
	}

	public void setFileData(byte[] fileData)
	{
		this.fileData = fileData;
	}

	public long getPatientId()
	{
		return patientId;
	}

	public void setPatientId(long patientId)
	{
		this.patientId = patientId;
	}

	public long getPatientRadiologyId()
	{
		return patientRadiologyId;
	}

	public void setPatientRadiologyId(long patientRadiologyId)
	{
		this.patientRadiologyId = patientRadiologyId;
	}

	public long getPatientRadiologyReportId()
	{
		return patientRadiologyReportId;
	}

	public void setPatientRadiologyReportId(long patientRadiologyReportId)
	{
		this.patientRadiologyReportId = patientRadiologyReportId;
	}

	public String getComment()
	{
		return comment;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public String getLastTimestamp()
	{
		return lastTimestamp;
	}

	public void setLastTimestamp(String lastTimestamp)
	{
		this.lastTimestamp = lastTimestamp;
	}

	/**
	 * The primitive field is boxed on return, so this never returns null; setIsDeleted unboxes its
	 * argument and throws NullPointerException if given null.
	 */
	public Boolean getIsDeleted()
	{
		return isDeleted;
	}

	public void setIsDeleted(Boolean isDeleted)
	{
		this.isDeleted = isDeleted;
	}

	/**
	 * Loads every stored report of the patient and keys each by its report id, in the order getAll
	 * returns them. The where clause is built from a long, so it holds only a number. Reports that
	 * share an id, such as several unsaved ones with id 0, leave only the last in the map.
	 */
	public LinkedHashMap<Long, PatientImagingReport> getPatientImagingReport(long patientId)
	{
		LinkedHashMap<Long, PatientImagingReport> patientImagingrReports = new LinkedHashMap<Long, PatientImagingReport>();
		String query = " where patientId = " + patientId;
		PatientImagingReport report = new PatientImagingReport();
		ArrayList<PatientImagingReport> list = new ArrayList<>(report.getAll(query, false));
		for (PatientImagingReport patientImagingReport : list)
		{
			patientImagingReport = (PatientImagingReport) PatientImagingReport.class.cast(patientImagingReport);
			patientImagingrReports.put(patientImagingReport.getPatientRadiologyReportId(), patientImagingReport);
		}
		return patientImagingrReports;
	}

	/**
	 * An unsaved report, whose id is still zero, gives "0".
	 */
	@Override
	public String getPrimaryKeyValue()
	{
		return String.valueOf(patientRadiologyReportId);
	}

	@Override
	public XtrSQLWrapper getInstance()
	{
		return new PatientImagingReport();
	}
}
