/*
 * Process-wide entry point for payments. The first getModule call with an activity and config
 * builds the single instance; the instance gets an actor builder from the factory and a payment
 * queue built on that builder. Later calls ignore the config and only resume the existing builder
 * with the new activity. The lifecycle and activity-result methods forward to the builder.
 * onDestroy clears the instance, so the next getModule call builds a new one.
 */
package com.soldelin.androidpayment;

import android.app.Activity;
import android.content.Intent;

public class IGPaymentModule {

    /**
     * The no-argument getModule returns null until the two-argument form has run, and again after
     * onDestroy.
     */
    private static IGPaymentModule instance;
    private final static String TAG = IGPaymentModule.class.getSimpleName();
    private IGPaymentQueue paymentQueue;
    private IGPrototypeActorBuilder paymentActorBuilder;
    private IGPaymentActorBuilderFactory actorBuilderFactory;


    /**
     * Uses the given builder directly. It does not register itself as the shared instance, and it
     * leaves actorBuilderFactory null.
     */
    public IGPaymentModule(IGPrototypeActorBuilder builder) {
        paymentActorBuilder = builder;
        paymentQueue = new IGPaymentQueue(paymentActorBuilder);
    }

    private IGPaymentModule(Activity activity, IGPaymentConfig config) {
        // Checked before the factory runs, because the factory needs the config's provider.
        if (config == null) {
            throw new IllegalArgumentException("Config may not be null!");
        }
        PaymentLog.v(TAG, "instantiating payment module");
        actorBuilderFactory = new IGPaymentActorBuilderFactory();
        paymentActorBuilder = actorBuilderFactory.createActorBuilderWithProvider(config.getConfigPaymentProvider(), activity, config);
        paymentQueue = new IGPaymentQueue(paymentActorBuilder);
    }

    public static IGPaymentModule getModule(Activity activity, IGPaymentConfig config) {
        if (instance == null) {
            PaymentLog.v(TAG, "getModule new Instance");
            instance = new IGPaymentModule(activity, config);
        } else {
            PaymentLog.v(TAG, "getModule existing instance");
            // The config argument is ignored on this path, so backend and provider cannot change
            // until onDestroy clears the instance.
            instance.onResume(activity);
        }
        return instance;
    }

    public static IGPaymentModule getModule() {
        return instance;
    }

    public IGPaymentActorBuilder getActorBuilder() {
        return paymentActorBuilder;
    }

    public void requestValidProductsForIds(String[] productIds, IGProductRequest.IGProductRequestDelegate delegate) {
        PaymentLog.v(TAG, "request valid products for ids");
        // Each call builds a new product request. The delegate is set before the request is sent
        // so that results reach it.
        IGProductRequest productRequest = paymentActorBuilder.buildProductRequest();
        productRequest.setProductRequestDelegate(delegate);
        productRequest.requestValidProductIds(productIds);
    }

    public IGProductRequest generateProductRequest(){
        return paymentActorBuilder.buildProductRequest();
    }

    public IGPaymentQueue getPaymentQueue() {
        return paymentQueue;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // The builder decides whether the result was its own and returns that answer.
        return paymentActorBuilder.handleActivityResult(requestCode, resultCode, intent);
    }


    public void onPause() {
        paymentActorBuilder.pause();
    }

    public void onResume(Activity activity) {
        PaymentLog.v(TAG, "on resume");
        paymentActorBuilder.resume(activity);
    }

    public void onDestroy() {
        paymentActorBuilder.destroy();
        // Runs after the builder is destroyed. Any reference already held to this module keeps
        // pointing at the destroyed builder, while getModule creates a new module.
        instance = null;
    }
}
