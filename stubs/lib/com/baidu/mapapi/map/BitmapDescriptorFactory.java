package com.baidu.mapapi.map;

import android.view.View;

/**
 * Stand-in for the Baidu Map SDK's BitmapDescriptorFactory, which no registry serves: makes the
 * BitmapDescriptor of a view or of a drawable resource.
 */
public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromView(View view) {
        return new BitmapDescriptor(view, 0);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId);
    }
}
