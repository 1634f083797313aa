package com.dradania;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as Android would, taking the host's part and no more, and prints what it did.
 * Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
    @Test
    public void start() throws InterruptedException
    {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dradania");
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class, launch)
                .create().start().resume().get();
        // Gives calls made off the main thread after resume time to arrive before printing.
        Thread.sleep(500);

        System.out.println("started: " + activity.getComponentName().getClassName());
        System.out.println("requested orientation: " + activity.getRequestedOrientation());
        // Read by reflection, so this name must match the field in SubscriptionActivity.
        System.out.println("billing connected: " + ReflectionHelpers.getField(activity, "isBillingConnected"));
        System.out.println("native core received: " + ShadowSubscriptionActivity.calls());
    }
}
