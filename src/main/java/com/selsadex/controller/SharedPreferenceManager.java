/*
 * Wraps the app's default SharedPreferences in a process-wide singleton that shares a single
 * Editor. The get methods read directly from the preferences. addStringValue, addIntValue,
 * setBooleanValue and remove only stage edits, and those are written when commitChanges runs.
 * storePass, addRequestedPermission and clearAll commit by themselves, so they also write whatever
 * other callers have staged. The password is kept under "PASSWORD", encrypted with XtrCrypto.
 */
package com.selsadex.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selsadex.PrxLogger;
import com.selsadex.XtrCrypto;
import com.selsadex.XtrCryptoDeprecated;

public class SharedPreferenceManager {

    /**
     * Built by the first getPreferenceManagerInstance call; the contexts passed in later calls are
     * ignored.
     */
    private static SharedPreferenceManager sharedPreferenceManager;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    private SharedPreferenceManager() {
    }

    private SharedPreferenceManager(Context context) {

        PrxLogger.i("TAG","CONTEXT, name of package = " + context.getPackageName());
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized SharedPreferenceManager getPreferenceManagerInstance(Context context) {

        if (sharedPreferenceManager == null) {

            sharedPreferenceManager = new SharedPreferenceManager(context);
        }

        return sharedPreferenceManager;
    }

    public String getStringValue(String key) {
        return sharedPreferences.getString(key, null);
    }

    public String getStringValue(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public void addStringValue(String key, String value) {

        editor.putString(key, value);
    }

    /**
     * Returns 0 both for a stored 0 and for a missing key; use contains to tell them apart.
     */
    public int getIntValue(String key) {
        return sharedPreferences.getInt(key, 0);
    }

    public long getLongValue(String key) {
        return sharedPreferences.getLong(key, 0l);
    }

    public void addIntValue(String key, int value) {
        editor.putInt(key, value);
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    public void setBooleanValue(String key, boolean flag) {
        editor.putBoolean(key, flag);
    }

    public boolean contains(String key) {
        return sharedPreferences.contains(key);
    }

    public void commitChanges() {
        editor.commit();
    }

    public void clearAll() {
        editor.clear().commit();
    }

    /**
     * Reads as true when the flag has never been stored.
     */
    public boolean isEmailVerified(){
        return sharedPreferenceManager.getBooleanValue("IS_EMAIL_VERIFIED", true);
    }

    public void storePass(String pass) {
        sharedPreferenceManager.addStringValue("PASSWORD", XtrCrypto.encrypt(pass));
        sharedPreferenceManager.commitChanges();
    }

    /**
     * Decodes the same PASSWORD value with XtrCryptoDeprecated in place of XtrCrypto.
     */
    public String getOldStoredPass() {
        return XtrCryptoDeprecated.decrypt(sharedPreferenceManager.getStringValue("PASSWORD"));
    }

    public String getStoredPass() {
        return XtrCrypto.decrypt(sharedPreferenceManager.getStringValue("PASSWORD"));
    }
    
    /**
     * Only staged; the key stays stored until commitChanges.
     */
    public void remove(String key){
        editor.remove(key);
    }

    /**
     * Reads as false until addRequestedPermission has stored the key.
     */
    public boolean isPermissionAlreadyRequested(String key){
        return sharedPreferenceManager.getBooleanValue(key, false);
    }

    public void addRequestedPermission(String key){
        editor.putBoolean(key, true);
        editor.commit();
    }
}
