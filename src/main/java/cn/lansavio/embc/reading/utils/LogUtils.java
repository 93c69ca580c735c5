/*
 * Forwards debug, info, error, JSON and verbose messages to the Logger library only when
 * BuildConfig.DEBUG is true, so release builds emit nothing through these methods.
 */
package cn.lansavio.embc.reading.utils;

import cn.lansavio.embc.reading.BuildConfig;

import com.orhanobut.logger.Logger;

/**
 * 日志信息
 */

public class LogUtils {
    public static void d(String arg) {
        if (BuildConfig.DEBUG) {
            Logger.d(arg);
        }
    }

    public static void i(String arg) {
        if (BuildConfig.DEBUG) {
            Logger.i(arg);
        }
    }

    public static void e(String arg) {
        if (BuildConfig.DEBUG) {
            Logger.e(arg);
        }
    }

    public static void json(String arg) {
        if (BuildConfig.DEBUG) {
            Logger.json(arg);
        }
    }
    public static void v(String arg){
        if (BuildConfig.DEBUG) {
        Logger.v(arg);
        }
    }

}
