/*
 * Immutable holder for one row of the appstore age-data response, built by
 * AgeVerificationHelper.queryUserDataInternal.
 */
package com.soldelin.foeandroid;

public class UserDataAmazon {
    private final String responseStatus;
    private final String userStatus;
    /**
     * Null when the provider returned the column as NULL; callers turn null into 0.
     */
    private final Integer ageLower;
    private final Integer ageUpper;
    private final String userId;
    private final String mostRecentApprovalDate;

    public UserDataAmazon(String responseStatus, String userStatus, Integer ageLower, Integer ageUpper, String userId, String mostRecentApprovalDate) {
        this.responseStatus = responseStatus;
        this.userStatus = userStatus;
        this.ageLower = ageLower;
        this.ageUpper = ageUpper;
        this.userId = userId;
        this.mostRecentApprovalDate = mostRecentApprovalDate;
    }

    public String getResponseStatus() {
        return responseStatus;
    }

    public String getUserStatus() {
        return userStatus;
    }

    /**
     * Converts the status text into the integer sent to native code: VERIFIED and an empty status
     * give 0, SUPERVISED gives 1, CONSENT_NOT_GRANTED gives 3, and any other text gives 4; no
     * status maps to 2.
     */
    public Integer getUserStatusValue() {
        switch (userStatus) {
            case "VERIFIED":
                return 0;
            case "SUPERVISED":
                return 1;
            case "CONSENT_NOT_GRANTED":
                return 3;
            case "":
                //userStatus is empty
                return 0;
            default:
                //userStatus is unknown value
                return 4;
        }
    }

    public Integer getAgeLower() {
        return ageLower;
    }

    public Integer getAgeUpper() {
        return ageUpper;
    }

    public String getUserId() {
        return userId;
    }

    public String getMostRecentApprovalDate() {
        return mostRecentApprovalDate;
    }
}
