package com.selsadex.xtremum;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.selsadex.BaseActivity;
import com.selsadex.observer.XtrFragmentOnRequestPermissionsResultListener;
import com.selsadex.observer.XtrFragmentOnResultListener;
import com.selsadex.subject.TransitionAnimation;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.xtremum.fragment.CitySelectionFragment;
import com.selsadex.xtremum.fragment.SearchLocationSelectionFragment;

/**
 * Hosts the location choice outside the master screen: SearchLocationSelectionFragment for the
 * desire package, CitySelectionFragment otherwise, as the home screen picks them. Once a location
 * is stored the fragment restarts the splash screen and finishes this activity. Activity and
 * permission results go on to the fragment that registered itself here.
 */
public class CitySelectionActivity extends BaseActivity {

	private XtrFragmentOnResultListener fragmentResultListener;
	private XtrFragmentOnRequestPermissionsResultListener permissionsResultListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, which plays the enter animation of this type.
		setAnimationType(TransitionAnimation.UP_DOWN);
		super.onCreate(savedInstanceState);
		DeviceUtilities.hideStatusBar(this);
		setContentView(R.layout.activity_city_selection);

		// On recreation the saved state restores the fragment; adding it again would duplicate it.
		if (savedInstanceState == null) {
			Fragment fragment = DeviceUtilities.isDesirePackage(this)
					? new SearchLocationSelectionFragment("") : new CitySelectionFragment("");
			getSupportFragmentManager().beginTransaction().add(R.id.frmContainer, fragment).commit();
		}
	}

	public void setXtrFragmentOnResultListener(XtrFragmentOnResultListener fragmentResultListener) {
		this.fragmentResultListener = fragmentResultListener;
	}

	public void setXtrFragmentOnRequestPermissionsResultListener(
			XtrFragmentOnRequestPermissionsResultListener permissionsResultListener) {
		this.permissionsResultListener = permissionsResultListener;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (fragmentResultListener != null) {
			fragmentResultListener.onActivityFragmentResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (permissionsResultListener != null) {
			permissionsResultListener.onRequestFragmentPermissionResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Close leaves the location unchanged.
	 */
	@Override
	public void onBackPressed() {
		finish();
		backPressAnim();
	}
}
