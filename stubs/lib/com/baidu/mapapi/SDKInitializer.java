package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu Map SDK's initializer, which no registry serves: the application calls
 * it once at start, and it keeps the application context that BMapManager.getContext() hands out.
 */
public class SDKInitializer {

    public static void initialize(Context context) {
        BMapManager.context = context.getApplicationContext();
    }
}
