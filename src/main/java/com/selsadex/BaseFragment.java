package com.selsadex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selsadex.model.HelpSystem;
import com.selsadex.subject.TransitionAnimation;
import com.selsadex.view.custom.XtrTextView;

import java.util.ArrayList;

/**
 * Common base of the support fragments. It keeps the root view and the host, the enter/exit
 * transition (as BaseActivity does), the empty-list placeholder that list screens override, and the
 * help cards of a screen.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

	/** Tab selected in the care team search, read by its tabs. */
	public static int currentTab;
	/** Page selected in the doctor search pager. */
	public static int currentTabPosition;

	protected View rootView;
	protected FragmentActivity activity;
	protected Activity hostActivity;
	protected Context context;
	public Context appContext;
	protected Context hostContext;

	protected View placeHolderView;
	protected String placeHolderText = "";
	protected boolean placeHolderFlag = true;
	protected int toolTipState;
	protected ArrayList<HelpSystem> helpSystems = new ArrayList<HelpSystem>();

	private TransitionAnimation animationType = TransitionAnimation.LEFT_RIGHT;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.activity = getActivity();
		this.hostActivity = activity;
		this.hostContext = context;
		this.context = context.getApplicationContext();
		this.appContext = this.context;
	}

	public void setAnimationType(TransitionAnimation animationType) {
		this.animationType = animationType;
	}

	public TransitionAnimation getAnimationType() {
		return animationType;
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Lets a list screen wire the host's shared buttons; the base wires nothing.
	 */
	public void setOnClickListener(Activity activity, Fragment fragment) {
	}

	/**
	 * Status preset of a details screen opened in add mode; the details screens override it.
	 */
	public void setStatus(String status) {
	}

	public String getPlaceHolderString() {
		return placeHolderText;
	}

	public void setPlaceHolderString(String placeHolderString) {
		this.placeHolderText = placeHolderString;
	}

	/**
	 * Adds the shared placeholder layout, hidden, to the root view with placeHolderText as its label.
	 */
	public void addPlaceHolderView() {
		placeHolderView = LayoutInflater.from(getActivity()).inflate(R.layout.include_layout_placeholder, null);
		((XtrTextView) placeHolderView.findViewById(R.id.txtLabel)).setText(placeHolderText);
		placeHolderView.setVisibility(View.GONE);
		if (rootView instanceof ViewGroup)
			((ViewGroup) rootView).addView(placeHolderView);
	}

	/**
	 * An empty or null list shows the placeholder in place of listView.
	 */
	public void showOrHidePlaceHolder(ArrayList<?> list, View listView) {
		boolean empty = list == null || list.isEmpty();
		if (listView != null)
			listView.setVisibility(empty ? View.GONE : View.VISIBLE);
		if (placeHolderView != null)
			placeHolderView.setVisibility(empty ? View.VISIBLE : View.GONE);
	}

	public void hidePlaceHolder() {
		if (placeHolderView != null)
			placeHolderView.setVisibility(View.GONE);
	}

	/**
	 * Fills helpView with the help cards (question and answer) stored for the screen code.
	 */
	public void setHelpCards(View helpView, String screenCode) {
		helpSystems = new HelpSystem().getHelpList(screenCode);
		if (!(helpView instanceof ViewGroup) || getActivity() == null)
			return;
		ViewGroup container = (ViewGroup) helpView;
		container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		for (HelpSystem helpSystem : helpSystems) {
			View row = inflater.inflate(R.layout.include_layout_row_help_system, container, false);
			((XtrTextView) row.findViewById(R.id.txtquestion)).setText(helpSystem.getQuestion());
			((XtrTextView) row.findViewById(R.id.txtAnsw)).setText(helpSystem.getAnswer());
			container.addView(row);
		}
	}

	/**
	 * A snapshot of the root view, used as the blurred background of overlays.
	 */
	public Bitmap getBitmapFromView() {
		View view = rootView != null ? rootView : getView();
		if (view == null || view.getWidth() == 0 || view.getHeight() == 0)
			return null;
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
