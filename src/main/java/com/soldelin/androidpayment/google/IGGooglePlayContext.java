/*
 * Google Play typed context that ties an activity to a Google Play service connection and adds
 * nothing else to the base context.
 */
package com.soldelin.androidpayment.google;

import android.app.Activity;

import com.soldelin.androidpayment.IGServiceConnectionContext;

public class IGGooglePlayContext extends IGServiceConnectionContext
{
    public IGGooglePlayContext(Activity activity, IGGooglePlayServiceConnection serviceConnection) {
        super(activity, serviceConnection);
    }
}
