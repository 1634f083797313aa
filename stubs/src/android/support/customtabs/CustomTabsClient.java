// Replacement for the custom tabs support library, which is not served on Maven Central: finds a
// browser that offers a custom tabs service, binds it and opens sessions on it.
package android.support.customtabs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.List;

public class CustomTabsClient
{
    static final String ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService";

    private final ComponentName componentName;

    CustomTabsClient(ComponentName componentName)
    {
        this.componentName = componentName;
    }

    /** The first of the packages that offers a custom tabs service, or null. */
    public static String getPackageName(Context context, List<String> packages)
    {
        PackageManager pm = context.getPackageManager();
        for (String packageName : packages) {
            Intent service = new Intent(ACTION_CUSTOM_TABS_CONNECTION).setPackage(packageName);
            if (!pm.queryIntentServices(service, 0).isEmpty()) {
                return packageName;
            }
        }
        return null;
    }

    public static boolean bindCustomTabsService(Context context, String packageName, CustomTabsServiceConnection connection)
    {
        Intent service = new Intent(ACTION_CUSTOM_TABS_CONNECTION).setPackage(packageName);
        return context.bindService(service, connection, Context.BIND_AUTO_CREATE);
    }

    public CustomTabsSession newSession(CustomTabsCallback callback)
    {
        return new CustomTabsSession(componentName, callback);
    }
}
