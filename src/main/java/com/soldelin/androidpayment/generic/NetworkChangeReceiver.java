/*
 * Forwards every broadcast it receives to the current payment connector, without reading the
 * intent's action or extras. It walks from the global module to its actor builder to the connector
 * and stops silently at the first null. A broadcast that arrives before the module is built is
 * therefore dropped.
 */
package com.soldelin.androidpayment.generic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soldelin.androidpayment.IGPaymentActorBuilder;
import com.soldelin.androidpayment.IGPaymentModule;
import com.soldelin.androidpayment.PaymentLog;
import com.soldelin.androidpayment.network.IGConnector;

public class NetworkChangeReceiver extends BroadcastReceiver {

    private final String TAG = NetworkChangeReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        PaymentLog.v(TAG, "on receive network change");
        IGPaymentModule module = IGPaymentModule.getModule();
        if (module != null)
        {
            IGPaymentActorBuilder actorBuilder = module.getActorBuilder();
            if (actorBuilder != null)
            {
                IGConnector connector = actorBuilder.getConnector();
                if (connector != null)
                {
                    connector.networkStatusChangedEvent();
                }
            }
        }
    }
}
