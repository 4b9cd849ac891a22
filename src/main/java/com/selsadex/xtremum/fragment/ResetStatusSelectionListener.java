package com.selsadex.xtremum.fragment;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 
 * if the cancel button is pressed in the 
 * dialog view then the status selection is reset
 * to the first item
 */
final class ResetStatusSelectionListener implements OnClickListener {

	/**
	 * the active medication details fragment
	 */
	final MedicationDetailFragment fragment;

	/**
	 * Default constructor initialized to the fragment
	 * @param myFragment	{@link MedicationDetailFragment} Fragment in which the clicklistener operation must be applied
	 */
	ResetStatusSelectionListener(MedicationDetailFragment myFragment){
		fragment = myFragment;
	}


	/**
	 * Falls back to position 0 of statusList, whichever status the lookup returned first, not the
	 * previous pick. If the position changes, StatusSelectionListener runs again for it.
	 */
	@Override
	public void onClick(View v) {
		// on cancel reset the selection to
		// zeroth index

		fragment.statusSpinner.setSelection(0);
	}

}
