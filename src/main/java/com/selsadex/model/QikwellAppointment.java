package com.selsadex.model;

import com.selsadex.controller.XtrDateFormatHandler;

import java.util.Date;

/**
 * An appointment booked through the external vendor. It is kept in memory only (CoreSystemContext
 * holds the list per person), with the vendor's own fields: date "dd/MM/yyyy", time "HH:mm", doctor,
 * procedure, patient name and email. personId is inherited.
 */
public class QikwellAppointment extends PatientAppointment {

	private static final long serialVersionUID = 1L;

	private String doctor;
	private String date;
	private String time;
	private String procedure;
	private String patient_name;
	private String patient_email;

	/**
	 * Uses the vendor's date and time instead of appointmentDate, which stays unset here. An
	 * unparsable date counts as not past. EventsDetailFragment passes "dd/MM/yyyy HH:mm" as the date
	 * with no time; the parse stops after the minutes, so that form works too.
	 */
	@Override
	public boolean isPastAppointment() {
		Date appointmentDate = XtrDateFormatHandler.getFormatterInstance().getDateFromString(date + " " + time,
				"dd/MM/yyyy HH:mm");
		return appointmentDate != null && appointmentDate.getTime() < System.currentTimeMillis();
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new QikwellAppointment();
	}

	public String getDoctor() {
		return doctor;
	}

	public void setDoctor(String doctor) {
		this.doctor = doctor;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getProcedure() {
		return procedure;
	}

	public void setProcedure(String procedure) {
		this.procedure = procedure;
	}

	public String getPatient_name() {
		return patient_name;
	}

	public void setPatient_name(String patient_name) {
		this.patient_name = patient_name;
	}

	public void setPatient_email(String patient_email) {
		this.patient_email = patient_email;
	}
}
