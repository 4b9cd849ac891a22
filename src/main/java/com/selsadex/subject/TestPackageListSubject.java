package com.selsadex.subject;

import com.selsadex.model.PatientTestPackage;
import com.selsadex.observer.TestPackageListObserver;

import java.util.ArrayList;

/**
 * Subject interface notifying observers when a test package list changes.
 */
public interface TestPackageListSubject {

	public void subscribe(TestPackageListObserver testPackageListObserver);

	public void unsubscribe(TestPackageListObserver testPackageListObserver);

	public void notifyChangeInTestPackageList(ArrayList<PatientTestPackage> testPackages, int code);
}
