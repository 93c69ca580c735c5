package com.baidu.mapapi.navi;

import android.content.Context;

/**
 * Stand-in for the Baidu Map SDK's BaiduMapNavigation, which no registry serves: navigation is handed
 * to the Baidu Map app, which is not installed here, so the hand-off always fails with the SDK's
 * not-supported exception.
 */
public class BaiduMapNavigation {

    public static void openBaiduMapBikeNavi(NaviParaOption option, Context context)
            throws BaiduMapAppNotSupportNaviException {
        throw new BaiduMapAppNotSupportNaviException("The Baidu Map app is not installed");
    }
}
