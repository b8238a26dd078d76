/*
 * Starts the game activity through Host, then stores a value through AccountSecurity and loads it
 * back, checking the failure path: the load gives an empty string, a general and a save error are
 * both logged under the "FOE" tag, and the SecurePreferences file holds no entries.
 */
package com.soldelin.foeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.soldelin.CoreSecureData.SecurePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The DES key is blank in this tree (a hidden string), so the store takes its documented failure path. */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {
    @Test
    public void withoutAKeyNothingIsStoredAndLoadsGiveEmpty() {
        foeandroid activity = Host.start(Host.launcherIntent()).get();

        AccountSecurity security = new AccountSecurity();
        security.storeValue("password", "secret");
        assertEquals("", security.loadValue("password"));

        // Collected into a list because it is scanned twice, once per error prefix.
        List<String> errors = ShadowLog.getLogsForTag("FOE").stream().map(l -> l.msg).toList();
        assertTrue(errors.stream().anyMatch(m -> m.startsWith("AccountSecurity Error: ")));
        assertTrue(errors.stream().anyMatch(m -> m.startsWith("AccountSecurity Save Error: ")));
        assertTrue(activity.getSharedPreferences(SecurePreferences.preferencesName, Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
