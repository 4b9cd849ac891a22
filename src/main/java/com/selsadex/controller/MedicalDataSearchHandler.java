package com.selsadex.controller;

import android.content.Context;

import java.util.ArrayList;

/**
 * Search contract of the medical-entity lists (lab tests, test packages, radiology): a synchronous
 * server search that returns the matching entities.
 */
public interface MedicalDataSearchHandler {

	public ArrayList<?> fetchMedicalData(Context context, String searchString, String retrieveString);
}
