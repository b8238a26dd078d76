/*
 * The failure categories a PaymentError carries: general and configuration faults, store
 * reachability, invalid or uncached products, request-in-progress conflicts, provider-reported
 * states, and one Amazon-specific purchase failure.
 */
package com.soldelin.core.frontend.payment.enums;

public enum ErrorCodes {
    PaymentUnknownError,
    PaymentConfigurationInvalidError,
    PaymentJsonSerializationError,
    PaymentStoreUnavailableError,
    PaymentStoreNotConnectedError,
    PaymentStoreNotReachableError,
    PaymentStoreAccountNotFoundError,
    PaymentProductRequestError,
    PaymentProductRequestInProgressError,
    PaymentProductInvalidError,
    PaymentProductNotCachedError,
    PaymentPurchaseAlreadyInProgressError,
    PaymentPendingPurchaseRequestInProgressError,
    PaymentConsumeAlreadyInProgressError,
    PaymentProviderApiNotSupportedError,
    PaymentProviderDeveloperError,
    PaymentProviderFeatureNotSupportedError,
    PaymentProviderItemAlreadyOwnedError,
    PaymentProviderItemNotOwnedError,
    PaymentProviderPendingPurchaseError,
    PaymentProviderRequestInProgressError,
    /**
     * When enums travel through GsonEnumToIntTypeAdapter they are written as ordinals, so new
     * codes go after this one and existing ones keep their order.
     */
    PaymentAmazonPurchaseFailedOrUserCancelledError
}
