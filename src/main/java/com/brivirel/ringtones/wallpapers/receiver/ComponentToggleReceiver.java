/*
 * Switches this app's manifest-declared components on and off at runtime through the package
 * manager. It does this with static helpers that subclasses call for their own class or for
 * another one. Both writes pass DONT_KILL_APP, so the app process keeps running.
 */
package com.brivirel.ringtones.wallpapers.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public abstract class ComponentToggleReceiver extends BroadcastReceiver {

    // Turns the manifest-declared component on, unless it is already on
    public static void enableReceiver(Context context, Class cls) {
        ComponentName componentName = new ComponentName(context, cls);
        // Only an explicit ENABLED state counts here, so a component still in its default state is
        // written as enabled too.
        final boolean enabled = context.getPackageManager().getComponentEnabledSetting(componentName) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;

        if (!enabled) {
            componentName = new ComponentName(context, cls);
            context.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }

    public static void disableReceiver(Context context, Class cls) {
        ComponentName componentName = new ComponentName(context, cls);
        context.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
}
