/*
 * Checks how the app turns a deep link's Singular passthrough (the _p query parameter) into calls
 * to the game. It also checks how SingularTracker's static methods reach Singular, read back from
 * Robolectric's log under the tag Singular. openLink starts a view intent for the link through
 * Host. singularCalls keeps the setSingular lines from GameLog, and singularLog lists Singular's
 * logged messages in order. After each test, the custom user id is reset and user 42 is removed
 * from UserDefaults, so neither carries into the next test.
 */
package com.soldelin.foeandroid.extensions.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.soldelin.foeandroid.Host;
import com.soldelin.foeandroid.GameLog;
import com.soldelin.foeandroid.extensions.UserDefaults;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** Singular attribution: the launch link the game is told about, and what the game tracks. */
@RunWith(RobolectricTestRunner.class)
public class SingularTrackerTest {
    /**
     * Passthrough of type pcn: its data becomes the campaign name.
     */
    private static final String PCN = "{\"type\":\"pcn\",\"data\":\"spring_sale\"}";
    /**
     * Passthrough of type friendinvite: the game gets the whole JSON URL-encoded, followed by the
     * market.
     */
    private static final String INVITE = "{\"type\":\"friendinvite\",\"market\":\"en\",\"token\":\"t1\"}";

    /** The app is opened through a link of its scheme that carries Singular's passthrough. */
    private static void openLink(String deeplink, String passthrough) {
        Uri.Builder link = Uri.parse(deeplink).buildUpon();
        if (passthrough != null) {
            // appendQueryParameter percent-encodes the JSON.
            link.appendQueryParameter("_p", passthrough);
        }
        Host.start(new Intent(Intent.ACTION_VIEW, link.build()));
    }

    private static List<String> singularLog() {
        return ShadowLog.getLogsForTag("Singular").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private static List<String> singularCalls() {
        return GameLog.lines().stream().filter(l -> l.startsWith("setSingular")).collect(Collectors.toList());
    }

    @After
    public void forgetPlayer() {
        SingularTracker.updateUserId("", "");
        UserDefaults.Shared().RemoveUser("42");
    }

    @Test
    public void aRegistrationLinkTellsTheGameItsCampaignOrInvitationAndTrackerToken() {
        openLink("foe://deeplink.registration", PCN);
        openLink("foe://deeplink.registration", INVITE);

        // For each link the campaign or invitation comes first, then the tracker token carrying
        // the raw passthrough JSON.
        assertEquals(List.of("setSingularCampaignNameFromJava(spring_sale)", "setSingularTrackerTokenFromJava(" + PCN + ")",
                "setSingularInvitationTokenFromJava(" + Uri.encode(INVITE) + ", en)", "setSingularTrackerTokenFromJava(" + INVITE + ")"),
                singularCalls());
    }

    @Test
    public void otherLinksOrUnreadablePassthroughsTellTheGameNothing() {
        openLink("foe://deeplink.registration", null);
        openLink("foe://deeplink.city", PCN);
        openLink("foe://deeplink.registration", "{not json");
        // Four cases that must give no call: no passthrough, a link that is not registration, text
        // that is not JSON, and JSON without a type.
        openLink("foe://deeplink.registration", "{\"data\":\"spring_sale\"}");

        assertEquals(List.of(), singularCalls());
    }

    @Test
    public void idsEventsOnceOnlyEventsAndPurchasesReachSingular() {
        Host.launch();
        UserDefaults.Shared().AddUser("42");
        SingularTracker.setInstallId("install-1");
        // The custom user id joins both arguments, so 7 and 42 give foe_7_42.
        SingularTracker.updateUserId("7", "42");
        SingularTracker.trackEvent("login");
        SingularTracker.trackEventOnlyOnce("tutorial");
        // A repeat with the same name logs nothing: only one event(tutorial) appears below.
        SingularTracker.trackEventOnlyOnce("tutorial");
        SingularTracker.trackMaxProvinceConquered(3);
        SingularTracker.trackMaxEraReached(5);
        // 499 is logged as 4.99, so the amount is given in hundredths.
        SingularTracker.trackPurchase(499, "EUR", 7, "gems_100");
        SingularTracker.trackCustomPurchaseEvent("first_purchase", "tx-1", "gems_100", "4.99");

        // Only the last eight log lines are compared, so anything logged before them is ignored.
        assertEquals(List.of("setGlobalProperty(install_id, install-1, true)", "setCustomUserId(foe_7_42)", "event(login)",
                "event(tutorial)", "event(max_province_conquered, [Max_Province_Conquered, 3])",
                "event(max_era_reached, [Max_Era_Reached, 5])", "customRevenue(purchase, EUR, 4.99, {transaction-id=gems_100})",
                "event(first_purchase, [transaction-id, tx-1, product-id, gems_100, package-id, 4.99])"),
                singularLog().subList(singularLog().size() - 8, singularLog().size()));
    }

    @Test
    public void onceOnlyEventsAreRefusedWithoutAPlayer() {
        Host.launch();
        // With an empty second id and no user added, the custom user id is unset, and the
        // once-only event logs nothing after that.
        SingularTracker.updateUserId("7", "");
        SingularTracker.trackEventOnlyOnce("tutorial");

        assertEquals("unsetCustomUserId()", singularLog().get(singularLog().size() - 1));
    }
}
