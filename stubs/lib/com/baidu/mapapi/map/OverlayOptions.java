package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu Map SDK's OverlayOptions, which no registry serves: what BaiduMap.addOverlay
 * takes. Markers are the only overlay the app adds.
 */
public abstract class OverlayOptions {
}
