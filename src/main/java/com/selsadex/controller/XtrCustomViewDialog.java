/*
 * A DialogFragment that shows a caller-supplied view, configured through arguments from one of the
 * newInstance factories. The view is stored by setCustomView before the dialog is shown.
 * onCreateView reads the title, transparency and position arguments, configures the dialog window
 * (title bar, fullscreen flag, background, top-right offsets) and returns the stored view.
 * onCreateDialog turns off cancelling by an outside touch and sends the back key to the listener
 * given to setOnCancelListener.
 */
package com.selsadex.controller;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.selsadex.PrxLogger;
import com.selsadex.utils.DeviceUtilities;

public class XtrCustomViewDialog extends DialogFragment {
	private String title;
	private boolean transparentBg;
	private DialogInterface.OnCancelListener cancelListener;
	private View customView;
	private Drawable background;
	private boolean backPressHandled;

	public static XtrCustomViewDialog newInstance() {
		XtrCustomViewDialog frag = new XtrCustomViewDialog();
		Bundle args = new Bundle();
		frag.setArguments(args);
		return frag;
	}

	public static XtrCustomViewDialog newInstance(String title, boolean transparentBg) {
		XtrCustomViewDialog frag = new XtrCustomViewDialog();
		Bundle args = new Bundle();
		args.putString("title", title);
		// The key is spelled "transaparentBg" here and in onCreateView, so both must change
		// together.
		args.putBoolean("transaparentBg", transparentBg);
		frag.setArguments(args);
		return frag;
	}
	
	public static XtrCustomViewDialog newInstance(String title, int xPos, int yPos, boolean atSpecificPos) {
		XtrCustomViewDialog frag = new XtrCustomViewDialog();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putInt("dialog_x_pos", xPos);
		args.putInt("dialog_y_pos", yPos);	
		// The offsets are used only when atSpecificPos is true, and only if they are positive.
		args.putBoolean("atSpecificPos", atSpecificPos);
		frag.setArguments(args);
		return frag;
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		this.cancelListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode,
					KeyEvent event) {

				boolean returnVal = false;
				// Every back-key event is consumed, so the dialog never dismisses itself on back.
				// onKey sees both the down and the up event of one press: the down event calls the
				// listener and sets backPressHandled, the up event only clears it, so each press
				// calls the listener once. Without a listener the flag is just cleared.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					PrxLogger.i("TAG", "DIALOG, dialog back pressed");
					if (cancelListener != null && !backPressHandled) {
						cancelListener.onCancel(dialogInterface);
						backPressHandled = true;
					} else {
						backPressHandled = false;
					}
					returnVal = true;
				}

				return returnVal;
			}
		});

		return dialog;
	}

	//Store the view that we want to show in the dialog
	public void setCustomView(View view) {
		this.customView = view;
	}
	
	public View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		return null;
	}
	
	/**
	 * Filled from the arguments in onCreateView; the defaults apply when the four-argument factory
	 * was not used.
	 */
	private boolean atSpecificPos = false;
	private int xPos = 0;
	private int yPos = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle arg = getArguments();
		if (arg != null) {
			if (arg.containsKey("title")) {
				this.title = arg.getString("title");
			}
			if (arg.containsKey("transaparentBg")) {
				this.transparentBg = arg.getBoolean("transaparentBg");
			}
			if(arg.containsKey("dialog_x_pos")){
				this.xPos = arg.getInt("dialog_x_pos");
			}
			if(arg.containsKey("dialog_y_pos")){
				this.yPos = arg.getInt("dialog_y_pos");
			}
			if(arg.containsKey("atSpecificPos")){
				this.atSpecificPos = arg.getBoolean("atSpecificPos");
			}
		}

		setCancelable(true);
		// Requesting the feature here, before the dialog's content is set, hides the title bar
		// when no title was given.
		if (DeviceUtilities.isNullOrEmpty(title)) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		
		getDialog().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		if(background != null) {
			getDialog().getWindow().setBackgroundDrawable(background);
		}
		
		// Runs after the background drawable is applied, so a transparent background wins over a
		// stored one.
		if (transparentBg) {
			getDialog().getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));

		}
		
		if(atSpecificPos){
			WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
			// With TOP|RIGHT gravity, x counts leftward from the right edge and y downward from
			// the top; xPos 20 and yPos 100 put the dialog 20 px in from the right and 100 px
			// down, while zero or negative values keep the window's existing offsets.
			wmlp.gravity = Gravity.TOP | Gravity.RIGHT;
			if(xPos > 0){
				wmlp.x = xPos;   //x position
			}
			if(yPos > 0){
				wmlp.y = yPos;   //y position
			}
		}

		// If setCustomView was never called, this returns null and the dialog has no content view.
		View v = customView;
		return v;
	}
}
