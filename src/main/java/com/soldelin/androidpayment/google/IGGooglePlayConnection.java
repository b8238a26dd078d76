/*
 * Binds to the Google Play in-app billing service and reports the outcome to a payment actor
 * builder delegate. When the service binds, the binder is wrapped into the billing interface and
 * in-app billing support is checked. The delegate then hears either did-connect or
 * failed-to-connect. On disconnect the delegate is told connectivity was lost, and the service
 * reference and connected flag are cleared. getInAppBillingService then returns null until the
 * next bind.
 */
package com.soldelin.androidpayment.google;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.soldelin.androidpayment.IGPaymentActorBuilderDelegate;
import com.soldelin.androidpayment.PaymentLog;

/**
 * IGGooglePlayConnection is the service connection to the google play billing service.
 */
public class IGGooglePlayConnection implements ServiceConnection
{
    private final String TAG = IGGooglePlayConnection.class.getSimpleName();

    private IGPaymentActorBuilderDelegate delegate;
    private IInAppBillingService inAppBillingService;
    private Activity activity;
    private boolean connected = false;


    public IGGooglePlayConnection(Activity activity, IGPaymentActorBuilderDelegate delegate)
    {
        this.activity = activity;
        this.delegate = delegate;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        PaymentLog.v(TAG, "on service connected to google play");
        // The service reference is kept even when the support check below fails or throws; in
        // those cases connected stays false.
        this.inAppBillingService = IInAppBillingService.Stub.asInterface(service);
        try {
            // billing API version 3, response 0 means billing is supported
            int response = this.inAppBillingService.isBillingSupported(3, activity.getPackageName(), "inapp");
            if (response == 0) {
                this.delegate.paymentActorBuilderDidConnect();
                // connected is set after the delegate returns, so isConnected() still reads false
                // inside paymentActorBuilderDidConnect.
                this.connected = true;
            }
            else
            {
                String failedToConnectMessage = "failed to connect to google in onServiceConnected IGGooglePlayConnection";
                this.delegate.paymentActorBuilderFailedToConnect(failedToConnectMessage);
            }
        } catch (RemoteException e) {
            // A RemoteException means the call to the billing service process failed. It is
            // reported the same way as a non-zero response.
            String failedToConnectMessage = "failed to connect to google in onServiceConnected IGooglePlayConnection with message " + e.toString();
            this.delegate.paymentActorBuilderFailedToConnect(failedToConnectMessage);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        PaymentLog.v(TAG, "on service disconnected from google play");
        // The delegate is notified before the fields are cleared, so during the callback
        // getInAppBillingService still returns the old service.
        this.delegate.paymentActorBuilderDidLostConnectivity();
        this.inAppBillingService = null;
        this.connected = false;
    }

    public Activity getActivity() { return this.activity; }
    public IInAppBillingService getInAppBillingService() { return inAppBillingService; }

    public boolean isConnected() { return connected; }
}
