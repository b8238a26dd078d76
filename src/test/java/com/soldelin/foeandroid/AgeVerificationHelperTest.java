/*
 * Calls AgeVerificationHelper's static requests and checks what the game was sent, read through a
 * GameLog.Tail whose next() returns the calls received, in order. Google answers come from
 * AgeSignalsManagerFactory, where a test can set the user's signals; Amazon answers come from a
 * UserAgeDataProvider registered with Robolectric under the "amzn_appstore" or
 * "amzn_test_appstore" authority. Each call reaches the game as installation id, approval status
 * and age range, and failures either report status 4 with range 0 to 0 or throw and tell the game
 * nothing.
 */
package com.soldelin.foeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;

import com.amazon.appstore.UserAgeDataProvider;
import com.google.android.play.agesignals.AgeSignalsManagerFactory;
import com.google.android.play.agesignals.AgeSignalsResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** Age checks through Google Play's Age Signals and the Amazon Appstore's age data, as the game asks for them. */
@RunWith(RobolectricTestRunner.class)
public class AgeVerificationHelperTest {
    /**
     * Created after launch, so it reads only calls made by the current test.
     */
    private GameLog.Tail game;

    /** An Appstore that never answers: its query waits until the caller cancels it. */
    public static class SilentAppstore extends UserAgeDataProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder,
                            CancellationSignal signal) {
            // Blocks the query until the cancellation signal fires, capped at ten seconds so a
            // test never hangs if nothing cancels.
            CountDownLatch cancelled = new CountDownLatch(1);
            signal.setOnCancelListener(cancelled::countDown);
            try {
                cancelled.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that await cleared, so the caller still sees the
                // interrupt.
                Thread.currentThread().interrupt();
            }
            // Returns no cursor, as there is no data to give.
            return null;
        }
    }

    @Before
    public void launch() {
        Host.launch();
        game = new GameLog.Tail();
    }

    @Test
    public void googleAnswersThroughTheFakeManagerAndFailsWithoutThePlayStore() {
        AgeVerificationHelper.requestAgeRatingGoogleDebug();
        // The debug request sends an installation id, status 1 and range 13 to 17.
        assertEquals(List.of("setInstallationId(fake_install_id)", "setApprovalStatus(1)", "setAgeRange(13, 17)"), game.next());

        AgeVerificationHelper.requestAgeRatingGoogle();
        // Without Play Store signals the plain request sends only status 4 and range 0 to 0, with
        // no installation id.
        assertEquals(List.of("setApprovalStatus(4)", "setAgeRange(0, 0)"), game.next());
    }

    @Test
    public void theUsersPlayAgeSignalsReachTheGame() {
        // The factory's signals are static and outlive this test, so the finally block resets them
        // to null.
        AgeSignalsManagerFactory.setUserAgeSignals(AgeSignalsResult.builder()
                .setInstallId("play-install-9").setUserStatus(2).setAgeLower(16).setAgeUpper(17).build());
        try {
            AgeVerificationHelper.requestAgeRatingGoogle();
            assertEquals(List.of("setInstallationId(play-install-9)", "setApprovalStatus(2)", "setAgeRange(16, 17)"), game.next());
        } finally {
            AgeSignalsManagerFactory.setUserAgeSignals(null);
        }
    }

    @Test
    public void theAppstoresAgeDataReachesTheGame() throws Exception {
        // Each authority gets its own data: the store one is supervised with ages 13 to 15, the
        // test one has an empty status and no ages.
        Robolectric.setupContentProvider(UserAgeDataProvider.class, "amzn_appstore")
                .setUserAgeData("SUCCESS", "SUPERVISED", 13, 15, "amzn-user-1", "2025-03-01T10:00:00Z");
        Robolectric.setupContentProvider(UserAgeDataProvider.class, "amzn_test_appstore")
                .setUserAgeData("SUCCESS", "", null, null, "amzn-test-user", null);

        AgeVerificationHelper.requestAgeRatingAmazon();
        AgeVerificationHelper.requestAgeRatingAmazonDebug();
        // The plain request reads the store authority and the debug one reads the test authority;
        // the supervised data gives status 1 and range 13 to 15, and the empty status with no ages
        // gives status 0 and range 0 to 0.
        assertEquals(List.of("setInstallationId(amzn-user-1)", "setApprovalStatus(1)", "setAgeRange(13, 15)",
                "setInstallationId(amzn-test-user)", "setApprovalStatus(0)", "setAgeRange(0, 0)"), game.next());
    }

    @Test
    public void withoutAnAppstoreOrItsDataTheGameIsToldNothing() {
        // With no provider, then with a provider holding no data, the request throws
        // ExecutionException and the game is sent nothing.
        assertThrows(ExecutionException.class, AgeVerificationHelper::requestAgeRatingAmazon);
        Robolectric.setupContentProvider(UserAgeDataProvider.class, "amzn_appstore");
        assertThrows(ExecutionException.class, AgeVerificationHelper::requestAgeRatingAmazon);
        assertEquals(List.of(), game.next());
    }

    @Test
    public void anAppstoreThatDoesNotAnswerInFiveSecondsIsReportedUnknown() {
        Robolectric.setupContentProvider(SilentAppstore.class, "amzn_appstore");
        // The query never answers unless cancelled, so the request throws TimeoutException, yet
        // the game is still told status 4 with range 0 to 0.
        assertThrows(TimeoutException.class, AgeVerificationHelper::requestAgeRatingAmazon);
        assertEquals(List.of("setApprovalStatus(4)", "setAgeRange(0, 0)"), game.next());
    }
}
