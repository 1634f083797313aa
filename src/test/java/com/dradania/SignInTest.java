/*
 * Follows the browser sign-in round trip. startAuthorization opens the authorize URL with the
 * query appended, the redirect comes back as a new intent, and the activity's next resume settles
 * what the core hears. A redirect's code or error is passed to onAuthorizationResult, and
 * returning with no redirect gives cancel. Returning from the close page gives the close result.
 * The pauses after each resume let the activity's resume check finish before the log is read.
 */
package com.dradania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SignInTest
{
    private ActivityController<SubscriptionActivity> controller;
    private SubscriptionActivity activity;

    @Before
    public void setUp() throws InterruptedException
    {
        ShadowSubscriptionActivity.reset();
        controller = Robolectric.buildActivity(SubscriptionActivity.class).create().start().resume();
        activity = controller.get();
        Thread.sleep(300);  // the launch's own onResume check is done
    }

    /**
     * Takes the next activity start from the shadow, so each call consumes one opened page.
     */
    private void assertOpened(String url)
    {
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(url, opened.getDataString());
    }

    private void leaveAndComeBack() throws InterruptedException
    {
        // Runs the full leave-and-return lifecycle, ending in the resume where a pending sign-in
        // is settled.
        controller.pause().stop().restart().start().resume();
        Thread.sleep(300);
    }

    @Test
    public void redirectOnEachSchemeHandsCodeOrErrorToCore() throws Exception
    {
        // The redirect schemes of the three sign-in classes; their values appear in the expected
        // log at the end.
        String[] schemes = { CasioIDSignIn.getRedirectUriSchemeUSA(), GoogleSignIn.getRedirectUriSchemeUSA(),
                MicrosoftSignIn.getRedirectUriSchemeUSA() };
        for (String scheme : schemes) {
            activity.startAuthorization("https://accounts.example.test/authorize", "a=1&b=2");
            assertOpened("https://accounts.example.test/authorize?a=1&b=2");
            // The code C- followed by the scheme makes each result show which scheme delivered it.
            Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://auth?code=C-" + scheme));
            // The manifest must route each scheme to SubscriptionActivity, or the redirect would
            // not come back to it.
            assertEquals(SubscriptionActivity.class.getName(),
                    activity.getPackageManager().resolveActivity(redirect, 0).activityInfo.name);
            controller.newIntent(redirect);
            // A second redirect carrying error=denied also reaches the core. The expected log
            // shows that coming back after redirects adds no cancel.
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://auth?error=denied")));
            leaveAndComeBack();
        }
        assertEquals("[onAuthorizationResult(C-classpadapp), onAuthorizationResult(denied), "
                + "onAuthorizationResult(C-com.googleusercontent.apps.YOUR_GOOGLE_CLIENT_ID_USA), onAuthorizationResult(denied), "
                + "onAuthorizationResult(C-msalYOUR_MICROSOFT_CLIENT_ID_USA), onAuthorizationResult(denied)]",
                ShadowSubscriptionActivity.calls().toString());
    }

    @Test
    public void comingBackWithoutRedirectCancels() throws Exception
    {
        activity.startAuthorization("https://accounts.example.test/authorize", "a=1");
        leaveAndComeBack();
        // With no redirect before the return, the core receives the text cancel.
        assertEquals("onAuthorizationResult(cancel)", ShadowSubscriptionActivity.awaitCall("onAuthorizationResult"));
    }

    @Test
    public void closePageReportsOnReturn() throws Exception
    {
        activity.openCloseCasioIDURL("https://accounts.example.test/close");
        assertOpened("https://accounts.example.test/close");
        // Nothing is reported while the close page is open; the result comes only on return.
        assertFalse(ShadowSubscriptionActivity.calls().contains("onCloseCasioIDResult()"));
        leaveAndComeBack();
        assertEquals("onCloseCasioIDResult()", ShadowSubscriptionActivity.awaitCall("onCloseCasioIDResult"));
    }
}
