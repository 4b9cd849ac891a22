package com.selsadex.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The ORM as the app runs it: CoreSystemContext opens the database copied from the asset, models are
 * stored from server JSON and read back; fields of a secured class are cipher text on disk.
 */
@RunWith(RobolectricTestRunner.class)
public class XtrSQLWrapperStorageTest {

	private static final String ALLERGY = "[{\"patientAllergyId\":\"5\",\"patientId\":\"701\",\"allergyName\":\"%s\","
			+ "\"notes\":\"rash\",\"isDeleted\":false}]";

	@Test
	public void securedFieldsAreCipherTextOnDiskAndReadBackPlain() {
		new PatientAllergy().parseJSONForAdd(String.format(ALLERGY, "Penicillin"));

		Cursor cursor = XtrSQLWrapper.db.rawQuery("SELECT allergyName, notes, patientId FROM PatientAllergy WHERE patientAllergyId = ?",
				new String[] { "5" });
		assertTrue(cursor.moveToFirst());
		assertNotEquals("Penicillin", cursor.getString(0));
		assertNotEquals("rash", cursor.getString(1));
		// patientId opts out of the class's security: it stays plain so queries can filter on it
		assertEquals(701, cursor.getLong(2));
		cursor.close();

		LinkedList<PatientAllergy> read = new PatientAllergy().getAll("where patientId = 701", false);
		assertEquals(1, read.size());
		assertEquals("Penicillin", read.get(0).getAllergyName());
		assertEquals("rash", read.get(0).getNotes());
	}

	@Test
	public void aSecondRecordWithTheSameKeyUpdatesTheRow() {
		new PatientAllergy().parseJSONForAdd(String.format(ALLERGY, "Penicillin"));
		new PatientAllergy().parseJSONForAdd(String.format(ALLERGY, "Aspirin"));

		LinkedList<PatientAllergy> read = new PatientAllergy().getAll("where patientAllergyId = 5", false);
		assertEquals(1, read.size());
		assertEquals("Aspirin", read.get(0).getAllergyName());
	}
}
