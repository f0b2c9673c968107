// Stand-in for the Baidu Map SDK initializer: only records that it was initialized.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context sContext;

    /**
     * This only stores the context, whereas Baidu's initialize sets up the map engine.
     */
    public static void initialize(Context context) {
        sContext = context;
    }
}
