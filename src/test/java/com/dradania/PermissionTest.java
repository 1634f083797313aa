/*
 * Covers the storage permission flow. On this SDK the request succeeds at once, a grant ends the
 * flow without a dialog, and a denial shows a dialog whose texts come from onGetMessage ids and
 * whose button opens the app's settings page. The helper answer feeds a permission result straight
 * into the activity, as the system would after a request, then drains the main looper.
 */
package com.dradania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest
{
    private SubscriptionActivity activity;

    @Before
    public void setUp()
    {
        ShadowSubscriptionActivity.reset();
        ShadowDialog.reset();
        activity = Robolectric.buildActivity(SubscriptionActivity.class).create().start().resume().get();
        activity.SetMainActivity(activity);
    }

    private void answer(int grant)
    {
        // Uses the activity's own request code, so the result is taken as the answer to its
        // storage request.
        activity.onRequestPermissionsResult(SubscriptionActivity.REQUEST_STORAGE_PERMISSION_CODE,
                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { grant });
        // Idles so that any dialog posted by the result is showing before the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storageNeedsNoRequestOnThisSdk()
    {
        assertTrue(activity.AndroidRequestPermission(SubscriptionActivity.PERMISSION_STORAGE));
        // Even though no request is made, onClosePermissionDialog is called exactly once.
        assertEquals("[onClosePermissionDialog()]", ShadowSubscriptionActivity.calls().toString());
        assertTrue(activity.GetPermissionStatus(SubscriptionActivity.PERMISSION_STORAGE));
    }

    @Test
    public void denialForGoodLeadsToTheAppSettings()
    {
        answer(PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // onGetMessage answers "message" followed by the id, so these strings show that the dialog
        // asked for message ids 8025, 8026 and 135.
        assertEquals("message 8025", shadowOf(dialog).getTitle().toString());
        assertEquals("message 8026", shadowOf(dialog).getMessage().toString());
        assertEquals("message 135", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertTrue(ShadowSubscriptionActivity.calls().contains("onClosePermissionDialog()"));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent names the app's own package in a package: URI.
        assertEquals("package:com.dradania", settings.getDataString());
    }

    @Test
    public void grantOpensNoDialog()
    {
        answer(PackageManager.PERMISSION_GRANTED);
        // A null latest dialog relies on ShadowDialog.reset in setUp.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("[onClosePermissionDialog()]", ShadowSubscriptionActivity.calls().toString());
    }
}
