/*
 * Stores string pairs in a private SharedPreferences file, with both key and value DES-encrypted
 * and Base64-encoded. The constructor builds the key and both ciphers once. Save, Load and Delete
 * each pass the plain key through Encrypt, so finding an entry depends on the same key always
 * giving the same stored name. Each successful Save or Delete commits synchronously, then tells
 * BackupManager that the data changed.
 */
package com.soldelin.CoreSecureData;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class SecurePreferences
{

	private SecretKeyFactory keyFactory;
	private DESKeySpec keySpec;
	private SecretKey key;
	private Cipher cipherEncrypt;
	private Cipher cipherDecrypt;
	private SharedPreferences preferences;
	private BackupManager backupManager;

	public static final String preferencesName = "com.soldelin.foeandroid.secureData";
	private static final String cryptoKey = "";

	/**
	 * Any failure while building the key, ciphers or preferences is rethrown as a plain Exception
	 * with the original as its cause.
	 */
	public SecurePreferences(Context context) throws Exception
	{
		super();

		backupManager = new BackupManager(context);

		try
		{
			keySpec = new DESKeySpec(cryptoKey.getBytes("UTF-8"));
			keyFactory = SecretKeyFactory.getInstance("DES");
			key = keyFactory.generateSecret(keySpec);

			cipherEncrypt = Cipher.getInstance("DES");
			cipherEncrypt.init(Cipher.ENCRYPT_MODE, key);

			cipherDecrypt = Cipher.getInstance("DES");
			cipherDecrypt.init(Cipher.DECRYPT_MODE, key);

			preferences = context.getSharedPreferences(preferencesName,
					Context.MODE_PRIVATE);
		}
		catch (Exception e)
		{
			throw new Exception(e.getMessage(), e);
		}
	}

	public void Save(String key, String value) throws Exception
	{
		String encrypted = Encrypt(key);

		Log.d("", "store for key: " + key + " encrypted: " + encrypted);

		SharedPreferences.Editor preferencesEditor = preferences.edit();

		// A null value removes the entry rather than storing it, so Save(key, null) acts like
		// Delete(key).
		if (value == null)
		{
			preferencesEditor.remove(encrypted);
		}
		else
		{
			preferencesEditor.putString(encrypted, Encrypt(value));
		}

		// commit writes synchronously and returns false on failure; throwing here keeps
		// dataChanged from running for a write that did not land.
		if (!preferencesEditor.commit())
		{
			throw new Exception("Commit failed");
		}
		
		backupManager.dataChanged();
	}

	public String Load(String key) throws Exception
	{
		String encrypted = Encrypt(key);
		
		Log.d("", "looking for key: " + key + " encrypted: " + encrypted);

		if (preferences.contains(encrypted))
		{
			// The empty default is not reached here, since contains was checked just before.
			String encryptedValue = preferences.getString(encrypted, "");
			return Decrypt(encryptedValue);
		}

		Log.d("", "does not contain key!");
		// null means the key is absent; Save never stores null, so a stored entry never yields
		// null.
		return null;
	}

	public void Delete(String key) throws Exception
	{
		SharedPreferences.Editor preferencesEditor = preferences.edit();
		preferencesEditor.remove(Encrypt(key));

		if (!preferencesEditor.commit())
		{
			throw new Exception("Commit failed");
		}

		backupManager.dataChanged();
	}

	private String Encrypt(String value) throws Exception
	{
		byte[] clearText = value.getBytes("UTF-8");
		byte[] cipherText;
		cipherText = cipherEncrypt.doFinal(clearText);
		return Base64.encodeToString(cipherText, Base64.NO_WRAP);
	}

	private String Decrypt(String value) throws Exception
	{
		byte[] encryptedData = Base64.decode(value, Base64.NO_WRAP);
		byte[] plainText = cipherDecrypt.doFinal(encryptedData);
		return new String(plainText);
	}
}
