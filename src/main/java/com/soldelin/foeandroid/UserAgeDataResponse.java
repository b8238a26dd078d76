/*
 * Names the cursor columns that AgeVerificationHelper reads from the appstore age-data query; the
 * private constructor prevents instantiation.
 */
package com.soldelin.foeandroid;

public final class UserAgeDataResponse {
    private UserAgeDataResponse() {}

    public static final String COLUMN_RESPONSE_STATUS = "responseStatus";
    public static final String COLUMN_USER_STATUS = "userStatus";
    public static final String COLUMN_AGE_LOWER = "ageLower";
    public static final String COLUMN_AGE_UPPER = "ageUpper";
    public static final String COLUMN_USER_ID = "userId";
    public static final String COLUMN_MOST_RECENT_APPROVAL_DATE = "mostRecentApprovalDate";
}
