/*
 * Observer contract: implementers keep DoctorLocationListObserver subscribers and hand them a
 * DoctorLocation list through notifyObserver.
 */
package com.selsadex.subject;

import com.selsadex.model.DoctorLocation;
import com.selsadex.observer.DoctorLocationListObserver;

import java.util.ArrayList;

public interface DoctorLocationListSubject {
    public void subscribe(DoctorLocationListObserver DoctorLocationListObserver);
    public void unsubscribe(DoctorLocationListObserver DoctorLocationListObserver);
    public void notifyObserver(ArrayList<DoctorLocation> DoctorLocationList);
}
