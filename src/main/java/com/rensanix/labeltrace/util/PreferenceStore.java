/*
 * Keeps login and consent state in the application's default SharedPreferences: the access token,
 * refresh token, current user's phone number and whether the agreement was accepted. Setters use
 * apply, so saving happens in the background, and getters return an empty string or false for keys
 * never written.
 */
package com.rensanix.labeltrace.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceStore {
	private SharedPreferences prefs;
	
	public PreferenceStore(Context ctx) {
		prefs = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
	}

	public String getToken() {
		return prefs.getString("token", "");
	}

	public void setAccessToken(String token) {
		prefs.edit().putString("token", token).apply();
	}

	public void setAgreement(boolean value) {
		prefs.edit().putBoolean("agreement", value).apply();
	}

	public String getRefreshToken() { return prefs.getString("refreshToken", ""); }

	public void setRefreshToken(String refreshToken) { prefs.edit().putString("refreshToken", refreshToken).apply(); }

	public void setPhone(String now_user) {
		prefs.edit().putString("now_user",now_user).apply();
	}

	public boolean isAgreed() {
		return prefs.getBoolean("agreement", false);
	}

	public String getPhoneNumber() {
		return	prefs.getString("now_user","");
	}


}
