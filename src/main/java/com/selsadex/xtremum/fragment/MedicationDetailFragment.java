/*
 * Shows one patient medication either as read-only details or, for a new entry or after Edit, as a
 * form of spinners with reminder time slots. onActivityCreated chooses the mode from dataAccessId,
 * loads the medication and its stored Reminder, and refreshReminders fills the morning, afternoon,
 * evening, night and custom slot rows from stored times or defaults. Each time set through
 * scheduleReminderTime is queued in newReminderTimes, and the stored time it replaces goes to
 * oldReminderTimes. The listener classes in this package share these package-visible fields. After
 * a save, the success callback cancels the replaced alarms and schedules the queued ones.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SpinnerAdapter;
import com.selsadex.controller.TimePickerFragment;
import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.controller.reminder.XtrAlarmManager;
import com.selsadex.controller.reminder.XtrAlarmManager.REPEAT_INTERVAL;
import com.selsadex.json.XtrIntentDataHandler;
import com.selsadex.model.Constants;
import com.selsadex.model.Mlov;
import com.selsadex.model.PatientMedication;
import com.selsadex.model.Reminder;
import com.selsadex.model.Reminder.REMINDER_TYPE;
import com.selsadex.model.ReminderTime;
import com.selsadex.model.ReminderTime.TIMING_SLOT;
import com.selsadex.observer.XtrFragmentOnResultListener;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.SearchMedicalEntityActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Handles taps on the header buttons, the name row, Add More and the four slot times. It receives
 * the medication search result through onActivityFragmentResult and save or delete outcomes
 * through the notifyObject callbacks.
 */
public class MedicationDetailFragment extends FamilyDetailsBaseFragment implements OnClickListener, XtrFragmentOnResultListener, XtrObjectNotifyListener {

	private ScrollView scrollView;
	private LinearLayout medicationNameLayout;
	private LinearLayout doseLayout;
	private LinearLayout frequencyLayout;
	private LinearLayout durationLayout;
	private LinearLayout remarksLayout, remindersLayout, photosLayout;
	private LinearLayout editModeLayout, addModeLayout;
	private LinearLayout statusLayout;
	private LinearLayout headerLayout;
	private LinearLayout reminderTimingContainer;
	private LinearLayout customTimingsLayout;
	private Activity activity10;

	private ImageButton backButton;

	private TextView medicationNameText, doseText, statusText, frequencyText, durationText;
	private TextView remarkText, remindersText;
	private TextView reminderLabel, detailsLabel, reminderTimingsLabel;
	private TextView morningLabel, afternoonLabel, eveningLabel, nightLabel;
	/**
	 * Package-visible so the listener classes can reach them. Each carries its TIMING_SLOT name as
	 * its tag, and that tag is the key in reminderTimesBySlot and newReminderTimes.
	 */
	TextView morningTime, afternoonTime, eveningTime, nightTime;
	private TextView addMoreText;

	private RelativeLayout doseRow, frequencyRow, durationRow, remarkRow, statusRow, reminderFilterRow;
	/**
	 * applyTimingSlots sets their visibility, and that visibility decides which slots get default
	 * times in refreshReminders and FrequencySelectionListener.
	 */
	RelativeLayout morningRow, afternoonRow, eveningRow, nightRow;
	private RelativeLayout detailsRow;
	Switch reminderSwitch;

	/**
	 * Working medication that the form writes into on save. In edit mode it is the result of
	 * cloning the list's entry, and onActivityFragmentResult reassigns it from the search result.
	 */
	PatientMedication medication;

	private TextView headerText;
	private ArrayList<Mlov> remarksList, durationList, frequencyList, doseList;
	ArrayList<Mlov> statusList;
	/**
	 * Stored reminder for this medication, loaded only in edit mode. It stays null otherwise until
	 * a successful save builds one.
	 */
	Reminder reminder;
	/**
	 * Stored ReminderTimes keyed by slot tag, rebuilt on each refreshReminders. When it is
	 * non-empty at save, the queued times update the existing reminder's alarms instead of
	 * creating a new Reminder.
	 */
	HashMap<String, ReminderTime> reminderTimesBySlot;
	/**
	 * Stored times that were replaced or whose slot was hidden; they are cancelled after a
	 * successful save. Entries come only from reminderTimesBySlot, so a non-empty list implies a
	 * stored reminder. Picking the same slot twice adds its stored time twice.
	 */
	ArrayList<ReminderTime> oldReminderTimes;
	/**
	 * Times to schedule after a successful save, keyed by slot tag; a later pick for the same tag
	 * replaces the earlier one. refreshReminders does not clear it, so callers that reset the
	 * slots clear it themselves.
	 */
	HashMap<String, ReminderTime> newReminderTimes;

	private ProgressBar progressBar2;
	private SpinnerAdapter<Mlov> remarksAdapter;
	private SpinnerAdapter<Mlov> durationAdapter;
	/**
	 * Package-visible for FrequencySelectionListener, which maps spinner positions to Mlov items
	 * through it. It stays null until setupAddMode runs.
	 */
	SpinnerAdapter<Mlov> frequencyAdapter;
	private SpinnerAdapter<Mlov> doseAdapter;
	private SpinnerAdapter<Mlov> statusAdapter;

	private Spinner remarkSpinner;
	private Spinner durationSpinner;
	private Spinner frequencySpinner;
	private Spinner doseSpinner;
	/**
	 * Package-visible so ResetStatusSelectionListener can move it back to position 0 when the
	 * discontinue dialog is cancelled.
	 */
	Spinner statusSpinner;
	private LinearLayout helpContainer;

	XtrAlarmManager alarmManager;

	/**
	 * True while the read-only details show, and then btnRight acts as Edit. Once setupAddMode
	 * sets this to false, btnRight acts as Save.
	 */
	private boolean viewMode = true;
	private Context appContext;
	/**
	 * Spinner position 0 means no choice. Save compares each selected position with this value and
	 * stores 0 as the id when the position is not greater.
	 */
	private long noneId = 0;

	/**
	 * Id of the medication to show. A value of 0 or less selects add mode, and after a successful
	 * add it becomes the new medication's id.
	 */
	private long dataAccessId;
	/**
	 * Running number appended to the CUSTOM tag so each custom row gets its own key. It is never
	 * reset, so rows rebuilt by refreshReminders take fresh numbers.
	 */
	private int customSlotCount;
	/**
	 * Status id last accepted. StatusSelectionListener compares a new DISCONT choice with it to
	 * decide whether to ask for confirmation.
	 */
	long selectedStatusId;
	private LayoutInflater inflater;

	/**
	 * Leaves dataAccessId at 0, which onActivityCreated treats as add mode.
	 */
	public MedicationDetailFragment() {
	}

	public MedicationDetailFragment(long dataAccessId) {
		this.dataAccessId = dataAccessId;
	}

	/**
	 * Inflates the layout, binds every view this class uses and registers the click handlers. The
	 * data-dependent setup waits for onActivityCreated, which needs these views already bound.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		this.inflater = inflater;
		rootView = inflater.inflate(R.layout.fragment_medicine_details, container, false);

		scrollView = (ScrollView) rootView.findViewById(R.id.scrMain);
		helpContainer = (LinearLayout) rootView.findViewById(R.id.lnrHelp);
		medicationNameLayout = (LinearLayout) rootView.findViewById(R.id.lnrMedicationName);
		doseLayout = (LinearLayout) rootView.findViewById(R.id.lnrDose);
		statusLayout = (LinearLayout) rootView.findViewById(R.id.lnrStatus);
		frequencyLayout = (LinearLayout) rootView.findViewById(R.id.lnrFrequency);
		durationLayout = (LinearLayout) rootView.findViewById(R.id.lnrDuration);
		remarksLayout = (LinearLayout) rootView.findViewById(R.id.lnrRemarks);
		remindersLayout = (LinearLayout) rootView.findViewById(R.id.lnrReminders);
		photosLayout = (LinearLayout) rootView.findViewById(R.id.lnrPhotos);

		editModeLayout = (LinearLayout) rootView.findViewById(R.id.lnrEditMode);
		addModeLayout = (LinearLayout) rootView.findViewById(R.id.lnrAddMode);
		headerLayout = (LinearLayout) rootView.findViewById(R.id.inHeader);
		reminderTimingContainer = (LinearLayout) rootView.findViewById(R.id.lnrReminderTimingContainer);
		customTimingsLayout = (LinearLayout) rootView.findViewById(R.id.lnrCustomTimings);

		View relDetails = rootView.findViewById(R.id.rltDetails);
		detailsLabel = (TextView) relDetails.findViewById(R.id.txtDetailLabel);

		View relReminderTimings = rootView.findViewById(R.id.rltReminderTimings);
		reminderTimingsLabel = (TextView) relReminderTimings.findViewById(R.id.txtDetailLabel);

		backButton = (ImageButton) rootView.findViewById(R.id.imgLeft);
		deleteButton = (Button) rootView.findViewById(R.id.btnRight);
		progressBar2 = (ProgressBar) rootView.findViewById(R.id.pbLoading);
		headerText = (TextView) headerLayout.findViewById(R.id.txtHeader);

		// Only the ACT and DISCONT statuses are offered, in the order getMlovList returns them.
		// ResetStatusSelectionListener's reset to position 0 therefore selects the first of these.
		statusList = new ArrayList<Mlov>();
		Mlov mlovInstance = new Mlov();
		List<Mlov> allMedicationStatuses = mlovInstance.getMlovList("MedicationStatus");
		for (Mlov status : allMedicationStatuses) {
			if (status.getCode().equalsIgnoreCase("ACT") || status.getCode().equalsIgnoreCase("DISCONT")) {
				statusList.add(status);
			}
		}
		doseRow = (RelativeLayout) rootView.findViewById(R.id.rltDose);
		statusRow = (RelativeLayout) rootView.findViewById(R.id.rltStatus);
		durationRow = (RelativeLayout) rootView.findViewById(R.id.rltDuration);
		frequencyRow = (RelativeLayout) rootView.findViewById(R.id.rltFrequency);
		reminderFilterRow = (RelativeLayout) rootView.findViewById(R.id.rltReminderFilter);
		remarkRow = (RelativeLayout) rootView.findViewById(R.id.rltRemark);
		detailsRow = (RelativeLayout) rootView.findViewById(R.id.rltDetails);
		morningRow = (RelativeLayout) rootView.findViewById(R.id.rltMorning);
		afternoonRow = (RelativeLayout) rootView.findViewById(R.id.rltAfternoon);
		eveningRow = (RelativeLayout) rootView.findViewById(R.id.rltEvening);
		nightRow = (RelativeLayout) rootView.findViewById(R.id.rltNight);

		// find the spinners inside the rows
		doseSpinner = (Spinner) doseRow.findViewById(R.id.spinner);
		durationSpinner = (Spinner) durationRow.findViewById(R.id.spinner);
		frequencySpinner = (Spinner) frequencyRow.findViewById(R.id.spinner);
		remarkSpinner = (Spinner) remarkRow.findViewById(R.id.spinner);
		statusSpinner = (Spinner) statusRow.findViewById(R.id.spinner);

		remarkSpinner.setVisibility(View.VISIBLE);
		doseSpinner.setVisibility(View.VISIBLE);
		durationSpinner.setVisibility(View.VISIBLE);
		frequencySpinner.setVisibility(View.VISIBLE);
		statusSpinner.setVisibility(View.VISIBLE);

		// label for time selection
		morningLabel = (TextView) morningRow.findViewById(R.id.txtLeft);
		afternoonLabel = (TextView) afternoonRow.findViewById(R.id.txtLeft);
		eveningLabel = (TextView) eveningRow.findViewById(R.id.txtLeft);
		nightLabel = (TextView) nightRow.findViewById(R.id.txtLeft);

		morningTime = (TextView) morningRow.findViewById(R.id.txtRight);
		afternoonTime = (TextView) afternoonRow.findViewById(R.id.txtRight);
		eveningTime = (TextView) eveningRow.findViewById(R.id.txtRight);
		nightTime = (TextView) nightRow.findViewById(R.id.txtRight);
		morningTime.setVisibility(View.VISIBLE);
		afternoonTime.setVisibility(View.VISIBLE);
		eveningTime.setVisibility(View.VISIBLE);
		nightTime.setVisibility(View.VISIBLE);
		// refreshReminders maps stored slots back with TIMING_SLOT.valueOf, and
		// scheduleReminderTime saves these tags as the slot. The tags must therefore be the
		// constant names for saved times to return to the right row.
		morningTime.setTag(TIMING_SLOT.MORNING.toString());
		afternoonTime.setTag(TIMING_SLOT.AFTERNOON.toString());
		eveningTime.setTag(TIMING_SLOT.EVENING.toString());
		nightTime.setTag(TIMING_SLOT.NIGHT.toString());
		addMoreText = (TextView) rootView.findViewById(R.id.txtAddMore);

		// switch for reminder me
		reminderSwitch = (Switch) reminderFilterRow.findViewById(R.id.switchReminder);
		reminderLabel = (TextView) reminderFilterRow.findViewById(R.id.txtLabel);

		medicationNameText = (TextView) medicationNameLayout.findViewById(R.id.txtMedicalData);
		doseText = (TextView) doseLayout.findViewById(R.id.txtMedicalData);
		statusText = (TextView) statusLayout.findViewById(R.id.txtMedicalData);
		frequencyText = (TextView) frequencyLayout.findViewById(R.id.txtMedicalData);
		durationText = (TextView) durationLayout.findViewById(R.id.txtMedicalData);
		remarkText = (TextView) remarksLayout.findViewById(R.id.txtMedicalData);
		remindersText = (TextView) remindersLayout.findViewById(R.id.txtMedicalData);

		((TextView) medicationNameLayout.findViewById(R.id.txtMedicalDataLabel)).setText(getString(R.string.MedicationName));

		detailsLabel.setText(getString(R.string.Details));
		reminderTimingsLabel.setText(getString(R.string.reminder_timings));
		reminderLabel.setText(getString(R.string.RemindMe));

		// label for time selection
		morningLabel.setText(getString(R.string.Morning));
		afternoonLabel.setText(getString(R.string.Afternoon));
		eveningLabel.setText(getString(R.string.Evening));
		nightLabel.setText(getString(R.string.Night));

		// deleteButton comes from the base class and serves here as Save or Edit;
		// onActivityCreated relabels it for the mode.
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.VISIBLE);
		deleteButton.setText(getString(R.string.Save));
		deleteButton.setOnClickListener(this);
		medicationNameLayout.setOnClickListener(this);

		addMoreText.setOnClickListener(this);
		morningTime.setOnClickListener(this);
		afternoonTime.setOnClickListener(this);
		eveningTime.setOnClickListener(this);
		nightTime.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	/**
	 * Adds one custom reminder row under a new CUSTOM tag. A stored time passed in is registered
	 * under that tag, so a later pick queues it for cancelling. With null, as from Add More, the
	 * row only shows the title until a time is picked.
	 */
	private void addCustomTimeRow(String title, ReminderTime reminderTime) {
		customSlotCount++;
		// Uses activity10, so this must not run before onActivityCreated. The row is inflated
		// unattached and then added explicitly.
		View view = activity10.getLayoutInflater().inflate(R.layout.include_layout_add_row, customTimingsLayout, false);
		TextView labelView = (TextView) view.findViewById(R.id.txtLeft);
		TextView valueView = (TextView) view.findViewById(R.id.txtRight);
		valueView.setVisibility(View.VISIBLE);
		labelView.setText(getString(R.string.reminder_time));
		valueView.setTag(TIMING_SLOT.CUSTOM.toString() + customSlotCount);
		valueView.setText(title);
		if (reminderTime != null) {
			reminderTimesBySlot.put((String) valueView.getTag(), reminderTime);
		}
		valueView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimePicker((TextView) v);
			}
		});
		customTimingsLayout.addView(view);
	}

	/**
	 * These lists back the add-mode spinners, and save reads them by spinner position. They must
	 * be set before setupAddMode and kept in the adapter's order.
	 */
	public void setRemarksList(ArrayList<Mlov> remarksList) {
		this.remarksList = remarksList;

	}

	public void setDurationList(ArrayList<Mlov> durationList) {
		this.durationList = durationList;

	}

	public void setFrequencyList(ArrayList<Mlov> frequencyList) {
		this.frequencyList = frequencyList;

	}

	public void setDoseQuantityList(ArrayList<Mlov> doseList) {
		this.doseList = doseList;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		appContext = getActivity().getApplicationContext();
		activity10 = getActivity();
		alarmManager = XtrAlarmManager.getMyAlarmManagerInstance(appContext);
		// The slot maps are created here, before refreshReminders and the spinner listeners use
		// them.
		reminderTimesBySlot = new HashMap<String, ReminderTime>();
		newReminderTimes = new HashMap<String, ReminderTime>();
		oldReminderTimes = new ArrayList<ReminderTime>();
		// A zero or negative id means a new medication.
		if (dataAccessId <= 0) {
			viewMode = false;
			// this is the add mode
			medication = new PatientMedication();
			headerText.setText(activity10.getString(R.string.AddMedications));
		} else {

			// Edit mode: the medication comes from the activity's list by id, and its stored
			// reminder comes by the patient medication id.
			PatientMedication medicationObject = ((XtrMasterScreen) getActivity()).getMedicationList().getDataById(dataAccessId);

			try {
				medication = (PatientMedication) medicationObject.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}

			reminder = new Reminder().getReminderByDataAccessId(medication.getPatientMedicationId());

			headerText.setText(activity10.getString(R.string.Medications));
			// Shared medications show the added-by label and cannot be deleted, so no delete
			// configuration is set up for them.
			if (medication.isFromSharing()) {
				// shared with me label must be visible and delete action must
				// not be shown
				detailsRow.findViewById(R.id.txtAddedBy).setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.GONE);
			} else {
				notifyListener = this;
				setDeleteConfiguration(((XtrMasterScreen) getActivity()).getMedicationList(), medication, 0L);
			}
			populateMedicationDetails();
		}
		// Runs in both modes. It shows stored times, or default times for the visible slots, which
		// setDefaultTime also queues in newReminderTimes.
		refreshReminders();
		// Read-only layout: labels for the detail rows, and btnRight labelled Edit.
		if (viewMode) {
			// this is the edit mode UI

			((TextView) doseLayout.findViewById(R.id.txtMedicalDataLabel)).setText(getString(R.string.Dose));
			((TextView) statusLayout.findViewById(R.id.txtMedicalDataLabel)).setText(getString(R.string.status));
			((TextView) frequencyLayout.findViewById(R.id.txtMedicalDataLabel)).setText(getString(R.string.Frequency));
			((TextView) durationLayout.findViewById(R.id.txtMedicalDataLabel)).setText(getString(R.string.Duration));
			((TextView) remarksLayout.findViewById(R.id.txtMedicalDataLabel)).setText(getString(R.string.Remarks));
			((TextView) remindersLayout.findViewById(R.id.txtMedicalDataLabel)).setText(getString(R.string.Reminders));
			deleteButton.setText(getString(R.string.Edit));
			addModeLayout.setVisibility(View.GONE);
			editModeLayout.setVisibility(View.VISIBLE);
		} else {

			// A new medication goes straight to the form.
			setupAddMode();
		}
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Builds the form used both for a new medication and when Edit is tapped. It creates adapters
	 * over the lists given by the setters, preselects the spinners from the medication's stored
	 * ids and attaches the status and frequency listeners. A zero id leaves that spinner at
	 * position 0.
	 */
	private void setupAddMode() {
		((TextView) doseRow.findViewById(R.id.txtLeft)).setText(getString(R.string.Dose));
		((TextView) frequencyRow.findViewById(R.id.txtLeft)).setText(getString(R.string.Frequency));
		((TextView) durationRow.findViewById(R.id.txtLeft)).setText(getString(R.string.Duration));
		((TextView) remarkRow.findViewById(R.id.txtLeft)).setText(getString(R.string.Remarks));
		((TextView) statusRow.findViewById(R.id.txtLeft)).setText(getString(R.string.status));
		deleteButton.setText(getString(R.string.Save));
		addModeLayout.setVisibility(View.VISIBLE);
		editModeLayout.setVisibility(View.GONE);
		viewMode = false;
		medicationNameText.setHint(activity10.getString(R.string.searchMedication));
		remarksAdapter = new SpinnerAdapter<Mlov>(appContext, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, remarksList);

		durationAdapter = new SpinnerAdapter<Mlov>(appContext, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, durationList);
		frequencyAdapter = new FrequencyAdapter(this, appContext, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, frequencyList);
		doseAdapter = new SpinnerAdapter<Mlov>(appContext, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, doseList);
		statusAdapter = new SpinnerAdapter<Mlov>(appContext, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, statusList);

		doseSpinner.setAdapter(doseAdapter);
		durationSpinner.setAdapter(durationAdapter);
		frequencySpinner.setAdapter(frequencyAdapter);
		remarkSpinner.setAdapter(remarksAdapter);
		statusSpinner.setAdapter(statusAdapter);
		if (medication.getDoseId() > 0L) {
			DeviceUtilities.setSpinnerSelectionById(doseSpinner, doseAdapter, medication.getDoseId());
		}
		if (medication.getFrequencyId() > 0L) {
			DeviceUtilities.setSpinnerSelectionById(frequencySpinner, frequencyAdapter, medication.getFrequencyId());
		}
		if (medication.getRemarkId() > 0L) {
			DeviceUtilities.setSpinnerSelectionById(remarkSpinner, remarksAdapter, medication.getRemarkId());
		}
		if (medication.getDurationId() > 0L) {
			DeviceUtilities.setSpinnerSelectionById(durationSpinner, durationAdapter, medication.getDurationId());
		}
		// A saved medication shows its stored status. A new one preselects the status whose value
		// matches listTitle, if listTitle is set.
		if (medication.getPatientMedicationId() > 0L) {
			DeviceUtilities.setSpinnerSelectionById(statusSpinner, statusAdapter, medication.getStatusId());
		} else if (listTitle != null && listTitle.trim().length() > 0) {
			// status spinner gets a default selected value on basis of the
			// listTitle
			DeviceUtilities.setSpinnerSelectionByValue(statusSpinner, statusAdapter, listTitle);
		}

		// The listeners are attached after preselection, but the spinner can still report the
		// preselected items once it lays out. For frequency, FrequencySelectionListener's
		// stored-id check handles that case.
		statusSpinner.setOnItemSelectedListener(new StatusSelectionListener(this));
		frequencySpinner.setOnItemSelectedListener(new FrequencySelectionListener(this));
	}

	/**
	 * Shows the Remind Me row for ACT or a null status and hides it for any other code. The
	 * timings container shows only when that row shows and the switch is on. For example, DISCONT
	 * hides both, and ACT with the switch off shows only the row.
	 */
	void updateReminderVisibility(Mlov mlov) {
		// reminder filter must be visible only for
		// active medications
		if (mlov != null && !mlov.getCode().equalsIgnoreCase("ACT")) {
			reminderFilterRow.setVisibility(View.GONE);
		} else {
			reminderFilterRow.setVisibility(View.VISIBLE);
			// if reminder is on show the reminder timings
			if (reminderSwitch.isChecked()) {
				reminderTimingContainer.setVisibility(View.VISIBLE);
				return;

			}
		}
		// otherwise hide the reminder timings
		reminderTimingContainer.setVisibility(View.GONE);
	}

	/**
	 * Fills the read-only detail rows, making each row visible only when its value exists. It is
	 * called only from onActivityCreated, because frequencyText is appended to rather than set and
	 * the tapered help row is added, not replaced.
	 */
	private void populateMedicationDetails() {
		if (medication != null) {
			Mlov mlovInstance = new Mlov();
			medicationNameText.setText(medication.getCompleteDrugName());
			long medicationDoseId = medication.getDoseId();
			// A dose id is looked up as an Mlov. Without one, the free-text dose is shown unless
			// it is empty or the literal text null.
			if (medicationDoseId != 0) {
				Mlov dose = mlovInstance.getMlovByMlovId((int) medicationDoseId);
				if (dose != null) {
					doseLayout.setVisibility(View.VISIBLE);
					doseText.setText(dose.getValue());
				}
			} else if (!TextUtils.isEmpty(medication.getDose()) && !medication.getDose().equalsIgnoreCase("null")) {
				doseLayout.setVisibility(View.VISIBLE);
				doseText.setText(medication.getDose());
			}
			selectedStatusId = medication.getStatusId();
			if (selectedStatusId != 0) {
				Mlov status = mlovInstance.getMlovByMlovId((int) selectedStatusId);
				if (status != null) {
					statusLayout.setVisibility(View.VISIBLE);
					statusText.setText(status.getValue());
				}
				// Hides the reminder row when the status is not ACT.
				updateReminderVisibility(status);
			}

			// Example: a frequency of Twice daily (1-0-1) gives {1, 0, 1}, shown as 1 - 0 - 1.
			String[] frequencyValues = parseFrequencySlots(medication.getFrequency());

			if (frequencyValues.length > 0) {
				frequencyLayout.setVisibility(View.VISIBLE);
				for (int frequencyIndex = 0; frequencyIndex < frequencyValues.length; frequencyIndex++) {

					frequencyText.append(frequencyValues[frequencyIndex]);
					if (frequencyIndex < frequencyValues.length - 1) {
						frequencyText.append(" - ");
					}
				}
			}
			long durationId = medication.getDurationId();
			if (durationId != 0) {
				Mlov duration = mlovInstance.getMlovByMlovId((int) durationId);
				if (duration != null) {
					durationLayout.setVisibility(View.VISIBLE);
					durationText.setText(duration.getValue());
				}
			}
			if (!DeviceUtilities.isNullOrEmpty(medication.getRemark())) {
				remarksLayout.setVisibility(View.VISIBLE);
				remarkText.setText(medication.getRemark());
			}

			// show the help container for tapered medications
			if (medication.isTapered()) {
				// Tapered medications get an explanatory help row added to helpContainer.
				helpContainer.setVisibility(View.VISIBLE);
				View include_layout_row_help_system = inflater.inflate(R.layout.include_layout_row_help_system, null, false);
				include_layout_row_help_system.setBackgroundColor(getResources().getColor(R.color.container_background));
				XtrTextView txtquestion = (XtrTextView) include_layout_row_help_system.findViewById(R.id.txtquestion);
				XtrTextView txtAnsw = (XtrTextView) include_layout_row_help_system.findViewById(R.id.txtAnsw);

				txtquestion.setText(getString(R.string.TaperedMsgTitle));
				txtAnsw.setText(getString(R.string.TaperedMsg));

				helpContainer.addView(include_layout_row_help_system);
			}
		}

	}

	/**
	 * Method to parse the frequency slots
	 * 
	 * @param frequency
	 */
	private static String[] parseFrequencySlots(String frequency) {
		// Takes the text between the last '(' and the first ')' and splits it on '-'. Daily
		// (1-0-1) gives {1, 0, 1}, and with no '(' the text starts at index 0. With no ')', or
		// with ')' before the last '(', substring throws and the empty array is returned; null
		// also gives an empty array.
		String[] strp = new String[] {};
		try {
			if (frequency != null) {
				strp = frequency.substring(frequency.lastIndexOf("(") + 1, frequency.indexOf(")")).split("-");
			}
		} catch (IndexOutOfBoundsException ex) {
		} catch (Exception e) {
		}
		return strp;
	}

	/**
	 * A slot flag is on only when it is exactly 1 after trimming; anything else, such as 0, hides
	 * the slot.
	 */
	private static boolean isFlagOn(String slotFlag) {
		return slotFlag.trim().equals("1");
	}

	/**
	 * hide or show the timing slots on the basis of the frequency code
	 * 
	 * @param frequency
	 *            the frequency code
	 */
	final void applyTimingSlots(String frequency) {

		// Constants.frequencyScheduleMap gives each frequency code an array of flags, and the
		// array's length picks the layout. Two flags mean afternoon and night; three mean morning,
		// afternoon and night; four mean morning, afternoon, evening and night. Entries need at
		// least two flags. Example: {1, 0, 1} shows morning and night and hides afternoon and
		// evening. A null or unknown code hides every slot.
		if (frequency != null && Constants.frequencyScheduleMap.containsKey(frequency)) {
			// the frequency code contained in the model
			// is valid, proceed

			// fetch the frequency map
			String[] frequencyMap = Constants.frequencyScheduleMap.get(frequency);
			if (frequencyMap.length < 3) {
				// two flags: afternoon and night
				eveningRow.setVisibility(View.GONE);
				morningRow.setVisibility(View.GONE);
				if (isFlagOn(frequencyMap[0])) {
					afternoonRow.setVisibility(View.VISIBLE);
				} else {
					afternoonRow.setVisibility(View.GONE);
				}
				if (isFlagOn(frequencyMap[1])) {
					nightRow.setVisibility(View.VISIBLE);

				} else {
					nightRow.setVisibility(View.GONE);
				}
			} else if (frequencyMap.length < 4) {
				// three flags: morning, afternoon and night
				eveningRow.setVisibility(View.GONE);
				if (isFlagOn(frequencyMap[0])) {
					morningRow.setVisibility(View.VISIBLE);
				} else {
					morningRow.setVisibility(View.GONE);
				}
				if (isFlagOn(frequencyMap[1])) {
					afternoonRow.setVisibility(View.VISIBLE);
				} else {
					afternoonRow.setVisibility(View.GONE);
				}
				if (isFlagOn(frequencyMap[2])) {
					nightRow.setVisibility(View.VISIBLE);

				} else {
					nightRow.setVisibility(View.GONE);
				}
			} else {
				if (isFlagOn(frequencyMap[0])) {
					morningRow.setVisibility(View.VISIBLE);
				} else {
					morningRow.setVisibility(View.GONE);
				}
				if (isFlagOn(frequencyMap[1])) {
					afternoonRow.setVisibility(View.VISIBLE);
				} else {
					afternoonRow.setVisibility(View.GONE);
				}
				if (isFlagOn(frequencyMap[2])) {
					eveningRow.setVisibility(View.VISIBLE);
				} else {
					eveningRow.setVisibility(View.GONE);
				}
				if (isFlagOn(frequencyMap[3])) {
					nightRow.setVisibility(View.VISIBLE);
				} else {
					nightRow.setVisibility(View.GONE);
				}
			}
		} else {
			// hide all slots
			morningRow.setVisibility(View.GONE);
			afternoonRow.setVisibility(View.GONE);
			eveningRow.setVisibility(View.GONE);
			nightRow.setVisibility(View.GONE);
		}
	}

	/**
	 * sets up the reminders
	 */
	final void refreshReminders() {
		// remove all the older views
		reminderTimesBySlot.clear();
		// Stored times are reloaded from reminder on each call, so the slot map and custom rows
		// are cleared first. newReminderTimes and oldReminderTimes are left to the callers.
		customTimingsLayout.removeAllViews();
		// show and hide the reminder timings container
		if (medication.isReminderEnabled()) {
			reminderSwitch.setChecked(true);
			reminderTimingContainer.setVisibility(View.VISIBLE);
		} else {
			reminderSwitch.setChecked(false);
			reminderTimingContainer.setVisibility(View.GONE);
		}

		// A fresh listener replaces the previous one on every call. Toggling writes both reminder
		// flags into the medication and shows or hides the timings, scrolling to the bottom when
		// turned on.
		reminderSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PrxLogger.i("TAG", "MARGIN, lnrAddMode top = " + addModeLayout.getTop());
				PrxLogger.i("TAG", "MARGIN, lnrAddMode top = " + reminderTimingContainer.getScrollY());
				medication.setReminderEnabled(isChecked);
				medication.setCanDisplayReminder(isChecked);

				if (isChecked) {
					reminderTimingContainer.setVisibility(View.VISIBLE);
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);

				} else {
					reminderTimingContainer.setVisibility(View.GONE);
				}
			}
		});

		// Shows the slots of the stored frequency. If that id has no Mlov, the rows keep their
		// current visibility.
		Mlov frequency = new Mlov().getMlovByMlovId(medication.getFrequencyId());
		if (frequency != null) {
			applyTimingSlots(frequency.getCode());
		}

		// With a stored reminder, each time is shown as hh:mm a in the row for its slot and
		// registered in reminderTimesBySlot. CUSTOM times each get a new custom row.
		if (reminder != null) {
			LinkedList<ReminderTime> reminderTimes = reminder.getReminderTime();
			if (reminderTimes != null) {

				// get the reminder times and just populate the views
				for (ReminderTime time : reminderTimes) {
					long reminderTimeInMillis = time.getReminderTime();
					Date reminderTime = new Date(reminderTimeInMillis);
					DateFormat dateFormat = XtrDateFormatHandler.getFormatterInstance().getDateFormatter("hh:mm a");
					String timeToDisplay = dateFormat.format(reminderTime);

					try {
						// An unknown slot name makes valueOf throw, and that time is skipped.
						TIMING_SLOT timingSlot = TIMING_SLOT.valueOf(time.getTimingSlot());

						if (timingSlot == TIMING_SLOT.MORNING) {
							morningTime.setText(timeToDisplay);
							reminderTimesBySlot.put((String) morningTime.getTag(), time);
						} else if (timingSlot == TIMING_SLOT.AFTERNOON) {
							afternoonTime.setText(timeToDisplay);
							reminderTimesBySlot.put((String) afternoonTime.getTag(), time);
						} else if (timingSlot == TIMING_SLOT.EVENING) {
							eveningTime.setText(timeToDisplay);
							reminderTimesBySlot.put((String) eveningTime.getTag(), time);
						} else if (timingSlot == TIMING_SLOT.NIGHT) {
							nightTime.setText(timeToDisplay);
							reminderTimesBySlot.put((String) nightTime.getTag(), time);
						} else if (timingSlot == TIMING_SLOT.CUSTOM) {
							addCustomTimeRow(timeToDisplay, time);
						}
					} catch (Exception ex) {

					}

				}
			}
		} else {

			// Without a stored reminder, every visible slot gets its default time, which is also
			// queued in newReminderTimes.
			if (morningRow.getVisibility() == View.VISIBLE) {

				setDefaultTime(morningTime, "8:00 am");

			}
			if (afternoonRow.getVisibility() == View.VISIBLE) {
				setDefaultTime(afternoonTime, "1:00 pm");

			}
			if (eveningRow.getVisibility() == View.VISIBLE) {

				setDefaultTime(eveningTime, "5:00 pm");

			}
			if (nightRow.getVisibility() == View.VISIBLE) {

				setDefaultTime(nightTime, "8:00 pm");
			}

		}
	}

	/**
	 * schedules the reminder time
	 * 
	 * @param timingView
	 *            {@link TextView} = timing view for {@link Reminder}
	 * @param reminderCalendarInstance
	 *            {@link Calendar} = instance of calendar
	 * @param hour
	 *            hour of day in 24 hour format
	 * @param minute
	 *            minute to schedule
	 */
	private void scheduleReminderTime(TextView timingView, Calendar reminderCalendarInstance, int hour, int minute) {
		// if selected hour is less than current hour or minutes is less than
		// current minutes then set the day of month as tomorrow

		if (hour < reminderCalendarInstance.get(Calendar.HOUR_OF_DAY)
				|| (reminderCalendarInstance.get(Calendar.HOUR_OF_DAY) == hour
						&& minute < reminderCalendarInstance.get(Calendar.MINUTE))) {
			// Rolls forward a day when the chosen time has already passed today. Example: at
			// 14:30, 8:00 gives tomorrow at 08:00, while 14:30 itself stays today. Seconds are
			// zeroed, but milliseconds keep the clock's value.
			reminderCalendarInstance.add(Calendar.DAY_OF_MONTH, 1);
		}

		reminderCalendarInstance.set(Calendar.HOUR_OF_DAY, hour);
		reminderCalendarInstance.set(Calendar.MINUTE, minute);
		reminderCalendarInstance.set(Calendar.SECOND, 0);
		// set the text of the reminder
		timingView.setText(XtrDateFormatHandler.getFormatterInstance().getCurrentDateString(reminderCalendarInstance, "hh:mm a"));
		// add the old reminder to another collections

		String frequencyTag = (String) timingView.getTag();
		// The stored time for this slot, if any, is queued for cancelling, because the new time
		// replaces it.
		ReminderTime oldReminderTime = reminderTimesBySlot.get(frequencyTag);
		if (oldReminderTime != null) {
			oldReminderTimes.add(oldReminderTime);
		}
		// Needs appContext to be a CoreSystemContext to get the alarm request id.
		ReminderTime newReminderTime = new ReminderTime();
		// put the alarm request id
		newReminderTime.setAlarmRequestId(((CoreSystemContext) appContext).getNextAlarmRequestId());
		// put the reminder time
		newReminderTime.setReminderTime(reminderCalendarInstance.getTimeInMillis());

		// Custom tags such as CUSTOM2 are saved under the plain CUSTOM slot; other tags are saved
		// as they are.
		if (frequencyTag != null && frequencyTag.contains(TIMING_SLOT.CUSTOM.toString())) {
			newReminderTime.setTimingSlot(TIMING_SLOT.CUSTOM.toString());
		} else {
			newReminderTime.setTimingSlot(frequencyTag);
		}
		// With no stored reminder, the reminder id is not set here.
		if (reminder != null) {
			newReminderTime.setReminderId(reminder.getReminderId());
		}
		// Replaces any earlier pick for this slot.
		newReminderTimes.put(frequencyTag, newReminderTime);
	}

	/**
	 * Turns a text such as 1:00 pm into hour 13 and minute 0 by parsing it on today's date. It
	 * then schedules that time like a picked one, so the default lands tomorrow when the time has
	 * already passed today.
	 */
	void setDefaultTime(TextView timingView, String myTime) {

		String automaticTimeSelection = XtrDateFormatHandler.getFormatterInstance().getCurrentDateString("dd MMM, yyyy") + " " + myTime;
		Date preferredDefautDateTime = XtrDateFormatHandler.getFormatterInstance().getDateFromString(automaticTimeSelection, "dd MMM, yyyy hh:mm a");
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(preferredDefautDateTime.getTime());
		int currentHour = cal.get(Calendar.HOUR_OF_DAY);
		int currentMinute = cal.get(Calendar.MINUTE);
		// set the time in the default selection
		scheduleReminderTime(timingView, Calendar.getInstance(), currentHour, currentMinute);
	}

	/**
	 * Routes taps by view: back, btnRight as Edit or Save, the name row, Add More, and the four
	 * fixed slot times.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imgLeft) {
			getActivity().onBackPressed();
		} else if (v.getId() == R.id.btnRight) {
			// check for the mode
			if (viewMode) {
				// set up the add mode
				setupAddMode();
				// setupAddMode has already set viewMode to false, so the next tap on this button
				// saves.
				showDeleteView();
				headerText.setText(activity10.getString(R.string.EditMedications));
			} else {
				// perform the save operation
				if (medication.getDrugId() > 0) {

					// Position 0 counts as none; other positions index the list passed to the
					// setter, so position 2 takes doseList.get(2). Only dose also clears its text
					// on none; duration, frequency and remark keep their old text.
					if (doseSpinner.getSelectedItemPosition() > noneId) {
						medication.setDoseId(doseList.get(doseSpinner.getSelectedItemPosition()).getMlov_id());
						medication.setDose(doseList.get(doseSpinner.getSelectedItemPosition()).getValue());
					} else {
						medication.setDoseId(noneId);
						medication.setDose("");
					}

					if (durationSpinner.getSelectedItemPosition() > noneId) {
						medication.setDurationId(durationList.get(durationSpinner.getSelectedItemPosition()).getMlov_id());
						medication.setDuration(durationList.get(durationSpinner.getSelectedItemPosition()).getValue());
					} else {
						medication.setDurationId(noneId);
					}
					if (frequencySpinner.getSelectedItemPosition() > noneId) {
						medication.setFrequencyId(frequencyList.get(frequencySpinner.getSelectedItemPosition()).getMlov_id());
						medication.setFrequency(frequencyList.get(frequencySpinner.getSelectedItemPosition()).getValue());
					} else {
						medication.setFrequencyId(noneId);
					}
					if (remarkSpinner.getSelectedItemPosition() > noneId) {
						medication.setRemarkId(remarksList.get(remarkSpinner.getSelectedItemPosition()).getMlov_id());
						medication.setRemark(remarksList.get(remarkSpinner.getSelectedItemPosition()).getValue());
					} else {
						medication.setRemarkId(noneId);
					}
					// The button stays hidden until notifyObjectOnSucess or notifyObjectOnError
					// answers.
					progressBar2.setVisibility(View.VISIBLE);
					deleteButton.setVisibility(View.GONE);
					// Status has no none entry, so the selected position is always taken.
					medication.setStatusId(statusList.get(statusSpinner.getSelectedItemPosition()).getMlov_id());
					medication.setStatus(statusList.get(statusSpinner.getSelectedItemPosition()).getValue());
					if (medication.getDrugId() > noneId) {
						((XtrMasterScreen) getActivity()).getMedicationList().add(medication, this);
					}
				} else {
					// Without a drug chosen through the search, nothing is saved and only this
					// message shows.
					DeviceUtilities.showToastWithMessage(activity10, activity10.getString(R.string.medication_msg));
				}
			}
		} else if (v.getId() == R.id.lnrMedicationName) {
			// The search opens only for an unsaved medication. The result comes back through
			// onActivityFragmentResult via the listener registered with the activity.
			if (medication.getPatientMedicationId() <= 0) {
				((XtrMasterScreen) getActivity()).addFragmentOnResultListener(this);
				Intent intent = new Intent(getActivity(), SearchMedicalEntityActivity.class);
				intent.putExtra("searchType", Constants.codeFour);
				startActivityForResult(intent, Constants.codeFour);
			}
		} else if (v.getId() == R.id.txtAddMore) {
			// A new custom row shows Select and queues nothing until a time is picked.
			addCustomTimeRow(getString(R.string.Select), null);
		} else if (v == morningTime || v == afternoonTime || v == eveningTime || v == nightTime) {
			showTimePicker((TextView) v);

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Runs on the UI thread and does nothing if the fragment is detached. ADD and any other
	 * non-DELETE action run the same alarm steps and differ only in dataAccessId and the message;
	 * DELETE only shows its message. Every branch then hides the progress, restores the activity's
	 * buttons and goes back.
	 */
	@Override
	public void notifyObjectOnSucess(final Action action) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String toOutput = null;
					if (action == Action.ADD) {
						// The new id is taken before any Reminder is built, so a new reminder
						// points at the saved medication.
						dataAccessId = medication.getPatientMedicationId();
						PrxLogger.i("TAG", "MEDICATION, medication id after adding = " + dataAccessId);

						//remove old alarms
						if (oldReminderTimes.size() > 0) {
							// oldReminderTimes fills only from a stored reminder, so reminder is
							// non-null here.
							alarmManager.cancelOldReminders(reminder.getReminderId(), oldReminderTimes);
						}
						// update alarms and reminder and save only if reminder time is up to date
						if (newReminderTimes.size() > 0) {
							// has re-scheduling of alarm of the same reminder id
							if (reminderTimesBySlot.size() > 0) {

								// Stored times exist, so the existing reminder's alarms are
								// updated with the queued times.
								alarmManager.updateAlarmForReminder(new ArrayList<ReminderTime>(newReminderTimes.values()));
							} else {
								// create new reminder
								reminder = new Reminder();
								// With no stored times, a new daily medication reminder for the
								// selected member is built from every queued time, starting now.
								reminder.setDataAccessId(dataAccessId);
								reminder.setPersonId(((XtrMasterScreen) getActivity()).getSelectedMember().getPersonId());
								reminder.setPatientName(((XtrMasterScreen) getActivity()).getSelectedMember().getFirstAndLastName());
								reminder.setPatientId(((XtrMasterScreen) getActivity()).getSelectedMember().getPatientId());
								reminder.setMessage("");

								reminder.setReminderType(REMINDER_TYPE.MEDICATION_REMINDER.toString());
								reminder.setRepeatInterval(REPEAT_INTERVAL.DAILY.toString());
								// start date in case of more than once
								reminder.setStartDate(Calendar.getInstance().getTimeInMillis());
								LinkedList<ReminderTime> list = new LinkedList<ReminderTime>(newReminderTimes.values());
								reminder.setReminderTime(list);
								alarmManager.setAlarmForReminder(reminder, Constants.addValue);
							}

						}

						toOutput = getActivity().getString(R.string.medication_added_successfully);
					} else if (action == Action.DELETE) {
						toOutput = getActivity().getString(R.string.medication_deleted_successfully);
					} else {

						//remove old alarms
						if (oldReminderTimes.size() > 0) {
							// Same alarm steps as the ADD branch, without changing dataAccessId.
							alarmManager.cancelOldReminders(reminder.getReminderId(), oldReminderTimes);
						}
						// update alarms and reminder and save only if reminder time is up to date
						if (newReminderTimes.size() > 0) {
							// has re-scheduling of alarm of the same
							// reminder id
							if (reminderTimesBySlot.size() > 0) {
								alarmManager.updateAlarmForReminder(new ArrayList<ReminderTime>(newReminderTimes.values()));
							} else {
								// create new reminder
								reminder = new Reminder();
								reminder.setDataAccessId(dataAccessId);
								reminder.setPersonId(((XtrMasterScreen) getActivity()).getSelectedMember().getPersonId());
								reminder.setPatientName(((XtrMasterScreen) getActivity()).getSelectedMember().getFirstAndLastName());
								reminder.setPatientId(((XtrMasterScreen) getActivity()).getSelectedMember().getPatientId());
								reminder.setMessage("");

								reminder.setReminderType(REMINDER_TYPE.MEDICATION_REMINDER.toString());
								reminder.setRepeatInterval(REPEAT_INTERVAL.DAILY.toString());
								// start date in case of more than once
								reminder.setStartDate(Calendar.getInstance().getTimeInMillis());
								LinkedList<ReminderTime> list = new LinkedList<ReminderTime>(newReminderTimes.values());
								reminder.setReminderTime(list);
								alarmManager.setAlarmForReminder(reminder, Constants.addValue);
							}

						}

						toOutput = getActivity().getString(R.string.medication_updated_successfully);
					}
					DeviceUtilities.showToastWithMessage(activity10, toOutput);
					progressBar2.setVisibility(View.GONE);
					((XtrMasterScreen) activity10).setButtonVisibility(View.VISIBLE);
					getActivity().onBackPressed();
				}
			});
		}
	}

	/**
	 * Restores Save and hides the progress so the user can retry; the queued times are kept.
	 */
	@Override
	public void notifyObjectOnError(final Action action) {
		if (this.getActivity() != null) {
			this.getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					deleteButton.setVisibility(View.VISIBLE);
					progressBar2.setVisibility(View.GONE);
					((XtrMasterScreen) activity10).setButtonVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * The picked time is scheduled relative to now; both the fixed slots and the custom rows open
	 * this picker.
	 */
	private void showTimePicker(final TextView timingView) {
		TimePickerFragment timePickerFragment = new TimePickerFragment();
		// set call back listener to get the call back result
		timePickerFragment.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				Calendar todayCalendarInstance = Calendar.getInstance();

				scheduleReminderTime(timingView, todayCalendarInstance, hourOfDay, minute);

			}
		});

		timePickerFragment.show(getChildFragmentManager(), "timePicker");
	}


	/**
	 * Merges the search result into the medication and shows its brand name; null data leaves the
	 * medication unchanged.
	 */
	@Override
	public void onActivityFragmentResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			medication = (PatientMedication) XtrIntentDataHandler.getModelObject(medication, data);
			medicationNameText.setText(medication.getBrandName());
		}
	}
}
