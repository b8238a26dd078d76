/*
 * Obtains the user's age signals from the Google Play Age Signals API or from an appstore content
 * provider, and passes them to native code through setInstallationId, setApprovalStatus and
 * setAgeRange. Both sources are reduced to one shape: an integer status, and a lower and upper age
 * with 0 sent for a missing bound. Status 4 is sent for an unknown status, on Google failures and
 * on appstore timeouts. The Google path is asynchronous and reports on Task listeners, while the
 * appstore path blocks its caller for up to five seconds. The Debug variants feed test data
 * through the same handling.
 */
package com.soldelin.foeandroid;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsManagerFactory;
import com.google.android.play.agesignals.AgeSignalsRequest;
import com.google.android.play.agesignals.AgeSignalsResult;
import com.google.android.play.agesignals.testing.FakeAgeSignalsManager;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AgeVerificationHelper
{
    /**
     * Returns at once; the listeners run later and make the native calls.
     */
    public static void requestAgeRatingGoogle()
    {
        AgeSignalsManager ageSignalsManager = AgeSignalsManagerFactory.create(foeandroid.getContext());

        AgeSignalsRequest ageSignalsRequest =
                AgeSignalsRequest.builder().build();

        Task<AgeSignalsResult> checkAgeSignalsTask =
                ageSignalsManager.checkAgeSignals(ageSignalsRequest);

        checkAgeSignalsTask
                .addOnSuccessListener(result ->
                {
                    setInstallationId(result.installId());
                    Integer userStatus = result.userStatus();
                    if(userStatus == null)
                    {
                        // Status unknown
                        userStatus = 4;
                    }
                    setApprovalStatus(userStatus);

                    Integer ageLower = result.ageLower();
                    Integer ageUpper = result.ageUpper();

                    // Native setters take ints, so missing bounds become 0; for example, a result
                    // with only ageLower 18 is sent as (18, 0).
                    if(ageLower == null)
                    {
                        ageLower = 0;
                    }
                    if(ageUpper == null)
                    {
                        ageUpper = 0;
                    }

                    setAgeRange(ageLower, ageUpper);
                }).addOnFailureListener(error -> {
                    setApprovalStatus(4);
                    setAgeRange(0 ,0);
                });
    }

    /**
     * Loads a fixed result (status 1, ages 13 to 17, a fake install id) into
     * FakeAgeSignalsManager, so the same listener logic runs without a real Play query.
     */
    public static void requestAgeRatingGoogleDebug()
    {
        AgeSignalsManager ageSignalsManager = AgeSignalsManagerFactory.create(foeandroid.getContext());

        AgeSignalsResult fakeResponse =
                AgeSignalsResult.builder()
                        .setUserStatus(1)
                        .setAgeLower(13)
                        .setAgeUpper(17)
                        .setInstallId("fake_install_id")
                        .build();


        FakeAgeSignalsManager fakeAgeSignalsManager = new FakeAgeSignalsManager();
        fakeAgeSignalsManager.setNextAgeSignalsResult(fakeResponse);

        AgeSignalsRequest ageSignalsRequest =
                AgeSignalsRequest.builder().build();

        fakeAgeSignalsManager.checkAgeSignals(ageSignalsRequest)
                .addOnSuccessListener(result ->
                {
                    setInstallationId(result.installId());
                    Integer userStatus = result.userStatus();
                    if(userStatus == null)
                    {
                        // Status unknown
                        userStatus = 4;
                    }
                    setApprovalStatus(userStatus);

                    Integer ageLower = result.ageLower();
                    Integer ageUpper = result.ageUpper();

                    if(ageLower == null)
                    {
                        ageLower = 0;
                    }
                    if(ageUpper == null)
                    {
                        ageUpper = 0;
                    }

                    setAgeRange(ageLower, ageUpper);
                })
                .addOnFailureListener(error ->
                {
                    setApprovalStatus(4);
                    setAgeRange(0 ,0);
                });
    }

    public static void requestAgeRatingAmazon() throws ExecutionException, InterruptedException, TimeoutException {
        Uri uri = Uri.parse("content://amzn_appstore/getUserAgeData");
        requestAgeRatingAmazon(uri);
    }

    public static void requestAgeRatingAmazonDebug() throws ExecutionException, InterruptedException, TimeoutException {
        Uri uri = Uri.parse("content://amzn_test_appstore/getUserAgeData?testOption=4");
        requestAgeRatingAmazon(uri);
    }

    /**
     * Runs the query on CompletableFuture's default async executor and waits at most 5 seconds. On
     * timeout it cancels the query through the shared CancellationSignal, sends status 4 and range
     * (0, 0), and rethrows. A failed query instead surfaces from get as an ExecutionException, and
     * no native setter is called.
     */
    private static void requestAgeRatingAmazon(Uri uri) throws ExecutionException, InterruptedException, TimeoutException {
        CancellationSignal cancellationSignal = new CancellationSignal();

        CompletableFuture<UserDataAmazon> userDataFuture = CompletableFuture.supplyAsync(
                () -> queryUserDataInternal(foeandroid.getContext(), cancellationSignal, uri)
        );

        try {
            UserDataAmazon userData = userDataFuture.get(5, TimeUnit.SECONDS);
            setInstallationId(userData.getUserId());
            Log.d("AgeSignal", userData.getUserStatus());
            setApprovalStatus(userData.getUserStatusValue());
            Integer ageLower = userData.getAgeLower();
            Integer ageUpper = userData.getAgeUpper();
            setAgeRange(ageLower == null ? 0 : ageLower, ageUpper == null ? 0 : ageUpper);
        } catch (TimeoutException e) {
            Log.d("AgeSignal", "TimeoutException");
            cancellationSignal.cancel();
            setApprovalStatus(4);
            setAgeRange(0 ,0);
            throw e;
        }
    }

    /**
     * Reads only the first row; null age columns stay null Integers so an absent bound is not
     * confused with a real 0. An empty result raises "No user data available", and that and every
     * other exception are rethrown wrapped as "Query failed".
     */
    private static UserDataAmazon queryUserDataInternal(Context context, CancellationSignal cancellationSignal, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri,
                null,
                null,
                null,
                null,
                cancellationSignal)) {
            int ageLowerIndex = cursor.getColumnIndex(UserAgeDataResponse.COLUMN_AGE_LOWER);
            int ageUpperIndex = cursor.getColumnIndex(UserAgeDataResponse.COLUMN_AGE_UPPER);

            return Optional.ofNullable(cursor)
                    .filter(Cursor::moveToFirst)
                    .map(c -> new UserDataAmazon(
                            c.getString(c.getColumnIndex(UserAgeDataResponse.COLUMN_RESPONSE_STATUS)),
                            c.getString(c.getColumnIndex(UserAgeDataResponse.COLUMN_USER_STATUS)),
                            !c.isNull(ageLowerIndex) ? c.getInt(ageLowerIndex) : null,
                            !c.isNull(ageUpperIndex) ? c.getInt(ageUpperIndex) : null,
                            c.getString(c.getColumnIndex(UserAgeDataResponse.COLUMN_USER_ID)),
                            c.getString(c.getColumnIndex(UserAgeDataResponse.COLUMN_MOST_RECENT_APPROVAL_DATE))
                    ))
                    .orElseThrow(() -> new RuntimeException("No user data available"));
        } catch (Exception e) {
            throw new RuntimeException("Query failed", e);
        }
    }

    /**
     * Implemented in native code; they are called on the Task listener thread or on the thread
     * that called requestAgeRatingAmazon.
     */
    private static native void setApprovalStatus(int userStatus);
    private static native void setInstallationId(String id);
    private static native void setAgeRange(int lower, int upper);
}
