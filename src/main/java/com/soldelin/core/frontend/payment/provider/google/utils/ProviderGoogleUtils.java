/*
 * Maps Play billing response codes onto the payment library's ErrorCodes. Several connectivity
 * codes collapse into one error code, and every code not listed, OK included, becomes
 * PaymentUnknownError.
 */
package com.soldelin.core.frontend.payment.provider.google.utils;

import com.android.billingclient.api.BillingClient;
import com.soldelin.core.frontend.payment.enums.ErrorCodes;

public final class ProviderGoogleUtils {
    /**
     * The private constructor keeps this static helper from being instantiated.
     */
    private ProviderGoogleUtils() {
    }

    /**
     * Translates a Play billing response code into the payment library's error code.
     */
    public static ErrorCodes getErrorCode(int billingResponseCode) {
        switch (billingResponseCode) {
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return ErrorCodes.PaymentStoreNotConnectedError;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            // SERVICE_UNAVAILABLE, NETWORK_ERROR and SERVICE_TIMEOUT share one result, so the
            // error code cannot tell them apart. The native code survives only where a caller puts
            // it into the message, as RequestProductsRequest does.
            case BillingClient.BillingResponseCode.NETWORK_ERROR:
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                return ErrorCodes.PaymentStoreNotReachableError;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return ErrorCodes.PaymentStoreUnavailableError;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return ErrorCodes.PaymentProductInvalidError;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return ErrorCodes.PaymentProviderDeveloperError;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return ErrorCodes.PaymentProviderItemAlreadyOwnedError;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return ErrorCodes.PaymentProviderItemNotOwnedError;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return ErrorCodes.PaymentProviderFeatureNotSupportedError;
            default:
                // USER_CANCELED, ERROR, OK and any unknown code land here.
                return ErrorCodes.PaymentUnknownError;
        }
    }
}
