/*
 * Binds the activity to the Google Play billing service and tracks whether that service is usable.
 * connect asks the package manager whether a service answers the bind intent for the Play Store
 * package, and if so binds with this object as the callback. onServiceConnected then checks
 * billing support, and only on success marks the connection as connected and tells the delegate.
 * The executors in this package read isConnected and getInAppBillingService, and destroy unbinds
 * and clears both so a later connect starts from scratch.
 */
package com.soldelin.androidpayment.google;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.soldelin.androidpayment.IGServiceConnection;
import com.soldelin.androidpayment.PaymentLog;

import java.util.List;

public class IGGooglePlayServiceConnection extends IGServiceConnection implements ServiceConnection
{
    private Activity activity;
    private IInAppBillingService inAppBillingService;

    /**
     * serviceBound records that bindService was called so that destroy unbinds only then;
     * connected is set only after billing support is confirmed.
     */
    private boolean serviceBound = false;
    private boolean connected = false;

    private final String TAG = IGGooglePlayServiceConnection.class.getSimpleName();

    public IGGooglePlayServiceConnection()
    {
    }

    public IGGooglePlayServiceConnection(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        PaymentLog.v(this.TAG, "on service connected");

        // Wraps the binder in the AIDL interface; the service is kept even when the support check
        // fails, but connected stays false.
        this.inAppBillingService = IInAppBillingService.Stub.asInterface(service);

        try
        {
            int response = this.inAppBillingService.isBillingSupported(
                    3, this.activity.getPackageName(), "inapp");
            // connected is set before the delegate is told, so isConnected() returns true inside
            // didConnect.
            if (response == 0)
            {
                this.connected = true;
                this.getDelegate().didConnect(this);

            } else
            {
                PaymentLog.e(this.TAG, "connection requirements not given");

                this.getDelegate().didFailedToConnect(this, "failed to connect in onServiceConnected as in ap billing service response with billing not supported");
            }
        } catch (RemoteException e)
        {
            PaymentLog.e(this.TAG, "connection failed");

            this.getDelegate().didFailedToConnect(this, "failed to connect in onServiceConnected with remote exception " + e.toString());

        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        PaymentLog.v(this.TAG, "on service disconnected");

        // Clears the service and the flag before telling the delegate, so isConnected() is false
        // inside didLostServiceConnection.
        this.inAppBillingService = null;

        this.connected = false;
        this.getDelegate().didLostServiceConnection(this);
    }

    /*
      public functions
    *
    * */

    public IGGooglePlayServiceConnection createCopyWithActivity(Activity activity)
    {
        // The copy starts unbound and not connected, and this constructor sets no delegate on it.
        return new IGGooglePlayServiceConnection(activity);
    }

    @Override
    public void connect()
    {
        PaymentLog.v(this.TAG, "connect");

        // When already connected, connect skips binding and calls didConnect on the delegate again
        // at once.
        if (!this.isConnected())
        {
            PaymentLog.v(this.TAG, "not connected yet, destroy older connections");

            //make sure we have no connection
            this.destroy();

            //get connection relevant vars
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");

            // Limiting the intent to the Play Store package makes both the query and the bind
            // resolve only to that app's service.
            serviceIntent.setPackage("com.android.vending");
            List<ResolveInfo> resolvedServices = this.getActivity().getPackageManager().queryIntentServices(serviceIntent, 0);

            if (resolvedServices != null && !resolvedServices.isEmpty())
            {
                //let's establish a connection
                PaymentLog.v(IGGooglePlayServiceConnection.class.getSimpleName(), "BIND Service");
                // Binding completes asynchronously, so the result arrives later in
                // onServiceConnected, while serviceBound is set right after the call.
                this.getActivity().bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
                this.serviceBound = true;
            } else
            {
                PaymentLog.e(this.TAG, "query intent service null or empty; not connected");

                this.getDelegate().didFailedToConnect(this, "failed to connect in connect; queryService null or empty");
            }
        } else
        {
            PaymentLog.e(this.TAG, "connect failed");

            this.getDelegate().didConnect(this);
        }
    }

    @Override
    public void destroy()
    {
        PaymentLog.v(this.TAG, "destroy; cleaning up older connections");

        //Make sure, you don't have a previous connection here
        if (this.serviceBound)
        {
            // Unbinds only when a bind was recorded, because unbindService throws
            // IllegalArgumentException for a connection that is not bound.
            this.getActivity().unbindService(this);
            this.serviceBound = false;
        }

        // Unlike onServiceDisconnected, clearing the state here does not notify the delegate.
        this.connected = false;
        this.inAppBillingService = null;
    }

    /*
      Getters
     */

    public Activity getActivity()
    {
        return this.activity;
    }

    public IInAppBillingService getInAppBillingService()
    {
        return this.inAppBillingService;
    }

    @Override
    public boolean isConnected()
    {
        return this.connected;
    }
}
