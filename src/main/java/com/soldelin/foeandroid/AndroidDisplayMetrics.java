/*
 * Reports screen pixels, density, physical size in inches and display-cutout safe insets for the
 * current activity, plus device strings from Build. Insets are read once in the constructor, so
 * later window changes need a new instance.
 */
package com.soldelin.foeandroid;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;

public class AndroidDisplayMetrics {

	private Activity m_activity = foeandroid.getActivity();
	private DisplayMetrics m_metrics = m_activity.getResources().getDisplayMetrics();
	private int m_insetTop;
	private int m_insetBottom;
	private int m_insetLeft;
	private int m_insetRight;
	
	public AndroidDisplayMetrics() {
		this.initInsets();
	}
	
	public int getDisplayDensity() {
		return this.m_metrics.densityDpi;
	}

	public int getScreenHeight() {
		return this.m_metrics.heightPixels;
	}

	public int getScreenWidth() {
		return this.m_metrics.widthPixels;
	}
	
	/**
	 * Diagonal by Pythagoras on the pixels-per-dpi sizes; for example, 1080 x 2340 px at 420 dpi
	 * gives 2.571 by 5.571 inches and a diagonal of about 6.14.
	 */
	public double getDisplaySize() {
		double heightInches = this.getDisplayHeight();
		double widthInches = this.getDisplayWidth();
		
		double diagonalInches = Math.sqrt(Math.pow(heightInches, 2) + Math.pow(widthInches, 2));
		return diagonalInches;
	}
	
	public double getDisplayHeight() {
		double screenHeightInches = (double) this.m_metrics.heightPixels / (double) this.m_metrics.densityDpi;
		return screenHeightInches;
	}
	
	public double getDisplayWidth() {
		double widthInches = (double) this.m_metrics.widthPixels / (double) this.m_metrics.densityDpi;
		return widthInches;
	}

	private void initInsets()
	{
		this.m_insetTop=0;
		this.m_insetBottom=0;
		this.m_insetLeft=0;
		this.m_insetRight=0;
		
		// Insets stay 0 when the window, decor view, root insets (null while the view is detached)
		// or cutout is missing.
		if(m_activity.getWindow() == null
		|| m_activity.getWindow().getDecorView() == null
		|| m_activity.getWindow().getDecorView().getRootWindowInsets() == null
		|| m_activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout() == null)
		{
			Log.d("FOE", "could not detect cutouts");
			return;
		}
		else
		{
			Log.d("FOE", "adding display coutouts");
		}
		
		DisplayCutout displayCutout = m_activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
		this.m_insetTop = displayCutout.getSafeInsetTop();
		this.m_insetBottom = displayCutout.getSafeInsetBottom();
		this.m_insetLeft = displayCutout.getSafeInsetLeft();
		this.m_insetRight = displayCutout.getSafeInsetRight();
	}
	
	public int getInsetTop()
	{
		return m_insetTop;
	}

	public int getInsetBottom()
	{
		return m_insetBottom;
	}

	/**
	 * Both horizontal getters return the larger side, so padding is symmetric: left 0 and right 96
	 * yields 96 from each.
	 */
	public int getInsetLeft()
	{
		return Math.max(this.m_insetLeft, this.m_insetRight);
	}

	public int getInsetRight()
	{
		return this.getInsetLeft();
	}

	public double getResulutionClass() {
		return this.m_metrics.scaledDensity;
	}
	
	/**
	 * Avoids repeating the maker when the model already begins with it (case-sensitive): maker
	 * "acme" with model "X1" or with model "acme X1" both give "Acme X1".
	 */
	public String getName() {
		final String manufacturer = Build.MANUFACTURER;
		final String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}
	
	public String getTrackingDevice() {
		return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
	}
   
	public String getDeviceID() {
		return android.os.Build.ID;
	}
	   
	public String getOSVersion() {
		return Build.VERSION.RELEASE;
	}
	
	private String capitalize(final String text) {
		if (text == null || text.length() == 0) {
			return "";
		}
		final char first = text.charAt(0);
		if (Character.isUpperCase(first)) {
			return text;
		} else {
			return Character.toUpperCase(first) + text.substring(1);
		}
	}
}
