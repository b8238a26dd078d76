/*
 * Checks that UserDefaults keeps a user's int, string and bool values across app restarts and
 * drops them once the user is removed, and that values written for a user who was never added are
 * not kept. restart() launches a new activity and clears the static singleton, so the next
 * Shared() builds a new store from the saved preferences.
 */
package com.soldelin.foeandroid.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldelin.foeandroid.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UserDefaultsTest {
    /** A new start of the app: a new activity, and the store read again from its preferences. */
    private static UserDefaults restart() {
        Host.start(Host.launcherIntent());
        // If the field were not cleared, Shared would return the same instance with its values
        // still in memory, and the test would not show that anything was persisted.
        ReflectionHelpers.setStaticField(UserDefaults.class, "instance", null);
        return UserDefaults.Shared();
    }

    @Test
    public void valuesAreKeptAcrossRestartsUntilTheUserIsRemoved() {
        UserDefaults defaults = restart();
        defaults.AddUser("42");
        defaults.AddIntValue("42", "era", 3);
        defaults.AddStringValue("42", "city", "Rome");
        defaults.AddBoolValue("42", UserDefaults.DID_PAY_ALREADY, true);

        defaults = restart();
        assertEquals(3, defaults.getIntValue("42", "era"));
        assertEquals("Rome", defaults.getStringValue("42", "city"));
        assertTrue(defaults.getBoolValue("42", UserDefaults.DID_PAY_ALREADY));

        defaults.RemoveUser("42");
        defaults = restart();
        assertFalse(defaults.ContainsUser("42"));
        // A removed user's int reads as the default 0.
        assertEquals(0, defaults.getIntValue("42", "era"));
    }

    @Test
    public void userNeverAddedHasNoValues() {
        UserDefaults defaults = restart();
        // This write happens without AddUser and is gone after the restart.
        defaults.AddIntValue("7", "era", 3);

        defaults = restart();
        assertFalse(defaults.ContainsUser("7"));
        assertEquals(0, defaults.getIntValue("7", "era"));
        // The defaults for a missing user are 0, an empty string and false.
        assertEquals("", defaults.getStringValue("7", "city"));
        assertFalse(defaults.getBoolValue("7", UserDefaults.DID_PAY_ALREADY));
    }
}
