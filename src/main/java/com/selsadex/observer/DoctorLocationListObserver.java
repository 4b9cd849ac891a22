/*
 * Callback contract that hands its implementer a list of doctor locations.
 */
package com.selsadex.observer;

import com.selsadex.model.DoctorLocation;

import java.util.ArrayList;

public interface DoctorLocationListObserver {
    public void updateDoctorLocations(ArrayList<DoctorLocation> doctorLocations);
}
