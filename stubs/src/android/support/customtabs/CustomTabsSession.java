// Replacement for the custom tabs support library (see CustomTabsClient): a session with one
// browser's custom tabs service.
package android.support.customtabs;

import android.content.ComponentName;

public final class CustomTabsSession
{
    final ComponentName componentName;

    /**
     * The callback is dropped, so it never hears of navigation events, unlike the support
     * library's session.
     */
    CustomTabsSession(ComponentName componentName, CustomTabsCallback callback)
    {
        this.componentName = componentName;
    }
}
