/*
 * Callback contract that hands its implementer a list of doctor appointments.
 */
package com.selsadex.observer;

import com.selsadex.model.DoctorAppointment;

import java.util.ArrayList;

public interface DoctorAppointmentListObserver {
    public void updateDoctorAppointments(ArrayList<DoctorAppointment> appointments);
}
