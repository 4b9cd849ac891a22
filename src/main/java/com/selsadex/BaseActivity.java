/*
 * Base activity for the app's screens, handling window setup, analytics and transition animations.
 * onCreate marks the window secure, stores the application context and the activity itself, and
 * plays an entry transition chosen by animationType. onStart and onStop open and close a Flurry
 * session, and onStart also reports the screen's class name to the analytics wrapper.
 * backPressAnim plays the matching exit transition, so subclasses must call setAnimationType
 * before super.onCreate for both directions to agree. The two helpers fill in a shared no-data
 * placeholder view.
 */
package com.selsadex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.selsadex.controller.XtrGoogleAnalytics;
import com.selsadex.subject.TransitionAnimation;
import com.selsadex.view.custom.XtrTextView;

public class BaseActivity extends ActionBarActivity {

	/**
	 * Holds the application context, not the activity; it stays null until onCreate runs.
	 */
	public Context context;
	public Activity activity;
	/**
	 * Defaults to sideways transitions; onCreate and backPressAnim both read it to pick their
	 * animation pair.
	 */
	private TransitionAnimation animationType = TransitionAnimation.LEFT_RIGHT;
	
	public void setAnimationType(TransitionAnimation animationType) {
		this.animationType = animationType;
	}

	public TransitionAnimation getAnimationType() {
		return animationType;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		// Relies on context already being set, which holds because onCreate always runs before
		// onStart.
		XtrGoogleAnalytics.setScreen(context, this.getClass().getSimpleName());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE keeps the window's content out of screenshots and non-secure displays.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		this.context = getApplicationContext();
		this.activity = this;
		
		// animationType is read at this point, so a subclass that changes it after super.onCreate
		// changes only its exit animation, not its entry.
		if (animationType == TransitionAnimation.LEFT_RIGHT) {
			overridePendingTransition(R.anim.frag_enter_left_right, R.anim.frag_exit_left_right);
		} else {
			overridePendingTransition(R.anim.frag_enter_up_down, R.anim.empty_anim);
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		PrxLogger.i("BaseActivity", "Events, onRestart");;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		PrxLogger.i("BaseActivity", "Events, onDestroy");;
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		PrxLogger.i("BaseActivity", "Events, onStop");
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		FlurryAgent.logEvent("In " + this.getClass().getSimpleName());
		PrxLogger.i("BaseActivity", "Events, onResume");;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		PrxLogger.i("BaseActivity", "Events, onPause");;
	}
	
	/**
	 * Meant to be called right after finish(), so the closing transition replaces the default one;
	 * UP_DOWN screens slide down while the screen below stays still.
	 */
	public void backPressAnim() {
		if (animationType == TransitionAnimation.LEFT_RIGHT) {
			overridePendingTransition(R.anim.frag_pop_enter_left_right, R.anim.frag_pop_exit_left_right);
		} else {
			overridePendingTransition(R.anim.empty_anim, R.anim.frag_pop_exit_up_down);
		}
	}
	
	/**
	 * The given view must contain an ImageView with id imgNoData and an XtrTextView with id
	 * txtNoData; both ids are resource ids, not literal values.
	 */
	public void showNoDataView(View view, int imageID, int textID) {
		view.setVisibility(View.VISIBLE);
		
		ImageView imageView = (ImageView) view.findViewById(R.id.imgNoData);
		XtrTextView textView = (XtrTextView) view.findViewById(R.id.txtNoData);
		imageView.setImageResource(imageID);
		textView.setText(getString(textID));
	}
	
	public void showNoDataViewWithoutImage(View view, int textID) {
		view.setVisibility(View.VISIBLE);
		
		ImageView imageView = (ImageView) view.findViewById(R.id.imgNoData);
		XtrTextView textView = (XtrTextView) view.findViewById(R.id.txtNoData);
		// INVISIBLE rather than GONE keeps the image's space, so the text stays where it sits in
		// the image variant.
		imageView.setVisibility(View.INVISIBLE);
		textView.setText(getString(textID));
	}
}
