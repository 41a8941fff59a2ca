/*
 * Tests that PADebug.throwAssert shows an alert titled Assert with an Abort negative button. Its
 * message joins the expression, class, method, line number and arguments on separate lines.
 * Clicking the positive button closes the alert.
 */
package com.zenretec.ads.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PADebugTest {

    @Test
    public void throwAssertShowsTheMessageWithAbortAndContinue() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The argument text keeps its leading space, which is why the message reads "Arguments
        // count=0" with a single space.
        PADebug.throwAssert(activity, "count > 0", "PAAdManager", "rollOver", 42, " count=0");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Assert", shadowOf(dialog).getTitle().toString());
        assertEquals("Exp:count > 0\nClass: PAAdManager\nMethod: rollOver\nLine Number: 42\nArguments count=0",
                shadowOf(dialog).getMessage().toString());
        assertEquals("Abort", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued main-looper work so the click's dismissal takes effect before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
