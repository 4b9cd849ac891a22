package com.selsadex.xtremum.fragment;

import android.view.View;
import android.view.View.OnClickListener;

import com.selsadex.model.Mlov;

/**
 * Continue button of the discontinue dialog: applies the status and turns reminders off.
 */
final class ConfirmStatusChangeListener implements OnClickListener {

	/**
	 * the active fragment for access
	 */
	final MedicationDetailFragment fragment;
	/**
	 * {@link Mlov} the {@link Mlov} that may be optionally changed
	 */
	private Mlov	myMlov;


	/**
	 * Default constructor with the validation items
	 * @param myFragment	{@link MedicationDetailFragment} the currently active fragment
	 * @param myInstance	{@link Mlov} the selected status
	 */
	ConfirmStatusChangeListener(MedicationDetailFragment myFragment,
			Mlov myInstance) {
		fragment = myFragment;
		this.myMlov = myInstance;
	}

	@Override
	public void onClick(View v) {
		// confirm that we want to change the status to
		// discontinued, on confirm take necessary action
		// and set it to discontinued else do not set
		fragment.selectedStatusId = myMlov.getMlov_id();

		// on confirm shut off reminder
		fragment.updateReminderVisibility(myMlov);

		// cancel if any old reminder
		fragment.alarmManager.cancelReminder(fragment.reminder);

		// reminders are turned off for this medication
		fragment.medication.setCanDisplayReminder(false);
		fragment.medication.setReminderEnabled(false);
		// The switch's listener writes false to both flags again.
		fragment.reminderSwitch.setChecked(false);
		// Dropping the queued picks keeps the save from scheduling anything. reminder is non-null
		// here, since the dialog is only shown then, so refreshReminders reloads the stored times
		// and queues no defaults.
		fragment.newReminderTimes.clear();
		fragment.refreshReminders();

	}
}
