// Stand-in for Fabric (crash reporting service SDK, not served here): keeps the kits it is given and logs them.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Fabric {

    /** The kits given to with(), in order. */
    public static final List<Kit> kits = Collections.synchronizedList(new ArrayList<Kit>());

    /**
     * Only records and logs the kits; Fabric's with also initializes them.
     */
    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Fabric.kits.add(kit);
            Log.i("Fabric", "Initializing " + kit.getClass().getName());
        }
    }
}
