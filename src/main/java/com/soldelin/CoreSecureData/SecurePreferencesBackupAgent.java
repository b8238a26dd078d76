/*
 * Registers the SecurePreferences file with Android backup under a fixed helper key, so the
 * entries, encrypted as stored, are included whenever the backup system runs this agent.
 */
package com.soldelin.CoreSecureData;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class SecurePreferencesBackupAgent extends BackupAgentHelper
{
	static final String SHARED_PREF_FILE =  SecurePreferences.preferencesName;

	static final String PREFS_BACKUP_KEY = "soldelin_account_backup";
	
	@Override
	public void onCreate()
	{
		SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, SHARED_PREF_FILE);
        addHelper(PREFS_BACKUP_KEY, helper);
	}
}
