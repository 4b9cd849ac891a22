/*
 * Builds an AlertDialog from values stored through the setters before the fragment is shown,
 * reading them only when onCreateDialog runs. A zero icon id skips the icon, a null or empty
 * negative label leaves out the negative button, and a null title hides the title area.
 */
package com.selsadex.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface.OnClickListener;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Window;

public class XtrDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Set alert dialog icon
		if (iconResourceId != 0) {
			// Resource id 0 is the "no icon" value, so the drawable lookup only runs for an id
			// that was set.
			Drawable drawable = getResources().getDrawable(iconResourceId);
			builder.setIcon(drawable);
		}

		// Set alert dialog title
		builder.setTitle(title);

		// Set alert dialog message
		builder.setMessage(message);

		// The positive button is always added, even with a null label or listener; a null listener
		// still lets the button dismiss the dialog.
		builder.setPositiveButton(positiveLabel, positiveListener);

		// TextUtils.isEmpty is true for both null and "", so either one leaves the dialog with
		// only the positive button.
		if (!TextUtils.isEmpty(negativeLabel)) {
			builder.setNegativeButton(negativeLabel, negativeListener);
		}
		// Create the AlertDialog object and return it
		AlertDialog alertDialog = builder.create();

		// Hide the title area when no title is set
		if (title == null) {
			// Only null hides the title area; an empty string still keeps it.
			alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}

		return alertDialog;
	}

	private OnClickListener positiveListener;

	private OnClickListener negativeListener;

	public void setPositiveButtonClickListener(OnClickListener positiveListener) {
		this.positiveListener = positiveListener;
	}

	public void setNegativeButtonClickListener(OnClickListener negativeListener) {
		this.negativeListener = negativeListener;
	}

	private String positiveLabel;

	private String negativeLabel;

	private String title;

	private String message;

	/**
	 * Zero is both the default and the value that onCreateDialog treats as "no icon".
	 */
	private int iconResourceId = 0;

	public void setPositiveButtonLabel(String positiveLabel) {
		this.positiveLabel = positiveLabel;
	}

	public void setNegativeButtonLabel(String negativeLabel) {
		this.negativeLabel = negativeLabel;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setIconResourceId(int iconResourceId) {
		this.iconResourceId = iconResourceId;
	}
}
