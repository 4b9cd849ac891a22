/*
 * Reports whether a session exists by checking the shared preferences for a stored token string.
 */
package com.selsadex.xtremum.controller;

import android.content.Context;

import com.selsadex.controller.SharedPreferenceManager;

public class SessionTokenHandler {
	private SharedPreferenceManager preferenceManager;
	public SessionTokenHandler(Context context){
		this.preferenceManager=SharedPreferenceManager.getPreferenceManagerInstance(context);
	}
	public boolean isSessionPresent(){
		// Only a null value counts as absent; the token's content isn't checked.
		return preferenceManager.getStringValue("TOKEN", null)!=null;
	}

}
