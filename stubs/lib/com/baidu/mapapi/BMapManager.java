package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu Map SDK's BMapManager, which no registry serves: it returns the
 * application context given to SDKInitializer.initialize (null before that call).
 */
public class BMapManager {

    static Context context;

    public static Context getContext() {
        return context;
    }
}
