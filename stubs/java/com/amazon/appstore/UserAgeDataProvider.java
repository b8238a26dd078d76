/*
 * Stand-in for the Amazon Appstore's user age-data content provider, which the Appstore app on a
 * device serves under content://amzn_appstore/getUserAgeData (and its test variant under
 * content://amzn_test_appstore). No Appstore is on this host: whoever plays the device registers
 * this provider under the authority (with Robolectric, Robolectric.setupContentProvider) and gives
 * it the user's age data with setUserAgeData. A query answers that data as one row of the columns
 * responseStatus, userStatus, ageLower, ageUpper, userId and mostRecentApprovalDate (an age bound
 * may be null), and no row while none was given. The provider is read-only; query parameters
 * (such as the test variant's testOption) do not change the answer.
 */
package com.amazon.appstore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class UserAgeDataProvider extends ContentProvider {
    private static final String[] COLUMNS = {
            "responseStatus", "userStatus", "ageLower", "ageUpper", "userId", "mostRecentApprovalDate"};

    private volatile Object[] row;

    /** Test-facing: the age data the Appstore holds for the signed-in user. */
    public void setUserAgeData(String responseStatus, String userStatus, Integer ageLower, Integer ageUpper,
                               String userId, String mostRecentApprovalDate) {
        row = new Object[] {responseStatus, userStatus, ageLower, ageUpper, userId, mostRecentApprovalDate};
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        Object[] answer = row;
        if (answer != null) {
            cursor.addRow(answer);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("The age data is read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The age data is read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The age data is read-only");
    }
}
