package com.baidu.mapapi.navi;

/**
 * Stand-in for the Baidu Map SDK's BaiduMapAppNotSupportNaviException, which no registry serves:
 * thrown when the Baidu Map app that would navigate is missing or cannot navigate.
 */
public class BaiduMapAppNotSupportNaviException extends Exception {

    public BaiduMapAppNotSupportNaviException(String message) {
        super(message);
    }
}
