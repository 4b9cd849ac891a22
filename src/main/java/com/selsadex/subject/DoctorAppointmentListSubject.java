/*
 * Observer contract: implementers keep DoctorAppointmentListObserver subscribers and push a
 * DoctorAppointment list to them through notifyObserver.
 */
package com.selsadex.subject;

import com.selsadex.model.DoctorAppointment;
import com.selsadex.observer.DoctorAppointmentListObserver;

import java.util.ArrayList;

public interface DoctorAppointmentListSubject {
    public void subscribe(DoctorAppointmentListObserver DoctorAppointmentListObserver);
    public void unsubscribe(DoctorAppointmentListObserver DoctorAppointmentListObserver);
    public void notifyObserver(ArrayList<DoctorAppointment> DoctorAppointmentList);
}
