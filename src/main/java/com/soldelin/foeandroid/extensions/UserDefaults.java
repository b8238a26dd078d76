/*
 * Keeps per-user settings in memory and mirrors them in the activity's private SharedPreferences,
 * where each value is stored under the key "user-property". The singleton built by Shared()
 * reloads every stored entry into a table per user. The Add*Value methods update that table first
 * and write to preferences only if the user is already known, so AddUser must come first. Getters
 * read only memory and return 0, "" or false when nothing is found.
 */
package com.soldelin.foeandroid.extensions;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldelin.foeandroid.foeandroid;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Map;

public class UserDefaults 
{
	private static UserDefaults instance;
	private static SharedPreferences sharedPref; 
	private static SharedPreferences.Editor editor;
	
	/**
	 * Maps each user name to its own table of property to value; the getters read only this.
	 */
	private Dictionary<String, Hashtable> allUsers = new Hashtable<String, Hashtable>();
	
	public static final String DID_PAY_ALREADY = "DID_PAY_ALREADY";
	
	private UserDefaults()
	{
		// The preferences come from whatever activity foeandroid.getActivity returns at first use,
		// and this object keeps them from then on.
		sharedPref = foeandroid.getActivity().getPreferences(Context.MODE_PRIVATE);
		editor = sharedPref.edit();
		
		Map<String,?> entries = sharedPref.getAll();

		for (Map.Entry<String, ?> entry : entries.entrySet()) 
		{
		    String key = entry.getKey();
		    
		    // stored keys have the form "user-property"
		    String[] splittedKey = key.split("-");
		    // "bob-score" gives user "bob" and property "score"; "bob-high-score" keeps only
		    // "high", and a key with no hyphen is skipped.
		    if(splittedKey.length > 1)
		    {
			    String user = splittedKey[0];
				String property = splittedKey[1];
				// AddUser must run first, because AddValue ignores users that are not in the table
				// yet.
				this.AddUser(user);
				this.AddValue(user, property, entry.getValue());
		    }
		}
	}

	public boolean ContainsUser(String user)
	{
		return this.allUsers.get(user) != null;
	}

	public static UserDefaults Shared()
	{
		if(instance == null)
			instance = new UserDefaults();
		
		return instance;
	}
	
	public void AddUser(String user)
	{
		Hashtable<String, Object> currentUser = this.allUsers.get(user);
		
		if(currentUser == null)
			this.allUsers.put(user, new Hashtable<String, Object>());
	}
	
	public void RemoveUser(String user)
	{
		Hashtable currentUser = this.allUsers.get(user);
		
		if(currentUser != null)
		{
			this.allUsers.remove(user);
			// Only the properties held in memory are deleted, each under its rebuilt
			// "user-property" key.
			for (Object keyProperty : currentUser.keySet())
				editor.remove(user + "-" + keyProperty);
			editor.commit();
		}
	}
	
	/**
	 * Returns false for a null or unknown user, which tells the callers to skip persisting.
	 */
	private boolean AddValue(String user, String keyProperty, Object value)
	{
		if(user != null)
		{
			Hashtable<String, Object> currentUser = this.allUsers.get(user);
			if(currentUser != null)
			{
				currentUser.put(keyProperty, value);
				return true;
			}
		}
		
		return false;
	}
	
	public void AddIntValue(String user, String keyProperty, int value) 
	{
		boolean addSuccessfully = AddValue(user, keyProperty, value);
		
		if(addSuccessfully)
		{
			editor.putInt(user + "-" + keyProperty, value);
			editor.commit();
		}
	}
	
	public void AddStringValue(String user, String keyProperty, String value) 
	{
		boolean addSuccessfully = AddValue(user, keyProperty, value);
		
		if(addSuccessfully)
		{
			editor.putString(user + "-" + keyProperty, value);
			editor.commit();
		}
	}
	
	public void AddBoolValue(String user, String keyProperty, boolean value) 
	{
		boolean addSuccessfully = AddValue(user, keyProperty, value);
		
		if(addSuccessfully)
		{
			editor.putBoolean(user + "-" + keyProperty, value);
			editor.commit();
		}
	}
	
	public int getIntValue(String user, String keyProperty)
	{
		Hashtable currentUser = this.allUsers.get(user);
		
		if(currentUser != null && currentUser.containsKey(keyProperty))
			return (Integer) currentUser.get(keyProperty);
		else
			return 0;
	}
	
	public String getStringValue(String user, String keyProperty)
	{
		Hashtable currentUser = this.allUsers.get(user);
		
		if(currentUser != null && currentUser.containsKey(keyProperty))
			return (String) currentUser.get(keyProperty);
		else
			return "";
	}
	
	public boolean getBoolValue(String user, String keyProperty)
	{
		Hashtable currentUser = this.allUsers.get(user);
		
		if(currentUser != null && currentUser.containsKey(keyProperty))
			return (Boolean) currentUser.get(keyProperty);
		else 
			return false;
	}

}
