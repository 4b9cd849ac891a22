package com.selsadex.xtremum.fragment;

import android.view.View;
import android.widget.TextView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;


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
			// Picking the stored frequency changes nothing, so a selection callback for the
			// preselected frequency does not overwrite a saved medication's times. A stored id of
			// 0 never matches. The stored id is only updated on save, so switching back to it also
			// returns here.
			if (passedId != 0 && passedId == fragment.frequencyAdapter.getItem(myPos).getMlov_id()) {
				// the old frequency is same as the new one set
				// do not do anything
				return;
			}
		}

		String myFrequencyCode = fragment.frequencyAdapter.getItem(myPos).getCode();
		// apply the timing slots for this frequency
		fragment.applyTimingSlots(myFrequencyCode);

		// Every visible slot gets its default time in newReminderTimes, replacing any time picked
		// earlier for it. These defaults must match those in refreshReminders. A hidden slot drops
		// its queued time, and its stored time is queued for cancelling.
		applySlot(fragment.morningRow, fragment.morningTime, "8:00 am");
		applySlot(fragment.afternoonRow, fragment.afternoonTime, "1:00 pm");
		applySlot(fragment.eveningRow, fragment.eveningTime, "5:00 pm");
		applySlot(fragment.nightRow, fragment.nightTime, "8:00 pm");
	}

	private void applySlot(View row, TextView timeView, String defaultTime) {
		String frequencyTag = (String) timeView.getTag();
		if (row.getVisibility() == View.VISIBLE) {
			fragment.setDefaultTime(timeView, defaultTime);
		} else {
			fragment.newReminderTimes.remove(frequencyTag);
			if (fragment.reminderTimesBySlot.containsKey(frequencyTag)) {
				fragment.oldReminderTimes.add(fragment.reminderTimesBySlot.get(frequencyTag));
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> myParent) {
		// do nothing
	}
}
