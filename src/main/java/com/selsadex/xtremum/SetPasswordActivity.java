/*
 * Shows SetPasswordFragment inside the frmContainer view of the activity_city_selection layout,
 * and adds it only when the activity starts fresh.
 */
package com.selsadex.xtremum;

import android.content.Context;
import android.os.Bundle;

import com.selsadex.BaseActivity;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.xtremum.fragment.SetPasswordFragment;

public class SetPasswordActivity extends BaseActivity {

	private Context contextActivity;
	private Context appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceUtilities.hideStatusBar(this);
		setContentView(R.layout.activity_city_selection);
		
		this.contextActivity = this;		
		appContext = contextActivity.getApplicationContext();
		
		if (findViewById(R.id.frmContainer) != null) {
            // On recreation the fragment manager restores the fragment already added, so adding it
            // again would create a second copy.
            if (savedInstanceState != null) {
                return;
            }
            SetPasswordFragment frag = new SetPasswordFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.frmContainer, frag).commit();
        }
	}
	
}
