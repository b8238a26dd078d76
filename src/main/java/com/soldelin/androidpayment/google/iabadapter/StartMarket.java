/*
 * Hosts the purchase flow as its own activity. On creation it takes the shared payment module,
 * asks its purchase executor to start purchasing with this activity, and closes itself whenever
 * that cannot happen. Results of the launched flow arrive in onActivityResult and go to the
 * module's actor builder. On destruction, an unfinished purchase is reported to the executor.
 */
package com.soldelin.androidpayment.google.iabadapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.soldelin.androidpayment.IGPaymentModule;
import com.soldelin.androidpayment.IGPurchaseExecutor;
import com.soldelin.androidpayment.PaymentLog;

/**
 * The type Activity.
 */
public class StartMarket extends Activity {

    private final String TAG = StartMarket.class.getSimpleName();

    private IGPaymentModule paymentModule;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPaymentModule(IGPaymentModule.getModule());
        create();
    }

    public void create() {
        try {
            PaymentLog.v(TAG, "create start market activity");
            IGPurchaseExecutor purchaseExecutor = getPurchaseExecutor();
            if (purchaseExecutor != null) {
                // Each of these ends the activity at once: a purchase already in progress, a
                // missing executor, a false return from startPurchasing, or any exception.
                if (!purchaseExecutor.isPurchaseInProgress()) {
                    if (!purchaseExecutor.startPurchasing(this)) {
                        finish();
                    }
                } else {
                    PaymentLog.e("StartMarket.activity", "Start market activity even if a purchase is already in progress");
                    finish();
                }
            } else {
                PaymentLog.e("StartMarket.activity", "Start market activity is being started without a purchase to process");
                finish();
            }
        } catch (Exception e) {
            PaymentLog.e("StartMarket.activity", "Start market activity exited due to a unknown reason");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        handleResult(requestCode, resultCode, data);
    }

    public void handleResult(int requestCode, int resultCode, Intent data) {
        PaymentLog.v(TAG,"handle result");


        // The actor builder gets the first chance at every result. Only results it declines go to
        // the default handling, and results it accepts close the activity.
        if (!paymentModule.getActorBuilder().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            PaymentLog.v("StartMarket.activity", "Purchase successfully handled.");
            finish();
        }
    }

    @Override
    protected void onDestroy() {

        destroy();
        super.onDestroy();
    }

    public void destroy() {
        try {
            // Only a purchase still in progress is told that the activity is going away.
            // Exceptions here are printed rather than thrown, so onDestroy still reaches
            // super.onDestroy.
            if ((getPurchaseExecutor() != null) && (getPurchaseExecutor().isPurchaseInProgress())) {
                getPurchaseExecutor().onPurchaseActivityDestroy();
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public IGPurchaseExecutor getPurchaseExecutor() {

        // Walks module, actor builder and executor, and returns null if any link is missing, so
        // callers need only one null check.
        if ((paymentModule != null) && (paymentModule.getActorBuilder() != null) && (paymentModule.getActorBuilder().getPurchaseExecutor() != null)) {
            return (paymentModule.getActorBuilder().getPurchaseExecutor());
        }
        return null;
    }

    public void setPaymentModule(IGPaymentModule paymentModule) {
        this.paymentModule = paymentModule;
    }

    public IGPaymentModule getPaymentModule() {
        return paymentModule;
    }
}
