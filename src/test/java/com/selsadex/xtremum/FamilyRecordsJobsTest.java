package com.selsadex.xtremum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.selsadex.controller.DatePickerFragment;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.Hospital;
import com.selsadex.model.Member;
import com.selsadex.model.Mlov;
import com.selsadex.model.PatientAllergy;
import com.selsadex.model.PatientProblem;
import com.selsadex.model.PatientVisitHistory;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.test.App;
import com.selsadex.test.Backend;
import com.selsadex.xtremum.controller.SearchMedicalEntityActivity;
import com.selsadex.xtremum.fragment.AddFamilyDetailsFragment;
import com.selsadex.xtremum.fragment.AddFamilyMemberFragment;
import com.selsadex.xtremum.fragment.DocumentDetailFragment;
import com.selsadex.xtremum.fragment.GetPastHealthRecordFragment;
import com.selsadex.xtremum.fragment.MyFamilyContainerFragment;
import com.selsadex.xtremum.fragment.MyFamilyFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;


import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Health records, part 1: the My family tab from the launcher,
 * against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FamilyRecordsJobsTest {

	@Rule
	public Backend backend = new Backend(true);

	/**
	 * The field stays null until logIn(); helpers such as family() and top() dereference it.
	 */
	private XtrMasterScreen master;

	/** Logs in through the launcher (the seeded phone marked verified) and opens the My family tab. */
	private void openFamily() throws Exception {
		logIn();
		master.findViewById(R.id.lnrMyFamily).performClick();
		App.settle();
	}

	private void logIn() throws Exception {
		// public folders (Pictures) under the external storage, as on a device
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		// These permissions are granted before the master screen starts, so the camera and gallery
		// flows these tests drive can proceed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		master = backend.masterScreen();
	}

	private FragmentManager familyManager() {
		// Only top-level fragments are searched; this fails if the My family tab was never opened.
		for (Fragment f : master.getSupportFragmentManager().getFragments())
			if (f instanceof MyFamilyContainerFragment)
				return f.getChildFragmentManager();
		throw new AssertionError("no family tab");
	}

	private MyFamilyFragment family() {
		return (MyFamilyFragment) familyManager().findFragmentByTag("MyFamilyFragment");
	}

	/** The screen on top of the family tab's stack. */
	private Fragment top() {
		// Comparing the returned fragment with family() is how the tests tell that a detail screen
		// has closed.
		return familyManager().findFragmentByTag(master.myFamilyBackStack.peek());
	}

	private void page(int index) throws Exception {
		family().getPager().setCurrentItem(index);
		App.settle();
	}

	private List<Map<String, Object>> records(String kind) {
		return backend.server.getStore().records(kind);
	}

	/** The delete row of a record's screen (added last to its root view), then the confirmation sheet. */
	private void deleteRecord() throws Exception {
		// The delete row is taken as the last child of rootView, so this relies on that row being
		// added last. The confirmation sheet lives on the master screen, not on the record screen.
		ViewGroup root = top().getView().findViewById(R.id.rootView);
		root.getChildAt(root.getChildCount() - 1).performClick();
		master.findViewById(R.id.lnrDeleteConfirmation).performClick();
		App.settle();
	}

	/** Picks a file in the camera/gallery sheet, as the gallery would hand it back. */
	private void pickFromGallery(File file) throws Exception {
		master.findViewById(R.id.rltPhoto).performClick();
		App.settle();
		// rltPhoto starts the chooser for a result; the recorded request is answered with the
		// file's Uri as the returned data.
		Intent chooser = shadowOf(master).getNextStartedActivityForResult().intent;
		shadowOf(master).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		App.settle();
	}

	private File file(String name, String content) throws Exception {
		// Files are written into the app cache directory as UTF-8 bytes.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		return file;
	}

	private ListView list(int page) {
		// The page index is used as a position in the family fragment's child fragment list, so it
		// relies on pages being added there in pager order.
		return family().getChildFragmentManager().getFragments().get(page).getView().findViewById(R.id.lstView);
	}

	/** Taps a row of a record page's list. */
	private void tapRow(int page, int position) throws Exception {
		ListView rows = list(page);
		// A ListView has no child views until it is measured and laid out. It is given 480 px of
		// width and at most 2000 px of height, so only rows that fit in that height can be tapped.
		rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
		rows.layout(0, 0, 480, rows.getMeasuredHeight());
		rows.performItemClick(rows.getChildAt(position), position, 0);
		App.settle();
	}

	/** The position of the record with this id in a record page's list. */
	private int rowOf(int page, Object id) {
		// Both ids are compared as text, so a numeric id from the store matches the row's string
		// primary key.
		for (int i = 0; i < list(page).getCount(); i++)
			if (String.valueOf(id).equals(((XtrSQLWrapper) list(page).getItemAtPosition(i)).getPrimaryKeyValue()))
				return i;
		throw new AssertionError("no row " + id);
	}

	private void click(int id) {
		top().getView().findViewById(id).performClick();
	}

	private void type(int id, String text) {
		((EditText) top().getView().findViewById(id)).setText(text);
	}

	@Test
	public void aDocumentFromTheGalleryUploadsIsRenamedReadsBackItsBytesAndIsDeleted() throws Exception {
		openFamily();
		page(7);
		// a pick that hands back no file closes the attach screen alone
		master.addImageButton.performClick();
		master.findViewById(R.id.rltPhoto).performClick();
		App.settle();
		shadowOf(master).receiveResult(shadowOf(master).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		App.settle();
		assertEquals(family(), top());
		File picked = file("scan.pdf", "%PDF-1.4 blood report");
		master.addImageButton.performClick();
		pickFromGallery(picked);
		type(R.id.edtTag, "January labs");
		click(R.id.btnRight);
		App.waitUntil(() -> records("document").size() == 1 && top() == family());
		Map<String, Object> row = records("document").get(0);
		// The stored fileName loses the ".pdf" extension of the picked file.
		assertEquals("scan", row.get("fileName"));
		// The server must hold exactly the picked file's bytes under the document's fileId.
		assertArrayEquals(Files.readAllBytes(picked.toPath()), backend.server.getStore().file("DOC", row.get("fileId")));
		assertTrue(App.texts(master).contains("January labs"));

		// The first btnRight switches the opened document to edit mode; the second saves the new
		// name.
		tapRow(7, rowOf(7, row.get("fileId")));
		click(R.id.btnRight);
		type(R.id.edtDocumentName, "Blood report");
		click(R.id.btnRight);
		// row is the store's own map, so polling it sees the rename once the server applies it.
		App.waitUntil(() -> "Blood report".equals(row.get("fileName")) && top() == family());

		// the renamed file is not on the device under its new name: opening it downloads it
		tapRow(7, rowOf(7, row.get("fileId")));
		click(R.id.edtDocumentName);
		App.waitUntil(() -> {
			Intent view = shadowOf(master).getNextStartedActivity();
			return view != null && Intent.ACTION_VIEW.equals(view.getAction());
		});
		// The local copy is named from the new document name with the space written as '+' and
		// ".pdf" appended: "Blood report" becomes "Blood+report.pdf".
		File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "xtr_files/Blood+report.pdf");
		assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(local.toPath()));

		// btnRight puts the screen into edit mode, where the delete row is offered.
		click(R.id.btnRight);
		deleteRecord();
		App.waitUntil(() -> Boolean.TRUE.equals(row.get("isDeleted")) && top() == family());
		assertEquals(0, list(7).getCount());
	}

	private void typeIn(int row, String text) {
		((EditText) top().getView().findViewById(row).findViewById(R.id.edtData)).setText(text);
	}

	@Test
	public void aVisitWithACameraPictureIsSavedOpensFromTheServerIsEditedAndLosesTheAttachment() throws Exception {
		openFamily();
		page(1);
		master.addImageButton.performClick();
		App.settle();
		// the add form opens on its fields, with no summary rows
		assertTrue(App.texts(top().getView()).startsWith("Add visit\nSave\nAdmission date\n"));
		typeIn(R.id.rltReason, "Knee pain");
		typeIn(R.id.rltPrimaryDoctor, "Dr Mehta");
		typeIn(R.id.rltHospitalName, "Lakeside Clinic");
		top().getView().findViewById(R.id.rltAddAttachment).findViewById(R.id.txtLeft).performClick();
		master.findViewById(R.id.rltTakePhoto).performClick();
		App.settle();
		Intent camera = shadowOf(master).getNextStartedActivityForResult().intent;
		android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		// The camera result carries no data: the app reads the picture from
		// DeviceUtilities.imagePath. The JPEG is therefore written there before the result is
		// delivered.
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(com.selsadex.utils.DeviceUtilities.imagePath)) {
			picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(master).receiveResult(camera, Activity.RESULT_OK, null);
		App.settle();
		click(R.id.btnRight);
		App.waitUntil(() -> records("object_attachment").size() == 1 && top() == family());
		// Index 1 is the new visit, because one visit is already in the store; the attachment is
		// the only one.
		Map<String, Object> visit = records("visit_history").get(1), attachment = records("object_attachment").get(0);
		assertEquals("Knee pain", visit.get("chiefComplaint"));
		// The attachment is linked to the visit by objectId equal to the visit's encounterId,
		// compared as text.
		assertEquals(visit.get("encounterId").toString(), attachment.get("objectId").toString());

		// a fresh sync: the device forgets the visits and files, the app comes back to the front
		DatabaseHandler db = DatabaseHandler.getInstance(master);
		db.deleteRecord("PatientVisitHistory", null);
		db.deleteRecord("ObjectAttachment", null);
		for (File f : new File(master.getCacheDir(), "xtr_files").listFiles())
			f.delete();
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(master);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(master);
		// Both visits must come back from the server after the resume, with the new visit's local
		// file gone.
		App.waitUntil(() -> list(1).getCount() == 2);
		// Rows are matched by complaint because the order of the two reloaded visits is not fixed.
		for (int i = 0; i < 2; i++)
			if ("Knee pain".equals(((PatientVisitHistory) list(1).getItemAtPosition(i)).getChiefComplaint()))
				tapRow(1, i);
		// an opened visit shows its summary without the edit form
		assertTrue(App.texts(top().getView()).contains("Reason\nKnee pain\nAttachments\n"));
		View name = top().getView().findViewById(R.id.lnrAttachmentList).findViewById(R.id.txtDocumentName);
		name.performClick();
		App.waitUntil(() -> {
			Intent view = shadowOf(master).getNextStartedActivity();
			return view != null && Intent.ACTION_VIEW.equals(view.getAction());
		});
		// The downloaded file is named from the attachment's fileName plus ".jpg", and its bytes
		// must equal the server's copy.
		File local = new File(master.getCacheDir(), "xtr_files/" + attachment.get("fileName") + ".jpg");
		assertArrayEquals(backend.server.getStore().file("OBJ_AT", attachment.get("objectAttachmentId")), Files.readAllBytes(local.toPath()));

		click(R.id.btnRight);
		typeIn(R.id.rltReason, "Knee pain, left");
		App.tap(top().getView().findViewById(R.id.lnrAttachmentList).findViewById(R.id.lnrDelete));
		master.findViewById(R.id.lnrDeleteConfirmation).performClick();
		// The attachment is marked deleted on the server as soon as the delete is confirmed,
		// before the visit is saved.
		App.waitUntil(() -> Boolean.TRUE.equals(attachment.get("isDeleted")));
		click(R.id.btnRight);
		App.waitUntil(() -> "Knee pain, left".equals(visit.get("chiefComplaint")) && top() == family());
		// Exactly one visit with that doctor shows that saving the edit updated the visit rather
		// than adding another.
		assertEquals(1, records("visit_history").stream().filter(v -> "Dr Mehta".equals(v.get("name"))).count());
	}

	/** Opens the term search of a record screen, types the text and picks the first hit. */
	private void pickTerm(int row, String text) throws Exception {
		click(row);
		// The search is started for a result. The same intent is used to build the picker, and the
		// picker's result is later answered to that request.
		Intent search = shadowOf(master).getNextStartedActivityForResult().intent;
		Activity picker = Robolectric.buildActivity(SearchMedicalEntityActivity.class, search).setup().get();
		ListView hits = picker.findViewById(R.id.lstSearch);
		// The first wait lets the unfiltered hits load. The second requires fewer but at least one
		// hit, which shows the typed filter took effect before row 0 is picked.
		App.waitUntil(() -> hits.getCount() > 0);
		int all = hits.getCount();
		((EditText) picker.findViewById(R.id.edtSearch)).setText(text);
		App.settle();
		App.waitUntil(() -> hits.getCount() > 0 && hits.getCount() < all);
		hits.performItemClick(null, 0, 0);
		shadowOf(master).receiveResult(search, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		App.settle();
	}

	/** Chooses the status of a record screen: 0 Active, 1 the other one the screen offers. */
	private void status(int position) {
		Spinner spinner = top().getView().findViewById(R.id.rltStatus).findViewById(R.id.spinner);
		// The assertion fails fast when the screen offers fewer statuses than the position asks
		// for.
		assertTrue(spinner.getCount() > position);
		spinner.setSelection(position);
	}

	/** Chooses the filter of a record page: 0 active, 1 inactive, 2 both. */
	private void filter(int page, int choice) throws Exception {
		family().getChildFragmentManager().getFragments().get(page).getView().findViewById(R.id.btnFilter).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listViewpopup)).performItemClick(null, choice, 0);
		App.settle();
	}

	/**
	 * On the member's record page: '+', the term found by the search, the second status, Save.
	 * Gives the record that the stand-in keeps.
	 */
	private Map<String, Object> addPicked(int page, int termRow, String search, String object) throws Exception {
		openFamily();
		page(page);
		master.addImageButton.performClick();
		App.settle();
		// the add form holds no read-only rows
		assertFalse(App.texts(top().getView()).contains("Label"));
		pickTerm(termRow, search);
		status(1);
		click(R.id.btnRight);
		// The size reaches 2 because one record of each kind is already in the store, so index 1
		// is the added one.
		App.waitUntil(() -> records(object).size() == 2 && top() == family());
		return records(object).get(1);
	}

	/** Opens the first row of the page and deletes it, on the stand-in and from the list. */
	private void deleteFirst(int page, Map<String, Object> record) throws Exception {
		// Row 0 is opened, so the page must be filtered to show the target record first.
		tapRow(page, 0);
		// the member's own record names no one who added it, and shows its fields read-only
		String shown = App.texts(top().getView());
		assertTrue(shown, !shown.contains("Added by") && !shown.contains("Select") && shown.endsWith("\nDelete\n"));
		click(R.id.btnRight);
		deleteRecord();
		App.waitUntil(() -> Boolean.TRUE.equals(record.get("isDeleted")) && list(page).getCount() == 0);
	}

	@Test
	public void aProblemPickedFromTheSearchIsAddedResolvedAndDeleted() throws Exception {
		Map<String, Object> problem = addPicked(3, R.id.lnrProblemName, "hyper", "diagnosis");
		assertEquals("Essential hypertension", problem.get("description"));
		// Status position 1 on the problem screen maps to the "RES" status looked up by mlovId.
		assertEquals(backend.server.getStore().mlovId("Status", "RES"), String.valueOf(problem.get("statusId")));
		// The list still shows one row after the add; the new record appears as row 0 only once
		// the inactive filter is chosen.
		assertEquals(1, list(3).getCount());
		filter(3, 1);
		assertEquals(problem.get("patientDiagnosisId").toString(), String.valueOf(((PatientProblem) list(3).getItemAtPosition(0)).getPatientDiagnosisId()));
		deleteFirst(3, problem);
	}

	@Test
	public void anAllergyPickedFromTheDrugSearchIsAddedInactiveAndDeleted() throws Exception {
		Map<String, Object> allergy = addPicked(4, R.id.lnrAllergyName, "Ibu", "allergies");
		assertEquals("Ibugesic 400", allergy.get("allergyName"));
		// For allergies, status position 1 stores isActive as false.
		assertEquals(false, allergy.get("isActive"));
		assertEquals(1, list(4).getCount());
		filter(4, 1);
		assertEquals(allergy.get("patientAllergyId").toString(), String.valueOf(((PatientAllergy) list(4).getItemAtPosition(0)).getPatientAllergyId()));
		deleteFirst(4, allergy);
	}

	@Test
	public void switchingToAnotherMemberShowsTheirHeaderPhotoAndOnlyTheirRecords() throws Exception {
		java.io.ByteArrayOutputStream photo = new java.io.ByteArrayOutputStream();
		android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, photo);
		// The store is given a small PNG photo for member 702 before login, so the member rows can
		// fetch it.
		backend.server.getStore().putFile("PHOTO", 702, photo.toByteArray());
		openFamily();
		TextView name = family().getView().findViewById(R.id.txtMemberName);
		assertEquals("Ravi Kumar", name.getText().toString());
		assertEquals(1, list(1).getCount());
		App.tap(family().getView().findViewById(R.id.lnrFamilyTitleContainer));
		ListView members = family().memberListDialog.findViewById(R.id.lstFamilyMember);
		// the list is given 90dp a member: every member's row shows whole, unscrolled
		assertEquals(members.getCount() - 1, members.getLastVisiblePosition());
		assertTrue(members.getChildAt(members.getCount() - 1).getBottom() <= members.getHeight());
		int position = 0;
		// The scan stops at patient 702 and fails with an exception if that member is absent.
		while (((Member) members.getItemAtPosition(position)).getPatientId() != 702)
			position++;
		// the rows fetch the members' photos
		Member anita = (Member) members.getItemAtPosition(position);
		// The tap waits until the row has loaded the photo bytes, so the header can show them as a
		// BitmapDrawable.
		App.waitUntil(() -> anita.getImageBytes() != null);
		App.tap(members.getChildAt(position));
		assertEquals("Anita Kumar", name.getText().toString());
		assertEquals(anita, master.getSelectedMember());
		assertTrue(((ImageView) family().getView().findViewById(R.id.imgProfile)).getDrawable() instanceof BitmapDrawable);
		// The new member has no visits, problems, allergies or documents.
		for (int page : new int[] {1, 3, 4, 7})
			assertEquals(0, list(page).getCount());
		// an empty page shows its greeting, with no start or action label
		assertEquals("ALL VISITS\nAll\nHey Ravi, no records have been added yet. Add Anita's first visit history\n",
				App.texts(family().getChildFragmentManager().getFragments().get(1).getView()));
	}

	private void choose(int row, String value) {
		Spinner spinner = top().getView().findViewById(row).findViewById(R.id.spinner);
		for (int i = 0; i < spinner.getCount(); i++) {
			Object item = spinner.getItemAtPosition(i);
			// Spinner items are Mlov values or hospitals, and any other item type fails the cast.
			// With no break, the last matching item is selected.
			if (value.equals(item instanceof Mlov ? ((Mlov) item).getValue() : ((Hospital) item).getHospitalName()))
				spinner.setSelection(i);
		}
	}

	@Test
	public void aMemberIsAddedByDetailsAndAnotherByHospitalMrn() throws Exception {
		openFamily();
		family().getView().findViewById(R.id.imgLeft).performClick();
		App.settle();
		// The form without MRN must not offer a hospital branch.
		click(R.id.rltWithoutMRN);
		App.settle();
		assertFalse(App.texts(top().getView()).contains("Hospital branch"));
		choose(R.id.rltRelationShip, "Mother");
		// the relation's listener resets the gender and marital status: let it run first
		App.settle();
		typeIn(R.id.rltName, "Kamala Devi Kumar");
		top().getView().findViewById(R.id.rltDOB).findViewById(R.id.txtRight).performClick();
		App.settle();
		((DatePickerFragment) master.getSupportFragmentManager().findFragmentByTag("mDatePicker")).dateSetListener.onDateSet(null, 1958, 8, 9);
		choose(R.id.rltMaritalStatus, "Widowed");
		// txtMOBSameAsMine fills the mobile from the logged-in user, so no number is typed.
		click(R.id.txtMOBSameAsMine);
		typeIn(R.id.rltEmailAddress, "kamala@example.com");
		click(R.id.btnRight);
		// saved, the screen goes back to the chooser, and back again to the family
		App.waitUntil(() -> backend.server.getStore().list("members").size() == 4);
		App.settle();
		master.onBackPressed();
		App.settle();
		Map<String, Object> mother = backend.server.getStore().list("members").get(3);
		// Only the first word of the typed full name is stored as fname.
		assertEquals("Kamala", mother.get("fname"));
		assertEquals("09 Sep, 1958 12:00:00 AM", mother.get("dateOfBirth"));
		assertTrue(master.getFamilyList().getMemberList().stream().anyMatch(member -> "Kamala".equals(member.getFname())));

		family().getView().findViewById(R.id.imgLeft).performClick();
		App.settle();
		click(R.id.rltWithMRN);
		App.settle();
		// the hospital ID form asks for the hospital and the ID alone
		assertTrue(App.texts(top().getView()).startsWith("Add family member\nSave\nRelationship\nSelect\nHospital branch\nSelect\n"
				+ master.getString(R.string.enter_MRN_of_your_family_member) + "\n"));
		choose(R.id.rltRelationShip, "Father");
		choose(R.id.rltHospital, "City General Hospital");
		typeIn(R.id.rltMRN, "CGH0005678");
		click(R.id.btnRight);
		// The member from the MRN form is a fifth store row, and the screen returns to the
		// add-member chooser.
		App.waitUntil(() -> backend.server.getStore().list("members").size() == 5 && top() instanceof AddFamilyMemberFragment);
		assertEquals(1, backend.server.getStore().list("mrns").stream().filter(m -> "CGH0005678".equals(m.get("identifierValue"))).count());
		assertEquals(master.getString(R.string.addfamilyMRNMemberSuccessfully), ShadowToast.getTextOfLatestToast());
	}

	private static Fragment find(FragmentManager manager, Class<?> type) {
		for (Fragment f : manager.getFragments() == null ? new java.util.ArrayList<Fragment>() : manager.getFragments()) {
			// The search is depth-first through child managers and returns the first match; null
			// manager lists count as empty.
			Fragment found = type.isInstance(f) ? f : f == null ? null : find(f.getChildFragmentManager(), type);
			if (found != null)
				return found;
		}
		return null;
	}

	private void pickHospital(View screen, String accountCode) throws Exception {
		Spinner hospitals = screen.findViewById(R.id.rltHospitalLocation).findViewById(R.id.spinner);
		for (int i = 0; i < hospitals.getCount(); i++)
			if (accountCode.equals(((Hospital) hospitals.getItemAtPosition(i)).getAccountCode()))
				hospitals.setSelection(i);
		App.settle();
	}

	@Test
	public void pastRecordsAreImportedByMrnForSelfAfterTheOtp() throws Exception {
		logIn();
		master.findViewById(R.id.lnrGetHealthRecords).performClick();
		App.settle();
		View screen = find(master.getSupportFragmentManager(), GetPastHealthRecordFragment.class).getView();
		pickHospital(screen, "LSC");
		// a number that is not one sends nothing
		((EditText) screen.findViewById(R.id.edtMRN)).setText("4a");
		screen.findViewById(R.id.btnRight).performClick();
		// A non-numeric MRN leaves the Save button visible, meaning no request was sent.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btnRight).getVisibility());
		((EditText) screen.findViewById(R.id.edtMRN)).setText("42");
		screen.findViewById(R.id.btnRight).performClick();
		// Either context may start the OTP screen, so both are polled.
		App.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
				|| shadowOf(master).peekNextStartedActivity() != null);
		Activity otpScreen = App.next(master);
		assertTrue(otpScreen instanceof SetOTPActivity);
		// The OTP is read from the store row whose stagingType is "IMPORT_REQ_SELF", and its five
		// characters go one per field.
		String otp = (String) backend.server.getStore().list("otps").stream()
				.filter(o -> "IMPORT_REQ_SELF".equals(o.get("stagingType"))).findFirst().get().get("otp");
		int[] fields = {R.id.edtOtp1, R.id.edtOtp2, R.id.edtOtp3, R.id.edtOtp4, R.id.edtOtp5};
		for (int i = 0; i < 5; i++)
			((EditText) otpScreen.findViewById(fields[i])).setText(otp.substring(i, i + 1));
		otpScreen.findViewById(R.id.btnRight).performClick();
		App.waitUntil(otpScreen::isFinishing);
		Map<String, Object> request = backend.server.getStore().list("importRequests").get(0);
		// The MRN is built as the hospital's account code plus the number padded to seven digits:
		// "LSC" and 42 give "LSC0000042".
		assertEquals("LSC0000042", request.get("mrn"));
		assertEquals("IMPORTED", request.get("status"));
		assertEquals(1, backend.server.getStore().list("mrns").stream()
				.filter(m -> "LSC0000042".equals(m.get("identifierValue")) && "701".equals(String.valueOf(m.get("patientId")))).count());
	}

	@Test
	public void recordsAreNotSentWithoutTheirReasonOrPickedTerm() throws Exception {
		openFamily();
		// Each pair holds a page index and the message expected when Save is pressed on that
		// page's empty add form.
		int[][] pages = {{1, R.string.visitHistory_reason_msg}, {3, R.string.problem_msg}, {4, R.string.allerge_msg}};
		for (int[] p : pages) {
			page(p[0]);
			master.addImageButton.performClick();
			App.settle();
			click(R.id.btnRight);
			assertEquals(master.getString(p[1]), ShadowToast.getTextOfLatestToast());
			master.onBackPressed();
			App.settle();
		}
		// One record of each kind was already in the store, so the counts show nothing was sent.
		assertEquals(1, records("visit_history").size());
		assertEquals(1, records("diagnosis").size());
		assertEquals(1, records("allergies").size());
	}

	@Test
	public void theAddByMrnFormIsStillShownWhenTheScreenIsRecreated() throws Exception {
		openFamily();
		family().getView().findViewById(R.id.imgLeft).performClick();
		App.settle();
		click(R.id.rltWithMRN);
		App.settle();
		// App.recreate gives the recreated activity; the form must be found again in its fragment
		// manager.
		Fragment form = find(App.recreate(master).getSupportFragmentManager(), AddFamilyDetailsFragment.class);
		assertTrue(App.texts(form.getView()).contains("Hospital branch"));
	}

	@Test
	public void aStoredDocumentStillOpensForEditWhenTheScreenIsRecreated() throws Exception {
		openFamily();
		page(7);
		master.addImageButton.performClick();
		pickFromGallery(file("scan.pdf", "%PDF-1.4 blood report"));
		click(R.id.btnRight);
		App.waitUntil(() -> records("document").size() == 1 && top() == family());
		tapRow(7, rowOf(7, records("document").get(0).get("fileId")));
		Fragment document = find(App.recreate(master).getSupportFragmentManager(), DocumentDetailFragment.class);
		// After recreation, btnRight must still read Edit, so the screen still shows the stored
		// document.
		assertEquals(master.getString(R.string.Edit), ((TextView) document.getView().findViewById(R.id.btnRight)).getText().toString());
	}

	@Test
	public void anMrnLinkedAlreadyIsRefusedAndAnImportForAnotherMobileIsStopped() throws Exception {
		openFamily();
		family().getView().findViewById(R.id.imgLeft).performClick();
		App.settle();
		click(R.id.rltWithMRN);
		App.settle();
		choose(R.id.rltRelationShip, "Father");
		choose(R.id.rltHospital, "City General Hospital");
		typeIn(R.id.rltMRN, "CGH0001234");
		click(R.id.btnRight);
		// Save becomes visible again once the refusal is handled; the member count staying at 3
		// shows no member was added.
		App.waitUntil(() -> top().getView().findViewById(R.id.btnRight).getVisibility() == View.VISIBLE);
		assertEquals(3, backend.server.getStore().list("members").size());

		master.findViewById(R.id.lnrHome).performClick();
		master.findViewById(R.id.lnrGetHealthRecords).performClick();
		App.settle();
		GetPastHealthRecordFragment screen = (GetPastHealthRecordFragment) find(master.getSupportFragmentManager(), GetPastHealthRecordFragment.class);
		pickHospital(screen.getView(), "CGH");
		((EditText) screen.getView().findViewById(R.id.edtMRN)).setText("5678");
		screen.getView().findViewById(R.id.btnRight).performClick();
		// An MRN for another mobile shows the MobileNotMatch fragment instead of sending an import
		// request or starting the OTP screen.
		App.waitUntil(() -> screen.getChildFragmentManager().findFragmentByTag("MobileNotMatch") != null);
		assertEquals(0, backend.server.getStore().list("importRequests").size());
		assertEquals(null, App.next(master));
	}
}
