// Stand-in for Qt's Android host activity, which is not rebuilt here: a plain Activity, so that
// the app's activity runs without the Qt runtime.
package org.qtproject.qt5.android.bindings;

import android.app.Activity;

public class QtActivity extends Activity
{
}
