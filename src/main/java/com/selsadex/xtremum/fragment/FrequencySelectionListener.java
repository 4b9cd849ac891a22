package com.selsadex.xtremum.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

import com.selsadex.model.ReminderTime;

/**
 * When the frequency changes, re-applies slot visibility and queues default times for the visible
 * slots.
 */
final class FrequencySelectionListener implements OnItemSelectedListener {

	/**
	 * the handle to the currently active fragment
	 */
	final MedicationDetailFragment fragment;


	/***
	 * Default constructor initialized with the fragment
	 * @param myFragment {@link MedicationDetailFragment} the active medication details fragment for access
	 */
	FrequencySelectionListener(MedicationDetailFragment myFragment) {
		fragment = myFragment;
	}

	@Override
	public void onItemSelected(AdapterView<?> myParent, View myView, int myPos, long myId) {
		// we have to adjust all stuff depending on the frequency
		// selection
		if (fragment.medication != null) {
			long passedId = fragment.medication.getFrequencyId();
			// Picking the stored frequency shows its stored slots and times again and drops what
			// other frequencies queued, so neither the callback for the preselected frequency nor
			// switching back to it changes a saved medication's times. A stored id of 0 never
			// matches. The stored id is only updated on save.
			if (passedId != 0 && passedId == fragment.frequencyAdapter.getItem(myPos).getMlov_id()) {
				// the old frequency is same as the new one set
				fragment.newReminderTimes.clear();
				fragment.oldReminderTimes.clear();
				fragment.refreshReminders();
				return;
			}
		}

		String myFrequencyCode = fragment.frequencyAdapter.getItem(myPos).getCode();
		// apply the timing slots for this frequency
		fragment.applyTimingSlots(myFrequencyCode);

		// Every visible slot gets its default time in newReminderTimes, replacing any time picked
		// earlier for it. These defaults must match those in refreshReminders. A hidden slot drops
		// its queued time, and its stored time is queued for cancelling.
		int morningVisibility = fragment.morningRow.getVisibility();
		if (morningVisibility == View.GONE) {
			// if new frequency does not have timing slot morning visible
			// and previous state had visible then it must be cancelled
			String frequencyTag = (String) fragment.morningTime.getTag();
			fragment.newReminderTimes.remove(frequencyTag);
			if (fragment.reminderTimesBySlot.containsKey(frequencyTag)) {
				ReminderTime oldReminderTime = fragment.reminderTimesBySlot.get(frequencyTag);
				fragment.oldReminderTimes.add(oldReminderTime);
			}
		} else {
			// set the defaults if not present already
			fragment.setDefaultTime(fragment.morningTime, "8:00 am");
		}
		int afternoonVisibility = fragment.afternoonRow.getVisibility();
		if (afternoonVisibility == View.GONE) {
			// if new frequency does not have timing slot afternoon visible
			// and previous state had visible then it must be cancelled
			String frequencyTag = (String) fragment.afternoonTime.getTag();
			fragment.newReminderTimes.remove(frequencyTag);
			if (fragment.reminderTimesBySlot.containsKey(frequencyTag)) {
				ReminderTime oldReminderTime = fragment.reminderTimesBySlot.get(frequencyTag);
				fragment.oldReminderTimes.add(oldReminderTime);
			}
		} else {
			// set the defaults if not present already
			fragment.setDefaultTime(fragment.afternoonTime, "1:00 pm");
		}
		int eveningVisibility = fragment.eveningRow.getVisibility();
		if (eveningVisibility == View.GONE) {
			// if new frequency does not have timing slot evening visible
			// and previous state had visible then it must be cancelled
			String frequencyTag = (String) fragment.eveningTime.getTag();
			fragment.newReminderTimes.remove(frequencyTag);
			if (fragment.reminderTimesBySlot.containsKey(frequencyTag)) {
				ReminderTime oldReminderTime = fragment.reminderTimesBySlot.get(frequencyTag);
				fragment.oldReminderTimes.add(oldReminderTime);
			}
		} else {
			// set the defaults if not present already
			fragment.setDefaultTime(fragment.eveningTime, "5:00 pm");
		}
		int nightVisibility = fragment.nightRow.getVisibility();
		if (nightVisibility == View.GONE) {
			// if new frequency does not have timing slot night visible
			// and previous state had visible then it must be cancelled
			String frequencyTag = (String) fragment.nightTime.getTag();
			fragment.newReminderTimes.remove(frequencyTag);
			if (fragment.reminderTimesBySlot.containsKey(frequencyTag)) {
				ReminderTime oldReminderTime = fragment.reminderTimesBySlot.get(frequencyTag);
				fragment.oldReminderTimes.add(oldReminderTime);
			}
		} else {
			// set the defaults if not present already
			fragment.setDefaultTime(fragment.nightTime, "8:00 pm");
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> myParent) {
		// do nothing
	}
}
