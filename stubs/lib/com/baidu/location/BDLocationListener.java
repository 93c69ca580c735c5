package com.baidu.location;

/**
 * Stand-in for the Baidu Location SDK's BDLocationListener, which no registry serves: receives each
 * position fix of a LocationClient, on the main thread.
 */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
