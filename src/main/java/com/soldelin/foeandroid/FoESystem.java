/*
 * Gives static access to locale codes, memory figures and the clipboard, using the activity and
 * context that foeandroid supplies.
 */
package com.soldelin.foeandroid;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Debug;

import java.nio.charset.Charset;
import java.util.Locale;

public class FoESystem {
	
	private static String ensure_ISO_639_1(String lang)
	{
		// Hebrew, Yiddish, Indonesian
		// Language codes are expected as ISO-639-1
		if(lang.equals("iw")) return "he";
		if(lang.equals("in")) return "id";
		if(lang.equals("ji")) return "yi";
		return lang;
	}
	
	/**
	 * Returns the lowercase country code, or "en" when the locale has no country.
	 */
	public static String getRegion() {
		String country = Locale.getDefault().getCountry();
// according to the docs, this CAN be empty
		if(country.isEmpty()) {
			country = "en";
		} else {
			country = country.toLowerCase();
		}
		return country;
	}
	
	/**
	 * Lowercases the code and converts the older codes Locale can report, so "iw" is returned as
	 * "he".
	 */
	public static String getLanguage() {
		String lang = Locale.getDefault().getLanguage();
// according to the docs, this CAN be empty
		if(lang.isEmpty()) {
			lang = "en";
		} else {
			lang = lang.toLowerCase();
		}
		return ensure_ISO_639_1(lang);
	}
	
	/**
	 * Bytes allocated in the native heap only; getFreeMem and getTotalMem report device-wide RAM
	 * from ActivityManager.
	 */
	public static long getUsedMem() {
	    return Debug.getNativeHeapAllocatedSize();
	}
	
	public static long getFreeMem() {
	    MemoryInfo mi = new MemoryInfo();
	    ActivityManager activityManager = (ActivityManager) foeandroid.getContext().getSystemService(Context.ACTIVITY_SERVICE);
	    activityManager.getMemoryInfo(mi);
	    return mi.availMem;
	}
	
	public static long getTotalMem() {
	    MemoryInfo mi = new MemoryInfo();
	    ActivityManager activityManager = (ActivityManager) foeandroid.getContext().getSystemService(Context.ACTIVITY_SERVICE);
	    activityManager.getMemoryInfo(mi);
	    return mi.totalMem;
	}
	
	/**
	 * Decodes UTF-8 and sets the clipboard on the UI thread; the Runnable holds the caller's
	 * array, not a copy, until it runs.
	 */
	public static void copyToClipboard( final byte[] bytes ) {
		Activity activity = foeandroid.getActivity();
		activity.runOnUiThread(new Runnable() {
		private byte[] data = bytes;
		@Override
		public void run(){
			String text = new String(data,Charset.forName("UTF-8"));
			ClipboardManager cm=(ClipboardManager)foeandroid.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		        cm.setPrimaryClip(ClipData.newPlainText("FoE Message",text));
			}
		});
	}
	
}
