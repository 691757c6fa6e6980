// Stand-in for Fabric (io.fabric.sdk.android.Fabric): records the kits; nothing is reported anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Fabric {

    private static Fabric singleton;
    private final List<Kit> kits = new ArrayList<>();

    /** Records the kits on the one app-wide instance; kits given again later are added once. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        for (Kit kit : kits) {
            if (!singleton.kits.contains(kit)) {
                singleton.kits.add(kit);
                Log.d("Fabric", "Kit recorded (no reports are sent): " + kit.getIdentifier());
            }
        }
        return singleton;
    }
}
