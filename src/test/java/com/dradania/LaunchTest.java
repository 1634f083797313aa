/*
 * Checks what a plain launch sets up, and that a browser offering the custom-tabs service is used
 * for sign-in. The first test puts one product into BillingClient's static store before the
 * activity is built, so the price is already known after launch. It then checks portrait
 * orientation and that both halves of a Back press are consumed without finishing the activity.
 * The second test registers a service with the custom-tabs intent filter and a binding for it, and
 * expects the authorization page to open in that package.
 */
package com.dradania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
    @Test
    public void launcherStartsActivityWithBillingPortraitAndBackSwallowed()
    {
        // The store is static and outlives each test, so it is cleared first.
        BillingClient.clearStore();
        BillingClient.addProduct("casio_fx_cg500_1_month_subscription", "$1.99");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dradania");
        // Confirms that the manifest's launcher entry points at SubscriptionActivity.
        assertEquals(SubscriptionActivity.class.getName(), launch.getComponent().getClassName());
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class, launch)
                .create().start().resume().get();

        assertEquals("$1.99", activity.getPriceString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // True for both the down and the up event means the activity consumed Back; isFinishing
        // staying false shows it did not close.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void browserOfferingCustomTabsIsBoundAndOpensSignIn()
    {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName browser = new ComponentName("com.chrome.beta", "com.chrome.beta.TabsService");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addServiceIfNotPresent(browser);
        packages.addIntentFilterForService(browser, new IntentFilter("android.support.customtabs.action.CustomTabsService"));
        // Without this binding, bindService would find no service for the custom-tabs intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("android.support.customtabs.action.CustomTabsService").setPackage("com.chrome.beta"), browser, null);

        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class).create().start().resume().get();
        // Idling lets the service connection callback run before authorization starts.
        shadowOf(Looper.getMainLooper()).idle();
        activity.startAuthorization("https://accounts.example.test/authorize", "a=1");

        assertEquals("com.chrome.beta", shadowOf(activity).getNextStartedActivity().getPackage());
    }
}
