/*
 * Abstract base for payment providers that holds the activity and callbacks subclasses assign, and
 * checks at start-up whether a store app package is installed. validateInitialization asks
 * getStoreVersion for the package's version name and stores it, or "unknown". It then records two
 * custom keys with ErrorReporting and reports success or a PaymentStoreUnavailableError through
 * callbacks. mainActivity and callbacks must be set before validateInitialization is called.
 * Subclasses also supply a provider name and build the receipt payload for a purchase.
 */
package com.soldelin.core.frontend.payment.provider;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.soldelin.core.frontend.payment.ErrorReporting;
import com.soldelin.core.frontend.payment.Optional;
import com.soldelin.core.frontend.payment.PackageInfoHelper;
import com.soldelin.core.frontend.payment.data.PaymentConfig;
import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.enums.ErrorCodes;
import com.soldelin.core.frontend.payment.provider.callbacks.PaymentProviderCallbacks;
import com.soldelin.core.frontend.payment.sessionapi.data.ReceiptPayload;

import org.json.JSONException;

/**
 * Base class for every payment provider.
 */
public abstract class PaymentProvider implements
        ProviderConnection, ProviderProduct, ProviderPurchase, ProviderSubscriptions {

    /**
     * Set only by validateInitialization, either to the package's versionName or to "unknown".
     */
    protected String storePackageVersion;
    
    protected PaymentProviderCallbacks callbacks;
    protected Activity mainActivity;

    /**
     * Checks that the store package is installed, records its version and reports the result.
     */
    protected void validateInitialization(String storePackageName) {
        Optional<String> version = getStoreVersion(storePackageName);
        storePackageVersion = version.isPresent() ? version.get() : "unknown";
        // For package "store.app" this records "store.app-Installed" as "true" or "false" and
        // "store.app-Version" as the version. Both keys are set before any callback runs.
        ErrorReporting.getCurrent().setCustomKey(
                storePackageName + "-Installed", String.valueOf(version.isPresent()));
        ErrorReporting.getCurrent().setCustomKey(
                storePackageName + "-Version", storePackageVersion);
        if (version.isPresent()) {
            callbacks.onProviderInitializationSuccess();
        } else {
            callbacks.onProviderInitializationFailed(
                    new PaymentError(
                            ErrorCodes.PaymentStoreUnavailableError, 
                            "Failed to initialize payment provider because store package '" 
                                    + storePackageName + "' was not found."));
        }
    }

    protected Optional<String> getStoreVersion(String storePackageName) {
        // Uses mainActivity's application context, so mainActivity must already be non-null.
        PackageManager packageManager = mainActivity.getApplicationContext().getPackageManager();
        try {
            // Flags 0 asks only for basic package info. A missing package raises
            // NameNotFoundException, which becomes an empty Optional.
            return Optional.of(PackageInfoHelper.getPackageInfo(packageManager,
                    storePackageName, 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            return Optional.empty();
        }
    }
    
    public abstract String getProviderName();
    
    /**
     * A JSON failure while building the payload reaches the caller as JSONException.
     */
    public abstract ReceiptPayload createReceiptPayload(PaymentPurchase purchase,
                                                        PaymentConfig paymentConfig)
            throws JSONException;
}
