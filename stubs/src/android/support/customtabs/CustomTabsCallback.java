// Replacement for the custom tabs support library (see CustomTabsClient): told of the browser's
// navigation events.
package android.support.customtabs;

import android.os.Bundle;

public class CustomTabsCallback
{
    public void onNavigationEvent(int navigationEvent, Bundle extras)
    {
    }
}
