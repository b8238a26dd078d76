/*
 * Checks that ShowLoadingIndicator switches the ProgressBar in the activity's content view between
 * VISIBLE and GONE, and that it sets the window's FLAG_NOT_TOUCHABLE while the spinner shows and
 * clears it once the spinner is hidden.
 */
package com.soldelin.foeandroid.extensions;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.soldelin.foeandroid.Host;
import com.soldelin.foeandroid.foeandroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowLoadingIndicatorTest {
    @Test
    public void spinnerShowsAndBlocksTouchesUntilHidden() {
        foeandroid activity = Host.start(Host.launcherIntent()).get();
        ShowLoadingIndicator indicator = (ShowLoadingIndicator) ShowLoadingIndicator.getInstance();
        ViewGroup content = activity.findViewById(android.R.id.content);
        ProgressBar spinner = (ProgressBar) content.getChildAt(1); // added right after the GL view
        int notTouchable = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        indicator.showLoadingIndicator();
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // Masking with the flag tests only that bit, so other window flags can change without
        // breaking the check.
        assertEquals(notTouchable, activity.getWindow().getAttributes().flags & notTouchable);

        indicator.hideLoadingIndicator();
        assertEquals(View.GONE, spinner.getVisibility());
        // A result of 0 after the mask means the window takes touches again.
        assertEquals(0, activity.getWindow().getAttributes().flags & notTouchable);
    }
}
