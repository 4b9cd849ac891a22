package com.selsadex.xtremum.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

import com.selsadex.model.Mlov;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.xtremum.R;

/**
 * a custom listener for changes in the status spinner implemented
 * for confirmation dialog when the status is set to discontinued
 */
final class StatusSelectionListener implements OnItemSelectedListener {

	/**
	 * a handle to the currently active fragment
	 */
	final MedicationDetailFragment fragment;



	/**
	 * Default constructor initialize with the fragment
	 * @param myFragment	{@link MedicationDetailFragment} the fragment for which interface must be implemented
	 */
	StatusSelectionListener(MedicationDetailFragment myFragment) {
		this.fragment = myFragment;
	}

	/**
	 * Positions match statusList because the status adapter was built from it.
	 */
	@Override
	public void onItemSelected(AdapterView<?> myParent, View myView, int myPos, long myId) {
		// confirm the reminder status change
		Mlov myMlov = fragment.statusList.get(myPos);
		// The dialog appears only when a stored reminder exists and the pick moves to DISCONT from
		// a different status; any other pick is accepted at once. selectedStatusId stays unchanged
		// until Continue is pressed.
		if (fragment.medication != null && fragment.reminder != null) {
			if (myMlov.getCode().equalsIgnoreCase("DISCONT") && myMlov.getMlov_id() != fragment.selectedStatusId) {
				// hide and cancel the reminder after the current reminder status
				// is set to discontinued
				String messageString = fragment.getString(R.string.medication_status_change_message);
				String messageToDisplay = String.format(messageString, fragment.medication.getBrandName());
				DeviceUtilities.showConfirmationDialog(fragment.getActivity(), fragment.getString(R.string.status_title), messageToDisplay, fragment.getString(R.string.Continue), fragment.getString(R.string.Cancel),
						new ConfirmStatusChangeListener(fragment, myMlov), new ResetStatusSelectionListener(fragment));
			} else {
				fragment.selectedStatusId = myMlov.getMlov_id();

				// check if the medication is discontinued, then reminders
				// are not allowed
				fragment.updateReminderVisibility(myMlov);
			}
		} else {
			fragment.selectedStatusId = myMlov.getMlov_id();

			// check if the medication is discontinued, then reminders
			// are not allowed
			fragment.updateReminderVisibility(myMlov);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> myParent) {
		// do nothing
	}
}
