/*
 * Observer contract: implementers keep PatientSearchListObserver subscribers and pass them a list
 * of Patient results through notifyObserver.
 */
package com.selsadex.subject;

import com.selsadex.model.Patient;
import com.selsadex.observer.PatientSearchListObserver;

import java.util.ArrayList;

public interface PatientSearchListSubject {
    public void subscribe(PatientSearchListObserver patientSearchListObserver);
    public void unsubscribe(PatientSearchListObserver patientSearchListObserver);
    public void notifyObserver(ArrayList<Patient> searchPatients);
}
