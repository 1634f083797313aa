/*
 * Drives AlertDialogAndroid through each dialog type and checks what the shown dialog carries and
 * what the pressed button reports back. For each case the test asks for a dialog and picks it up
 * as Robolectric's latest alert dialog. It then compares the title, the message and the three
 * button labels, clicks one button and drains the main looper so the dismissal reaches
 * ShadowSubscriptionActivity's call log. The log is cleared before every case, so each case must
 * see exactly one onDismissAlertDialog call.
 */
package com.dradania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogTest
{
    /**
     * Built once per test over a resumed activity, and reused by every case in the table.
     */
    private AlertDialogAndroid dialogs;

    @Before
    public void setUp()
    {
        ShadowSubscriptionActivity.reset();
        dialogs = new AlertDialogAndroid(Robolectric.buildActivity(SubscriptionActivity.class).create().start().resume().get());
    }

    /**
     * A button that is not visible reads as null, which is how the table marks a type that has no
     * such button.
     */
    private static String label(AlertDialog dialog, int which)
    {
        Button button = dialog.getButton(which);
        return button.getVisibility() == View.VISIBLE ? button.getText().toString() : null;
    }

    @Test
    public void eachTypeShowsItsButtonsAndReportsThePressedOne() throws Exception
    {
        // type, positive, negative, neutral label, the button pressed, and the ButtonID it gives
        Object[][] cases = {
            { 0, "OK", null, null, AlertDialog.BUTTON_POSITIVE, 1 },
            { 1, "OK", "Cancel", null, AlertDialog.BUTTON_NEGATIVE, 2 },
            { 2, "Retry", "Abort", "Ignore", AlertDialog.BUTTON_NEGATIVE, 3 },
            { 3, "Yes", "Cancel", "No", AlertDialog.BUTTON_NEUTRAL, 7 },
            { 4, "Yes", null, "No", AlertDialog.BUTTON_POSITIVE, 6 },
            { 5, "Retry", "Cancel", null, AlertDialog.BUTTON_POSITIVE, 4 },
            { 6, "TryAgain", "Cancel", "Continue", AlertDialog.BUTTON_NEUTRAL, 11 },
        };
        for (Object[] c : cases) {
            ShadowSubscriptionActivity.reset();
            // The case's type number is put into both texts, so a dialog left over from an earlier
            // case would fail the title and message checks.
            dialogs.alertDialog("Title " + c[0], "Message " + c[0], (Integer) c[0]);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Title " + c[0], shadowOf(dialog).getTitle().toString());
            assertEquals("Message " + c[0], shadowOf(dialog).getMessage().toString());
            assertEquals(c[1], label(dialog, AlertDialog.BUTTON_POSITIVE));
            assertEquals(c[2], label(dialog, AlertDialog.BUTTON_NEGATIVE));
            assertEquals(c[3], label(dialog, AlertDialog.BUTTON_NEUTRAL));

            dialog.getButton((Integer) c[4]).performClick();
            // Idling the main looper lets the click's dismissal callback run before the log is
            // read; without it the list could still be empty.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("[onDismissAlertDialog(" + c[5] + ")]", ShadowSubscriptionActivity.calls().toString());
        }
    }

    @Test
    public void unknownTypeShowsNoDialog()
    {
        // Clearing the dialog registry first makes a null latest dialog mean that type 9 showed
        // nothing, rather than depending on what an earlier test left behind.
        ShadowDialog.reset();
        dialogs.alertDialog("Title", "Message", 9);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowSubscriptionActivity.calls().isEmpty());
    }
}
