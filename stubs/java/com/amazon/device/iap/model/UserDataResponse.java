/*
 * Stand-in for Amazon In-App Purchasing's UserDataResponse: the answer to
 * PurchasingService.getUserData.
 */
package com.amazon.device.iap.model;

public final class UserDataResponse {
    public enum RequestStatus {
        SUCCESSFUL,
        FAILED,
        NOT_SUPPORTED
    }

    private final RequestStatus requestStatus;
    private final UserData userData;

    public UserDataResponse(RequestStatus requestStatus, UserData userData) {
        this.requestStatus = requestStatus;
        this.userData = userData;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    /** The signed-in user; null when the request failed or nobody is signed in. */
    public UserData getUserData() {
        return userData;
    }
}
