package com.selsadex.observer;

import com.selsadex.model.PatientTestPackage;

import java.util.ArrayList;

/**
 * Told about changes in a patient's test package list. code is 21 for packages added and 22 for
 * packages removed.
 */
public interface TestPackageListObserver {

	public void updateChangeInTestPackageList(ArrayList<PatientTestPackage> testPackages, int code);
}
