/*
 * Callback contract that passes a list of patients to its implementer.
 */
package com.selsadex.observer;

import com.selsadex.model.Patient;

import java.util.ArrayList;

public interface PatientSearchListObserver {
    public void updateDoctorTasks(ArrayList<Patient> data);
}
