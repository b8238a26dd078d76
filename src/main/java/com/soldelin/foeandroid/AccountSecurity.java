/*
 * Stores and loads strings by key through SecurePreferences, logging any failure instead of
 * throwing it.
 */
package com.soldelin.foeandroid;

import android.app.Activity;
import android.util.Log;

import com.soldelin.CoreSecureData.SecurePreferences;

public class AccountSecurity {
	private Activity m_activity = foeandroid.getActivity();
	private SecurePreferences m_prefs;
	public AccountSecurity() {
		try {
			m_prefs = new SecurePreferences( m_activity );
		} catch (Exception e) {
			Log.e("FOE", "AccountSecurity Error: " + e.getMessage());
		}
	}
    /**
     * Returns "" for a missing key or any failure, including when the constructor failed: the null
     * m_prefs then throws inside the try and is logged.
     */
    public String loadValue(String key)
    {
    	String res = null;
    	try {
    		res = m_prefs.Load( key );
    	} catch (Exception e) {
    		Log.e("FOE", "AccountSecurity Load Error: " + e );
    	}
    	if ( res == null )
        {
            res = new String("");
        }
        return res;
    }
    public void storeValue(String key, String value)
    {
    	try {
    		m_prefs.Save( key, value );
    	} catch (Exception e) {
    		Log.e("FOE", "AccountSecurity Save Error: " + e );
    	}
    }
}
