package com.baidu.mapapi.map;

import android.view.View;

/**
 * Stand-in for the Baidu Map SDK's BitmapDescriptor, which no registry serves: the image of a
 * marker or info window. Nothing is rendered here, so it keeps its source: a view or a resource id.
 */
public class BitmapDescriptor {

    public final View view;
    public final int resourceId;

    BitmapDescriptor(View view, int resourceId) {
        this.view = view;
        this.resourceId = resourceId;
    }
}
